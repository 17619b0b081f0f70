/*
 * Pages through a list API using start and limit query parameters, keeping the next offset in
 * mCurPos. loadNewData fetches the first page, caches only that page and sets the offset to its
 * size. loadMoreData fetches from the current offset and advances it. If the first-page request
 * fails, the cached list is read back and its size becomes the offset, so later pages continue
 * after the cached items.
 */
package com.baidu.vrbrowser.ui.common.model;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class APIListCacheModel extends CacheModel {
    /**
     * Value sent as start by getLoadMoreUrl. It stays unchanged whenever a response or cached list
     * is null.
     */
    protected int mCurPos = 0;
    protected int mPageSize = 20;
    protected String mAPIUrl;

    public APIListCacheModel(String apiUrl, TypeToken typeToken, Class clazz, String savePath) {
        super(typeToken, clazz, savePath);
        mAPIUrl = apiUrl;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public void loadNewData(final OnModelLoadedListener onLoadedListener) {
        // The listener must be non-null, because both callbacks call it without a check.
        DownloadManager.getInstance().DownloadAPI(
                getLoadNewUrl(),
                mTypeToken.getType(),
                new DownloadManager.OnListDownloadCallback() {
                    @Override
                    public void onSuccess(List response) {
                        onLoadedListener.onLoadNewComplete(APIListCacheModel.this, null, response);
                        saveDataJsonToLocalFile(response);

                        if (null != response) {
                            // Sets the offset to this page's size so the next loadMoreData
                            // continues after this page.
                            mCurPos = response.size();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.d(TAG, String.format("api req fail: %s", mAPIUrl));
                        // On failure the cached list is delivered through onLoadNewComplete and
                        // the next loadMoreData continues after it.
                        readDataFromLocalFile(new OnModelLoadedListener() {
                            @Override
                            public void onLoadNewComplete(IModel iModel, String errorMessage, List data) {
                                if (data != null) {
                                    mCurPos = data.size();
                                }
                                onLoadedListener.onLoadNewComplete(iModel, errorMessage, data);
                            }
                        });
                    }
                });
    }

    @Override
    public void loadMoreData(final OnModelLoadedListener onLoadedListener) {
        DownloadManager.getInstance().DownloadAPI(
                getLoadMoreUrl(),
                mTypeToken.getType(),
                new DownloadManager.OnListDownloadCallback() {
                    @Override
                    public void onSuccess(List response) {
                        // The listener sees the page before mCurPos advances, so a loadMoreData
                        // started from inside this callback would request the same offset again.
                        onLoadedListener.onLoadMoreComplete(APIListCacheModel.this, null, response);

                        if (null != response) {
                            mCurPos += response.size();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A failed page leaves mCurPos unchanged, so the next loadMoreData retries
                        // the same offset. Nothing is read from the cache for later pages.
                        onLoadedListener.onLoadMoreComplete(APIListCacheModel.this, error, null);
                    }
                });
    }

    protected String getLoadNewUrl() {
        // For example, with mAPIUrl "api/list" and page size 20 this yields
        // "api/list?start=0&limit=20". With "api/list?type=1" it yields
        // "api/list?type=1&start=0&limit=20".
        return String.format("%s%sstart=%d&limit=%d",
                mAPIUrl,
                mAPIUrl.indexOf('?') == -1 ? "?" : "&",
                0,
                mPageSize);
    }

    protected String getLoadMoreUrl(){
        // Same format, with start taken from mCurPos. For example, after a 20-item first page and
        // one 15-item later page, start is 35.
        return String.format("%s%sstart=%d&limit=%d",
                mAPIUrl,
                mAPIUrl.indexOf('?') == -1 ? "?" : "&",
                mCurPos,
                mPageSize);
    }

}
