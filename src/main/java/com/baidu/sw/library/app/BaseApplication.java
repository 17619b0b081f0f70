/*
 * Application base that caches the context, device identifiers and supply ID in static fields at
 * startup, initialises crash reporting, and tracks whether any activity is started. The static
 * getters return null or 0 until onCreate has run. The order inside onCreate matters: the context
 * is stored before the Utility identifier calls that read it, and the preferences helper is built
 * before the supply ID and channel are read from it.
 */
package com.baidu.sw.library.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.StatService;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class BaseApplication extends MultiDexApplication {

    private static Context sContext;
    private static String sCUID;
    private static int sSupplyID;
    private static String sDeviceId;
    private static boolean sIsForeground;
    private static String sMacID;
    /**
     * Count of started minus stopped activities; the app counts as foreground while it is above
     * zero.
     */
    private static int sActivityCount;

    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first, because the Utility identifier helpers fetch the context through
        // getContext.
        sContext = getApplicationContext();
        sCUID = Utility.getCUID();
        sMacID = Utility.getMacID();
        sDeviceId = Utility.getDeviceId((TelephonyManager) getSystemService(TELEPHONY_SERVICE));

        //
        //初始化 Helper
        //
        SharedPreferencesHelper.getInstance().builder(getApplicationContext());
        sSupplyID = Utility.getSupplyID(this);

        //
        //初始化 Crab
        //
        CrabSDK.init(this, ApplicationUtils.getMetaDataByKey(sContext,"Crab_AppKey"));
        CrabSDK.setUid(sCUID);
        CrabSDK.setChannel(Utility.getChannel(this));
        CrabSDK.openNativeCrashHandler();

        // The StatService app key is set only for supply ID 10003901.
        if(sSupplyID == 10003901) {
            StatService.setAppKey("YOUR_STAT_APP_KEY");
        }

        monitorActivityState();
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getCUID() {
        return sCUID;
    }

    public static String getMacID() {
        return sMacID;
    }

    /**
     * Returns the UTF-8 URL-encoded CUID, or an empty string when the CUID is null or encoding
     * fails.
     */
    public static String getEncodedCUID() {
        String encodedCUID = "";
        if (null != sCUID) {
            try {
                encodedCUID = URLEncoder.encode(sCUID, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encodedCUID;

    }

    public static String getDeviceId_2() {
        return sDeviceId;
    }

    public static int getSupplyID() {
        return sSupplyID;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // attachBaseContext runs before onCreate, so secondary dex files are installed before
        // other app code loads classes from them.
        MultiDex.install(this);
    }

    /**
     * 本app是否返回前台
     */
    public static boolean isAppWorkInForeground() {
        return sIsForeground;
    }

    private void monitorActivityState() {
        // Trace: A starts (count 1, foreground), B starts (2), A stops (1, still foreground), B
        // stops (0, background); the other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity activity) {
                sActivityCount ++;
                sIsForeground = true;
            }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) {
                sActivityCount --;
                if (0 == sActivityCount) {
                    sIsForeground = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
    }
}
