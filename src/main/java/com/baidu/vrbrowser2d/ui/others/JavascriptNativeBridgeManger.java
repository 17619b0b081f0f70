/*
 * Routes JSON requests from web pages to native command modules and sends replies to the pages'
 * JavaScript callbacks. A single lazily created instance gives each page an ID from a pool of 100
 * and maps it to the page's OnNativeCallListener. At construction each module fills a
 * command-to-module table and a command-to-subscribers table. Requests enter
 * handleJavascrptCallNative, which either changes a subscription or dispatches to a module, and
 * every reply or pushed event leaves through handleJavascriptResultCall. A page must register
 * before its requests are handled, and unregistering releases its ID and subscriptions.
 */
package com.baidu.vrbrowser2d.ui.others;

import android.app.Activity;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.ui.others.ExecuteModule.JavascriptNativeAccountModule;
import com.baidu.vrbrowser2d.ui.others.ExecuteModule.JavascriptNativeBasicModule;
import com.baidu.vrbrowser2d.ui.others.ExecuteModule.JavascriptNativeModuleInterface;
import com.baidu.vrbrowser2d.ui.others.ExecuteModule.JavascriptNativePageModule;
import com.baidu.vrbrowser2d.ui.others.ExecuteModule.JavascriptNativeStatisticsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptNativeBridgeManger implements JavascriptNativeBridgeModel {
    /**
     * Free page IDs; filled with 0 to 99, so the first page to register gets 99.
     */
    private Stack<Integer> mStackWebId = null;
    private static JavascriptNativeBridgeManger instance;
    private Activity mContext ;
    /**
     * Command name to (page ID to that page's subscribe request), whose callback and callid are
     * reused for every pushed event.
     */
    private static Map<String,Map<Integer,JSONObject>> mMapListenCmd = null;
    private static Map<Integer,OnNativeCallListener> mMapIdWeb = null;
    private static Map<String,JavascriptNativeModuleInterface> mCmdModule = null;
    private static ArrayList<JavascriptNativeModuleInterface> mListmModule = null;
    public static JavascriptNativeBridgeManger getInstance(){
        if(null == instance){
            instance = new JavascriptNativeBridgeManger();
        }
        return instance;
    }
    private  JavascriptNativeBridgeManger(){

        mStackWebId = new Stack<>();
        allocWebIdInPool();
        mMapIdWeb = new HashMap<>();
        mCmdModule = new HashMap<>();
        mMapListenCmd = new HashMap<>();
        mListmModule = new ArrayList<JavascriptNativeModuleInterface>();
        mListmModule.add(new JavascriptNativeStatisticsModule());
        mListmModule.add(new JavascriptNativeAccountModule());
        mListmModule.add(new JavascriptNativeBasicModule());
        mListmModule.add(new JavascriptNativePageModule());
        for(JavascriptNativeModuleInterface module:mListmModule){
            module.registerCmd(mCmdModule);
            module.registeListenerCmd(mMapListenCmd);
        }
    }


    @Override
    public void init(Activity context) {
        mContext = context;
    }
    @Override
    public int registerJsNativeAbility(OnNativeCallListener web) {
        int webID = -1;
        if(null != mMapIdWeb &&  mStackWebId.size() != 0){
           webID =  mStackWebId.pop();
           mMapIdWeb.put(webID,web);
        }
        return webID;
    }
    @Override
    public boolean unregisterJsNativeAbility(int listerId) {
        boolean bresult = true;
        if(null != mMapIdWeb){
            OnNativeCallListener result = mMapIdWeb.remove(listerId);
            if(null != result){
                mStackWebId.push(listerId);
                for(String key:mMapListenCmd.keySet()){
                    Map<Integer,JSONObject> t =  mMapListenCmd.get(key);
                    if(null != t){
                        t.remove(listerId);
                    }

                }
            }
        }else{
            bresult = false;
        }
        return bresult;
    }
    @Override
    public void handleJavascrptCallNative(int listerId,JSONObject jsonObject) {

        LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handleJavascrptCallNative1 "+jsonObject.toString());


        //解析参数，失败则直接返回错误，不分发
        String jscallback = jsonObject.optString("callback");
        OnNativeCallListener listen  = mMapIdWeb.get(listerId);
        if(null != listen && jscallback.length() != 0){
             String cmd = jsonObject.optString("cmd");
             String calllid = jsonObject.optString("callid");
             try {
                 jsonObject.put("listerId",listerId);
             } catch (JSONException e) {
                 e.printStackTrace();
             }
             if(calllid.length() != 0 && cmd.length() != 0){
                 String addlisten = jsonObject.optString("listen");
                 if(addlisten.length() != 0){
                     Map<Integer,JSONObject> mapListener = mMapListenCmd.get(cmd);
                     if(null != mapListener){
                         if(addlisten.equalsIgnoreCase("add")){
                             // Storing the whole request means a repeated add from the same page
                             // replaces the earlier callback and callid.
                             mapListener.put(listerId,jsonObject);
                             excuteFail(jsonObject,null,JSRequestErrorCode.SUCCESS);
                         }else  if(addlisten.equalsIgnoreCase("remove")){
                             mapListener.remove(listerId);
                             excuteFail(jsonObject,null,JSRequestErrorCode.SUCCESS);
                         }else{
                             excuteFail(jsonObject,null,JSRequestErrorCode.REQUEST_PARAMS_ERROR);
                         }

                     }else{
                         excuteFail(jsonObject,null,JSRequestErrorCode.CMD_NOT_FOUND);
                     }
                 }else{
                     LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handleJavascrptCallNative2 "+jsonObject.toString());

                     JavascriptNativeModuleInterface instance = mCmdModule.get(cmd);
                     if(null != instance){
                         instance.exectueCmd(jsonObject);
                     }else{
                         excuteFail(jsonObject,null,JSRequestErrorCode.CMD_NOT_FOUND);
                     }
                 }
             }else {
                 excuteFail(jsonObject,null,JSRequestErrorCode.REQUEST_PARAMS_ERROR);
             }

        }



    }
    @Override
    public boolean handleJavascriptResultCall(int webID, String jsFunction, JSONObject obj) {
        LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handleJavascriptResultCall "+obj.toString());
        OnNativeCallListener listen  = mMapIdWeb.get(webID);
        if(null != listen && jsFunction.length() != 0){
             listen.handleNativeCallJavascript(obj,jsFunction);
             return true;
        }
        return false;
    }
    @Override
    public boolean handlenNativeListenCall(String cmd,JSONObject obj) {
        LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handlenNativeListenCall ");
        boolean ret = false;
        Map<Integer,JSONObject> mapListener = mMapListenCmd.get(cmd);
        if(null != mapListener){
            for(int lisenterId:mapListener.keySet()){
                JSONObject wenInfo = mapListener.get(lisenterId);
                JSONObject listenCallBackJson = new JSONObject();
                if(null != wenInfo){
                    try {
                        listenCallBackJson.put("cmd",wenInfo.opt("cmd"));
                        listenCallBackJson.putOpt("body", obj);
                        listenCallBackJson.put("error",JSRequestErrorCode.SUCCESS.ordinal());
                        listenCallBackJson.put("callid",wenInfo.opt("callid"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                handleJavascriptResultCall(lisenterId,wenInfo.optString("callback"),listenCallBackJson);
                ret = true;

            }

        }
        return ret;
    }
    @Override
    public boolean handleJavascriptUICall(JSONObject jsonObject) {
        LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handleJavascriptUICall ");
        String calllid = jsonObject.optString("callid");
        if(calllid.length() != 0) {
            try {
                int id =  jsonObject.getInt("listerId");
                OnNativeCallListener onNativeCallListener = mMapIdWeb.get(id);
                if(null != onNativeCallListener){
                    return onNativeCallListener.handleJavascriptUICall(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Builds every reply, success included, from cmd, body, error and callid; a null body is
     * omitted and error is the ordinal, e.g. CMD_NOT_FOUND is 2. Without listerId in jsInfo,
     * getInt throws and no reply is sent.
     */
    protected  void excuteFail(JSONObject jsInfo,JSONObject body,JSRequestErrorCode error) {
        LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::excuteFail ");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd",jsInfo.opt("cmd"));
            jsonObject.putOpt("body",body);
            jsonObject.put("error",error.ordinal());
            jsonObject.put("callid",jsInfo.opt("callid"));
           getInstance().handleJavascriptResultCall(jsInfo.getInt("listerId"),jsInfo.optString("callback"),jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void allocWebIdInPool(){
        for(int i = 0;i< 100;i++){
            mStackWebId.push(i);
        }
    }
}
