/*
 * Lets the user describe the phone screen either by picking a preset diagonal from a grid or by
 * typing width and height by hand, and saves the choice to the shared user device config when the
 * app-bar action is pressed. isCurSelectSize records which mode is active, and mCurSelectID holds
 * the chosen grid index (-1 for none). switchRadio is the single place that flips the mode and
 * restyles the controls, and it clears the grid selection when moving to manual input. initView
 * restores a previously saved choice before the listeners are attached, and SizesAdapter redraws
 * its cells from mCurSelectID whenever the grid is notified.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.ScreenSizeMeterBean;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

import java.util.Arrays;
import java.util.List;

public class PhoneSettingActivity extends SimpleAppBarActivity implements View.OnClickListener{

    /**
     * Preset labels, each ending in a one-character unit suffix that completeSetting strips before
     * parsing; the full label is what gets saved and later matched in initView.
     */
    String[] sizes = {"4.0吋", "4.5吋", "4.7吋", "5.0吋", "5.1吋", "5.5吋", "5.7吋", "6.0 吋"};
    GridView mGVSizes;
    EditText mETW;
    EditText mETH;
    Button btnManual;

    TextView mTTW;
    TextView mTTH;

    SizesAdapter mAdapter;
    /**
     * true means preset grid mode and false means manual width/height mode; only switchRadio
     * changes it.
     */
    boolean isCurSelectSize = true;
    /**
     * Index into sizes of the highlighted preset, or -1 when none is highlighted; completeSetting
     * refuses to save in preset mode while it is -1.
     */
    int mCurSelectID = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionText(getResources().getString(R.string.setting_phone_actiontext));
        initView();
    }

    @Override
    protected int getSimpleAppbarLayoutRes() {
        return R.layout.common_simple_appbar;
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.mine_phone_setting_activity;
    }

    private void initView(){
        btnManual = (Button) $(R.id.btn_manual);
        btnManual.setOnClickListener(this);
        mETW = (EditText) $(R.id.et_w);
        mETH = (EditText) $(R.id.et_h);
        mTTW = (TextView) $(R.id.text_w);
        mTTH = (TextView) $(R.id.text_h);
        mGVSizes = (GridView) $(R.id.gv_sizes);
        mAdapter = new SizesAdapter(this, Arrays.asList(sizes), R.layout.mine_phone_setting_screensize_list_item);
        mGVSizes.setAdapter(mAdapter);
        // Restore the saved setting: a preset is matched by its exact label text, while a manual
        // entry switches to manual mode and refills the two fields.
        ScreenSizeMeterBean screenSizeMeterBean = CommonModelEntry.getInstance().getUserDeviceConfig().getScreenSize();
        if (screenSizeMeterBean != null) {
            if (screenSizeMeterBean.isScreenSelected && !screenSizeMeterBean.strInch.isEmpty()) {
                // Runs over every label without stopping; the labels are distinct, so at most one
                // index matches, and a saved label not in the list leaves the selection at -1.
                for (int i = 0; i < Arrays.asList(sizes).size(); i++) {
                    if (sizes[i].equals(screenSizeMeterBean.strInch)) {
                        mCurSelectID = i;
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else if (!screenSizeMeterBean.isScreenSelected) {
                switchRadio(false);
                mETW.setText(screenSizeMeterBean.strWidth);
                mETH.setText(screenSizeMeterBean.strHeight);
            }
        }
        setupListeners();
    }

    @Override
    protected void onActionClicked() {
        completeSetting();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The manual button switches to typed input.
            case R.id.btn_manual:
                switchRadio(false);
                break;
        }
    }

    private void completeSetting() {
        if(isCurSelectSize) {
            if(mCurSelectID == -1){
                ToastCustom.makeText(this, R.string.setting_phone_errtip_noselect, Toast.LENGTH_SHORT).show();
                return;
            }
            // The label is reported as shown, then its unit suffix and any trailing plus sign are
            // removed before parsing, so "5.5吋" becomes 5.5. "6.0 吋" leaves "6.0 ", which
            // Double.valueOf accepts because it trims whitespace.
            String strInch = (String)mAdapter.getItem(mCurSelectID);
            RepoterProxy.reportScreenSize(strInch);
            strInch = strInch.substring(0, strInch.length() - 1);
            if (strInch.endsWith("+")){
                strInch = strInch.substring(0, strInch.length() - 1);
            }
            // Saves the parsed inch value, the preset-mode flag true, and the full label that
            // initView matches on the next visit.
            CommonModelEntry.getInstance().getUserDeviceConfig().saveScreenInch(Double.valueOf(strInch), true, (String)mAdapter.getItem(mCurSelectID));
            finish();
        } else {
            String strW = mETW.getText().toString();
            String strH = mETH.getText().toString();
            // Reporting happens before validation, so it also covers empty or malformed input.
            RepoterProxy.reportSelfCalibrateScreenSize(strH + "mm", strW +"mm");
            if (strW.isEmpty() || strH.isEmpty()) {
                ToastCustom.makeText(this, R.string.setting_phone_errtip_nowh,Toast.LENGTH_SHORT).show();
                return;
            }
            // Non-numeric text makes Double.valueOf throw, which shows the format toast and keeps
            // the screen open.
            try {
                double w = Double.valueOf(strW);
                double h = Double.valueOf(strH);
                // The typed millimetre values are divided by 1000, so 68 becomes 0.068; the raw
                // strings are saved alongside so initView can refill the fields exactly as typed.
                CommonModelEntry.getInstance().getUserDeviceConfig().saveScreenSize(w / 1000 , h /1000, false, strW, strH);
                finish();
            } catch (Exception e){
                ToastCustom.makeText(this, R.string.setting_phone_errtip_errorwhformat,Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void setupListeners() {
        // Focusing either field selects manual mode, which also clears any preset highlight.
        View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    switchRadio(false);
                }
            }
        };
        mETW.setOnFocusChangeListener(onFocusChangeListener);
        mETH.setOnFocusChangeListener(onFocusChangeListener);

        mGVSizes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Focus is cleared before switchRadio(true), so any focus change this triggers
                // runs first and preset mode is the state left at the end.
                mETH.clearFocus();
                mETW.clearFocus();
                switchRadio(true);
                mCurSelectID = position;
                // Makes holdItem redraw the cells so that only the tapped one is highlighted.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * b true selects preset mode and dims the manual controls; false highlights the manual button
     * and fields.
     */
    private void switchRadio(boolean b) {
        isCurSelectSize = b;
        if (b) {
            btnManual.setBackgroundResource(R.drawable.unselect_phone_setting_button_state);
            btnManual.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));
            mETH.setTextColor(getResources().getColor(R.color.color_545960_text_p2));
            mETW.setTextColor(getResources().getColor(R.color.color_545960_text_p2));
            mTTW.setTextColor(getResources().getColor(R.color.color_545960_text_p2));
            mTTH.setTextColor(getResources().getColor(R.color.color_545960_text_p2));
        } else {
            btnManual.setBackgroundResource(R.drawable.select_phone_setting_button_state);
            btnManual.setTextColor(getResources().getColor(R.color.color_545960_text_p2));
            mETH.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));
            mETW.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));
            mTTW.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));
            mTTH.setTextColor(getResources().getColor(R.color.color_EAEEF4_text_p0));
        }
        // Leaving preset mode drops the grid selection and redraws, so a preset cannot stay
        // highlighted while manual input is active.
        if (!isCurSelectSize && mCurSelectID != -1) {
            mCurSelectID = -1;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Grid adapter whose cells each show one label and take the selected style when their position
     * equals mCurSelectID; callers must notify it after changing that index.
     */
    class SizesAdapter extends BaseAbsAdapter<String> {

        public SizesAdapter(Context context, List<String> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, String item) {
            TextView tvScreenSize = (TextView) holder.getView(R.id.tv_screensize);
            tvScreenSize.setText(item);
            tvScreenSize.setTextColor(getResources().getColor(mCurSelectID == holder.getPosition() ? R.color.color_222427_Background : R.color.color_EAEEF4_text_p0));
            tvScreenSize.setBackgroundResource(mCurSelectID == holder.getPosition() ? R.drawable.select_phone_setting_button_state : R.drawable.unselect_phone_setting_button_state);
        }
    }
}
