/*
 * Forwards page analytics to the app's reporting through EventBus. doReport posts the request's
 * args object as a CommonStatisticEvent.JsonEvent and replies SUCCESS without waiting for any
 * subscriber.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule;

import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel.JSRequestErrorCode;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.annotation.NotProguard;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JavascriptNativeStatisticsModule extends JavascriptNativeBaseModule {
    public JavascriptNativeStatisticsModule() {
        mCmdMethod = new HashMap<String, String>();
        mCmdMethod.put("statistics/report", doReport(null));
    }

    @NotProguard
    public String doReport(JSONObject object) {
        if(object == null) {
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        JSRequestErrorCode errorCode = JSRequestErrorCode.UNKNOW_REASON;
        JSONObject result = new JSONObject();
        // optString with a null fallback returns null when the key is absent, so a missing cmd or
        // callid gives REQUEST_PARAMS_ERROR.
        if(object.optString("cmd", null) == null
                || object.optString("callid", null) == null) {
            //参数错误
            errorCode = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
        } else {
            // optJSONObject gives null when args is missing or is not an object, and that null is
            // still posted in the event.
            EventBus.getDefault().post(new CommonStatisticEvent.JsonEvent(object.optJSONObject("args")));
            errorCode = JSRequestErrorCode.SUCCESS;
        }
        handlerResult(object, result, errorCode);
        return null;
    }
}
