/*
 * Presenter for the main tabbed screen: it creates one Fragment per entry of TAB_ORDER, finds each
 * through the static fragmentPositions table, and asks the view to switch between them while
 * timing each tab through static fields shared with StatisticActivity. On startup handleExtras
 * posts a startup statistic, starts push setup on a background thread, follows a pending push URL,
 * requests an update check whose answer comes back through onUpdate, and schedules a one-time
 * gyroscope prompt. Update dialogs are gated by counters kept in ConfigManager and by an in-memory
 * showing flag. Exit needs two back presses close together, then waits for both a minimum delay
 * and an AppExitSaveEvent, with a maximum-delay fallback. Incoming URIs are either channel actions
 * loaded by numeric id or a host naming an exported activity to launch.
 */
package com.baidu.vrbrowser2d.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.appmodel.model.channelaction.ChannelActionManager.ChannelActionEvent;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bookmarkmanager.BookMarkManager;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.ZeusCmdIDs;
import com.baidu.vrbrowser.common.event.AppExitSaveEvent;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceCache;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.GamePageStatistic;
import com.baidu.vrbrowser.report.events.HomePageStatistic;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.report.events.ReportEvents;
import com.baidu.vrbrowser.report.events.ProcessStartupEvent;
import com.baidu.vrbrowser.report.events.SiteGridPageStatistic;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.AppManager;
import com.baidu.vrbrowser.utils.ObjectHelper;
import com.baidu.vrbrowser.utils.TimeUtils;
import com.baidu.vrbrowser.utils.analytics.Analytics;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;
import com.baidu.vrbrowser2d.ui.game.GameFragment;
import com.baidu.vrbrowser2d.ui.game.GamePresenter;
import com.baidu.vrbrowser2d.ui.home.HomeFragment;
import com.baidu.vrbrowser2d.ui.home.HomePresenter;
import com.baidu.vrbrowser2d.ui.home.sitegrid.SiteGridFragment;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoPresenter;
import com.baidu.vrbrowser2d.ui.mine.MineFragment;
import com.baidu.vrbrowser2d.ui.unity.OpenUnityEvent;
import com.baidu.vrbrowser2d.ui.update.UpdateDialog;
import com.baidu.vrbrowser2d.ui.video.VideoTabLayoutFragment;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.baidu.vrbrowser2d.utils.PageNavigator;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主界面Presenter职责：启动时初始化主要业务、服务等
 */
public class MainPresenter implements Updater.UpdateListener, MainContract.Presenter {
    private static final String LOG_TAG = "MainPresenter";

    // 跟TAB的值一一对应，新加的fragment请插在FRAGMENT_INVALID上面
    public static final int TAB_HOME = 0;
    /**
     * Tab ids index FRAGMENT_CLASSES and fragmentPositions directly, and reportFragmentDuration
     * reports them plus one, so their values must stay dense and start at 0.
     */
    public static final int TAB_VIDEO = 1;
    public static final int TAB_GAME = 2;
    public static final int TAB_MINE = 3;
    public static final int TAB_SITE_GRID = 4;
    /**
     * Negative sentinels for curFragmentId: selectTab uses a null source fragment for any negative
     * id, skips the duration step only for FRAGMENT_INVALID, and reportFragmentDuration posts
     * nothing for any negative id.
     */
    public static final int FRAGMENT_NONE = -1;
    public static final int FRAGMENT_INVALID = -2;

    // APK退出时：当"最小延迟时间"和"收到页面退出消息"2个条件都满足时，执行退出
    private static final long EXIT_MAX_DELAY_MS = 2000;
    /**
     * Paired with EXIT_MAX_DELAY_MS in handleBackPressed; the process exits no sooner than this
     * after the second back press unless the 2000 ms fallback fires first.
     */
    private static final int EXIT_MIN_DELAY_MS = 500;
    /**
     * A second back press within this window of the previous one exits; a later press only shows
     * the hint toast again.
     */
    private static final int BACK_PRESS_INTERVAL_MS = 2000;
    private static final int INITIAL_TAB_INDEX = 0;

