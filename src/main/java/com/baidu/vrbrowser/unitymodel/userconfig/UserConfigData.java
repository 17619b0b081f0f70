/*
 * Contract for saving and reading preference settings as strings, each keyed by an integer command
 * id.
 */
package com.baidu.vrbrowser.unitymodel.userconfig;

import com.baidu.sw.library.app.BaseModel;

public interface UserConfigData extends BaseModel {
    void setPreferenceSettingData(int cmdId, String val);

    String getPreferenceSettingData(int cmdId);
}
