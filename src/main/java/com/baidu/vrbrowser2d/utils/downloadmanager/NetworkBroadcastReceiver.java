package com.baidu.vrbrowser2d.utils.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.ui.unity.UnityPresenter;
import com.baidu.vrbrowser2d.ui.video.VideoPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each connectivity broadcast to the download manager, then the video and Unity presenters,
 * then the registered observers, in that order.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    private static List<NetworkObserver> sObserver = new ArrayList<NetworkObserver>();

    /**
     * Adding an observer twice has no effect. The list is static, so observers stay until they are
     * removed.
     */
    public static void addObserver(NetworkObserver observer) {
        if (!sObserver.contains(observer)) {
            sObserver.add(observer);
        }
    }

    public static void removeObserver(NetworkObserver observer) {
        sObserver.remove(observer);
    }

    private static void notifyStatusChange() {
        // Observers must not add or remove observers inside onNetworkStatusChanged, or the
        // iterator throws ConcurrentModificationException.
        for (NetworkObserver observer : sObserver) {
            if (null != observer) {
                observer.onNetworkStatusChanged();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("DownloadManager", "onReceive network change");
        DownloadManager.getInstance().onReceive();
        VideoPresenter.getInstance().onReceive();
        UnityPresenter.getInstance().onReceive();
        notifyStatusChange();
    }

    public interface NetworkObserver {
        public void onNetworkStatusChanged();
    }
}
