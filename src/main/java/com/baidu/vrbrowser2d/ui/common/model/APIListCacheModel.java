/*
 * Pages through a list API by appending start and limit query parameters. loadNewData requests the
 * first page, caches it and sets mCurPos to its row count. loadMoreData requests the page starting
 * at mCurPos and advances it by the rows returned. mCurPos is the state the two calls share, so a
 * loadMoreData call before any loadNewData asks for start=0, the same rows as the first page.
 */
package com.baidu.vrbrowser2d.ui.common.model;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class APIListCacheModel extends CacheModel {


    protected String mAPIUrl;
    /**
     * Offset of the next row to request: 20 after a first page of 20 rows, and 40 after one more
     * full page.
     */
    protected int mCurPos = 0;
    protected int mPageSize = 20;

    public APIListCacheModel(String apiUrl, TypeToken typeToken, Class clazz, String savePath) {
        super(typeToken, clazz, savePath);
        mAPIUrl = apiUrl;
    }
    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public void loadNewData(final OnModelLoadedListener onLoadedListener) {

        DownloadManager.getInstance().DownloadAPI(getLoadNewUrl(), mTypeToken.getType(), new DownloadManager.OnListDownloadCallback() {
            @Override
            public void onSuccess(List response) {
                mCurPos = 0;
                onLoadedListener.onLoadNewComplete(APIListCacheModel.this, null, response);
                saveDataJsonToLocal(response);
                if (response != null) {
                    mCurPos += response.size();
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.d(TAG, String.format("api req fail: %s", mAPIUrl));
                // A cached first page replaces the rows, so the next loadMoreData continues after it.
                loadDataFromLocal(new OnModelLoadedListener() {
                    @Override
                    public void onLoadNewComplete(IModel model, String errorMessage, List list) {
                        if (list != null) {
                            mCurPos = list.size();
                        }
                        onLoadedListener.onLoadNewComplete(model, errorMessage, list);
                    }
                });
            }
        });
    }

    /**
     * A failure reports the error text with a null list and leaves mCurPos unchanged, so a retry
     * asks for the same offset.
     */
    @Override
    public void loadMoreData(final OnModelLoadedListener onLoadedListener) {
        DownloadManager.getInstance().DownloadAPI(getLoadMoreUrl(), mTypeToken.getType(), new DownloadManager.OnListDownloadCallback() {
            @Override
            public void onSuccess(List response) {
                onLoadedListener.onLoadMoreComplete(APIListCacheModel.this, null, response);
                // mCurPos moves only on success, and an empty page leaves it in place.
                if (response != null) {
                    mCurPos += response.size();
                }
            }

            @Override
            public void onError(String error) {
                onLoadedListener.onLoadMoreComplete(APIListCacheModel.this, error, null);
            }
        });

    }

    protected String getLoadNewUrl() {
        // Picks "?" or "&" depending on whether the base URL already has a query. With page size
        // 20, base "x/list" gives "x/list?start=0&limit=20" and base "x/list?t=1" gives
        // "x/list?t=1&start=0&limit=20".
        return String.format("%s%sstart=%d&limit=%d", mAPIUrl, ( mAPIUrl.indexOf('?') == -1 ? "?" : "&" ), 0, mPageSize);
    }

    protected String getLoadMoreUrl() {
        return String.format("%s%sstart=%d&limit=%d", mAPIUrl, ( mAPIUrl.indexOf('?') == -1 ? "?" : "&" ), mCurPos, mPageSize);
    }
}
