/*
 * Lets the user pick a glass model from a list fetched from the server, shows the model's picture,
 * stores the choice and opens DeviceAdjustActivity for calibration. onCreate binds the views, then
 * GlassSelectPresenter fetches the list and calls back setAdapter, which fills the grid and picks
 * the starting index. mCurSelectID is the selection shared by the grid listener, onClick,
 * updateGlassImageView and the adapter's row styling. When calibration returns RESULT_OK, the
 * stored glass bean goes back as JSON in this activity's result and the screen closes.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.unity.ui.UnityActivity;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

/**
 * 眼镜选择界面
 */
public class GlassSelectActivity extends SimpleAppBarActivity implements GlassSelectContract.View,
        View.OnClickListener{

    private static final String tag = "GlassSelectActivity";
    /**
     * Request code passed to startActivityForResult in onClick and matched in onActivityResult, so
     * the two uses must stay the same value.
     */
    private static int RequestCode2DeiveceAdjustActivity = 1;
    Button mBtnDoAdjust;
    ImageView mivGlassImage;
    /**
     * Grid of glass names. Its rows are drawn by GlassAdapter and taps on them are handled by the
     * listener set in setupViews.
     */
    GridView mlvGlasses;

    /**
     * Rebuilt on every setAdapter call. It is null until the first list arrives, which
     * updateGlassImageView checks before use.
     */
    GlassAdapter mGlassAdapter;
    //当前选择眼镜ID
    int mCurSelectID = -1;
    //是否是从unity启动过来的
    boolean isFromUnity = false;
    //之前是否有眼镜型号
    private boolean mHasGlassBefore = false;

    /**
     * Created in onCreate. setPresenter can replace it, but requestGlassInfo is only called once,
     * from onCreate.
     */
    private GlassSelectContract.Presenter mPresenter;

    //后台搜索返回的各个眼镜型号的参数
    private HashMap<String, GlassBean> mGlassDetailInfoMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The extra changes nothing but the calibration category reported in onClick: Unity or
        // mine page.
        if (intent.hasExtra("isFromUnity")) {
            isFromUnity = intent.getBooleanExtra("isFromUnity", false);
        }

        // Views must be bound and listeners set before requestGlassInfo, because its callback
        // reaches setAdapter, which uses mlvGlasses and mivGlassImage.
        mivGlassImage = $(R.id.iv_glass_image);
        mlvGlasses = $(R.id.list_glass);

        setupViews();

        mPresenter = new GlassSelectPresenter(this);
        mPresenter.requestGlassInfo();

        // Argument 2 marks this page. GuideGlassSelectActivity reports 1.
        RepoterProxy.reportEnterGlassSelectPage(2);

        // Writes 1 under keyFirstOpenGlassSelect on every open. GuideGlassSelectActivity writes
        // the same key.
        SharedPreferencesHelper.getInstance().putInt(SharedPreferencesKeys.keyFirstOpenGlassSelect, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the calibration screen started in onClick is handled. Any
        // other result leaves this screen open.
        if (requestCode == RequestCode2DeiveceAdjustActivity && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(this, UnityActivity.class);
            // Stays empty when no glass bean is stored, so in this branch the result always
            // carries a glassInfo extra.
            String glassInfo = "";
            GlassBean glassBean = CommonModelEntry.getInstance().getUserDeviceConfig().getGlassBean();
            if (null != glassBean) {
                Gson gson = new Gson();
                glassInfo = gson.toJson(glassBean);
            }
            intent.putExtra("glassInfo", glassInfo);
            // The Intent naming UnityActivity is handed back as result data to whoever started
            // this screen. It is not launched here.
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected int getContentViewLayoutRes() {
        // This layout must hold iv_glass_image, list_glass and do_adjust, which onCreate and
        // setupViews look up.
        return R.layout.mine_glass_select_activity;
    }

    @Override
    public void setAdapter(List data, HashMap glassInfo) {
        // Keyed by glass name. onClick and updateGlassImageView fetch beans by the name shown at
        // mCurSelectID.
        mGlassDetailInfoMap = glassInfo;

        mGlassAdapter = new GlassAdapter(this, data, R.layout.guide_glass_select_list_item);
        mlvGlasses.setAdapter(mGlassAdapter);

        // Selection rule. If the stored glass name is in the list, select its index and mark a
        // prior choice. If a glass is stored but its name is not listed, select the last entry
        // (with 5 names, index 4). If nothing is stored, select 0. With an empty list the index
        // becomes -1, which updateGlassImageView and onClick both skip.
        GlassBean glassBean = CommonModelEntry.getInstance().getUserDeviceConfig().getGlassBean();
        if (glassBean != null){
            LogUtils.d(tag, "glass bean info exist in local: " +  glassBean.toString());

            //遍历服务器获取眼镜型号信息
            for (int i = 0; i < data.size(); ++i){
                if (data.get(i).equals(glassBean.getName())){
                    LogUtils.d(tag, "glass bean founded in current db. glass info:" + glassBean.toString());
                    mCurSelectID = i;
                    // Redraws the rows so holdItem moves the highlight to the matched index.
                    mGlassAdapter.notifyDataSetChanged();
                    mHasGlassBefore = true;
                    break;
                }
            }

            //本地数据库,服务器数据库都没有。使用默认参数（最后一个）
            if(!mHasGlassBefore) {
                LogUtils.d(tag, "glass bean not found in current db. take others as default.");
                mCurSelectID = data.size() - 1;
            }
        }else {
            mCurSelectID = data.size() > 0 ? 0 : -1;
            LogUtils.d(tag, "no glass bean info exist, use default selected id 0");
        }

        // Loads the picture for the chosen index. It does nothing but log when the index is out of
        // range or no list has loaded.
        updateGlassImageView();
    }

    @Override
    public void setPresenter(GlassSelectContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.do_adjust:
                // -1 is the value before any list has arrived, or after an empty list.
                if (mCurSelectID == -1) {
                    LogUtils.d(tag, "cur glass id is -1");
                }else {
                    RepoterProxy.GlassCalibrationTime calibrationTime = RepoterProxy.GlassCalibrationTime
                            .GlassCalibrationTime_MinePage;
                    // The report category is the only thing isFromUnity affects.
                    if (isFromUnity) {
                        calibrationTime = RepoterProxy.GlassCalibrationTime.GlassCalibrationTime_Unity;
                    }
                    // Reports the name shown at the current index before any save happens.
                    RepoterProxy.reportGlassName((String)mGlassAdapter.getItem(mCurSelectID), calibrationTime);

                    // 当且仅当选择"其他选项"，并且没有之前使用记录的情况下，直接用用默认参数，但采用当前手机的重力传感器参数。
                    // 其它情况，都采用数据库中参数
                    if (mGlassDetailInfoMap.get(mGlassAdapter.getItem(mCurSelectID)).getName().equals("其他") && !mHasGlassBefore) {
                        // In this branch the stored glass info stays as it was, and calibration
                        // still starts below.
                        LogUtils.d(tag, String.format("glass bean not found in current db. take others as default. But use current parameters"));
                    } else {
                        // Stores the bean mapped to the shown name as the user's glass before
                        // calibration is launched.
                        CommonModelEntry.getInstance().getUserDeviceConfig().saveGlassInfoToLocal(
                                mGlassDetailInfoMap.get(mGlassAdapter.getItem(mCurSelectID)));
                        LogUtils.d(tag, "saveGlassInfoToLocal: " + mGlassDetailInfoMap.get(mGlassAdapter.getItem(mCurSelectID)).toString());
                    }

                    Intent intent = new Intent(this, DeviceAdjustActivity.class);
                    startActivityForResult(intent, RequestCode2DeiveceAdjustActivity);
                }
                break;
        }
    }

    /**
     * Wires the calibrate button and grid taps. It must run after mlvGlasses is bound, since it
     * sets a listener on it.
     */
    private void setupViews() {
        mBtnDoAdjust = $(R.id.do_adjust);
        mBtnDoAdjust.setOnClickListener(this);

        mlvGlasses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                mCurSelectID = i;
                mGlassAdapter.notifyDataSetChanged();
                updateGlassImageView();
                // A tap counts as an explicit choice, so onClick then saves the tapped bean even
                // when it is the entry named 其他.
                mHasGlassBefore = true;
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

            if (tvGlassName != null) {
                tvGlassName.setText(item);
                // Row styling depends on mCurSelectID, so each change of selection is followed by
                // notifyDataSetChanged to rebind the visible rows.
                tvGlassName.setBackgroundResource(mCurSelectID == holder.getPosition()
                    ? R.drawable.select_device_adjust_button_state : R.drawable.unselect_device_adjust_button_state);
                tvGlassName.setTextColor(mCurSelectID == holder.getPosition()
                        ? getResources().getColor(R.color.color_222427_Background)
                        : getResources().getColor(R.color.color_878B93_text_p1));
            }

            if (mCurSelectID == holder.getPosition()) {
                // A TextView marquee only scrolls while the view is selected, hence
                // setSelected(true) on the chosen row. Other rows are cut in the middle.
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tvGlassName.setSelected(true);
            }else {
                tvGlassName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                tvGlassName.setSelected(false);
            }
        }
    }
}
