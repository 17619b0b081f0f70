/*
 * Collects app, device and network fields, wraps each caller's key-value data into one JSON
 * packet, and POSTs it to a report endpoint chosen at init. The singleton must be set up with init
 * first. init fills the URL, the identifiers, the common params and the device info that every
 * packReport reads, and putCommonParam may then adjust the common params. report hands the packet
 * to a five-thread pool and returns at once, while reportSync also blocks until the post ends or 3
 * seconds pass. A post that throws or gets a non-200 code is flagged with "repeat" and queued in
 * pendingReports, which one lazily started thread retries in order every five seconds.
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

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.sw.library.utils.Logger;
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

public class Reporter2 {

    /**
     * Reporter，同步/异步上报类。
     *
     * @usage
     * 1. init()
     * 2. putCommonParam()
     * 3. report()/ reportSync()
     *
     */


    private final static Reporter2 INSTANCE;   // 单例实例
    /**
     * Sent as "serviceid" in the common params of every packet.
     */
    public final static int SERVICE_ID = 10400;
    public final static String IMEI_KEY = "imei";

    private static final String TAG = "Reporter";
    // online
    private static final String PROD_URL = "https://stats.example/report?guid=";
    // test
    private static final String TEST_URL = "https://stats-test.example/report?guid=";

    /**
     * Also the polling interval of the retry thread while the queue is empty.
     */
    private static final int RETRY_INTERVAL_MS = 5000;  // 重传间隔
    /**
     * init() fills this from the supply id. report() and reportSync()
     * compare it to decide the cmdid shift.
     */
    private static int supplyId = 0;
    private static int reserved= 0;
    private static String baseUrl = PROD_URL;

    /**
     * The URL from ServerConfig.pointAtServer with cuid appended as the guid value. It is null
     * until init runs, and every post, first try or retry, reads it.
     */
    private String reportUrl;
    /**
     * Guarded by synchronized on this instance. The head entry is always the one retried, and an
     * entry leaves only after a 200 response.
     */
    private final ArrayList<Map<String, Object>> pendingReports = new ArrayList<>(); // 待重发的日志列表

    /**
     * Set once under the lock and never cleared, so at most one retry thread is ever started.
     */
    private static boolean retryRunning = false;    // 是否已启动重传线程
    private Thread retryThread;

    private String xuid;
    private String cuid;
    private String macId;
    /**
     * Top-level keys of every packet. It stays null until init, so putCommonParam does nothing
     * before then.
     */
    private Map<String, Object> commonParams;
    /**
     * Base fields copied into the "data" map of every packet, under the caller's own keys.
     */
    private Map<String, Object> deviceInfo;
    /**
     * Shared by sendAsync, so at most five posts run at once and further tasks queue.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(5);

    static {
        INSTANCE = new Reporter2();
    }

    private Reporter2() {
    }

    public static Reporter2 getInstance() {
        return INSTANCE;
    }

    /**
     * 初始化基础参数
     *
     * @param appContext Application级的Context
     */
    public void init(Context appContext, boolean isTestMode) {
        // cuid and macId must be read before buildXuid and initDeviceInfo, which copy them.
        cuid = AppContextHolder.getCuid();
        macId = AppContextHolder.getMacId();
        baseUrl = isTestMode ? TEST_URL : PROD_URL;
        reportUrl = ServerConfig.pointAtServer(baseUrl) + cuid;
        supplyId = GeneralUtils.getSupplyId(AppContextHolder.getContext());
        // Must run before initDeviceInfo, which stores xuid; otherwise "xuid" would be null.
        buildXuid(appContext);
        Logger.debug(TAG, "init mReportUrl: " + reportUrl);
        initCommonParams(appContext);
        initDeviceInfo();
    }

    /**
     * 更新基础参数
     *
     * @param key   softid, versionName, from, channelId
     * @param value
     */
    public void putCommonParam(@NonNull String key, @NonNull Object value) {
        // A key already set by init, such as "v", is overwritten by a later call.
        if (TextUtils.isEmpty(key) || commonParams == null) {
            return;
        }
        commonParams.put(key, value);
    }

    /**
     * @param cmdID      指令标示
     * @param; data:Map内容，key-value以commas分隔。
     */
    public void report(int cmdID, Object... data) {
        Map<String, Object> dataMap = new HashMap<>();
        // Arguments alternate a String key and its value, e.g. report(2250, "7", 1) gives {"7":
        // 1}. An odd count throws ArrayIndexOutOfBoundsException, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < data.length; i += 2) {
            dataMap.put((String) data[i], data[i + 1]);
        }
        report(cmdID, dataMap);
    }

    /**
     * @param cmdID 指令标示
     * @param data  Map内容
     */
    public void report(int cmdID, Map<String, Object> data) {
        // Example: 2250 is sent as 2260 when the supply id matches. Before init, supplyId is 0 and
        // no shift happens.
        if (supplyId == 10003901){
            cmdID += 10;
            Logger.debug(TAG, "increase cmdID:" + cmdID);
        }
        Map<String, Object> pack = packReport(cmdID, data);
        // A null locker means no one is notified, so this returns without waiting for the post.
        sendAsync(pack, null);
    }

    /**
     * @param cmdID 指令标示
     * @param data  Map内容
     */
    public void reportSync(int cmdID, Object... data) {
        Map<String, Object> dataMap = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            dataMap.put((String) data[i], data[i + 1]);
        }
        reportSync(cmdID, dataMap);
    }

    /**
     * 同步上报，发送完成或等待超时（3秒）后返回。
     * 注意：不要在主线程调该函数阻塞等待。
     *
     * @param cmdID 指令标示
     * @param data  Map内容
     */
    public void reportSync(int cmdID, Map<String, Object> data) {
        // The same shift as in the asynchronous report, applied before packing.
        if (supplyId == 10003901){
            cmdID += 10;
            Logger.debug(TAG, "increase cmdID:" + cmdID);
        }
        Map<String, Object> pack = packReport(cmdID, data);
        // A fresh lock per call. It is held while sendAsync starts the task, and the task needs it
        // to notify, so the notify cannot happen before wait() releases the lock and is
        // never missed.
        final Object locker = new Object();
        synchronized (locker) {
            sendAsync(pack, locker);
            try {
                // Returns on notifyAll or after 3000 ms, whichever comes first. After a timeout
                // the post keeps running and may still queue a retry. An interrupt is printed and
                // ends the wait early.
                locker.wait(3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the 1-based day of the year in the default time zone, e.g. 32 for February 1.
     */
    public int getDayOfYear() {
        Calendar ca = Calendar.getInstance();
        int result = 0;
        if (ca != null) {
            result = ca.get(Calendar.DAY_OF_YEAR);
        }
        return result;
    }

    public void buildXuid(Context appContext) {
        // xuid has the shape "<deviceId>_CUID_<cuid>_MACID_<macId>". A null part appears as the
        // text "null" through string concatenation.
        xuid = GeneralUtils.getDeviceId((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE));
        xuid = xuid + "_CUID_";
        xuid = xuid + cuid;
        xuid = xuid + "_MACID_";
        xuid = xuid + macId;
    }

    /**
     * 上报启动标记。
     */
    public void reportStartupFlag() {
        Map<String, Object> reportMap = new HashMap<>();
        // Goes out as 2260, or 2270 when the supply id shift applies.
        reportMap.put("10", 1);
        Reporter2.getInstance().report(2260, reportMap);
    }

    public String getXuid(){
        return xuid;
    }

    private void initCommonParams(Context appContext) {
        commonParams = new HashMap<>();

        String versionName = ApplicationUtils.getVersionName(appContext);
        assert versionName != null && !versionName.isEmpty();
        commonParams.put("v", versionName);
        commonParams.put("b", ApplicationUtils.getVersionCode(appContext));

        // Without metadata, the common params hold only "v" and "b".
        Bundle metaData = ApplicationUtils.getMetaData(appContext);
        if (metaData != null) {
            int softID = metaData.getInt("soft_id");
            int serviceID = SERVICE_ID;
            // Stored as a string here, while the static supplyId used for the shift is an int.
            String supplyID = String.valueOf(GeneralUtils.getSupplyId(appContext));

            assert softID != 0;
            assert serviceID != 0;

            commonParams.put("softid", softID);
            commonParams.put("serviceid", serviceID);
            if (supplyID != null && !supplyID.isEmpty()) {
                commonParams.put("supplyid", supplyID);
            }
        }
    }

    private void initDeviceInfo() {
        deviceInfo = new HashMap<>();
        deviceInfo.put("cuid", cuid);
        deviceInfo.put("macid", macId);
        String ANDROID_ID = Settings.System.getString(AppContextHolder.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceInfo.put("adid", ANDROID_ID);

        deviceInfo.put("o", "Android");
        deviceInfo.put("sv", Build.VERSION.RELEASE);
        deviceInfo.put("m", Build.BRAND + " " + Build.MODEL);

        WindowManager windowManager = (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point displaySize = new Point();
        // The display size in pixels at init time. It is not read again later, so a rotation
        // afterwards is not reflected.
        windowManager.getDefaultDisplay().getSize(displaySize);
        deviceInfo.put("w", displaySize.x);
        deviceInfo.put("h", displaySize.y);

        deviceInfo.put("xuid", xuid);
    }

    /**
     * Builds the packet: commonParams at the top level plus "cmdid" and a "data" map made of
     * device info, caller data and per-send fields.
     */
    private Map<String, Object> packReport(int cmdID, Map<String, Object> data) {
        Logger.debug(TAG, String.format("[Report-data] cmdid=%d, data=%s", cmdID, data.toString()));
        HashMap<String, Object> mutableData = new HashMap<>();

        // deviceInfo goes in first, so a caller key with the same name, such as "w", replaces the
        // device value.
        mutableData.putAll(deviceInfo);
        mutableData.putAll(data);

        ConnectivityManager connectivityManager = (ConnectivityManager) AppContextHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // "l" holds the ConnectivityManager network type constant and is left out when there is no
        // active network.
        if (ni != null)
            mutableData.put("l", ni.getType());
        // "100" is the send time in epoch milliseconds. Like "l", it replaces any caller value
        // under that key.
        mutableData.put("100", System.currentTimeMillis());
        // This compares the already shifted id, so with the supply id shift 2252 arrives as 2262
        // and "999" is not added.
        if (cmdID == 2252){
            mutableData.put("999", 1);
        }
        HashMap<String, Object> pack = new HashMap<>();
        // "cmdid" and "data" are put after commonParams, so they win over common keys of the same
        // name.
        pack.putAll(commonParams);
        pack.put("cmdid", cmdID);
        pack.put("data", mutableData);

        Logger.debug(TAG, "[Report-all] data=" + pack.toString());
        return pack;
    }

    /**
     * With a locker, only the notify runs while holding it, after postReport returns. The caller
     * in reportSync wakes after postReport returns or when its wait times out.
     */
    private void sendAsync(final Map<String, Object> pack, final Object locker) {
        // Runs on the shared fixed pool rather than AsyncTask's default serial executor, so
        // several reports can post in parallel.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... arg0) {
                if (locker != null) {
                    postReport(pack);
                    synchronized (locker) {
                        locker.notifyAll();
                    }
                } else {
                    postReport(pack);
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Makes one POST attempt with a fresh connection. On failure it hands the packet to the retry
     * queue.
     */
    private void postReport(Map<String, Object> pack) {
        int responseCode = 0;
        boolean exception = false;
        HttpURLConnection conn = null;
        DataOutputStream os = null;

        try {
            URL url = new URL(reportUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.connect();

            os = new DataOutputStream(conn.getOutputStream());
            Gson gson = new Gson();

            String strPack = gson.toJson(pack);
            Logger.debug(TAG, strPack);
            os.writeBytes(strPack);
            os.flush();
            os.close();

            // If any exception is thrown before this line, responseCode stays 0.
            responseCode = conn.getResponseCode();
        } catch (java.io.IOException e) {
            e.printStackTrace();
            exception = true;
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            release(conn, os);
        }

        Logger.debug(TAG, "responseCode = " + responseCode);

        // Only an IOException sets the flag, but other exceptions leave responseCode at 0. So
        // every failed attempt is queued.
        if (exception || responseCode != 200) {
            if (pack.get("data") != null) {
                // The flag is set on the same map object that is queued, so the retried JSON
                // carries "repeat": 1.
                HashMap<String, Object> mutableData = (HashMap<String, Object>) pack.get("data");
                if (mutableData != null) {
                    mutableData.put("repeat", 1);
                }
            }
            // The same lock as the retry thread. Starting the thread inside it ensures that
            // concurrent failures start only one thread.
            synchronized (this) {
                pendingReports.add(pack);
                if (!retryRunning) {
                    retryThread = new Thread(new ReportRetryTask());
                    retryThread.start();
                    retryRunning = true;
                }
            }
        }
    }

    /**
     * Closes the stream, even if it was already closed on the normal path, then disconnects. An
     * error while closing is only printed.
     */
    private static void release(HttpURLConnection conn, DataOutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (conn != null) {
            conn.disconnect();
        }
    }

    /**
     * An inner class, so it reads this instance's queue and reportUrl.
     */
    class ReportRetryTask implements Runnable {

        void waitBeforeRetry() {
            try {
                Thread.sleep(RETRY_INTERVAL_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            // The loop has no exit, so the thread lives for the rest of the process.
            while (true) {

                Map<String, Object> pack = null;
                int responseCode = 0;
                boolean exception = false;

                synchronized (Reporter2.this) {
                    // The head is only peeked, so it stays queued while it is sent and new
                    // failures are added behind it.
                    if (!pendingReports.isEmpty()) {
                        pack = pendingReports.get(0);
                    }
                }

                if (pack == null) {
                    waitBeforeRetry();
                    continue;
                }

                HttpURLConnection conn = null;
                DataOutputStream os = null;
                try {
                    URL url = new URL(reportUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.connect();

                    os = new DataOutputStream(conn.getOutputStream());
                    Gson gson = new Gson();

                    String strPack = gson.toJson(pack);
                    os.writeBytes(strPack);
                    Logger.debug(TAG, strPack);
                    os.flush();
                    os.close();

                    responseCode = conn.getResponseCode();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    exception = true;
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    release(conn, os);
                }

                // On a failure the same head is tried again after the interval, so later packets
                // wait behind it until it gets a 200.
                if (!exception && responseCode == 200) {
                    synchronized (Reporter2.this) {
                        pendingReports.remove(pack);
                    }
                } else {
                    waitBeforeRetry();
                }
            }
        }
    }
}
