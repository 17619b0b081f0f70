/*
 * Builds analytics packages and posts them as JSON over HTTP. init must run first: it fixes the
 * report URL, the common header (app version, build, soft, service and supply IDs) and the common
 * data (device IDs, OS, model, screen size, xuid). Each report call may shift the cmdID, merges
 * the common data with the caller's fields, network type and timestamp, wraps the result in the
 * header, and posts it on a five-thread pool. A failed post is marked with repeat=1 and queued.
 * The first failure starts one background thread that resends the head of the queue, waiting five
 * seconds after each failure.
 */
package com.baidu.sw.library.basemodule.report;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.google.gson.Gson;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Reporter {
    private static final String TAG = "Reporter";
    private static final Reporter INSTANCE;
    // 失败重发间隔
    private static final int SLEEP_TIME = 5 * 1000;

    // This report url is only used by Report module, don't extern it.
    private static final String DEFAULT_REPORT_URL = "https://collector.example/report?guid=";
    private static final String TEST_REPORT_URL = "https://collector-test.example/report?guid=";

    /**
     * Holds the chosen base URL, while mReportUrl holds the full URL built from it in init.
     */
    private static String ReportUrl = DEFAULT_REPORT_URL;
    private String mReportUrl; // DEFAULT_REPORT_URL or TEST_REPORT_URL depend on isTestMode
    /**
     * Access is guarded by the Reporter monitor. Packages keep failure order, and the retry thread
     * always works on index 0.
     */
    private ArrayList<Map<String, Object>> mPendingPackList = new ArrayList<>();
    //定义一个线程池来上报
    public static final ExecutorService mReportThreadPool = Executors.newFixedThreadPool(5);
    private Map<String, Object> mCommonHeader;
    private Map<String, Object> mCommonData;
    private String mCuid;
    private String mMacID;
    private String mXuid;
    private Thread mReReportThread;
    /**
     * Both values are 0 until set. Because day-of-year runs from 1 to 366, the first 2252 report
     * in a process always triggers the daily extra report.
     */
    private static int sSupplyID;
    private static int sHookTrickyDate;
    /**
     * Set once the retry thread starts and never cleared, so at most one retry thread runs per
     * process.
     */
    private static boolean sFirstError = false;
    public static final int HTTP_REPORT_SERVICE_ID = 10400;

    static {
        INSTANCE = new Reporter();
    }

    private Reporter() {
    }

    public static Reporter getInstance() {
        return INSTANCE;
    }

    public void init(Context appContext, boolean isTestMode) {
        mCuid = BaseApplication.getCUID();
        mMacID = BaseApplication.getMacID();
        ReportUrl = isTestMode ? Reporter.TEST_REPORT_URL : Reporter.DEFAULT_REPORT_URL;
        // The CUID is appended directly after the base URL, which ends with the guid= parameter.
        mReportUrl = ServerConfig.pointAtServer(ReportUrl) + mCuid;
        sSupplyID = Utility.getSupplyID(BaseApplication.getContext());
        // The order matters: xuid embeds mCuid and mMacID, which are set above, and initCommonData
        // copies mXuid, so the xuid must be built before it.
        initXuid(appContext);
        LogUtils.d(TAG, "init mReportUrl: " + mReportUrl);
        initCommonHeader(appContext);
        initCommonData();
    }

    /**
     * 加入CommonHeader
     */
    public void appendCommonHeader(@NonNull String key, @NonNull Object value) {
        // Before init the header is null, so appended keys are dropped. After init they overwrite
        // keys of the same name and appear in every later package.
        if (TextUtils.isEmpty(key) || mCommonHeader == null) {
            return;
        }
        mCommonHeader.put(key, value);
    }

    /**
     * packaged key=>value pair data report, argument count must be even.
     */
    public void report(int cmdID, Object... keyValue) {
        // Arguments are read as key/value pairs, for example report(5, "a", 1, "b", "x") gives
        // {a=1, b="x"}. An odd count throws ArrayIndexOutOfBoundsException, a non-String key
        // throws ClassCastException, and a repeated key keeps its last value.
        Map<String, Object> data = new HashMap<>();
        for (int index = 0; index < keyValue.length; index += 2) {
            data.put((String) keyValue[index], keyValue[index + 1]);
        }
        // Call report method with specified data
        report(cmdID, data);
    }

    /**
     * 尽量减少report的调用次数，根据业务合并调用、上报
     */
    public void report(int cmdID, Map<String, Object> data) {
        //依赖supplyid
        if (sSupplyID == 10003901) {
            // The shift happens before the 2252 checks, so with this supply ID a caller's 2242
            // becomes 2252 and triggers them, and the daily 2260 report is sent as 2270.
            cmdID = cmdID + 10;
            LogUtils.d(TAG, "increase cmdID:" + cmdID);
        }
        // On the first 2252 report of a new day-of-year, for example day 41 after day 40, the
        // extra report is sent before this package and 41 is stored.
        if (cmdID == 2252) {
            int dayOfYear = getDayOfYear();
            if (dayOfYear != sHookTrickyDate) {
                sHookTrickyDate = dayOfYear;
                reportHookTricky();
            }
        }
        Map<String, Object> pack = packageData(cmdID, data);
        reportPackage(pack);
    }

    /**
     * @return 一年中第几天 1-366
     */
    public int getDayOfYear() {
        int result = 0;
        Calendar ca = Calendar.getInstance();
        if (ca != null) {
            result = ca.get(Calendar.DAY_OF_YEAR);
        }
        return result;
    }

    /**
     * 初始化上报用的xuid
     */
    public void initXuid(Context appContext) {
        // The result is deviceId + "_CUID_" + cuid + "_MACID_" + macid. Because of string
        // concatenation, any null part appears as the text "null".
        mXuid = Utility.getDeviceId((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
        mXuid += "_CUID_";
        mXuid += mCuid;
        mXuid += "_MACID_";
        mXuid += mMacID;
    }

    //每天一次的附加上报
    public void reportHookTricky() {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("10", 1);
        // This goes through report, so it gets the supply-ID shift and the common data. 2260 is
        // not 2252, so it does not trigger itself again.
        Reporter.getInstance().report(2260, reportMap);
    }

    private void initCommonHeader(Context appContext) {
        mCommonHeader = new HashMap<>();
        String versionName = ApplicationUtils.getVersionName(appContext);
        // The assert only checks when assertions are enabled; otherwise a null or empty version is
        // stored as it is.
        assert versionName != null && !versionName.isEmpty();
        mCommonHeader.put("v", versionName);
        mCommonHeader.put("b", ApplicationUtils.getVersionCode(appContext));
        Bundle metaData = ApplicationUtils.getMetaData(appContext);
        // Without metadata, softid, serviceid and supplyid are all missing from the header.
        if (metaData != null) {
            int softID = metaData.getInt("soft_id");
            int serviceID = HTTP_REPORT_SERVICE_ID;
            // String.valueOf of an int is never null or empty, so supplyid is always added when
            // metadata exists.
            String supplyID = String.valueOf(Utility.getSupplyID(appContext));

            assert softID != 0;
            assert serviceID != 0;
            mCommonHeader.put("softid", softID);
            mCommonHeader.put("serviceid", serviceID);
            if (supplyID != null && !supplyID.isEmpty()) {
                mCommonHeader.put("supplyid", supplyID);
            }
        }
    }

    private void initCommonData() {
        //common body
        mCommonData = new HashMap<>();
        mCommonData.put("cuid", mCuid);
        mCommonData.put("macid", mMacID);
        String ANDROID_ID =
                Settings.System.getString(BaseApplication.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
        mCommonData.put("adid", ANDROID_ID);

        mCommonData.put("o", "Android");
        mCommonData.put("sv", Build.VERSION.RELEASE);
        mCommonData.put("m", Build.BRAND + " " + Build.MODEL);

        WindowManager windowManager = (WindowManager)
                BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // w and h are the display size in pixels as returned by getSize.
        windowManager.getDefaultDisplay().getSize(size);
        mCommonData.put("w", size.x);
        mCommonData.put("h", size.y);
        mCommonData.put("xuid", mXuid);
    }

    /**
     * 加入commondata
     */
    private Map<String, Object> packageData(int cmdID, Map<String, Object> data) {
        // Common data goes in first so the caller's fields override it, for example a caller's
        // "cuid". Then l, 100 and 999 overwrite any caller keys with those names.
        HashMap<String, Object> mutableData = new HashMap<String, Object>();
        mutableData.putAll(mCommonData);
        mutableData.putAll(data);
        LogUtils.d(TAG, "CommonDataReport mutableData = " + mutableData.toString());

        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            // The l key is left out when there is no active network.
            mutableData.put("l", networkInfo.getType());
        }

        mutableData.put("100", System.currentTimeMillis());

        if (cmdID == 2252) {
            mutableData.put("999", 1);
        }

        HashMap<String, Object> pack = new HashMap<>();
        // Header keys sit at the top level, and cmdid and data are put after them, so a header key
        // with either name is replaced.
        pack.putAll(mCommonHeader);
        pack.put("cmdid", cmdID);
        pack.put("data", mutableData);
        return pack;
    }

    private void reportPackage(final Map<String, Object> pack) {
        // The task runs on the shared pool rather than the default AsyncTask executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //发送包
                int responseCode = 0;
                boolean exception = false;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(mReportUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.connect();

                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    Gson gson = new Gson();
                    String strPack = gson.toJson(pack);//要发送的json字符串
                    LogUtils.d(TAG, strPack);

                    os.writeBytes(strPack);
                    os.flush();
                    os.close();

                    responseCode = conn.getResponseCode();

                } catch (IOException e) {
                    e.printStackTrace();
                    exception = true;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                LogUtils.d(TAG, "responseCode = " + responseCode);
                // responseCode stays 0 when an IOException occurs, so exceptions and any status
                // other than 200, including other 2xx codes, all count as failures.
                if (exception || responseCode != 200) {
                    //标记为重发，并加入待重发列表
                    if (pack.get("data") != null) {
                        // The queued package holds this same map, so every resend carries
                        // repeat=1. The cast matches the HashMap that packageData stores under
                        // "data".
                        HashMap<String, Object> mutableData = (HashMap<String, Object>) pack.get("data");
                        if (mutableData != null) {
                            mutableData.put("repeat", 1);
                        }
                    }
                    // The retry thread reads the list under this same monitor.
                    synchronized (Reporter.this) {
                        mPendingPackList.add(pack);
                        if (!sFirstError) {
                            mReReportThread = new Thread(new PendingPackThread());
                            mReReportThread.start();
                            sFirstError = true;
                        }
                    }
                }
                return null;
            }
        }.executeOnExecutor(mReportThreadPool);
    }

    class PendingPackThread implements Runnable {
        @Override
        public void run() {
            // The loop has no exit, so the thread runs for the life of the process and checks an
            // empty queue every five seconds.
            while (true) {
                Map<String, Object> pack = null;
                synchronized (Reporter.this) {
                    if (!mPendingPackList.isEmpty()) {
                        // The package is read without being removed, so a failing package stays at
                        // the head and holds back the packages behind it until its post returns
                        // 200.
                        pack = mPendingPackList.get(0);
                    }
                }
                if (pack == null) {
                    sleepForReport();
                    continue;
                }
                //发送包
                int responseCode = 0;
                boolean exception = false;
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(mReportUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.connect();


                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    Gson gson = new Gson();
                    String strPack = gson.toJson(pack);//要发送的json字符串
                    os.writeBytes(strPack);
                    LogUtils.d(TAG, strPack);

                    os.flush();
                    os.close();

                    responseCode = conn.getResponseCode();

                } catch (IOException e) {
                    e.printStackTrace();
                    exception = true;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                if (exception || responseCode != 200) {
                    sleepForReport();
                } else {
                    synchronized (Reporter.this) {
                        // The package is removed from the list only after a 200 response.
                        mPendingPackList.remove(pack);
                    }
                }
            }
        }

        void sleepForReport() {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException ex) {
                // An interrupt is only logged, and the loop goes on.
                ex.printStackTrace();
            }
        }
    }
}
