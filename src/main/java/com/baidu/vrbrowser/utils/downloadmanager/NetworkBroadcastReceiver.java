/*
 * Handles each network change broadcast by first letting DownloadManager pause downloads when
 * wifi-only mode lacks wifi. It then calls onReceive on the app, video, mine and unity presenters
 * in that order.
 */
package com.baidu.vrbrowser.utils.downloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.ui.app.AppPresenter;
import com.baidu.vrbrowser.ui.mine.MinePresenter;
import com.baidu.vrbrowser.ui.unity.UnityPresenter;
import com.baidu.vrbrowser.ui.video.VideoPresenter;

public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("DownloadManager", "onReceive network change");
        // The download manager runs first, so its pausing is done before any presenter reacts.
        DownloadManager.getInstance().onReceive();
        AppPresenter.getInstance().onReceive();
        VideoPresenter.getInstance().onReceive();
        MinePresenter.getInstance().onReceive();
        UnityPresenter.getInstance().onReceive();
    }

}
