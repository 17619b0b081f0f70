/*
 * Shows the settings list, a logout button for logged-in users and a privacy link, and forwards
 * taps to the bound presenter. mineItems starts with four rows, and onCreateView appends a
 * check-update row that carries an extra tip view when the launching intent has should_update set.
 * The orientation and storage rows open dialog fragments that are looked up by tag, and
 * restoreDialogs gives the current presenter to any such dialog already in the fragment manager. A
 * presenter must be bound through setPresenter before the view is used, because the logout,
 * storage and update handlers call it directly.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.base.SafeFragment;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.ObjectHelper;
import com.baidu.vrbrowser.appmodel.model.account.AppCacheManager;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.mine.MineItem;
import com.baidu.vrbrowser2d.ui.mine.MutiLayoutAdapter;
import com.baidu.vrbrowser2d.ui.mine.PhoneSettingActivity;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingFragment extends SafeFragment implements SettingContract.SettingView {

    private ListView listView;

    private MutiLayoutAdapter adapter;

    SettingContract.SettingPresenter presenter;

    private Button logoutButton;
    private TextView privacyView;

    /**
     * The initial rows in display order; the list belongs to this instance, and onCreateView
     * appends the check-update row to it.
     */
    private final List<MineItem> mineItems = new ArrayList<MineItem>(){{
        add(new MineItem("手机屏幕尺寸设置", MineItem.Category.MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING, MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("常用横屏方向", MineItem.Category.MINE_PAGE_ITEM_PHONE_SCREEN_ORIENTATION, MineItem.Type.ITEM_TYPE_BUTTON));
        add(new MineItem("仅在WIFI下离线缓存", MineItem.Category.MINE_PAGE_ITEM_CACHE_OFFLINE_IN_WIFI, MineItem.Type.ITEM_TYPE_SWITCH));
        add(new MineItem("缓存路径", MineItem.Category.MINE_PAGE_ITEM_STORAGE, MineItem.Type.ITEM_TYPE_BUTTON));
    }};

    /**
     * Any object that is not a SettingPresenter makes the cast throw ClassCastException.
     */
    @Override
    public void setPresenter(Object o) {
        bindPresenter((SettingContract.SettingPresenter) o);
    }

    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Read from the host activity's intent; a missing extra counts as false, so the plain
        // check-update row is used.
        boolean shouldUpdate = getActivity().getIntent().getBooleanExtra("should_update", false);
        if (shouldUpdate) {
            View view = inflater.inflate(R.layout.mine_new_version_tips, null);
            mineItems.add(new MineItem("检查更新", MineItem.Category.MINE_PAGE_ITEM_CHECK_UPDATE, MineItem.Type.ITEM_TYPE_BUTTON, view));
        } else {
            mineItems.add(new MineItem("检查更新", MineItem.Category.MINE_PAGE_ITEM_CHECK_UPDATE, MineItem.Type.ITEM_TYPE_BUTTON));
        }


        View root = inflater.inflate(R.layout.mine_setting_frag, container, false);
        listView = (ListView) root.findViewById(R.id.setting_list_view);
        logoutButton = (Button) root.findViewById(R.id.logout);
        // The visibility decided here also controls the privacy view's bottom margin further down.
        if (AppCacheManager.getInstance().isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }
        adapter = new MutiLayoutAdapter(getActivity(), mineItems);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MineItem item = (MineItem) parent.getAdapter().getItem(position);
                if (item != null) {
                    // Dispatches on the tapped row's category. The screen-size and update rows
                    // need a network connection: when connected they post a click statistics event
                    // and then act, and otherwise they show the connection-failure toast.
                    // Categories not listed do nothing.
                    switch (item.mCategory) {
                        case MINE_PAGE_ITEM_PHONE_SCREEN_ORIENTATION:
                            showOrientationDialog();
                            break;
                        case MINE_PAGE_ITEM_PHONE_SCREEN_SIZE_SETTING:
                            if (NetworkUtils.isNetworkConnected()) {
                                EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Phone_Setting));
                                launchActivity(PhoneSettingActivity.class);
                            } else {
                                TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case MINE_PAGE_ITEM_CHECK_UPDATE:
                            if (NetworkUtils.isNetworkConnected()) {
                                EventBus.getDefault().post(new MinePageStatisticEvent.PageClick(MinePageStatisticEvent.PageClick.MinePageBtnType.MinePageBtnType_Update));
                                // The update request goes through the presenter, which must
                                // already be bound.
                                ObjectHelper.checkNotNull(presenter);
                                presenter.onCheckUpdate();
                            } else {
                                TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case MINE_PAGE_ITEM_STORAGE:
                            showStorageDialog();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onLogout();
            }
        });

        privacyView = root.findViewById(R.id.privacy_declaration);
        privacyView.setClickable(true);
        // The extra bottom margin from privacy_declaration_spacing is applied only when the logout
        // button is hidden.
        if (logoutButton.getVisibility() != View.VISIBLE) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) privacyView.getLayoutParams();
            params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.privacy_declaration_spacing);
            privacyView.setLayoutParams(params);
        }
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap does nothing until a presenter is bound.
                if (presenter != null) {
                    presenter.onPrivacyClick();
                }
            }
        });

        // Dialog fragments the fragment manager already holds under the two tags get the presenter
        // this fragment currently has.
        restoreDialogs();

        return root;
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // notifyDataSetChanged makes the list rebind every row each time the fragment resumes.
        adapter.notifyDataSetChanged();
    }

    public void bindPresenter(SettingContract.SettingPresenter presenter) {
        ObjectHelper.checkNotNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public boolean isViewAdded() {
        return isAdded();
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void finishView() {
        getActivity().finish();
    }

    /**
     * These tags identify the two dialog fragments in the activity's fragment manager; the show
     * and restore methods must use the same strings.
     */
    private static String storageTag = "storageSelect";
    private static String orientationTag = "orientationSelect";

    private void restoreDialogs() {
        // Any exception, such as a null activity or a fragment of another type under a tag, is
        // printed and ignored.
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            StorageSettingDialog storageDialog = (StorageSettingDialog) fm.findFragmentByTag(storageTag);
            if (storageDialog != null) {
                storageDialog.setPresenter(presenter);
            }

            OrientationSettingDialog orientationDialog = (OrientationSettingDialog) fm.findFragmentByTag(orientationTag);
            if (orientationDialog != null) {
                orientationDialog.setPresenter(presenter);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the storage tap to the presenter first. A new storage dialog is created and added
     * under its tag only when none is found, so repeated taps reuse the existing one.
     */
    public void showStorageDialog() {
        presenter.onStorageClick();
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            StorageSettingDialog storageDialog = (StorageSettingDialog)fm.findFragmentByTag(storageTag);
            if (storageDialog == null) {
                storageDialog = new StorageSettingDialog();

                storageDialog.setPresenter(presenter);

                ft.add(storageDialog, storageTag);
                ft.commitAllowingStateLoss();
            }
            ft.show(storageDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Uses the same find-or-add pattern as showStorageDialog, but does not notify the presenter
     * first; a new dialog receives the presenter before it is added.
     */
    public void showOrientationDialog() {
        try {
            FragmentManager fm = getActivity().getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            OrientationSettingDialog orientationDialog = (OrientationSettingDialog)fm.findFragmentByTag(orientationTag);
            if (orientationDialog == null) {
                orientationDialog = new OrientationSettingDialog();

                orientationDialog.setPresenter(presenter);

                ft.add(orientationDialog, orientationTag);
                // commitAllowingStateLoss lets the add go ahead even after the activity saved its
                // state, at the risk that the addition is lost if that state is restored.
                ft.commitAllowingStateLoss();
            }
            ft.show(orientationDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showConnectionError() {
        TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void openWebPage(@Nullable String url) {
        // Passes the URL, which may be null, under "viewUrl", and the value 7 under
        // "webpagesource".
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("viewUrl", url);
        intent.putExtra("webpagesource", 7);
        startActivity(intent);
    }
}