    /**
     * Searched in the raw URI string by handleIntentUri; everything after it becomes the
     * shortLinkUrl extra.
     */
    private static final String SHORT_LINK_PARAM = "shortLink=";
    /**
     * Indexed by tab id; ensureFragment uses it only for tabs other than home and game, creating
     * them by reflection, so those classes need an accessible no-argument constructor.
     */
    private static final Class[] FRAGMENT_CLASSES = {HomeFragment.class, VideoTabLayoutFragment.class
            , GameFragment.class, MineFragment.class, SiteGridFragment.class};

    // Fragment 的索引表，用于从MainActivity中索引fragment实例
    public static int fragmentPositions[] = {-1, -1, -1, -1, -1};
    /**
     * The constructor fills fragmentPositions from this order, so with {0,1,2,3} each tab maps to
     * the slot of the same number (TAB_MINE 3 goes to slot 3); TAB_SITE_GRID is not listed, so its
     * position stays -1. Both arrays are static and shared by all presenter instances.
     */
    public static int[] TAB_ORDER = {TAB_HOME, TAB_VIDEO, TAB_GAME, TAB_MINE};     // 主菜单栏的Fragment展示的顺序

    /**
     * Bound to the looper of the thread that constructs the presenter; the two exit runnables in
     * handleBackPressed run on it.
     */
    private final Handler handler = new Handler();
    // 退出时是否收到页面退出消息
    private boolean exitRequested = false;
    // 是否过了最小时长
    private boolean minExitDelayElapsed = false;

    /**
     * One slot per TAB_ORDER entry, indexed by position rather than by tab id; filled lazily by
     * ensureFragment or by restoreState after a restart.
     */
    private Fragment[] fragments = new Fragment[]{null, null, null, null};

    /**
     * Also cast to MainActivity and to Context in many methods, so the view passed in must be a
     * MainActivity.
     */
    private final MainContract.View view;

