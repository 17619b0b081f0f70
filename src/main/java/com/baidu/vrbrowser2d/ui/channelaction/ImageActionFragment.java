/*
 * Shows a channel action as a centered dialog holding a local image and a close button, and pairs
 * it with an ImageActionPresenter. The fragment is retained across configuration changes. It also
 * saves its ImageAction as JSON and restores it in onCreateDialog before the presenter is built
 * from it. An image tap asks the presenter to navigate and a close tap tells it to close, and both
 * then dismiss the dialog.
 */
package com.baidu.vrbrowser2d.ui.channelaction;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.sw.library.base.SafeDialogFragment;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.bean.channelaction.ChannelActionBean;
import com.baidu.vrbrowser.common.bean.channelaction.ImageAction;
import com.baidu.vrbrowser2d.R;
import com.google.gson.Gson;

public class ImageActionFragment extends SafeDialogFragment implements ChannelActionContract.View {

    private ChannelActionContract.Presenter presenter;

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((ChannelActionContract.Presenter)presenter);
    }

    public void bindPresenter(ChannelActionContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private ImageAction actionBean;

    /**
     * The caller must pass an ImageAction; any other ChannelActionBean subtype fails this cast
     * with ClassCastException.
     */
    public void setActionBean(ChannelActionBean imageAction) {
        this.actionBean = (ImageAction)imageAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // retain this fragment
        setRetainInstance(true);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Retaining covers configuration changes but not a recreated process, so the bean is also
        // written out as JSON under "actionBean"; a failure is only printed and leaves the key
        // unset.
        super.onSaveInstanceState(outState);
        if (null != outState) {
            try {
                Gson gson = new Gson();
                String actionBeanJson = gson.toJson(actionBean);
                outState.putString("actionBean", actionBeanJson);
                Logger.debug("ChannelActionTag", String.format("[ImageActionFragment onSaveInstanceState] actionBean = %s", actionBeanJson));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ImageView imageView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Logger.debug("ChannelActionTag", String.format("[ImageActionFragment onCreateDialog]"));

        final Dialog dialog = new Dialog(getActivity(), R.style.ActionDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image_action);
        // Outside touches do not dismiss the dialog, but back still cancels it, and in that case
        // neither presenter method is called.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        // The restore must happen before the image is loaded and before the presenter is built
        // below, since both read actionBean; an absent or empty string keeps the current bean.
        if (savedInstanceState != null) {
            try {
                String actionBeanJson = savedInstanceState.getString("actionBean");
                if (null != actionBeanJson && !actionBeanJson.isEmpty()) {
                    Gson gson = new Gson();
                    actionBean = gson.fromJson(actionBeanJson, ImageAction.class);
                    Logger.debug("ChannelActionTag", String.format("[ImageActionFragment restoreInstanceState] actionBean = %s", actionBeanJson));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        imageView = (ImageView) dialog.findViewById(R.id.img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    // The presenter is only assigned at the end of onCreateDialog, hence the null
                    // check; the dialog is dismissed whether or not navigation ran.
                    presenter.navigate(getActivity());
                }
                ImageActionFragment.this.dismissSafely();
            }
        });

        // decodeFile yields null for an unreadable file, which leaves the view empty; Throwable is
        // caught so that an OutOfMemoryError from a large bitmap does not crash the dialog.
        if (actionBean != null && actionBean.getImageLocalPath() != null) {
            String imageLocalPath = actionBean.getImageLocalPath();
            if (null != imageLocalPath && !imageLocalPath.isEmpty()) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(imageLocalPath);
                    imageView.setImageBitmap(bitmap);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        Button closeBtn = (Button) dialog.findViewById(R.id.close);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (presenter != null) {
                    presenter.close();
                }
                ImageActionFragment.this.dismissSafely();
            }

        });
        FrameLayout frameLayout = (FrameLayout) dialog.findViewById(R.id.container);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
        // Margin values are raw pixels, not density-independent units, so this gap looks smaller
        // on denser screens.
        layoutParams.topMargin = 15;
        frameLayout.setLayoutParams(layoutParams);
        //create presenter
        presenter = new ImageActionPresenter(this, actionBean);
        // The constructor already binds itself through setPresenter. release then counts a show
        // and posts a statistics event, and because it runs whenever the dialog is built, a
        // rebuilt dialog counts again.
        presenter.release();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

    }

}
