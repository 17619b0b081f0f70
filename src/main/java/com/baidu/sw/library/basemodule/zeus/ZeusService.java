/*
 * Sends batched config requests to a remote service as an HTTP POST and delivers the parsed JSON
 * response to a callback. The static init must run first: it builds the CommonHeader shared by
 * every request and sets mInited. Each request then follows createReq, any number of addSubReq
 * calls, and doRequest. doRequest serializes header and request with Gson and runs a RequestTask
 * on a shared one-thread executor. RequestTask posts in the background and, on the main thread,
 * maps the outcome to an RpcErrorCode for the listener. commonParseKVList then extracts the
 * key/value list and records its version with HeartbeatService.
 */
package com.baidu.sw.library.basemodule.zeus;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.Pair;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.basemodule.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCRequest;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.basemodule.zeus.protobeans.CommonHeader;
import com.baidu.sw.library.basemodule.zeus.protobeans.HttpCCResponse;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Md5Helper;
import com.baidu.sw.library.utils.Utility;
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

/**
 * 管理 ZEUS Service (HTTP)
 */

public class ZeusService {

    public static final String TAG = "ZeusService";

    /**
     * The executor is static with one thread, so requests from every instance run one at a time in
     * submission order.
     */
    private static final int MAX_THREAD_COUNT_IN_ZEUSSERVICE_POOL = 1;
    public static final int SERVICE_ID = 10002;
    private static final String DEFAULT_ZUES_URL_PREFIX = "https://cc-mobile.service.example/heicha?guid=";
    private static final String TEST_ZUES_URL_PREFIX = "https://qacc-mobile.service.example/heicha?guid=";
    /**
     * This prefix is read when doInBackground builds each URL, so setMode affects only requests
     * that start afterwards.
     */
    private static String ZUES_URL_PREFIX = DEFAULT_ZUES_URL_PREFIX;
    private static CommonHeader mCommonHeader;
    private static boolean mInited = false;
    private static String md5Cuid;
    private CCRequest ccReq;
    private ArrayList<CCRequest.SubRequestsBean> subRequests;
    private static final ExecutorService executorService =
            Executors.newFixedThreadPool(MAX_THREAD_COUNT_IN_ZEUSSERVICE_POOL);

    public static void setMode(boolean isTest){
        ZUES_URL_PREFIX = isTest ? TEST_ZUES_URL_PREFIX : DEFAULT_ZUES_URL_PREFIX;
    }

    /**
     * Of these codes, onPostExecute produces only RPC_ERR_OK, RPC_ERR_CONNECT_FAILED and
     * RPC_ERR_RESPONSE_FORMAT.
     */
    public interface RpcErrorCode
    {
        int RPC_ERR_OK = 0;            //正常返回
        int RPC_ERR_OTHER = 1;         //未知情况，包含定义外的错误

        int RPC_ERR_CONNECT_FAILED = 10;//连接服务器失败
        int RPC_ERR_SHUTDOWN = 11;     //连接已关闭
        int RPC_ERR_REJECTED = 12;     //请求被拒绝(请求过载)
        int RPC_ERR_TIMEOUT = 13;      //请求超时
        int RPC_ERR_CANCEL = 14;       //取消
        int RPC_ERR_RESPONSE_FORMAT = 15;    //响应格式错误

        int RPC_ERR_SESSION_EXPIRED = 100;//session过期
        int RPC_ERR_PARAMS = 101;        //参数错误
        int RPC_ERR_SERVICE = 102;       //服务错误
        int RPC_ERR_UNKNOWN_TYPE = 103;  //未知类型
        int RPC_ERR_CLIENT_FORMTAT = 104;//请求格式错误
        int RPC_ERR_UNKNOWN_SID = 105;   //未知的session id

        int RPC_ERR_DECRYPT = 110;  //解密错误
        int RPC_ERR_ENCRYPT = 111;  //加密错误
        int RPC_ERR_UNZIP = 112;    //解压错误
        int RPC_ERR_ZIP = 113;      //压缩错误

        int RPC_ERR_GET_CONN = 114; //获取连接失败

        int RPC_ERR_SIGNATURE = 130; //验证签名失败

        int RPC_ERR_SVR_RESP_END = 156;
    }

    public interface OnResponseListener{
        void onResponse(CCResponse response, int errCode);
    }

