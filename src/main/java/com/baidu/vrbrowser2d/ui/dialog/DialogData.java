/*
 * Holds a shown alert dialog with its inflated content view, so callers can reach its views and
 * dismiss it later.
 */
package com.baidu.vrbrowser2d.ui.dialog;

import android.support.v7.app.AlertDialog;
import android.view.View;

public class DialogData {
    AlertDialog dialog;
    View layout;

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public View getLayout() {
        return layout;
    }

    public void setLayout(View layout) {
        this.layout = layout;
    }

}
