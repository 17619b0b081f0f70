/*
 * A single Reporter, created at class load, posts statistics as JSON to a report server. init must
 * run first: it keeps the context and ids, reads an optional server from the app's meta-data, and
 * builds the common header and the device data once. Each report call builds the URL, merges
 * header, supply id, cmd id, common data and extra fields into one pack, and hands that pack to an
 * AsyncTask on a pool of five threads. A pack whose upload fails or gets a status other than 200
 * is marked repeat=1 and appended to a shared list. The first such failure starts one thread that
 * resends the head of the list forever, waiting 500 ms between idle checks and between failed
 * sends.
 */
package com.baidu.bbs.xbase.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Point;
import android.os.AsyncTask;

import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reporter {
    private static final String TAG = "Reporter";

    /**
     * Both base URLs end in "guid=" because report appends the cuid directly as its value.
     */
    private static final String DEFAULT_REPORT_URL = "https://stats.example/report?guid=";
    private static final String TEST_REPORT_URL = "https://stats-test.example/report?guid=";
    /**
     * The host app's meta-data that names the report server for both modes, e.g.
     * "http://127.0.0.1:8080"; the path "/report?guid=" follows it.
     */
    private static final String META_DATA_REPORT_SERVER = "xbase_report_server";
    private static final Reporter INSTANCE = new Reporter();

    /**
     * Used by the retry thread both as the idle poll interval and as the wait after a failed
     * resend.
     */
    private static final int SLEEP_TIME = 500; // ms
    /**
     * Static and read as each pack is built, so setSupplyId affects only packs built after the
     * call.
     */
    private static String sSupplyId = "";
    private static boolean sDebug = false;

    /**
     * Set once the retry thread starts and never cleared, so at most one retry thread runs per
     * process.
     */
    private static boolean sFirstError = false;

    private Context mApplicationContext;
    /**
     * Built once in init, so values such as the network type are a snapshot taken at that moment.
     */
    private Map<String, Object> mCommonData;
    /**
     * Shared by all report calls; supplyid and cmdid are rewritten in it for every pack, which is
     * why packageData locks it.
     */
    private Map<String, Object> mCommonHeader;

    /**
     * Guarded by the Reporter instance lock; upload tasks append failed packs and the retry thread
     * resends from index 0, so packs go back out in the order they failed.
     */
    private final ArrayList<Map<String, Object>> mPendingPackList = new ArrayList<>();
    private Thread mReReportThread;

    private String mVersion;
    private String mXuid;
    private int mSoftId = 0;
    private int mServiceId = 0;
    private String mReportUrl = DEFAULT_REPORT_URL;
    private String mReportServer;
    /**
     * At most five first uploads run at once; further tasks wait in the pool's queue.
     */
    private static final ExecutorService REPORT_THREAD_POOL = Executors.newFixedThreadPool(5);

    private Reporter() {
    }

    public static String getCuid(Context context) {
        return ApplicationUtils.getCuid(context);
    }

    public static Reporter getInstance() {
        return INSTANCE;
    }

    /**
     * 设置为测试模式<br/>
     * 测试模式下会将数据统计到测试环境上
     *
     * @param mode 默认为 false
     */
    public static void setMode(boolean mode) {
        sDebug = mode;
    }

    public static void setSupplyId(String supplyId) {
        sSupplyId = supplyId;
    }

    /**
     * Must come before any report, because report reads the context, header and data built here;
     * the context is then held by this process-wide singleton.
     */
    public void init(Context context,
                     int softId, int serviceId, String version) {
        mApplicationContext = context;
        this.mSoftId = softId;
        this.mServiceId = serviceId;
        this.mVersion = version;
        ApplicationInfo appInfo = ApplicationUtils.getApplicationInfo(context);
        // metaData is null when the manifest declares none, so both checks are needed before
        // getString; a null server keeps the built-in URLs.
        mReportServer = appInfo != null && appInfo.metaData != null
                ? appInfo.metaData.getString(META_DATA_REPORT_SERVER) : null;
        debugAssert(mSoftId != 0);
        debugAssert(mServiceId != 0);

        // Both builders read the fields assigned above, so they run last.
        initCommonHeader();
        initCommonData();
    }

    /**
     * items alternate key and value, e.g. report(7, "page", "home", "n", 3) gives {page=home,
     * n=3}; each key must be a String, an odd count throws on the missing last value, and a
     * repeated key keeps its later value.
     */
    public void report(int cmdId, Object... items) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < items.length; i += 2) {
            data.put((String) items[i], items[i + 1]);
        }
        report(cmdId, data);
    }

    /**
     * extraData must not be null, since packageData copies it with putAll.
     */
    public void report(int cmdId, Map<String, Object> extraData) {
        // The URL is rebuilt on every report from the current sDebug, or the meta-data server, and
        // cuid. Upload tasks read this shared field when they run, not when they are queued.
        String reportUrl = sDebug ? TEST_REPORT_URL : DEFAULT_REPORT_URL;
        // A configured server wins over both mode URLs, so setMode changes nothing once this
        // meta-data is present.
        if (mReportServer != null) {
            reportUrl = mReportServer + "/report?guid=";
        }
        mReportUrl = reportUrl + ApplicationUtils.getCuid(mApplicationContext);
        Map<String, Object> pack = packageData(cmdId, extraData);
        reportPackage(pack);
    }

    /**
     * 初始化HTTP请求的公共Header信息，这些信息不包括supplyId和cmdId，公共Header放置
     * 在{@link #mCommonHeader}变量中。
     */
    private void initCommonHeader() {
        mCommonHeader = new HashMap<>();
        // A zero id is left out of the header rather than sent as 0.
        if (mSoftId != 0)
            mCommonHeader.put("softid", mSoftId);
        if (mServiceId != 0)
            mCommonHeader.put("serviceid", mServiceId);
        // A null version stays in the map and is sent as JSON null by mapToJSON.
        mCommonHeader.put("v", mVersion);
    }

    /**
     * 初始化HTTP请求中的公共常用数据，这些信息包括cuid、adid、系统名称“o”、系统版本“sv”、
     * 屏幕的宽“w”和高“h”、手机的品牌型号“m”、网络类型“l”。公共数据放置在{@link #mCommonData}变量中。
     */
    private void initCommonData() {
        mCommonData = new HashMap<>();

        String cuid = ApplicationUtils.getCuid(mApplicationContext);
        mCommonData.put("cuid", cuid);

        String adid = ApplicationUtils.getAndroidId(mApplicationContext);
        mCommonData.put("adid", adid);

        mCommonData.put("o", "Android");
        mCommonData.put("sv", android.os.Build.VERSION.RELEASE);

        Point point = ApplicationUtils.getScreenSize(mApplicationContext);
        mCommonData.put("w", point.x);
        mCommonData.put("h", point.y);
        mCommonData.put("m", android.os.Build.BRAND + " "
                + android.os.Build.MODEL);

        int networkType = ApplicationUtils.getNetworkType(mApplicationContext);
        mCommonData.put("l", networkType);


    }

    /**
     * 组装两个Map对象，形成最终的上传信息。最终的上传信息包括公共Header信息、cmdId、
     * 公共数据和传入的extra一些数据，它们的关注关系是这样的：
     * <pre>
     * {
     *   公共Header，包括softid, serviceid, v, supplyid,
     *   cmdid,
     *   data: {
     *     公共数据（cuid, adid, o, sv, w, h, m, l）,
     *     extra中的数据,
     *   }
     * }
     * </pre>
     *
     * @param cmdId     本次请求的cmdId。
     * @param extraData 本次请求传递的其它数据。
     * @return 与JSON对应的HashMap数据。
     */
    private Map<String, Object> packageData(int cmdId, Map<String, Object> extraData) {
        debugAssert(!sSupplyId.isEmpty());
        HashMap<String, Object> dataMap;
        HashMap<String, Object> map;
        // The lock makes writing supplyid and cmdid and copying the header one step, so two
        // concurrent reports cannot copy each other's cmdid.
        synchronized (mCommonHeader) {
            mCommonHeader.put("supplyid", sSupplyId);
            mCommonHeader.put("cmdid", cmdId);

            dataMap = new HashMap<>();
            dataMap.putAll(mCommonData);
            // Added after the common data, so an extra field with a common name wins; an extra
            // "l", for example, replaces the network type.
            dataMap.putAll(extraData);
            map = new HashMap<>();
            map.putAll(mCommonHeader);
        }
        map.put("data", dataMap);

        return map;
    }

    private void reportPackage(Map<String, Object> pack) {
        // Each pack gets its own task, and on failure this same map object is the one queued for
        // resending.
        AsyncTask<Void, Void, Void> executeTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                int responseCode = 0;
                boolean needLater = false;
                HttpURLConnection conn = null;
                DataOutputStream os = null;
                BufferedWriter writer = null;
                try {
                    URL url = new URL(mReportUrl);
                    conn = (HttpURLConnection) url
                            .openConnection();

                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.connect();

                    os = new DataOutputStream(
                            conn.getOutputStream());

                    writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));

                    JSONObject json = mapToJSON(pack);
                    String strPack = json.toString();
                    writer.write(strPack);
                    writer.flush();

                    writer.close();

                    os.flush();
                    os.close();

                    // getResponseCode completes the exchange and reads the status; only 200 counts
                    // as delivered.
                    responseCode = conn.getResponseCode();
                    conn.getResponseMessage();
                } catch (IOException e) {
                    e.printStackTrace();
                    needLater = true;
                } finally {
                    closeQuietly(writer);
                    closeQuietly(os);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // Either an IOException or any status but 200, such as 404 or 500, sends the pack
                // to the retry list.
                if (needLater || responseCode != 200) {
                    // packageData always stores a HashMap under "data", so the cast holds;
                    // repeat=1 is written into the queued map itself, so every resend carries it.
                    if (pack.get("data") != null) {
                        HashMap<String, Object> data = (HashMap<String, Object>) pack
                                .get("data");
                        if (data != null) {
                            data.put("repeat", 1);
                        }

                        // 首次失败时启动重发线程
                        synchronized (Reporter.this) {
                            // This is the lock the retry thread takes, so appending and peeking
                            // never overlap, and testing sFirstError under it stops a second
                            // failing task from starting another thread.
                            mPendingPackList.add(pack);
                            if (!sFirstError) {
                                mReReportThread = new Thread(new PendingPackThread());
                                mReReportThread.setName("PendingPackThread");
                                mReReportThread.start();
                                sFirstError = true;
                            }
                        }
                    }
                }
                return null;
            }
        };
        // Runs on the fixed pool instead of AsyncTask's default serial executor, so several
        // uploads can be in flight at once.
        executeTask.executeOnExecutor(REPORT_THREAD_POOL);
    }

    private void debugAssert(boolean condition) {

    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null values and NaN or infinite Doubles become JSONObject.NULL, since JSON has no NaN or
     * infinity; nested maps and lists are converted recursively, e.g. {"a": NaN, "b": [1, null]}
     * is sent as {"a":null,"b":[1,null]}.
     */
    private JSONObject mapToJSON(Map<String, Object> map) {
        HashMap<String, Object> jsonMap = new HashMap<>();
        for (String key : map.keySet()) {
            Object o = map.get(key);
            if (o == null || (o instanceof Double && (((Double) o).isNaN() || ((Double) o).isInfinite()))) {
                o = JSONObject.NULL;
            } else if (o instanceof Map) {
                o = mapToJSON((Map) o);
            } else if (o instanceof List) {
                o = listToJSON((List) o);
            }
            jsonMap.put(key, o);
        }
        return new JSONObject(jsonMap);
    }

    /**
     * Applies the same rules as mapToJSON to each element, keeping list order.
     */
    private JSONArray listToJSON(List<Object> list) {
        JSONArray jsonArray = new JSONArray();
        for (Object o : list) {
            if (o == null || (o instanceof Double && (((Double) o).isNaN() || ((Double) o).isInfinite()))) {
                o = JSONObject.NULL;
            } else if (o instanceof Map) {
                o = mapToJSON((Map) o);
            } else if (o instanceof List) {
                o = listToJSON((List) o);
            }
            jsonArray.put(o);
        }
        return jsonArray;
    }

    /**
     * Runs on the single thread started by the first failed upload and loops until the process
     * ends.
     */
    class PendingPackThread implements Runnable {
        void sleepForReport() {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void run() {

            while (true) {
                Map<String, Object> pack = null;
                synchronized (Reporter.this) {
                    if (!mPendingPackList.isEmpty()) {
                        // The head is only read, not removed, so a pack stays first in the list
                        // while it is sent and keeps its place if the send fails.
                        pack = mPendingPackList.get(0);
                    }
                }

                // An empty list is polled every 500 ms; the thread does not exit when idle.
                if (pack == null) {
                    // 等待新的待重发数据
                    sleepForReport();
                    continue;
                }

                int responseCode = 0;
                boolean needLater = false;
                HttpURLConnection conn = null;
                DataOutputStream os = null;
                BufferedWriter writer = null;
                try {
                    // Uses the current mReportUrl, so a resend goes to the URL set by the latest
                    // report call, which may differ from the one that failed.
                    URL url = new URL(mReportUrl);
                    conn = (HttpURLConnection) url
                            .openConnection();

                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setUseCaches(false);
                    conn.connect();

                    os = new DataOutputStream(
                            conn.getOutputStream());
                    writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));

                    JSONObject json = mapToJSON(pack);
                    String strPack = json.toString();
                    writer.write(strPack);
                    writer.flush();
                    writer.close();

                    os.flush();
                    os.close();

                    responseCode = conn.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                    needLater = true;
                } finally {
                    closeQuietly(writer);
                    closeQuietly(os);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                if (needLater) {
                    // A send that did not reach the server is retried after 500 ms, and later
                    // packs wait until it gets through.
                    sleepForReport();
                    continue;
                }

                // The server took the pack, or answered a retry with another status: either way
                // it leaves the retry list, so later packs are sent.
                synchronized (Reporter.this) {
                    // remove(Object) drops the first equal element, and only this thread removes
                    // while other threads only append, so the head just sent is the one dropped.
                    mPendingPackList.remove(pack);
                }
            }
        }

    }


}
