/*
 * Loads a list from one fixed API URL through DownloadManager and hands it to the listener. On
 * success it also caches the list on disk. When the request fails, it delivers the previously
 * cached list through the inherited readDataFromLocalFile instead.
 */
package com.baidu.vrbrowser.ui.common.model;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class APICacheModel extends CacheModel {
    protected String mAPIUrl;

    public APICacheModel(String apiUrl, TypeToken typeToken, Class clazz, String savePath) {
        super(typeToken, clazz, savePath);
        mAPIUrl = apiUrl;
    }

    public void resetAPIUrl(String url){
        mAPIUrl = url;
    }

    @Override
    public void loadNewData(final OnModelLoadedListener listener) {
        // A null listener skips the request entirely, so no download happens and nothing is
        // written to the cache.
        if (listener == null) return;

        DownloadManager.getInstance().DownloadAPI(
                mAPIUrl,
                mTypeToken.getType(),
                new DownloadManager.OnListDownloadCallback() {
                    @Override
                    public void onSuccess(List response) {
                        if (null != listener) {
                            // The listener is notified before the cache write is queued.
                            // saveDataJsonToLocalFile skips null or empty lists, so an empty
                            // response keeps the older cache.
                            listener.onLoadNewComplete(APICacheModel.this, null, response);
                            saveDataJsonToLocalFile(response);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.d(TAG, String.format("api req fail: %s", mAPIUrl));
                        readDataFromLocalFile(listener);
                    }
                });
    }
}
