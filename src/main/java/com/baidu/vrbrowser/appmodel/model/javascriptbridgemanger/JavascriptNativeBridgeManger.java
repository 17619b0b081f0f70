/*
 * Routes JSON requests from registered web pages to native command modules and sends replies back
 * through each page's listener. A page registers to get an id from a pool of 0 to 99. Each request
 * carries "cmd", "callid" and "callback" and is tagged with "listerId". It then goes to the module
 * owning the cmd or, when "listen" is set, adds or removes a per-page subscription. Native events
 * pushed through handlenNativeListenCall reach every subscribed page, and all replies pass through
 * handleJavascriptResultCall, which finds the page by id.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger;

import android.app.Activity;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule.JavascriptNativeAccountModule;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule.JavascriptNativeBasicModule;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule.JavascriptNativeModuleInterface;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule.JavascriptNativePageModule;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule.JavascriptNativeStatisticsModule;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptNativeBridgeManger implements JavascriptNativeBridgeModel {

    private Activity mContext;
    /**
     * Holds an id only between register and unregister.
     */
    private static Map<Integer, OnNativeCallListener> mMapIdWeb = null;
    /**
     * Filled by each module's registerCmd in the constructor.
     */
    private static Map<String, JavascriptNativeModuleInterface> mCmdModule = null;
    /**
     * Maps a cmd to page id and stored request; a cmd can be listened to only if some module put a
     * map for it through registeListenerCmd.
     */
    private static Map<String, Map<Integer, JSONObject>> mMapListenCmd = null;
    /**
     * Free ids, popped on register and pushed back on unregister.
     */
    private Stack<Integer> mStackWebId = null;
    private static ArrayList<JavascriptNativeModuleInterface> mListmModule = null;
    private static JavascriptNativeBridgeManger instance = null;

    public static JavascriptNativeBridgeManger getInstance() {
        if (instance == null){
            instance = new JavascriptNativeBridgeManger();
        }
        return instance;
    }
    /**
     * The maps must exist before the modules register into them.
     */
    private JavascriptNativeBridgeManger() {
        mStackWebId = new Stack<>();
        allocWebIdInPool();
        mMapIdWeb = new HashMap<>();
        mCmdModule = new HashMap<>();
        mMapListenCmd = new HashMap<>();
        mListmModule = new ArrayList<>();
        mListmModule.add(new JavascriptNativeStatisticsModule());
        mListmModule.add(new JavascriptNativeAccountModule());
        mListmModule.add(new JavascriptNativeBasicModule());
        mListmModule.add(new JavascriptNativePageModule());
        for (JavascriptNativeModuleInterface module:mListmModule) {
            module.registerCmd(mCmdModule);
            module.registeListenerCmd(mMapListenCmd);
        }
    }

    @Override
    public void init(Activity context) {
        // Only stores the activity.
        mContext = context;
    }

    @Override
    public int registerJsNativeAbility(OnNativeCallListener web) {
        if (mMapIdWeb == null || mStackWebId.size() == 0){
            return -1;
        }
        int id = mStackWebId.pop();
        mMapIdWeb.put(id, web);
        return id;
    }

    @Override
    public boolean unregisterJsNativeAbility(int listerId) {
        boolean ret = false;
        do {
            if (mMapIdWeb != null){
                if (mMapIdWeb.remove(listerId) != null){
                    mStackWebId.push(listerId);
                    for (String key : mMapListenCmd.keySet()){
                        Map<Integer, JSONObject> t = mMapListenCmd.get(key);
                        if (t != null){
                            t.remove(listerId);
                        }
                    }
                }
                ret = true;
            }
        }while (false);
        return ret;
    }
    @Override
    public void handleJavascrptCallNative(int listerId, JSONObject jsonObject) {
        LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handleJavascrptCallNative1 "
                +jsonObject.toString());
        do {
            String callback = jsonObject.optString("callback");
            // Without a registered page or a callback name no reply could be routed, so the
            // request is dropped silently.
            if (mMapIdWeb.get(listerId) == null || callback.length() == 0) {
                break;
            }
            String cmd = jsonObject.optString("cmd");
            String callid = jsonObject.optString("callid");
           try{
               // Tagging before validation lets excuteFail and the modules route replies back to
               // this page.
               jsonObject.put("listerId", listerId);
           }catch (JSONException e){
               e.printStackTrace();
           }
            if (callid.length() == 0 || cmd.length() == 0) {
                excuteFail(jsonObject, null, JSRequestErrorCode.REQUEST_PARAMS_ERROR);
                break;
            }

            String listen = jsonObject.optString("listen");
            // listen=add keeps one request per page for the cmd, and a repeated add replaces it.
            // If the cmd has no listener map, CMD_NOT_FOUND is sent.
            if (listen.length() != 0){
                // maybe need listener
                Map<Integer, JSONObject> mapListener = mMapListenCmd.get(cmd);
                if (mapListener != null){
                    if (listen.equalsIgnoreCase("add")) {
                        mapListener.put(listerId, jsonObject);
                        // A success acknowledgement also goes through excuteFail, with SUCCESS as
                        // the error code.
                        excuteFail(jsonObject, null, JSRequestErrorCode.SUCCESS);
                    }else if (listen.equalsIgnoreCase("remove")) {
                        mapListener.remove(listerId);
                        excuteFail(jsonObject, null, JSRequestErrorCode.SUCCESS);
                    }else {
                        excuteFail(jsonObject, null, JSRequestErrorCode.REQUEST_PARAMS_ERROR);
                    }
                }else {
                    excuteFail(jsonObject, null, JSRequestErrorCode.CMD_NOT_FOUND);
                }
            }else {
                LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handleJavascrptCallNative2 "
                        +jsonObject.toString());
                // The module receives the request with listerId already added.
                JavascriptNativeModuleInterface module = mCmdModule.get(cmd);
                if (module != null){
                    module.exectueCmd(jsonObject);
                }else {
                    excuteFail(jsonObject, null, JSRequestErrorCode.CMD_NOT_FOUND);
                }
            }
        }while (false);
    }

    @Override
    public boolean handleJavascriptResultCall(int webID, String exFunction, JSONObject result){
         LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handleJavascriptResultCall "
                +result.toString());
        boolean ret = false;
       do {
           OnNativeCallListener lisenter = mMapIdWeb.get(webID);
           if (lisenter == null || exFunction.length() == 0){
                  break;
           }
           lisenter.handleNativeCallJavascript(result, exFunction);
           ret = true;
       }while (false);
        return ret;
    }

    @Override
    public boolean handlenNativeListenCall(String cmd, JSONObject jsonObject) {
        LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handlenNativeListenCall ");
        boolean ret = false;
        do {
            Map<Integer, JSONObject> mapListener = mMapListenCmd.get(cmd);
            if (mapListener == null){
                break;
            }

            Iterator<Integer> iterator = mapListener.keySet().iterator();
            while (iterator.hasNext()){
                int key = iterator.next();
                JSONObject wenInfo = mapListener.get(key);
                JSONObject listenCallBackJson = new JSONObject();
                if (wenInfo != null){
                    try {
                        listenCallBackJson.put("cmd", wenInfo.opt("cmd"));
                        listenCallBackJson.putOpt("body", jsonObject);
                        listenCallBackJson.put("error", 0);
                        listenCallBackJson.put("callid", wenInfo.opt("callid"));
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                handleJavascriptResultCall(key, wenInfo.optString("callback"), listenCallBackJson);
                ret = true;
            }
          }while (false);
        return ret;
    }

    //request to ui
    @Override
    public boolean handleJavascriptUICall(JSONObject jsonObject) {
        LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::handleJavascriptUICall ");
        boolean ret = false;
         String callid = jsonObject.optString("callid");
         if (callid.length() != 0){
             try {
                 int listerId = jsonObject.getInt("listerId");
                 if (mMapIdWeb.get(listerId) != null){
                     ret = mMapIdWeb.get(listerId).handleJavascriptUICall(jsonObject);
                 }
             }catch (JSONException e){
                 e.printStackTrace();
             }
         }
         return ret;
    }

    /**
     * Sends every reply the bridge itself produces. "error" is the enum ordinal, so reordering
     * JSRequestErrorCode changes the values pages see. "body" is omitted when result is null.
     */
    protected void excuteFail(JSONObject jsInfo, JSONObject result, JSRequestErrorCode errorCode){
        LogUtils.d("JavascriptNativeBridgeManger","JavascriptNativeBridgeManger::excuteFail ");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", jsInfo.opt("cmd"));
            jsonObject.putOpt("body", result);
            jsonObject.put("error", errorCode.ordinal());
            jsonObject.put("callid", jsInfo.opt("callid"));
            // If the request was never tagged with listerId, getInt throws and nothing is sent.
            JavascriptNativeBridgeManger.getInstance().handleJavascriptResultCall(jsInfo.getInt("listerId"),
                    jsInfo.optString("callback"), jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    private void allocWebIdInPool(){
        // Pushed in ascending order, so pop hands out 99 first.
        for (int i=0; i<100; i++){
            mStackWebId.push(i);
        }
    }

}
