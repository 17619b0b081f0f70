/*
 * A dialog fragment whose dismissSafely dismisses while allowing state loss, and prints any
 * exception instead of throwing it.
 */
package com.baidu.sw.library.base;

import android.support.v4.app.DialogFragment;

public class SafeDialogFragment extends DialogFragment {
    public void dismissSafely() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
