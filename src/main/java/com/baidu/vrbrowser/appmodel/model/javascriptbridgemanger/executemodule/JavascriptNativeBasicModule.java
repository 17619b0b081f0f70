/*
 * Registers one command, basic/save_img, mapped to the name of its handler method. Called with a
 * JSON request, that method passes the request to the bridge manager as a UI call and reports
 * success or failure through handlerResult.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule;

import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeManger;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel.JSRequestErrorCode;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The basic/* commands, which the page's screen carries out.
 */
public class JavascriptNativeBasicModule extends JavascriptNativeBaseModule {
    public JavascriptNativeBasicModule() {
        mCmdMethod = new HashMap<String, String>();
        // saveImg(null) returns its own method name, so the map stores "saveImg" without a
        // hard-coded string.
        mCmdMethod.put("basic/save_img", saveImg(null));
    }

    @NotProguard
    public String saveImg(JSONObject object) {
        if(object == null) {
            // Frame 0 of a new Throwable's stack trace is the method that created it, which here
            // is saveImg.
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        JSRequestErrorCode errorCode;
        if(JavascriptNativeBridgeManger.getInstance().handleJavascriptUICall(object)) {
            errorCode = JSRequestErrorCode.SUCCESS;
        } else {
            errorCode = JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
        }
        // Replies with an empty data object and the error code, whichever way the call went.
        handlerResult(object, new JSONObject(), errorCode);
        return null;
    }
}
