/*
 * A paged list model: loadNewData requests the first page and loadMoreData requests the following
 * ones through the online resource manager, with mCurPos holding how many rows have been received
 * so far and feeding the start parameter of the next page. A new load resets the position, reports
 * the rows, caches them and advances the count, while a failed first load falls back to the local
 * cache and sets the position from the cached rows. Load-more results are never cached, and their
 * errors go straight to the listener.
 */
package com.baidu.vrbrowser.common.cachemodel.apimodel;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.cachemodel.CacheModel;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 列表API缓存Model
 *
 */

public class APIListCacheModel extends CacheModel {
    protected String mAPIUrl;
    /**
     * 当前位置
     */
    protected int mCurPos = 0;
    /**
     * 分页大小
     */
    protected int mPageSize = 20;

    public APIListCacheModel(String apiUrl, TypeToken typeToken, Class clazz, String cacheFileName) {
        super(typeToken, clazz, cacheFileName);
        mAPIUrl = apiUrl;
    }

    /**
     * 设置分页大小
     *
     * @param pageSize 分页大小
     *
     */
    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    /**
     * 加载最新数据
     *
     * @param onLoadedListener OnModelLoadedListener 加载完成回调
     *
     */
    @Override
    public void loadNewData(final OnModelLoadedListener onLoadedListener) {
        CommonModelEntry.getInstance().getOnlineResourceManager().getList(getLoadNewUrl(),
                mTypeToken.getType(), new OnlineResourceApi.ListCallback() {
                    @Override
                    public void onSuccess(List response) {
                        // Reset before counting so a refresh after several load-more calls starts
                        // again from the first page.
                        mCurPos = 0;
                        onLoadedListener.onLoadNewComplete(APIListCacheModel.this, null, response);
                        saveDataJsonToLocal(response);
                        if (response != null) {
                            mCurPos += response.size();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.d("CacheModel", String.format("api req fail: %s", mAPIUrl));
                        // A cached first page replaces the rows, so the next loadMoreData
                        // continues after it.
                        loadDataFromLocal(new OnModelLoadedListener() {
                            @Override
                            public void onLoadNewComplete(IModel model, String message, List newsList) {
                                if (newsList != null) {
                                    mCurPos = newsList.size();
                                }
                                onLoadedListener.onLoadNewComplete(model, message, newsList);
                            }
                        });
                    }
                });
    }

    /**
     * 加载更多数据
     *
     * @param onLoadedListener OnModelLoadedListener 加载完成回调
     *
     */
    @Override
    public void loadMoreData(final OnModelLoadedListener onLoadedListener) {
        CommonModelEntry.getInstance().getOnlineResourceManager().getList(getLoadMoreUrl(),
                mTypeToken.getType(), new OnlineResourceApi.ListCallback() {
                    @Override
                    public void onSuccess(List response) {
                        // The listener is called before mCurPos advances, so during the callback
                        // getLoadMoreUrl would still give the old offset.
                        onLoadedListener.onLoadMoreComplete(APIListCacheModel.this, null, response);
                        if (response != null) {
                            mCurPos += response.size();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A failed page leaves mCurPos alone, so the next load-more asks again for
                        // the same start offset.
                        onLoadedListener.onLoadMoreComplete(APIListCacheModel.this, error, null);
                    }
                });
    }

    /**
     * 拼接加载最新数据的接口地址
     *
     * @return String 接口地址
     *
     */
    protected String getLoadNewUrl() {
        // With mAPIUrl "/list" and page size 20 the result is "/list?start=0&limit=20"; if the
        // address is "/list?type=1" the paging is joined with "&" instead, giving
        // "/list?type=1&start=0&limit=20".
        String url = String.format("%s%sstart=%d&limit=%d", mAPIUrl,
                mAPIUrl.indexOf('?') == -1 ? "?" : "&", 0, mPageSize);
        return url;
    }

    /**
     * 拼接加载更多数据的接口地址
     *
     * @return String 接口地址
     *
     */
    protected String getLoadMoreUrl() {
        // Same format with mCurPos as the start: after a first page of 20 rows and a page size of
        // 20, the next request asks for start=20&limit=20.
        String url = String.format("%s%sstart=%d&limit=%d", mAPIUrl,
                mAPIUrl.indexOf('?') == -1 ? "?" : "&", mCurPos, mPageSize);
        return url;
    }
}