    public MainPresenter(final MainContract.View view) {
        this.view = view;

        // Rebuilt on every construction so the static table always matches the current TAB_ORDER.
        for (int i = 0; i < TAB_ORDER.length; i++) {
            fragmentPositions[TAB_ORDER[i]] = i;
        }

        BookMarkManager.getInstance().setIconResId(R.drawable.bookmark_default_icon);

        // demand register event;
        if (!EventBus.getDefault().isRegistered(this)) {
            // EventBus rejects a second register of the same subscriber, hence the check;
            // unregisterEventBus is the matching removal.
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void release() {
    }

    @Override
    public void onUpdate(final Updater.Result res, final Updater.UpdateInfo updateInfoBean) {
        // The update check answers asynchronously, so the view may already be gone by the time
        // this runs.
        if (view == null || !view.isAlive()) {
            return;
        }

        // Type 0, a missing result or an empty download URL means nothing to do; type 1 shows a
        // dismissible alert, type 2 a forced update, and 3 or any other value takes no action.
        if (res == Updater.Result.kRequestResultNetworkError
                || res == Updater.Result.kRequestResultNoAction
                || updateInfoBean == null
                || TextUtils.isEmpty(updateInfoBean.getDownloadUrl())
                || updateInfoBean.getUpdateType() == 0) {
            return;
        }

        if (updateInfoBean.getUpdateType() == 1) {
            showAlertUpdate(updateInfoBean);

        } else if (updateInfoBean.getUpdateType() == 2) {
            showForceUpdate(updateInfoBean);

        } else if (updateInfoBean.getUpdateType() == 3) {
        }
    }

    @Override
    public void initialize() {
        // Every tab in TAB_ORDER is created before the array goes to the view, so addFragments
        // receives all slots filled unless a reflective creation failed.
        for (int i = 0; i < TAB_ORDER.length; i++) {
            ensureFragment(TAB_ORDER[i]);
        }

        view.addFragments(fragments);
    }

    // 可提示更新，用户可以选择立即更新或忽略本次
    private void showAlertUpdate(final Updater.UpdateInfo updateInfoBean) {
        Logger.debug(LOG_TAG, String.format("handleAlertUpdate:%s", updateInfoBean));
        // The updateDialogShowing check runs before the shouldShowAlertUpdate() check, so no
        // showing is recorded while a dialog is already open.
        if (view == null || !view.isAlive()
                || updateDialogShowing || !shouldShowAlertUpdate()) {
            return;
        }

        // Set before the dialog opens so a second onUpdate cannot stack another dialog; either
        // alert button clears it.
        updateDialogShowing = true;
        UpdateDialog.showAlertUpdateDialog((MainActivity) view, updateInfoBean, new UpdateDialog.OnAlertDialogUpdateCallback() {
            @Override
            public void onAlertDialogUpdateBtnClick(final Updater.UpdateInfoBean updateInfoBean) {
                updateDialogShowing = false;
                // Persisted so that, while true, shouldShowAlertUpdate refuses every later alert;
                // only a successful download clears it through clearAlertUpdateState.
                ConfigManager.getInstance().putBoolean("AlertUpdateClick", true);
                UpdateDialog.showDownloadProcessDialog((MainActivity) view, updateInfoBean, new UpdateDialog.OnUpdateCallback() {
                    @Override
                    public void onUpdateSuccess() {
                        clearAlertUpdateState();
                    }

                    @Override
                    public void onUpdateFailed() {
                    }
                });
            }

            @Override
            public void onAlertDialogCancelBtnClick() {
                updateDialogShowing = false;
            }
        });
    }

    private boolean updateDialogShowing = false;

    // 强制更新，必须更新后才能继续使用
    private void showForceUpdate(final Updater.UpdateInfo updateInfoBean) {
        Logger.debug(LOG_TAG, String.format("handleForceUpdate:%s", updateInfoBean));
        if (view == null || !view.isAlive() || updateDialogShowing) {
            return;
        }

        // This flag is cleared only in onUpdateSuccess of the download. A failed force download leaves
        // it true, which blocks every later alert or force dialog from this presenter.
        updateDialogShowing = true;
        UpdateDialog.showForceUpdateDialog((MainActivity) view, updateInfoBean, new UpdateDialog.OnForceDialogUpdateCallback() {
            @Override
            public void onForceDialogUpdateBtnClick(Updater.UpdateInfoBean updateInfoBean) {
                // There is no cancel callback on the force dialog, so the only way past it is the
                // download.
                UpdateDialog.showDownloadProcessDialog((MainActivity) view, updateInfoBean, new UpdateDialog.OnUpdateCallback() {
                    @Override
                    public void onUpdateSuccess() {
                        updateDialogShowing = false;
                    }

                    @Override
                    public void onUpdateFailed() {
                    }
                });
            }
        });
    }

    /**
     * Not a pure check: when it returns true it also stores the incremented count and the current
     * time. Example: stored count 2, last shown yesterday, no prior click, so 3 and now are saved
     * and it returns true; the next day the count is 3, so it returns false.
     */
    private boolean shouldShowAlertUpdate() {
        boolean bRes = false;
        boolean updateRecommend = ConfigManager.getInstance().getBoolean("AlertUpdateClick", false);
        if (updateRecommend) { // 上一次已点击更新
            Logger.debug(LOG_TAG, "updater last fail");
        } else {
            int recTimes = ConfigManager.getInstance().getInt("AlertUpdateTimes");
            if (recTimes >= 3) { // 最多弹出3次更新
                Logger.debug(LOG_TAG, "updater total time > 3");
            } else {
                recTimes++;
                // 获取当前本地时间
                long currentTimestamp = System.currentTimeMillis();
                long lastShowTime = ConfigManager.getInstance().getLong("lastShowTime");
                Logger.debug(LOG_TAG, String.format("get lastShowTime:%d", lastShowTime));
                if (TimeUtils.isSameDay(currentTimestamp, lastShowTime)) { // 今天已经弹出
                    Logger.debug(LOG_TAG, "updater today have alert");
                } else {  // 今天没有弹出
                    saveAlertUpdateState(recTimes, currentTimestamp);
                    bRes = true;
                }
            }
        }
        return bRes;
    }


    /**
     * Resets click flag, counter and last-shown time after a successful update so the alert gating
     * starts over.
     */
    private void clearAlertUpdateState() {
        ConfigManager.getInstance().putBoolean("AlertUpdateClick", false);
        ConfigManager.getInstance().putInt("AlertUpdateTimes", 0);
        ConfigManager.getInstance().putLong("lastShowTime", 0L);
    }

    /**
     * Called only from shouldShowAlertUpdate, at the moment it decides to show an alert.
     */
    private void saveAlertUpdateState(int recommendTimes, long lastShowTime) {
        ConfigManager.getInstance().putInt("AlertUpdateTimes", recommendTimes);
        ConfigManager.getInstance().putLong("lastShowTime", lastShowTime);
        Logger.debug(LOG_TAG, String.format("update lastShowTime:%d", lastShowTime));
    }

    /**
     * 处理启动时传入的 Extra 信息。
     */
    @Override
    public void handleExtras(final Bundle bundle) {
        // 上报进程启动
        EventBus.getDefault().post(new ProcessStartupEvent(ProcessStartupEvent.StartupType.kMainActivity));

        // Push 初始化放到后台线程
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Push setup runs on AsyncTask's shared background executor so it does not block
                // the main thread during startup.
                initPush();
            }
        });

