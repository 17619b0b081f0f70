/*
 * Connects a detail view with a delegate that owns the current VideoDetailBean; the presenter
 * keeps no bean of its own. start refreshes the view, asks the delegate for recommendations and
 * starts the brand lookup. onEvent refreshes the view when the detail data or the recommendations
 * change. release nulls both the view and the delegate, so later events and the async brand result
 * then do nothing.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

import com.baidu.vrbrowser.network.response.ListResponse;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APICacheModel;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.utils.APIList;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class VideoDetailInfoBasePresenter implements VideoDetailContract.VideoDetailPresenter,
        VideoDetailContract.PresenterCallback {
    private static final String TAG = "VideoDetailInfoBasePresenter";
    protected VideoDetailContract.VideoDetailDelegate delegate;
    protected VideoDetailContract.VideoDetailInfoBaseView view;

    public VideoDetailInfoBasePresenter(@NonNull VideoDetailContract.VideoDetailInfoBaseView view) {
        this.view = view;
        // Registers itself with the view at construction, so the view has its presenter before
        // start is called.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        if (view != null) {
            view.refreshDetail();
        }
        // setDelegate must come before start. Without a delegate, getDetailBean returns null, no
        // recommendations are requested and the brand lookup is skipped.
        notifyDelegate();
        loadBrandRecommends();
    }

    @Override
    public void setDelegate(VideoDetailContract.VideoDetailDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void release() {
        view = null;
        delegate = null;
    }

    /**
     * 处理事件
     */
    @Override
    public void onEvent(VideoDetailContract.PresenterEvent eventID, Object data ) {
        switch (eventID) {
            case DATA_CHANGED:
                if (view != null) {
                    view.refreshDetail();
                    // Recommendations are requested again only while a view is attached.
                    notifyDelegate();
                }
                break;
            case RECOMMEND_DATA_CHANGED:
                if (view != null) {
                    // The event data must be a List of VideoDetailBean. Any other type fails the
                    // cast.
                    List<VideoDetailBean> dataNext = (List<VideoDetailBean>) data;
                    view.showRecommends(dataNext);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 通知委托
     */
    private void notifyDelegate() {
        if (delegate != null) {
            delegate.requestRecommendList();
        }
    }

    /**
     * 加载品牌数据
     */
    private void loadBrandRecommends() {
        VideoDetailBean videoDetailBean = getDetailBean();
        if (videoDetailBean != null) {
            String brand = videoDetailBean.getBrandType();
            // Skips the lookup when the brand type is empty or "0". A null brand type would fail
            // at isEmpty.
            if (!brand.isEmpty() && !brand.equals("0")) {
                // The request URL is the brand info prefix followed by the brand type.
                APICacheModel mMainBrandModel = new APICacheModel(
                        APIList.brandInfoAPIUrlPrefix + brand,
                        new TypeToken<ListResponse<VideoDetailBean>>() {
                        }, VideoDetailBean.class, "mainBrandList");
                mMainBrandModel.loadNewData(new OnModelLoadedListener() {
                    @Override
                    public void onLoadNewComplete(IModel model, String error, List data) {
                        // Only the first returned bean is used. The view check keeps a result that
                        // arrives after release from being bound.
                        if (view != null && data != null && !data.isEmpty()) {
                            VideoDetailBean detailBean = (VideoDetailBean) data.get(0);
                            if (detailBean != null) {
                                view.bindBrandInfo(detailBean);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取影片详情数据
     */
    @Override
    public VideoDetailBean getDetailBean() {
        // Returns null when no delegate is set.
        VideoDetailBean videoDetailBean = null;
        if (delegate != null) {
            videoDetailBean = delegate.getDetailBean();
        }
        return videoDetailBean;
    }

    /**
     * 推荐点击上报，默认不处理
     */
    @Override
    public void reportEvent(int resTypeSo, int resTypeRe, int pos, int scoreID, String title, int
            videoid) {}
}
