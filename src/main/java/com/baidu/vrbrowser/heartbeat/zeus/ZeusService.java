/*
 * Builds a JSON request from one static header plus a list of sub-requests, posts it over HTTPS on
 * a background thread, and passes the parsed reply and an error code to a listener. init fills the
 * shared header once and sets the flag that createReq checks. Each instance then runs createReq,
 * any number of addSubReq calls, and doRequest, in that order. The body is the Gson form of
 * HttpCCRequest, and the reply is parsed into HttpCCResponse before its inner response is handed
 * on.
 */
package com.baidu.vrbrowser.heartbeat.zeus;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Md5Helper;
import com.baidu.sw.library.utils.Utility;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCRequest;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.vrbrowser.heartbeat.zeus.protobeans.CommonHeader;
import com.baidu.vrbrowser.heartbeat.zeus.protobeans.HttpCCRequest;
import com.baidu.vrbrowser.heartbeat.zeus.protobeans.HttpCCResponse;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unused")
public class ZeusService {

    /**
     * Codes passed to OnResponseListener; this class itself only ever reports RPC_ERR_OK,
     * RPC_ERR_CONNECT_FAILED and RPC_ERR_RESPONSE_FORMAT.
     */
    public interface RpcErrorCode {
        int RPC_ERR_OK = 0;
        int RPC_ERR_OTHER = 1;
        int RPC_ERR_CONNECT_FAILED = 10;
        int RPC_ERR_SHUTDOWN = 11;
        int RPC_ERR_REJECTED = 12;
        int RPC_ERR_TIMEOUT = 13;
        int RPC_ERR_CANCEL = 14;
        int RPC_ERR_RESPONSE_FORMAT = 15;

        int RPC_ERR_GET_CONN = 114;

        int RPC_ERR_SESSION_EXPIRED = 100;
        int RPC_ERR_PARAMS = 101;
        int RPC_ERR_SERVICE = 102;
        int RPC_ERR_UNKNOWN_TYPE = 103;
        int RPC_ERR_CLIENT_FORMTAT = 104;
        int RPC_ERR_UNKNOWN_SID = 105;
        int RPC_ERR_SIGNATURE = 130;
        int RPC_ERR_ENCRYPT = 111;
        int RPC_ERR_DECRYPT = 110;
        int RPC_ERR_ZIP = 113;
        int RPC_ERR_UNZIP = 112;
        int RPC_ERR_SVR_RESP_END = 156;
    }
    public static final int SERVICE_ID = 10002;
    private static final String DEFAULT_ZUES_URL_PREFIX = "https://cc-mobile.baidu.com/cc_server?guid=";
    private static final String TEST_ZUES_URL_PREFIX = "https://qacc-mobile.baidu.com/cc_server?guid=";
    /**
     * Static and mutable; the background task reads it when it starts and appends the CUID to form
     * the POST URL, so a setMode call also affects queued tasks that have not yet begun.
     */
    private static String ZUES_URL_PREFIX = DEFAULT_ZUES_URL_PREFIX;
    /**
     * One header shared by every instance and every request; it stays null until init runs.
     */
    private static CommonHeader mCommonHeader;
    public static final String TAG = "ZeusService";

    private static boolean mInited = false;
    private CCRequest ccReq;
    private ArrayList<CCRequest.SubRequestsBean> subRequests;
    private static String md5Cuid = null;

    public static void setMode(boolean isTest) {
        ZUES_URL_PREFIX = isTest ? TEST_ZUES_URL_PREFIX : DEFAULT_ZUES_URL_PREFIX;
    }

    /**
     * Must run before createReq, which returns false until this sets mInited; softid and supply_id
     * stay 0 when the manifest metadata bundle is null.
     */
    public static void init(Context context) {
        mCommonHeader = new CommonHeader();
        mCommonHeader.setServiceid(SERVICE_ID);
        mCommonHeader.setProtover(1);
        mCommonHeader.setSeq(1);
        mCommonHeader.setGuid(BaseApplication.getCUID());
        mCommonHeader.setSoftver(ApplicationUtils.getVersionCode(context));
        mCommonHeader.setSession("default");
        Bundle bundle = ApplicationUtils.getMetaData(context);
        if (bundle != null) {
            mCommonHeader.setSoftid(bundle.getInt("soft_id"));
            mCommonHeader.setSupply_id(Utility.getSupplyID(context));
        }
        mCommonHeader.setErrcode(0);
        mCommonHeader.setOs_major(Build.VERSION.SDK_INT);
        // PREVIEW_SDK_INT only exists from API level M, so older devices send 0.
        mCommonHeader.setOs_minor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Build.VERSION.PREVIEW_SDK_INT : 0);
        mCommonHeader.setCustom_id(2);

