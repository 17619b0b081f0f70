/*
 * Builds the "mine" page from two list views and routes their row taps. The top list opens the
 * local video page or the offline cache page. The settings list opens calibration, phone settings,
 * about and feedback pages, or starts an update check. Most settings rows first check the network
 * and show a toast instead when it is down. The update check goes through the MinePresenter
 * singleton with this fragment as listener, and onUpdate answers with a no-update dialog or an
 * update dialog that downloads the APK with a progress bar. The fragment registers itself with the
 * presenter when its view is created and unregisters in onDestroy.
 */
package com.baidu.vrbrowser.ui.mine;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.BaseAbsAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.app.BaseFragment;
import com.baidu.sw.library.basemodule.update.Updater;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.ui.app.AppPresenter;
import com.baidu.vrbrowser.ui.mine.DeviceAdjust.GlassSelectActivity;
import com.baidu.vrbrowser.ui.mine.LocalVideos.LocalVideoActivity;
import com.baidu.vrbrowser.ui.video.VideoCacheActivity;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

import java.util.Arrays;
import java.util.List;

/**
 * Mine Fragment.
 */
public class MineFragment extends BaseFragment implements MineContract.View,
        Updater.OnUpdateListener {

    /**Log tags*/
    private String TAG = getClass().getSimpleName();

    /**presenter of this page*/
    private MineContract.Presenter mPresenter;

    // the content view of this fragment.
    private ListView mListView;
    /**
     * Row positions in this list follow listVideoItem: 0 opens local videos and 1 opens the
     * offline cache, so reordering the array changes which page each row opens.
     */
    private ListView mListViewVideo;
    // the layout of the listView
    private LinearLayout MLLListViewLayout;

    // the itemNames of the video listview
    String[] listVideoItem = new String[]{"本地视频", "离线缓存"};

    // the itemNames of the listview
    String[] itemNames = new String[]{"仅在WIFI下离线缓存", "眼镜校准", "手机设置", "关于我们", "问题反馈", "检查更新"};

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public MineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself;
        // attaching here as well would add it twice.
        View view = inflater.inflate(R.layout.mine_fragment, viewGroup, false);

        // set the padding for statusbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KITKAT and later the top padding equals the status bar height, so the lists start
            // below the status bar area.
            view.setPadding(0, Utility.getStatusBarHeight(getActivity()), 0, 0);
        }
        // set video List data
        mListViewVideo = (ListView) view.findViewById(R.id.mime_list_view_video);
        // Both lists share one row layout. MineVideoAdapter only sets the text, shows the arrow
        // and hides the divider on the last row.
        MineVideoAdapter videoItemAdapter = new MineVideoAdapter(getActivity(), Arrays.asList(listVideoItem), R.layout.mime_list_item_button);
        mListViewVideo.setAdapter(videoItemAdapter);
        mListViewVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        MineFragment.this.startActivityWithoutExtras(LocalVideoActivity.class);
                        break;
                    case 1:
                        // Before the cache page opens, the cached-video count read from the
                        // database is reported; the long count is narrowed to int for the report.
                        RepoterProxy.reportCachedVideoCount(RepoterProxy.ClassifyCachedVideoCountTime.ClassifyCachedVideoCountTime_Enter_CachePage, (int)DBHelper.getInstance().getCachedVideoCountInDB());
                        MineFragment.this.startActivityWithoutExtras(VideoCacheActivity.class);
                        break;
                    default:
                        break;
                }
            }
        });

        // set the listView data
        MineAdapter mineAdapter = new MineAdapter(getActivity(),
                Arrays.asList(itemNames), R.layout.mime_list_item_button, true);
        // The adapter's fourth argument (true) is accepted by the MineAdapter constructor but not
        // passed on or stored.
        mListView = (ListView) view.findViewById(R.id.mime_list_view);
        mListView.setAdapter(mineAdapter);

        // add the item click listener
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index itemNames. A tap on row 0 does nothing because that row's
                // SwitchCompat handles the wifi-only toggle itself.
                switch (position) {
                    case 0:
                        break;
                    case 1:
                        // if no, prompt. if yes, goto the next page.
                        if(!NetworkHelper.isNetworkAvailable()) {
                            // prompt current network disconnects
                            ToastCustom.makeText(getActivity(),
                                    R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                        } else {
                            // Reporting happens only after the network check passes, so taps made
                            // while offline are not counted.
                            RepoterProxy.reportMinePageBtnClick(RepoterProxy.MinePageBtnType.MinePageBtnType_Glass_Calibration);
                            Bundle bundle = new Bundle();
                            // An int extra of 2 under the key "activityFrom" goes to
                            // GlassSelectActivity along with the start.
                            bundle.putInt("activityFrom", 2);
                            MineFragment.this.startActivityWithExtras(
                                    GlassSelectActivity.class, bundle);
                        }
                        break;
                    case 2:
                        // if no, prompt. if yes, goto the next page.
                        if (!NetworkHelper.isNetworkAvailable()) {
                            // prompt current network disconnects
                            ToastCustom.makeText(getActivity(),
                                    R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                        } else {
                            RepoterProxy.reportMinePageBtnClick(RepoterProxy.MinePageBtnType.MinePageBtnType_Phone_Setting);
                            // goto the PhoneSettingActivity page.
                            MineFragment.this.startActivityWithoutExtras(PhoneSettingActivity.class);
                        }
                        break;
                    case 3:
                        // About us is the only settings row that opens a page without a network
                        // check.
                        RepoterProxy.reportMinePageBtnClick(RepoterProxy.MinePageBtnType.MinePageBtnType_About_Us);
                        MineFragment.this.startActivityWithoutExtras(AboutActivity.class);
                        break;
                    case 4:
                        // if no, prompt. if yes, goto the next page.
                        if (!NetworkHelper.isNetworkAvailable()) {
                            // prompt current network disconnects
                            ToastCustom.makeText(getActivity(),
                                    R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                        } else {
                            RepoterProxy.reportMinePageBtnClick(RepoterProxy.MinePageBtnType.MinePageBtnType_Feedback);
                            MineFragment.this.startActivityWithoutExtras(FeedbackActivity.class);
                        }
                        break;
                    case 5:
                        // if no, prompt. if yes, check update.
                        if (!NetworkHelper.isNetworkAvailable()) {
                            // prompt current network disconnects
                            ToastCustom.makeText(getActivity(),
                                    R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                        } else {
                            RepoterProxy.reportMinePageBtnClick(RepoterProxy.MinePageBtnType.MinePageBtnType_Update);
                            // The result arrives later, through onUpdate, rather than as a return
                            // value.
                            checkUpdate();
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        MLLListViewLayout = (LinearLayout) view.findViewById(R.id.mine_layout_wapper);

        // create the present of this page.
        mPresenter = MinePresenter.getInstance();
        // The presenter wraps this fragment in a WeakReference, so registering here does not keep
        // the fragment alive.
        mPresenter.setupMineFragment(this);
        return view;
    }

    @Override
    public void onDestroy() {
        if(mPresenter != null) {
            // Registering null replaces the stored reference, so the presenter's onReceive finds
            // no view and skips the callback after destruction.
            mPresenter.setupMineFragment(null);
        }
        super.onDestroy();
    }

    @Override
    public void onNetworkConnectionSuccess() {
    }

    @Override
    public void setPresenter(MineContract.Presenter presenter) {
        // This replaces mPresenter, and onDestroy clears whichever presenter is held at that time.
        mPresenter = presenter;
    }

    private void checkUpdate() {
        // This calls the singleton directly rather than mPresenter. Each call creates a new
        // Updater and passes this fragment as the OnUpdateListener.
        MinePresenter.getInstance().checkUpdate(this);
    }

    private void handleUpdate(Updater.UpdateInfoBean updateInfoBean) {
        // An update type of 0 or a missing APK URL counts as invalid data: it is logged and no
        // dialog appears.
        if (updateInfoBean.getUpdateType() == 0 || updateInfoBean.getApkUrl() == null) {
            LogUtils.e("MineFragment", "UpdateInfoBean error");
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_update, null);
        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        TextView updateText = (TextView)layout.findViewById(R.id.update_text);
        updateText.setText(updateInfoBean.getText());
        // These are copied into finals because the anonymous button and download listeners below
        // read them.
        final int type = updateInfoBean.getUpdateType();
        final String url = updateInfoBean.getApkUrl();
        updateInfoBean.getVersion();

        // The progress dialog is built now but shown only when the user confirms the download.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载更新");

        Button mOkBtn = (Button)layout.findViewById(R.id.update_ok);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The substring keeps the leading slash, so it joins the directory path without an
                // added separator; for example "a/b/app.apk" gives "/app.apk". A URL with no '/'
                // makes lastIndexOf return -1, and substring then throws.
                final String fileName = url.substring(url.lastIndexOf('/'));
                String filePath = Const.apkSaveDir.getAbsolutePath() + fileName;
                progressDialog.show();
                // The download reports progress and its result through the callback. The progress
                // dialog stays up until either onSuccess or onError dismisses it.
                DownloadManager.getInstance().DownloadFile(filePath, url, new DownloadManager.OnFileDownloadCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {
                        progressDialog.dismiss();
                        // installApp receives the bare "/name.apk" part, not filePath.
                        AppPresenter.getInstance().installApp(fileName);
                        if (2 == type) {
                        }
                    }

                    @Override
                    public void onError(String error) {
                        super.onError(error);
                        progressDialog.dismiss();
                        // A failed download dismisses the progress bar and shows a toast. The
                        // update dialog does not reopen.
                        ToastCustom.makeText(getActivity(),
                                R.string.update_download_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgressChange(long fileSize, long downloadedSize) {
                        super.onProgressChange(fileSize, downloadedSize);
                        // The long sizes are cast to int, so sizes above Integer.MAX_VALUE bytes
                        // wrap to wrong values on the bar.
                        progressDialog.setMax((int)fileSize);
                        progressDialog.setProgress((int)downloadedSize);
                    }
                });
            }
        });
        TextView mCancelBtn = (TextView) layout.findViewById(R.id.update_cancel);
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(2 == type) {
                }
            }
        });

        // With the dialog not cancelable, back presses and outside taps do not close it; only the
        // OK or cancel control does.
        dialog.setCancelable(false);
        dialog.show();
        // The width is set after show() to 87% of the display width, truncated to int; a 1080 px
        // wide display gives 939 px. The height wraps the content.
        dialog.getWindow().setLayout((int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows a one-button dialog for the "no action" result, with the same non-cancelable 87%-width
     * setup as the update dialog.
     */
    private void handleNoNeedUpdate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.dialog_no_need_update, null);
        builder.setView(layout);

        final AlertDialog dialog = builder.create();

        Button button = (Button)layout.findViewById(R.id.btn_known);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout((int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.87), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfoBean updateInfoBean) {
        // The check completes asynchronously and may finish after the fragment is detached or its
        // activity is finishing; returning early avoids building a dialog on a null or closing
        // activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return ;
        }

        // kRequestResultNoAction maps to the no-update dialog and kRequestResultOK to the update
        // dialog; any other result is only logged.
        if (res == Updater.Result.kRequestResultNoAction) {
            handleNoNeedUpdate();
        } else if (res == Updater.Result.kRequestResultOK) {
            handleUpdate(updateInfoBean);
        } else {
            LogUtils.d(TAG, "updapte connection failed.");
        }
    }

    /**
     * the adapter used to render the listitem.
     */
    class MineAdapter extends BaseAbsAdapter<String> {

        /**
         * diff is ignored; only context, data and layout id reach the base adapter.
         */
        public MineAdapter(Context context, List<String> mDatas, int mLayoutId, boolean diff) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, String item) {
            TextView textView = (TextView) holder.getView(R.id.mime_item_button_text);
            textView.setText(item);
            // Row 0 hides the arrow and shows the switch, and every other row does the reverse.
            // INVISIBLE keeps the space, so row heights stay equal.
            holder.getView(R.id.more).setVisibility(holder.getPosition() == 0 ? View.INVISIBLE : View.VISIBLE);
            SwitchCompat aSwitch = (SwitchCompat) holder.getView(R.id.switch_wifi);
            aSwitch.setVisibility(holder.getPosition() == 0 ? View.VISIBLE : View.INVISIBLE);

            if (holder.getPosition() == 0) {
                // When no value has been stored yet, the default is true, meaning caching only on
                // WIFI.
                boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
                aSwitch.setChecked(isChecked);

                // The listener is attached after setChecked, so restoring the saved state does not
                // trigger a report, a DownloadManager change or a preference write.
                aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        RepoterProxy.reportCacheOfflineWifiBtnClicked(isChecked);
                        DownloadManager.getInstance().onWifiSwitchChange(isChecked);
                        // The new state is saved, so the next time this row binds it reads the
                        // choice back through the lookup above.
                        SharedPreferencesHelper.getInstance().putBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, isChecked);
                    }
                });
            }
        }
    }

    /**
     * the adapter used to render the listview video item
     */
    class MineVideoAdapter extends BaseAbsAdapter<String> {


        public MineVideoAdapter(Context context, List<String> mDatas, int layoutId) {
            super(context, mDatas, layoutId);
        }

        @Override
        public void holdItem(ViewHolder holder, String item) {
            TextView textView = (TextView) holder.getView(R.id.mime_item_button_text);
            textView.setText(item);
            holder.getView(R.id.more).setVisibility( View.VISIBLE );
            View listDivider = holder.getView(R.id.mine_list_view_divider);
            // The divider is hidden on position 1, the last of the two video rows, so no line
            // shows beneath the list.
            listDivider.setVisibility(holder.getPosition() == 1 ? View.INVISIBLE : View.VISIBLE);
        }

    }
}
