/*
 * Saves and reads preference settings through the shared-preferences helper singleton, mapping
 * each supported command id to a fixed preference key. Only the 3D scene distance id is mapped,
 * and init and unInit do nothing.
 */
package com.baidu.vrbrowser.unitymodel.userconfig;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.unitymodel.constant.UnityModelConst;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;

public class UserConfigDataImpl implements UserConfigData {
    private String mTag = getClass().getSimpleName();
    @Override
    public void init() {

    }

    @Override
    public void unInit() {

    }

    @Override
    public void setPreferenceSettingData(int cmdId, String val) {
        LogUtils.d(mTag, String.format("setPreferenceSettingData with cmdId = %d, val = %s", cmdId, val));
        // An unmapped cmdId falls through the switch, so the value is logged but not stored.
        switch (cmdId) {
            case UnityModelConst.setting3DSceneDistance:
                SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.key3DSceneDistance, val);
                break;
        }
    }

    @Override
    public String getPreferenceSettingData(int cmdId) {
        LogUtils.d(mTag, String.format("getPreferenceSettingData with cmdId = %d", cmdId));
        // Stays null for any cmdId other than the 3D scene distance, so callers must handle a null
        // result for unmapped ids.
        String strRet = null;
        switch (cmdId) {
            case UnityModelConst.setting3DSceneDistance:
                strRet = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.key3DSceneDistance);
                break;
        }
        return strRet;
    }
}
