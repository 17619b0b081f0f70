/*
 * Presenter for the home live grid. On top of the common grid base it gives the view the inherited
 * data loader and builds a list cache model for the live API endpoint. A click wraps the item's
 * url and name in a SiteScene JSON parameter and opens it through the view. It then posts a topic
 * or live click statistic.
 */
package com.baidu.vrbrowser2d.ui.home.zhibogrid;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APIListCacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.report.events.SecondaryStatisticEvent;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridPresenter;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class ZhiboGridPresenter extends CommonGridPresenter implements ZhiboGridContract.Presenter {

    private final ZhiboGridContract.View mZhiboGridView;

    public ZhiboGridPresenter(@NonNull ZhiboGridContract.View zhiboGridView) {
        super(zhiboGridView);
        mZhiboGridView = zhiboGridView;
        mZhiboGridView.setPresenter(this);
        // The view receives the base class's loader here, so it can request pages itself.
        mZhiboGridView.setDataLoader(mDataLoader);
    }

    @Override
    public void onCreate() {
    }

    /**
     * Unlike the video grid, there is no connectivity check; the activity opens even offline.
     */
    @Override
    public void onClick(VideoDetailBean videoDetailBean) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "SiteScene");
        jsonObject.addProperty("siteurl", videoDetailBean.getUrl());
        jsonObject.addProperty("sitetitle", videoDetailBean.getName());

        Bundle bundle = new Bundle();
        bundle.putString("param", jsonObject.toString());
        // The activityFrom value 1 is the same one HotVideoIPPresenter passes as the
        // UnityEntryEvent's last argument.
        bundle.putInt("activityFrom", 1);
        bundle.putString("titleFrom", videoDetailBean.getName());
        mZhiboGridView.startActivity(bundle);

        // The same -1 test as in the video grid: any other subject id reports topic content, and
        // -1 reports a live click with a fixed label.
        if (mSubjectIdFrom != -1) {
            EventBus.getDefault().post(new SecondaryStatisticEvent.HomeTopicContentItemClick(videoDetailBean.getName(),
                    videoDetailBean.getId(), mSubjectIdFrom, mStrSubjectFrom));
        } else {
            EventBus.getDefault().post(new SecondaryStatisticEvent.VRLiveItemClick("VR直播",
                    videoDetailBean.getName(), videoDetailBean.getId()));
        }
    }

    @Override
    public void start() {}

    @Override
    protected IModel setupModel() {
        APIListCacheModel apiListCacheModel = new APIListCacheModel(APIList.zhiboAPIUrl,
                new TypeToken<APIBean<VideoDetailBean>>() {},
                VideoDetailBean.class, null);
        apiListCacheModel.setPageSize(mZhiboGridView.getPageSize());
        return apiListCacheModel;
    }
}
