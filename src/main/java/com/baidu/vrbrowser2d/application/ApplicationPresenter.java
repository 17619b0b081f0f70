/*
 * Runs application start-up and shutdown, choosing the work by the process type that ProcessUtils
 * reports. onApplicationCreate first does steps shared by every process (log level, Analytics
 * timing, daily start-up record, report service, start-up event). It then sets up either the main
 * process (Unity entrance, ServiceManager with true, model entries, push routing, share report) or
 * the Unity process (a VRServiceLoader, ServiceManager with false, UnityModelEntry), and ends with
 * XBaseApplication.onCreate. onApplicationTerminate undoes the per-type work, then the shared
 * services. start and terminate are aliases for these two methods.
 */
package com.baidu.vrbrowser2d.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.sw.library.utils.HashUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.appmodel.AppModelEntry;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.appmodel.model.pushnotification.PushNotificationModel;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceCache;
import com.baidu.vrbrowser.report.ReportService;
import com.baidu.vrbrowser.report.Reporter2;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.unitymodel.UnityModelEntry;
import com.baidu.vrbrowser.unity.listener.UnityEventListener;
import com.baidu.vrbrowser.utils.DailyStartupRecorder;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.ShareUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.analytics.Analytics;
import com.baidu.vrbrowser2d.constant.AppConst;
import com.baidu.vrbrowser2d.ui.unity.UnityEntrance;
import com.baidu.vrbrowser2d.utils.PageNavigator;
import com.baidu.vrbrowser2d.utils.StatHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.xwalk.core.XBaseApplication;

public class ApplicationPresenter implements MainContract.Presenter {

    private static String TAG = "ApplicationPresenter";
    private static final String MAIN_PACKAGE_NAME = "com.baidu.vrbrowser";
    @NonNull
    private final MainContract.View view;
    @NonNull
    private final Application application;
    private VRServiceLoader vrServiceLoader = null;

    /**
     * Set by every constructor call, so getInstance returns the most recently built presenter, or
     * null before any has been built.
     */
    private static ApplicationPresenter instance = null;

    public ApplicationPresenter(@NonNull Application application,
                         @NonNull MainContract.View view) {
        instance = this;
        this.application = application;
        this.view = view;

        // Gives the view a reference back to this presenter.
        if (this.view != null) {
            this.view.setPresenter(this);
        }
    }

    public static MainContract.Presenter getInstance() {
        return instance;
    }

    /**
     * Logs one of three Analytics event names; any process type other than main or Unity is logged
     * as "Other".
     */
    private void logProcessStart() {
        ProcessUtils.ProcessType processType = ProcessUtils.getProcessType();
        if (processType == ProcessUtils.ProcessType.kProcessTypeMain) {
            Analytics.logEvent("Main Process Start");
        } else if (processType == ProcessUtils.ProcessType.kProcessTypeUnity) {
            Analytics.logEvent("Unity Process Start");
        } else {
            Analytics.logEvent("Other Process Start");
        }
    }

