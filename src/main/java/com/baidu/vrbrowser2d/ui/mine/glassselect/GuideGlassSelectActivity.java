/*
 * Runs the startup screen where the user picks a glass model. On create it asks the presenter for
 * the brand list, and showGlassInfo fills the grid and restores the stored glass or falls back to
 * the first model. The choice is held as a brand index plus a model index within that brand. Grid
 * taps, the per-brand dropdown popup and both adapters share these indices: the adapters render
 * from them and getSelectedGlass reads them with bounds checks. The adjust and close buttons both
 * save the selection, post a statistic event, navigate on with the launching intent's extras and
 * finish. The first adjust tap goes through an audio-record permission request.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.DensityUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.BrandList;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.PermissionUtilInSelfUtils;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;
import com.baidu.vrbrowser2d.ui.navigation.PageNavigator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GuideGlassSelectActivity extends StatisticActivity implements View.OnClickListener, GlassSelectContract.GlassSelectView {
    private static String TAG = "GuideGlassSelectActivity";
    /**
     * onActivityResult reacts only to this request code.
     */
    private static int REQUEST_CODE = 1;
    /**
     * Extras from the launching intent, passed unchanged to PageNavigator when leaving; null if
     * the intent carried none.
     */
    Bundle extras;

    private GlassSelectContract.GlassSelectPresenter presenter;
    /**
     * Both indices stay -1 until showGlassInfo sets them, and onClick ignores the adjust button
     * while the brand index is -1.
     */
    int selectedDetailIndex = -1;
    int selectedBrandIndex = -1;
    /**
     * Reset to -1 only 300 ms after the popup is dismissed. While it still matches, a brand's
     * click listener does not reopen the popup, so a tap on the same brand that closes the popup
     * does not show it again.
     */
    int popupBrandIndex = -1; // 当前弹窗对应的品牌

    private PopupWindow dropdownPopup;
    private ListView dropdownListView;
    /**
     * Starts empty so getSelectedGlass returns null rather than failing before data arrives;
     * showGlassInfo replaces it.
     */
    List<BrandList> glassInfoList = new ArrayList<>();

    ImageView glassImageView;
    GridView glassGridView;
    BrandAdapter brandAdapter;
    Button adjustButton;
    LinearLayout networkFailLayout;
    ImageButton closeButton;

    @Override
    public void setPresenter(Object o) {
        // Casts without a check, so a non-presenter argument throws ClassCastException.
        bindPresenter((GlassSelectContract.GlassSelectPresenter) o);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_glass_select_activity);

        extras = this.getIntent().getExtras();

        glassImageView = (ImageView)findView(R.id.iv_glass_image_guide);
        // The grid must exist before bindViews, which attaches its item listener, and before
        // loading starts, because showGlassInfo sets its adapter.
        glassGridView = (GridView)findView(R.id.list_glass);

        bindViews();

        presenter = new GlassSelectPresenterImpl(this);
        presenter.loadGlassInfo();
        EventBus.getDefault().post(new MinePageStatisticEvent.PageEntryEvent(1));
        // Stores 1 under firstOpenGlassSelect to mark that this guide has been shown.
        ConfigManager.getInstance().putInt(PrefKeys.firstOpenGlassSelect, 1);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, but only visibility changes; the list is not reloaded when the
        // network returns.
        if (!NetworkUtils.isNetworkConnected()) {
            glassGridView.setVisibility(View.GONE);
            networkFailLayout.setVisibility(View.VISIBLE);
            adjustButton.setEnabled(false);
        } else {
            glassGridView.setVisibility(View.VISIBLE);
            networkFailLayout.setVisibility(View.GONE);
            adjustButton.setEnabled(true);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, String.format("onActivityResult, result=%d", resultCode));
        // A successful result for this code leaves the screen the same way finishCalibration does,
        // but without saving or posting an event.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
                PageNavigator.getInstance().navigate(GuideGlassSelectActivity.this, extras, -1);
            }
        }
    }


    @Override
    public void showGlassInfo(List<BrandList> glassInfo) {
        // The list and adapter are replaced outright, so a second call rebuilds the grid from
        // scratch.
        glassInfoList = glassInfo;
        brandAdapter = new BrandAdapter(this, glassInfoList, R.layout.guide_glass_select_list_item);
        glassGridView.setAdapter(brandAdapter);

        GlassBean glassBean = CommonModelEntry.getInstance().getUserDeviceConfig().getGlassBean();
        if (null != glassBean) {
            Logger.debug(TAG, "glass bean info exist in local: " + glassBean.toString());
            // 检测当前状态
            boolean mHasGlassBefore = false;
            // The stored glass is matched by name. The break ends only the inner loop, so later
            // brands are still scanned and the last match wins. For example, a name found at brand
            // 0 model 2 and again at brand 3 model 0 selects (3, 0). Models after a match in the
            // same brand keep their earlier select flag.
            for (int i = 0; i < glassInfoList.size(); i++) {
                BrandList brandDetailList = glassInfoList.get(i);
                for (int j = 0; j < brandDetailList.getDetailList().size(); j++) {
                    if (!brandDetailList.getDetailList().get(j).getName().equals(glassBean.getName())) {
                        brandDetailList.getDetailList().get(j).setSelect(false);
                        continue;
                    } else {
                        Logger.debug(TAG, "glass bean founded in current db. glass info:" + glassBean.toString());
                        brandDetailList.getDetailList().get(j).setSelect(true);
                        selectedBrandIndex = i;
                        selectedDetailIndex = j;
                        brandAdapter.notifyDataSetChanged();
                        mHasGlassBefore = true;
                        break;
                    }
                }
            }
            // With no match, (0, 0) is used. getSelectedGlass still returns null if the list or
            // the first brand's models are empty.
            if (!mHasGlassBefore) {
                Logger.debug(TAG, "glass bean not found in current db. take others as default.");
                selectedBrandIndex = 0;
                selectedDetailIndex = 0;
            }
        } else {
            selectedBrandIndex = 0;
            selectedDetailIndex = 0;
            Logger.debug(TAG, "no glass bean info exist, use default selected id 0");
        }
        // Runs after the indices are set so the picture matches the restored selection.
        loadGlassImage();
    }
    public void bindPresenter(GlassSelectContract.GlassSelectPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses an open dropdown so its window does not outlive the activity.
        if(dropdownPopup != null && dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.do_adjust) {
            if (selectedBrandIndex == -1) {
                Logger.debug(TAG, "cur glass id is -1");
            } else if (getSelectedGlass() != null) {

                // Once the flag is stored, later taps skip the permission check and finish
                // straight away.
                if(audioRecordPermissionRequested()){
                    finishCalibration(MinePageStatisticEvent.GlassCalibration.GlassOper.GlassOper_FinishButton);
                }else {
                    startCalibration();
                }
            }
        }
        // Closing also saves the current selection through finishCalibration, tagged with the
        // close-button operation.
        if (i == R.id.close_img) {
            finishCalibration(MinePageStatisticEvent.GlassCalibration.GlassOper.GlassOper_CloseButton);
        }

    }

    /**
     * True once the audio-record permission was requested, i.e. once startCalibration has run,
     * since that method stores 1 under this key.
     */
    private boolean audioRecordPermissionRequested(){
        int res = ConfigManager.getInstance().getInt(PrefKeys.firstRequestAudioRecordPermission);
        return res == 1;
    }

    /**
     * 开始校准：判断权限
     */
    private void startCalibration(){
        // When permission is already granted, calibration finishes at once. Otherwise the system
        // dialog is shown, and onRequestPermissionsResult handles the answer.
        if (PermissionUtilInSelfUtils.isAudioRecordPermissionAllowed(this)){
            finishCalibration(MinePageStatisticEvent.GlassCalibration.GlassOper.GlassOper_FinishButton);
        }else {
            PermissionUtilInSelfUtils.ShowSystemAudioRecordPermissionDialog(this);
        }
        // Stored in both branches, so a second tap on adjust skips this method even if the dialog
        // was dismissed.
        ConfigManager.getInstance().putInt(PrefKeys.firstRequestAudioRecordPermission, 1);

    }

    /**
     * 结束校准
     */
    private void finishCalibration(MinePageStatisticEvent.GlassCalibration.GlassOper glassOper){
        if (glassInfoList != null) {
            CommonModelEntry.getInstance().getUserDeviceConfig().saveGlassBean(getSelectedGlass());
        }

        // The event carries the model name, or "" when nothing is selected, with the startup
        // timing constant.
        EventBus.getDefault().post(new MinePageStatisticEvent.GlassCalibration(getSelectedGlassName(),
                MinePageStatisticEvent.GlassCalibration.GlassCalibrationTime.GlassCalibrationTime_Startup,
                glassOper));

        // Navigation starts before finish, so the next page opens from this activity and this one
        // then closes.
        PageNavigator.getInstance().navigate(GuideGlassSelectActivity.this, extras, -1);

        finish();
    }

    /**
     * 获取选中眼镜的型号
     */
    String getSelectedGlassName(){
        return getSelectedGlass() != null ? getSelectedGlass().getName(): "";
    }

    private GlassBean getSelectedGlass() {
        // Both indices are range-checked against the current list. With 3 brands, a brand index of
        // 3 returns null, as does a model index of 2 for a brand with 2 models.
        if (null != glassInfoList && selectedBrandIndex >= 0 &&
                selectedDetailIndex >= 0 &&
                glassInfoList.size() > selectedBrandIndex &&
                glassInfoList.get(selectedBrandIndex).getDetailList().size() > selectedDetailIndex) {

            return glassInfoList.get(selectedBrandIndex).getDetailList().get(selectedDetailIndex);
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            // Request code 0 finishes calibration whatever grantResults holds, so a denied
            // permission still moves on.
            case 0:
                finishCalibration(MinePageStatisticEvent.GlassCalibration.GlassOper.GlassOper_FinishButton);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void bindViews() {
        adjustButton =  (Button)findView(R.id.do_adjust);
        adjustButton.setOnClickListener(this);
        closeButton = (ImageButton)findView(R.id.close_img);
        closeButton.setOnClickListener(this);
        networkFailLayout = (LinearLayout)findView(R.id.common_network_fail);
        // Only the brand index changes here, and the model index carries over from the previous
        // brand. Going from (0, 2) to a one-model brand gives (1, 2): getSelectedGlass returns
        // null, no image loads and the cell shows the brand name.
        glassGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedBrandIndex = i;
                brandAdapter.notifyDataSetChanged();
                loadGlassImage();
            }
        });


    }


    private void loadGlassImage() {
        // brandAdapter is null until showGlassInfo runs, so taps before the data arrives only log.
        if (null != getSelectedGlass() && brandAdapter != null &&
                selectedBrandIndex < brandAdapter.getCount()) {
            String glassImageUrl = getSelectedGlass().getPic();
            Logger.debug(TAG, String.format("glassImageUrl is:%s, imageView :%s", glassImageUrl, glassImageView));

            ImageLoader.getInstance().loadImage(glassImageUrl, glassImageView);

        } else {
            Logger.debug(TAG, "invalid mGlassDetailInfoMap!");
        }

    }

    /**
     * Marks a row as selected when its name equals the selected glass's name. A same-named model
     * in another brand would also show the check mark.
     */
    class DropdownAdapter extends CommonAdapter<GlassBean> {

        public DropdownAdapter(Context context, List<GlassBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, GlassBean item) {
            // The selected row shows the check icon, is disabled and scrolls its text as a
            // marquee; the other rows elide in the middle.
            TextView tvGlassName = (TextView) holder.getView(R.id.tv_dropdown_glass_name);
            ImageView tvImage = (ImageView) holder.getView(R.id.tv_dropdown_glass_selector);
            if (tvGlassName != null) {
                tvGlassName.setText(item.getName());
                if (getSelectedGlass() != null && getSelectedGlass().getName().equals(item.getName())) {
                    tvImage.setVisibility(View.VISIBLE);
                    tvGlassName.setEnabled(false);
                    tvGlassName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                } else {
                    tvImage.setVisibility(View.GONE);
                    tvGlassName.setEnabled(true);
                    tvGlassName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }
            }
        }
    }

    /**
     * The selected brand's cell shows the chosen model's name with highlighted styling instead of
     * the brand name. The arrow appears only for brands with more than one model.
     */
    class BrandAdapter extends CommonAdapter<BrandList> {

        public BrandAdapter(Context context, List<BrandList> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, BrandList item) {

            TextView tvBrandName = (TextView) holder.getView(R.id.tv_glass_name);
            ImageView tvImage = (ImageView) holder.getView(R.id.tv_glass_arrows);

            if (tvBrandName != null && tvImage != null) {

                // The size check covers a model index carried over from another brand that is out
                // of range for this one.
                if (selectedBrandIndex == holder.getPosition() &&
                        item.getDetailList().size() > selectedDetailIndex) {
                    tvBrandName.setText(item.getDetailList().get(selectedDetailIndex).getName());
                    tvBrandName.setBackgroundResource(R.drawable.select_device_adjust_button_state);
                    tvBrandName.setTextColor(getResources().getColor(R.color.color_FFFFFF_text_on_pic));
                    tvBrandName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    tvImage.setBackgroundResource(R.drawable.select_device_adjust_image_state);

                } else {
                    tvBrandName.setText(item.getName());
                    tvBrandName.setBackgroundResource(R.drawable.unselect_device_adjust_button_state);
                    tvBrandName.setTextColor(getResources().getColor(R.color.color_878C93_text_p1));
                    tvImage.setBackgroundResource(R.drawable.unselect_device_adjust_image_state);
                }

                // More than one model means a tap opens the dropdown, which the arrow signals.
                if (item.getDetailList().size() > 1) {
                    tvImage.setVisibility(View.VISIBLE);
                } else {
                    tvImage.setVisibility(View.GONE);
                }
            }

            // The listener is attached on every bind and captures this row's item.
            tvBrandName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Multi-model brands open the dropdown unless it is already open for this
                    // brand. Single-model brands are selected directly with model index 0.
                    if (item.getDetailList().size() > 1) {
                        // 弹出下拉列表选择型号
                        if (popupBrandIndex != glassInfoList.indexOf(item)) {
                            showBrandDropdown(item, (TextView)view);
                        }

                    } else {
                        // 设置选中
                        selectedBrandIndex = glassInfoList.indexOf(item);
                        selectedDetailIndex = 0;
                        loadGlassImage();
                        brandAdapter.notifyDataSetChanged();
                    }
                }
            });

        }
    }

    private void showBrandDropdown(final BrandList item, final TextView brandTextView) {
        // Only one dropdown is open at a time; opening another brand's dropdown closes the current
        // one first.
        if (dropdownPopup != null && dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        }

        popupBrandIndex = glassInfoList.indexOf(item);
        View view = LayoutInflater.from(GuideGlassSelectActivity.this).inflate(R.layout.mine_device_guide_setting_popwindows, null);
        dropdownListView = (ListView) view.findViewById(R.id.listView);
        dropdownListView.setDividerHeight(0);
        // Wraps its content. The background drawable plus outside touch lets a tap outside the
        // popup dismiss it.
        dropdownPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DropdownAdapter adapter = new DropdownAdapter(GuideGlassSelectActivity.this, item.getDetailList(), R.layout.guide_glass_select_dropdwon_item);
        dropdownListView.setAdapter(adapter);
        ColorDrawable dw = new ColorDrawable(0b00000);
        dropdownPopup.setBackgroundDrawable(dw);
        dropdownPopup.setOutsideTouchable(true);

        // Shifted 12 dp left and 5 dp up from the brand cell's lower-left corner.
        dropdownPopup.showAsDropDown(brandTextView, -(int) DensityUtils.dpToPx(12), -(int) DensityUtils.dpToPx(5));
        dropdownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cell text is set at once, and the adapter refresh then redraws it from the
                // new indices.
                String value = item.getDetailList().get(i).getName();
                brandTextView.setText(value);
                // 设置选中效果
                selectedBrandIndex = glassInfoList.indexOf(item);
                selectedDetailIndex = i;
                loadGlassImage();
                brandAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                // Dismissal waits 100 ms, after both adapters have been told to redraw the new
                // selection.
                final Handler handler = new Handler();
                 handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (dropdownPopup != null && dropdownPopup.isShowing()) {
                            dropdownPopup.dismiss();
                        }
                    }
                }, 100);

            }
        });
        dropdownPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                 // The 300 ms delay keeps popupBrandIndex set while the tap that caused the
                 // dismissal is handled.
                 final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupBrandIndex = -1;
                    }
                }, 300);

            }
        });

    }
}
