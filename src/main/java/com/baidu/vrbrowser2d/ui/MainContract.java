/*
 * Pairs the main screen with its presenter: the View carries out fragment transactions, activity
 * launches and finishing on request, while the Presenter receives lifecycle, tab, back-key and URI
 * events and decides what happens.
 */
package com.baidu.vrbrowser2d.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

public interface MainContract {

    interface View extends BaseView<Presenter> {

        void startActivityForResultInMainActivity(Intent intent, int requestCode);

        void reportUserTimeInBaseStatActivity(boolean reportFromForeground);

        void finishItself();

        void startActivityWithoutParam(Class<?> clazz);

        void startActivityWithIntent(Intent intent);

        void addFragments(Fragment[] fragments);

        boolean isActive();

        /**
         * In MainActivity a null from hides nothing, a null to makes the call a no-op, and
         * toFragmentId picks the tag for a first add.
         */
        void switchFragment(Fragment from, Fragment to, int toFragmentId);
    }

    interface Presenter extends BasePresenter {

        void handleMainActivityCreated(Bundle bundle);

        void dispatchEnterFragmentEvent();

        void handleMainActivityStart();

        void handleMainActivityOnResume();

        void handleTabFragmentClick(int fragmentId);

        void handleVRButtonClick();

        void handleNewUri(Uri uri);

        void addFragments();

        void restoreFragmentsInMainActivity();

        void handleBackKeyPressed();

        void switchToVideoFragment3DTab();
    }
}
