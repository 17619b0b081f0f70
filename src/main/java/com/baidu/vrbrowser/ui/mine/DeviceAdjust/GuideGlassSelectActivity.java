/*
 * Glass picker for the startup guide, a variant of GlassSelectActivity driven by the same
 * GlassSelectPresenter. The first grid cell starts out selected. A network check in onStart swaps
 * the grid for a failure panel. The request for the chosen glass tells DeviceAdjustActivity that
 * it came from the guide. The close button also saves the selected glass's details, without
 * opening adjustment, before leaving.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.BaseStatActivity;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

import java.util.List;

public class GuideGlassSelectActivity extends BaseStatActivity implements GlassSelectContract.View,
        View.OnClickListener {

    GridView mlvGlasses;
    Button mBtnDoAdjust;
    ImageButton mCloseActivity;
    GlassAdapter mGlassAdapter;
    LinearLayout mNetworkFail;
    /**
     * Starts at 0, so the first downloaded name is preselected, and it is also the one saved if
     * the user closes without choosing.
     */
    int mCurSelectID = 0;
    private GlassSelectContract.Presenter mPresenter;
    private static String TAG = GuideGlassSelectActivity.class.getSimpleName();
    private static int RequestCode2DeiveceAdjustActivity = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_glass_select_activity);
        mlvGlasses = $(R.id.list_glass);
        setupViews();
        mPresenter = new GlassSelectPresenter(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPresenter.getGlassNameList();
        // The list request above goes out either way; this check only decides whether the grid or
        // the failure panel shows and whether the adjust button can be pressed.
        if (!NetworkHelper.isNetworkAvailable()) {
            mlvGlasses.setVisibility(View.GONE);
            mNetworkFail.setVisibility(View.VISIBLE);
            mBtnDoAdjust.setEnabled(false);
        } else {
            mlvGlasses.setVisibility(View.VISIBLE);
            mNetworkFail.setVisibility(View.GONE);
            mBtnDoAdjust.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(TAG, String.format("onActivityResult, result=%d", resultCode));
        if (requestCode == RequestCode2DeiveceAdjustActivity && resultCode == Activity
                .RESULT_OK) {
            // When adjustment ends with RESULT_OK the guide step is done and this screen closes;
            // the base activity's isBackPressed flag is set only when this is not the main
            // activity.
            if (!isMainActivity()) {
                isBackPressed = true;
            }
            finish();
        }
    }

    @Override
    public void setAdapter(List<String> names) {
        mGlassAdapter = new GlassAdapter(this, names,
                R.layout.guide_glass_select_list_item);
        // No stored glass is looked up here, unlike GlassSelectActivity. The highlight follows
        // whatever mCurSelectID holds, which is the first cell unless a tap changed it.
        mlvGlasses.setAdapter(mGlassAdapter);
    }

    @Override
    public void onGetGlassInfo(GlassBean glassBean) {
        mBtnDoAdjust.setEnabled(true);
        Intent intent = new Intent(this, DeviceAdjustActivity.class);
        // Marks the adjust screen as opened from the guide.
        intent.putExtra(DeviceAdjustActivity.sExtraKeyFromGuide, true);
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
            // Guards against the list not having arrived yet, when the adapter is null, or against
            // an index past the end of a newly downloaded shorter list. In either case the tap
            // does nothing and the button stays enabled.
            if (mPresenter != null && mGlassAdapter != null && mCurSelectID < mGlassAdapter.getCount()) {
                // isClosedByUser false, so on success the presenter calls onGetGlassInfo, which
                // turns the button back on and opens adjustment.
                mPresenter.getGlassInfo(mGlassAdapter.getItem(mCurSelectID), false);
                RepoterProxy.reportGlassName(mGlassAdapter.getItem(mCurSelectID), RepoterProxy
                            .GlassCalibrationTime.GlassCalibrationTime_Startup);
                // Disabled only while a request is out. It comes back on through onGetGlassInfo,
                // or in the next onStart when the network is available.
                v.setEnabled(false);
            }

        }
        // Closing still requests the selected glass, with isClosedByUser true. Its details are
        // saved locally, but onGetGlassInfo is skipped because this activity finishes right away.
        if (id == R.id.close_img) {
            if (mPresenter != null && mGlassAdapter != null && mCurSelectID < mGlassAdapter.getCount()) {
                // With the default index 0 this saves the first listed glass even if the user
                // never tapped one.
                mPresenter.getGlassInfo(mGlassAdapter.getItem(mCurSelectID), true);
            }
            if(!isMainActivity()){
                isBackPressed = true;
            }
            finish();
        }
    }

    private void setupViews() {
        mBtnDoAdjust = $(R.id.do_adjust);
        mBtnDoAdjust.setOnClickListener(this);
        mCloseActivity = $(R.id.close_img);
        mCloseActivity.setOnClickListener(this);
        mNetworkFail = $(R.id.common_network_fail);

        mlvGlasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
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
                // Same highlighting as GlassSelectActivity: both branches set the background, text
                // colour and ellipsizing, so recycled cells drop an old highlight.
                tvGlassName.setBackgroundResource(mCurSelectID == holder.getPosition() ? R.drawable.select_device_adjust_button_state : R.drawable.unselect_device_adjust_button_state);
                tvGlassName.setTextColor(mCurSelectID == holder.getPosition() ? getResources().getColor(R.color.color_222427_Background) : getResources().getColor(R.color.color_878B93_text_p1));
            }

            if (mCurSelectID == holder.getPosition()) {
                // Selecting the TextView is what lets the MARQUEE setting scroll a long name;
                // unselected cells shorten it in the middle.
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvGlassName.setSelected(true);
            } else {
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvGlassName.setSelected(false);
            }
        }
    }
}
