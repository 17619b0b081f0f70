/*
 * Shows a dialog pinned to the bottom of the screen that lists two landscape choices, normal and
 * reverse, and marks the one stored in the user device config. onCreateDialog builds the window
 * and the list, then loadOrientationItems reads the saved orientation and fills the adapter.
 * Tapping a row runs the view holder's onClick, which moves the check mark, and then
 * onOrientationSelected, which tells the presenter, saves the new value and dismisses the dialog.
 * The presenter must be supplied through setPresenter before a row is tapped, because
 * onOrientationSelected checks that it is not null before using it.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sw.library.base.SafeDialogFragment;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.ObjectHelper;
import com.baidu.vrbrowser2d.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrientationSettingDialog extends SafeDialogFragment {

    private RecyclerView recyclerView;

    private OrientationAdapter adapter;

    private SettingContract.SettingPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps this fragment object, and so its presenter field, across
        // configuration changes; SettingFragment.restoreDialogs also hands the current presenter
        // to a dialog it finds by tag.
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_orientation_setting);
        dialog.setCanceledOnTouchOutside(true);
        //获得dialog的window窗口
        Window window = dialog.getWindow();
        //设置window的属性
        if (window != null) {
            // Bottom gravity with match-parent width and wrap-content height pins the dialog to
            // the bottom edge, spanning the screen width and only as tall as its rows.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            //将属性设置给窗体
            window.setAttributes(lp);
        }
        // The lookup depends on setContentView having run above, since the recycler view lives in
        // that layout.
        recyclerView = (RecyclerView) dialog.findViewById(R.id.orientation_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Must come after recyclerView and its layout manager are set, because
        // loadOrientationItems attaches the adapter to recyclerView.
        loadOrientationItems();
        // Posts a statistics event on EventBus every time the dialog is created.
        EventBus.getDefault().post(new MinePageStatisticEvent.CacheExitEvent());
        return dialog;
    }

    public void setPresenter(SettingContract.SettingPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds exactly two items in fixed order, landscape first and reverse landscape second. Only
     * a saved value equal to SCREEN_ORIENTATION_REVERSE_LANDSCAPE selects the second row; any
     * other value, including plain landscape, selects the first. So exactly one row starts
     * checked. For example, a saved reverse-landscape value sets selectLeftScreen to false, which
     * unchecks the first row and checks the second.
     */
    private void loadOrientationItems() {
        adapter = new OrientationAdapter();
        List<OrientationItem> data = new ArrayList<>();

        boolean selectLeftScreen = true;
        int currentOrientation = CommonModelEntry.getInstance().getUserDeviceConfig().getScreenOrientation();
        if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            selectLeftScreen = false;
        }

        OrientationItem leftScreen = new OrientationItem(getResources().getString(R.string.setting_phone_orientation_landscape),
                selectLeftScreen, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        OrientationItem rightScreen = new OrientationItem(getResources().getString(R.string.setting_phone_orientation_reverse_landscape),
                selectLeftScreen ? false : true, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        data.add(leftScreen);
        data.add(rightScreen);

        adapter.setData(data);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Order matters: the presenter posts statistics and refreshes the settings list first, then
     * the choice is saved to the user device config, and last the dialog closes.
     */
    public void onOrientationSelected(int orientation) {
        ObjectHelper.checkNotNull(presenter);
        presenter.onOrientationSelected(orientation);

        CommonModelEntry.getInstance().getUserDeviceConfig().saveScreenOrientation(orientation);

        dismissSafely();
    }

    /**
     * One row's label, whether its check mark shows, and the ActivityInfo orientation constant
     * passed on when the row is tapped.
     */
    private class OrientationItem {

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean select) {
            selected = select;
        }

        public int getOrientation() {
            return orientation;
        }

        private String name;
        private boolean selected;
        private int orientation;

        /**
         * isSelect is a boxed Boolean and is unboxed on assignment, so a null value would throw;
         * the callers here pass primitive booleans.
         */
        public OrientationItem(String appName, Boolean isSelect, int orientation) {
            name = appName;
            selected = isSelect;
            this.orientation = orientation;
        }
    }

    /**
     * 选择方向的adapter
     */
    private class OrientationAdapter extends RecyclerView.Adapter {
        /**
         * setData stores the caller's list by reference, and the click handler changes its
         * selected flags in place.
         */
        private List<OrientationItem> items;

        public void setData(List<OrientationItem> data) {
            items = data;
        }

        public List<OrientationItem> getData() {
            return items;
        }

        /**
         * Inflates with attachToRoot false, because RecyclerView attaches the row view itself.
         */
        public OrientationViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            //创建View
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_orientation_setting_cell, parent, false);

            return new OrientationViewHolder(view);
        }

        /**
         * Does nothing when items or the entry is null. Every row gets the same icon and the same
         * fixed near-white text colour, ARGB 255/234/238/244. Only the check mark's visibility
         * depends on the item.
         */
        public void bindItemViewHolder(OrientationViewHolder holder, int position) {
            if (items != null) {
                OrientationItem orientationInfo = items.get(position);
                if (orientationInfo != null) {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.storage_sd_disable);
                    holder.icon.setImageBitmap(bitmap);
                    holder.nameView.setText(orientationInfo.getName());
                    holder.nameView.setTextColor(Color.argb(255, 234, 238, 244));
                    if (orientationInfo.isSelected()) {
                        holder.selectView.setVisibility(View.VISIBLE);
                    } else {
                        holder.selectView.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates only OrientationViewHolder
            // instances.
            bindItemViewHolder((OrientationViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {

            // Returns zero until setData runs, so the list is empty before the data arrives.
            return items != null ? items.size() : 0;
        }

        /**
         * Each row view registers its holder as the click listener, so a tap can read the row's
         * own adapter position.
         */
        class OrientationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            @Override
            public void onClick(View view) {
                // getAdapterPosition can return NO_POSITION (-1), for example while the adapter is
                // updating; the bounds check below rejects it.
                int index = getAdapterPosition();

                if (items != null && index >= 0 && index < items.size()) {

                    // Unchecks everything first: for each row it hides the check mark if the
                    // layout manager has a view at that position, and clears the item's flag so a
                    // row bound later also shows unchecked. Then only the tapped row is flagged
                    // and shown. With two rows and a tap at index 1, row 0 is hidden and cleared,
                    // and row 1 is flagged and made visible.
                    for (int i = 0; i < getItemCount(); i++) {
                        View v = recyclerView.getLayoutManager().findViewByPosition(i);
                        if (v != null) {
                            FrameLayout ff = v.findViewById(R.id.orientation_select);
                            if (ff != null) {
                                ff.setVisibility(View.GONE);
                            }
                        }
                        items.get(i).setSelected(false);
                    }

                    items.get(index).setSelected(true);
                    selectView.setVisibility(View.VISIBLE);

                    // Passes the tapped row's ActivityInfo constant on, which saves it and closes
                    // the dialog.
                    onOrientationSelected(items.get(index).getOrientation());
                }
            }

            public ImageView icon;
            public TextView nameView;
            private final FrameLayout selectView;

            public OrientationViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.orientation_image);
                nameView = (TextView) itemView.findViewById(R.id.orientation_name);
                selectView = (FrameLayout) itemView.findViewById(R.id.orientation_select);
                itemView.setOnClickListener(this);
            }
        }
    }

}
