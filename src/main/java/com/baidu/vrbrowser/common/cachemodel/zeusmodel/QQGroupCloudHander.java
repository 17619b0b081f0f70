/*
 * A heartbeat handler that stores a group number and a join URL template received as key-value
 * configs, and builds the join link from them. It registers itself for its command id on
 * construction; onHeartbeatAction writes either key to preferences from the first config group of
 * a successful response, and the getters read them back, falling back to built-in defaults when a
 * value is missing or empty. getQQGroupJoinUrl fills the template with the current group number.
 */
package com.baidu.vrbrowser.common.cachemodel.zeusmodel;

import android.text.TextUtils;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;

import java.util.List;

public class QQGroupCloudHander implements HeartbeatService.OnHeartbeatActionHandler {

    private static final String TAG = "QQGroupCloudHander";
    private int mZeusCmdID;

    /**
     * Used by getQQGroup whenever no non-empty group number has been stored.
     */
    private static final String DEFAULTQQGROUP = "123456789";
    /**
     * Template whose "%s" placeholder receives the group number; used when no non-empty template
     * is stored.
     */
    private static final String DEFAULTQQGROUPJOINURL = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=%s&card_type=group&source=external";

    public QQGroupCloudHander(int cmdID) {
        mZeusCmdID = cmdID;
        HeartbeatService.getInstance().register(mZeusCmdID, this);
    }

    public String getQQGroup() {
        String value = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.keyQQGroup);
        if (TextUtils.isEmpty(value)) {
            value = DEFAULTQQGROUP;
        }
        return value;
    }

    public String getQQGroupJoinUrl() {
        String value = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.keyQQGroupJoinUrl);
        if (TextUtils.isEmpty(value)) {
            value = DEFAULTQQGROUPJOINURL;
        }

        // replace substitutes every "%s" literally rather than formatting, so a template
        // "join?uin=%s" with group "42" gives "join?uin=42", and a template without "%s" is
        // returned unchanged.
        String joinUrl = value.replace("%s", getQQGroup());
        return joinUrl;
    }

    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        // Any non-zero error code leaves the stored values as they are.
        if (errCode != 0) {
            return ;
        }

        LogUtils.d(TAG, "onHeartbeatAction actionMapBean: " + actionMapBean + "errCode: "+ errCode );
        if (actionMapBean != null
                && actionMapBean.getActions() != null
                && actionMapBean.getActions().size() > 0) {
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
                            // Values are stored as received, so an empty value clears the setting
                            // and the getters then fall back to their defaults.
                            if (key.equals(SharedPreferencesKeys.keyQQGroup)) {
                                SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyQQGroup, value);
                            } else if (key.equals(SharedPreferencesKeys.keyQQGroupJoinUrl)) {
                                SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyQQGroupJoinUrl, value);
                            }
                        }
                        // The version update runs once after the loop, whether or not either key
                        // was present.
                        HeartbeatService.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigBean.getName(), kvConfigBean.getVersion());
                    }
                }
            }

        }
    }
}
