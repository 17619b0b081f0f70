/*
 * Carries the switch guide's launch arguments over to the 3D activity. readArguments copies the
 * Bundle extras into fields. goTo3D, called when the guide animation ends, builds a new Bundle
 * with param and an orientation, starts the 3D activity with request code 0, and then finishes the
 * guide.
 */
package com.baidu.vrbrowser2d.ui.landscape;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.localvideo.LocalVideoManager;
import com.baidu.vrbrowser2d.ui.navigation.Navigator;

public class LandscapeSwitchGuidePresenter implements LandscapeSwitchGuideContract.Presenter {
    private final static String TAG = "LandscapeSwitchGuidePresenter";

    private boolean from3D = false;//是否来自3D

    private int activityFrom = -1;
    private String param;
    private String titleFrom = null;

    private final LandscapeSwitchGuideContract.View view;
    /**
     * Without an initializer this starts at 0, the value of SCREEN_ORIENTATION_LANDSCAPE, so after
     * a null Bundle goTo3D forwards landscape unchanged.
     */
    private int orientation;

    public LandscapeSwitchGuidePresenter(@NonNull LandscapeSwitchGuideContract.View view){
        this.view = view;
        // Binds itself to the view, so the activity's presenter field is set before the
        // constructor returns.
        this.view.setPresenter(this);
    }

    @Override
    public void pause() {

    }

    @Override
    public void destroy() {

    }

    @Override
    public void release() {

    }

    @Override
    public void readArguments(Bundle args) {
        if(args != null){
            param = args.getString("param");
            activityFrom = args.getInt("activityFrom", -1);
            titleFrom = args.getString("titleFrom");
            // The device config orientation is used only when the "orientation" key is missing.
            orientation = args.getInt("orientation", CommonModelEntry.getInstance().getUserDeviceConfig().getScreenOrientation());
        }
    }

    @Override
    public void setFrom3D(boolean isFrom3D) {
        this.from3D = isFrom3D;
    }

    @Override
    public void goTo3D() {
        Logger.log(TAG, "Goto3D");
        // setFrom3D is the only other place that writes this flag.
        from3D = false;
        Bundle args = new Bundle();
        args.putString("param", param);
        //只有横屏方向原样传递，其余使用缓存的默认方向
        if(this.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || this.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
            args.putInt("orientation", this.orientation);
        }else{
            // For example, 1 (portrait) is replaced here by the device config value, while 0 or 8
            // is forwarded unchanged by the branch above.
            args.putInt("orientation", CommonModelEntry.getInstance().getUserDeviceConfig().getScreenOrientation());
        }
        // The cast ties this presenter to LandscapeSwitchGuideActivity; any other View
        // implementation throws ClassCastException here.
        Navigator.getInstance().start3DActivity((LandscapeSwitchGuideActivity)view, args, 0);
        // finishGuide closes the guide, so it runs only after the 3D activity has been
        // started.
        if(view != null){
            view.finishGuide();
        }
    }

    @Override
    public void searchLocalVideosIfNeeded(Context ctx){
        // Called from onCreate with false as the second argument; LocalVideoManager decides
        // whether a search actually runs.
        LocalVideoManager.getInstance().searchIfNeeded(ctx, false);
    }
}
