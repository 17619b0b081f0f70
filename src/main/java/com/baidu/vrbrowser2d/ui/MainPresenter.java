/*
 * Runs the main screen's tab fragments, update prompts, push binding, deep links and exit flow for
 * a MainContract.View, which it also casts to MainActivity. Tab ids map to slots in the fragments
 * array through the static FRAGMENT_POS table, which the constructor builds, so every slot lookup
 * depends on the constructor having run. Fragments are created lazily or taken back from the
 * fragment manager. Tab switches time each visit through the static fields on BaseStatActivity.
 * handleMainActivityCreated starts an Updater check whose result comes back in onUpdate, which
 * shows an alert or force dialog; alert prompts are rate-limited through SharedPreferences keys.
 */
package com.baidu.vrbrowser2d.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.ZeusCmdIDs;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser.report.events.AppTimeUsingEvent;
import com.baidu.vrbrowser.report.events.HomePageStatisticEvent;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.report.events.NavigatePageStatisticEvent;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.SafeCheck;
import com.baidu.vrbrowser.utils.SupplyIdController;
import com.baidu.vrbrowser.utils.TimeHelper;
import com.baidu.vrbrowser2d.BaseStatActivity;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser.utils.PushUtils;
import com.baidu.vrbrowser2d.ui.app.AppFragment;
import com.baidu.vrbrowser2d.ui.app.AppPresenter;
import com.baidu.vrbrowser2d.ui.home.HomeFragment;
import com.baidu.vrbrowser2d.ui.home.HomePresenter;
import com.baidu.vrbrowser2d.ui.home.grid.SiteGridFragment;
import com.baidu.vrbrowser2d.ui.mine.MineFragment;
import com.baidu.vrbrowser2d.ui.unity.UnityEntrance;
import com.baidu.vrbrowser2d.ui.update.UpdateDialog;
import com.baidu.vrbrowser2d.ui.video.VideoTabLayoutFragment;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;
import com.baidu.vrbrowser2d.view.ToastCustom;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;

public class MainPresenter implements MainContract.Presenter, Updater.OnUpdateListener {
    private static final String TAG = "MainPresenter";
    public static final int NONE_FRAGMENT = -1;
    /**
     * Negative ids have no tab slot. handleTabFragmentClick skips duration reporting when the
     * current id is UNCHANGED_FRAGMENT, and it uses a null outgoing fragment for any negative id.
     */
    public static final int UNCHANGED_FRAGMENT = -2;
    public static final int HOME_FRAGMENT = 0;
    public static final int VIDEO_FRAGMENT = 1;
    public static final int APP_FRAGMENT = 2;
    public static final int MINE_FRAGMENT = 3;
    public static final int NAVIGATE_FRAGMENT = 4;


    /**
     * Indexed by fragment id 0..4, giving that tab's slot in fragments, or -1 for an id with no
     * tab. It is static, so it is shared by all instances. In the app-store-forbidden channel
     * FRAGMENT_IDS becomes {0,1,4,3}, which makes this {0,1,-1,3,2}.
     */
    public static int[] FRAGMENT_POS = {-1, -1, -1, -1, -1};
    /**
     * Indexed by slot, giving the fragment id shown there. The constructor may replace the third
     * entry, so code reads it at run time rather than assuming APP_FRAGMENT.
     */
    public static int[] FRAGMENT_IDS = {HOME_FRAGMENT, VIDEO_FRAGMENT, APP_FRAGMENT, MINE_FRAGMENT};

    private boolean mWasStartFrom3D = false;

    /**
     * Indexed by slot through FRAGMENT_POS, not by fragment id. A null entry means the fragment
     * has not been created or restored yet.
     */
    private Fragment[] fragments = {null, null, null, null};

    /**
     * Indexed by fragment id, not by slot. It covers all five ids, so reflective creation works
     * for whichever id sits in the third slot.
     */
    private static final Class[] fragmentClasses = {
            HomeFragment.class, VideoTabLayoutFragment.class,
            AppFragment.class, MineFragment.class, SiteGridFragment.class};

    private MainContract.View mView;

    /**
     * Keeps a second update dialog from stacking on one already shown. It is cleared when a dialog
     * button is pressed.
     */
    private boolean mIsUpdateDialogShown = false;

    private static final String SHORT_LINK = "shortLink=";

    /**
     * Two back presses must come within this many milliseconds (2000) to exit the app.
     */
    private static final long MIN_DURATION_BETWEEN_TWO_PRESSED = 2 * 1000;
    private long mLastBackKeyPressedTime = 0L;

