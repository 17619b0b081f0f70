/*
 * Relays Android connectivity broadcasts to in-process listeners through EventBus and a static
 * observer list shared by every receiver instance.
 */
package com.baidu.vrbrowser2d.utils.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts each connectivity broadcast as a ConnectivityChangedEvent (the download managers, the video
 * and Unity presenters subscribe to it), then tells the registered observers, in that order.
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so observers added anywhere are told by whichever receiver instance gets the
     * broadcast; an observer already present, by equals, is not added again.
     */
    private static List<NetworkObserver> sObserver = new ArrayList<NetworkObserver>();

    public static void addObserver(NetworkObserver observer) {
        if (!sObserver.contains(observer)) {
            sObserver.add(observer);
        }
    }

    public static void removeObserver(NetworkObserver observer) {
        sObserver.remove(observer);
    }

    /**
     * Walks the live list, so an observer must not add or remove observers inside
     * onNetworkStatusChanged, or the for-each throws ConcurrentModificationException.
     */
    private static void notifyStatusChange() {
        for (NetworkObserver observer : sObserver) {
            if (null != observer) {
                observer.onNetworkStatusChanged();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("DownloadManager", "onReceive network change");
        EventBus.getDefault().post(new ConnectivityChangedEvent());
        notifyStatusChange();
    }

    public interface NetworkObserver {
        public void onNetworkStatusChanged();
    }
}
