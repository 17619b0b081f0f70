/*
 * Three-column grid of films loaded from the film API through a cached, paged list model. Rows are
 * created and bound as FilmViewHolder, and a tap is passed to the holder at that position. After
 * the base setup, the adapter is given the activity's data loader.
 */
package com.baidu.vrbrowser.ui.home.grid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.bean.APIBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.constant.APIList;
import com.baidu.vrbrowser.ui.common.model.APIListCacheModel;
import com.baidu.vrbrowser.ui.common.model.IModel;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser.ui.common.viewholder.FilmViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FilmGridActivity extends CommonGridActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // The base onCreate creates mAdapter and, only without a "data" extra, mDataLoader, so the
        // adapter must be given the loader after this call; on the topic path it receives null.
        super.onCreate(savedInstanceState);

        ((FilmAdapter) mAdapter).setDataLoader(mDataLoader);
    }

    @Override
    protected int getSpanCount() {
        // Three columns make the page size 18 and select the wide horizontal spacing.
        return 3;
    }

    @Override
    protected BaseQuickAdapter setupAdapter() {
        return new FilmAdapter(R.layout.video_video_tag_grid_item, null);
    }

    @Override
    protected IModel setupModel() {
        // Pages from the film API are parsed as APIBean of VideoDetailBean, and the page size is
        // set to match the column count.
        IModel ret = new APIListCacheModel<VideoDetailBean, FilmViewHolder>(APIList.filmAPIUrl,
                new TypeToken<APIBean<VideoDetailBean>>() {},
                VideoDetailBean.class, null);
        ((APIListCacheModel) ret).setPageSize(getPageSize());
        return ret;
    }

    @Override
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return new BaseRecyclerViewFrameLayout.OnClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Looks up the holder shown at the tapped position and lets it handle the tap with
                // this activity.
                final FilmViewHolder vh = (FilmViewHolder)mRecyclerView.findViewHolderForLayoutPosition(position);
                vh.onClick(FilmGridActivity.this);
            }
        };
    }

    /**
     * Creates FilmViewHolder for every row, which is what lets convert cast its holder safely.
     */
    class FilmAdapter extends UniqueAdapter {

        public FilmAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            return new FilmViewHolder(getItemView(layoutResId, parent));
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, VideoDetailBean videoDetailBean) {
            ((FilmViewHolder)baseViewHolder).onBind(videoDetailBean);
        }
    }
}
