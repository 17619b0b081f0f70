/*
 * Fetches a list from one API URL. On success it passes the list to the listener and writes it to
 * the local cache. On failure it falls back to the cached copy through CacheModel.
 */
package com.baidu.vrbrowser2d.ui.common.model;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class APICacheModel extends CacheModel {

    protected String mAPIUrl;
    public APICacheModel(String apiUrl, TypeToken typeToken, Class clazz, String savePath) {
        super(typeToken, clazz, savePath);
        mAPIUrl = apiUrl;
    }

    /**
     * Later loadNewData calls use the new URL, while the cache file path stays the same.
     */
    public void resetAPIUrl(String url) {
        mAPIUrl = url;
    }

    @Override
    public void loadNewData(final OnModelLoadedListener listener) {
        // With a null listener nothing is requested, so the cache is not refreshed either.
        if (null != listener) {
            DownloadManager.getInstance().DownloadAPI(mAPIUrl, mTypeToken.getType(), new DownloadManager.OnListDownloadCallback() {
                @Override
                public void onSuccess(List response) {
                    if (null != listener) {
                        listener.onLoadNewComplete(APICacheModel.this, null, response);
                        saveDataJsonToLocal(response);
                    }
                }

                @Override
                public void onError(String error) {
                    LogUtils.d(TAG, String.format("api req fail: %s", mAPIUrl));
                    loadDataFromLocal(listener);
                }
            });
        }

    }


}
