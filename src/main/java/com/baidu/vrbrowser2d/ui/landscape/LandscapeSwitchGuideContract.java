/*
 * Pairs the switch guide's presenter and view. The activity drives the presenter through lifecycle
 * and animation calls, and the presenter closes the screen through finishGuide.
 */
package com.baidu.vrbrowser2d.ui.landscape;

import android.content.Context;
import android.os.Bundle;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

public interface LandscapeSwitchGuideContract {
    interface Presenter extends Releasable{

        void pause();

        void destroy();

        void readArguments(Bundle args);

        void goTo3D();

        void setFrom3D(boolean isFrom3D);

        void searchLocalVideosIfNeeded(Context ctx);
    }

    interface View extends PresenterBindable<Presenter> {

        Context getContext();

        void finishGuide();
    }
}
