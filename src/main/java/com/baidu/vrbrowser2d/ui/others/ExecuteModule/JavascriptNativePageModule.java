/*
 * Exposes page-opening and share commands to web pages by passing them to the bridge manager's UI
 * handler and replying with the outcome. The constructor maps each cmd to a handler name the same
 * way the account module does. Both handlers follow one path: check the request, delegate, and
 * report success or failure through handlerResult.
 */
package com.baidu.vrbrowser2d.ui.others.ExecuteModule;

import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeManger;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel;

import java.util.HashMap;

import org.json.JSONObject;

public class JavascriptNativePageModule extends JavascriptNativeBaseModule{
    public JavascriptNativePageModule() {
        // Replaces the map made by the base constructor, which then holds just these two page
        // cmds.
        mCmdMethod = new HashMap<>();
        mCmdMethod.put("page/open_page", openPage(null));
        mCmdMethod.put("page/open_share", openShare(null));
    }

    @NotProguard
    public String openPage(JSONObject jsInfo) {
        if(jsInfo == null) {
            return Thread.currentThread().getStackTrace()[2].getMethodName();
        }
        else {
            JavascriptNativeBridgeModel.JSRequestErrorCode errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.UNKNOW_REASON;
            JSONObject jsBody = new JSONObject();
            // has() accepts keys whose value is JSON null, which the account module's isNull
            // checks reject.
            if(jsInfo.has("cmd") && jsInfo.has("callid")) {
                // The UI handler decides whether the action happened: true becomes SUCCESS and
                // false becomes CLIENT_EXECUTE_FAIL. The reply body is always empty.
                boolean bProcess = JavascriptNativeBridgeManger.getInstance().handleJavascriptUICall(jsInfo);
                if(bProcess){
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.SUCCESS;
                }
                else {
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
                }
            }
            else {
                errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }

            handlerResult(jsInfo, jsBody, errorCode);
            return null;
        }
    }

    @NotProguard
    public String openShare(JSONObject jsInfo) {
        if(jsInfo == null) {
            return Thread.currentThread().getStackTrace()[2].getMethodName();
        }
        else {
            JavascriptNativeBridgeModel.JSRequestErrorCode errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.UNKNOW_REASON;
            JSONObject jsBody = new JSONObject();
            if(jsInfo.has("cmd") && jsInfo.has("callid")) {
                // Identical to openPage; the whole request, cmd included, is passed on, so the
                // receiver has to branch on cmd.
                boolean bProcess = JavascriptNativeBridgeManger.getInstance().handleJavascriptUICall(jsInfo);
                if(bProcess){
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.SUCCESS;
                }
                else {
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
                }
            }
            else {
                errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }

            handlerResult(jsInfo, jsBody, errorCode);
            return null;
        }
    }
}
