/*
 * Shows a grid of VR live streams and opens the tapped one in the landscape guide screen. Items
 * come from a cached paged model on the live API and pass through ZhiboAdapter, which drops
 * repeated IDs via UniqueAdapter, before ZhiboViewHolder draws them. onCreate hands the inherited
 * data loader to the adapter, so a page made mostly of repeats triggers another load. Each holder
 * keeps the bean from its last onBind, and onClick reads that bean to build the launch parameters
 * and the click report.
 */
package com.baidu.vrbrowser.ui.home.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.vrbrowser.HeartbeatModels;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.bean.APIBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.bean.XBaseBean;
import com.baidu.vrbrowser.constant.APIList;
import com.baidu.vrbrowser.ui.common.model.APIListCacheModel;
import com.baidu.vrbrowser.ui.common.model.IModel;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser.ui.others.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.image.NetworkImageView;

import java.net.URLDecoder;
import java.util.List;

public class ZhiboGridActivity extends CommonGridActivity {

    /**
     * The loader is attached after super.onCreate, the base screen's own setup. Without it,
     * UniqueAdapter never asks for extra pages. The cast holds because setupAdapter returns a
     * ZhiboAdapter.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ZhiboAdapter) mAdapter).setDataLoader(mDataLoader);//将mDataLoader设置给mAdapter
    }

    @Override
    protected BaseQuickAdapter setupAdapter() {
        return new ZhiboAdapter(R.layout.zhibo_grid_item, null);
    }

    @Override
    protected IModel setupModel() {
        APIListCacheModel model = new APIListCacheModel(APIList.zhiboAPIUrl, new TypeToken<APIBean<VideoDetailBean>>(){}, VideoDetailBean.class, null);
        model.setPageSize(getPageSize());
        return model;
    }

    @Override
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return new BaseRecyclerViewFrameLayout.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Valid cast, since ZhiboAdapter creates only ZhiboViewHolder rows.
                ZhiboViewHolder zhiboViewHolder = (ZhiboViewHolder)mRecyclerView.findViewHolderForLayoutPosition(position);
                zhiboViewHolder.onClick(ZhiboGridActivity.this);
            }
        };
    }

    /**
     * Uses the wide horizontal spacing dimension in place of the base value.
     */
    @Override
    protected int getSpacingHor() {
        return getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_wide_spacing_hor);
    }

    class ZhiboAdapter extends UniqueAdapter {
        public ZhiboAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }
        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            return new ZhiboViewHolder(getItemView(layoutResId, parent));
        }
        @Override
        protected void convert(BaseViewHolder baseViewHolder, VideoDetailBean videoDetailBean) {
            ZhiboViewHolder zhiboAlbumViewHolder = (ZhiboViewHolder)baseViewHolder;
            zhiboAlbumViewHolder.onBind(videoDetailBean);
        }
    }

    class ZhiboViewHolder extends BaseViewHolder {

        /**
         * Set by onBind and read by onClick, so a holder must be bound before it is clicked.
         */
        private VideoDetailBean mVideoDetailBean;
        public ZhiboViewHolder(View view) {
            super(view);
        }

        public void onBind(VideoDetailBean videoDetailBean) {
            mVideoDetailBean = videoDetailBean;

            NetworkImageView img = getView(R.id.zhibo_image);
            // Only the first big thumbnail is shown, so that list needs at least one entry. The
            // default icon is passed for both image fallbacks.
            DownloadManager.getInstance().DisplayImage(videoDetailBean.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            String actorName = null;
            try
            {
                // Decoding as UTF-8 turns "a%20b" or "a+b" into "a b". If decoding throws, the raw
                // name is shown.
                actorName = URLDecoder.decode(videoDetailBean.getName(),"utf-8");
            }
            catch (Exception e)
            {
                actorName = videoDetailBean.getName();
            }
            setText(R.id.zhibo_actor_name, actorName);
            setText(R.id.zhibo_play_count, String.valueOf(videoDetailBean.getPlayCount()));
        }

        /**
         * Builds a JSON parameter describing the stream as a site scene and starts
         * LandscapeSwitchGuideActivity with it. The Intent uses the given activity as context but
         * is started through the enclosing ZhiboGridActivity.
         */
        public void onClick(Activity activity) {
            JsonObject param = new JsonObject();
            param.addProperty("scene", "SiteScene");
            param.addProperty("siteurl",  mVideoDetailBean.getUrl());
            // The title uses the raw name, not the decoded text shown in the grid.
            param.addProperty("sitetitle", mVideoDetailBean.getName());

            // Defaults used when no per-site entry exists: an empty user agent and not hoverable.
            String siteua = "";
            boolean hoverable = false;
            XBaseBean xBaseBean = HeartbeatModels.getXBaseBean(mVideoDetailBean.getUrl());
            if (xBaseBean != null) {
                // An entry with a null UA still leaves siteua empty, while hoverable is copied as
                // is.
                if (xBaseBean.getUa() != null) {
                    siteua = xBaseBean.getUa();
                }
                hoverable = xBaseBean.isHoverable();
            }

            param.addProperty("siteua", siteua);
            param.addProperty("hoverable", hoverable);

            Intent intent = new Intent(activity,LandscapeSwitchGuideActivity.class);
            // The whole parameter object travels as one JSON string extra, next to activityFrom
            // fixed at 1 and the item name as title.
            intent.putExtra("param", param.toString());
            intent.putExtra("activityFrom", 1);
            intent.putExtra("titleFrom", mVideoDetailBean.getName());
            startActivity(intent);

            // Reported after the launch with a fixed label, the item name and its ID.
            RepoterProxy.reportVRLiveItemClick("VR直播", mVideoDetailBean.getName(), mVideoDetailBean.getId());
        }

    }
}