    //application start-up, initializes what the current process type needs
    @Override
    public void onApplicationCreate() {

        // Log level is 0 when ServerConfig.isDevChannel() holds and 2 otherwise.
        int nLog = (ServerConfig.isDevChannel()) ? 0 : 2;
        Logger.setLevel(nLog);
        logProcessStart();

        // begin is called before the first mark; each following mark string names the step that
        // has just finished.
        Analytics.getInstance().begin();

        recordDailyStartup();
        Analytics.getInstance().mark("ApplicationPresenter recordDailyStartup");

        // Must run before reportCpuArchitecture and reportShareRelation, which call Reporter2 for
        // reportSync and getXuid after this step has initialised it.
        initReportService();
        Analytics.getInstance().mark("ApplicationPresenter initReportService");

        reportAppStart();
        Analytics.getInstance().mark("ApplicationPresenter reportAppStart");

        ProcessUtils.ProcessType processType = ProcessUtils.getProcessType();
        if (processType == ProcessUtils.ProcessType.kProcessTypeMain) {

            // Only the main process probes and reports the CPU type, so it is done once rather
            // than in each process.
            reportCpuArchitecture();

            UnityEntrance.getInstance().init();
            Analytics.getInstance().mark("ApplicationPresenter UnityEntrance init");

            //service manager init
            ServiceManager.getInstance().init(AppContextHolder.getContext(), true);
            Analytics.getInstance().mark("ApplicationPresenter ServiceManager init");

            //common model mannager init
            CommonModelEntry.getInstance().init();
            Analytics.getInstance().mark("ApplicationPresenter CommonModelEntry init");

            //model entry init
            ModelEntry.getInstance().init();
            // Push notifications open their url and title through PageNavigator.
            ModelEntry.getInstance().getPushService().setNotificationRouter(new PushNotificationModel.NotificationRouter() {
                @Override
                public void route(Context context, String url, String title) {
                    PageNavigator.open(context, url, title);
                }
            });
            // Initialised after ModelEntry, whose push service was just configured.
            AppModelEntry.getInstance().init();
            Analytics.getInstance().mark("ApplicationPresenter AppModelEntry init");

            //start hls local server in main process
            StorageHelper.getSaveDir();//just for start hls localServer
            Analytics.getInstance().mark("ApplicationPresenter HLSLocalServer start");

            // Depends on CommonModelEntry having been initialised above, because the upload goes
            // through its online resource manager.
            reportShareRelation();
            Analytics.getInstance().mark("ApplicationPresenter reportShareRelate");

            // The hide-no-wifi flag is set back to false on every main-process start.
            NetworkUtils.isHideNoWifi();
            NetworkUtils.setHideNoWifi(false);

        } else if (processType == ProcessUtils.ProcessType.kProcessTypeUnity) {

            // Kept in a field so onApplicationTerminate can stop it.
            vrServiceLoader = new VRServiceLoader();
            vrServiceLoader.start();
            Analytics.getInstance().mark("ApplicationPresenter VRServiceLoader init");

            //service manager init
            ServiceManager.getInstance().init(AppContextHolder.getContext(), false);
            Analytics.getInstance().mark("ApplicationPresenter ServiceManager init");

            //model entry init
            UnityModelEntry.getInstance().init();
            // onApplicationTerminate clears this listener before UnityModelEntry.unInit.
            UnityModelEntry.getInstance().getUnityDataSource().setEventListener(new UnityEntrance.UnityEventHandler());
            Analytics.getInstance().mark("ApplicationPresenter UnityModelEntry init");
        }

        // Runs last for every process type, after the per-process setup. onApplicationTerminate ends
        // with the matching onTerminate.
        XBaseApplication.onCreate(application);
        Analytics.getInstance().mark("ApplicationPresenter XBaseApplication init");
    }

    @Override
    public void onApplicationTerminate() {
        ProcessUtils.ProcessType processType = ProcessUtils.getProcessType();
        if (processType == ProcessUtils.ProcessType.kProcessTypeMain) {

            // The cache is saved before CommonModelEntry.unInit below, because the online resource
            // manager comes from CommonModelEntry. The entries are then released in roughly the
            // reverse of their start-up order.
            CommonModelEntry.getInstance()
                    .getOnlineResourceManager()
                    .saveCache(OnlineResourceCache.CacheType.kALL, OnlineResourceCache.SaveSource.kAppExit);
            ModelEntry.getInstance().unInit();
            CommonModelEntry.getInstance().unInit();
            UnityEntrance.getInstance().unInit();

        } else if (processType == ProcessUtils.ProcessType.kProcessTypeUnity) {
            UnityModelEntry.getInstance().getUnityDataSource().setEventListener((UnityEventListener) null);
            UnityModelEntry.getInstance().unInit();
            // Null when onApplicationCreate never reached the Unity branch.
            if(vrServiceLoader != null) {
                vrServiceLoader.stop();
            }
        }

        // Shared teardown for every process type. ReportService is stopped here even when
        // initReportService had no context and never started it.
        ReportService.getInstance().stop();
        ServiceManager.getInstance().unInit();
        Analytics.release();

        XBaseApplication.onTerminate(application);
    }

    @Override
    public boolean isViewAttached() {
        // Reports false when there is no view; otherwise the view's own isReady decides.
        return view != null ? view.isReady() : false;
    }

    @Override
    public boolean isUnityProcessForeground() {
        return ProcessUtils.isUnityProcessForeground();
    }

    @Override
    public Context getContext() {
        // Returns null when no Application was supplied, and the helpers that call this check for
        // that.
        return application != null ? application.getApplicationContext() : null;
    }

    @Override
    public boolean isAppForeground() {
        return AppState.getInstance().isForeground();
    }

    @Override
    public boolean is3DProcessForeground() {
        // Equivalent to isUnityProcessForeground; the Unity process is the 3D process here.
        return isUnityProcessForeground();
    }

    @Override
    public Context getApplicationContext() {
        return getContext();
    }

    @Override
    public void terminate() {
        onApplicationTerminate();
    }

    @Override
    public void start() {
        onApplicationCreate();
    }

