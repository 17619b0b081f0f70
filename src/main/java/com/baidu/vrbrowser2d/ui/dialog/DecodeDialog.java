/*
 * Shows a dialog that cannot be cancelled, built from a layout resource. It returns both the
 * dialog and the inflated layout so callers can find and wire up views inside it. If the activity
 * is null or finishing, an empty DialogData is returned and nothing is shown.
 */
package com.baidu.vrbrowser2d.ui.dialog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class DecodeDialog{
    public static DialogData showAlertDialog(final Activity attachedActivity, int layoutId){
        DialogData retData = new DialogData();
        if (null == attachedActivity || attachedActivity.isFinishing()) {
            return retData;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(attachedActivity);
        LayoutInflater inflater = LayoutInflater.from(attachedActivity);
        View layout = inflater.inflate(layoutId, null);
        builder.setView(layout);

        AlertDialog dialog = builder.create();
        // With cancel turned off, the back key and outside taps do not close it; the caller has to
        // dismiss it through the returned dialog.
        dialog.setCancelable(false);
        dialog.show();
        // The window size is set after show(). The width is 87% of the display, truncated, so a
        // 1080 px wide screen gives 939 px.
        dialog.getWindow().setLayout(
                (int) (attachedActivity.getWindowManager().getDefaultDisplay()
                        .getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
        retData.setDialog(dialog);
        retData.setLayout(layout);
        return retData;
    }
}
