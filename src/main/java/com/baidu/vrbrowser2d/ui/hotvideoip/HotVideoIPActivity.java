/*
 * Shows one hot IP's name, description and image once the presenter delivers its detail, and plays
 * it through the presenter when the button is tapped. The presenter is built from the
 * "hotvideoIpType" and "hotvideoIpSubject" extras and started in onCreate. updateInfo stores the
 * detail that the play button later sends.
 */
package com.baidu.vrbrowser2d.ui.hotvideoip;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.vincestyling.netroid.image.NetworkImageView;

/**
 * A hot IP (heichaapp://hotvideoip?id=&subject=): its header from the server, and a play button
 * that opens it in the VR mode.
 */
public class HotVideoIPActivity extends SimpleAppBarActivity implements HotVideoIPContract.View {
    private HotVideoIPContract.Presenter mPresenter;
    /**
     * Null until updateInfo runs; the play button passes whatever this holds at the moment of the
     * tap.
     */
    private VideoDetailBean mDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.hot_video_ip_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.switchToUnityActivity(mDetail);
            }
        });
        new HotVideoIPPresenter(this, getIntent().getStringExtra("hotvideoIpType"),
                getIntent().getStringExtra("hotvideoIpSubject"));
        // mPresenter is assigned only in setPresenter, so the presenter's constructor must call it
        // before this line.
        mPresenter.start();
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.hot_video_ip_activity;
    }

    @Override
    public void setPresenter(HotVideoIPContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void updateInfo(VideoDetailBean detail) {
        mDetail = detail;
        // The name fills both the bar title and the name text.
        setBarTitle(detail.getName());
        ((TextView) findViewById(R.id.hot_video_ip_name)).setText(detail.getName());
        ((TextView) findViewById(R.id.hot_video_ip_desc)).setText(detail.getDesc());
        // No image is requested when the thumbnail list is null or empty; otherwise the first
        // thumbnail is used.
        if (detail.getBigThumbnails() != null && !detail.getBigThumbnails().isEmpty()) {
            ImageLoader.getInstance().display(detail.getBigThumbnails().get(0),
                    (NetworkImageView) findViewById(R.id.hot_video_ip_image),
                    R.drawable.video_grid_view_default_icon, R.drawable.video_grid_view_default_icon);
        }
    }
}
