package com.baidu.vrbrowser2d.ui.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.vrbrowser.appmodel.model.app.AppDownloadManager;

import java.util.ArrayList;
import java.util.List;

public class AppBroadcastReceiver extends BroadcastReceiver {

    public interface AppBroadcastReceiverObserver {
        void onAppInstalled(String pkgName);
        void onAppUnInstalled(String pkgName);
    }

    private List<AppBroadcastReceiverObserver> mObserver = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The singleton is the only observer. It is added at the first broadcast, when the
        // application has opened the database it loads from. The cast holds because
        // AppDownloadManager implements this interface.
        if (mObserver.isEmpty()) {
            mObserver.add((AppBroadcastReceiverObserver) AppDownloadManager.getInstance());
        }
        // The data string has the form "package:<name>". Dropping the first 8 characters, the
        // length of "package:", leaves the package name.
        final String packageName = intent.getDataString().substring(8);
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            for (AppBroadcastReceiverObserver observer : mObserver){
                observer.onAppInstalled(packageName);
            }
        }
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            for (AppBroadcastReceiverObserver observer : mObserver){
                observer.onAppUnInstalled(packageName);
            }
        }
    }
}
