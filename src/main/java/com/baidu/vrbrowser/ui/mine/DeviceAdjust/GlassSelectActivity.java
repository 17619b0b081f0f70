/*
 * Lets the user pick a glass model from a grid of names the presenter downloads, then starts
 * DeviceAdjustActivity for the chosen model. onStart asks GlassSelectPresenter for the name list,
 * which comes back through setAdapter. A tap on the grid stores the index in mCurSelectID and
 * redraws, so GlassAdapter highlights that cell. The adjust button reports the name and asks the
 * presenter for that glass's details, and onGetGlassInfo then opens the adjust screen. A RESULT_OK
 * from that screen finishes this activity as well.
 */
package com.baidu.vrbrowser.ui.mine.DeviceAdjust;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser.ui.mine.DeviceInfoPresenter;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

import java.util.List;

public class GlassSelectActivity extends SimpleAppBarActivity implements GlassSelectContract.View,
        View.OnClickListener {

    GridView mlvGlasses;
    Button mBtnDoAdjust;
    GlassAdapter mGlassAdapter;
    /**
     * Index of the highlighted grid cell, shared by the click handlers and GlassAdapter; -1 means
     * nothing has been picked yet, and onClick then refuses with a toast.
     */
    int mCurSelectID = -1;
    private GlassSelectContract.Presenter mPresenter;
    private static int RequestCode2DeiveceAdjustActivity = 1;
    /**
     * Read from the launching intent's isFromUnity extra; it only changes which calibration time
     * onClick reports.
     */
    boolean isFromUnity = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = this.getIntent();
        if (intent.hasExtra("isFromUnity")) {
            isFromUnity = intent.getBooleanExtra("isFromUnity", false);
        }

        mlvGlasses = $(R.id.list_glass);
        setupViews();
        mPresenter = new GlassSelectPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so coming back to this screen downloads the list again and
        // setAdapter builds a fresh adapter.
        mPresenter.getGlassNameList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RequestCode2DeiveceAdjustActivity && resultCode == Activity
                .RESULT_OK) {
            // When adjustment ends with RESULT_OK this screen closes too; the base activity's
            // isBackPressed flag is set first, but only when this is not the main activity.
            if (!isMainActivity()) {
                isBackPressed = true;
            }
            finish();
        }
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.mine_glass_select_activity;
    }

    @Override
    public void setAdapter(List<String> names) {
        mGlassAdapter = new GlassAdapter(this, names,
                R.layout.guide_glass_select_list_item);
        mlvGlasses.setAdapter(mGlassAdapter);

        // Preselects the glass DeviceInfoPresenter has stored. Every name is checked, so with
        // duplicates the last match wins: for names [A, B, A] and stored A, mCurSelectID ends at
        // 2. If no name matches, mCurSelectID keeps its previous value, which is -1 on a first
        // load.
        GlassBean glassBean = DeviceInfoPresenter.getInstance().getGlassBean();
        if (glassBean != null) {
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(glassBean.getName())) {
                    mCurSelectID = i;
                    mGlassAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    @Override
    public void onGetGlassInfo(GlassBean glassBean) {
        // Turns back on the button that onClick disabled. The bean itself is not used here because
        // the presenter saved it locally before calling back.
        mBtnDoAdjust.setEnabled(true);
        Intent intent = new Intent(this, DeviceAdjustActivity.class);
        startActivityForResult(intent, RequestCode2DeiveceAdjustActivity);
    }

    @Override
    public void setPresenter(GlassSelectContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.do_adjust) {
            if (mCurSelectID == -1) {
                ToastCustom.makeText(this, R.string.device_adjust_selecttip, Toast.LENGTH_SHORT).show();
                return;
            }

            RepoterProxy.GlassCalibrationTime time = RepoterProxy.GlassCalibrationTime.GlassCalibrationTime_MinePage;
            if (isFromUnity)
                time = RepoterProxy.GlassCalibrationTime.GlassCalibrationTime_Unity;
            // Reports the chosen name, then requests its details with isClosedByUser false so that
            // on success the presenter calls onGetGlassInfo.
            RepoterProxy.reportGlassName(mGlassAdapter.getItem(mCurSelectID), time);
            mPresenter.getGlassInfo(mGlassAdapter.getItem(mCurSelectID), false);
            // Disabled so a second tap can't send another request while one is out.
            v.setEnabled(false);
        }
    }

    private void setupViews() {
        mBtnDoAdjust = $(R.id.do_adjust);
        mBtnDoAdjust.setOnClickListener(this);

        mlvGlasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // Only the index is stored; notifyDataSetChanged makes the visible cells rebind,
                // so the old highlight clears and the new one appears.
                mCurSelectID = position;
                mGlassAdapter.notifyDataSetChanged();
            }
        });
    }

    class GlassAdapter extends BaseAbsAdapter<String> {
        public GlassAdapter(Context context, List<String> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, String item) {
            TextView tvGlassName = (TextView) holder.getView(R.id.tv_glass_name);
            if (tvGlassName != null) {
                tvGlassName.setText(item);
                // The cell at mCurSelectID gets the selected background and dark text, and every
                // other cell the unselected ones; setting both branches keeps recycled views from
                // carrying a stale highlight.
                tvGlassName.setBackgroundResource(mCurSelectID == holder.getPosition() ? R.drawable.select_device_adjust_button_state : R.drawable.unselect_device_adjust_button_state);
                tvGlassName.setTextColor(mCurSelectID == holder.getPosition() ? getResources().getColor(R.color.color_222427_Background) : getResources().getColor(R.color.color_878B93_text_p1));
            }

            if (mCurSelectID == holder.getPosition()) {
                // A selected TextView with MARQUEE ellipsizing scrolls a name that is too long;
                // the other cells cut out the middle of it instead.
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvGlassName.setSelected(true);
            } else {
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvGlassName.setSelected(false);
            }
        }
    }
}
