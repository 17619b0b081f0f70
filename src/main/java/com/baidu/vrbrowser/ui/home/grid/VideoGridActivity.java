/*
 * Configures the generic grid screen for recommended VR videos. It supplies an adapter that binds
 * each item through VideoViewHolder, a cached paged model on the video API, and a click listener
 * that hands the tapped row back to its holder. The adapter here is a plain BaseQuickAdapter, so,
 * unlike the live grid, repeated IDs across pages are not filtered.
 */
package com.baidu.vrbrowser.ui.home.grid;

import android.view.View;
import android.view.ViewGroup;

import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.bean.APIBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.constant.APIList;
import com.baidu.vrbrowser.ui.common.model.APIListCacheModel;
import com.baidu.vrbrowser.ui.common.model.IModel;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser.ui.common.viewholder.VideoViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class VideoGridActivity extends CommonGridActivity
{

    @Override
    protected BaseQuickAdapter setupAdapter()
    {
        return new VideoAdapter(R.layout.video_video_tag_grid_item, null);
    }

    @Override
    protected IModel setupModel()
    {
        // The page size comes from the base screen, so the model and the grid share one value.
        APIListCacheModel model = new APIListCacheModel(APIList.getVideoAPIUrl("VR", "推荐"), new TypeToken<APIBean<VideoDetailBean>>(){}, VideoDetailBean.class, null);
        model.setPageSize(getPageSize());
        return model;
    }

    @Override
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener()
    {
        return new BaseRecyclerViewFrameLayout.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast holds because createBaseViewHolder below makes every row a
                // VideoViewHolder. The holder, not the adapter, decides what a tap opens.
                VideoViewHolder videoViewHolder = (VideoViewHolder)mRecyclerView.findViewHolderForLayoutPosition(position);
                videoViewHolder.onClick(VideoGridActivity.this);
            }
        };
    }

    /**
     * Starts with null data; items are added later through the adapter's data methods.
     */
    class VideoAdapter extends BaseQuickAdapter<VideoDetailBean>{

        public VideoAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }
        /**
         * Overridden so the library builds VideoViewHolder instances instead of plain
         * BaseViewHolder. Both the cast in convert and the one in the click listener depend on
         * this.
         */
        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            return new VideoViewHolder(getItemView(layoutResId, parent));
        }
        /**
         * Binding is delegated entirely to the holder's onBind.
         */
        @Override
        protected void convert(BaseViewHolder baseViewHolder, VideoDetailBean videoDetailBean) {
            VideoViewHolder videoAlbumViewHolder = (VideoViewHolder)baseViewHolder;
            videoAlbumViewHolder.onBind(videoDetailBean);
        }
    }
}
