/*
 * Hosts the main screen's bottom tab bar and the fragments behind it, leaving every decision to a
 * MainContract.Presenter and carrying out the fragment transactions and activity launches it
 * requests. Four RadioGroup tabs map to fragment ids through MainPresenter.FRAGMENT_IDS and back
 * through FRAGMENT_POS; any other child of the group acts as the VR button. A tab click tells the
 * presenter, records the id in curFragmentId and fires the enter-fragment event, and
 * onResumeFragments replays the recorded tab with a simulated click.
 */
package com.baidu.vrbrowser2d.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.SafeCheck;
import com.baidu.vrbrowser2d.BaseStatActivity;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;

public class MainActivity extends BaseStatActivity
        implements MainContract.View {

    private static final String TAG = "MainActivity";

    /**
     * Tab labels indexed by fragment id, not by tab position; initTab looks them up through
     * FRAGMENT_IDS.
     */
    public static final String[] tabNames = {"精选", "发现", "应用", "我的",
            "导航",
    };

    /**
     * Fragment tags indexed by fragment id like tabNames; switchFragmentInMainActivity(String)
     * maps a tag back to its id by its index here.
     */
    public static final String[] fragmentNames = {"homeTab", "videoTab", "appTab", "mineTab",
            "navTab",
    };

    private MainContract.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate" + " task id: " + getTaskId());

        super.onCreate(savedInstanceState);
        RepoterProxy.reportMainProcessStartup();

        setContentView(R.layout.activity_main);
        transparentStatusBar();

        mPresenter = new MainPresenter(this);

        tabs = (RadioGroup) findViewById(R.id.radioGroupTabBottom);
        initTab();

        // With saved state the FragmentManager has already re-created the fragments, so they are
        // recovered through the presenter; adding fresh ones would stack duplicates in the
        // container.
        if (savedInstanceState != null) {
            mPresenter.restoreFragmentsInMainActivity();
        } else {
            mPresenter.addFragments();
        }

        //初始化tab click 事件
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any child other than tab_0 to tab_3 yields NONE_FRAGMENT and is handled as
                    // the VR button.
                    int idBtn = getTabId(v);
                    if (MainPresenter.NONE_FRAGMENT != idBtn) {
                        SafeCheck.checkNotNull(mPresenter);
                        mPresenter.handleTabFragmentClick(idBtn);
                        // Recorded so onResumeFragments can re-select this tab when the activity
                        // comes back; the enter event goes out only after the switch.
                        curFragmentId = idBtn;
                        mPresenter.dispatchEnterFragmentEvent();
                    } else {
                        SafeCheck.checkNotNull(mPresenter);
                        mPresenter.handleVRButtonClick();
                    }
                }
            });
        }

        Bundle bundle = getIntent().getExtras();
        mPresenter.handleMainActivityCreated(bundle);

        // Cleared again in onDestroy, so it is true only between these two callbacks.
        isMainActivityCreated = true;
        Uri uri = getIntent().getData();
        LogUtils.d(TAG, String.format("onStart uri:%s", uri));

        SafeCheck.checkNotNull(mPresenter);
        mPresenter.handleNewUri(uri);
    }

    @Override
    public void addFragments(Fragment[] fragments) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            // fragments[i] pairs with FRAGMENT_IDS[i], so the array must follow that order and be
            // no longer than FRAGMENT_IDS; only the home fragment starts visible.
            tx.add(R.id.viewGroupFragments, fragments[i], fragmentNames[MainPresenter.FRAGMENT_IDS[i]]);
            //显示第一个, 其他隐藏
            if (MainPresenter.FRAGMENT_IDS[i]
                    == MainPresenter.HOME_FRAGMENT) {
                tx.show(fragments[i]);
            } else {
                tx.hide(fragments[i]);
            }
        }
        // Allowing state loss lets the commit run even after onSaveInstanceState instead of
        // throwing IllegalStateException, at the cost of losing the change if the activity is
        // recreated.
        tx.commitAllowingStateLoss();
    }

    @Override
    public void switchFragment(Fragment from, Fragment to, int toFragmentId) {
        // A null target makes the call a no-op; a null source only means nothing is hidden.
        if (to != null) {
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            if (from != null) {
                tx.hide(from);
            }
            // Hide-and-show keeps earlier fragments and their views alive; a fragment is added
            // only the first time it is shown, tagged by fragmentNames[toFragmentId].
            if (!to.isAdded()) {
                tx.add(R.id.viewGroupFragments, to, fragmentNames[toFragmentId]);
            } else {
                tx.show(to);
            }

            tx.commitAllowingStateLoss();
        }
    }

    private void transparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // 清除透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // This flag is needed for the setStatusBarColor call below to take effect; KitKat has
            // no status bar color, so it falls back to a translucent bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        SafeCheck.checkNotNull(mPresenter);
        mPresenter.handleMainActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SafeCheck.checkNotNull(mPresenter);
        mPresenter.handleMainActivityOnResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        SafeCheck.checkNotNull(mPresenter);

        // Any negative id falls back to the home tab.
        if (curFragmentId < 0) {
            clickTab(MainPresenter.HOME_FRAGMENT);
        } else {
            int fid = curFragmentId;
            // The id is set to UNCHANGED_FRAGMENT before the simulated click, whose listener
            // stores the clicked tab's id back; a tab that cannot be found leaves it
            // UNCHANGED_FRAGMENT.
            curFragmentId = MainPresenter.UNCHANGED_FRAGMENT;
            clickTab(fid);
        }
    }

    @Override
    protected void onDestroy() {
        isMainActivityCreated = false;
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        SafeCheck.checkNotNull(mPresenter);
        // super is not called, so pressing back never finishes the activity by itself; closing is
        // left to the presenter.
        mPresenter.handleBackKeyPressed();
    }

    /**
     * Selects the tab through a simulated click so the same listener path runs as for a user tap;
     * the video fragment also gets its 3D tab opened.
     */
    public void switchFragmentInMainActivity(int fragmentId) {
        SafeCheck.checkNotNull(tabs);
        clickTab(fragmentId);

        //如果是视频Fragment, 就切换到3D视频
        if (fragmentId == MainPresenter.VIDEO_FRAGMENT) {
            SafeCheck.checkNotNull(mPresenter);
            mPresenter.switchToVideoFragment3DTab();
        }
    }

    public void switchFragmentInMainActivity(String fragmentName) {
        for (int i = 0; i < fragmentNames.length; i++) {
            // For example "appTab" matches index 2 and switches to fragment id 2; an unknown name
            // does nothing, and the name must be non-null.
            if (fragmentName.equals(fragmentNames[i])) {
                switchFragmentInMainActivity(i);
                break;
            }
        }
    }

    @Override
    public void finishItself() {
        BaseStatActivity.appAlreadyExited = true;
        finish();
    }

    @Override
    public void setPresenter(MainContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        return !isFinishing();
    }

    @Override
    public void startActivityForResultInMainActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void reportUserTimeInBaseStatActivity(boolean reportFromForeground) {
        reportUseTimer(reportFromForeground);
    }

    @Override
    public void startActivityWithoutParam(Class<?> clazz) {
        startActivityWithoutExtras(clazz);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri uri = intent.getData();
        LogUtils.d(TAG, "onNewIntent uri:" + uri);

        SafeCheck.checkNotNull(mPresenter);
        mPresenter.handleNewUri(uri);

        //处理推送携带的跳转地址
        String url = intent.getStringExtra("pushNavigationUrl");
        if (url != null){
            ActivityRouterHelper.navigate(this, url);
        }
    }

    @Override
    public void startActivityWithIntent(Intent intent) {
        startActivity(intent);
    }

    private RadioGroup tabs;

    private int getTabId(View v) {
        return v.getId() == R.id.tab_0 ? MainPresenter.FRAGMENT_IDS[0]
                : (v.getId() == R.id.tab_1 ? MainPresenter.FRAGMENT_IDS[1]
                        : (v.getId() == R.id.tab_2 ? MainPresenter.FRAGMENT_IDS[2]
                                : (v.getId() == R.id.tab_3 ? MainPresenter.FRAGMENT_IDS[3] : MainPresenter.NONE_FRAGMENT)));
    }

    private View getTabByTabId(int tabId) {
        View tab = null;
        // FRAGMENT_POS turns a fragment id into a tab position; positions outside 0 to 3 give
        // null, and the id must be a valid index into FRAGMENT_POS.
        switch (MainPresenter.FRAGMENT_POS[tabId]) {
            case 0:
                tab = getTabById(R.id.tab_0);
                break;
            case 1:
                tab = getTabById(R.id.tab_1);
                break;
            case 2:
                tab = getTabById(R.id.tab_2);
                break;
            case 3:
                tab = getTabById(R.id.tab_3);
                break;
        }
        return tab;
    }

    private View getTabById(int id) {
        View tab = null;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View child = tabs.getChildAt(i);
            if (child.getId() == id) {
                tab = child;
                break;
            }
        }
        return tab;
    }

    private void clickTab(int tabId) {
        View tab = getTabByTabId(tabId);
        if (tab != null) {
            // performClick fires the tab listener set in onCreate, so programmatic selection
            // notifies the presenter exactly like a user tap.
            tab.performClick();
        }
    }

    /**
     * Labels tab i with tabNames[FRAGMENT_IDS[i]]; tabs must already be assigned.
     */
    private void initTab() {
        ((RadioButton) getTabById(R.id.tab_0))
                .setText(tabNames[MainPresenter.FRAGMENT_IDS[0]]);
        ((RadioButton) getTabById(R.id.tab_1))
                .setText(tabNames[MainPresenter.FRAGMENT_IDS[1]]);
        ((RadioButton) getTabById(R.id.tab_2))
                .setText(tabNames[MainPresenter.FRAGMENT_IDS[2]]);
        ((RadioButton) getTabById(R.id.tab_3))
                .setText(tabNames[MainPresenter.FRAGMENT_IDS[3]]);

    }
}