    /**
     * Without a context nothing is set up. With one, Reporter2 is initialised with the
     * offline-channel flag, the device id from the telephony service is attached as the common
     * parameter "imei", and ReportService is started.
     */
    private void initReportService() {
        Context context = getContext();
        if(context != null) {
            Reporter2.getInstance().init(context, ServerConfig.isOfflineChannel());
            String imei = GeneralUtils.getDeviceId((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
            Reporter2.getInstance().putCommonParam("imei", imei);

            ReportService.getInstance().start();
        }
    }

    /**
     * Posts an AppStartupEvent with the process name and the app run state, then initialises
     * StatHelper. Only when the process name equals the main package name and the version code is
     * at least 10000 is StatService told to send logs with no delay and with the APP_START
     * strategy. For example, version code 9999 keeps the default strategy.
     */
    private void reportAppStart() {
        String process = ProcessUtils.getCachedProcessName();
        EventBus.getDefault().post(new AppStartupEvent(AppStartupEvent.START_UP_ACTIVE,
                AppStartupEvent.CREATE_NEW_PROCESS, "", process, "", "",
                ApplicationUtils.AppRunState.toString(ApplicationUtils.getStartupState(ProcessUtils.getAppContext()))));

        StatHelper.init();
        if (MAIN_PACKAGE_NAME.equals(process)) {
            int vc = AppContextHolder.getVersionCode();
            if(vc >= 10000) {
                StatService.setLogSenderDelayed(0);
                StatService.setSendLogStrategy(getContext(),
                        SendStrategyEnum.APP_START, 1, false);
            }
        }
    }

    /**
     * Decides whether the device is x86. Build.CPU_ABI "x86" or "x86_64" settles it directly.
     * Otherwise the first line printed by getprop ro.product.cpu.abi is checked for "x86", which
     * also covers x86_64. For example, "arm64-v8a" gives false. If the command throws, the error
     * is logged and the result stays false. An x86 result is sent through Reporter2.reportSync;
     * anything else posts a WelcomeClickEvent carrying false.
     */
    private void reportCpuArchitecture() {
        //report cpu supportive mode
        boolean isX86 = Build.CPU_ABI.equalsIgnoreCase("x86") || Build.CPU_ABI.equalsIgnoreCase("x86_64");
        if(!isX86) {
            //use a command line to get cpu abi
            Process p = null;
            try {
                p = Runtime.getRuntime().exec("getprop ro.product.cpu.abi");
                InputStreamReader ir = new InputStreamReader(p.getInputStream());
                BufferedReader input = new BufferedReader(ir);
                String abi = input.readLine();
                // readLine returns null when the command printed nothing, and the earlier result
                // is then kept.
                if(abi != null) {
                    isX86 = abi.contains("x86");
                }
                input.close();
                ir.close();
            }
            catch(Exception e) {
                Logger.e(TAG, Log.getStackTraceString(e));
            }
            finally {
                // The child process is destroyed on both the success and the failure path.
                if(p != null) {
                    p.destroy();
                }
            }
        }

        if(isX86) { //IA
            Reporter2.getInstance().reportSync(2250,
                    Integer.toString(15),
                    Integer.valueOf(isX86 ? 1 : 0));
        }
        else { //ARM
            AppStartupEvent.WelcomeClickEvent event = new AppStartupEvent.WelcomeClickEvent(isX86);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Does nothing when ShareUtils returns an empty share id (the default is ""). Otherwise it
     * sends a GET to SHARE_RELATION_URL carrying the share id, the user's xuid and a signature.
     */
    private void reportShareRelation() {

        String value = ShareUtils.getShareId(VRApplication.getInstance(), "");
        if (!TextUtils.isEmpty(value)) {

            String xuid = "";
            try {
                // If encoding throws, xuid stays "" in the URL, while the signature below still
                // hashes the raw xuid.
                xuid = URLEncoder.encode(Reporter2.getInstance().getXuid(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String key = "YOUR_SHARE_SIGN_KEY";
            // The signature hashes the share id, the unencoded xuid and the key joined in that
            // order. The query string below carries the URL-encoded xuid instead.
            String sign = HashUtils.hash(value + Reporter2.getInstance().getXuid() + key);
            String url = AppConst.SHARE_RELATION_URL + "?sharer_uid_hash=" + value + "&user_uid=" + xuid + "&sign=" + sign;
            // Both callbacks only log the outcome; the returned JSON is not read.
            CommonModelEntry.getInstance().getOnlineResourceManager().getJson(url, new OnlineResourceApi.ItemCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    Logger.i(TAG, "share relationship upload success");
                }

                @Override
                public void onError(String errorInfo) {
                    super.onError(errorInfo);
                    Logger.i(TAG, "share relationship upload fail");
                }
            });
        }
    }

    /**
     * The stored record is loaded first, so recordStartup updates existing data and save persists
     * the change.
     */
    private void recordDailyStartup() {
        DailyStartupRecorder.load();
        DailyStartupRecorder.recordStartup();
        DailyStartupRecorder.save();
    }

}
