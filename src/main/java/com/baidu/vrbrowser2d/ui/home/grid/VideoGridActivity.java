/*
 * Lists recommended VR videos in a grid, paged from an API cache model whose page size comes from
 * the base activity. Its adapter drops videos whose id already appears. Tapping a video opens the
 * preview detail screen with the ids of all loaded videos and reports the click. Topic extras read
 * in onCreate select which report is sent.
 */
package com.baidu.vrbrowser2d.ui.home.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class VideoGridActivity extends CommonGridActivity {
    private static final String TAG = "VideoGridActivity";
    private String strSubjectFrom;
    /**
     * -1 means the screen was not opened from a topic, which sends the hot-recommend report
     * instead.
     */
    private int subjectIdFrom = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            strSubjectFrom = getIntent().getStringExtra("topic_subject");
            subjectIdFrom = getTopicIdExtra();
            LogUtils.d(TAG, String.format("strSubjectFrom=%s, subjectIdFrom=%d", strSubjectFrom, subjectIdFrom));
        }
    }

    @Override
    protected BaseQuickAdapter setupAdapter() {
        return new VideoAdapter(R.layout.video_video_tag_grid_item, null);
    }

    @Override
    protected IModel setupModel() {
        // The request URL is built from the "VR" and "推荐" arguments, and the TypeToken lets the
        // model parse the response into APIBean of VideoDetailBean.
        APIListCacheModel model = new APIListCacheModel(APIList.getVideoAPIUrl("VR","推荐"),
                new TypeToken<APIBean<VideoDetailBean>>(){}, VideoDetailBean.class, null);
        model.setPageSize(getPageSize());
        return model;
    }

    @Override
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return new BaseRecyclerViewFrameLayout.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Resolves the holder at the tapped layout position and delegates the click to it.
                final VideoGridActivity.VideoViewHolder videoViewHolder = (VideoGridActivity.VideoViewHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
                videoViewHolder.onClick(VideoGridActivity.this);
            }
        };
    }

    public class VideoViewHolder extends BaseViewHolder {
        private VideoDetailBean mVideoDetailBean;

        public VideoViewHolder(View view) {
            super(view);
        }

        public void onBind(VideoDetailBean videoDetailBean) {
            mVideoDetailBean = videoDetailBean;

            final NetworkImageView img = getView(R.id.video_video_image);
            // Posted so the width is read after layout. The height is then set to width * 89 / 160
            // with integer division, so a 320 px wide image gets 178 px.
            img.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = img.getLayoutParams();
                    lp.height = img.getWidth() * 89 / 160;
                    img.setLayoutParams(lp);
                }
            });
            // Shows the first large thumbnail, so that list must not be empty; the default icon is
            // passed for both fallback arguments.
            DownloadManager.getInstance().DisplayImage(videoDetailBean.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);

            TextView tvTypeTag = getView(R.id.video_video_type_tag);
            // An empty type or NORMAL_2D removes the tag entirely with GONE.
            if (!TextUtils.isEmpty(videoDetailBean.getType()) && !videoDetailBean.getType().equals("NORMAL_2D")) {
                tvTypeTag.setVisibility(View.VISIBLE);
                String videoType = "";

                switch (videoDetailBean.getType()) {
                    case "NORMAL_3D_LR":
                    case "NORMAL_3D_TB":
                        videoType = "3D";
                        break;
                    case "FULL_3D_LR":
                    case "FULL_3D_TB":
                        videoType = "3D全景";
                        break;
                    case "FULL_2D":
                        videoType = "全景";
                        break;
                    default:
                        break;
                }

                // Types without a label keep the tag hidden
                tvTypeTag.setText(videoType);
                // INVISIBLE keeps the tag's space, unlike GONE in the 2D branch.
                tvTypeTag.setVisibility(videoType.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            } else {
                tvTypeTag.setVisibility(View.GONE);
            }

            //评分显示
            TextView tvPointTag = getView(R.id.video_video_point_tag);
            if (TextUtils.isEmpty(videoDetailBean.getScore())) {
                tvPointTag.setVisibility(View.GONE);
            } else {
                tvPointTag.setVisibility(View.VISIBLE);
                String pt = videoDetailBean.getScore();
                // For example "7" shows as "7.0" and "10" as "10.0", while "8.5" is left
                // unchanged.
                if(pt != null && (pt.length() == 1 || pt.equals("10"))){
                    //评分为10或只有1位数 则显示为pt.0
                    pt = pt + ".0";
                }
                tvPointTag.setText(pt);
            }
            TextView name = getView(R.id.video_video_name);
            name.setText(videoDetailBean.getName());
            TextView desc = getView(R.id.video_video_short_desc);
            desc.setText(videoDetailBean.getDesc());

        }

        public void onClick(Activity activity) {
            //确认可用网络
            if (!NetworkHelper.isNetworkAvailable()) {
                Toast.makeText(activity, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putInt("videoId", mVideoDetailBean.getId());
            bundle.putInt("sortId", mVideoDetailBean.getSortId());
            bundle.putInt("pageFrom", ReportConst.PAGE_FROM_HOME_HOT_VIDEO);
            bundle.putString("videoName", mVideoDetailBean.getName());
            Intent intent = new Intent(activity, VideoPreviewDetailActivity.class);
            ArrayList<Integer> idList = new ArrayList<>();
            // Collects every loaded id in adapter order so the detail screen receives the full
            // list alongside the chosen video.
            for (VideoDetailBean videoDetailBean: (List<VideoDetailBean>)mAdapter.getData()) {
                idList.add(videoDetailBean.getId());
            }
            intent.putExtra("videoIdList", idList);
            intent.putExtras(bundle);
            activity.startActivity(intent);

            //从HomeTopicContent跳转过来的添加上报
            if (subjectIdFrom != -1) {
                // Topic launches report the topic id and subject, while other launches report
                // under the fixed "全景" category.
                RepoterProxy.reportHomeTopicContentItemClick(mVideoDetailBean.getName(), mVideoDetailBean.getId(), subjectIdFrom, strSubjectFrom);
            } else {
                RepoterProxy.reportHotRecommendItemClick("全景", mVideoDetailBean.getName(), mVideoDetailBean.getId());
            }
        }
    }

    /**
     * Inherits id de-duplication from UniqueAdapter. Creating VideoViewHolder here lets convert
     * cast its holder.
     */
    class VideoAdapter extends UniqueAdapter {

        public VideoAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            return new VideoGridActivity.VideoViewHolder(getItemView(layoutResId, parent));
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, VideoDetailBean item) {
            ((VideoGridActivity.VideoViewHolder) baseViewHolder).onBind(item);
        }
    }

}
