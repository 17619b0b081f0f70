/*
 * Pairs the About screen view, which shows connection errors and opens web pages, with a presenter
 * that supplies version strings and the QQ group text and opens the forum.
 */
package com.baidu.vrbrowser2d.ui.mine.about;

import android.content.Context;
import android.support.annotation.Nullable;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

public interface AboutContract {

    interface View extends PresenterBindable<AboutContract.Presenter> {

        void showConnectionError();

        void openWebPage(@Nullable String url);
    }

    interface Presenter extends Releasable {
        String getVersionName(Context context);

        String getSdkVersion(Context context);

        void openForum();

        String getQqGroup();
    }
}
