/*
 * Renders MineItem rows with a separate layout for each item type. getItemViewType uses the type's
 * ordinal, MineItem.getLayoutId maps that to a layout, and ViewHolder.get reuses or inflates the
 * row before holdItem fills it. Button rows get a name, an optional icon, a divider and a
 * right-hand value, which this class computes for the screen-size and check-update categories.
 * Switch rows show a toggle bound to the cache-only-on-Wi-Fi preference. The list is kept by
 * reference and read on every call.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.ScreenSizeMeterBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser2d.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MutiLayoutAdapter extends BaseAdapter {
    private Context mContext;
    private List<MineItem> mDatas = null;

    public MutiLayoutAdapter(Context context, List<MineItem> list){
        mContext = context;
        mDatas = list;
    }


    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        MineItem item = mDatas.get(position);
        // Null items get type 0, and holdItem draws nothing for them.
        return item!=null?item.mType.ordinal():0;
    }

    @Override
    public int getViewTypeCount() {
        // ITEM_TYPE_MAX acts as an end marker. Every type declared before it has an ordinal below
        // this count, which the list requires of getItemViewType; ITEM_TYPE_MAX itself as a row
        // type would fall outside that range.
        return MineItem.Type.ITEM_TYPE_MAX.ordinal();
    }

    public int getLayoutId(int viewType){
        return MineItem.getLayoutId(viewType);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // The list only hands back a convertView recycled from the same view type, so a reused row
        // already has the layout chosen here.
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, getLayoutId(type), position);
        holdItem(viewHolder, mDatas.get(position));
        return viewHolder.getConvertView();
    }

    protected void holdItem(ViewHolder viewHolder, MineItem item){

        if(item!=null){

            if(item.mType == MineItem.Type.ITEM_TYPE_BUTTON) {
                // icon
                ImageView ivIcon = viewHolder.getView(R.id.mine_item_button_icon);
                TextView tvName = viewHolder.getView(R.id.mine_item_button_text);
                // Left margin for the name: 46dp next to a visible icon, 16dp without one, and 0
                // if the layout has no icon view at all.
                int left = 0;
                if (ivIcon != null) {
                    if(item.isIconVisible()){
                        ivIcon.setVisibility(View.VISIBLE);
                        ivIcon.setImageResource(item.iconMap.get(item.mCategory));
                        left = (int)DataCovert.dp2px(46);
                    }else{
                        ivIcon.setVisibility(View.GONE);
                        left = (int)DataCovert.dp2px(16);
                    }
                }

                // name
                if (tvName != null) {
                    tvName.setText(item.mName);
                    // 调整文字的位置
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvName.getLayoutParams();
                    params.leftMargin = left;
                    tvName.setLayoutParams(params);
                }

                // divider
                View lineDivider = viewHolder.getView(R.id.mine_list_view_divider);
                if(lineDivider != null) {
                    // INVISIBLE rather than GONE, so the divider keeps its space and row heights
                    // stay the same.
                    lineDivider.setVisibility(item.isDividerVisible()? View.VISIBLE: View.INVISIBLE);
                }

                // value
                TextView tvValue =  viewHolder.getView(R.id.mine_item_button_value);
                if(tvValue != null) {
                    tvValue.setVisibility(item.isValueVisible()? View.VISIBLE: View.INVISIBLE);
                    // Read back after it is set, so only rows whose item asks for a value go on to
                    // compute one.
                    if(tvValue.getVisibility() == View.VISIBLE) {
                        if (item.mCategory == MineItem.Category.MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING) {
                            // May be null when no screen size is stored; the null is then set as
                            // the text.
                            String screenSizeString = getScreenSize();
                            tvValue.setText(screenSizeString);
                        } else if (item.mCategory == MineItem.Category.MINE_PAGE_ITEM_CHECK_UPDATE) {
                            // A supplied view takes the place of the text value: it reuses the
                            // text view's layout params, resized to 30 by 16 dp, and is moved into
                            // this row.
                            if (item.mRightValueView != null) {
                                // 维持统一的格式
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvValue.getLayoutParams();
                                params.width = (int) DataCovert.dp2px(30);
                                params.height = (int) DataCovert.dp2px(16);

                                tvValue.setVisibility(View.GONE);
                                item.mRightValueView.setLayoutParams(params);
                                // detach from the previous parent
                                ViewParent parent = item.mRightValueView.getParent();
                                if (parent != null) {
                                    ((ViewGroup) parent).removeView(item.mRightValueView);
                                }

                                ViewGroup root = (ViewGroup) viewHolder.getConvertView();
                                root.addView(item.mRightValueView);
                            } else {
                                // Otherwise the text shows "V" followed by the app's version name;
                                // for a version name of 2.1.0 it reads V2.1.0.
                                tvValue.setVisibility(View.VISIBLE);
                                String version = "V" + getVersionName();
                                tvValue.setText(version);
                            }
                        }
                    }
                }
            } else if (item.mType == MineItem.Type.ITEM_TYPE_SWITCH) {

                TextView tvName = viewHolder.getView(R.id.mine_item_button_text);
                if (tvName != null) {
                    tvName.setText(item.mName);
                }

                // state
                boolean chooseStatus = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);

                SwitchCompat switchCompat = viewHolder.getView(R.id.switch_wifi);
                switchCompat.setChecked(chooseStatus);
                switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isOfflineOnWifi) {
                        EventBus.getDefault().post(new MinePageStatisticEvent.SettingToggleEvent(isOfflineOnWifi));
                        // Turning the restriction on while Wi-Fi is not available pauses running
                        // downloads at once; the preference is written afterwards in every case.
                        if(isOfflineOnWifi && !NetworkHelper.isWifiAvailable()) {
                            DownloadManager.getInstance().pauseAllDownloadingTask();
                        }
                        SharedPreferencesHelper.getInstance().putBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, isOfflineOnWifi);
                    }
                });
            }
        }
    }

    @Nullable
    private String getScreenSize() {
        ScreenSizeMeterBean screenSizeMeterBean = CommonModelEntry.getInstance().getUserDeviceConfig().getScreenSize();
        String screenSizeString = null;
        // Returns null when no screen size has been stored.
        if(screenSizeMeterBean == null) {
            return screenSizeString;
        }
        // A selected size shows its inch string; otherwise the fixed self-test label is shown.
        if (screenSizeMeterBean.isScreenSelected) {
            screenSizeString = screenSizeMeterBean.strInch;
        } else {
            screenSizeString =  "自测尺寸";
        }
        return screenSizeString;
    }

    @Nullable
    private String getVersionName() {
        return ApplicationUtils.getVersionName(ProcessUtils.getApplicationContext());
    }
}
