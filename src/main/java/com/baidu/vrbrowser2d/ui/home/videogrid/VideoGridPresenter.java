/*
 * Presenter for the home video grid. It relies on the common grid base for loading and supplies a
 * list cache model for one video API endpoint, paged by the view's page size. A click first checks
 * connectivity. With a network it opens the video page through a Bundle and posts a click
 * statistic. Without one it only shows a toast.
 */
package com.baidu.vrbrowser2d.ui.home.videogrid;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APIListCacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.report.constant.ReportConst;
import com.baidu.vrbrowser.report.events.SecondaryStatisticEvent;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridPresenter;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class VideoGridPresenter extends CommonGridPresenter implements VideoGridContract.Presenter {

    /**
     * A typed copy of the view passed to the base class, kept for toastNoNetwork, startActivity
     * and getPageSize.
     */
    private final VideoGridContract.View mVideoGridView;

    public VideoGridPresenter(@NonNull VideoGridContract.View videoGridView) {
        super(videoGridView);
        mVideoGridView = videoGridView;
        mVideoGridView.setPresenter(this);
    }

    @Override
    public void onCreate() {}

    @Override
    public void onClick(VideoDetailBean videoDetailBean) {
        // Without a network nothing is opened and no statistic is posted.
        if (!NetworkHelper.isNetworkAvailable()) {
            mVideoGridView.toastNoNetwork();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("videoId", videoDetailBean.getId());
            bundle.putInt("sortId", videoDetailBean.getSortId());
            bundle.putInt("pageFrom", ReportConst.PAGE_FROM_HOME_HOT_VIDEO);
            bundle.putString("videoName", videoDetailBean.getName());
            mVideoGridView.startActivity(bundle);

            // A value of -1 in the inherited subject id sends the click as a hot recommendation
            // with a fixed category label. Any other value reports it as topic content, with the
            // subject id and name.
            if (mSubjectIdFrom != -1) {
                EventBus.getDefault().post(new SecondaryStatisticEvent.HomeTopicContentItemClick(videoDetailBean.getName(),
                        videoDetailBean.getId(), mSubjectIdFrom, mStrSubjectFrom));
            } else {
                EventBus.getDefault().post(new SecondaryStatisticEvent.HotRecommendItemClick("全景",
                        videoDetailBean.getName(), videoDetailBean.getId()));
            }
        }
    }

    @Override
    public void start() {}

    /**
     * The base class hook that supplies the data model. The page size comes from the view, so the
     * view must be able to answer getPageSize by the time this runs.
     */
    @Override
    protected IModel setupModel() {
        APIListCacheModel apiListCacheModel = new APIListCacheModel(APIList.getVideoAPIUrl("VR", "推荐"),
                new TypeToken<APIBean<VideoDetailBean>>() {},
                VideoDetailBean.class, null);
        apiListCacheModel.setPageSize(mVideoGridView.getPageSize());
        return apiListCacheModel;
    }
}
