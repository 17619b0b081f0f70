/*
 * Forwards statistics reports sent from JavaScript to the native reporter. The constructor
 * registers the "statistics/report" command in mCmdMethod by calling doReport with null, which
 * returns a method name and does no work. Later calls pass the request JSON. The method sends its
 * "args" object to RepoterProxy and hands a status code to handlerResult.
 */
package com.baidu.vrbrowser2d.ui.others.ExecuteModule;

import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel;

import java.util.HashMap;

import org.json.JSONObject;

public class JavascriptNativeStatisticsModule extends JavascriptNativeBaseModule {

    public JavascriptNativeStatisticsModule(){
        mCmdMethod = new HashMap<>();
        // The map value is the name that doReport returns for a null argument, not the result of a
        // report.
        mCmdMethod.put("statistics/report", doReport(null));
    }

    @NotProguard()
    public String doReport(JSONObject jsonObject) {

        String methodName = null;
        if (jsonObject == null) {
            // Called with null only to register the command: return this method's name
            methodName = Thread.currentThread().getStackTrace()[2].getMethodName();
        }
        else {
            JavascriptNativeBridgeModel.JSRequestErrorCode errorCode = null;
            errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.UNKNOW_REASON;
            JSONObject jsonResult = new JSONObject();
            String cmd = jsonObject.optString("cmd");
            String callid = jsonObject.optString("callid");

            if (cmd != null && callid != null) {
                // optJSONObject yields null when "args" is missing or is not an object, and that
                // null is passed on to the reporter as it is.
                JSONObject jsonParams = jsonObject.optJSONObject("args");
                RepoterProxy.javasriptDoreport(jsonParams);
                errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.SUCCESS;

            }
            else {
                errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }
            // The result object stays empty, so the reply carries only the error code set above.
            handlerResult(jsonObject, jsonResult, errorCode);
        }
        return methodName;
    }

}
