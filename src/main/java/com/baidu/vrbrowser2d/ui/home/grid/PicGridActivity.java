/*
 * Shows items from APIList.picAPIUrl in the default two-column grid, each row holding a thumbnail
 * sized to a 160:89 ratio and a description. PicAdapter creates PicViewHolder rows, and the click
 * listener calls the holder at the clicked position. A click hands a JSON scene description with
 * the item's url and name to UnityEntrance, then sends a topic click report when onCreate read a
 * numeric topic_id, or a picture click report otherwise.
 */
package com.baidu.vrbrowser2d.ui.home.grid;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APIListCacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser2d.ui.unity.UnityEntrance;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class PicGridActivity extends CommonGridActivity {
    /**
     * Hides the base TAG, so this class's logs carry its own tag.
     */
    private static final String TAG = "PicGridActivity";

    private String strSubjectFrom;
    /**
     * Stays -1 unless onCreate parses a numeric topic_id.
     */
    private int subjectIdFrom = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != getIntent()) {
            strSubjectFrom = getIntent().getStringExtra("topic_subject");
            // topic_id is read as a String, as the base class reads it. A missing, blank or
            // non-numeric extra leaves -1.
            subjectIdFrom = getTopicIdExtra();
            LogUtils.d(TAG, String.format("strSubjectFrom=%s, subjectIdFrom=%d", strSubjectFrom, subjectIdFrom));
        }
    }

    @Override
    protected BaseQuickAdapter setupAdapter() {
        // Unlike the film grid, no data loader is handed to this adapter.
        return new PicAdapter(R.layout.pic_grid_item, null);
    }

    @Override
    protected IModel setupModel() {
        APIListCacheModel model = new APIListCacheModel(APIList.picAPIUrl, new TypeToken<APIBean<VideoDetailBean>>(){}, VideoDetailBean.class, null);
        // With the default two columns getPageSize gives 20.
        model.setPageSize(getPageSize());
        return model;
    }

    @Override
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return (new BaseRecyclerViewFrameLayout.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Casts the holder at that layout position; PicAdapter creates only PicViewHolder
                // rows.
                PicViewHolder picViewHolder = (PicViewHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
                picViewHolder.onClick(PicGridActivity.this);
            }
        });
    }

    class PicAdapter extends UniqueAdapter {

        public PicAdapter(@LayoutRes int layoutResId, @Nullable List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            return new PicViewHolder(getItemView(layoutResId, parent));
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, VideoDetailBean videoDetailBean) {
            ((PicViewHolder)baseViewHolder).onBind(videoDetailBean);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    class PicViewHolder extends BaseViewHolder {

        /**
         * Set in onBind and read by onClick, so a holder must be bound before it is clicked.
         */
        private VideoDetailBean mVideoDetailBean;

        public PicViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(VideoDetailBean bean) {
            mVideoDetailBean = bean;
            final NetworkImageView img = (NetworkImageView) getView(R.id.pic_image);
            // The height is set in a posted runnable because the width is only known after layout;
            // a 320 px wide image gets 320 * 89 / 160 = 178 px, with integer division dropping any
            // fraction.
            img.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    layoutParams.height = img.getWidth() * 89 / 160;
                    img.setLayoutParams(layoutParams);
                }
            });
            // Needs at least one big thumbnail, as only the first is loaded.
            DownloadManager
                    .getInstance()
                    .DisplayImage(
                            bean.getBigThumbnails().get(0),
                            img,
                            R.mipmap.video_grid_view_default_icon,
                            R.mipmap.video_grid_view_default_icon);

            setText(R.id.pic_desc, bean.getDesc());
        }

        /**
         * No network check runs here; the launch and the report happen on every click.
         */
        public void onClick(Activity activity) {
            // The JSON object goes in as a single string under param, naming SiteScene with the
            // item's url and title.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("scene", "SiteScene");
            jsonObject.addProperty("siteurl", mVideoDetailBean.getUrl());
            jsonObject.addProperty("sitetitle", mVideoDetailBean.getName());
            Bundle extras = new Bundle();
            extras.putString("param", jsonObject.toString());
            extras.putInt("activityFrom", 1);
            extras.putString("titleFrom", mVideoDetailBean.getName());
            UnityEntrance.getInstance().startWithGuide(PicGridActivity.this, extras, UnityEntrance.DEFAULT_REQUESTCODE);

            // -1 means no numeric topic id came in, so the click is reported as a panoramic picture
            // click.
            if (-1 != subjectIdFrom) {
                // Sends the topic id and topic subject read in onCreate.
                RepoterProxy.reportHomeTopicContentItemClick(
                        mVideoDetailBean.getName(),
                        mVideoDetailBean.getId(),
                        subjectIdFrom,
                        strSubjectFrom);
            } else {
                // Otherwise the click is reported with the item's name and id only, without a sort
                // id.
                RepoterProxy.reportPanoramicPicItemClick(
                        "全景图片",
                        mVideoDetailBean.getName(),
                        mVideoDetailBean.getId());
            }
        }
    }
}
