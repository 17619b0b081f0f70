/*
 * Static helpers for device identifiers, ListView sizing, screen and status bar queries, crash
 * upload, and the supply ID and channel persisted in shared preferences. Supply ID and channel
 * come from a cache or preferences first and fall back to manifest metadata, writing acceptable
 * values back; checkFirstStartAfterUpdate reloads both from metadata after an install or update.
 * The identifier helpers read BaseApplication.getContext, so they need the application's onCreate
 * to have stored the context.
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
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.CooperService;
import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.dao.SharedPreferencesHelper;

public class Utility {
    /**
     * In-memory supply ID cache; -1 means not loaded yet, so getSupplyID consults preferences and
     * metadata.
     */
    static int supplyId = -1;

    public static String getCUID() {
        CooperService cooperService = new CooperService();
        return cooperService.getCUID(BaseApplication.getContext(), true);
    }

    public static String getMacID() {
        CooperService cooperService = new CooperService();
        return cooperService.getMacID(BaseApplication.getContext());
    }

    public static String getDeviceId(TelephonyManager tm) {
        CooperService cooperService = new CooperService();
        return cooperService.getDeviceId(tm, BaseApplication.getContext());
    }

    /**
     * 动态计算Listview的高度
     *
     * @param listView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (null == listAdapter) {
            return;
        }

        int totalHeight = 0;
        // Each item is measured at most as wide as the list and with an unspecified height, which
        // gives its natural height.
        final int targetWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // No recycled view is passed, so the adapter must supply a view for each position.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(targetWidth, 0);         // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(listAdapter.getCount() - 1, 0));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    public static void uploadExceptionToCrab(Throwable throwable) {
        // A null throwable is ignored.
        if (throwable != null) {
            LogUtils.i("uploadExceptToCrab", throwable.getMessage());
            CrabSDK.uploadCrash(throwable);
        }
    }

    //判断当前屏幕是否点亮状态，如果是点亮状态，返回true，如果是休眠或者黑屏状态，返回false
    public static boolean isScreenOn(Context context) {
        boolean isScreenOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {

            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                // Any display not fully off, including a dozing one, makes the result true.
                if (display.getState() != Display.STATE_OFF) {
                    isScreenOn = true;
                }
            }

        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            isScreenOn = pm.isScreenOn();
        }
        return isScreenOn;
    }

    public static int getStatusBarHeight(Activity activity){
        Rect rectangle = new Rect();
        Window window = activity.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // The top of the window's visible frame is taken as the status bar height.
        return rectangle.top;
    }

    public static int getStatusBarHeightEx(Activity activity){
        int result =-1 ;
        try {
            // Reads the framework's internal status_bar_height resource ID by reflection and
            // resolves it to pixels; -1 comes back if the class or field is missing, the activity
            // is null, or anything throws.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            if (c != null) {
                Object obj = c.newInstance();
                if (c.getField("status_bar_height") != null && c.getField("status_bar_height").get(obj) != null) {
                    int height = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
                    if (activity != null && activity.getResources() != null) {
                        result = activity.getResources().getDimensionPixelSize(height);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static void checkFirstStartAfterUpdate(Context context) {
        // The flag is read and then cleared, so a set flag suppresses the metadata reload below
        // for one call only.
        boolean isFirstStartAfterUpdate = SharedPreferencesHelper.getInstance().getBoolean("first_start_after_update", false);
        if (isFirstStartAfterUpdate) {
            SharedPreferencesHelper.getInstance().putBoolean("first_start_after_update", false);
        }

        // update or new install will need update supplyId
        ApplicationUtils.AppRunState appRunState = ApplicationUtils.getAppRunStateByVersionCode(context);
        if (appRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunUpdate ||
                appRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall) {
            if (!isFirstStartAfterUpdate) {
                Bundle supplyIdBundle = ApplicationUtils.getMetaData(context);
                if (supplyIdBundle != null) {
                    supplyId = supplyIdBundle.getInt("supply_id");
                    // Values below 10000 stay cached in memory but are not persisted.
                    if (supplyId >= 10000) {
                        SharedPreferencesHelper.getInstance().putInt("supply_id", supplyId);
                    }

                    // The channel is persisted only when the metadata holds a non-empty value.
                    String channelS = supplyIdBundle.getString(CHANNEL_KEY);
                    if (channelS != null && !channelS.isEmpty()) {
                        SharedPreferencesHelper.getInstance().putString(CHANNEL_KEY, channelS);
                    }
                }
            }
        }

    }

    public static int getSupplyID(Context context) {
        // Lookup order is memory cache, then preferences, then manifest metadata; e.g. with
        // nothing stored and metadata 12345, the value is cached and saved, while a value under
        // 10000 is cached only and is read from metadata again in a new process.
        if (supplyId < 0) {
            supplyId = SharedPreferencesHelper.getInstance().getInt("supply_id", -1);
            if (supplyId < 0) {
                Bundle supplyIdBundle = ApplicationUtils.getMetaData(context);
                if (supplyIdBundle != null) {
                    supplyId = supplyIdBundle.getInt("supply_id");
                    if (supplyId >= 10000) {
                        SharedPreferencesHelper.getInstance().putInt("supply_id", supplyId);
                    }
                }
            }
        }

        LogUtils.d("Utility", "getSupplyID " + supplyId);
        return supplyId;
    }

    private static final String CHANNEL_KEY = "BaiduMobAd_CHANNEL";
    public static String getChannel(Application application) {
        String channel = SharedPreferencesHelper.getInstance().getString(CHANNEL_KEY);
        // An empty stored channel triggers a metadata lookup whose result is saved only if
        // non-empty, so a missing channel is looked up again on every call.
        if (channel.isEmpty()) {
            channel = ApplicationUtils.getMetaDataByKey(application, CHANNEL_KEY);
            if (!channel.isEmpty()) {
                SharedPreferencesHelper.getInstance().putString(CHANNEL_KEY, channel);
            }
            LogUtils.d("Utility", "getChannel new");
        }

        LogUtils.d("Utility", "getChannel " + channel);
        return channel;
    }
}
