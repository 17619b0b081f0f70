/*
 * Contract pairing the grid view with its presenter. The view exposes page size and accepts the
 * data loader. The presenter builds the model from a topic id, takes source parameters and handles
 * clicks on a video item.
 */
package com.baidu.vrbrowser2d.ui.home.commongrid;

import android.os.Bundle;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.ui.views.recyclerview.IRecyclerViewContract;

public interface CommonGridContract {
    public interface View extends BaseView<Presenter> {
        void startActivity(Bundle bundle);
        int getPageSize();
        void setDataLoader(IRecyclerViewContract.IDataLoader dataLoader);
    }

    public interface Presenter extends BasePresenter {
        void setupModel(String id);
        void setParam(String strSubFrom, int subIdFrom);
        void onCreate();
        void onClick(VideoDetailBean video);
    }
}
