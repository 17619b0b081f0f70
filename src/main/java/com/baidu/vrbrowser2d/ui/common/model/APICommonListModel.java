/*
 * Loads a list from one API URL through the by-id download call and caches the rows locally. It
 * resets a position counter and then advances it by the number of rows received. A failed request
 * delivers the cached copy instead.
 */
package com.baidu.vrbrowser2d.ui.common.model;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadManager;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class APICommonListModel extends CacheModel {

    protected String mAPIUrl;
    protected int mCurPos = 0;
    protected int mPageSize = 20;

    public APICommonListModel(String apiUrl, TypeToken typeToken, Class clazz, String savePath) {
        super(typeToken, clazz, savePath);
        mAPIUrl = apiUrl;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    public void loadNewData(final OnModelLoadedListener onLoadedListener) {

        DownloadManager.getInstance().DownloadListByIdAPI(getLoadNewUrl(), mTypeToken.getType(), new DownloadManager.OnListDownloadCallback() {
            @Override
            public void onSuccess(List response) {
                // The position counts rows from the newest successful load: it is reset to zero,
                // then advanced by the response size, so 15 rows leave it at 15.
                mCurPos = 0;
                onLoadedListener.onLoadNewComplete(APICommonListModel.this, null, response);
                saveDataJsonToLocal(response);
                if (response != null) {
                    mCurPos += response.size();
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.d(TAG, String.format("api req fail: %s", mAPIUrl));
                loadDataFromLocal(onLoadedListener);
            }
        });
    }


    /**
     * Subclasses can override this to build the request URL; here it is the base URL unchanged.
     */
    protected String getLoadNewUrl() {
        return mAPIUrl;
    }

}
