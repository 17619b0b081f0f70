/*
 * A cache model that loads a list through the download manager's id-list API, reports it to the
 * listener, caches it and counts the rows received in mCurPos. On failure it either reports the
 * error straight back or falls back to the local cache, depending on the error text. Subclasses
 * can change the request address by overriding getLoadNewUrl, which by default returns mAPIUrl
 * unchanged.
 */
package com.baidu.vrbrowser.common.cachemodel.apimodel;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.cachemodel.CacheModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 通用IdListApi缓存Model
 *
 */

public class APICommonListModel extends CacheModel {
    protected String mAPIUrl;
    /**
     * 当前位置
     */
    protected int mCurPos = 0;
    /**
     * 分页大小
     */
    protected int mPageSize = 20;

    public APICommonListModel(String apiUrl, TypeToken typeToken, Class clazz,
                              String cacheFileName) {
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
        // Unlike APICacheModel there is no null check on the listener, so callers must pass one,
        // because both callbacks call it.
        DownloadManager.getInstance().DownloadListByIdAPI(getLoadNewUrl(), mTypeToken.getType(),
                new DownloadManager.OnListDownloadCallback() {
                    @Override
                    public void onSuccess(List response) {
                        // A fresh load restarts the count: with a 20-row response mCurPos ends at
                        // 20, and with a null response it stays at 0.
                        mCurPos = 0;
                        onLoadedListener.onLoadNewComplete(APICommonListModel.this, null, response);
                        saveDataJsonToLocal(response);
                        if (response != null) {
                            mCurPos += response.size();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.d("CacheModel", String.format("api req fail: %s", mAPIUrl));
                        // A null error gets the same cache fallback as other errors, and checking
                        // it first keeps equals from being called on null.
                        if (null == error) {
                            loadDataFromLocal(onLoadedListener);
                            return;
                        }
                        // 错误码 -1 直接回调错误，不读本地缓存
                        if (error.equals("-1")) {
                            onLoadedListener.onLoadNewComplete(APICommonListModel.this, error, null);
                        } else {
                            loadDataFromLocal(onLoadedListener);
                        }
                    }
                });
    }


    /**
     * 加载最新数据的接口地址，子类可重写
     *
     * @return String 接口地址
     *
     */
    protected String getLoadNewUrl() {
        String url = mAPIUrl;
        return url;
    }

}
