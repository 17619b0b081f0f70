/*
 * Holds the shared plumbing for bridge modules: a table from command string to handler method
 * name, a list of listen-only commands, and reflective dispatch. The bridge manager's maps are
 * filled through registerCmd and registeListenerCmd. exectueCmd resolves a command to a public
 * method that takes one JSONObject and invokes it. Handlers then reply through handlerResult.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.JavascriptNativeBridgeManger;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel;
import com.baidu.vrbrowser.utils.annotation.NotProguard;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptNativeBaseModule implements JavascriptNativeModuleInterface {
    /**
     * Filled by subclass constructors; each value must be the exact name of a public method on the
     * concrete class.
     */
    protected Map<String, String> mCmdMethod = null;
    protected ArrayList<String> mListenCmd = null;
    public JavascriptNativeBaseModule() {
        mCmdMethod = new HashMap<String, String>();
        mListenCmd = new ArrayList<String>();
    }

    @Override
    public boolean registerCmd(Map<String, JavascriptNativeModuleInterface> mCmdModule) {
        // Every command of this module points at this same instance, so a module registered later
        // with the same command string replaces it.
        for(String cmd : mCmdMethod.keySet()) {
            mCmdModule.put(cmd, this);
        }
        return true;
    }

    @Override
    public boolean registeListenerCmd(Map<String, Map<Integer, JSONObject>> mMapListenCmd) {
        for(String cmd : mListenCmd) {
            // A fresh empty map replaces any entry already present for that command.
            mMapListenCmd.put(cmd, new HashMap<Integer, JSONObject>());
        }
        return true;
    }

    @Override
    public boolean unRegisterCmd(Map<String, JavascriptNativeModuleInterface> mCmdModule) {
        for(String cmd : mCmdMethod.keySet()) {
            mCmdModule.remove(cmd);
        }
        return true;
    }

    protected void destory() {

    }

    @Override
    @NotProguard
    public JSONObject exectueCmd(JSONObject jsInfo) {
        LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::exectueCmd1 " + jsInfo.toString());

        // optString gives an empty string for a missing cmd, so such a request falls through,
        // returns null and sends no reply.
        String cmd = jsInfo.optString("cmd");
        if (cmd != null && cmd.length() > 0) {
            Method cmdMethod = null;
            try {
                LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::exectueCmd1.5 " + mCmdMethod.toString());
                String method = mCmdMethod.get(cmd);
                LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::exectueCmd2 " + method);
                // getMethod on this.getClass() finds only public methods, including the subclass's
                // handlers, which is why those handlers are public.
                cmdMethod = this.getClass().getMethod(method, JSONObject.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                //返回错误 方法不存在
                return null;
            }
            try {
                LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::exectueCmd3 ");

                // The handler's return value is ignored, because replies go out inside the handler
                // via handlerResult; any exception the call throws is printed here.
                cmdMethod.invoke(this, jsInfo);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Wraps the command result and passes it to the JavaScript callback.
     */
    protected JSONObject handlerResult(JSONObject jsInfo, JSONObject result, JavascriptNativeBridgeModel.JSRequestErrorCode errCode) {
        JSONObject sendCall = new JSONObject();
        try {
            sendCall.put("cmd", jsInfo.opt("cmd"));
            sendCall.putOpt("body", result);
            // The error code is sent as the enum ordinal, so reordering the JSRequestErrorCode
            // constants changes the numbers the page receives.
            sendCall.put("error", errCode.ordinal());
            sendCall.put("callid", jsInfo.opt("callid"));
            LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::handleJavascriptResultCall " + sendCall.toString());
            // getInt throws if listerId is missing; that skips the dispatch, but the partly built
            // sendCall is still returned.
            JavascriptNativeBridgeManger.getInstance().handleJavascriptResultCall(jsInfo.getInt("listerId"),jsInfo.optString("callback"), sendCall);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::handlerResult " + sendCall.toString());
        return sendCall;
    }
}
