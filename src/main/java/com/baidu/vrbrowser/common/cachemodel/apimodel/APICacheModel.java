/*
 * A cache model that fetches a list from a configured API address through the online resource
 * manager, hands a fresh result to the listener and then writes it to the local cache, falling
 * back to the cached copy when the request fails. The address can be swapped later with
 * resetAPIUrl, and the next loadNewData call uses whichever value is current at that time.
 */
package com.baidu.vrbrowser.common.cachemodel.apimodel;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.cachemodel.CacheModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * API缓存Model
 *
 */

public class APICacheModel extends CacheModel {
    protected String mAPIUrl;

    public APICacheModel(String apiUrl, TypeToken typeToken, Class clazz, String cacheFileName) {
        super(typeToken, clazz, cacheFileName);
        mAPIUrl = apiUrl;
    }

    /**
     * Api地址更改
     * @param url String  地址
     *
     */
    public void resetAPIUrl(String url) {
        mAPIUrl = url;
    }

    /**
     * 加载最新数据
     *
     * @param listener OnModelLoadedListener 加载完成回调
     *
     */
    @Override
    public void loadNewData(final OnModelLoadedListener listener) {
        // With no listener the request is never sent, so a call with null does nothing at all.
        if (listener != null) {
            CommonModelEntry.getInstance().getOnlineResourceManager().getList(mAPIUrl,
                    mTypeToken.getType(), new OnlineResourceApi.ListCallback() {
                        @Override
                        public void onSuccess(List response) {
                            if (listener != null) {
                                listener.onLoadNewComplete(APICacheModel.this, null, response);
                                // The listener is told first and the save runs after, so listeners
                                // see the response before it reaches the cache.
                                saveDataJsonToLocal(response);
                            }
                        }

                        @Override
                        public void onError(String error) {
                            LogUtils.d("CacheModel", String.format("api req fail: %s", mAPIUrl));
                            loadDataFromLocal(listener);
                        }
                    });
        }
    }
}
