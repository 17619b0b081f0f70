/*
 * Builds a bottom-sheet dialog with one row for each entry of StorageSelectCellConfig.CELLS,
 * marking the row in use. A tap on a row sends its storage type to the presenter given by
 * setPresenter, then dismisses the dialog. setPresenter has to be called before any tap. The
 * instance is retained so that the presenter field survives recreation.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.sw.library.base.SafeDialogFragment;
import com.baidu.vrbrowser.utils.ObjectHelper;
import com.baidu.vrbrowser2d.R;

/**
 * Bottom dialog listing the storages for cached videos, the one in use marked. Picking one passes
 * it to the presenter, which stores it, and closes the dialog.
 */
public class StorageSettingDialog extends SafeDialogFragment {

    /**
     * Not saved to the bundle; setRetainInstance is what keeps it across configuration changes.
     */
    private SettingContract.SettingPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment object, together with its presenter, when the activity is recreated.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_storage_setting);
        dialog.setCanceledOnTouchOutside(true);
        // When getWindow returns null, the dialog keeps the style's own layout.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog sits at the bottom, spans the full width and is as tall as its rows.
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        ViewGroup cellList = (ViewGroup) dialog.findViewById(R.id.storage_cell_list);
        for (final StorageSelectCellConfig cell : StorageSelectCellConfig.CELLS) {
            // Inflated with the list as parent so the row gets its layout params, but not
            // attached; addView below attaches it. The cell layout and its ids are the orientation
            // setting's.
            View cellView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_orientation_setting_cell, cellList, false);
            ((TextView) cellView.findViewById(R.id.orientation_name)).setText(cell.nameResId);
            // The mark is read once, when the dialog is built; the dialog closes on a pick, so the
            // mark is never refreshed.
            cellView.findViewById(R.id.orientation_select).setVisibility(cell.isSelected() ? View.VISIBLE : View.GONE);
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onStorageSelected(cell.type);
                }
            });
            cellList.addView(cellView);
        }
        return dialog;
    }

    public void setPresenter(SettingContract.SettingPresenter presenter) {
        this.presenter = presenter;
    }

    private void onStorageSelected(StorageSelectCellConfig.StorageType type) {
        // Checks that setPresenter was called before the pick is passed on.
        ObjectHelper.checkNotNull(presenter);
        presenter.onStorageSelected(type);
        // Dismissed only after the presenter has received the new type.
        dismissSafely();
    }
}
