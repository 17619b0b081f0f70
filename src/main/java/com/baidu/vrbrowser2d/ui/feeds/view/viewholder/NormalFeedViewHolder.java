/*
 * Binds a single-image feed item: the presenter fills it through setThumbnail, setTitle, setLabel
 * and setHeight, and a tap on the image calls the presenter's onClick. It also shows a short
 * no-connection toast and opens URLs through the activity router.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.view.NormalFeedView;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;
import com.vincestyling.netroid.image.NetworkImageView;

public class NormalFeedViewHolder extends BaseFeedViewHolder implements NormalFeedView {

    private NetworkImageView mImageView = null;

    @NotProguard
    public NormalFeedViewHolder(View itemView) {
        super(itemView);
        mImageView = (NetworkImageView)getView(R.id.img);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No null check here, so a presenter must be set through setPresenter before the
                // image can be tapped.
                mPresenter.onClick();

            }
        });
    }

    @Override
    public void setThumbnail(String imageUrl) {
        // imageUrl must not be null; an empty one skips loading and leaves the view's current
        // image.
        if (!imageUrl.isEmpty()) {
            DownloadManager.getInstance().DisplayImage(imageUrl, mImageView, R.mipmap.normal_feed_default, R.mipmap.normal_feed_default);
        }
    }

    @Override
    public void setTitle(String title) {
        ((TextView)getView(R.id.title)).setText(title);
    }

    @Override
    public void setLabel(String label) {
        // INVISIBLE keeps the label's space when it is empty.
        getView(R.id.label).setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
        ((TextView)getView(R.id.label)).setText(label);
    }

    @Override
    public void setHeight() {
        if (mImageView != null) {
            DisplayMetrics dm = getConvertView().getContext().getResources().getDisplayMetrics();
            ViewGroup.LayoutParams para = mImageView.getLayoutParams();
           int width = dm.widthPixels;
           // Image height is 20/36 of the screen width: 1080 px gives 600.
           int height = width * 20 / 36;
            // Only a screen narrower than 2 px yields 0, in which case the existing height stays.
            if (height != 0) {
                para.height = height;
            }
           mImageView.setLayoutParams(para);
        }
    }

    @Override
    public void showNoNetworkToast() {
        Context context = getConvertView().getContext();
        Toast.makeText(context, R.string.connection_fail_tips,  Toast.LENGTH_SHORT).show();
    }

    @Override
    public void navigateToActivity(String url) {
        Context context = getConvertView().getContext();
        ActivityRouterHelper.navigate(context, url);

    }
}
