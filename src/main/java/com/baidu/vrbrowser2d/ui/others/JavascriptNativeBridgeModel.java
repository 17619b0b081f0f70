/*
 * Declares the bridge contract implemented by JavascriptNativeBridgeManger and the callback each
 * web page supplies to receive replies and UI requests.
 */
package com.baidu.vrbrowser2d.ui.others;

import android.app.Activity;

import org.json.JSONObject;

public interface JavascriptNativeBridgeModel {
    /**
     * Replies carry the ordinal, so order matters: SUCCESS is 0 and UNKNOW_REASON is 4; reordering
     * changes what pages receive.
     */
    enum JSRequestErrorCode{
        SUCCESS,
        REQUEST_PARAMS_ERROR,
        CMD_NOT_FOUND,
        CLIENT_EXECUTE_FAIL,
        UNKNOW_REASON,
    }
    void init(Activity context);
    int  registerJsNativeAbility(OnNativeCallListener web);
    boolean unregisterJsNativeAbility(int listenerID);
    void  handleJavascrptCallNative(int listenerID,JSONObject js);
    boolean handleJavascriptResultCall(int webID,String jsFunction,JSONObject js);
    boolean handlenNativeListenCall(String cmd,JSONObject js);
    boolean handleJavascriptUICall(JSONObject js);


    public interface OnNativeCallListener {
         void handleNativeCallJavascript(JSONObject js,String jsFunction);
         void handleJavascriptListenCall(JSONObject js,String jsFunction);
         boolean handleJavascriptUICall(JSONObject js);
    }
}
