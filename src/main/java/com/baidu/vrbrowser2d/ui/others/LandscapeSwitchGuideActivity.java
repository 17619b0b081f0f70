/*
 * Shows a looping guide GIF and waits for the phone to be turned so it can hand off to the Unity
 * 3D view. The extras param, activityFrom and titleFrom are read in onCreate. The orientation
 * detector runs from onResume until onPause or onDestroy and calls onSwitchConditionMatched, which
 * starts Unity with param and closes this screen. goBack reports the close click and finishes
 * instead.
 */
package com.baidu.vrbrowser2d.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.orientationdetector.TwoToThreeDSwitchOrientationDetechCallback;
import com.baidu.vrbrowser.utils.orientationdetector.TwoToThreeDSwitchOrientationDetector;
import com.baidu.vrbrowser2d.BaseStatActivity;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.unity.UnityEntrance;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LandscapeSwitchGuideActivity extends BaseStatActivity implements TwoToThreeDSwitchOrientationDetechCallback {
    private static String logTag = LandscapeSwitchGuideActivity.class.getSimpleName();
    private String mUnityJsonParam;
    private TwoToThreeDSwitchOrientationDetector switchDetector;
    private int activityFrom = -1;
    private String titleFrom = null;
    private boolean startFrom3D = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscape_switch_guide);

        Bundle bundleInfo = getIntent().getExtras();
        if (bundleInfo != null) {
            mUnityJsonParam = bundleInfo.getString("param");
            activityFrom = bundleInfo.getInt("activityFrom", -1);
            titleFrom = bundleInfo.getString("titleFrom");
        }

        try {
            GifImageView imageView = (GifImageView) findViewById(R.id.gifView);
            if (imageView != null) {
                GifDrawable drawable = (GifDrawable) imageView.getDrawable();
                if (drawable != null) {
                    // A loop count of 0 makes the GIF repeat without end; the surrounding catch
                    // ignores any failure, such as a drawable that is not a GifDrawable, so the
                    // screen still opens.
                    drawable.setLoopCount(0);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (switchDetector != null)
            switchDetector.stopSwitchCheck();
        try {
            GifImageView imageView = (GifImageView) findViewById(R.id.gifView);
            if (imageView != null) {
                GifDrawable drawable = (GifDrawable) imageView.getDrawable();
                if (drawable != null) {
                    // Frees the GIF's native frame data; the drawable is then detached so the view
                    // never draws a recycled one.
                    drawable.recycle();
                }

                imageView.setImageDrawable(null);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopped on pause so the detector does not react while the screen is hidden; onResume
        // restarts it.
        if (switchDetector != null)
            switchDetector.stopSwitchCheck();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startOrientationCheck();
    }

    @Override
    public boolean wasStartFrom3D() {
        return startFrom3D;
    }

    @Override
    public void onSwitchConditionMatched() {
        LogUtils.d(logTag, "Goto3D");
        startFrom3D = false;
        Bundle bundle = new Bundle();
        bundle.putString("param", mUnityJsonParam);
        // Request code 0 is what onActivityResult checks to recognise the Unity result.
        UnityEntrance.getInstance().startUnityActivity(this, bundle, 0);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for request code 0 that carries data sets the flag; every other result
        // clears it.
        if (requestCode == 0 && data != null) {
            boolean startFrom3DResult = data.getExtras().getBoolean("startFrom3D", false);
            startFrom3D = startFrom3DResult;
            LogUtils.d("BaseStatActivity", "onActivityResult, from 3D:" + startFrom3DResult);
        } else {
            startFrom3D = false;
        }
    }

    public void goBack (View v) {
        LogUtils.d(logTag, String.format("title = %s, activityFrom = %d", titleFrom, activityFrom));
        RepoterProxy.reportCloseBtnClickedDuring2DPageTo3D(titleFrom, activityFrom);
        finish();
    }

    private void startOrientationCheck() {
        // The detector is created once and reused across resume cycles.
        if (switchDetector == null)
            switchDetector = new TwoToThreeDSwitchOrientationDetector(this, this);
        switchDetector.startSwitchCheck();
    }
}