    private static final int EXIT_OK = 0;
    /**
     * Milliseconds between finishing the activity and ending the process.
     */
    private static final int DELAY_TIME_TO_EXIT = 500;


    public MainPresenter(MainContract.View view) {
        mView = view;
        // The channel check must come before the loop below, so that FRAGMENT_POS is built from
        // the final id list.
        if (SupplyIdController.isAppStoreForbiddenChannel()) {
            FRAGMENT_IDS[2] = NAVIGATE_FRAGMENT;
        }
        for (int i = 0; i < FRAGMENT_IDS.length; i++) {
            FRAGMENT_POS[FRAGMENT_IDS[i]] = i;
        }
    }

    @Override
    public void start() {

    }

    /**
     * Does nothing when the view is inactive, when the request failed or had no action, or when
     * the info is missing, has no APK URL, or has update type 0. Type 1 leads to the optional
     * alert and type 2 to the forced dialog; any other type is ignored.
     */
    @Override
    public void onUpdate(Updater.Result res, Updater.UpdateInfoBean updateInfoBean) {
        // when network error or update is not available, return directly
        if (mView == null || !mView.isActive()) {
            return;
        }
        if ((res == Updater.Result.kRequestResultNetworkError) || (res == Updater.Result.kRequestResultNoAction)) {
            return;
        }

        if ((updateInfoBean == null) || TextUtils.isEmpty(updateInfoBean.getApkUrl()) || (updateInfoBean.getUpdateType() == 0)) {
            return;
        }

        if (updateInfoBean.getUpdateType() == 1) {
            handleAlertUpdate(updateInfoBean);
        } else if (updateInfoBean.getUpdateType() == 2) {
            handleForceUpdate(updateInfoBean);
        }
    }

    /**
     * Makes sure every tab's fragment exists before the whole array goes to the view, so the view
     * receives no null slot unless reflective creation failed.
     */
    @Override
    public void addFragments() {
        for (int i = 0; i < FRAGMENT_IDS.length; i++) {
            checkToInitializeFragmentInstance(FRAGMENT_IDS[i]);
        }
        mView.addFragments(fragments);
    }

    /**
     * Shows the alert only when no dialog is up and shouldDisplayAlertDialog agrees; that check
     * also stores the show count and time when it returns true.
     */
    private void handleAlertUpdate(Updater.UpdateInfoBean updateInfoBean) {
        LogUtils.d(TAG, String.format("handleAlertUpdate:%s", updateInfoBean));
        if (mView == null || !mView.isActive()) {
            return;
        }
        if (!mIsUpdateDialogShown && shouldDisplayAlertDialog()) {
            mIsUpdateDialogShown = true;
            UpdateDialog.showAlertUpdateDialog((MainActivity) mView, updateInfoBean, new UpdateDialog.OnAlertDialogUpdateCallback() {
                @Override
                public void onAlertDialogUpdateBtnClick(Updater.UpdateInfoBean updateInfoBean) {
                    mIsUpdateDialogShown = false;
                    // Stored before the download starts. Until a successful download clears it
                    // through resetRecommendUpdateLogic, shouldDisplayAlertDialog refuses every
                    // later alert.
                    SharedPreferencesHelper.getInstance().putBoolean("AlertUpdateClick", true);
                    UpdateDialog.showDownloadProcessDialog((MainActivity) mView, updateInfoBean, new UpdateDialog.OnUpdateCallback() {
                        @Override
                        public void onUpdateSuccess() {
                            resetRecommendUpdateLogic();
                        }

                        @Override
                        public void onUpdateFailed() {

                        }
                    });
                }

                @Override
                public void onAlertDialogCancelBtnClick() {
                    mIsUpdateDialogShown = false;
                }
            });
        }
    }

    /**
     * Unlike the alert path there is no daily or total limit; the dialog appears whenever no other
     * update dialog is showing.
     */
    private void handleForceUpdate(Updater.UpdateInfoBean updateInfoBean) {
        LogUtils.d(TAG, String.format("handleForceUpdate:%s", updateInfoBean));
        if (mView == null || !mView.isActive()) {
            return;
        }
        if (!mIsUpdateDialogShown) {
            mIsUpdateDialogShown = true;
            UpdateDialog.showForceUpdateDialog((MainActivity) mView, updateInfoBean, new UpdateDialog.OnForceDialogUpdateCallback() {
                @Override
                public void onForceDialogUpdateBtnClick(Updater.UpdateInfoBean updateInfoBean) {
                    mIsUpdateDialogShown = false;
                    UpdateDialog.showDownloadProcessDialog((MainActivity) mView, updateInfoBean, new UpdateDialog.OnUpdateCallback() {
                        @Override
                        public void onUpdateSuccess() {

                        }

                        @Override
                        public void onUpdateFailed() {

                        }
                    });
                }
            });
        }
    }

