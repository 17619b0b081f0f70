/*
 * Loads the details of one brand through a cached API model and passes the first loaded item to a
 * view. The constructor builds the model URL from the brand-info prefix plus the given brand type.
 * start() asks the model for new data, and the shared listener filters the result before calling
 * the view's updateBrandInfo. The view sees nothing until start() has been called and the load has
 * finished.
 */
package com.baidu.vrbrowser2d.ui.brandzone.branddetail;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APICacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.utils.APIList;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BrandDetailPresenter {

    private BrandDetailView mView;
    private APICacheModel mMainBrandModel;

    public BrandDetailPresenter(BrandDetailView view, String brandType) {
        this.mView = view;
        mMainBrandModel = new APICacheModel(APIList.brandInfoAPIUrlPrefix + brandType, new
                TypeToken<APIBean<VideoDetailBean>>(){}, VideoDetailBean.class, "mainBrandList");
    }

    public void start() {
        if (mMainBrandModel != null) {
            mMainBrandModel.loadNewData(mOnModelLoadedListener);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * start() hands it to the model.
     */
    private OnModelLoadedListener mOnModelLoadedListener = new OnModelLoadedListener() {
        @Override
        public void onLoadNewComplete(IModel model, String nextUrl, List data) {
            // A missing view or an empty result is dropped silently, so the view keeps whatever it
            // showed before.
            if (mView == null || data == null || data.isEmpty()) {
                return;
            }
            if (model == mMainBrandModel) {
               // Only the first element is used; any further items in the result are ignored.
               VideoDetailBean videoDetailBean = (VideoDetailBean)data.get(0);
                if (videoDetailBean != null) {
                    mView.updateBrandInfo(videoDetailBean);
                }
            }
        }
    };
}
