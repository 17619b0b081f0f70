/*
 * A heartbeat handler that registers itself for one command id on construction, reads the first
 * key-value config group from each successful response and stores the webview-jump switch as a
 * boolean preference. getWebviewDisable2DConfig reads that preference back, defaulting to false
 * until a heartbeat has written it. After the configs are walked, the handler reports the config
 * group's name and version back to the heartbeat service.
 */
package com.baidu.vrbrowser.common.cachemodel.zeusmodel;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;

import java.util.List;

public class CloudGlobalConfigHandler implements HeartbeatService.OnHeartbeatActionHandler {

    private static final String TAG = "CloudGlobleConfigHandler";
    private int mZeusCmdID;

    private static final boolean DefaultWebviewJumpConfig = false;

    public CloudGlobalConfigHandler(int cmdID) {
        mZeusCmdID = cmdID;
        HeartbeatService.getInstance().register(mZeusCmdID, this);
    }


    /**
     * 获取通过心跳更新的webviewjump关闭配置
     *
     *
     */
    public boolean getWebviewDisable2DConfig() {
        boolean value = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyWebviewJumpConfig, DefaultWebviewJumpConfig);
        return value;
    }

    /**
     * 解析心跳下发的配置并保存
     *
     * @param actionMapBean
     * @param errCode
     */
    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        // A non-zero error code ends handling without touching the stored value or the reported
        // version.
        if (errCode != 0) {
            return ;
        }

        LogUtils.d(TAG, "onHeartbeatAction actionMapBean: " + actionMapBean + "errCode: "+ errCode );
        if (actionMapBean != null
                && actionMapBean.getActions() != null
                && actionMapBean.getActions().size() > 0) {
            // Only the first action and, below, only the first kv_configs entry are read; any
            // later ones are ignored.
            CCResponse.ActionMapBean.ActionsBean actionBean = actionMapBean.getActions().get(0);
            if (actionBean != null
                    && actionBean.getKv_configs() != null
                    && actionBean.getKv_configs().size() > 0) {
                CCResponse.ActionMapBean.ActionsBean.KvConfigsBean kvConfigBean = actionBean.getKv_configs().get(0);
                if (kvConfigBean != null
                        && kvConfigBean.getConfigs() != null
                        && kvConfigBean.getConfigs().size() > 0){
                    List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList
                            = kvConfigBean.getConfigs();
                    if (keyValueBeanList != null) {
                        for (CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean keyValueBean : keyValueBeanList) {
                            String key = keyValueBean.getKey();
                            String value = keyValueBean.getValue();
                            LogUtils.d(TAG, String.format("onHeartbeatAction: cmdId=%d, key=%s, value=%s", mZeusCmdID, key, value));
                            // Keys other than the webview-jump key are logged and then skipped.
                            if (key.equals(SharedPreferencesKeys.keyWebviewJumpConfig)) {
                                boolean valueWebviewJumpConfig = true;
                                // "0" 表示 false，其余值表示 true
                                if (value.equals("0")) {
                                    valueWebviewJumpConfig = false;
                                }
                                // The stored key is the same one getWebviewDisable2DConfig reads,
                                // so a value of "0" makes that getter return false and any other
                                // value, for example "1", makes it return true.
                                SharedPreferencesHelper.getInstance().putBoolean(SharedPreferencesKeys.keyWebviewJumpConfig, valueWebviewJumpConfig);
                            }
                        }
                        // The version is reported even if no key matched, as long as the config
                        // list was non-empty, and the cmd comes from the response rather than from
                        // mZeusCmdID.
                        HeartbeatService.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());
                    }
                }
            }

        }
    }
}
