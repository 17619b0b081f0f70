package com.baidu.vrbrowser.service.network;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;

/**
 * Applies the network policy of the downloads: with "cache only over Wi-Fi" on, leaving Wi-Fi
 * pauses every running download (video caches and files).
 */
public class NetworkPolicyManager {
    private static final String TAG = "NetworkPolicyManager";
    private static final NetworkPolicyManager instance = new NetworkPolicyManager();

    public static NetworkPolicyManager getInstance() {
        return instance;
    }

    public void onNonWifiNetwork() {
        Logger.info(TAG, "non-wifi network, pause downloads.");
        DownloadManager.getInstance().pauseAllDownloadingTask();
    }
}
