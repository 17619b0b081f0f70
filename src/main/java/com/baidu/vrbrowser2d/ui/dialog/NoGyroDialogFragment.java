package com.baidu.vrbrowser2d.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.baidu.sw.library.base.SafeDialogFragment;
import com.baidu.vrbrowser2d.R;

/**
 * Tells the user, on the first start, that the phone has no gyroscope, so the VR mode can't follow
 * the head.
 */
public class NoGyroDialogFragment extends SafeDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.no_gyro_tip)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
