/*
 * Loads the brand information for one brand type through a cached API model and hands the first
 * item of the result to the view. The constructor builds the model's URL from the brand-info
 * prefix plus the brand type. start triggers the load. The listener updates the view only when the
 * data is non-empty, its first item is non-null and the data comes from this presenter's model.
 */
package com.baidu.vrbrowser2d.ui.brandzone;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APICacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.utils.APIList;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 详情界面，品牌信息展示模块的Presenter
 */
public class BrandDetailPresenter {

    private BrandDetailView mView;

    private APICacheModel mMainBrandModel;

    private OnModelLoadedListener mOnModelLoadedListener = new OnModelLoadedListener() {
        @Override
        public void onLoadNewComplete(IModel model, String errText, List data) {
            if (mView != null && data != null && !data.isEmpty()) {
                // Ignores notifications from any other model this listener might be given to.
                if (model == mMainBrandModel) {
                    VideoDetailBean detailBean = (VideoDetailBean) data.get(0);
                    if (detailBean != null) {
                        mView.updateBrandInfo(detailBean);
                    }
                }

            }
        }
    };

    public BrandDetailPresenter (BrandDetailView view, String brandType) {
        mView = view;
        mMainBrandModel = new APICacheModel(APIList.brandInfoAPIUrlPrefix + brandType,
                new TypeToken<APIBean<VideoDetailBean>>() {}, VideoDetailBean.class, "mainBrandList");
    }

    /**
     * Nothing is requested until this is called; each call invokes loadNewData again with the same
     * listener.
     */
    public void start() {
        if (mMainBrandModel != null)
            mMainBrandModel.loadNewData(mOnModelLoadedListener);
    }
}
