/*
 * Grid of panoramic pictures loaded from the picture API through a cached, paged list model, using
 * the base two columns. PicAdapter creates a PicViewHolder for every row; binding keeps the item
 * and loads its first large thumbnail and description. A tap builds a JSON scene parameter for the
 * item's page, takes the user agent and hover flag from HeartbeatModels when an entry exists for
 * its URL, opens LandscapeSwitchGuideActivity and reports the click.
 */
package com.baidu.vrbrowser.ui.home.grid;

import android.app.Activity;
import android.content.Intent;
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

import java.util.List;

public class PicGridActivity extends CommonGridActivity {

    @Override
    protected BaseQuickAdapter setupAdapter() {
        // Starts with no data; items arrive through the data loader or the topic extra.
        return new PicAdapter(R.layout.pic_grid_item, null);
    }

    @Override
    protected IModel setupModel() {

        // With the default two columns the page size set here is 20.
        IModel ret = new APIListCacheModel<VideoDetailBean, PicViewHolder>(APIList.picAPIUrl,
                new TypeToken<APIBean<VideoDetailBean>>() {}, VideoDetailBean.class, null);
        ((APIListCacheModel) ret).setPageSize(getPageSize());
        return ret;
    }

    @Override
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return new BaseRecyclerViewFrameLayout.OnClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Looks up the holder at the tapped layout position and lets it open the item.
                final PicViewHolder vh = (PicViewHolder)mRecyclerView.findViewHolderForLayoutPosition(position);
                vh.onClick(PicGridActivity.this);
            }
        };
    }

    class PicAdapter extends BaseQuickAdapter<VideoDetailBean> {

        public PicAdapter(int layoutResId, List<VideoDetailBean> data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
            // Every row gets a PicViewHolder, so the cast in convert always holds.
            return new PicViewHolder(getItemView(layoutResId, parent));
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, VideoDetailBean videoDetailBean) {
            ((PicViewHolder)baseViewHolder).onBind(videoDetailBean);
        }
    }

    class PicViewHolder extends BaseViewHolder {

        /**
         * Holds the item last bound to this row so a later tap opens that item.
         */
        private VideoDetailBean mVideoDetailBean;

        public PicViewHolder(View v) {
            super(v);
        }

        public void onBind(VideoDetailBean videoDetailBean) {

            mVideoDetailBean = videoDetailBean;

            NetworkImageView iv = getView(R.id.pic_image);
            // Only the first large thumbnail is shown, with the same default icon used both while
            // loading and on error.
            DownloadManager.getInstance().DisplayImage((String) mVideoDetailBean.getBigThumbnails().get(0), iv,
                    R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);

            setText(R.id.pic_desc, videoDetailBean.getDesc());
        }

        public void onClick(Activity act) {

            // The JSON goes to the guide activity as the "param" extra, describing a site scene
            // with URL, title, user agent and hover flag.
            JsonObject json = new JsonObject();
            json.addProperty("scene", "SiteScene");
            json.addProperty("siteurl", mVideoDetailBean.getUrl());
            json.addProperty("sitetitle", mVideoDetailBean.getName());
            XBaseBean xBaseBean = HeartbeatModels.getXBaseBean(mVideoDetailBean.getUrl());
            // Defaults to an empty user agent and not hoverable when HeartbeatModels has no entry
            // for the URL; a null user agent in an entry also keeps the empty default.
            String siteua = "";
            boolean hoverable = false;
            if (xBaseBean != null) {
                if (xBaseBean.getUa() != null) {
                    siteua = xBaseBean.getUa();
                }
                hoverable = xBaseBean.isHoverable();
            }
            json.addProperty("siteua", siteua);
            json.addProperty("hoverable", hoverable);

            Intent intent = new Intent(act, LandscapeSwitchGuideActivity.class);
            intent.putExtra("param", json.toString());
            // The guide activity also gets the fixed source code 1 and the item name as its title.
            intent.putExtra("activityFrom", 1);
            intent.putExtra("titleFrom", mVideoDetailBean.getName());
            // Resolves to the enclosing activity's startActivity, because this holder is an inner
            // class; the passed activity is used only to build the intent.
            startActivity(intent);

            // Reports the tap under a fixed panoramic-picture label with the item's name and id.
            RepoterProxy.reportPanoramicPicItemClick("全景图片", mVideoDetailBean.getName(),
                    mVideoDetailBean.getId());
        }
    }
}
