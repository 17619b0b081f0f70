/*
 * Fetches a whole list from apiUrl in one request and falls back to the cache. On success the list
 * goes to the listener and is then cached; on error the failure is logged and cached data is
 * served via loadFromCache.
 */
package com.baidu.vrbrowser.common.remote;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.model.CacheModel;
import com.baidu.vrbrowser.common.model.ModelListener;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class RemoteCacheModel extends CacheModel {
    protected String apiUrl;

    public RemoteCacheModel(String apiUrl, TypeToken typeToken, Class modelClass, String cacheKey) {
        super(typeToken, modelClass, cacheKey);
        this.apiUrl = apiUrl;
    }

    /**
     * The field is read when load() runs, so a new URL applies to the next load.
     */
    public void setApiUrl(String url) {
        this.apiUrl = url;
    }

    @Override
    public void load(final ModelListener listener) {
        // With a null listener no request is made at all.
        if (listener != null) {
            // load from network first
            CommonModelEntry.getInstance().getOnlineResourceManager().fetchAppListTyped(apiUrl, typeToken.getType(), new OnlineResourceApi.ListCallback() {
                @Override
                public void onSuccess(List response) {
                    if (listener != null) {
                        listener.onLoaded(RemoteCacheModel.this, null, response);
                        cacheResponse(response);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Logger.log("CacheModel", String.format("api req fail: %s", apiUrl));
                    // load from local cache second
                    loadFromCache(listener);
                }
            });
        }
    }
}
