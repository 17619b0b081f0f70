/*
 * Shows live video items in a grid backed by a paged list model that reads them from the live API,
 * and draws each item through ZhiboViewHolder. onCreate reads the optional topic extras into two
 * fields. When an item is tapped, its holder starts the Unity site scene with the bean saved in
 * onBind, and those fields decide which click report is sent.
 */
package com.baidu.vrbrowser2d.ui.home.grid;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

import java.net.URLDecoder;
import java.util.List;

public class ZhiboGridActivity extends CommonGridActivity {

    private static final String TAG = "ZhiboGridActivity";
    private String strSubjectFrom;
    /**
     * Stays -1 when the intent carries no topic id, and onClick then sends the live-list report
     * instead of the topic report.
     */
    private int subjectIdFrom = -1;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((ZhiboAdapter) mAdapter).setDataLoader(mDataLoader);

        if (getIntent() != null) {
            // The subject name is only logged here and passed along in the topic click report.
            strSubjectFrom = getIntent().getStringExtra("topic_subject");
            subjectIdFrom = getTopicIdExtra();

            LogUtils.d(TAG, String.format("strSubjectFrom=%s, subjectIdFrom=%d", strSubjectFrom, subjectIdFrom));
        }
    }

    @Override
    protected BaseQuickAdapter setupAdapter() {
        // Starts with no data; the list model fills the adapter page by page.
        return new ZhiboAdapter(R.layout.zhibo_grid_item, null);
    }

    @Override
    protected IModel setupModel() {
        // The anonymous TypeToken keeps the generic type APIBean<VideoDetailBean> at runtime, so
        // the JSON response can be parsed into typed items.
        APIListCacheModel model = new APIListCacheModel(APIList.zhiboAPIUrl,
                new TypeToken<APIBean<VideoDetailBean>>(){}, VideoDetailBean.class, null);
        model.setPageSize(getPageSize());

        return model;
    }

    @Override
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return new BaseRecyclerViewFrameLayout.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click goes to the holder at the tapped position, because only that holder
                // keeps the bean bound in onBind.
                ZhiboViewHolder zhiboViewHolder = (ZhiboViewHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
                zhiboViewHolder.onClick(ZhiboGridActivity.this);
            }
        };
    }

    @Override
    protected int getSpacingHor() {
        return getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_narrow_spacing_hor);
    }

    class ZhiboAdapter extends UniqueAdapter {

        public ZhiboAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            // Every row is created as a ZhiboViewHolder, which keeps the casts in convert and in
            // the click listener valid.
            return new ZhiboViewHolder(getItemView(layoutResId, parent));
        }

        @Override
        protected void convert(BaseViewHolder helper, VideoDetailBean item) {
            ZhiboViewHolder zhiboViewHolder = (ZhiboViewHolder) helper;
            zhiboViewHolder.onBind(item);
        }
    }

    class ZhiboViewHolder extends BaseViewHolder {

        private VideoDetailBean mVideoDetailBean;

        public ZhiboViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Stores the bean for a later onClick, sizes the thumbnail, starts its image load and
         * fills the name and play-count text.
         */
        public void onBind(final VideoDetailBean videoDetailBean) {

            mVideoDetailBean = videoDetailBean;

            final NetworkImageView img = getView(R.id.zhibo_image);
            // Posting waits until the view is laid out, so getWidth returns the real width rather
            // than 0. The height is width * 89 / 160 in integer math: for example, 320 px wide
            // gives 178 px high.
            img.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                    layoutParams.height = img.getWidth() * 89 / 160;
                    img.setLayoutParams(layoutParams);
                }
            });

            // Loads the first big thumbnail. The same default icon is passed for both image
            // placeholders.
            DownloadManager.getInstance().DisplayImage(videoDetailBean.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);

            String actorName;
            // Names may arrive URL-encoded; for example, "a%20b" becomes "a b". If decoding throws
            // for any reason, the raw name is shown.
            try {
                actorName = URLDecoder.decode(videoDetailBean.getName(), "utf-8");
            } catch (Exception e) {
                actorName = videoDetailBean.getName();
            }
            setText(R.id.zhibo_actor_name, actorName);

            setText(R.id.zhibo_play_count, String.valueOf(videoDetailBean.getPlayCount()) );
        }

        /**
         * Packs the scene name, site URL and title into a JSON string under "param", with
         * activityFrom set to 1. The Unity entrance is then started with these extras.
         */
        public void onClick(Activity activity) {
            JsonObject jsonParam = new JsonObject();
            jsonParam.addProperty("scene", "SiteScene");
            jsonParam.addProperty("siteurl", mVideoDetailBean.getUrl());
            jsonParam.addProperty("sitetitle", mVideoDetailBean.getName());

            Bundle bundle = new Bundle();
            bundle.putString("param", jsonParam.toString());
            bundle.putInt("activityFrom", 1);
            bundle.putString("titleFrom", mVideoDetailBean.getName());
            UnityEntrance.getInstance().startWithGuide(activity, bundle, UnityEntrance.DEFAULT_REQUESTCODE);


            // A topic id from the launching intent means the grid was opened from a home topic, so
            // the click is reported with that topic's id and subject.
            if (subjectIdFrom != -1) {
                RepoterProxy.reportHomeTopicContentItemClick(mVideoDetailBean.getName(), mVideoDetailBean.getId(), subjectIdFrom, strSubjectFrom);
            } else {
                RepoterProxy.reportVRLiveItemClick("VR直播", mVideoDetailBean.getName(), mVideoDetailBean.getId());
            }

        }
    }
}
