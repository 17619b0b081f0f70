/*
 * Lets page JavaScript ask the native UI to open a page or a share screen. Both handlers check the
 * request and hand the whole request object to the bridge manager's UI handler. They then report
 * SUCCESS or CLIENT_EXECUTE_FAIL, from that handler's boolean answer, through handlerResult.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule;

import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeManger;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel.JSRequestErrorCode;
import com.baidu.vrbrowser.utils.annotation.NotProguard;

import java.util.HashMap;

import org.json.JSONObject;

public class JavascriptNativePageModule extends JavascriptNativeBaseModule {
    public JavascriptNativePageModule() {
        mCmdMethod = new HashMap<String, String>();
        // As in the other modules, the null call returns the handler's own name, here openPage,
        // for reflective dispatch.
        mCmdMethod.put("page/open_page", openPage(null));
        mCmdMethod.put("page/open_share", openShare(null));
    }

    @NotProguard
    public String openPage(JSONObject object) {
        if(object == null) {
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        JSRequestErrorCode errorCode = JSRequestErrorCode.UNKNOW_REASON;
        JSONObject result = new JSONObject();
        // has only checks that the keys exist, so unlike the account module's isNull check, a cmd
        // or callid holding JSON null passes.
        if(!object.has("cmd")
                || !object.has("callid")) {
            //参数错误
            errorCode = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
        } else {
            // The full request is passed on unchanged and the reply body stays empty, so only the
            // error code tells the page whether the UI call worked.
            if(JavascriptNativeBridgeManger.getInstance().handleJavascriptUICall(object)) {
                errorCode = JSRequestErrorCode.SUCCESS;
            } else {
                errorCode = JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
            }
        }
        handlerResult(object, result, errorCode);
        return null;
    }

    @NotProguard
    public String openShare(JSONObject object) {
        if(object == null) {
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        JSRequestErrorCode errorCode = JSRequestErrorCode.UNKNOW_REASON;
        JSONObject result = new JSONObject();
        if(!object.has("cmd")
                || !object.has("callid")) {
            //参数错误
            errorCode = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
        } else {
            if(JavascriptNativeBridgeManger.getInstance().handleJavascriptUICall(object)) {
                errorCode = JSRequestErrorCode.SUCCESS;
            } else {
                errorCode = JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
            }
        }
        handlerResult(object, result, errorCode);
        return null;
    }
}