        // 处理 Push 点击跳转
        handlePushNavigation(bundle);
        // This presenter is the listener, so the result arrives later in onUpdate.
        new Updater().checkUpdate(ZeusCmdIDs.ZeusCmdID_Update, null, this);

        // Runs after the update check is sent; the prompt itself appears 1200 ms later.
        scheduleFirstLaunchPrompt();
    }

    /**
     * 首次启动时延迟检测陀螺仪
     */
    private void scheduleFirstLaunchPrompt() {
        // The flag is written immediately rather than inside the delayed runnable, so the prompt
        // is not scheduled again on later launches even if showFirstLaunchPrompt then finds the
        // view dead.
        if (ConfigManager.getInstance().getInt(PrefKeys.firstCheckGyro) != 1) {
            // A fresh Handler on the calling thread's looper, separate from the exit handler
            // field.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFirstLaunchPrompt();
                }
            }, 1200);

            ConfigManager.getInstance().putInt(PrefKeys.firstCheckGyro, 1);
        }
    }

    /**
     * 首次启动提示：判断并展示
     */
    private void showFirstLaunchPrompt() {
        // The 1200 ms delay means the activity may have finished before this runs.
        if (view == null || !view.isAlive()) {
            return;
        }

        // The no-gyro dialog and the no-data statistic are shown only on devices without a gyroscope.
        boolean hasGyro = AppManager.hasGyroscope(AppContextHolder.getContext());

        if (!hasGyro) {
            view.showNoGyroDialog();
            EventBus.getDefault().post(new CommonStatisticEvent.NoDataEvent());
        }
    }

    /**
     * Host names resolved one by one by resolveDownloadHosts.
     */
    private static List<String> DOWNLOAD_HOSTS = new ArrayList<String>() {{
        add("download.example");
        add("cloud-download.example");
    }};

    private void resolveDownloadHosts() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The try covers the whole loop, so an exception on one host stops the hosts after
                // it; each host that resolves posts one HostResolveEvent, with an empty string
                // when no address text is available.
                try {
                    for (int i = 0; i < DOWNLOAD_HOSTS.size(); i++) {
                        String hostName = DOWNLOAD_HOSTS.get(i);

                        InetAddress inetAddress = InetAddress.getByName(hostName);
                        String ipAddress = "";
                        if (inetAddress != null) {
                            String address = inetAddress.getHostAddress();
                            if (address != null)
                                ipAddress = address;
                        }
                        EventBus.getDefault().post(new CommonStatisticEvent.HostResolveEvent(hostName, ipAddress));
                    }
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts at 0, so the first back press in a session always falls outside the window and shows
     * the toast.
     */
    private long lastBackPressTime = 0;

    @Override
    public void selectTab(final int fragmentId) {
        Logger.debug(LOG_TAG, String.format("handleTabFragmentClick, fragmengId:%d", fragmentId));
        // ensureFragment returns true whenever it returns normally, so this guard in practice only
        // stops on a missing or dead view.
        if (!ensureFragment(fragmentId) || view == null || !view.isAlive()) {
            return;
        }
        // Choosing a different tab switches fragments; choosing the current tab only refreshes
        // home.
        if (fragmentId != StatisticActivity.curFragmentId) {

            // 统计当前Tab操作时长
            if (StatisticActivity.curFragmentId != FRAGMENT_INVALID) {
                // The time since sessionStartMillis is charged to the tab being left, and the
                // session clock restarts now for the new tab.
                long curTimestamp = System.currentTimeMillis();
                reportFragmentDuration(StatisticActivity.sessionStartMillis, curTimestamp);
                StatisticActivity.sessionStartMillis = curTimestamp;
            }

            if (fragmentId == TAB_VIDEO) {
                Analytics.onEvent("VideoTabClick");
            } else if (fragmentId == TAB_GAME) {
                Analytics.onEvent("GameTabClick");
            }

            // With no current tab (negative id) there is nothing to hide, so the view gets a null
            // source.
            Fragment from = StatisticActivity.curFragmentId >= 0 ?
                    fragments[fragmentPositions[StatisticActivity.curFragmentId]] : null;
            Fragment to = fragments[fragmentPositions[fragmentId]];
            view.switchFragment(from, to, fragmentId);

            // The home presenter is told about every switch into or out of home; the cast assumes
            // the home slot holds a HomeFragment, which ensureFragment and restoreState both
            // provide.
            if (fragmentId == TAB_HOME) {
                ((HomeFragment) fragments[fragmentPositions[TAB_HOME]]).mPresenter.handleTransactionToHomePage();
            } else {
                ((HomeFragment) fragments[fragmentPositions[TAB_HOME]]).mPresenter.handleTransactionFromHomePage();
            }
        } else {
            // Reselecting home triggers a refresh; reselecting any other tab does nothing.
            if (fragmentId == TAB_HOME) {
                ((HomeFragment) fragments[fragmentPositions[TAB_HOME]]).mPresenter.refresh();
            }
        }
    }

    @Override
    public void onNonTabClicked() {
        Analytics.onEvent("VRButtonClick");
        // The bundle carries one param string, the JSON object {"scene":"MainScene"}, for the
        // OpenUnityEvent subscriber.
        Bundle bundle = new Bundle();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "MainScene");
        bundle.putString("param", jsonObject.toString());

        EventBus.getDefault().post(new OpenUnityEvent((MainActivity) view, bundle, CommonStatisticEvent.EnterUnity.Source.kMain));
        EventBus.getDefault().post(new HomePageStatistic.HomeStartEvent());
    }

    private boolean ensureFragment(final int fragmentId) {

        // Indexing runs outside the try, so a tab id without a valid position is not caught here.
        if (fragments[fragmentPositions[fragmentId]] != null) {
            return true;
        } else {
            try {
                if (fragments[fragmentPositions[fragmentId]] == null) {

                    // Home and game get a presenter built around the new fragment; the created
                    // presenter object is not kept in this class.
                    if (fragmentId == TAB_HOME) {
                        HomeFragment homeFragment = HomeFragment.newInstance();
                        fragments[fragmentPositions[fragmentId]] = homeFragment;
                        new HomePresenter(homeFragment);

                    } else if (fragmentId == TAB_GAME) {
                        GameFragment gameFragment = GameFragment.newInstance();
                        fragments[fragmentPositions[fragmentId]] = gameFragment;
                        new GamePresenter(gameFragment);
                    } else {
                        // Other tabs are created by reflection from FRAGMENT_CLASSES, indexed by
                        // tab id rather than by position.
                        fragments[fragmentPositions[fragmentId]] = (Fragment) FRAGMENT_CLASSES[fragmentId].newInstance();
                    }
                }
            } catch (Exception e) {
                // On failure the slot stays null and the method still returns true, so callers
                // cannot tell creation failed.
                e.printStackTrace();
            }

            return true;
        }
    }

    @Override
    public void handleResume() {
        if (view == null || !view.isAlive()) {
            Logger.debug(LOG_TAG, "handleMainActivityOnResume mView check break!");
            return;
        }

    }

    @Override
    public void onTabChanged() {
        // Reads curFragmentId at call time and posts the exit statistic for that tab; negative ids
        // post nothing.
        switch (StatisticActivity.curFragmentId) {
            case TAB_HOME:
                EventBus.getDefault().post(new HomePageStatistic.HomeExitEvent());
                break;
            case TAB_VIDEO:
                EventBus.getDefault().post(new VideoPageStatisticEvent.PlaceholderVideoEvent());
                break;
            case TAB_GAME:
                EventBus.getDefault().post(new GamePageStatistic.GameExitEvent());
                break;
            case TAB_MINE:
                EventBus.getDefault().post(new MinePageStatisticEvent.EmptyPageEvent());
                break;
            case TAB_SITE_GRID:
                EventBus.getDefault().post(new SiteGridPageStatistic.SiteGridExitEvent());
                break;
            default:
                break;
        }
    }

    @Override
    public void handleBackPressed() {
        if (view == null || !view.isAlive()) {
            return;
        }

        // Example: last press at 0 and now at 10000 gives a gap over 2000, so the toast shows and
        // 10000 is stored; a press at 11500 gives 1500, so the app exits.
        long mNowTime = System.currentTimeMillis();
        if ((mNowTime - lastBackPressTime) > BACK_PRESS_INTERVAL_MS) {
            TipToast.makeText((MainActivity) view, R.string.press_one_more_to_exit_app, Toast.LENGTH_SHORT).show();
            lastBackPressTime = mNowTime;
        } else {
            // Use time is reported and the activity closed before the exit timers start, so these
            // run while the process is still alive.
            view.reportAppUseTime(true);
            view.closeActivity();

            EventBus.getDefault().post(new CommonStatisticEvent.AppExitEvent(2));
            // The online resource cache is saved on this thread before scheduling exit, so the
            // write finishes before any System.exit call.
            CommonModelEntry.getInstance().getOnlineResourceManager().saveCache(OnlineResourceCache.CacheType.kALL, OnlineResourceCache.SaveSource.kAppExit);

            // Cleared so that only an AppExitSaveEvent arriving after this press can complete the
            // two-condition exit.
            exitRequested = false;
            // Exit happens when both conditions hold, whichever comes last. Example: the save
            // event at 200 ms sets exitRequested and this runnable exits at 500 ms; an event at
            // 800 ms finds minExitDelayElapsed already true and exits then.
            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        minExitDelayElapsed = true;
                                        if (exitRequested) {
                                            Logger.debug(LOG_TAG, String.format("[onExit] min delay happened."));
                                            System.exit(0);
                                        }
                                    }
                                },
                    EXIT_MIN_DELAY_MS);

            // 兜底：最大时间后无论如何都会退出
            handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.debug(LOG_TAG, String.format("[onExit] max delay happened."));
                                        // Fallback: exits at 2000 ms even if the save event never
                                        // arrives.
                                        System.exit(0);
                                    }
                                },
                    EXIT_MAX_DELAY_MS);
        }
    }


    /**
     * Delivered on the main thread, the same thread as the exit runnables when the presenter was
     * built on it, so both flags are read and written without locking.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppExitSave(final AppExitSaveEvent event) {
        Logger.debug(LOG_TAG, String.format("[onExit] ExitMessageEvent happened."));
        exitRequested = true;
        if (minExitDelayElapsed) {
            Logger.debug(LOG_TAG, String.format("[onExit] middle delay happened."));
            System.exit(0);
        }
    }

    /**
     * 报告Fragment时长，调用时机为页面切换时，此时curFragmentId还是老的页面
     */
    private void reportFragmentDuration(final long beginTimestamp, final long endTimestamp) {
        Logger.debug(LOG_TAG, String.format(" selected fragment id:%d, beginTime:%d, endTime:%d", StatisticActivity.curFragmentId, beginTimestamp, endTimestamp));
        // Skips a negative interval (clock moved back) and a missing current tab.
        if (endTimestamp >= beginTimestamp && StatisticActivity.curFragmentId >= 0) {
            // Rounded up to whole seconds: 1 ms gives 1, 3000 ms gives 3, 3001 ms gives 4.
            int duration = (int) Math.ceil((double) (endTimestamp - beginTimestamp) / 1000.0);
            // 要求tabId是从1开始
            EventBus.getDefault().post(new ReportEvents.PageUseEvent(StatisticActivity.curFragmentId + 1, duration, 3));
        }
    }

    private void initPush() {
        Analytics.getInstance().trace("MainPresenter bindBDPush start");

        try {
            // The key is read from the application's manifest meta-data named api_key.
            String apiKey = ApplicationUtils.getMetaDataString(AppContextHolder.getContext(), "api_key");
            PushSettings.enableDebugMode(AppContextHolder.getContext(), true);
            // Any exception from push setup is printed and swallowed, so startup continues without
            // push.
            PushManager.startWork(AppContextHolder.getContext(), 0, apiKey);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Analytics.getInstance().trace("MainPresenter bindBDPush end");
    }

    /**
     * 处理 Push 点击跳转
     *
     * @param bundle 启动参数
     */
    public void handlePushNavigation(final Bundle bundle) {
        // Runs only when the static pendingPushClick flag is set; this method does not clear it.
        if (view == null || !view.isAlive() || bundle == null || !StatisticActivity.pendingPushClick)
            return;

        // The startup report is sent only when a navigation URL was present and followed.
        String url = bundle.getString("pushNavigationUrl");
        if (!TextUtils.isEmpty(url)) {
            PageNavigator.navigate((MainActivity) view, url);

            // 上报 Push 启动
            StatisticActivity.reportPushStartup(2, ApplicationUtils.AppRunState.toString(ApplicationUtils.getStartupState((MainActivity) view)));
        }
    }

    @Override
    public void handleStart() {
        // An existing session start is kept, so restarting the activity does not reset a running
        // tab timer; selectTab is what moves it forward.
        if (view == null || !view.isAlive() || StatisticActivity.sessionStartMillis != 0) {
            return;
        }
        StatisticActivity.sessionStartMillis = System.currentTimeMillis();
        Logger.debug(LOG_TAG, String.format("[xxx] fragment id:%d new start time:%d", StatisticActivity.curFragmentId, StatisticActivity.sessionStartMillis));
    }


    @Override
    public void onVideoTabSelected() {
        // Assumes the video fragment exists, which initialize or restoreState provide;
        // selectPage(1) picks index 1 of its page list.
        ObjectHelper.checkNotNull(fragments[fragmentPositions[TAB_VIDEO]]);
        ((VideoTabLayoutFragment) fragments[fragmentPositions[TAB_VIDEO]]).selectPage(1);
    }


    @Override
    public void openPage(final String pageName, final String categoryName) {
        ObjectHelper.checkNotNull(fragments[fragmentPositions[TAB_VIDEO]]);
        // The names are turned into page and category indices by the video list config, with 1 and
        // 0 passed alongside.
        int pos = CommonModelEntry.getInstance().getVideoListConfig().getPageIndex(pageName, 1);
        int subPos = CommonModelEntry.getInstance().getVideoListConfig().getCategoryIndex(pageName, categoryName, 0);
        ((VideoTabLayoutFragment) fragments[fragmentPositions[TAB_VIDEO]]).selectPageItem(pos, subPos);
    }

    @Override
    public void selectTabPage(final int pos, final int subPos) {
        ObjectHelper.checkNotNull(fragments[fragmentPositions[TAB_VIDEO]]);
        ((VideoTabLayoutFragment) fragments[fragmentPositions[TAB_VIDEO]]).selectPageItem(pos, subPos);
    }

    /**
     * 处理外部传入的 Uri：渠道号信息交给 handleChannelAction 处理，
     * 其他 Uri 以 host 作为类名打开对应页面。
     *
     * @param uri 传来的整个URI。
     */
    @Override
    public void handleIntentUri(Uri uri) {
        // With no URI the local data source still loads its config, with -1 as the id.
        if (uri == null) {
            ModelEntry.getInstance().getLocalDataSource().loadConfig(-1);
            Logger.debug("ChannelActionTag", String.format("[MainPresenter handleActionUri] Uri is null"));
            return;
        }

        // Channel actions are handled before the view check, so their config still loads when the
        // view is gone.
        if (handleChannelAction(uri)) {
            return;
        }

        if (view == null || !view.isAlive()) {
            return;
        }

        // The host is taken as a fully qualified class name; Class.forName failing leaves dest
        // null.
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
            Intent intent = new Intent();
            Class<?> dest = null;
            try {
                dest = Class.forName(host);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // host 不是可用的类名或不是对外开放的页面时无法打开页面
            if (dest == null || !ActivityRouterHelper.isExportedActivity((MainActivity) view, dest)) {
                return;
            }

            intent.setClass((MainActivity) view, dest);

            // Example: a URI whose text ends in "?a=1&shortLink=abc&b=2" yields "abc&b=2", since
            // everything after the first marker is kept; a query without the marker gives ""; an
            // empty or absent query passes through unchanged.
            String url = uri.toString();
            String query = uri.getQuery();
            if (!TextUtils.isEmpty(query)) {
                int index = url.indexOf(SHORT_LINK_PARAM);
                if (index != -1) {
                    query = url.substring(url.indexOf(SHORT_LINK_PARAM) + SHORT_LINK_PARAM.length());
                } else {
                    query = "";
                }
            }
            Logger.debug(LOG_TAG, String.format("dest=%s, query=%s", dest, query));

            intent.putExtra("shortLinkUrl", query);
            view.launchActivity(intent);
        }
    }

    /**
     * 用来处理渠道号信息的，是true代表被处理
     *
     * @param uri uri
     * @return 是true 代表是渠道号信息
     */
    private boolean handleChannelAction(Uri uri) {

        boolean isChannelAction = false;
        if (uri == null) {
            return isChannelAction;
        }

        String host = uri.getHost();

        // Only the exact host channel_action counts; any other host is left to handleIntentUri.
        if (!TextUtils.isEmpty(host) && host.equals("channel_action")) {
            Logger.debug("ChannelActionTag", String.format("[MainPresenter handleActionUri] Uri = %s", uri.toString()));
            isChannelAction = true;
            try {
                // A missing or non-numeric id throws, is caught and skips the config load, yet the
                // URI still counts as handled.
                String id = uri.getQueryParameter("id");
                int nId = Integer.parseInt(id);
                ModelEntry.getInstance().getLocalDataSource().loadConfig(nId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isChannelAction;
    }

    @Override
    public void restoreState() {

        // After a restart the fragment manager already holds the tabs, so each slot is refetched
        // by the tag of its tab id, hidden, and home and game get fresh presenters; tags not found
        // leave the slot null.
        for (int index = 0; index < fragments.length; index++) {
            fragments[index] = ((MainActivity) view).getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_TAGS[TAB_ORDER[index]]);

            if (fragments[index] != null) {
                ((MainActivity) view).getSupportFragmentManager().beginTransaction().hide(fragments[index]).commitAllowingStateLoss();

                if (index == fragmentPositions[TAB_HOME]) {
                    new HomePresenter((HomeFragment) fragments[index]);  // rebind to make the fragment alive
                } else if (index == fragmentPositions[TAB_GAME]) {
                    new GamePresenter((GameFragment) fragments[index]);
                }
            }
        }

    }

    private void rescanLocalVideos() {
        // The saved user paths are loaded first, so the scan includes them.
        LocalVideoPresenter.getInstance().loadUserPaths();
        // The scan runs with the view cast to Context, so it too relies on the view being an
        // Activity.
        LocalVideoPresenter.getInstance().scanLocalVideos((Context) view);
    }


    /**
     * 处理渠道号
     *
     * @param actionEvent 渠道号对象。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelAction(final ChannelActionEvent actionEvent) {
        // The event can arrive before the view is ready, hence the 200 ms delay; the delayed
        // runnable checks only that view is non-null, not isAlive.
        if (actionEvent == null || actionEvent.action == null) {
            return;
        }
        Logger.debug("ChannelActionTag", String.format("[MainPresenter onChannelAction] actionEvent = %s", actionEvent.toString()));
        // 延迟 200ms 后弹窗
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.showChannelAction(actionEvent.action);
                }
            }
        }, 200);
    }
}
