package com.baidu.vrbrowser.unity.listener;

import com.baidu.vrbrowser.module.glass.settings.GlassSettingParams;

/**
 * What the Unity process asks of the 2D screens: the application hands one in through the unity
 * model's setEventListener.
 */
public interface UnityEventListener {
    void onLaunchGlassSetting(GlassSettingParams params);
}
