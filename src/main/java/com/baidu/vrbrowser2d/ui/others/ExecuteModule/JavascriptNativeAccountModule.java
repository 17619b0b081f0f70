/*
 * Exposes account and app identity values to web pages through the bridge, and pushes login
 * changes back to them. The constructor fills the inherited cmd-to-method map by calling each
 * handler with null, which returns that handler's own method name. It also subscribes to the
 * account manager, so destory must run to unsubscribe. When a page sends a cmd, the base class
 * reflects the mapped handler, which reads a singleton value, wraps it in a body and passes it to
 * handlerResult for delivery. Login and logout callbacks flow the other way, through the listen
 * cmd registered here.
 */
package com.baidu.vrbrowser2d.ui.others.ExecuteModule;

import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser.utils.PushUtils;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeManger;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptNativeAccountModule extends JavascriptNativeBaseModule implements AccountManager.OnLginStatusListener{
    public JavascriptNativeAccountModule() {
        // Each null call returns the name of the frame at index 2 of the current stack trace,
        // which on Android is the handler itself. exectueCmd later looks that name up with
        // getMethod, so each entry works only while that frame is the handler.
        mCmdMethod.put("account/get_cuid", getCuid(null));
        mCmdMethod.put("account/get_login_info", getLoginInfo(null));
        mCmdMethod.put("account/is_login", isLogin(null));
        mCmdMethod.put("account/get_channel_id", getChannelID(null));
        mCmdMethod.put("account/get_version_code", getVersionId(null));
        mCmdMethod.put("account/get_mobile_info", getUserMobileInfo(null));
        // Listen cmds get no handler method; the base class only reserves an empty map for them in
        // the manager, and callJsLoginStauts later fires this one.
        mListenCmd.add("account/login_listen");

        //用于监听登录状态
        AccountManager.getInstance().registeLoginStatusLister(this);
    }

    @Override
    protected void destory() {
        super.destory();
        AccountManager.getInstance().unRegisteLoginStatusLister(this);
    }

    @NotProguard
    public String getCuid(JSONObject jsInfo) {
        if(jsInfo == null) {
            // The null branch exists only to build the cmd map: it returns the method name and
            // sends nothing to the page.
            return Thread.currentThread().getStackTrace()[2].getMethodName();
        }
        else {
            JavascriptNativeBridgeModel.JSRequestErrorCode errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.UNKNOW_REASON;
            JSONObject jsBody = new JSONObject();
            // isNull treats a missing key and an explicit JSON null alike, so cmd and callid must
            // both carry real values; otherwise a reply still goes out, with an empty body and
            // REQUEST_PARAMS_ERROR.
            if(!jsInfo.isNull("cmd") && !jsInfo.isNull("callid")) {
                String cuid = Reporter.getInstance().getXuid();
                try {
                    jsBody.put("cuid", cuid);
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.CLIENT_EXECUTE_FAIL;
                }
            }
            else {
                errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }
            // A reply is sent for every non-null request, so the page always gets an answer
            // matched to its callid; the handler returns null because the result travels through
            // handlerResult.
            handlerResult(jsInfo, jsBody, errorCode);
        }
        return null;
    }

    @NotProguard
    public String getLoginInfo(JSONObject jsInfo) {
        if(jsInfo == null) {
            return Thread.currentThread().getStackTrace()[2].getMethodName();
        }
        else {
            JavascriptNativeBridgeModel.JSRequestErrorCode errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.UNKNOW_REASON;
            JSONObject jsBody = new JSONObject();
            if(!jsInfo.isNull("cmd") && !jsInfo.isNull("callid")) {
                String userName = AccountManager.getInstance().getUserName();
                try {
                    // A null user name leaves the body without a name key. If put fails, errorCode
                    // stays UNKNOW_REASON here, whereas getCuid reports CLIENT_EXECUTE_FAIL.
                    jsBody.put("name", userName);
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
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
    public String isLogin(JSONObject jsInfo) {
        if(jsInfo == null) {
            return Thread.currentThread().getStackTrace()[2].getMethodName();
        }
        else {
            LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeAccountModule::isLogin ");
            JavascriptNativeBridgeModel.JSRequestErrorCode errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.UNKNOW_REASON;
            JSONObject jsBody = new JSONObject();
            if(!jsInfo.isNull("cmd") && !jsInfo.isNull("callid")) {
                boolean bLogin = AccountManager.getInstance().isLogin();
                try {
                    // is_login is read from the account manager at request time and sent as a JSON
                    // boolean.
                    jsBody.put("is_login", bLogin);
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }
            LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeAccountModule::handlerResult ");
            handlerResult(jsInfo, jsBody, errorCode);
            return null;
        }
    }

    @NotProguard
    public String getChannelID(JSONObject jsInfo) {
        if(jsInfo == null) {
            return Thread.currentThread().getStackTrace()[2].getMethodName();
        }
        else {
            JavascriptNativeBridgeModel.JSRequestErrorCode errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.UNKNOW_REASON;
            JSONObject jsBody = new JSONObject();
            if(!jsInfo.isNull("cmd") && !jsInfo.isNull("callid")) {
                String channelID = PushUtils.channelId;
                try {
                    jsBody.put("channelid", channelID);
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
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
    public String getVersionId(JSONObject jsInfo) {
        if(jsInfo == null) {
            return Thread.currentThread().getStackTrace()[2].getMethodName();
        }
        else {
            JavascriptNativeBridgeModel.JSRequestErrorCode errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.UNKNOW_REASON;
            JSONObject jsBody = new JSONObject();
            if(!jsInfo.isNull("cmd") && !jsInfo.isNull("callid")) {
                String version = ApplicationUtils.getVersionName(ProcessUtils.getApplicationContext());
                try {
                    // The key is called versionCode but holds the package's version name string,
                    // for example a name like 1.2.0 rather than a number.
                    jsBody.put("versionCode", version);
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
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
    public String getUserMobileInfo(JSONObject jsInfo) {
        if(jsInfo == null) {
            return Thread.currentThread().getStackTrace()[2].getMethodName();
        }
        else {
            JavascriptNativeBridgeModel.JSRequestErrorCode errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.UNKNOW_REASON;
            JSONObject jsBody = new JSONObject();
            if(!jsInfo.isNull("cmd") && !jsInfo.isNull("callid")) {
                // Gathers the values of getCuid, getChannelID and getVersionId under the same key
                // names, so a page can fetch all three in one round trip.
                String version = ApplicationUtils.getVersionName(ProcessUtils.getApplicationContext());
                String cuid = Reporter.getInstance().getXuid();
                String channelID = PushUtils.channelId;
                try {
                    jsBody.put("cuid", cuid);
                    jsBody.put("channelid", channelID);
                    jsBody.put("versionCode", version);
                    errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.SUCCESS;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                errorCode = JavascriptNativeBridgeModel.JSRequestErrorCode.REQUEST_PARAMS_ERROR;
            }
            handlerResult(jsInfo, jsBody, errorCode);
            return null;
        }
    }

    @Override
    public void login() {
        // login and logout arrive from the account manager registration in the constructor, and
        // both funnel into one notification carrying true or false.
        callJsLoginStauts(true);
    }

    @Override
    public void logout() {
        callJsLoginStauts(false);
    }

    /**
     * 通知页面更新登录状态
     * @param bLogin 是否登录成功
     */
    private void callJsLoginStauts(boolean bLogin) {
        JSONObject jsBody = new JSONObject();
        try {
            jsBody.put("loginstatus", bLogin);
            // Pushes {"loginstatus": true or false} under account/login_listen, the cmd reserved
            // by registeListenerCmd; no callid is involved because this event starts on the native
            // side rather than answering a request.
            JavascriptNativeBridgeManger.getInstance().handlenNativeListenCall("account/login_listen", jsBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
