/*
 * Contract the bridge manager uses for each module: add or remove its commands in the shared
 * command map, create callback maps for its listen commands, and execute a request.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger.executemodule;

import java.util.Map;

import org.json.JSONObject;

public interface JavascriptNativeModuleInterface {
    public boolean registerCmd(Map<String, JavascriptNativeModuleInterface> mCmdModule);
    public boolean registeListenerCmd(Map<String, Map<Integer, JSONObject>> mCmdModule);
    public boolean unRegisterCmd(Map<String, JavascriptNativeModuleInterface> mCmdModule);
    public JSONObject exectueCmd(JSONObject arg);
}
