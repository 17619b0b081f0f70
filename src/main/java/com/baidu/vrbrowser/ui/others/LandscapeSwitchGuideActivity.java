/*
 * Shows a looping GIF guide while an orientation detector watches the device, then opens the Unity
 * 3D screen, forwarding the "param" JSON. The detector is created on the first resume and reused.
 * It is started on every resume and stopped on pause and destroy, so checks run only while the
 * screen is in front. When the detector reports a match, UnityActivity is launched and this screen
 * finishes. The close button reports its source and finishes. startFrom3D reaches the detector
 * through wasStartFrom3D and is set from the "3D" result extra.
 */
package com.baidu.vrbrowser.ui.others;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.BaseStatActivity;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.ui.unity.UnityActivity;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.orientationdetector.TwoToThreeDSwitchOrientationDetechCallback;
import com.baidu.vrbrowser.utils.orientationdetector.TwoToThreeDSwitchOrientationDetector;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LandscapeSwitchGuideActivity extends BaseStatActivity implements TwoToThreeDSwitchOrientationDetechCallback {

    private TwoToThreeDSwitchOrientationDetector switchDetector;

    private String mUnityJsonParam;

    private static String logTag = LandscapeSwitchGuideActivity.class.getSimpleName();

    /**
     * Stays -1 and null when the launching intent has no extras.
     */
    private int activityFrom = -1;
    private String titleFrom = null;

    private boolean startFrom3D = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landscape_switch_guide);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mUnityJsonParam = bundle.getString("param");
            activityFrom = bundle.getInt("activityFrom", -1);
            titleFrom = bundle.getString("titleFrom");
        }

        try {
            GifImageView iv = (GifImageView) findViewById(R.id.gifView);
            if(iv != null){
                GifDrawable gifDrawable = (GifDrawable)iv.getDrawable();
                if(gifDrawable != null){
                    // A loop count of 0 makes the GIF repeat forever; any failure here is
                    // swallowed, and the GIF keeps its own loop count.
                    gifDrawable.setLoopCount(0);
                }
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(switchDetector != null){
            // Also stopped here in case destruction happens without a matching pause.
            switchDetector.stopSwitchCheck();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(switchDetector != null){
            switchDetector.stopSwitchCheck();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting on every resume resumes checking after the pause handler stopped it.
        startOrientationCheck();
    }

    @Override
    public boolean wasStartFrom3D() {
        return startFrom3D;
    }

    @Override
    public void onSwitchConditionMatched() {
        LogUtils.d(logTag, "Goto3D");
        // Cleared before launching, so a stale true from an earlier result is not seen by the
        // detector.
        startFrom3D = false;
        Intent intent = new Intent(LandscapeSwitchGuideActivity.this, UnityActivity.class);
        intent.putExtra("param", mUnityJsonParam);
        // Request code 0 is the one onActivityResult checks for the "3D" extra.
        startActivityForResult(intent, 0);
        if (!isMainActivity()) {
            isBackPressed = true;
        }
        finish();
    }


    @Override
    protected void  onActivityResult(int requestCode, int resultCode, Intent data){
        // Any other request or an empty result clears the flag.
        if(requestCode == 0 && data != null) {
            Bundle metaData = data.getExtras();
            boolean from3D = metaData.getBoolean("3D", false);
            startFrom3D = from3D;
            LogUtils.d("BaseStatActivity", "onActivityResult, from 3D:" + from3D);
        }else{
            startFrom3D = false;
        }
    }
    /**
     * Takes a View so it can be bound directly as a click handler.
     */
    public void goBack(View view){
        if (!isMainActivity()) {
            isBackPressed = true;
        }
        LogUtils.d(logTag, String.format("title = %s, activityFrom = %d", titleFrom, activityFrom));
        // Reports the source title and activity code before closing.
        RepoterProxy.reportCloseBtnClickedDuring2DPageTo3D(titleFrom, activityFrom);

        finish();
    }

    private void startOrientationCheck(){
        if(switchDetector == null){
            switchDetector = new TwoToThreeDSwitchOrientationDetector(this, this);
        }

        switchDetector.startSwitchCheck();
    }
}
