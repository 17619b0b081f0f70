/*
 * Forwards native events to a named Unity object through UnityPlayer.UnitySendMessage.
 */
package com.baidu.bbs.unityplugin;

import com.unity3d.player.UnityPlayer;

/**
 * 通过这个类来管理原生和Unity通信
 */
public class UnityMessenger {
    /**
     * Static, so the most recently constructed instance's channel applies to every instance.
     */
    private static String sChannleName;

    public UnityMessenger(String chanleName) {
        sChannleName = chanleName;
    }

    public void sendMessage(String functionName, String arg) {
        assert sChannleName != null;
        UnityPlayer.UnitySendMessage(sChannleName, functionName, arg);
    }
}