    /**
     * The background step returns the raw body, or null on any failure. onPostExecute turns that
     * into a response and error code on the main thread.
     */
    class RequestTask extends AsyncTask<String, Void, byte[]>{
        private OnResponseListener listener;
        public RequestTask(final OnResponseListener l){
            listener = l;
        }
        @Override
        protected byte[] doInBackground(String... params) {
            byte[] responseData = null;
            // The do-while(false) lets a bad status break out to the final return with
            // responseData still null.
            do{
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    // The prefix ends in a guid query parameter, so the device CUID is appended as
                    // its value after ServerConfig.pointAtServer processes the prefix.
                    URL url = new URL(ServerConfig.pointAtServer(ZUES_URL_PREFIX) + BaseApplication.getCUID());
                    conn = (HttpURLConnection)url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Cache-Control", "no-cache");
                    conn.setUseCaches(false);
                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // The body is written as UTF-8 bytes.
                    os.write(params[0].getBytes("UTF-8"));
                    os.flush();
                    os.close();
                    int respCode = conn.getResponseCode();
                    // Any status other than 200 yields null, which onPostExecute reports as
                    // RPC_ERR_CONNECT_FAILED.
                    if(HttpURLConnection.HTTP_OK != respCode){
                        LogUtils.e(TAG, String.format("http rsp code = %d", respCode));
                        break;
                    }
                    is = conn.getInputStream();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte buffer[] = new byte[4096];
                    // The body is copied in chunks of up to 4096 bytes until read returns -1.
                    while (true){
                        int n = is.read(buffer);
                        if(-1 == n){
                            break;
                        }
                        bos.write(buffer, 0, n);
                    }
                    responseData = bos.toByteArray();
                    // Returning inside try still runs finally, so the stream is closed and the
                    // connection dropped on success too.
                    return responseData;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }while(false);
            return responseData;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            // Without a listener the response is dropped unparsed.
            if(listener==null){
                return;
            }
            int errCode = RpcErrorCode.RPC_ERR_OK;
            CCResponse ccRsp = null;
            do{
                if(bytes == null){
                    errCode = RpcErrorCode.RPC_ERR_CONNECT_FAILED;
                    break;
                }
                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                String rspStr = new String(bytes);
                LogUtils.d(TAG, String.format("rsp str : %s", rspStr));
                Gson gson = new Gson();
                // Gson returns null for an empty body, so getResponse then throws and the catch
                // reports RPC_ERR_RESPONSE_FORMAT. Malformed JSON ends the same way, with a null
                // response.
                try{
                    HttpCCResponse httpCCResponse = gson.fromJson(rspStr, HttpCCResponse.class);
                    ccRsp = httpCCResponse.getResponse();
                    if(ccRsp==null){
                        errCode = RpcErrorCode.RPC_ERR_RESPONSE_FORMAT;
                    }
                } catch (Exception e){
                    errCode = RpcErrorCode.RPC_ERR_RESPONSE_FORMAT;
                }
            }while(false);
            // The listener is called once per task, with a null response whenever errCode is not
            // RPC_ERR_OK.
            listener.onResponse(ccRsp, errCode);
        }
    }

    public ZeusService(){

    }

    /**
     * This must run once before any createReq. mInited is set last, after the CUID, version code
     * and metadata are in the shared header.
     */
    public static void init(Context appContext){
        mCommonHeader = new CommonHeader();
        mCommonHeader.setServiceid(SERVICE_ID);
        mCommonHeader.setProtover(1);
        mCommonHeader.setSeq(1);
        mCommonHeader.setGuidOriginal(BaseApplication.getCUID());
        mCommonHeader.setSoftver(ApplicationUtils.getVersionCode(appContext));
        mCommonHeader.setSessionOriginal("default");
        Bundle bundle = ApplicationUtils.getMetaData(appContext);
        // soft_id and the supply ID are set only when getMetaData returns a bundle.
        if(bundle != null){
            mCommonHeader.setSoftid(bundle.getInt("soft_id"));
            mCommonHeader.setSupply_id(Utility.getSupplyID(appContext));
        }

        mCommonHeader.setErrcode(0);
        int osMajor = android.os.Build.VERSION.SDK_INT;
        mCommonHeader.setOs_major(osMajor);
        // PREVIEW_SDK_INT exists from API 23 (M), so older devices send 0.
        int osMinor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                Build.VERSION.PREVIEW_SDK_INT : 0;
        mCommonHeader.setOs_minor(osMinor);
        mCommonHeader.setCustom_id(2);

        md5Cuid = Md5Helper.getMessageDigest(BaseApplication.getCUID());

        mInited = true;
    }

