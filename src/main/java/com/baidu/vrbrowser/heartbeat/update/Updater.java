/*
 * Each request builds its own ZeusService, opens a request, adds one sub request for the cmd, and
 * posts it. The response callback turns the answer into an UpdateInfo with parse and calls
 * whichever listener was given. The two listener types differ only in the declared type of the
 * info; the callback always passes an UpdateInfo, so both receive the same object. Versions are
 * sent only when a non-empty version name is passed, and even then they come from HeartbeatService
 * for the cmd, not from the name itself.
 */
package com.baidu.vrbrowser.heartbeat.update;

import android.support.v4.util.Pair;

import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.heartbeat.HeartbeatService;
import com.baidu.vrbrowser.heartbeat.zeus.ZeusService;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the config service once for the update config of a cmd (keys type, url, text, version) and
 * tells the listener: kRequestResultOK with the info, kRequestResultNoAction when the server has
 * none for this version, kRequestResultNetworkError when the request failed.
 */
public class Updater {
    public static final String TAG = "Updater";

    public enum Result {
        kRequestResultOK,
        kRequestResultNetworkError,
        kRequestResultNoAction
    }

    public interface UpdateListener {
        void onUpdate(Result res, UpdateInfo updateInfo);
    }

    public interface OnUpdateListener {
        void onUpdate(Result res, UpdateInfoBean updateInfoBean);
    }

    public static class UpdateInfoBean {
        protected int updateType = 0;
        protected String apkUrl = null;
        protected String text = null;
        protected String version = null;

        public int getUpdateType() {
            return updateType;
        }

        public String getApkUrl() {
            return apkUrl;
        }

        public String getText() {
            return text;
        }

        public String getVersion() {
            return version;
        }

        @Override
        public String toString() {
            return String.format("type=%d, url=%s, text=%s, version=%s", updateType, apkUrl, text, version);
        }
    }

    /**
     * getType and getDownloadUrl read the same fields as getUpdateType and getApkUrl.
     */
    public static class UpdateInfo extends UpdateInfoBean {
        public int getType() {
            return updateType;
        }

        public String getDownloadUrl() {
            return apkUrl;
        }
    }

    public void requestUpdate(int cmdID, UpdateListener listener) {
        // Same as checkUpdate with a null version name, so no versions are sent.
        checkUpdate(cmdID, null, listener);
    }

    public void checkUpdate(int cmdID, final OnUpdateListener listener) {
        request(cmdID, null, listener, null);
    }

    public void checkUpdate(int cmdID, String versionName, final UpdateListener listener) {
        request(cmdID, versionName, null, listener);
    }

    private void request(final int cmdID, String versionName, final OnUpdateListener onUpdateListener,
                         final UpdateListener updateListener) {
        // A new service for each call, so concurrent checks never share a request.
        ZeusService zeusService = new ZeusService();
        // Fails until ZeusService.init has run; no listener is called then.
        if (!zeusService.createReq()) {
            return;
        }
        List<Pair<String, ?>> keyValues = new ArrayList<>();
        if (versionName != null && !versionName.isEmpty()) {
            keyValues.addAll(HeartbeatService.getInstance().getVersions(cmdID));
        }
        zeusService.addSubReq(cmdID, keyValues);
        zeusService.doRequest(new ZeusService.OnResponseListener() {
            @Override
            public void onResponse(CCResponse response, int errorCode) {
                // parse runs only on error code 0. With errorCode 0 and no matching config the
                // info is null and the result is kRequestResultNoAction, while errorCode 5 gives
                // kRequestResultNetworkError whatever the body held.
                UpdateInfo info = errorCode == 0 ? parse(cmdID, response) : null;
                Result res = info != null ? Result.kRequestResultOK
                        : errorCode != 0 ? Result.kRequestResultNetworkError : Result.kRequestResultNoAction;
                LogUtils.d(TAG, String.format("updater result:%s,info=%s", res.name(), info));
                // Both listeners are null-checked, because each public entry point supplies only
                // one of them.
                if (onUpdateListener != null) {
                    onUpdateListener.onUpdate(res, info);
                }
                if (updateListener != null) {
                    updateListener.onUpdate(res, info);
                }
            }
        });
    }

    /**
     * The first kv config of the cmd's first action; null when the server sent none.
     */
    static UpdateInfo parse(int cmdID, CCResponse response) {
        if (response == null || response.getAction_map() == null) {
            return null;
        }
        for (CCResponse.ActionMapBean actionMapBean : response.getAction_map()) {
            // Entries for other cmds, and entries with no actions or no kv configs, are skipped,
            // so a later entry for the same cmd can still match.
            if (actionMapBean.getCmd() != cmdID || actionMapBean.getActions() == null
                    || actionMapBean.getActions().isEmpty()
                    || actionMapBean.getActions().get(0).getKv_configs() == null
                    || actionMapBean.getActions().get(0).getKv_configs().isEmpty()) {
                continue;
            }
            List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> configs =
                    actionMapBean.getActions().get(0).getKv_configs().get(0).getConfigs();
            if (configs == null || configs.isEmpty()) {
                continue;
            }
            // Unknown keys are ignored, and a missing key keeps its default: type 0 and null for
            // the rest.
            UpdateInfo info = new UpdateInfo();
            for (CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean config : configs) {
                String key = config.getKey();
                String value = config.getValue();
                if ("type".equals(key)) {
                    // A non-numeric type throws NumberFormatException out of parse inside the
                    // response callback, and then no listener is called.
                    info.updateType = Integer.parseInt(value);
                } else if ("url".equals(key)) {
                    info.apkUrl = value;
                } else if ("text".equals(key)) {
                    info.text = value;
                } else if ("version".equals(key)) {
                    info.version = value;
                }
            }
            // Returns at the first usable entry for the cmd, so later duplicates are never read.
            return info;
        }
        return null;
    }
}
