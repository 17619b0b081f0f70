/*
 * Exposes account and app identity data to page JavaScript through the bridge's command dispatch,
 * and pushes login state changes back to listening pages. The constructor calls each handler with
 * null to get that handler's own method name, and records the name against a command string. The
 * base class later looks that name up reflectively and calls it with the page's request. Each
 * handler checks the request, fills a small result object and passes it to handlerResult, which
 * forwards the reply. Registration with the account manager happens in the constructor, so destory
 * must run to remove this module as a listener.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule;

import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeManger;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel.JSRequestErrorCode;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.AppInfo;
import com.baidu.vrbrowser.utils.annotation.NotProguard;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptNativeAccountModule extends JavascriptNativeBaseModule implements AccountManager.OnLginStatusListener {

    public JavascriptNativeAccountModule() {
        // Each handler, given null, returns its own name, so the keys map to names such as
        // getCuid. The named method must stay public and take one JSONObject, because exectueCmd
        // finds it by reflection.
        mCmdMethod.put("account/get_cuid", getCuid(null));
        mCmdMethod.put("account/get_login_info", getLoginInfo(null));
        mCmdMethod.put("account/is_login", isLogin(null));
        mCmdMethod.put("account/get_channel_id", getChannelID(null));
        mCmdMethod.put("account/get_version_code", getVersionId(null));
        mCmdMethod.put("account/get_mobile_info", getUserMobileInfo(null));

        // Commands in mListenCmd get no handler; registeListenerCmd only creates an empty callback
        // map for them, and callJsLoginStauts later notifies that command.
        mListenCmd.add("account/login_listen");
        // The account manager keeps this instance as a listener until destory unregisters it.
        AccountManager.getInstance().registeLoginStatusLister(this);
    }

    @Override
    protected void destory() {
        super.destory();
        AccountManager.getInstance().unRegisteLoginStatusLister(this);
    }

    @NotProguard
    public String getCuid(JSONObject object) {
        if(object == null) {
            // Element 0 of a new Throwable's stack trace is the frame that created it, so this
            // yields the string getCuid.
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        JSRequestErrorCode errorCode = JSRequestErrorCode.UNKNOW_REASON;
        JSONObject result = new JSONObject();
        // isNull is true both for a missing key and for a JSON null, so either case is reported as
        // REQUEST_PARAMS_ERROR.
        if(object.isNull("cmd")
                || object.isNull("callid")) {
            //参数错误
            errorCode = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
        } else {
            String cuid = Reporter.getInstance().getXuid();
            try {
                result.put("cuid", cuid);
                errorCode = JSRequestErrorCode.SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
                errorCode = JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
            }
        }
        // handlerResult is reached on every path, including parameter errors, so the page gets a
        // reply carrying its callid.
        handlerResult(object, result, errorCode);
        return null;
    }

    @NotProguard
    public String getLoginInfo(JSONObject object) {
        if(object == null) {
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        JSRequestErrorCode errorCode = JSRequestErrorCode.UNKNOW_REASON;
        JSONObject result = new JSONObject();
        if(object.isNull("cmd")
                || object.isNull("callid")) {
            //参数错误
            errorCode = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
        } else {
            String userName = AccountManager.getInstance().getUserName();
            try {
                result.put("name", userName);
                // SUCCESS is set only after the put, so if put throws, the reply carries
                // UNKNOW_REASON rather than CLIENT_EXECUTE_FAIL as in getCuid.
                errorCode = JSRequestErrorCode.SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        handlerResult(object, result, errorCode);
        return null;
    }

    @NotProguard
    public String isLogin(JSONObject object) {
        if(object == null) {
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeAccountModule::isLogin ");
        JSRequestErrorCode errorCode = JSRequestErrorCode.UNKNOW_REASON;
        JSONObject result = new JSONObject();
        if(object.isNull("cmd")
                || object.isNull("callid")) {
            //参数错误
            errorCode = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
        } else {
            // The answer is the account manager's state at the moment of the call; later changes
            // reach pages through login and logout instead.
            boolean isLogin = AccountManager.getInstance().isLogin();
            try {
                result.put("is_login", isLogin);
                errorCode = JSRequestErrorCode.SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeAccountModule::handlerResult ");
        handlerResult(object, result, errorCode);
        return null;
    }

    @NotProguard
    public String getChannelID(JSONObject object) {
        if(object == null) {
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        JSRequestErrorCode errorCode = JSRequestErrorCode.UNKNOW_REASON;
        JSONObject result = new JSONObject();
        if(object.isNull("cmd")
                || object.isNull("callid")) {
            //参数错误
            errorCode = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
        } else {
            String channelid = AppInfo.channelId;
            try {
                result.put("channelid", channelid);
                errorCode = JSRequestErrorCode.SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        handlerResult(object, result, errorCode);
        return null;
    }

    @NotProguard
    public String getVersionId(JSONObject object) {
        if(object == null) {
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        JSRequestErrorCode errorCode = JSRequestErrorCode.UNKNOW_REASON;
        JSONObject result = new JSONObject();
        if(object.isNull("cmd")
                || object.isNull("callid")) {
            //参数错误
            errorCode = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
        } else {
            // The value is the version name from ApplicationUtils, placed under the key
            // versionCode.
            String channelid = ApplicationUtils.getVersionName(ProcessUtils.getApplicationContext());
            try {
                result.put("versionCode", channelid);
                errorCode = JSRequestErrorCode.SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        handlerResult(object, result, errorCode);
        return null;
    }

    @NotProguard
    public String getUserMobileInfo(JSONObject object) {
        if(object == null) {
            String methodName = new Throwable()
                    .getStackTrace()[0]
                    .getMethodName();
            return methodName;
        }
        JSRequestErrorCode errorCode = JSRequestErrorCode.UNKNOW_REASON;
        JSONObject result = new JSONObject();
        if(object.isNull("cmd")
                || object.isNull("callid")) {
            //参数错误
            errorCode = JSRequestErrorCode.REQUEST_PARAMS_ERROR;
        } else {
            // Sends in one reply the three values that getCuid, getChannelID and getVersionId
            // return separately, under the same keys.
            String versionCode = ApplicationUtils.getVersionName(ProcessUtils.getApplicationContext());
            String cuid = Reporter.getInstance().getXuid();
            String channelid = AppInfo.channelId;
            try {
                result.put("cuid", cuid);
                result.put("channelid", channelid);
                result.put("versionCode", versionCode);
                errorCode = JSRequestErrorCode.SUCCESS;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        handlerResult(object, result, errorCode);
        return null;
    }

    /**
     * Account manager callbacks; each one turns the event into a loginstatus push for pages
     * listening on account/login_listen.
     */
    @Override
    public void login() {
        callJsLoginStauts(true);
    }

    @Override
    public void logout() {
        callJsLoginStauts(false);
    }

    /**
     * Builds {"loginstatus": bLogin} and hands it to the bridge manager for the
     * account/login_listen command; if the put throws, nothing is sent.
     */
    private void callJsLoginStauts(boolean bLogin) {
        JSONObject result = new JSONObject();
        try {
            result.put("loginstatus", bLogin);
            JavascriptNativeBridgeManger.getInstance().handlenNativeListenCall("account/login_listen", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