    /**
     * Allows the alert at most once per calendar day and at most three times overall. It refuses
     * while the update-click flag is set. Example: a stored count of 2 with the last show
     * yesterday stores 3 and today's time, then returns true; the next day the stored count of 3
     * refuses.
     */
    private boolean shouldDisplayAlertDialog() {
        boolean bRes = false;
        boolean updateRecommend = SharedPreferencesHelper.getInstance().getBoolean("AlertUpdateClick", false);
        if (updateRecommend) {
            LogUtils.d(TAG, "updater last fail");
            return bRes;
        }
        int recTimes = SharedPreferencesHelper.getInstance().getInt("AlertUpdateTimes");
        if (recTimes >= 3) {
            LogUtils.d(TAG, "updater total time > 3");
            return bRes;
        }
        // The incremented count is saved only when the alert is actually allowed, in
        // updateRecommendUpdateLogic.
        recTimes++;
        long currentTimestamp = System.currentTimeMillis();
        long lastShowTime = SharedPreferencesHelper.getInstance().getLong("lastShowTime");
        LogUtils.d(TAG, String.format("get lastShowTime:%d", lastShowTime));
        if (TimeHelper.isInSameDay(currentTimestamp, lastShowTime)) {
            LogUtils.d(TAG, "updater today have alert");
            return bRes;
        }
        updateRecommendUpdateLogic(recTimes, currentTimestamp);
        bRes = true;
        return bRes;
    }

    /**
     * Clears the click flag, the count and the last show time, so the alert limits start again
     * from scratch.
     */
    private void resetRecommendUpdateLogic() {
        SharedPreferencesHelper.getInstance().putBoolean("AlertUpdateClick", false);
        SharedPreferencesHelper.getInstance().putInt("AlertUpdateTimes", 0);
        SharedPreferencesHelper.getInstance().putLong("lastShowTime", 0L);
    }

    private void updateRecommendUpdateLogic(int recommendTimes, long lastShowTime) {
        SharedPreferencesHelper.getInstance().putInt("AlertUpdateTimes", recommendTimes);
        SharedPreferencesHelper.getInstance().putLong("lastShowTime", lastShowTime);
        LogUtils.d(TAG, String.format("update lastShowTime:%d", lastShowTime));
    }

    /**
     * Reports start-up, binds push, handles a push launch bundle, and then starts the asynchronous
     * update check that reports back to onUpdate.
     */
    @Override
    public void handleMainActivityCreated(Bundle bundle) {
        RepoterProxy.reportAppStartUpWithActivityStart();
        bindBDPush();
        handlePushNewIntent(bundle);
        final Updater updater = new Updater();
        updater.checkUpdate(ZeusCmdIDs.ZeusCmdID_Update, this);
    }

    @Override
    public void handleTabFragmentClick(int fragmengId) {
        LogUtils.d(TAG, String.format("handleTabFragmentClick, fragmengId:%d", fragmengId));
        if (!checkToInitializeFragmentInstance(fragmengId)) {
            return;
        }
        if (mView == null || !mView.isActive()) {
            return;
        }
        if (fragmengId != BaseStatActivity.curFragmentId) {
            Fragment from;
            if (BaseStatActivity.curFragmentId != UNCHANGED_FRAGMENT) {
                long curTimestamp = System.currentTimeMillis();
                dispatchFragmentDurationTime(BaseStatActivity.fragmentStartTime, curTimestamp);
                BaseStatActivity.fragmentStartTime = curTimestamp;
            }
            // A negative current id has no slot, so there is no fragment to switch away from.
            if (BaseStatActivity.curFragmentId >= 0) {
                from = fragments[FRAGMENT_POS[BaseStatActivity.curFragmentId]];
            } else {
                from = null;
            }
            Fragment to = fragments[FRAGMENT_POS[fragmengId]];
            mView.switchFragment(from, to, fragmengId);
            // some extra action to each fragment
            if (fragmengId == HOME_FRAGMENT) {
                // Both branches cast the home slot, so they depend on the home fragment already
                // existing.
                HomeFragment homeFragment = (HomeFragment) fragments[FRAGMENT_POS[HOME_FRAGMENT]];
                homeFragment.mPresenter.handleTransactionToHomePage();
            } else {
                HomeFragment homeFragment = (HomeFragment) fragments[FRAGMENT_POS[HOME_FRAGMENT]];
                homeFragment.mPresenter.handleTransactionFromHomePage();
            }
        } else {
            if (fragmengId == HOME_FRAGMENT) {
                HomeFragment homeFragment = (HomeFragment) fragments[FRAGMENT_POS[HOME_FRAGMENT]];
                homeFragment.mPresenter.refresh();
            }
        }
    }

