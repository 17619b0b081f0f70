/*
 * Inflates a layout resource into an alert dialog that the user cannot cancel, shows it at most of
 * the screen width, and returns the dialog with its layout.
 */
package com.baidu.vrbrowser2d.ui.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DialogHelper {

    public static DialogData showDialog(Activity attachedActivity, int resId) {
        DialogData dialogData = new DialogData();

        // With no activity, or one that is finishing, nothing is shown and the returned holder's
        // dialog and layout stay null, so callers must check them.
        if (attachedActivity == null || attachedActivity.isFinishing()) {
            return dialogData;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity);
        View layout = LayoutInflater.from(attachedActivity).inflate(resId, null);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
        // Width is 87% of the display, truncated; a 1080-pixel display gives 939 pixels, and the
        // height wraps the content.
        dialog.getWindow().setLayout((int) (attachedActivity.getWindowManager()
                        .getDefaultDisplay().getWidth() * 0.87),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        dialogData.setDialog(dialog);
        dialogData.setLayout(layout);

        return dialogData;
    }
}
