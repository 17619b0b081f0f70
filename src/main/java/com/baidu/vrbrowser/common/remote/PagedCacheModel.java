/*
 * Loads a list in pages through the online resource manager by appending start and limit query
 * parameters to apiUrl. load() fetches the first page, hands it to the listener, caches it and
 * sets offset to its size. On error, load() falls back to loadFromCache and takes the offset from
 * the cached list. loadMore() requests from the current offset and advances it by the returned
 * count. On failure, loadMore() reports the error through onLoadedMore with a null list and leaves
 * the offset unchanged.
 */
package com.baidu.vrbrowser.common.remote;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.model.CacheModel;
import com.baidu.vrbrowser.common.model.ModelListener;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PagedCacheModel extends CacheModel {
    protected String apiUrl;
    /**
     * Count of items already delivered, used as the start of the next page; updated only inside
     * the async callbacks.
     */
    protected int offset = 0;
    protected int pageSize = 20;

    public PagedCacheModel(String apiUrl, TypeToken typeToken, Class modelClass, String cacheKey) {
        super(typeToken, modelClass, cacheKey);
        this.apiUrl = apiUrl;
    }

    /**
     * Unvalidated; it takes effect in the next URL that is built.
     */
    public void setPageSize(int ps) {
        this.pageSize = ps;
    }

    @Override
    public void load(final ModelListener onLoadedListener) {
        CommonModelEntry.getInstance().getOnlineResourceManager().fetchAppListTyped(buildFirstPageUrl(), typeToken.getType(), new OnlineResourceApi.ListCallback() {
            @Override
            public void onSuccess(List response) {
                // Reset before adding so that a reload restarts paging. A null response leaves
                // offset at 0.
                offset = 0;
                // update first page from api and then cache
                onLoadedListener.onLoaded(PagedCacheModel.this, null, response);
                cacheResponse(response);
                if (response != null) {
                    offset += response.size();
                }
            }

            @Override
            public void onError(String errorMessage) {
                Logger.log("CacheModel", String.format("api req fail: %s", apiUrl));
                // load from cache; the cached first page sets where the next loadMore starts
                loadFromCache(new ModelListener() {
                    @Override
                    public void onLoaded(CacheModel model, String error, List response) {
                        if (response != null) {
                            offset = response.size();
                        }
                        onLoadedListener.onLoaded(model, error, response);
                    }

                    @Override
                    public void onLoadedMore(CacheModel model, String error, List response) {
                        onLoadedListener.onLoadedMore(model, error, response);
                    }
                });
            }
        });
    }

    @Override
    public void loadMore(final ModelListener onLoadedListener) {
        // load more from api
        CommonModelEntry.getInstance().getOnlineResourceManager().fetchAppListTyped(buildNextPageUrl(), typeToken.getType(), new OnlineResourceApi.ListCallback() {
            @Override
            public void onSuccess(List response) {
                onLoadedListener.onLoadedMore(PagedCacheModel.this, null, response);
                if (response != null) {
                    offset += response.size();
                }
            }

            @Override
            public void onError(String errorMessage) {
                onLoadedListener.onLoadedMore(PagedCacheModel.this, errorMessage, null);
            }
        });
    }

    protected String buildFirstPageUrl() {
        // With no apiUrl the null URL is passed straight to fetchAppListTyped.
        if (apiUrl == null || apiUrl.isEmpty()) {
            return null;
        }

        // len records whether apiUrl already has a query string, which picks the separator. For
        // example, "/api/list" with pageSize 20 becomes "/api/list?start=0&limit=20", while
        // "/api/list?type=1" gets "&start=0&limit=20".
        int len = apiUrl.indexOf('?') == -1 ? 0 : 1;
        return String.format("%s%sstart=%d&limit=%d", apiUrl, len == 0 ? "?" : "&", 0, pageSize);
    }

    protected String buildNextPageUrl() {
        if (apiUrl == null || apiUrl.isEmpty()) {
            return null;
        }

        int len = apiUrl.indexOf('?') == -1 ? 0 : 1;
        // Same URL form as the first page but starting at offset; after two full pages of 20 that
        // gives start=40.
        return String.format("%s%sstart=%d&limit=%d", apiUrl, len == 0 ? "?" : "&", offset, pageSize);
    }
}