    @Override
    public void handleVRButtonClick() {
        // Unity receives a single "param" string holding the JSON {"scene":"MainScene"}.
        Bundle bundle = new Bundle();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "MainScene");
        bundle.putString("param", jsonObject.toString());
        UnityEntrance.getInstance().startWithGuide((MainActivity) mView, bundle, UnityEntrance.DEFAULT_REQUESTCODE);
        RepoterProxy.reportVRButtonClick();
    }

    /**
     * Looks up the id's slot and fills it when empty. Home and app fragments get a new presenter
     * built around them. Other ids are created by reflection from fragmentClasses, indexed by id;
     * a failure there is printed and leaves the slot null.
     */
    private boolean checkToInitializeFragmentInstance(int fragmengId) {
        boolean bRes = false;
        if (fragments[FRAGMENT_POS[fragmengId]] != null) {
            bRes = true;
        } else {
            try {
                if (fragments[FRAGMENT_POS[fragmengId]] == null) {
                    if (fragmengId == HOME_FRAGMENT) {
                        HomeFragment homeFragment = HomeFragment.newInstance();
                        fragments[FRAGMENT_POS[fragmengId]] = homeFragment;
                        new HomePresenter(homeFragment);
                    } else if (fragmengId == APP_FRAGMENT) {
                        AppFragment appFragment = AppFragment.newInstance();
                        fragments[FRAGMENT_POS[fragmengId]] = appFragment;
                        new AppPresenter(appFragment);
                    } else {
                        fragments[FRAGMENT_POS[fragmengId]] = (Fragment) fragmentClasses[fragmengId].newInstance();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            bRes = true;
        }
        return bRes;
    }

    @Override
    public void handleMainActivityOnResume() {
        if (mView == null || !mView.isActive()) {
            LogUtils.d(TAG, "handleMainActivityOnResume mView check break!");
        }
    }

    @Override
    public void dispatchEnterFragmentEvent() {
        switch (BaseStatActivity.curFragmentId) {
            case HOME_FRAGMENT:
                EventBus.getDefault().post(new HomePageStatisticEvent.Enter());
                break;
            case VIDEO_FRAGMENT:
                EventBus.getDefault().post(new VideoPageStatisticEvent.Enter());
                break;
            case APP_FRAGMENT:
                EventBus.getDefault().post(new AppPageStatisticEvent.Enter());
                break;
            case MINE_FRAGMENT:
                EventBus.getDefault().post(new MinePageStatisticEvent.Enter());
                break;
            case NAVIGATE_FRAGMENT:
                EventBus.getDefault().post(new NavigatePageStatisticEvent.Enter());
                break;
            default:
                break;
        }
    }

    @Override
    public void handleBackKeyPressed() {
        if (mView == null || !mView.isActive()) {
            return;
        }
        long nowTime = System.currentTimeMillis();
        if ((nowTime - mLastBackKeyPressedTime) > MIN_DURATION_BETWEEN_TWO_PRESSED) {
            ToastCustom.makeText((MainActivity) mView, R.string.press_one_more_to_exit_app,
                    ToastCustom.LENGTH_SHORT).show();
            mLastBackKeyPressedTime = nowTime;
        } else {
            mView.reportUserTimeInBaseStatActivity(true);
            mView.finishItself();
            RepoterProxy.reportExit(2);
            // Finishing and reporting happen first; the process is ended 500 ms later through a
            // Handler on the current thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    System.exit(EXIT_OK);
                }
            }, DELAY_TIME_TO_EXIT);
        }
    }

    /**
     * Posts the time on the current tab in whole seconds, rounded up, with page id curFragmentId +
     * 1, so home is reported as 1. Example: 1200 ms gives 2 seconds. Nothing is posted if the end
     * time is before the start or the current id is negative.
     */
    private void dispatchFragmentDurationTime(long beginTimestamp, long endTimestamp) {
        LogUtils.d(TAG, String.format(" selected fragment id:%d, beginTime:%d, endTime:%d",
                BaseStatActivity.curFragmentId, beginTimestamp, endTimestamp));
        if ((endTimestamp < beginTimestamp) || (BaseStatActivity.curFragmentId < 0)) {
            return;
        }
        int duration = (int) Math.ceil((endTimestamp - beginTimestamp) / 1000.0);
        EventBus.getDefault().post(new AppTimeUsingEvent(BaseStatActivity.curFragmentId + 1,
                duration, AppTimeUsingEvent.MSG_TYPE_SINGLE_PAGE_TIME));
    }

    private void bindBDPush() {
        // The push API key comes from the activity's meta-data under "api_key".
        String api_key = PushUtils.getMetaValue((MainActivity) mView, "api_key");
        PushSettings
                .enableDebugMode(((MainActivity) mView).getApplicationContext(), true);
        PushManager.startWork(((MainActivity) mView).getApplicationContext(),
                0,
                api_key);
    }

    /**
     * Only acts when the app was started from a push. The startFromPush flag is cleared only after
     * a non-empty pushNavigationUrl has been routed, so an empty URL leaves the flag set.
     */
    public void handlePushNewIntent(Bundle bundle) {
        if (mView == null || !mView.isActive() || bundle == null) {
            return;
        }
        if (BaseStatActivity.startFromPush) {
            String url = bundle.getString("pushNavigationUrl");
            if (!TextUtils.isEmpty(url)) {
                ActivityRouterHelper.navigate((MainActivity) mView, url);
                BaseStatActivity.startFromPush = false;
            }
        }
    }

    @Override
    public void handleMainActivityStart() {
        if (mView == null || !mView.isActive()) {
            return;
        }
        if (BaseStatActivity.fragmentStartTime == 0) {
            BaseStatActivity.fragmentStartTime = System.currentTimeMillis();
            LogUtils.d(TAG, String.format("[xxx] fragment id:%d new start time:%d", BaseStatActivity.curFragmentId, BaseStatActivity.fragmentStartTime));
        }
    }

    @Override
    public void switchToVideoFragment3DTab() {
        // Selects page index 1 of the video tab layout, which requires the video fragment to
        // exist.
        SafeCheck.checkNotNull(fragments[FRAGMENT_POS[VIDEO_FRAGMENT]]);
        ((VideoTabLayoutFragment) fragments[FRAGMENT_POS[VIDEO_FRAGMENT]]).selectPage(1);
    }

    @Override
    public void handleNewUri(Uri uri) {
        if (uri == null || mView == null || !mView.isActive())
            return;

        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) return;
        Intent intent = new Intent();
        Class destClass = null;
        try {
            destClass = Class.forName(host);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Only an activity open to other apps may be named by a link.
        if (!ActivityRouterHelper.isExportedActivity((MainActivity) mView, destClass)) {
            return;
        }

        intent.setClass((MainActivity) mView, destClass);

        String shortLinkUrl = uri.toString();
        String shortLink = uri.getQuery();
        // With a non-empty query, everything after the first "shortLink=" in the whole URI string
        // goes into the extra. For example, a query of shortLink=abc&k=1 yields abc&k=1. A query
        // without that key yields an empty string. With no query, the extra carries the null that
        // getQuery returned.
        if (!TextUtils.isEmpty(shortLink)) {
            if (shortLinkUrl.indexOf(SHORT_LINK) != -1) {
                shortLink = shortLinkUrl.substring(shortLinkUrl.indexOf(SHORT_LINK) + SHORT_LINK.length());
            } else {
                shortLink = "";
            }
        }

        LogUtils.d(TAG, String.format("dest=%s, query=%s", destClass, shortLink));
        intent.putExtra("shortLinkUrl", shortLink);

        mView.startActivityWithIntent(intent);
    }

    @Override
    public void restoreFragmentsInMainActivity() {
        for (int index = 0; index < fragments.length; index++) {
            fragments[index] = ((MainActivity) mView).getSupportFragmentManager().findFragmentByTag(MainActivity.fragmentNames[FRAGMENT_IDS[index]]);
            // if not null, just get it and let it gone
            if (fragments[index] != null) {
                ((MainActivity) mView).getSupportFragmentManager().beginTransaction().hide(fragments[index]).commitAllowingStateLoss();
                if (index == FRAGMENT_POS[HOME_FRAGMENT]) {
                    new HomePresenter((HomeFragment) fragments[index]);
                } else if (index == FRAGMENT_POS[APP_FRAGMENT]) {
                    new AppPresenter((AppFragment) fragments[index]);
                }
            }
        }
    }
}
