/*
 * Shows hot sites in three five-column grids for video, picture and news sites, all filled from
 * one load of the shared hot-site model in HeartbeatModels. onCreate builds each grid with its
 * adapter, empty backing list and tap handler, then starts the load. The load listener regroups
 * the returned sites by type into the three lists and gives each list to its adapter. A tap opens
 * the site in LandscapeSwitchGuideActivity with a JSON scene parameter and reports the click.
 */
package com.baidu.vrbrowser.ui.home.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.sw.library.utils.DataCovert;
import com.baidu.vrbrowser.HeartbeatModels;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.SiteBean;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser.ui.common.model.IModel;
import com.baidu.vrbrowser.ui.common.model.OnModelLoadedListener;
import com.baidu.vrbrowser2d.ui.common.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser.ui.others.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonObject;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class SiteGridActivity extends SimpleAppBarActivity {

    /**
     * The three lists are parallel and indexed alike: 0 video, 1 picture, 2 news, following the
     * view id order set in onCreate.
     */
    private ArrayList<RecyclerView> mRecyclerViews;
    private ArrayList<SiteAdapter> mAdapters;
    private ArrayList<ArrayList<SiteBean>> mDatas;

    /**
     * Runs when the hot-site model finishes a fresh load; it reads the lists filled in onCreate.
     */
    private OnModelLoadedListener mModelLoadedListener = new OnModelLoadedListener() {

        @Override
        public void onLoadNewComplete(IModel m, String err, List data) {

            // On an error or null data nothing changes, so the grids keep showing what they had.
            if (err == null && data != null) {

                // The same list objects are cleared and refilled on each load, so sites from an
                // earlier load are not carried over.
                for (int i = 0; i < mDatas.size(); i++) {
                    mDatas.get(i).clear();
                }

                // 按站点类型分到视频、图片、资讯三个列表
                for (Object o: data) {

                    // Sites that are null, have no type, or have a type other than video, pic or
                    // news are left out of every grid.
                    SiteBean siteBean = (SiteBean) o;

                    if (siteBean != null) {
                        String siteType = siteBean.getSiteType();
                        if (siteType != null) {
                            if (siteType.equals("video")) {
                                mDatas.get(0).add(siteBean);
                            } else if (siteType.equals("pic")) {
                                mDatas.get(1).add(siteBean);
                            } else if (siteType.equals("news")) {
                                mDatas.get(2).add(siteBean);
                            }
                        }
                    }
                }

                // Each adapter gets the list with its own index, so the grouping above decides
                // which grid shows a site.
                for (int i = 0; i < mAdapters.size(); i++) {
                    mAdapters.get(i).setNewData(mDatas.get(i));
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of these ids fixes the index meaning used by the load listener.
        int[] ids = new int[]{R.id.list_video, R.id.list_pic, R.id.list_news};
        mRecyclerViews = new ArrayList<>(ids.length);
        mAdapters = new ArrayList<>(ids.length);
        mDatas = new ArrayList<>(ids.length);

        for (int i = 0; i < ids.length; i++) {

            final RecyclerView recyclerView = (RecyclerView) findViewById(ids[i]);
            // Setup stops at the first view id not found in the layout, and the hot-site load is
            // then not started.
            if (recyclerView == null) {
                return;
            }

            // Every grid uses five columns.
            GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
            recyclerView.setLayoutManager(layoutManager);

            // No horizontal spacing, and 24 dp between rows converted to pixels.
            CommonSpacesItemDecoration itemDecoration = new CommonSpacesItemDecoration(0, (int) DataCovert.dp2px(24));
            recyclerView.addItemDecoration(itemDecoration);

            SiteAdapter adapter = new SiteAdapter(R.layout.site_grid_item, null);
            recyclerView.setAdapter(adapter);

            // Each grid's backing list starts empty and is added at the same index as its view and
            // adapter.
            ArrayList<SiteBean> data = new ArrayList<SiteBean>();

            recyclerView.addOnItemTouchListener(new OnItemClickListener() {
                @Override
                public void SimpleOnItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                    // Looks up the holder at the tapped layout position in this grid and lets it
                    // open the site.
                    SiteViewHolder vh = (SiteViewHolder)recyclerView.findViewHolderForLayoutPosition(i);
                    vh.onClick(SiteGridActivity.this);
                }
            });

            mRecyclerViews.add(recyclerView);
            mAdapters.add(adapter);
            mDatas.add(data);
        }

        // The load starts only after all three grids are registered, because the listener indexes
        // into the lists by position.
        HeartbeatModels.sHotSiteModel.loadNewData(mModelLoadedListener);
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.activity_site_grid;
    }


    /**
     * Creates a SiteViewHolder for every row, so the cast in convert always holds.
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
        protected void convert(BaseViewHolder baseViewHolder, SiteBean siteBean) {
            ((SiteViewHolder)baseViewHolder).onBind(siteBean);
        }
    }

    class SiteViewHolder extends BaseViewHolder {

        /**
         * Holds the site last bound to this row so a tap opens that site.
         */
        private SiteBean mSiteBean;

        public SiteViewHolder(View v) {
            super(v);
        }

        public void onBind(SiteBean siteBean) {

            mSiteBean = siteBean;

            NetworkImageView iv = getView(R.id.iv);
            // Shows the site's icon URL, with the same default icon used both while loading and on
            // error.
            DownloadManager.getInstance().DisplayImage(mSiteBean.getIconUrl(), iv, R.mipmap.home_site_default_icon, R.mipmap.home_site_default_icon);

            setText(R.id.tv, siteBean.getName());
        }

        public void onClick(Activity act) {

            // Unlike the picture grid, the user agent and hover flag come straight from the site
            // entry instead of a lookup by URL.
            JsonObject json = new JsonObject();
            json.addProperty("scene", "SiteScene");
            json.addProperty("siteurl", mSiteBean.getSiteUrl());
            json.addProperty("sitetitle", mSiteBean.getName());
            json.addProperty("siteua", mSiteBean.getUA());
            json.addProperty("hoverable", mSiteBean.isHoverable());

            Intent intent = new Intent(act, LandscapeSwitchGuideActivity.class);
            intent.putExtra("param", json.toString());
            intent.putExtra("activityFrom", 1);
            intent.putExtra("titleFrom", mSiteBean.getName());
            // Resolves to the enclosing activity's startActivity, because this holder is an inner
            // class; the passed activity only builds the intent.
            startActivity(intent);

            // The click is reported with the site's type, name and URL.
            RepoterProxy.reportHotSiteItemClick(mSiteBean.getSiteType(), mSiteBean.getName(),
                    mSiteBean.getSiteUrl());
        }
    }
}
