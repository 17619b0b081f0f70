/*
 * Shows video items in a three-column grid paged from APIList.filmAPIUrl, binding each item's
 * thumbnail, type tag, score and name. FilmAdapter creates a FilmViewHolder for every row, and the
 * listener from setupOnClickListener looks up that holder by position and calls its onClick.
 * onCreate reads the topic extras after the base setup, and onClick uses them to choose which
 * click report to send after opening VideoPreviewDetailActivity with the clicked id and the ids of
 * every loaded item.
 */
package com.baidu.vrbrowser2d.ui.home.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APIListCacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.report.constant.ReportConst;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class FilmGridActivity extends CommonGridActivity {

    /**
     * Stays -1 until onCreate reads a numeric topic_id; decides which report onClick sends.
     */
    private int subjectIdFrom = -1;
    private String strSubjectFrom;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base onCreate creates mAdapter and mDataLoader and starts the first refresh, so the
        // adapter cast and loader hand-off that follow rely on it running first.
        super.onCreate(savedInstanceState);
        ((FilmAdapter)mAdapter).setDataLoader(mDataLoader);
        if (null != getIntent()) {
            strSubjectFrom = getIntent().getStringExtra("topic_subject");
            // The base class reads topic_id as a String extra, and it is read the same way here. If
            // the extra is missing, blank or not a number, subjectIdFrom stays -1.
            subjectIdFrom = getTopicIdExtra();
            LogUtils.d(TAG, String.format("strSubjectFrom=%s, subjectIdFrom=%d", strSubjectFrom, subjectIdFrom));
        }
    }

    @Override
    protected int getSpanCount() {
        // Three columns make getPageSize return 18 and getSpacingHor pick the wide spacing.
        return 3;
    }

    @Override
    protected BaseQuickAdapter setupAdapter() {
        // Starts with no data; items arrive through the data loader.
        return new FilmAdapter(R.layout.video_video_tag_grid_item, null);
    }

    @Override
    protected IModel setupModel() {
        APIListCacheModel model = new APIListCacheModel(APIList.filmAPIUrl, new TypeToken<APIBean<VideoDetailBean>>(){}, VideoDetailBean.class, null);
        model.setPageSize(getPageSize());
        return model;
    }

    @Override
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return (new BaseRecyclerViewFrameLayout.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The holder at the clicked layout position carries the bean it was last bound to,
                // which onClick uses.
                FilmViewHolder filmViewHolder = (FilmViewHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
                filmViewHolder.onClick(FilmGridActivity.this);
            }
        });
    }

    /**
     * Creates FilmViewHolder rows so that the casts in convert and in the click listener hold.
     */
    class FilmAdapter extends UniqueAdapter {

        public FilmAdapter(@LayoutRes int layoutResId, @Nullable List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            return new FilmViewHolder(getItemView(layoutResId, parent));
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, VideoDetailBean videoDetailBean) {
            ((FilmViewHolder) baseViewHolder).onBind(videoDetailBean);
        }
    }

    public class FilmViewHolder extends BaseViewHolder {

        /**
         * Set in onBind and read by onClick, so a holder must be bound before it is clicked.
         */
        private VideoDetailBean mVideoDetailBean;

        public FilmViewHolder(View itemView) {
            super(itemView);
        }

        public void onBind(VideoDetailBean bean) {
            mVideoDetailBean = bean;
            NetworkImageView img = (NetworkImageView) getView(R.id.video_video_image);

            // Uses the first big thumbnail, so each bean needs at least one; the grid default icon
            // fills both fallback slots.
            DownloadManager
                    .getInstance()
                    .DisplayImage(
                            bean.getBigThumbnails().get(0),
                            img,
                            R.mipmap.video_grid_view_default_icon,
                            R.mipmap.video_grid_view_default_icon);

            TextView tvTypeTag = (TextView) getView(R.id.video_video_type_tag);

            // No tag is shown for an empty type or NORMAL_2D.
            if (!TextUtils.isEmpty(bean.getType()) && !bean.getType().equals("NORMAL_2D")) {
                tvTypeTag.setVisibility(View.VISIBLE);
                String typeStr = "";
                // The left-right and top-bottom 3D variants share one label; a type not listed
                // keeps typeStr empty, and the check below then hides the tag.
                switch (bean.getType()) {
                    case "FULL_2D":
                        typeStr = "全景";
                        break;
                    case "NORMAL_3D_LR":
                    case "NORMAL_3D_TB":
                        typeStr = "3D";
                        break;
                    case "FULL_3D_LR":
                    case "FULL_3D_TB":
                        typeStr = "3D全景";
                        break;
                }

                if (typeStr.equals("")) {
                    tvTypeTag.setVisibility(View.GONE);
                } else {
                    tvTypeTag.setText(typeStr);
                }
            } else {
                tvTypeTag.setVisibility(View.GONE);
            }

            TextView tvPointTag = (TextView) getView(R.id.video_video_point_tag);
            if (!TextUtils.isEmpty(bean.getScore())) {
                tvPointTag.setVisibility(View.VISIBLE);
                String pt = bean.getScore();
                // A one-character score or "10" gets ".0" appended, so "8" shows as "8.0" and "10"
                // as "10.0", while "8.5" stays as is.
                if (null != pt && (pt.length() == 1 || pt.equals("10"))) {
                    pt += ".0";
                }
                tvPointTag.setText(pt);
            } else {
                tvPointTag.setVisibility(View.GONE);
            }

            TextView name = (TextView) getView(R.id.video_video_name);
            name.setText(bean.getName());

            TextView desc = (TextView) getView(R.id.video_video_short_desc);
            // The short description view is hidden for every item in this grid.
            desc.setVisibility(View.GONE);

        }

        public void onClick(Activity activity) {
            // Without a network only a toast is shown; nothing is opened or reported.
            if (!NetworkHelper.isNetworkAvailable()) {
                Toast.makeText(activity, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("videoId", mVideoDetailBean.getId());
                bundle.putInt("pageFrom", ReportConst.PAGE_FROM_HOME_FILM);
                bundle.putInt("sortId", mVideoDetailBean.getSortId());
                bundle.putString("videoName", mVideoDetailBean.getName());
                Intent intent = new Intent(activity, VideoPreviewDetailActivity.class);
                ArrayList<Integer> idList = new ArrayList<>();
                // Collects ids in adapter order from all data the adapter holds, including every
                // page loaded so far.
                for (VideoDetailBean videoDetailBean : (List<VideoDetailBean>)mAdapter.getData()) {
                    idList.add(videoDetailBean.getId());
                }
                // An ArrayList is Serializable, so this calls the Serializable overload of putExtra.
                intent.putExtra("videoIdList", idList);
                // putExtras merges the bundle into the intent's extras, so videoIdList and the
                // bundle values travel together.
                intent.putExtras(bundle);
                activity.startActivity(intent);

                // -1 means no numeric topic id came in, so the click is reported as a plain video
                // click.
                if (-1 != subjectIdFrom) {
                    RepoterProxy.reportHomeTopicContentItemClick(
                            mVideoDetailBean.getName(),
                            mVideoDetailBean.getId(),
                            subjectIdFrom,
                            strSubjectFrom);
                } else {
                    // This report also carries the video's sort id along with its name and id.
                    RepoterProxy.reportVideoItemClick(
                            "影视大片",
                            mVideoDetailBean.getName(),
                            mVideoDetailBean.getId(),
                            mVideoDetailBean.getSortId());
                }
            }
        }
    }

}
