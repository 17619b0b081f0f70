/*
 * Supplies the About screen with version strings from the player SDK and XBaseView and with the QQ
 * group text from the global config, and it opens the forum through the view. It binds itself to
 * the view in its constructor and holds no state to free on release.
 */
package com.baidu.vrbrowser2d.ui.mine.about;

import android.content.Context;
import android.support.annotation.NonNull;

import com.baidu.bbs.xbase.XBaseView;
import com.baidu.vr.vrplayer.VrPlayerSDK;
import com.baidu.vrbrowser.common.config.global.CommonConfig;
import com.baidu.vrbrowser.utils.NetworkUtils;

public class AboutPresenter implements AboutContract.Presenter {

    private final static String forumUrl = "http://forum.example/f?kw=official";
    private final AboutContract.View view;

    public AboutPresenter(@NonNull AboutContract.View aboutView) {
        this.view = aboutView;
        view.setPresenter(this);
    }

    @Override
    public void release() {
    }

    @Override
    public void openForum() {
        // Without a network connection the view shows an error instead of opening the forum page.
        if (!NetworkUtils.isNetworkConnected()) {
            view.showConnectionError();
        } else {
            view.openWebPage(forumUrl);
        }
    }

    @Override
    public String getVersionName(Context context) {
        return VrPlayerSDK.getVersionName(context);
    }

    @Override
    public String getSdkVersion(Context context) {
        return XBaseView.getVersion(context);
    }

    @Override
    public String getQqGroup() {
        String qqGroup = CommonConfig.qqConfig.getQqGroup();
        // A configured group of 12345 yields the text QQ群:12345.
        String text = String.format("QQ群:%s", qqGroup);
        return text;
    }
}
