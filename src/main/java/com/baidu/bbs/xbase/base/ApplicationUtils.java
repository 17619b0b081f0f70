/*
 * Static helpers that read facts about the host app and the device from Android system services;
 * they keep no state, so each call queries afresh. The manifest meta-data readers all go through
 * getMetaData, which asks getApplicationInfo for the application entry together with its meta-data
 * bundle. The version name goes through getPackageInfo instead. Both lookups log a missing package
 * and return null, and their callers then fall back to null, 0 or an empty string. Device ids come
 * from CooperService, the system settings and the telephony service, while screen size and network
 * type come from the window and connectivity services.
 */
package com.baidu.bbs.xbase.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.baidu.bbs.xbase.LogUtils;
import com.baidu.mobstat.CooperService;

public class ApplicationUtils {
    private static final String TAG = "ApplicationUtils";

    // AndroidManifest.xml application中的<meta-data>元素的节点名称
    private static final String SDK_VERSIONNAME = "XBaseVersion";
    private static final String SOFT_ID = "soft_id";
    private static final String SUPPLY_ID = "supply_id";

    /**
     * 获取SDK的版本名称。SDK的版本名称位于AndroidManifest.xml中，application元素的&lt;meta-data&gt;标签内。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return SDK的版本名称，未设置时返回null。
     */
    public static String getSDKVersionName(Context appContext) {
        // A null bundle means the app entry was not found or the manifest declares no meta-data at
        // all; a bundle without this key also yields null from getString.
        Bundle bundle = ApplicationUtils.getMetaData(appContext);
        if (bundle != null)
            return bundle.getString(SDK_VERSIONNAME);
        else
            return null;
    }

    /**
     * 获取App的版本名称。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return App的版本名称。
     */
    public static String getVersionName(Context appContext) {
        // Null here only when the package lookup failed, which getPackageInfo has already logged.
        PackageInfo packageInfo = ApplicationUtils.getPackageInfo(appContext);
        if (packageInfo != null)
            return packageInfo.versionName;
        else
            return null;
    }

    /**
     * 获取软件id。软件id位于AndroidManifest.xml中，application元素的&lt;meta-data&gt;标签内。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return 软件的id，如果未设置则返回0。
     */
    public static int getSoftId(Context appContext) {
        int softId = 0;
        Bundle bundle = ApplicationUtils.getMetaData(appContext);
        // Bundle.getInt yields 0 for an absent key, so a missing bundle and a missing key both end
        // in the same 0.
        if (bundle != null)
            softId = bundle.getInt(SOFT_ID);
        return softId;
    }

    /**
     * 获取供应商id。供应商id位于AndroidManifest.xml中，application元素的&lt;meta-data&gt;标签内。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return 供应商id，如果未设置，则返回空字符串。
     */
    public static String getSupplyId(Context appContext) {
        String supplyId = "";
        Bundle bundle = ApplicationUtils.getMetaData(appContext);
        // The empty-string default survives only when there is no meta-data bundle; otherwise
        // whatever the bundle holds under the key is returned as is.
        if (bundle != null)
            supplyId = bundle.getString(SUPPLY_ID);
        return supplyId;
    }

    /**
     * 获取手机的CUID。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return cuid。
     */
    public static String getCuid(Context appContext) {
        // A fresh CooperService is created for every call, and nothing is kept here between calls.
        CooperService cooperService = new CooperService();
        return cooperService.getCUID(appContext, true);
    }

    /**
     * 获取mac地址。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return mac地址。
     */
    public static String getMacID(Context appContext) {
        CooperService cooperService = new CooperService();
        return cooperService.getMacID(appContext);
    }

    /**
     * 获取AndroidId。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return AndroidId。
     */
    public static String getAndroidId(Context appContext) {
        // The value is read from the settings provider through the app's content resolver on every
        // call.
        return Settings.System.getString(
                appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取屏幕的宽和高。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     */
    public static Point getScreenSize(Context appContext) {
        // The cast relies on WINDOW_SERVICE returning a WindowManager; getSize fills the point
        // with the default display's width and height in pixels for its current rotation, so the
        // two swap when the device turns.
        WindowManager windowManager =
                (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * 获取当前活动网络的类型（ConnectivityManager的TYPE_*值），没有活动网络时返回0。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return 网络类型。
     */
    public static int getNetworkType(Context appContext) {
        ConnectivityManager manager = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // With no active network, getActiveNetworkInfo gives null and 0 is returned in place of a
        // type.
        return networkInfo != null ? networkInfo.getType() : 0;
    }

    /**
     * 获取IMEI
     */
    public static String getDeviceId(Context appContext) {
        // getDeviceId needs the phone-state permission to be granted to the app.
        TelephonyManager manager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }

    /**
     * 获取PackageInfo对象，其中包含App的版本名称等信息。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return PackageInfo对象。
     */
    public static PackageInfo getPackageInfo(Context appContext) {
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks only for the basic package record, which already carries versionName.
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The failure is printed and logged, and null is returned so that each caller picks
            // its own default.
            e.printStackTrace();
            LogUtils.e(TAG, "PackageManager.NameNotFoundException : " + e.toString());
        }
        return packageInfo;
    }

    /**
     * 获取ApplicationInfo对象，其中包含&lt;meta-data&gt;标签中带的数据。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return ApplicationInfo对象。
     */
    public static ApplicationInfo getApplicationInfo(Context appContext) {
        PackageManager packageManager = appContext.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed for metaData to be filled in; without it metaData stays null
            // and every meta-data getter would return its default.
            applicationInfo = packageManager.getApplicationInfo(appContext.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.e(TAG, "PackageManager.NameNotFoundException : " + e.toString());
        }
        return applicationInfo;
    }

    /**
     * 获取AndroidManifest.xml中application元素&lt;meta-data&gt;标签内的Bundle对象。
     *
     * @param appContext application context，使用getApplicationContext()获取。
     * @return Bundle对象。
     */
    private static Bundle getMetaData(Context appContext) {
        // Null when the app entry is missing or when it declares no meta-data elements.
        Bundle bundle = null;
        ApplicationInfo applicationInfo = getApplicationInfo(appContext);
        if (applicationInfo != null)
            bundle = applicationInfo.metaData;
        return bundle;
    }
}
