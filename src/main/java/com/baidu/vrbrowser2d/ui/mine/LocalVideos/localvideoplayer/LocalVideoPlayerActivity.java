/*
 * Hosts the local video player in a full-screen landscape activity. It puts a
 * LocalVideoPlayerFragment into the layout's single frame unless the fragment manager already
 * holds one there. It then builds a LocalVideoPlayerPresenter around that fragment, and the
 * presenter's constructor binds itself back into the fragment.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos.localvideoplayer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class LocalVideoPlayerActivity extends StatisticActivity {

    public static final String TAG = "LocalVideoPlayerActivity";

    LocalVideoContract.Presenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.localvideo_act);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // After the activity is recreated, the fragment manager restores the earlier fragment into
        // the frame, so that fragment is reused instead of a second one being stacked on top.
        LocalVideoPlayerFragment localVideoFragment = (LocalVideoPlayerFragment)
                getSupportFragmentManager().findFragmentById(R.id.localvideo_frame);
        if (localVideoFragment == null) {
            Logger.debug(TAG, "View begin init");
            localVideoFragment = new LocalVideoPlayerFragment();
            FragmentUtils.addFragmentToActivity(getSupportFragmentManager(),
                    localVideoFragment,
                    R.id.localvideo_frame);
        } else {
            Logger.debug(TAG, "View already exist");
        }

        presenter = new LocalVideoPlayerPresenter(localVideoFragment);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
