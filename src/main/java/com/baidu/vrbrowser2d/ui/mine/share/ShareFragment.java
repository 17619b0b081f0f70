/*
 * Acts as the share screen's view. A short link arrives in the fragment arguments and is prefilled
 * into the text field. The decode button hides the keyboard and hands the raw text to the
 * presenter. The presenter then calls back into one of the three dialog methods. Those methods
 * share mIsDialogShown, so only one decode dialog is open at a time, and each dialog button that
 * dismisses also clears it. Dialog buttons forward download choices back to the presenter, which
 * may in turn call switchToWebViewActivity or startActivityWithBundles.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.app.BaseFragment;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.utils.SafeCheck;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.dialog.DecodeDialog;
import com.baidu.vrbrowser2d.ui.dialog.DialogData;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;

public class ShareFragment extends BaseFragment implements ShareContract.View {
    private Button mBtnDecode;
    private EditText mEditText;
    private ShareContract.Presenter mPresenter;
    private String mShortLinkUrl;
    /**
     * Set when any of the three decode dialogs opens and cleared by its dismissing buttons; while
     * true, further dialog requests are ignored.
     */
    private boolean mIsDialogShown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires an arguments bundle; a missing "shortLinkUrl" key gives null, which leaves the
        // field without a prefilled link.
        mShortLinkUrl = getArguments().getString("shortLinkUrl");
    }

    @Nullable
    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                          @Nullable Bundle savedInstanceState) {
        android.view.View root = inflater.inflate(R.layout.mine_share_frag, container, false);

        mBtnDecode = (Button) root.findViewById(R.id.share_decode_short_link);
        // This listener is registered before mEditText is assigned, which is fine because the
        // field is read only when a click happens.
        mBtnDecode.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                hideIMEKeyboard();

                SafeCheck.checkNotNull(mPresenter);
                SafeCheck.checkNotNull(mEditText);
                // The text is passed untrimmed, so surrounding spaces reach the presenter.
                mPresenter.handleDecodeBtnClicked(mEditText.getText().toString());
            }
        });

        mEditText = (EditText) root.findViewById(R.id.share_short_link);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the decode button enabled only for non-empty input, including after the
                // programmatic setText below.
                if (TextUtils.isEmpty(s)) {
                    mBtnDecode.setEnabled(false);
                } else {
                    mBtnDecode.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The watcher is attached first so that prefilling the link also updates the button state.
        mEditText.setText(mShortLinkUrl);
        if (!TextUtils.isEmpty(mShortLinkUrl)) {
            // Moves the cursor to the end; for a 23-character link the selection is placed at
            // index 23.
            mEditText.setSelection(mShortLinkUrl.length());
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so returning to the screen counts as another display.
        EventBus.getDefault().post(new LoginShareStatisticEvent.ShareResFragmentDisplay());
    }

    @Override
    public boolean isActive() {
        // Active means attached to an activity; callbacks arriving after detach see false.
        return isAdded();
    }

    @Override
    public void setPresenter(ShareContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showDecodeUrlSuccessDialog(final String url, final String extractCode) {
        // A dialog already on screen causes this request to be dropped rather than stacked.
        if (!mIsDialogShown) {
            mIsDialogShown = true;
            final DialogData dialogData = DecodeDialog.showAlertDialog(getActivity(), R.layout.dialog_decode_success);
            android.view.View v = dialogData.getLayout();
            // Texts and listeners are set only when the dialog exposes its layout.
            if (v != null) {
                v.findViewById(R.id.close_dialog).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dialogData.getDialog().dismiss();
                        mIsDialogShown = false;
                    }
                });

                ((TextView) v.findViewById(R.id.tv_decoded_url)).setText(url);
                // Tapping the decoded URL closes the dialog and lets the presenter handle the URL.
                v.findViewById(R.id.tv_decoded_url).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dialogData.getDialog().dismiss();
                        mIsDialogShown = false;

                        SafeCheck.checkNotNull(mPresenter);
                        mPresenter.handleDownloadUrlClicked();
                    }
                });

                ((TextView) v.findViewById(R.id.tv_extract_code)).setText(extractCode);

                // OK closes the dialog and asks the presenter to start the download flow.
                v.findViewById(R.id.btn_ok).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dialogData.getDialog().dismiss();
                        mIsDialogShown = false;

                        SafeCheck.checkNotNull(mPresenter);
                        mPresenter.handleDownloadBtnClicked();
                    }
                });
            }
        }
    }

    @Override
    public void showDecodeUrlFailedDialog() {
        if (!mIsDialogShown) {
            mIsDialogShown = true;
            final DialogData dialogData = DecodeDialog.showAlertDialog(getActivity(), R.layout.dialog_decode_fail);
            android.view.View v = dialogData.getLayout();
            if (v != null) {
                // Closes the dialog and clears the flag only; no presenter action follows.
                v.findViewById(R.id.btn_ok).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dialogData.getDialog().dismiss();
                        mIsDialogShown = false;

                        SafeCheck.checkNotNull(mPresenter);
                    }
                });
            }
        }
    }

    @Override
    public void switchToWebViewActivity(String url, String extractCode) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("viewUrl", url);
        intent.putExtra("webpagesource", 7);
        intent.putExtra("extractCode", extractCode);
        startActivity(intent);
        // The extraction code is copied right after the web view is launched, under the same skip
        // rules as a direct copy.
        showCopyExtractCodeToFlipboard(extractCode);
    }

    @Override
    public void showCopyExtractCodeToFlipboard(String extractCode) {
        // Skips null and the literal 无; otherwise the code is used as both the clip label and its
        // text.
        if (extractCode != null && !extractCode.equals("无")) {
            ClipboardManager clipboardManager = (ClipboardManager) this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText(extractCode, extractCode);
            clipboardManager.setPrimaryClip(clipData);
            // String.format with no arguments returns the text unchanged; the toast is shown for
            // the long duration.
            Toast.makeText(getActivity(),String.format("已复制提取密码"),Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void showDecodeWithoutCouldDiskDialog(final String url, final String extractCode) {
        if (!mIsDialogShown) {
            mIsDialogShown = true;
            // Same flag guard as the other dialogs, using the layout for the case without the
            // cloud disk app.
            final DialogData dialogData = DecodeDialog.showAlertDialog(getActivity(), R.layout.dialog_decode_withou_clouddisk);
            android.view.View v = dialogData.getLayout();
            if (v != null) {
                ((TextView) v.findViewById(R.id.tv_decoded_url)).setText(url);
                ((TextView) v.findViewById(R.id.tv_extract_code)).setText(extractCode);

                // Close only dismisses the dialog and clears the flag.
                v.findViewById(R.id.close_dialog).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dialogData.getDialog().dismiss();
                        mIsDialogShown = false;

                        SafeCheck.checkNotNull(mPresenter);
                    }
                });

                // The download area closes the dialog and asks the presenter to handle the cloud
                // disk download.
                v.findViewById(R.id.download_cloud_disk_area).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dialogData.getDialog().dismiss();
                        mIsDialogShown = false;

                        SafeCheck.checkNotNull(mPresenter);
                        mPresenter.handleDownloadBaiduCloudDiskClick();
                    }
                });
            }
        }
    }

    @Override
    public void startActivityWithBundles(Class<?> clazz, Bundle bundle) {
        // Delegates to the BaseFragment helper with the given class and extras.
        startActivityWithExtras(clazz, bundle);
    }

    private void hideIMEKeyboard() {
        // Needs the fragment attached and its view created, since both getActivity and getView are
        // dereferenced.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }
}
