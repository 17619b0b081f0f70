/*
 * Defines the share screen's contract. The presenter receives the decode click with the entered
 * short link and the later download clicks. The view answers with one of three decode dialogs, a
 * web view launch or another activity, and an extraction-code copy to the clipboard.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.os.Bundle;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

public interface ShareContract {
    interface View extends BaseView<Presenter> {
        boolean isActive();

        void showDecodeUrlSuccessDialog(String url, String extractCode);

        void showDecodeUrlFailedDialog();

        void switchToWebViewActivity(String url, String extractCode);

        void showDecodeWithoutCouldDiskDialog(String url, String extractCode);

        void startActivityWithBundles(Class<?> clazz, Bundle bundle);

        void showCopyExtractCodeToFlipboard(String code);

    }

    interface Presenter extends BasePresenter {
        void handleDecodeBtnClicked(String shortLink);

        void handleDownloadBtnClicked();

        void handleDownloadBaiduCloudDiskClick();

        void handleDownloadUrlClicked();

    }
}
