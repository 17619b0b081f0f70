/*
 * Sends usage events to a report server as JSON in an HTTP POST. report merges the caller's
 * key/value pairs with device data and header fields gathered once in init, then reportPackage
 * posts the package on a five-thread pool. A package that fails or gets a non-200 reply is marked
 * "repeat" and queued in mPendingPackList. A single PendingPackThread resends queued packages
 * there one at a time until each succeeds. init must run before any report, because the URL,
 * header and common data are only set there.
 */
package com.baidu.vrbrowser.report;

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
    public static final int HTTP_REPORT_SERVICE_ID = 10400;
    /**
     * init picks one of these two base URLs by its QA flag, and the device CUID is appended to the
     * trailing guid= parameter to form mReportUrl.
     */
    private static final String DEFAULT_REPORT_URL = "https://report.example/report?guid=";
    private static final String TEST_REPORT_URL = "https://report-test.example/report?guid=";
    private static final Reporter INSTANCE = new Reporter();
    private static String ReportUrl = DEFAULT_REPORT_URL;
    private static final String TAG = "Reporter";
    private String mCuid;
    private String mMacID;
    private String mReportUrl;
    private Map<String,Object> mCommonHeader;
    private Map<String,Object> mCommonData;
    /**
     * Packages waiting to be resent, oldest first. Every access is inside
     * synchronized(Reporter.this), which both the request tasks and the retry thread use.
     */
    private ArrayList<Map<String,Object>> mPendingPackList = new ArrayList<>();
    /**
     * Set to true on the first failed send so the retry thread is started only once. Nothing here
     * sets it back to false.
     */
    private static boolean sFirstError = false;
    private static final int SLEEP_TIME = 5000;
    private Thread mReReportThread;
    /**
     * Day of year (1 to 366) of the last 2252 report that fired reportHookTricky. It starts at 0,
     * so the first 2252 report in a process always fires it.
     */
    private static int sHookTrickyDate;
    private String mXuid;
    private static int sSupplyID;

    public static final String HEADER_IMEI = "imei";

    public static Reporter getInstance() {
        return INSTANCE;
    }

    /**
     * Up to five posts run at once, so packages can reach the server in a different order than
     * report was called.
     */
    public static final ExecutorService mReportThreadPool = Executors.newFixedThreadPool(5);

    private Reporter() {

    }

    /**
     * Order matters here: mCuid and mMacID must be set before initXuid joins them, and initXuid
     * must run before initCommonData, which copies mXuid into the common data.
     */
    public void init(Context appContext, boolean bQA) {
        mCuid = BaseApplication.getCUID();
        mMacID = BaseApplication.getMacID();

        if (bQA) {
            ReportUrl = TEST_REPORT_URL;
        } else {
            ReportUrl = DEFAULT_REPORT_URL;
        }

        mReportUrl = ServerConfig.pointAtServer(ReportUrl) + mCuid;
        sSupplyID = Utility.getSupplyID(BaseApplication.getContext());

        initXuid(appContext);

        LogUtils.d(TAG, "init mReportUrl: " + mReportUrl);
        initCommonHeader(appContext);
        initCommonData();
    }

    /**
     * Adds or replaces a header field on every package built afterwards. Calls made before init,
     * or with an empty key, are ignored.
     */
    public void appendCommonHeader(@NonNull String cmd, @NonNull Object value){
        if(!TextUtils.isEmpty(cmd) && mCommonHeader != null) {
            mCommonHeader.put(cmd, value);
        }
    }

    /**
     * Takes alternating keys and values, e.g. report(2252, "a", 1, "b", "x") gives {a=1, b=x}.
     * Each key must be a String and the argument count must be even, otherwise the cast or args[i
     * + 1] throws. A repeated key keeps its last value.
     */
    public void report(int cmdID, Object... args) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < args.length; i += 2) {
            data.put((String) args[i], args[i + 1]);
        }

        report(cmdID, data);
    }

    public void report(int cmdID, Map<String, Object> data) {
        // For this supply ID every command ID is raised by 10, e.g. 2250 is sent as 2260. The 2252
        // check below and packageData both see the raised ID.
        if (sSupplyID == 10003901)
        {
            cmdID = cmdID + 10;
            LogUtils.d(TAG, "increase cmdID:" + cmdID);
        }

        // On the first 2252 report of each new day, the hook event is sent before this report.
        // reportHookTricky reports 2260, or 2270 after the raise, so it cannot re-enter this
        // branch.
        if (cmdID == 2252) {
            int currentDay = getDayOfYear();
            if (currentDay != sHookTrickyDate) {
                sHookTrickyDate = currentDay;
                reportHookTricky();
            }
        }

        Map<String, Object> pack = packageData(cmdID, data);
        reportPackage(pack);
    }

    public int getDayOfYear() {
        int ret = 0;
        Calendar ca = Calendar.getInstance();
        if (ca!=null) {
            ret = ca.get(Calendar.DAY_OF_YEAR);
        }
        return ret;
    }

    /**
     * Builds "<deviceId>_CUID_<cuid>_MACID_<macid>". String concatenation writes a null part as
     * the text "null".
     */
    public void initXuid(Context appContext) {
        TelephonyManager tm = (TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE);
        mXuid = Utility.getDeviceId(tm);
        mXuid = mXuid + "_CUID_";
        mXuid = mXuid + mCuid;
        mXuid = mXuid + "_MACID_";
        mXuid = mXuid + mMacID;
    }

    public void reportHookTricky() {
        Map<String, Object> reportMap = new HashMap<>();
        reportMap.put("10",1);

        Reporter.getInstance().report(2260, reportMap);
    }

    public String getXuid() {
        return mXuid;
    }
    /**
     * Header fields sit at the top level of each package beside cmdid and data: "v" for the
     * version name and "b" for the version code. "softid", "serviceid" and "supplyid" are added
     * only when manifest metadata exists.
     */
    private void initCommonHeader(Context appContext) {
        mCommonHeader = new HashMap<>();
        String strVersion = ApplicationUtils.getVersionName(appContext);
        assert(strVersion != null && !strVersion.isEmpty());
        mCommonHeader.put("v",strVersion);
        mCommonHeader.put("b",ApplicationUtils.getVersionCode(appContext));

        Bundle metaData = ApplicationUtils.getMetaData(appContext);
        if (metaData != null) {
            int iSoftID = metaData.getInt("soft_id");
            int serviceID = HTTP_REPORT_SERVICE_ID;
            String supply = String.valueOf(Utility.getSupplyID(appContext));

            assert(iSoftID != 0);
            assert(serviceID != 0);

            mCommonHeader.put("softid",iSoftID);
            mCommonHeader.put("serviceid",serviceID);

            if (supply != null && !supply.isEmpty()) {
                mCommonHeader.put("supplyid",supply);
            }
        }
    }

    /**
     * Device fields copied into the data of every package. They are built once, so later changes
     * such as screen rotation are not picked up.
     */
    private void initCommonData() {
        mCommonData = new HashMap<>();
        mCommonData.put("cuid",mCuid);
        mCommonData.put("macid",mMacID);

        // adid
        String ANDROID_ID = Settings.System.getString(
                BaseApplication.getContext().getContentResolver(),
                Settings.System.ANDROID_ID);
        mCommonData.put("adid", ANDROID_ID);

        mCommonData.put("o", "Android");

        mCommonData.put("sv",Build.VERSION.RELEASE);

        String mode = Build.BRAND + " " + Build.MODEL;
        mCommonData.put("m",mode);

        // device resolution
        WindowManager windowManager = (WindowManager) BaseApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point outSize = new Point();
        windowManager.getDefaultDisplay().getSize(outSize);
        mCommonData.put("w",outSize.x);
        mCommonData.put("h",outSize.y);

        // xuid
        mCommonData.put("xuid", mXuid);
    }

    /**
     * Merge order decides which value wins for a shared key: caller data overrides common data,
     * and "l", "100" and "999" override both. In the outer map, "cmdid" and "data" override any
     * header key of the same name.
     */
    private Map<String, Object> packageData(int cmdID, Map<String, Object> data) {
        LogUtils.d(TAG, String.format("[Report-data] cmdid=%d, data=%s", cmdID, data.toString()));

        Map<String, Object> allData = new HashMap<>();
        allData.putAll(mCommonData);
        allData.putAll(data);
        ConnectivityManager connectivitymanager = (ConnectivityManager) BaseApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if (networkinfo != null) {
            allData.put("l", networkinfo.getType());
        }
        // "100" holds the time the package was built, so a resent package keeps its first
        // timestamp.
        allData.put("100", System.currentTimeMillis());

        if (cmdID == 2252) {
            allData.put("999", 1);
        }

        Map<String, Object> pack = new HashMap<>();
        pack.putAll(mCommonHeader);
        pack.put("cmdid",cmdID);
        pack.put("data",allData);

        LogUtils.d(TAG, "[Report-all] data="+pack.toString());
        return pack;
    }
    
    /**
     * Runs one POST on mReportThreadPool. An IOException or any status other than 200 sends the
     * package to the retry queue instead of dropping it.
     */
    private void reportPackage(final Map<String, Object> pack) {
        AsyncTask<Void, Void, Void> async = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                HttpURLConnection conn = null;
                boolean bError = false;
                int responseCode = 0;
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
                    String strPack = gson.toJson(pack);
                    LogUtils.d(TAG, strPack);
                    os.writeBytes(strPack);
                    os.flush();
                    os.close();

                    responseCode = conn.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    bError = true;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                LogUtils.d(TAG, "responseCode = " + responseCode);
                // The data map is the HashMap created in packageData, which is why the cast holds.
                // The map is marked before queueing, so every resend carries "repeat" = 1.
                if (bError || responseCode != 200) {
                    if (pack.get("data") != null) {
                        HashMap<String,Object> packData = (HashMap<String,Object>)pack.get("data");
                        if (packData != null) {
                            packData.put("repeat",1);
                        }
                    }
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
        };
        async.executeOnExecutor(mReportThreadPool);
    }

    /**
     * Retry loop on its own thread. It reads the head of mPendingPackList without removing it,
     * posts it outside the lock, and removes it only after a 200 reply. On failure, or when the
     * list is empty, it waits SLEEP_TIME (5 seconds) and tries again, so later packages wait
     * behind a failing head. The loop has no exit.
     */
    class PendingPackThread implements Runnable {

        void sleepForReport() {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while(true) {
                Map<String, Object> pack = null;
                synchronized (Reporter.this) {
                    if (!mPendingPackList.isEmpty()) {
                        pack = mPendingPackList.get(0);
                    }
                }

                if (pack == null) {
                    sleepForReport();
                    continue;
                }

                HttpURLConnection conn = null;
                boolean bError = false;
                int responseCode = 0;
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
                    String strPack = gson.toJson(pack);
                    os.writeBytes(strPack);
                    LogUtils.d(TAG, strPack);
                    os.flush();
                    os.close();

                    responseCode = conn.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    bError = true;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                if ( bError || responseCode != 200) {
                    sleepForReport();
                } else {
                    synchronized (Reporter.this) {
                        // remove(Object) drops the first entry equal to pack. That entry is the
                        // head just sent, because entries are only appended at the end and removed
                        // here.
                        mPendingPackList.remove(pack);
                    }
                }
            }
        }
    }

}
