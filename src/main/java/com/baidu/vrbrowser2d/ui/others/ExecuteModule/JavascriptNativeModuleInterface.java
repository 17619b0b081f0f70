/*
 * Contract the bridge manager uses to add a module's cmds to shared maps, remove them, and run a
 * request.
 */
package com.baidu.vrbrowser2d.ui.others.ExecuteModule;

import java.util.Map;

import org.json.JSONObject;

public interface JavascriptNativeModuleInterface {
    /**
     * 注册cmd方法
     * @param mCmdModule 用于存储某个cmd对应的module
     */
    boolean registerCmd(Map<String, JavascriptNativeModuleInterface> mCmdModule);
    /**
     * Reserves a per-cmd map for each listen cmd the module pushes.
     */
    boolean registeListenerCmd(Map<String, Map<Integer, JSONObject>> mapListenCmd);

    /**
     * 反注册cmd方法
     * @param mCmdModule 用于存储某个cmd对应的module
     */
    boolean unRegisterCmd(Map<String, JavascriptNativeModuleInterface> mCmdModule);

    JSONObject exectueCmd(JSONObject jsonObject);
}
