/*
 * Loads the hot-site list through a shared heartbeat model and routes site taps to the view.
 * Creating the view triggers the first load and registers on the event bus. After that,
 * navigate-page entries and connectivity changes each trigger a reload, but only while no load has
 * yet succeeded. The listener passes every result to the view and sets loadSuccess on the first
 * result with no error and a list, after which reloads stop. Destruction unregisters from the bus.
 */
package com.baidu.vrbrowser2d.ui.home.sitegrid;

import android.os.Bundle;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.SiteBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.HeartbeatModels;
import com.baidu.vrbrowser.report.events.NavigatePageStatisticEvent;
import com.baidu.vrbrowser.report.events.SecondaryStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;
import com.google.gson.JsonObject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SiteGridPresenter implements SiteGridContract.Presenter {

    private static final String TAG = "SiteGrid";
    private SiteGridContract.View mView;
    /**
     * Only ever set to true, so once one load succeeds every later reload trigger does nothing.
     */
    private Boolean loadSuccess = false;

    public SiteGridPresenter(SiteGridContract.View view) {
        mView = view;
        mView.setPresenter(this);

        // Entering the hot-site page is reported once per presenter, at construction time.
        EventBus.getDefault().post(new SecondaryStatisticEvent.EnterHotSite());
    }

    @Override
    public void start() {

    }

    @Override
    public void onDestory() {
        // Undoes the registration made in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateView() {
        HeartbeatModels.sHotSiteModel.loadNewData(mModelLoadedListener);
        // Guarded because a fragment's view can be created more than once, and EventBus throws
        // when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(SiteBean siteBean) {
        
        JsonObject paramObj = new JsonObject();
        paramObj.addProperty("scene", "SiteScene");
        paramObj.addProperty("siteurl", siteBean.getSiteUrl());
        paramObj.addProperty("sitetitle", siteBean.getName());
        paramObj.addProperty("siteua", siteBean.getUA());
        paramObj.addProperty("hoverable", siteBean.isHoverable());

        Bundle bundle = new Bundle();
        bundle.putString("param", paramObj.toString());
        bundle.putInt("activityFrom", 1);
        bundle.putString("titleFrom", siteBean.getName());
        
        // Only a non-empty url opens the web view, but the click statistic below is posted either
        // way.
        if (siteBean.getSiteUrl() != null && siteBean.getSiteUrl().length() > 0) {
            mView.startActivity(siteBean.getSiteUrl());
        }

        EventBus.getDefault().post(new SecondaryStatisticEvent.HotSiteItemClick(siteBean.getSiteType(), siteBean.getName(), siteBean.getSiteUrl()));
    }

    /**
     * ASYNC delivers this on a background thread, so the reload starts off the thread that posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEnterNavigatePage(NavigatePageStatisticEvent.Enter event) {

        LogUtils.d(TAG, String.format("Enter"));
        reloadData();
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNetworkStatusChanged(ConnectivityChangedEvent event) {
        LogUtils.d(TAG, String.format(("onNetworkStatusChanged")));

        // POSTING runs this on the posting thread; only a change that leaves the network available
        // triggers a reload.
        boolean isAvailable = NetworkHelper.isNetworkAvailable();
        if (isAvailable) {
            reloadData();
        }
    }

    /**
     * Skipped once loadSuccess is set; otherwise the shared model is restarted and asked again for
     * new data with the same listener.
     */
    private void reloadData() {
        if (!loadSuccess) {
            HeartbeatModels.sHotSiteModel.restart();
            HeartbeatModels.sHotSiteModel.loadNewData(mModelLoadedListener);
        }
    }
    
    private OnModelLoadedListener mModelLoadedListener = new OnModelLoadedListener() {
        @Override
        public void onLoadNewComplete(IModel model, String error, List data) {
            // The view hears of every result, failed ones included, and ignores those with an
            // error or no list.
            mView.onLoadNewComplete(error, data);

            // Same success test the view applies, so loadSuccess becomes true exactly when the
            // view has taken the data.
            if (error == null && data != null) {
                loadSuccess = true;
            }
        }
    };
}