    /**
     * Starts a fresh batch by replacing any earlier request and sub-request list. Returns false
     * and builds nothing until init has run.
     */
    public boolean createReq(){
        if(!mInited){
            LogUtils.e(TAG, "ZeusService not init");
            return false;
        }
        ccReq = new CCRequest();
        subRequests = new ArrayList<CCRequest.SubRequestsBean>();
        return true;
    }

    /**
     * createReq must succeed first, since subRequests is created there. Number values become
     * version entries via intValue (a long 7 sends 7; longs past the int range wrap). String
     * values become info entries, and other types are dropped. Empty lists leave those fields
     * unset, and a null list sends the command ID alone.
     */
    public void addSubReq(int cmdID, List<Pair<String,?>> keyValueList){
        CCRequest.SubRequestsBean subRequest = new CCRequest.SubRequestsBean();
        subRequest.setCmd(cmdID);
        if(keyValueList!=null){
            ArrayList<CCRequest.SubRequestsBean.VersionsBean> versions = new ArrayList<>();
            ArrayList<CCRequest.SubRequestsBean.InfoBean> infos = new ArrayList<>();

            for(Pair<String,?> keyValue : keyValueList){
                if(keyValue.second instanceof Number){
                    CCRequest.SubRequestsBean.VersionsBean versionEntity =
                            new CCRequest.SubRequestsBean.VersionsBean();
                    versionEntity.setNameOriginal(keyValue.first);
                    versionEntity.setVersion(((Number)keyValue.second).intValue());
                    versions.add(versionEntity);
                } else if(keyValue.second instanceof String){
                    CCRequest.SubRequestsBean.InfoBean infoEntity =
                            new CCRequest.SubRequestsBean.InfoBean();
                    infoEntity.setKeyOriginal(keyValue.first);
                    infoEntity.setValueOriginal((String)keyValue.second);
                    infos.add(infoEntity);
                }
            }

            if(versions.size() > 0){
                subRequest.setVersions(versions);
            }
            if(infos.size() > 0){
                subRequest.setInfo(infos);
            }
        }
        subRequests.add(subRequest);
    }

    /**
     * createReq must come first. The body is "header=<header JSON>&body_type=1&request=<request
     * JSON>". The call returns at once, and the listener fires later on the main thread.
     */
    public void doRequest(final OnResponseListener listener){
        ccReq.setSub_requests(subRequests);

        Gson gson = new Gson();
        String commonHeaderStr = gson.toJson(mCommonHeader);
        String ccReqStr = gson.toJson(ccReq);

        String reqBodyStr =
                String.format("header=%s&body_type=%d&request=%s",
                        commonHeaderStr, 1, ccReqStr);

        RequestTask requestTask = new RequestTask(listener);
        requestTask.executeOnExecutor(executorService, reqBodyStr);
    }

    /**
     * Only the first action and its first kv config are examined. Null is returned when the map, a
     * list or an entry at any level is null or empty. Only a non-empty config list pushes its
     * version to HeartbeatService for cmdID. For example, one action whose single kv config has an
     * empty configs list returns null and leaves the version untouched.
     */
    public static List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean>
        commonParseKVList(int cmdID, CCResponse.ActionMapBean actionMapBean){

        List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList = null;
        if(actionMapBean!=null
                && actionMapBean.getActions() != null
                && actionMapBean.getActions().size() > 0 ){
            CCResponse.ActionMapBean.ActionsBean actionBean = actionMapBean.getActions().get(0);
            if(actionBean != null
                    && actionBean.getKv_configs() != null
                    && actionBean.getKv_configs().size() > 0){
                CCResponse.ActionMapBean.ActionsBean.KvConfigsBean kvConfigBean =
                        actionBean.getKv_configs().get(0);
                if(kvConfigBean != null
                        && kvConfigBean.getConfigs() != null
                        && kvConfigBean.getConfigs().size() > 0){
                    HeartbeatService.getInstance().updateVersion(cmdID, kvConfigBean.getVersion());
                    LogUtils.d(TAG, "commonParseKVList updateVersion cmdID: " + cmdID
                            + ", version: " + kvConfigBean.getVersion());
                    keyValueBeanList = kvConfigBean.getConfigs();
                }
            }
        }
        return keyValueBeanList;
    }
}
