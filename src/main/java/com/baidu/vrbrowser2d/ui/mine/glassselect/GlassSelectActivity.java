/*
 * Lets the user pick a VR glasses model, grouped by brand, shows the model's picture and saves the
 * choice. onCreate reads whether the screen was opened from Unity, wires the views and asks a new
 * presenter to load the glasses data, which arrives through showGlassInfo. showGlassInfo restores
 * the stored model by matching its name, sets brandIndex and glassIndex, builds the brand grid and
 * loads the picture. Those two indices are the shared state: both adapters, the image loader and
 * finishCalibration read them, and brand taps and dropdown taps write them. finishCalibration
 * saves the model only for the finish button, posts a statistics event and, for a Unity launch,
 * returns the stored glass JSON as the result.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.DisplayUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.BrandList;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.unity.ui.UnityActivity;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GlassSelectActivity extends SimpleAppBarFragment implements
        View.OnClickListener, GlassSelectContract.GlassSelectView{

    private static final String TAG = "GlassSelectActivity";

    ImageView glassImage;
    GridView glassGrid;

    Button adjustButton;

    List<BrandList> glassBrands = new ArrayList<BrandList>();
    /**
     * Used together with glassIndex: glassIndex is a position in the detail list of the brand at
     * brandIndex, and getSelectedBean yields a model only when both are in range.
     */
    int brandIndex = -1;//当前选中的品牌的index
    int glassIndex = -1;//当前选中的眼镜

    /**
     * Set to the brand whose dropdown is open. It is cleared 300 ms after dismissal, so taps on
     * that same brand label within that window do not reopen the popup.
     */
    int popupBrandIndex = -1;
    BrandAdapter brandAdapter;
    private ListView dropdownList;
    private PopupWindow dropdownPopup;

    private GlassSelectContract.GlassSelectPresenter presenter;

    /**
     * Decides which calibration-time value the statistics event carries and whether a result
     * intent is returned before finishing.
     */
    boolean fromUnity = false;

    /**
     * Becomes true when a stored model is found or the grid is tapped; showGlassInfo falls back to
     * 0/0 when it is still false.
     */
    private boolean userSelected = false;

    @Override
    protected int getLayoutId() {
        return R.layout.mine_glass_select_activity;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the extra, fromUnity stays false and the screen behaves as opened from the mine
        // page.
        if (intent.hasExtra("isFromUnity")) {
            fromUnity = intent.getBooleanExtra("isFromUnity", false);
        }

        glassImage = (ImageView) findView(R.id.iv_glass_image);
        glassGrid = (GridView) findView(R.id.list_glass);

        bindViews();

        // Views must be found and bound first, because the loaded data is pushed straight into
        // glassGrid and glassImage.
        presenter = new GlassSelectPresenterImpl(this);
        presenter.loadGlassInfo();

        EventBus.getDefault().post(new MinePageStatisticEvent.PageEntryEvent(2));
        // Stores 1 under the first-open key, marking that this page has been shown.
        ConfigManager.getInstance().putInt(PrefKeys.firstOpenGlassSelect, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes an open dropdown so its window is not left attached to the destroyed activity.
        if (dropdownPopup != null && dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        }
    }

    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((GlassSelectContract.GlassSelectPresenter)presenter);
    }

    @Override
    public void showGlassInfo(List<BrandList> brands) {
        // The grid adapter is built over this new list, so later indexOf lookups and index checks
        // use it.
        glassBrands = brands;
        brandAdapter = new BrandAdapter(this,glassBrands, R.layout.guide_glass_select_list_item);
        glassGrid.setAdapter(brandAdapter);

        // The stored model is matched by name only. For example, if the stored name equals detail
        // 2 of brand 1, the result is brandIndex 1 and glassIndex 2.
        GlassBean glassBean = CommonModelEntry.getInstance().getUserDeviceConfig().getGlassBean();

        if (glassBean != null){
            Logger.info(TAG, "glass bean info exist in local: " + glassBean.toString());
            for (int i = 0; i < glassBrands.size(); i++) {
                BrandList brandList = glassBrands.get(i);
                for (int j = 0; j < brandList.getDetailList().size(); j++) {
                    if (brandList.getDetailList().get(j).getName().equals(glassBean.getName())){
                        Logger.info(TAG, "glass bean founded in current db. glass info:" + glassBean.toString());
                        brandList.getDetailList().get(j).setSelect(true);
                        brandIndex = i;
                        glassIndex = j;
                        brandAdapter.notifyDataSetChanged();
                        userSelected = true;
                        // The break leaves only the inner loop, so later brands are still scanned.
                        // If a name appears in several brands, the last match sets the indices.
                        break;
                    } else {
                        brandList.getDetailList().get(j).setSelect(false);
                    }
                }
            }

            if (!userSelected) {
                Logger.info(TAG, "glass bean not found in current db. take others as default.");
                // Defaults to the first model of the first brand. With an empty brand list,
                // getSelectedBean returns null and loadGlassImage only logs.
                brandIndex = 0;
                glassIndex = 0;
            }
        } else{
            brandIndex = 0;
            glassIndex = 0;
            Logger.info(TAG, "no glass bean info exist, use default selected id 0");
        }

        loadGlassImage();
    }

    public void bindPresenter(GlassSelectContract.GlassSelectPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.do_adjust) {
            // brandIndex is -1 only until showGlassInfo or a grid tap sets it, so the button does
            // nothing before the data is shown.
            if (brandIndex == -1) {
                Logger.info(TAG, "cur glass id is -1");
            } else {
                finishCalibration(MinePageStatisticEvent.GlassCalibration.GlassOper.GlassOper_FinishButton, true);
            }
        }

    }

    /**
     * Returns an empty string when no valid model is selected; the statistics event uses this
     * name.
     */
    String getSelectedName() {
        if (getSelectedBean() != null) {
            return getSelectedBean().getName();
        }
        return "";
    }

    private GlassBean getSelectedBean() {
        // Example: brandIndex 0 with an empty brand list gives size 0 <= 0, so the result is null
        // instead of an index exception.
        if (glassBrands == null || brandIndex < 0 || glassIndex < 0 ||
                glassBrands.size() <= brandIndex ||
                glassBrands.get(brandIndex).getDetailList().size() <= glassIndex) {
            return null;
        }

        return glassBrands.get(brandIndex).getDetailList().get(glassIndex);
    }

    private void finishCalibration(MinePageStatisticEvent.GlassCalibration.GlassOper oper, boolean isCalibrated) {
        // Only the finish button passes true. Back navigation still posts statistics and returns
        // the Unity result, but keeps the previously saved glass.
        if(isCalibrated && glassBrands != null) {
            //点击完成按钮后，保存当前选中的眼镜信息
            CommonModelEntry.getInstance().getUserDeviceConfig().saveGlassBean(getSelectedBean());
        }

        MinePageStatisticEvent.GlassCalibration.GlassCalibrationTime time = MinePageStatisticEvent.GlassCalibration.GlassCalibrationTime.GlassCalibrationTime_MinePage;
        if (fromUnity) {
            time = MinePageStatisticEvent.GlassCalibration.GlassCalibrationTime.GlassCalibrationTime_Unity;
        }
        EventBus.getDefault().post(new MinePageStatisticEvent.GlassCalibration(getSelectedName(), time, oper));

        // The JSON is read from the stored config after any save, so after back navigation it
        // describes the earlier saved glass.
        if (fromUnity) {
            //从Unity发起的校准，需要向Unity返回当前眼镜信息
            Intent intent = new Intent(this,UnityActivity.class);
            String glassInfo = CommonModelEntry.getInstance().getUserDeviceConfig().getGlassInfoJson();
            intent.putExtra("glassInfo", glassInfo);
            // The result must be set before finish() so the Unity caller receives it.
            setResult(RESULT_OK, intent);
        }

        finish();
    }

    @Override
    protected void onNavBackClicked() {
        finishCalibration(MinePageStatisticEvent.GlassCalibration.GlassOper.GlassOper_NavBackButton, false);
    }


    private void bindViews() {
        adjustButton = (Button) findView(R.id.do_adjust);
        adjustButton.setOnClickListener(this);

        // A grid tap changes only the brand and keeps glassIndex from the previous selection.
        glassGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                brandIndex = position;
                brandAdapter.notifyDataSetChanged();

                loadGlassImage();
                userSelected = true;
            }
        });
    }

    private void loadGlassImage(){
        // The picture loads only when a model is resolved and the adapter exists; otherwise it
        // only logs.
        if (getSelectedBean() != null && brandAdapter != null && brandIndex < brandAdapter.getCount()) {
            String glassImageUrl = getSelectedBean().getPic();
            Logger.info(TAG, String.format("glassImageUrl is:%s, imageView :%s", glassImageUrl, glassImage));
            ImageLoader.getInstance().displayImage(glassImageUrl, glassImage);
        } else {
            Logger.info(TAG, "invalid mGlassDetailInfoMap!");
        }
    }

    /**
     * Shows one cell per brand. The selected cell shows the chosen model's name in highlighted
     * style, and the other cells show the brand name.
     */
    class BrandAdapter extends CommonAdapter<BrandList> {

        public BrandAdapter(Context context, List<BrandList> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, final BrandList item) {
            TextView tvBrandName = (TextView) holder.findView(R.id.tv_glass_name);
            ImageView tvImage = (ImageView) holder.findView(R.id.tv_glass_arrows);
            if (tvBrandName != null && tvImage != null) {
                // A cell counts as selected when its position equals brandIndex and the brand has
                // a model at glassIndex; otherwise it falls back to the unselected look.
                if (brandIndex == holder.getPosition() && item.getDetailList().size() > glassIndex) {
                    tvBrandName.setText(item.getDetailList().get(glassIndex).getName());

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

                // The arrow appears only for brands with more than one model, where tapping opens
                // the dropdown.
                if (item.getDetailList().size() > 1) {
                    tvImage.setVisibility(View.VISIBLE);
                } else {
                    tvImage.setVisibility(View.GONE);
                }
            }

            // A single-model brand is selected directly with glassIndex 0. A multi-model brand
            // opens the dropdown unless its popup is open or was closed less than 300 ms earlier.
            tvBrandName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getDetailList().size() > 1) {
                        if (popupBrandIndex != glassBrands.indexOf(item)) {
                            showDropdown(item, (TextView) v);
                        }
                    } else {
                        brandIndex = glassBrands.indexOf(item);
                        glassIndex = 0;
                        loadGlassImage();
                        brandAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Replaces any open popup with a list of this brand's models, anchored under the tapped label
     * and shifted 12 dp left and 5 dp up.
     */
    private void showDropdown(final BrandList item, final TextView brandTextView) {
        if (dropdownPopup != null && dropdownPopup.isShowing()) {
            dropdownPopup.dismiss();
        }

        // Recorded before showing, so a repeat tap on this label is ignored while the popup is up.
        popupBrandIndex = glassBrands.indexOf(item);

        final View view = LayoutInflater.from(this).inflate(R.layout.mine_device_guide_setting_popwindows, null);
        dropdownList = (ListView) view.findViewById(R.id.listView);
        dropdownList.setDividerHeight(0);

        dropdownPopup = new PopupWindow(view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        final DropdownGlassAdapter adapter = new DropdownGlassAdapter(this, item.getDetailList(), R.layout.guide_glass_select_dropdwon_item);
        dropdownList.setAdapter(adapter);
        // A background drawable is set along with outside touch so that tapping outside the popup
        // closes it.
        final Drawable dw = new ColorDrawable(Color.TRANSPARENT);
        dropdownPopup.setBackgroundDrawable(dw);
        dropdownPopup.setOutsideTouchable(true);
        dropdownPopup.showAsDropDown(brandTextView, -(int)DisplayUtils.dpToPx(12.0F), -(int)DisplayUtils.dpToPx(5.0F));

        dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label text changes at once. The indices are then set and both adapters
                // refreshed, so the grid cell and the dropdown checkmark match the new model.
                String value = item.getDetailList().get(position).getName();
                brandTextView.setText(value);

                brandIndex = glassBrands.indexOf(item);
                glassIndex = position;
                loadGlassImage();
                brandAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();

                // The popup closes 100 ms after the tap, leaving the refreshed list on screen
                // until then.
                new Handler().postDelayed(new Runnable() {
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
                // The delayed reset keeps popupBrandIndex set briefly, so a tap on the same label
                // that also dismissed the popup does not reopen it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        popupBrandIndex = -1;
                    }
                }, 300);

            }
        });
    }


    /**
     * Shows one row per model of a brand. The selected model gets the indicator, a disabled label
     * and marquee ellipsis; the other rows use middle ellipsis.
     */
    class DropdownGlassAdapter extends CommonAdapter<GlassBean> {

        public DropdownGlassAdapter(Context context, List<GlassBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, final GlassBean item) {
            TextView tvGlassName = (TextView) holder.findView(R.id.tv_dropdown_glass_name);
            ImageView tvImage = (ImageView) holder.findView(R.id.tv_dropdown_glass_selector);


            if (tvGlassName != null) {
                tvGlassName.setText(item.getName());

                if (getSelectedBean() != null) {
                    // Matching is by name, not index. If the selection is "X" in another brand, a
                    // model named "X" in this list is also marked.
                    if (getSelectedBean().getName().equals(item.getName())) {
                        tvImage.setVisibility(View.VISIBLE);
                        tvGlassName.setEnabled(false);
                        tvGlassName.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    } else {
                        tvImage.setVisibility(View.GONE);
                        tvGlassName.setEnabled(true);
                        tvGlassName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                    }
                } else {
                    tvImage.setVisibility(View.GONE);
                    tvGlassName.setEnabled(true);
                    tvGlassName.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                }

            }

        }

    }
}
