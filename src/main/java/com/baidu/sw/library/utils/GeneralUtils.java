/*
 * Gathers device helpers: identifiers read through CooperService, a ListView height fix, crash
 * upload through CrabSDK, and queries for screen state and status bar size. It also looks up the
 * supply id and the channel, keeping both in ConfigManager under keys from ApplicationUtils and
 * falling back to manifest meta-data. The supply id is also cached in a static field.
 * saveMetaDataOnUpdate depends on ApplicationUtils.getStartupState, which caches its result, so
 * the first call in a process fixes the startup state that both methods see.
 */
package com.baidu.sw.library.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.CooperService;
import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;

/**
 * <p>
 * Helper class to fetch some of the device's parameters.
 * </p>
 */
public class GeneralUtils {
    /**
     * Cached supply id; a negative value means getSupplyId has not loaded it yet, and
     * saveMetaDataOnUpdate may also set it directly.
     */
    static int supplyId = -1;

    /**
     * Look up the device CUID through the statistics SDK.
     */
    public static String getCuid() {
        CooperService cooperService = new CooperService();
        return cooperService.getCUID(AppContextHolder.getContext(), true);
    }

    /**
     * Look up the device MAC id through the statistics SDK.
     */
    public static String getMacId() {
        CooperService cooperService = new CooperService();
        return cooperService.getMacID(AppContextHolder.getContext());

    }


    /**
     * Look up for the devices actual IMEI (device id)
     */
    public static String getDeviceId(TelephonyManager tm) {
        CooperService cooperService = new CooperService();
        return cooperService.getDeviceId(tm, AppContextHolder.getContext());
    }


    public static void setListViewHeightByChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            // Each row is measured no wider than the list. Before layout getWidth is 0, so rows
            // would be measured against a zero width limit.
            int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                    View.MeasureSpec.AT_MOST);
            int itemCount = listAdapter.getCount();
            for (int i = 0; i < itemCount; i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Dividers sit only between rows: three 48px rows with a 2px divider give 144 + 2 × 2
            // = 148. getLayoutParams must return non-null here, so the list needs a parent.
            params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }


    public static void uploadExceptionToCrab(Throwable throwable) {
        if (throwable != null) {
            Logger.error("uploadExceptToCrab",throwable.getMessage());
            CrabSDK.uploadCrash(throwable);
        }
    }

    public static boolean isScreenOn(Context context) {
        boolean screenValue;
        // From API 20 every display is checked, and any state other than STATE_OFF, such as doze,
        // counts as on; earlier versions ask PowerManager instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            screenValue = false;
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenValue = true;
                }
            }

        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenValue = pm.isScreenOn();
        }
        return screenValue;
    }

    public static int getVisibleFrameTop(Activity activity) {
        Rect r = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // r.top is the top edge of the visible display frame once system decorations are
        // subtracted.
        int screenTop = r.top;
        return screenTop;
    }

    public static int getStatusBarHeight(Activity activity) {
        int result = -1;
        try {
            // Reads the status_bar_height resource id by reflection from the internal dimen class,
            // then converts it to pixels using the activity's resources. The method returns -1
            // when the activity or its resources are null, or when any step throws.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            if (c != null) {
                Object obj = c.newInstance();
                if (c.getField("status_bar_height") != null) {
                    if (c.getField("status_bar_height").get(obj) != null) {
                        int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
                        if (activity != null && activity.getResources() != null) {
                            result = activity.getResources().getDimensionPixelSize(x);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
        return result;

    }

    public static void saveMetaDataOnUpdate(Context context) {
        // The flag is cleared whenever it is set, so it affects one call only; meta-data is copied
        // only when the flag was false.
        boolean firstStartAfterUpdate = ConfigManager.getInstance().getBoolean(ApplicationUtils.firstStartAfterUpdateKey, false);
        if (firstStartAfterUpdate == true) {
            ConfigManager.getInstance().putBoolean(ApplicationUtils.firstStartAfterUpdateKey, false);
        }

        ApplicationUtils.AppRunState appRunState = ApplicationUtils.getStartupState(context);
        if (appRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunUpdate ||
                appRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall) {
            if (firstStartAfterUpdate == false) {
                Bundle bundle = ApplicationUtils.getMetaData(context);
                if (bundle != null) {
                    // Bundle.getInt gives 0 for a missing key, so supplyId becomes 0 and nothing
                    // is saved. Only ids of 10000 or more reach ConfigManager: 10025 is saved, but
                    // 9000 stays in memory only.
                    int tmpSupplyId = bundle.getInt(ApplicationUtils.supplyIdKey);
                    supplyId = tmpSupplyId;
                    if (tmpSupplyId >= 10000) {
                        ConfigManager.getInstance().putInt(ApplicationUtils.supplyIdKey, tmpSupplyId);
                    }
                    String channel = bundle.getString(ApplicationUtils.channelKey);
                    // An empty or missing channel leaves any saved channel unchanged.
                    if (channel != null && channel.isEmpty() == false) {
                        ConfigManager.getInstance().putString(ApplicationUtils.channelKey, channel);
                    }
                }
            }
        }
    }

    public static int getSupplyId(Context context) {
        // Lookup order is the static cache, then ConfigManager, then manifest meta-data. Once a
        // non-negative value is cached, later calls skip both stores.
        if (supplyId < 0) {
            supplyId = ConfigManager.getInstance().getInt(ApplicationUtils.supplyIdKey, -1);

            if (supplyId < 0) {
                Bundle bundle = ApplicationUtils.getMetaData(context);
                if (bundle != null) {
                    int tmpSupplyId = bundle.getInt(ApplicationUtils.supplyIdKey);
                    // A missing key caches 0 in memory, which stops further lookups for this
                    // process without saving anything.
                    supplyId = tmpSupplyId;
                    if (tmpSupplyId >= 10000) {
                        ConfigManager.getInstance().putInt(ApplicationUtils.supplyIdKey, tmpSupplyId);
                    }
                }
            }
        }
        Logger.debug("Utility", "getSupplyID " + supplyId);
        return supplyId;
    }


    public static String getChannel(Application context) {
        // A saved channel takes priority. The manifest is read only when the stored value is
        // empty, and a non-empty manifest value is saved for later. The result is null when the
        // manifest has no string under the key.
        String channel = ConfigManager.getInstance().getString(ApplicationUtils.channelKey);
        if (channel.isEmpty() == true) {
            channel = ApplicationUtils.getMetaDataString(context, ApplicationUtils.channelKey);
            if (channel != null && channel.isEmpty() == false) {
                ConfigManager.getInstance().putString(ApplicationUtils.channelKey, channel);
            }
            Logger.debug("Utility", "getChannel new");
        }
        Logger.debug("Utility", "getChannel " + channel);
        return channel;
    }


}