        md5Cuid = Md5Helper.getMessageDigest(BaseApplication.getCUID());
        mInited = true;
    }

    /**
     * Replaces ccReq and the sub-request list, discarding sub-requests from any earlier round;
     * addSubReq and doRequest use these fields, so this must succeed first.
     */
    public boolean createReq() {
        boolean ret = true;
        if (!mInited) {
            LogUtils.e(TAG, "ZeusService not init");
            ret = false;
        } else {
            ccReq = new CCRequest();
            subRequests = new ArrayList<>();
        }
        return ret;
    }

    /**
     * Splits keyValues by value type: Number values become version entries, String values become
     * info entries, and other types or null values are skipped. For example [("a", 3.9), ("b",
     * "x"), ("c", true)] gives versions [a=3] and info [b=x], because intValue truncates. A null
     * keyValues adds a sub-request holding only the command id.
     */
    public void addSubReq(int cmdID, List<Pair<String, ?>> keyValues) {
        CCRequest.SubRequestsBean subRequestsBean = new CCRequest.SubRequestsBean();
        subRequestsBean.setCmd(cmdID);
        if (keyValues != null) {
            ArrayList<CCRequest.SubRequestsBean.VersionsBean> versionsBeanArrayList = new ArrayList<>();
            ArrayList<CCRequest.SubRequestsBean.InfoBean> infoBeanArrayList = new ArrayList<>();
            CCRequest.SubRequestsBean.VersionsBean versionsBean;
            CCRequest.SubRequestsBean.InfoBean infoBean;
            for (Pair<String, ?> pair : keyValues) {
                if (pair.second instanceof Number) {
                    versionsBean = new CCRequest.SubRequestsBean.VersionsBean();
                    versionsBean.setName(pair.first);
                    versionsBean.setVersion(((Number) pair.second).intValue());
                    versionsBeanArrayList.add(versionsBean);
                } else if (pair.second instanceof String) {
                    infoBean = new CCRequest.SubRequestsBean.InfoBean();
                    infoBean.setKey(pair.first);
                    infoBean.setValue((String) pair.second);
                    infoBeanArrayList.add(infoBean);
                }
            }
            // Empty lists are left unset so Gson omits them from the JSON instead of writing empty
            // arrays.
            if (versionsBeanArrayList.size() > 0) {
                subRequestsBean.setVersions(versionsBeanArrayList);
            }
            if (infoBeanArrayList.size() > 0) {
                subRequestsBean.setInfo(infoBeanArrayList);
            }
        }
        subRequests.add(subRequestsBean);
    }

    /**
     * Returns at once after queuing the task; the listener is called later from onPostExecute, on
     * the UI thread.
     */
    public void doRequest(OnResponseListener listener) {
        ccReq.setSub_requests(subRequests);
        HttpCCRequest httpCCRequest = new HttpCCRequest(mCommonHeader, ccReq);

        Gson gson = new Gson();
        String reqBodyStr = gson.toJson(httpCCRequest);
        RequestTask requestTask = new RequestTask(listener);
        LogUtils.e(TAG, String.format("request body: %s", reqBodyStr));
        requestTask.executeOnExecutor(executorService, reqBodyStr);
    }

    public interface OnResponseListener {

        void onResponse(CCResponse response, int errorCode);
    }

    private final static int MAX_THREAD_COUNT_IN_ZEUSSERVICE_POOL = 1;
    /**
     * A single thread, so requests from all instances run one at a time in the order they were
     * submitted.
     */
    private final static ExecutorService executorService = Executors.newFixedThreadPool(MAX_THREAD_COUNT_IN_ZEUSSERVICE_POOL);

    /**
     * Posts the JSON body and returns the raw reply bytes, or null when an IOException occurs or
     * the status is not 200.
     */
    class RequestTask extends AsyncTask<String, Void, byte[]> {
        private OnResponseListener listener;
        public RequestTask(OnResponseListener listener) {
            this.listener = listener;
        }

        @Override
        protected byte[] doInBackground(String... params) {
            byte[] rspData = null;
            try {
                URL url = new URL(ServerConfig.pointAtServer(ZUES_URL_PREFIX) + BaseApplication.getCUID());
                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                try {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Cache-Control", "no-cache");
                urlConnection.setUseCaches(false);

                // The body is written as UTF-8 and the stream closed before getResponseCode, which
                // sends the request and waits for the status.
                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                try {
                    out.write(params[0].getBytes("UTF-8"));
                    out.flush();
                } finally {
                    out.close();
                }

                int httpCode = urlConnection.getResponseCode();
                // Any status other than 200 leaves rspData null, which onPostExecute reports as a
                // connection failure.
                if (HttpURLConnection.HTTP_OK == httpCode) {
                    InputStream is = urlConnection.getInputStream();
                    try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    // Reads in 4096-byte chunks until end of stream, so a body of any length is
                    // collected.
                    while (-1 != (n = is.read(buffer))) {
                        baos.write(buffer, 0, n);
                    }
                    rspData = baos.toByteArray();
                    } finally {
                        is.close();
                    }
                } else {
                    LogUtils.d(TAG, String.format("http rsp code = %d", httpCode));
                }
                } finally {
                    // Runs even when writing or reading throws, so the connection is released on
                    // every path.
                    urlConnection.disconnect();
                }
            } catch (IOException e) {
                // The exception is only printed; rspData stays null and the listener is still
                // called.
                e.printStackTrace();
            }
            return rspData;
        }

        @Override
        protected void onPostExecute(byte[] rspData) {
            super.onPostExecute(rspData);
            // With no listener the reply is dropped without being parsed.
            if (null != listener) {
                CCResponse response = null;
                int returnCode = 0;

                if (null == rspData) {
                    returnCode = RpcErrorCode.RPC_ERR_CONNECT_FAILED;
                } else {
                    String jsonRspData = new String(rspData);
                    LogUtils.d(TAG, String.format("[HEARTBEAT] response body: %s", jsonRspData));

                    Gson gson = new Gson();
                    // Malformed JSON throws, a literal null body makes getResponse throw, and JSON
                    // without a response object gives null; each yields RPC_ERR_RESPONSE_FORMAT
                    // with a null response, so a listener gets a non-null response only with code
                    // 0.
                    try {
                        HttpCCResponse httpCCResponse = gson.fromJson(jsonRspData, HttpCCResponse.class);
                        response = httpCCResponse.getResponse();
                        if (null == response) returnCode = RpcErrorCode.RPC_ERR_RESPONSE_FORMAT;
                    } catch (Exception e) {
                        returnCode = RpcErrorCode.RPC_ERR_RESPONSE_FORMAT;
                    }
                }
                listener.onResponse(response, returnCode);
            }
        }
    }
}
