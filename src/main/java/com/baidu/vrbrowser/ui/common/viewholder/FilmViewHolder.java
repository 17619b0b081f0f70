/*
 * Fills a film grid cell from a video item and, when tapped, opens the video detail screen and
 * reports the click under a fixed category string. onBind stores the bean, loads the first big
 * thumbnail, derives a type badge and a score badge, and hides the short description view. onClick
 * reads that stored bean, so a holder must be bound before it is clicked.
 */
package com.baidu.vrbrowser.ui.common.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.ui.video.VideoDetailActivity;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vincestyling.netroid.image.NetworkImageView;

public class FilmViewHolder extends BaseViewHolder {

    private VideoDetailBean mVideoDetailBean;

    public FilmViewHolder(View view) {
        super(view);
    }

    public void onBind(VideoDetailBean response) {
        mVideoDetailBean = response;
        NetworkImageView img = getView(R.id.video_video_image);
        DownloadManager.getInstance().DisplayImage(response.getBigThumbnails().get(0), img, R.mipmap.video_grid_view_default_icon, R.mipmap.video_grid_view_default_icon);

        TextView tvTypeTag = getView(R.id.video_video_type_tag);
        // The badge is considered only for a non-empty type other than NORMAL_2D. The switch gives
        // the two NORMAL_3D layouts one label, the two FULL_3D layouts another and FULL_2D a
        // third.
        if (!TextUtils.isEmpty(response.getType()) && !response.getType().equals("NORMAL_2D")) {
            tvTypeTag.setVisibility(View.VISIBLE);
            String videoType = "";
            switch (response.getType()) {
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
            }
            // A type the switch does not list leaves the label empty, so the badge is removed with
            // GONE rather than shown blank.
            if (videoType.equals("")) {
                tvTypeTag.setVisibility(View.GONE);
            } else {
                tvTypeTag.setText(videoType);
            }
        } else {
            tvTypeTag.setVisibility(View.GONE);
        }

        TextView tvPointTag = getView(R.id.video_video_point_tag);
        // An empty score hides the score badge entirely.
        if (TextUtils.isEmpty(response.getScore())) {
            tvPointTag.setVisibility(View.GONE);
        } else {
            tvPointTag.setVisibility(View.VISIBLE);
            String pt = response.getScore();
            // Pads whole-number scores to one decimal: "8" becomes "8.0" and "10" becomes "10.0",
            // while "7.5" is shown unchanged.
            if (pt != null && (pt.length() == 1 || pt.equals("10"))) {
                pt = pt + ".0";
            }
            tvPointTag.setText(pt);
        }

        TextView name = getView(R.id.video_video_name);
        name.setText(response.getName());

        TextView desc = getView(R.id.video_video_short_desc);
        // The short description is always hidden in this cell, even when the item has one.
        desc.setVisibility(View.GONE);
    }

    public void onClick(Activity activity) {
        if (!NetworkHelper.isNetworkAvailable()) {
            Toast.makeText(activity, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            // The id is stored as a long, so the detail screen has to read "id" as a long.
            bundle.putLong("id", mVideoDetailBean.getId());

            Intent intent = new Intent(activity, VideoDetailActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);

            // The report is sent only after the detail screen has started, and only when the
            // network check passed.
            RepoterProxy.reportVideoItemClick("影视大片", mVideoDetailBean.getName(), mVideoDetailBean.getId());
        }
    }
}
