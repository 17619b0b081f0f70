/*
 * Shows hot sites in three five-column grids, for video, picture and news, and opens the tapped
 * site in the Unity scene. onCreateView builds the three grids and starts a load from the shared
 * hot-site model. mModelLoadedListener sorts the result into per-section lists and pushes them to
 * the adapters. Event-bus subscriptions retry the load on page entry or when the network comes
 * back. Retries stop once loadSuccess is set by a successful load.
 */
package com.baidu.vrbrowser2d.ui.home.grid;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.sw.library.app.BaseFragment;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.SiteBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.HeartbeatModels;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.report.events.NavigatePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.common.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.ui.unity.UnityEntrance;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonObject;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SiteGridFragment extends BaseFragment {
    private static final String TAG = "SiteGridFragment";
    /**
     * Parallel lists indexed 0 = video, 1 = pic, 2 = news, following the order of recyclerViewIDs;
     * the listener relies on these indexes.
     */
    private ArrayList<RecyclerView> mRecyclerViews;
    private ArrayList<SiteAdapter> mAdapters;
    private ArrayList<ArrayList<SiteBean>> mDatas;
    private RelativeLayout mTitleBar;
    /**
     * Set only by a successful load and never cleared, so reloadData stops retrying after the
     * first success.
     */
    private Boolean loadSuccess = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_site_grid, container, false);
        mTitleBar = (RelativeLayout) view.findViewById(R.id.title_bar);
        int[] recyclerViewIDs = {R.id.list_video, R.id.list_pic, R.id.list_news};
        mRecyclerViews = new ArrayList<>(recyclerViewIDs.length);
        mAdapters = new ArrayList<>(recyclerViewIDs.length);
        mDatas = new ArrayList<>(recyclerViewIDs.length);
        for (int i = 0; i < recyclerViewIDs.length; i++) {
            RecyclerView recyclerView = (RecyclerView) view.findViewById(recyclerViewIDs[i]);
            // If a grid is missing from the layout, the method returns before starting the model
            // load, leaving only the grids found so far in the lists.
            if (recyclerView == null) return view;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
            recyclerView.setLayoutManager(gridLayoutManager);
            CommonSpacesItemDecoration commonSpacesItemDecoration = new CommonSpacesItemDecoration(0, (int) DataCovert.dp2px(24.0F));
            recyclerView.addItemDecoration(commonSpacesItemDecoration);
            // The adapter starts with no data; rows arrive later through setNewData in the load
            // listener.
            SiteAdapter siteAdapter = new SiteAdapter(R.layout.site_grid_item, null);
            recyclerView.setAdapter(siteAdapter);
            // One list per section, reused across loads: the listener clears it and refills it,
            // then hands the same instance to the adapter.
            ArrayList<SiteBean> data = new ArrayList<SiteBean>();
            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    // Looks up the holder at the tapped layout position and lets it start the site
                    // and report the click.
                    SiteViewHolder siteViewHolder = (SiteViewHolder) recyclerView.findViewHolderForLayoutPosition(i);
                    siteViewHolder.onClick(getActivity());
                }
            });
            mRecyclerViews.add(recyclerView);
            mAdapters.add(siteAdapter);
            mDatas.add(data);
        }
        // The result arrives asynchronously in mModelLoadedListener.
        HeartbeatModels.sHotSiteModel.loadNewData(mModelLoadedListener);
        return view;
    }

    /**
     * On an error string or a null list nothing changes, so the old rows stay and loadSuccess
     * stays false. A later reload can then retry. For a list of [video A, news B, type "game" C],
     * the result is video [A], pic [], news [B]; C is dropped.
     */
    private OnModelLoadedListener mModelLoadedListener =  new OnModelLoadedListener() {
        @Override
        public void onLoadNewComplete(IModel iModel, String errStr, List list) {
            //更新数据
            if (errStr == null && list != null) {
                //清空数据
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).clear();
                }
                for (Object object: list) {
                    // Every element is cast to SiteBean; any other type would throw
                    // ClassCastException.
                    SiteBean siteBean = (SiteBean) object;
                    if (siteBean == null) continue;
                    String siteType = siteBean.getSiteType();
                    if (siteType == null) continue;
                    if (siteType.equals("video")) {
                        mDatas.get(0).add(siteBean);
                    } else if (siteType.equals("pic")) {
                        mDatas.get(1).add(siteBean);
                    } else if (siteType.equals("news")) {
                        mDatas.get(2).add(siteBean);
                    }
                }
                //刷新列表
                for (int i = 0; i < mAdapters.size(); i++) {
                    // Index i of mAdapters matches index i of mDatas, so each grid gets its own
                    // section list.
                    mAdapters.get(i).setNewData(mDatas.get(i));
                }
                loadSuccess = true;
            }
        }
    };
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events reach the fragment for its
        // whole lifetime, not only while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * ASYNC delivery runs this on a background thread, for the navigation page's Enter event.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEnterNavigatePage(NavigatePageStatisticEvent.Enter event) {
        LogUtils.d(TAG, String.format("Enter"));
        reloadData();
    }

    public void showTitleBar(boolean show) {
        // mTitleBar is null until onCreateView has run, so calls made earlier do nothing.
        if (mTitleBar != null) {
            if (show) {
                mTitleBar.setVisibility(View.VISIBLE);
            } else {
                // GONE also frees the bar's layout space, unlike INVISIBLE.
                mTitleBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * POSTING runs this on whatever thread posted the connectivity event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNetworkStatusChanged(ConnectivityChangedEvent event) {
        LogUtils.d(TAG, String.format("onNetworkStatusChanged"));
        Boolean bAvailable = NetworkHelper.isNetworkAvailable();
        // A connectivity change that leaves no network does not trigger a retry.
        if (bAvailable) {
            reloadData();
        }
    }

    // Reloads only while no load has succeeded yet
    private void reloadData() {
        if (!loadSuccess) {
            // The shared model's restart is called before asking it for new data again through the
            // same listener.
            HeartbeatModels.sHotSiteModel.restart();
            HeartbeatModels.sHotSiteModel.loadNewData(mModelLoadedListener);
        }
    }

    /**
     * Keeps the bean from the last onBind so that onClick can use it; onClick needs onBind to have
     * run first.
     */
    class SiteViewHolder extends BaseViewHolder {
        private SiteBean mSiteBean;

        public SiteViewHolder(View view) {
            super(view);
        }

        public void onBind(final SiteBean siteBean) {
            mSiteBean = siteBean;
            NetworkImageView img = getView(R.id.iv);
            // The same default icon is passed for both fallback image arguments.
            DownloadManager.getInstance().DisplayImage(mSiteBean.getIconUrl(), img, R.mipmap.home_site_default_icon, R.mipmap.home_site_default_icon);
            setText(R.id.tv, siteBean.getName());
        }

        public void onClick(Activity activity) {
            // Packs the site's URL, title, user agent and hover flag into one JSON string under
            // "param" for the Unity scene.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("scene", "SiteScene");
            jsonObject.addProperty("siteurl", mSiteBean.getSiteUrl());
            jsonObject.addProperty("sitetitle", mSiteBean.getName());
            jsonObject.addProperty("siteua", mSiteBean.getUA());
            jsonObject.addProperty("hoverable", mSiteBean.isHoverable());
            Bundle bundle = new Bundle();
            bundle.putString("param", jsonObject.toString());
            bundle.putInt("activityFrom", 1);
            bundle.putString("titleFrom", mSiteBean.getName());
            // The click is reported only after the Unity start call returns.
            UnityEntrance.getInstance().startWithGuide(activity, bundle, UnityEntrance.DEFAULT_REQUESTCODE);
            //上报
            RepoterProxy.reportHotSiteItemClick(mSiteBean.getSiteType(), mSiteBean.getName(), mSiteBean.getSiteUrl());
        }
    }

    /**
     * Creates SiteViewHolder instances, which is what lets convert cast its holder safely.
     */
    class SiteAdapter extends BaseQuickAdapter<SiteBean> {
        public SiteAdapter(int layoutResId, List<SiteBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            return new SiteViewHolder(getItemView(layoutResId, parent));
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, SiteBean item) {
            ((SiteViewHolder)baseViewHolder).onBind(item);
        }
    }
}
