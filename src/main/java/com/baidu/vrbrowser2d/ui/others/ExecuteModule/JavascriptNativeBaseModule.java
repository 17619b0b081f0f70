/*
 * Holds the cmd tables that every bridge module fills and turns page requests into reflective
 * method calls. A subclass constructor fills mCmdMethod with cmd-to-method-name pairs and
 * mListenCmd with listen cmds. registerCmd and registeListenerCmd copy these into the manager's
 * shared maps. exectueCmd looks up and invokes the handler, and the handler calls handlerResult to
 * build and deliver the reply.
 */
package com.baidu.vrbrowser2d.ui.others.ExecuteModule;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeManger;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptNativeBaseModule implements JavascriptNativeModuleInterface {
    //map键为cmd,value为cmd对应的方法名
    protected Map<String, String> mCmdMethod = null;
    /**
     * Listen cmds are pushed by native code rather than requested, so they have no handler method
     * and are kept apart from mCmdMethod.
     */
    protected ArrayList<String> mListenCmd = null;

    public JavascriptNativeBaseModule() {
        mCmdMethod = new HashMap<>();
        mListenCmd = new ArrayList<>();
    }
    /**
     * 注册每个子类模块的CMD
     *
     * @return 是否注册成功
     */
    @Override
    public boolean registerCmd(Map<String, JavascriptNativeModuleInterface> mCmdModule) {
        for(Map.Entry<String, String> entry : mCmdMethod.entrySet()) {
            // Every key points at this module. If two modules declare the same cmd, the last to
            // register wins, and unRegisterCmd from either one removes the key for both.
            mCmdModule.put(entry.getKey(), this);
        }
        return true;
    }

    @Override
    public boolean registeListenerCmd(Map<String, Map<Integer, JSONObject>> mapListenCmd) {
        for(String cmd : mListenCmd) {
            // A fresh empty map replaces any existing one for the cmd, so registering again drops
            // entries already stored under it.
            Map<Integer, JSONObject> map = new HashMap<>();
            mapListenCmd.put(cmd, map);
        }
        return true;
    }

    /**
     * 反注册每个子类模块的CMD
     *
     * @return 是否反注册成功
     */
    @Override
    public boolean unRegisterCmd(Map<String, JavascriptNativeModuleInterface> mCmdModule) {
        for(Map.Entry<String, String> entry : mCmdMethod.entrySet()) {
            mCmdModule.remove(entry.getKey());
        }
        return true;
    }

    /**
     * 通过反射调用cmd对应的方法，因此子类中的这些方法不可混淆
     *
     * @return 始终返回null，结果通过handlerResult回传
     */
    @NotProguard
    public JSONObject exectueCmd(JSONObject jsInfo) {
        LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::exectueCmd1 " + jsInfo.toString());
        // optString gives an empty string for a missing cmd, so such a request is skipped and
        // nothing is replied.
        String method = jsInfo.optString("cmd");
        if(method != null && method.length() > 0) {
            Class cls = getClass();
            Method executeMethod = null;
            try {
                LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::exectueCmd1.5 " + mCmdMethod.toString());
                String realMethod = mCmdMethod.get(method);
                LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::exectueCmd2 " + realMethod);

                // getMethod finds only public methods taking exactly one JSONObject; a handler
                // with another signature fails here and the page gets no reply.
                executeMethod = cls.getMethod(realMethod, JSONObject.class);
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
                return null;
            }
            try {
                LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::exectueCmd3 ");
                // The handler's return value is discarded; replies reach the page only through
                // handlerResult.
                executeMethod.invoke(this, jsInfo);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * 将结果封装成json规定的模式
     * @param jsInfo
     * @param result
     * @param errorCode
     * @return
     */
    protected JSONObject handlerResult(JSONObject jsInfo, JSONObject result, JavascriptNativeBridgeModel.JSRequestErrorCode errorCode) {

        JSONObject jsRsult = new JSONObject();
        try {
            // Echoing cmd and callid lets the page match the reply to its request. error is sent
            // as the enum's ordinal, so reordering JSRequestErrorCode changes what pages receive.
            jsRsult.put("cmd", jsInfo.opt("cmd"));
            jsRsult.putOpt("body", result);
            jsRsult.put("error", errorCode.ordinal());
            jsRsult.put("callid", jsInfo.opt("callid"));
            LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::handleJavascriptResultCall " + jsRsult.toString());
            //JS主动调用Native时调用
            JavascriptNativeBridgeManger.getInstance().handleJavascriptResultCall(jsInfo.getInt("listerId"), jsInfo.optString("callback"), jsRsult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("JavascriptNativeBridgeManger", "JavascriptNativeBaseModule::handlerResult " + jsRsult.toString());
        return jsRsult;
    }

    protected void destory() {
    }
}
