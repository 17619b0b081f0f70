/*
 * Builds usage reports for app launch, running time and page navigation, and hands each one to the
 * shared Reporter as a map from a key id, in string form, to a string value, filed under one of
 * two module ids. init must run first: it sets up Reporter with the SDK version and stores the
 * package name as appKey, replacing any instance that instance() made earlier. reportExit measures
 * from the time stored by reportLaunch, so the launch must be reported first. Each report is
 * skipped when isAllowReport, inherited from BaseReporter, returns false.
 */
package com.baidu.bbs.xbase;

import android.content.Context;

import com.baidu.bbs.xbase.base.ApplicationUtils;
import com.baidu.bbs.xbase.base.BaseReporter;
import com.baidu.bbs.xbase.base.Reporter;

import java.util.HashMap;
import java.util.Map;

public class XBaseReporter extends BaseReporter {
    private static XBaseReporter mInstance;
    /**
     * Module ids. The key ids below are reused across modules, so key 1 is the appKey under
     * REPORT_MID_APP but the URL under REPORT_MID_NAVIGATE.
     */
    public static final int REPORT_MID_APP = 2950;
    public static final int REPORT_MID_NAVIGATE = 2951;

    public static final int REPORT_KID_APP_LAUNCH = 1;
    public static final int REPORT_KID_APP_RUNNING_TIME = 2;
    public static final int REPORT_KID_NAVIGATE_URL = 1;
    public static final int REPORT_KID_NAVIGATE_STATE = 2;
    public static final int REPORT_KID_NAVIGATE_DURATION = 3;
    public static final int REPORT_KID_NAVIGATE_ERROR = 4;
    public static final int REPORT_KID_NAVIGATE_ERROR_DESCRIPTION = 5;
    
    /**
     * Values of the navigate state key: success comes from reportNavigateDuration, fail from
     * reportNavigateError.
     */
    public static final String NAVIGATE_STATE_SUCCESS = "1";
    public static final String NAVIGATE_STATE_FAIL = "2";

    private static final int SERVICE_ID = 10400;
    private static final int SOFT_ID = 167;

    /**
     * Milliseconds since the epoch, set by reportLaunch and 0 until then.
     */
    private long mLaunchTimestamp = 0;
    private long mRunningSeconds = 0;

    private XBaseReporter() {
    }

    public static XBaseReporter instance() {
        if (mInstance == null) {
            mInstance = new XBaseReporter();
        }
        return mInstance;
    }

    /**
     * Always creates a new instance, so appKey is assigned only on instances made here, not on
     * ones from instance().
     */
    public static void init(Context appContext) {
        String version = ApplicationUtils.getSDKVersionName(appContext);
        // Checked only when Java assertions are enabled at run time.
        assert (version != null && !version.isEmpty());
        Reporter.getInstance().init(appContext, SOFT_ID, SERVICE_ID, version);
        mInstance = new XBaseReporter();
        mInstance.appKey = appContext.getPackageName();
    }

    public void reportLaunch() {
        if (isAllowReport()) {
            mLaunchTimestamp = System.currentTimeMillis();
            Map<String, Object> reportMap = new HashMap<String, Object>();
            // Key 1 of the app module carries the package name stored by init.
            reportMap.put(Integer.toString(REPORT_KID_APP_LAUNCH), this.appKey);
            Reporter.getInstance().report(REPORT_MID_APP, reportMap);
        }
    }

    public void reportExit() {
        if (isAllowReport()) {
            // Whole seconds since reportLaunch, e.g. 90500 ms gives 90.
            mRunningSeconds = (int) ((System.currentTimeMillis() - this.mLaunchTimestamp) / 1000);
            Map<String, Object> reportMap = new HashMap<String, Object>();
            // The running time goes out as a decimal string, like every numeric value sent from
            // this class.
            reportMap.put(Integer.toString(REPORT_KID_APP_RUNNING_TIME),
                    Long.toString(this.mRunningSeconds));
            Reporter.getInstance().report(REPORT_MID_APP, reportMap);
        }
    }

    public void reportNavigateDuration(String url, int duration) {
        if (isAllowReport()) {
            Map<String, Object> reportMap = new HashMap<String, Object>();
            reportMap.put(Integer.toString(REPORT_KID_NAVIGATE_URL), url);
            // Only successful loads carry a duration; failed loads go through reportNavigateError
            // with the fail state and an error code instead.
            reportMap.put(Integer.toString(REPORT_KID_NAVIGATE_STATE), NAVIGATE_STATE_SUCCESS);
            reportMap.put(Integer.toString(REPORT_KID_NAVIGATE_DURATION), Integer.toString(duration));
            Reporter.getInstance().report(REPORT_MID_NAVIGATE, reportMap);
        }
    }

    public void reportNavigateError(String url, int error, String description) {
        if (isAllowReport()) {
            Map<String, Object> reportMap = new HashMap<String, Object>();
            reportMap.put(Integer.toString(REPORT_KID_NAVIGATE_URL), url);
            reportMap.put(Integer.toString(REPORT_KID_NAVIGATE_STATE), NAVIGATE_STATE_FAIL);
            reportMap.put(Integer.toString(REPORT_KID_NAVIGATE_ERROR), Integer.toString(error));
            reportMap.put(Integer.toString(REPORT_KID_NAVIGATE_ERROR_DESCRIPTION), description);
            Reporter.getInstance().report(REPORT_MID_NAVIGATE, reportMap);
        }
    }
}
