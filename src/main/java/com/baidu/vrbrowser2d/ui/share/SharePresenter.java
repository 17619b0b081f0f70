/*
 * Connects the share dialog to ShareModelImpl: it builds the model from the dialog's arguments,
 * initialises it and disables unusable targets when started, forwards scene clicks to the model,
 * and cancels the view's toast when the model reports back.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.os.Bundle;

import com.baidu.vrbrowser2d.R;

import java.util.HashMap;

public class SharePresenter implements ShareContract.Presenter, ShareModel.OnShareListener {

    private ShareContract.View mView;
    private ShareModel mShareModel;
    private HashMap<String, Object> mReportData;

    public SharePresenter(ShareContract.View view, Bundle data) {
        mView = view;
        // Arguments must hold a serialisable HashMap under "report" and a ShareBean under
        // "shareBean", with optional "url" and "desc" overrides; a null bundle throws here.
        mReportData = (HashMap<String, Object>) data.getSerializable("report");
        ShareBean bean = data.getParcelable("shareBean");
        String url = data.getString("url");
        String desc = data.getString("desc");
        mShareModel = new ShareModelImpl(bean, url, desc, mReportData);
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mShareModel.init(mView.getActivity());
        if (!mShareModel.isWxAppSupportAPI()) {
            mView.setWechatSessionButtonDisabled();
            mView.setWechatTimelineButtonDisabled();
        }

        if (!mShareModel.isQQAppSupportAPI()) {
            mView.setQQSessionButtonDisabled();
            mView.setQZoneButtonDisabled();
        }

        if (!mShareModel.isWeiboAppSupportAPI()) {
            mView.setSinaTimelineButtonDisabled();
        }
    }

    @Override
    public void onShareSceneClick(int scene) {
        // The dialog closes right away; a share deferred for the thumbnail download finishes later
        // from the model's callback, which then calls onShare.
        mShareModel.share(scene, this);

        mView.showToast(R.string.please_wait);
        mView.dismissDialog();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onShare(ShareModel model, int scene, ShareBean bean) {
        mView.cancelToast();
    }
}
