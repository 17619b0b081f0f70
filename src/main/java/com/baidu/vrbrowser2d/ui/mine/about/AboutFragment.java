/*
 * Shows the About screen. While building its layout the view reads the player version, SDK version
 * and QQ group text from a bound AboutContract.Presenter, and it hands forum button clicks to that
 * presenter, which calls back into showConnectionError or openWebPage. A presenter must be bound
 * through setPresenter before onCreateView runs, because the layout code calls it at once; it is
 * released in onDestroy. Three logo taps within one second open the channel screen when the
 * channel switch is present and enabled.
 */
package com.baidu.vrbrowser2d.ui.mine.about;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.config.global.CommonConfig;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.mine.channel.ChannelActivity;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class AboutFragment  extends Fragment implements AboutContract.View{

    private static final String TAG = "AboutFragment";

    @Override
    public void setPresenter(@Nullable Object presenter) {
        // Narrows the untyped argument to the About presenter; an object of any other type fails
        // here with a ClassCastException.
        bindPresenter((AboutContract.Presenter)presenter);
    }

    public static AboutFragment newInstance() {
        AboutFragment aboutFragment = new AboutFragment();
        return aboutFragment;
    }

    private AboutContract.Presenter presenter;

    private ImageView logoImage;
    private TextView versionText;
    private TextView appVersionText;
    private TextView qqGroupText;

    /**
     * Holds the uptimes of the last three logo taps, oldest first; every slot starts at zero.
     */
    long[] clickTimes = new long[3];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mine_about_us_frag, container, false);

        logoImage = (ImageView) root.findViewById(R.id.vrImageView);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLogoClicked();
            }
        });

        versionText = (TextView) root.findViewById(R.id.about_us_version);
        // Fills the about_version string resource with the player version name and the SDK
        // version, both taken from the presenter.
        versionText.setText(getContext().getString(R.string.about_version,
                presenter.getVersionName(getContext()),
                presenter.getSdkVersion(getContext())));

        appVersionText = (TextView) root.findViewById(R.id.about_app_version);
        // Prefixes the app's own version name with V, so a version name of 2.1 is shown as V2.1.
        String appVersion = "V" + ApplicationUtils.getVersionName(getContext());
        appVersionText.setText(appVersion);

        qqGroupText = (TextView) root.findViewById(R.id.textView);
        qqGroupText.setText(presenter.getQqGroup());

        Button btnOfficialForum = (Button) root.findViewById(R.id.about_official_forum);
        btnOfficialForum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.debug(TAG, "btnOfficialForum clicked!");
                presenter.openForum();
            }
        });

        return root;
    }

    private void onLogoClicked() {
        // Copy left to see whether user clicked 3 time in 1 second.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        // Update last index with uptime in milliseconds.
        clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();

        // Taps at 5000, 5400 and 5800 ms leave clickTimes as [5000, 5400, 5800]. At 5800 the
        // oldest tap, 5000, is above 4800, so three taps fell within one second and the channel
        // screen may open.
        if (clickTimes[0] > (SystemClock.uptimeMillis() - 1000) && CommonConfig.channelSwitch != null) {
            if (CommonConfig.channelSwitch.isEnabled()) {
                Intent intent = new Intent(getActivity(), ChannelActivity.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    public void bindPresenter(@Nullable AboutContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showConnectionError() {
        TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openWebPage(@Nullable String url) {
        // Records the forum click as a statistic event, then starts WebViewActivity with the page
        // URL and a page source of 7.
        EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Forum));
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("viewUrl", url);
        intent.putExtra("webpagesource", 7);
        startActivity(intent);
    }
}
