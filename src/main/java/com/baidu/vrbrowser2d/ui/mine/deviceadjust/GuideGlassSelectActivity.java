/*
 * First-run glass selection: the user picks a glass model, the choice is saved, and calibration in
 * DeviceAdjustActivity starts after a microphone permission step. onCreate binds the views, and
 * GlassSelectPresenter's callback calls setAdapter, which sets the starting index in mCurSelectID.
 * Grid taps, onClick and the adapter's row styling all read that index. A successful calibration
 * and the close button end the same way: this screen finishes and UnityEntrance opens the
 * landscape guide with the launch extras in mBundle. onStart swaps the grid for a network failure
 * view, and disables the button, when no network is available.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.PermissionUtilInSelfUtils;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser2d.BaseStatActivity;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.unity.UnityEntrance;

import java.util.HashMap;
import java.util.List;

/**
 * 冷启动时的眼镜选择界面的Activity
 */
public class GuideGlassSelectActivity extends BaseStatActivity implements GlassSelectContract.View,
        View.OnClickListener{
    private static String tag = "GuideGlassSelectActivity";

    Button mBtnDoAdjust;
    ImageView mivGlassImage;
    GridView mlvGlasses;

    GlassAdapter mGlassAdapter;
    //退出按钮
    ImageButton mCloseActivity;
    //网络加载失败视图
    LinearLayout mNetworkFail;

    /**
     * Extras from the launching Intent, forwarded unchanged to the landscape switch guide on both
     * exits.
     */
    Bundle mBundle;

    private GlassSelectContract.Presenter mPresenter;
    /**
     * Request code used by startDeiveceAdjust and matched in onActivityResult.
     */
    private static int RequestCode2DeiveceAdjustActivity = 1;
    //当前选择眼镜ID
    int mCurSelectID = 0;

    //后台搜索返回的各个眼镜型号的参数
    private HashMap<String, GlassBean> mGlassDetailInfoMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set here, before any of the $ lookups below.
        setContentView(R.layout.guide_glass_select_activity);

        mBundle = getIntent().getExtras();
        mivGlassImage = $(R.id.iv_glass_image_guide);
        mlvGlasses = $(R.id.list_glass);

        // Must run before onStart, which uses mNetworkFail and mBtnDoAdjust. It must also run
        // before requestGlassInfo, whose callback uses mlvGlasses.
        setupViews();

        mPresenter = new GlassSelectPresenter(this);
        mPresenter.requestGlassInfo();

        // Argument 1 marks this guide page. GlassSelectActivity reports 2.
        RepoterProxy.reportEnterGlassSelectPage(1);

        SharedPreferencesHelper.getInstance().putInt(SharedPreferencesKeys.keyFirstOpenGlassSelect, 1);
    }

    @Override
    protected void onStart() {
        // Runs on every start, so coming back with the network restored shows the grid again. The
        // list itself is requested only once, in onCreate.
        super.onStart();
        // 先判断网络是否可用
        if (!NetworkHelper.isNetworkAvailable()) {
            // 网络不可用时则展示网络加载失败视图
            mlvGlasses.setVisibility(View.GONE);
            mNetworkFail.setVisibility(View.VISIBLE);
            mBtnDoAdjust.setEnabled(false);
        } else {
            // 展示好眼镜列表，隐藏加载失败视图

            mlvGlasses.setVisibility(View.VISIBLE);
            mNetworkFail.setVisibility(View.GONE);
            mBtnDoAdjust.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.d(tag, String.format("onActivityResult, result=%d", resultCode));

        // Finishes before starting the landscape guide, so this screen does not stay on the back
        // stack behind it.
        if(requestCode == RequestCode2DeiveceAdjustActivity && resultCode == Activity.RESULT_OK) {
            finish();
            UnityEntrance.getInstance().startLandscapeSwitchGuideActivity(this, mBundle, -1);
        }
    }

    @Override
    public void setAdapter(List data, HashMap glassInfo) {
        mGlassAdapter = new GlassAdapter(this, data, R.layout.guide_glass_select_list_item);
        mlvGlasses.setAdapter(mGlassAdapter);

        // Keyed by glass name. onClick and updateGlassImageView fetch beans by the name shown at
        // mCurSelectID.
        mGlassDetailInfoMap = glassInfo;

        // Starting selection: a stored name found in the list selects its index, and a stored name
        // not in the list selects the last entry (5 names give 4). With nothing stored, index 0 is
        // selected. An empty list gives -1 when a bean is stored and 0 when none is, and onClick
        // ignores both: the first through its -1 check, the second because 0 is not below a count
        // of 0.
        GlassBean glassBean = CommonModelEntry.getInstance().getUserDeviceConfig().getGlassBean();
        if (glassBean != null){
            LogUtils.d(tag, "glass bean info exist in local: " +  glassBean.toString());
            boolean hasGlassBefore = false;

            //遍历服务器获取眼镜型号信息
            for (int i = 0; i < data.size(); ++i){
                if (data.get(i).equals(glassBean.getName())){
                    mCurSelectID = i;
                    // Redraws the rows so holdItem moves the highlight to the matched index.
                    mGlassAdapter.notifyDataSetChanged();
                    LogUtils.d(tag, "glass bean founded in current db. glass info:" + glassBean.toString());
                    hasGlassBefore = true;
                    break;
                }
            }

            //本地数据库,服务器数据库都没有。使用默认参数（最后一个）
            if(!hasGlassBefore) {
                LogUtils.d(tag, "glass bean not found in current db. take others as default.");
                mCurSelectID = data.size() - 1;
            }
        }else {
            mCurSelectID = 0;
            LogUtils.d(tag, "no glass bean info exist, use default selected id 0");
        }

        //更新图标
        updateGlassImageView();
    }

    @Override
    public void setPresenter(GlassSelectContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.do_adjust) {
            if(mCurSelectID == -1) {
                LogUtils.d(tag, "cur glass id is -1");
            }else {
                // Acts only once the list has loaded and the index is below its count. Unlike
                // GlassSelectActivity, the bean is saved for every choice here, including the
                // entry named 其他.
                if (mPresenter != null && mGlassAdapter != null && mCurSelectID < mGlassAdapter.getCount()) {
                    //保存数据到本地数据库
                    CommonModelEntry.getInstance().getUserDeviceConfig().saveGlassInfoToLocal(
                            mGlassDetailInfoMap.get(mGlassAdapter.getItem(mCurSelectID)));

                    RepoterProxy.reportGlassName((String) mGlassAdapter.getItem(mCurSelectID),
                            RepoterProxy.GlassCalibrationTime.GlassCalibrationTime_Startup);

                    //判断是否已申请过麦克风权限
                    if (audioRecordPermissionRequested()) {
                        // The flag is 1 once requestSystemAudioRecordPermission has run, so later
                        // taps go straight to calibration without checking the permission again.
                        startDeiveceAdjust();
                    } else {
                        requestSystemAudioRecordPermission();
                    }
                }
            }
        }
        // Closing saves the current choice if the list has loaded, then leaves the same way as a
        // successful calibration does.
        if(id == R.id.close_img) {
            if (mPresenter != null && mGlassAdapter != null && mCurSelectID < mGlassAdapter.getCount()) {
                //保存数据到本地数据库
                CommonModelEntry.getInstance().getUserDeviceConfig().saveGlassInfoToLocal(
                        mGlassDetailInfoMap.get(mGlassAdapter.getItem(mCurSelectID)));
            }
            finish();
            UnityEntrance.getInstance().startLandscapeSwitchGuideActivity(this, mBundle, -1);
        }
    }

    /**
     * True only when the stored value is exactly 1. Any other stored value counts as not yet
     * requested.
     */
    private boolean audioRecordPermissionRequested() {
        int res = SharedPreferencesHelper.getInstance()
                .getInt(SharedPreferencesKeys.keyFirstRequestAudioRecordPermission);
        return res == 1;
    }

    /**
     * 发起麦克风权限申请检查
     */
    private void requestSystemAudioRecordPermission() {
        // If access is already granted, calibration starts at once. Otherwise the system prompt is
        // shown and calibration waits for onRequestPermissionsResult.
        if (PermissionUtilInSelfUtils.isAudioRecordPermissionAllowed(this)) {
            startDeiveceAdjust();
        } else {
            PermissionUtilInSelfUtils.requestSystemAudioRecordPermission(this);
        }

        // The flag is written in both branches, so this check runs only the first time a tap
        // reaches it.
        SharedPreferencesHelper.getInstance().putInt(SharedPreferencesKeys.keyFirstRequestAudioRecordPermission, 1);
    }

    /**
     * Starts calibration with the request code that onActivityResult waits for.
     */
    private void startDeiveceAdjust() {
        Intent intent = new Intent(this, DeviceAdjustActivity.class);
        startActivityForResult(intent, RequestCode2DeiveceAdjustActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Request code 0 goes on to calibration without reading grantResults, so calibration
        // starts whether or not access was granted. Other codes go to the superclass.
        switch (requestCode) {
            case 0:
                startDeiveceAdjust();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Binds the button, close icon and network failure view, and sets the grid tap listener.
     * mlvGlasses must already be bound.
     */
    private void setupViews() {
        mBtnDoAdjust = $(R.id.do_adjust);
        mBtnDoAdjust.setOnClickListener(this);

        mCloseActivity = $(R.id.close_img);
        mCloseActivity.setOnClickListener(this);

        mNetworkFail = $(R.id.common_network_fail);

        mlvGlasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike GlassSelectActivity, a tap here only moves the highlight and the picture.
                // The choice is saved in onClick.
                mCurSelectID = i;
                mGlassAdapter.notifyDataSetChanged();
                updateGlassImageView();
            }
        });
    }

    /**
     * 加载当前选中的眼镜型号对应图片
     */
    private void updateGlassImageView(){
        //从后台搜索到的数据中拿到当前选择的眼镜型号对应的数据。
        if (mGlassDetailInfoMap != null && mGlassAdapter != null
                && mCurSelectID >= 0 && mCurSelectID < mGlassAdapter.getCount()){
            // Assumes the name at the index has an entry in the map. The bean's picture URL is
            // given to DownloadManager to show in mivGlassImage.
            String glassImageUrl = mGlassDetailInfoMap.get(mGlassAdapter.getItem(mCurSelectID)).getPic();
            LogUtils.d(tag, String.format("glassImageUrl is:%s, imageView :%s",
                    glassImageUrl, mivGlassImage));
            DownloadManager.getInstance().DisplayImage(glassImageUrl, mivGlassImage);
        }else {
            LogUtils.d(tag, "invalid mGlassDetailInfoMap!");
        }
    }

    /**
     * 眼镜型号列表适配器
     */
    class GlassAdapter extends BaseAbsAdapter<String> {

        public GlassAdapter(Context context, List<String> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, String item) {
            TextView tvGlassName = (TextView) holder.getView(R.id.tv_glass_name);

            // Highlight and text colour follow mCurSelectID, compared with holder.getPosition(),
            // the row being bound.
            if (tvGlassName != null) {
                tvGlassName.setText(item);
                //设置状态背景变化。自动触发。selector方式
                tvGlassName.setBackgroundResource(mCurSelectID == holder.getPosition()
                        ? R.drawable.select_device_adjust_button_state : R.drawable.unselect_device_adjust_button_state);
                tvGlassName.setTextColor(mCurSelectID == holder.getPosition()
                        ? getResources().getColor(R.color.color_222427_Background)
                        : getResources().getColor(R.color.color_878B93_text_p1));
            }

            // A marquee only scrolls while the TextView is selected. Other rows are cut in the
            // middle.
            if (mCurSelectID == holder.getPosition()) {
                //设置跑马灯
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvGlassName.setSelected(true);
            }else{
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvGlassName.setSelected(false);
            }
        }
    }
}
