/*
 * Shows a grid of brand zones, built on the shared grid activity through the setup hooks
 * overridden here. setupModel creates a paged list model against the video API with the parent's
 * page size. setupAdapter creates a BrandZoneAdapter whose view holders bind thumbnails, video
 * count, description and name. onCreate hands the adapter the data loader and reports that the
 * brand zone list was shown. A click looks up the holder at the clicked position and opens the
 * brand type detail screen for that holder's brand.
 */
package com.baidu.vrbrowser2d.ui.brandzone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APIListCacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser2d.ui.home.grid.CommonGridActivity;
import com.baidu.vrbrowser2d.ui.home.grid.UniqueAdapter;
import com.baidu.vrbrowser2d.ui.views.CircleImageView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class BrandTypeActivity extends CommonGridActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((BrandZoneAdapter)mAdapter).setDataLoader(mDataLoader);
        RepoterProxy.reportBrandZoneTypesDisplay();
    }

    @Override
    protected int getSpacingHor() {
        return getResources().getDimensionPixelSize(R.dimen.brand_type_recyclerview_spacing_hor);
    }

    @Override
    protected BaseQuickAdapter setupAdapter() {
        return new BrandZoneAdapter(R.layout.brand_type_item, null);
    }

    @Override
    protected IModel setupModel() {
        APIListCacheModel model = new APIListCacheModel(APIList.videoAPIUrl,
                new TypeToken<APIBean<VideoDetailBean>>() {}, VideoDetailBean.class, null);
        model.setPageSize(getPageSize());

        return model;
    }

    @Override
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return new BaseRecyclerViewFrameLayout.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The holder is found by layout position, so it is the one showing that item and
                // carries the bean bound to it in onBind.
                BrandTypeViewHolder brandViewHolder = (BrandTypeViewHolder) mRecyclerView.findViewHolderForLayoutPosition(position);
                brandViewHolder.onClick(BrandTypeActivity.this);
            }
        };
    }

    class BrandZoneAdapter extends UniqueAdapter {

        public BrandZoneAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            // Overriding holder creation makes every holder a BrandTypeViewHolder, which convert
            // and the click listener rely on when they cast.
            return new BrandTypeViewHolder(getItemView(layoutResId, parent));
        }

        @Override
        protected void convert(BaseViewHolder helper, VideoDetailBean item) {
            BrandTypeViewHolder brandViewHolder = (BrandTypeViewHolder) helper;
            brandViewHolder.onBind(item);
        }
    }


    class BrandTypeViewHolder extends BaseViewHolder {

        /**
         * Kept at bind time so a later click can read the brand type and name.
         */
        private VideoDetailBean mVideoDetailBean;

        public BrandTypeViewHolder(View view) {
            super(view);
        }

        public void onBind(final VideoDetailBean videoDetailBean) {
            mVideoDetailBean = videoDetailBean;

            final NetworkImageView imgBig = getView(R.id.img);
            // Posted to run after layout, when the view's width is known; the height becomes width
            // times 89/160, so a width of 320 pixels gives a height of 178.
            imgBig.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams params = imgBig.getLayoutParams();
                    params.height = imgBig.getWidth() * 89 / 160;
                    imgBig.setLayoutParams(params);
                }
            });
            CircleImageView imgSma = getView(R.id.logo);
            TextView tvCount = getView(R.id.count);
            TextView tvBrandDesc = getView(R.id.brand_desc);
            TextView tvBrandName = getView(R.id.brand_name);

            // Only the first big and the first small thumbnail are shown, and the same default
            // icon is passed for both fallback images.
            DownloadManager.getInstance().DisplayImage(videoDetailBean.getBigThumbnails().get(0), imgBig,
                    R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            DownloadManager.getInstance().DisplayImage(videoDetailBean.getSmallThumbnails().get(0), imgSma,
                    R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);
            // The count is followed by the Chinese counter 部, so 12 is shown as "12部".
            tvCount.setText(videoDetailBean.getVideoCount() + "部");
            tvBrandDesc.setText(videoDetailBean.getDesc());
            tvBrandName.setText(videoDetailBean.getName());
        }
        public void onClick(Activity activity) {
            Intent intent = new Intent(activity, BrandTypeDetailActivity.class);
            intent.putExtra("brandType", mVideoDetailBean.getBrandType());
            intent.putExtra("activityFrom", 2);
            // startActivity is the enclosing activity's method, called from the inner class; the
            // activity argument only serves to build the intent.
            startActivity(intent);

            RepoterProxy.reportBrandZoneTypeClick(mVideoDetailBean.getName());
        }
    }
}
