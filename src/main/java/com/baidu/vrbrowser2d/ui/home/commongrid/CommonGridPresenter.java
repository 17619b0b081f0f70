/*
 * Default grid presenter. setupModel creates a data loader through an overridable hook and chooses
 * its model: a topic list endpoint when an id is given, otherwise a subclass-supplied model. It
 * then hands the loader to the view and starts the first refresh.
 */
package com.baidu.vrbrowser2d.ui.home.commongrid;

import android.support.annotation.NonNull;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APICommonListModel;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser2d.ui.views.recyclerview.BaseRecyclerViewDataLoader;
import com.baidu.vrbrowser2d.ui.views.recyclerview.IRecyclerViewContract;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public abstract class CommonGridPresenter implements CommonGridContract.Presenter {


    protected CommonGridContract.View mCommonGridView;
    protected String mStrSubjectFrom;
    protected int mSubjectIdFrom;
    protected IRecyclerViewContract.IDataLoader mDataLoader;

    /**
     * mSubjectIdFrom is -1 until setParam supplies a source id.
     */
    public CommonGridPresenter(@NonNull CommonGridContract.View view) {
        mSubjectIdFrom = -1;
        mCommonGridView = view;
    }

    @Override
    public void setupModel(String id) {
        mDataLoader = setupDataLoader();
        if(!TextUtil.isNullOrEmptyWithTrim(id)) {
            // A non-blank id is appended to the topic URL prefix, and the response is parsed as a
            // list of VideoDetailBean through the Gson TypeToken.
            IModel model = new APICommonListModel(APIList.topicAPIUrlWithIDPrefix + id,
                    new TypeToken<List<VideoDetailBean>>() {}, VideoDetailBean.class, null);

            mDataLoader.setModel(model);
        } else {
            // With a blank id the model comes from the subclass hook, which returns null unless
            // overridden.
            IModel model = setupModel();
            mDataLoader.setModel(model);
        }
        // The model is set before the view gets the loader and before onRefresh, so the first
        // request has its source.
        mCommonGridView.setDataLoader(mDataLoader);
        mDataLoader.onRefresh();
    }

    protected IRecyclerViewContract.IDataLoader setupDataLoader() {
        return new BaseRecyclerViewDataLoader();
    }

    protected IModel setupModel() {
        return null;
    }

    @Override
    public void start() {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onClick(VideoDetailBean video) {

    }

    @Override
    public void setParam(String strSubFrom, int subIdFrom) {
        mStrSubjectFrom = strSubFrom;
        mSubjectIdFrom = subIdFrom;
    }
}
