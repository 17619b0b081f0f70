/*
 * Drives the topic film screen. The constructor binds itself to the view. start initialises the
 * view and posts a display statistic, and loadData fetches the topic by id through the shared
 * online resource manager. On success the callback pushes the videos and title into the view and
 * keeps the list. A later click builds a Bundle holding the clicked video and the ids of every
 * loaded video. destroy cancels the pending request.
 */
package com.baidu.vrbrowser2d.ui.home.topicfilm;

import android.os.Bundle;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.TopicDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.report.constant.ReportConst;
import com.baidu.vrbrowser.report.events.SecondaryStatisticEvent;
import com.vincestyling.netroid.Request;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TopicFilmPresenter implements TopicFilmContract.Presenter {

    private TopicFilmContract.View mView;
    /**
     * Kept only so destroy can cancel the fetch; it stays null until loadData runs.
     */
    private Request mRequest;
    /**
     * Set only by a successful load with at least one item; handleItemClick reads every id from
     * it.
     */
    private List<VideoDetailBean> mListBeans;
    /**
     * Read by start for the display statistic, so setReportFrom must run before start, or 0 is
     * reported.
     */
    private int mFrom;

    public TopicFilmPresenter(TopicFilmContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mView.initView();
        EventBus.getDefault().post(new SecondaryStatisticEvent.ShowTopicFilm(mFrom));
    }

    @Override
    public void loadData(String id) {
        mRequest = CommonModelEntry.getInstance().getOnlineResourceManager().loadFeedDetail(id,
                new OnlineResourceApi.ItemCallback<TopicDetailBean>() {
                    @Override
                    public void onSuccess(TopicDetailBean response) {
                        // An empty detail list is ignored, so the view keeps whatever it showed
                        // before and no title is set.
                        if (mView != null && response.getDetailList().size() > 0) {
                            mView.addData(response.getDetailList());
                            mListBeans = response.getDetailList();
                            mView.setTopicTitle(response.getTitle());
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Any message other than exactly "-1", including null, shows the generic
                        // error view.
                        if (mView != null) {
                            // "-1" marks a topic that no longer exists
                            if (message != null && message.equals("-1")) {
                                mView.setInvalidEmptyView();
                            } else {
                                mView.setErrorEmptyView();
                            }
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        // Calling destroy before loadData is harmless because of this null check.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }

    @Override
    public void handleItemClick(int pos, VideoDetailBean videoDetailBean) {
        EventBus.getDefault().post(new SecondaryStatisticEvent.TopicFilmClick());
        Bundle bundle = new Bundle();
        bundle.putInt("videoId", videoDetailBean.getId());
        bundle.putInt("pageFrom", ReportConst.PAGE_FROM_HOME_FILM);
        bundle.putInt("sortId", videoDetailBean.getSortId());

        // The ids go in the order of the loaded list, so the preview receives the whole topic in
        // display order and not just the clicked video.
        ArrayList<Integer> videoIdList = new ArrayList<>();
        for (VideoDetailBean videoBean : mListBeans) {
            videoIdList.add(videoBean.getId());
        }
        bundle.putIntegerArrayList("videoIdList", videoIdList);
        bundle.putString("videoName", videoDetailBean.getName());
        if (mView != null) {
            mView.startPreviewActivityWithExtras(bundle);
        }
    }

    @Override
    public void setReportFrom(int from) {
        mFrom = from;
    }
}
