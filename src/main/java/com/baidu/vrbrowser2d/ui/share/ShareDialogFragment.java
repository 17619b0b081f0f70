/*
 * Shows a share sheet anchored to the bottom of the window; each of its five target buttons
 * forwards a scene number to the presenter, and its cancel button dismisses it. onCreateDialog
 * builds the views and creates the presenter, and every resume starts the presenter, which may
 * then disable targets whose apps are unavailable. One toast instance per dialog is reused, so the
 * presenter can replace its text or cancel it. Cancelling by button and cancelling by outside
 * touch or back press each post a cancel statistic, each with a different argument.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser2d.R;

import org.greenrobot.eventbus.EventBus;

public class ShareDialogFragment extends DialogFragment implements ShareContract.View {

    private ShareContract.Presenter mPresenter;

    private View mWechatSession;
    private View mWechatTimeline;
    private View mQQSession;
    private View mQZoneTimeline;
    private View mWeiboTimeline;
    private View mCancel;
    private Toast mToast;

    public ShareDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object and its fields across configuration
        // changes instead of recreating it.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The BottomDialog style and the layout parameters below make the sheet span the full
        // width at the bottom, sized to its content; if the window is null the default placement
        // stays.
        final Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_share);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        mWechatSession = dialog.findViewById(R.id.share_wechat_session_layer);
        mWechatTimeline = dialog.findViewById(R.id.share_wechat_timeline_layer);
        mQQSession = dialog.findViewById(R.id.share_qq_session_layer);
        mQZoneTimeline = dialog.findViewById(R.id.share_qzone_timeline_layer);
        mWeiboTimeline = dialog.findViewById(R.id.share_sina_timeline_layer);
        mCancel = dialog.findViewById(R.id.cancel_btn);
        // Created once with empty text, so showToast and cancelToast always act on the same toast.
        mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

        // Share scenes: 1 WeChat session, 2 QQ session, 3 WeChat timeline, 4 Weibo, 5 QZone
        mWechatSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onShareSceneClick(1);
            }
        });
        mWechatTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onShareSceneClick(3);
            }
        });
        mQQSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onShareSceneClick(2);
            }
        });
        mQZoneTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onShareSceneClick(5);
            }
        });
        mWeiboTimeline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onShareSceneClick(4);
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing from code does not fire onCancel, so this path posts its own cancel
                // statistic (argument 1), while onCancel posts argument 2 for outside touches and
                // back presses.
                EventBus.getDefault().post(new LoginShareStatisticEvent.ShareCancel(1));
                dismissDialog();
            }
        });

        // Click listeners read mPresenter only when clicked, so creating the presenter last is
        // enough; its constructor also calls setPresenter with itself and reads the fragment
        // arguments, which must be set.
        mPresenter = new SharePresenter(this, getArguments());
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the model is re-initialised and the targets are re-checked each
        // time the dialog comes back.
        mPresenter.start();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reached for touches outside the sheet and for back presses, as
        // setCanceledOnTouchOutside(true) allows.
        mPresenter.onCancel();
        EventBus.getDefault().post(new LoginShareStatisticEvent.ShareCancel(2));
    }

    @Override
    public void setPresenter(ShareContract.Presenter presenter) {
        mPresenter =  presenter;
    }

    @Override
    public void setWechatSessionButtonDisabled() {
        mWechatSession.setEnabled(false);
        // Disabling stops clicks, and the 0.4 alpha dims the button so it looks unavailable; the
        // other disable methods repeat this for their own button.
        mWechatSession.setAlpha(0.4f);
    }

    @Override
    public void setWechatTimelineButtonDisabled() {
        mWechatTimeline.setEnabled(false);
        mWechatTimeline.setAlpha(0.4f);
    }

    @Override
    public void setQQSessionButtonDisabled() {
        mQQSession.setEnabled(false);
        mQQSession.setAlpha(0.4f);
    }

    @Override
    public void setQZoneButtonDisabled() {
        mQZoneTimeline.setEnabled(false);
        mQZoneTimeline.setAlpha(0.4f);
    }

    @Override
    public void setSinaTimelineButtonDisabled() {
        mWeiboTimeline.setEnabled(false);
        mWeiboTimeline.setAlpha(0.4f);
    }

    @Override
    public void showToast(int resId) {
        mToast.setText(resId);
        mToast.show();
    }

    @Override
    public void cancelToast() {
        mToast.cancel();
    }

    @Override
    public void dismissDialog() {
        dismiss();
    }
}
