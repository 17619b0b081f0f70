/*
 * Decides which cached operation entry may be shown now, and keeps that cache in step with
 * heartbeat pushes, a remote revocation list and resource downloads; open-screen advertising is
 * the only type handled. Heartbeat replies are version-checked, validated, filled with rule
 * defaults and written to OperationCacheManager, which may start a resource download through
 * OpResDownloadManager. Download callbacks then update each entry's resource status.
 * getOperationConfig walks the cached entries for a type, returns the first whose rules pass and
 * deletes expired ones on the way, and OnOperationActionCompleted updates or deletes that entry
 * after it is shown. init must run once before any other call, because it creates the shared
 * static collections and registers the listeners.
 */
package com.baidu.vrbrowser.appmodel.model.operation;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.constant.AppModelConst;
import com.baidu.vrbrowser.common.bean.AdvertisingConfigBean;
import com.baidu.vrbrowser.common.bean.OperationInfoBean;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.ZeusCmdIDs;
import com.baidu.vrbrowser.common.constant.CommonModelConst;
import com.baidu.vrbrowser.greendao.OperationInfo;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.StartupHelper;
import com.baidu.vrbrowser.utils.TimeUtils;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Singleton that is also the resource download listener and the heartbeat handler for operation
 * config, so the callbacks below arrive here once init has registered it.
 */
public class OperationManager implements OpResDownloadManager.opResDownLoadListener, HeartbeatService.OnHeartbeatActionHandler{

    private static final String TAG = "OperationManager";
    /**
     * Observers per operation type; like the other static collections, it exists only after init
     * has run.
     */
    private static HashMap<Integer, List<IOperationObserver>> observerMap;

    //运营数据类型
    private static HashMap<Integer, Class> opConfigTypeMap;

    private static OperationManager instance;
    /**
     * Guards init so the collections, listener registrations and startup work are set up only
     * once.
     */
    private boolean bInit = false;
    /**
     * Filled only from the remote revocation list; checkOperationInfoValidity refuses heartbeat
     * entries whose id is in it.
     */
    private static List<Integer> opInfoInvalidList; //运营ID invalid集合
    /**
     * Ids returned by getOperationConfig and not yet completed; cacheOperationInfoToDB will not
     * delete or re-download the files of an id in this list.
     */
    private static List<Long> opInfoUsingList; //正在运营中的ID
    /**
     * Main-thread handler; checkDownloadOperationRes can run off the main thread and posts its
     * download tasks through it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Highest config version seen; on each heartbeat it is reloaded from the versions
     * HeartbeatService stores before being compared with the cloud versions.
     */
    private long localMaxVersion =0;

    /**
     * Callback shape for consumers of operation data, kept per operation type in observerMap.
     */
    public interface IOperationObserver {
        void callBackOperationData(int opType, Object bean);
    }

    /**
     * Private so the single instance comes only from getInstance.
     */
    private OperationManager() {

    }

    /**
     * Creates the instance lazily on the first call and returns that same instance afterwards.
     */
    public static OperationManager getInstance() {
        if (instance == null) {
            instance = new OperationManager();
        }
        return instance;
    }

    /**
     * The order matters: the collections must exist before the listeners that use them are
     * registered, and the download listener is set before checkDownloadOperationRes can queue
     * tasks, so their callbacks reach the cache. The resource check runs on a background thread,
     * the revocation query completes asynchronously, and heartbeat registration comes last.
     */
    public void init() {
        if (!bInit) {
            bInit = true;
            LogUtils.d(TAG, "init");
            observerMap = new HashMap<>();
            opConfigTypeMap = new HashMap<>();
            opInfoInvalidList = new ArrayList<>();
            opInfoUsingList = new ArrayList<>();
            // Open-screen advertising is the only type with a config class; getOperationConfig
            // parses with this mapping and makeConfig serializes with it.
            opConfigTypeMap.put(AppModelConst.kOperationTypeOpenScreenAdvertising, AdvertisingConfigBean.class);

            EventBus.getDefault().register(this);
            OpResDownloadManager.getInstance().setOpResDownLoadListener(this);
            // The daily update runs before any entry is checked against its daily counts.
            updateDailyDataToDB();
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    checkDownloadOperationRes();
                }
            });
            // The revocation list stays empty until this request answers, so heartbeat entries
            // validated before then are not checked against it.
            queryInvalidOperationInfoId();
            HeartbeatService.getInstance().register(ZeusCmdIDs.ZeusCmdID_OperationInfoConfig, this);
        }
    }

    /**
     * Walks the cached entries for opType in the order the cache returns them. It returns the
     * first entry whose rules all pass, as a bean of the class registered for that type, or null
     * if none pass. Entries that can never show again (invalid, past relativeDay, past endTime,
     * total count reached) are deleted from the cache. Entries that may show later (not started,
     * daily count reached, too few startups since the last show, resource not ready) are only
     * skipped. The returned entry's id stays in the using list until OnOperationActionCompleted.
     */
    public Object getOperationConfig(int opType) {
        Object bean = null;
        boolean bDeleteData = false;
        boolean bContinue = false;

        long opId = 0;
        String config;
        Date currentTime;
        Date startTime, endTime;
        int countTotal, showedCountTotal; //投放total count
        int countDailyTotal, showedCountDaily;//Daily count

        // One timestamp serves every entry, so all the rules in this call compare against the same
        // moment.
        currentTime = new Date();

        OperationInfo operationInfo;
        List<OperationInfo> list = OperationCacheManager.getInstance().getOperationInfoFromCache(opType);
        for(int i = 0;i < list.size();i ++) {
            bDeleteData = false;
            bContinue = false;
            operationInfo = list.get(i);
            opId = operationInfo.getId();
            LogUtils.d(TAG, "****** getOperationConfig OpId:" + opId + " " + "priority:" + operationInfo.getPriority() + " ******");
            short opStatus = operationInfo.getOpStatus();
            LogUtils.d(TAG, "getOperationConfig opStatus:" + opStatus);

            // Leaving this block early skips the remaining rule checks.
            checkRule:
            {
                // Ids from the remote revocation list are marked invalid in the cache, so such
                // entries are deleted here.
                if (opStatus != CommonModelConst.OPERATIONSTATUS_VALID) {
                    bDeleteData = true;
                    LogUtils.w(TAG, "getOperationConfig invalid Operation DeleteData opId:" + opId);
                    break checkRule;
                }

                int configIntervalDay = operationInfo.getRelativeDay();
                // A value of -1 means no relative-day limit. Otherwise the entry expires once more
                // days than relativeDay have passed since the app's first start: with relativeDay
                // 7 and a first start 10 days ago, 10 > 7 deletes it. If the first start time
                // cannot be parsed, this rule is skipped and checking goes on.
                if (configIntervalDay != -1) {
                    String firstStartTime = StartupHelper.getFirstStartTime();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date firStartTime = sdf.parse(firstStartTime);
                        int intervalDay = TimeUtils.getIntervalDays(firStartTime, currentTime);
                        LogUtils.d(TAG, "getOperationConfig intervalDay:" + intervalDay + " configIntervalDay:" + configIntervalDay);
                        if (intervalDay > configIntervalDay) {
                            bDeleteData = true;
                            LogUtils.w(TAG, "getOperationConfig intervalDay > configIntervalDay DeleteData opId:" + opId);
                            break checkRule;
                        }
                    } catch (ParseException e) {
                        LogUtils.e(TAG, "getOperationConfig ParseException firstStartTime:" + firstStartTime + " opId:" + opId);
                    }
                }

                endTime = operationInfo.getEndTime();
                LogUtils.d(TAG, "getOperationConfig currentTime:" + currentTime.toString() + " endTime:" + endTime.toString());
                // Past endTime the entry is expired and deleted; before startTime it is only
                // skipped, since it can still become due later.
                if (currentTime.after(endTime)) {
                    bDeleteData = true;
                    LogUtils.w(TAG, "getOperationConfig currentTime > endTime DeleteData opId:" + operationInfo.getId());
                    break checkRule;
                }

                startTime = operationInfo.getStartTime();
                LogUtils.d(TAG, "getOperationConfig currentTime:" + currentTime.toString() + " startTime:" + startTime.toString());
                if (currentTime.before(startTime)) {
                    LogUtils.w(TAG, "currentTime < startTime continue opId:" + opId);
                    bContinue = true;
                    break checkRule;
                }

                countTotal = operationInfo.getCountTotal();
                showedCountTotal = operationInfo.getShowedCountTotal();
                LogUtils.d(TAG, "getOperationConfig countTotal:" + countTotal + " showedCountTotal:" + showedCountTotal);
                // A countTotal of 0 means no total limit. With countTotal 3 and 3 shows recorded,
                // the entry is used up and deleted.
                if ((countTotal != 0) && (showedCountTotal >= countTotal)) {
                    bDeleteData = true;
                    LogUtils.w(TAG, "getOperationConfig showedCountTotal >= countTotal DeleteData opId:" + opId);
                    break checkRule;
                }

                countDailyTotal = operationInfo.getCountDailyTotal();
                showedCountDaily = operationInfo.getShowedCountDaily();
                LogUtils.d(TAG, "getOperationConfig countDailyTotal:" + countDailyTotal + " showedCountDaily:" + showedCountDaily);
                // A countDailyTotal of 0 means no daily limit; reaching the limit only skips the
                // entry, because the limit is per day.
                if ((countDailyTotal != 0) && (showedCountDaily >= countDailyTotal)) {
                    LogUtils.w(TAG, "getOperationConfig showedCountDaily >= countDailyTotal continue opId:" + opId);
                    bContinue = true;
                    break checkRule;
                }

                int lastStartNumber = operationInfo.getLastStartNumber();
                int currentStartNum = StartupHelper.getDailyStartupCount();
                LogUtils.d(TAG, "getOperationConfig lastStartNumber:" + lastStartNumber + " currentStartNum:" + currentStartNum);
                // A lastStartNumber of 0 means no show has been recorded, so no spacing applies.
                // Otherwise at least intervalNumber + 1 startups must pass since the last show:
                // with lastStartNumber 3 and intervalNumber 2, startup 5 gives 2 < 3 and is
                // skipped, while startup 6 gives 3 and passes.
                if (lastStartNumber != 0) {
                    int curIntervalNumber = currentStartNum - lastStartNumber;
                    int configIntervalNumber = operationInfo.getIntervalNumber();
                    LogUtils.d(TAG, "getOperationConfig currentStartNum - lastStartNumber:" + curIntervalNumber + " intervalNumber + 1:" + (configIntervalNumber + 1));
                    if ((curIntervalNumber) < ((configIntervalNumber) + 1)) {
                        LogUtils.w(TAG, "getOperationConfig currentStartNum - lastStartNumber < (intervalNumber + 1) continue opId:" + opId);
                        bContinue = true;
                        break checkRule;
                    }
                }

                // 2: resource download complete, 6: no resource needed
                int opResStatus = operationInfo.getResStatus();
                LogUtils.d(TAG, "getOperationConfig OpResStatus:" + opResStatus);
                // Any other status, such as default, downloading, waiting, paused or error, means
                // the resource file is not ready, so the entry is skipped without being deleted.
                if ((opResStatus != CommonModelConst.OPERATIONRESSTATUS_DOWNLOADCOMPLETE) &&
                        (opResStatus != CommonModelConst.OPERATIONRESSTATUS_NONEED)) {
                    LogUtils.w(TAG, "getOperationConfig OpResStatus != DOWNLOADCOMPLETE && !=  NONEED) continue opId:" + opId);
                    bContinue = true;
                }
            }

            // A deleted entry is removed from the cache before the next candidate is tried.
            if (bDeleteData) {
                OperationCacheManager.getInstance().deleteOperationInfoFromCache(operationInfo.getId(), true);
                bContinue = true;
                continue;
            }

            if (bContinue) {
                continue;
            }

            // The stored config is the JSON built by makeConfig. A config that is null, unparsable
            // or parses to null skips the entry but does not delete it.
            config = operationInfo.getConfig();
            if (config == null) {
                LogUtils.e(TAG, "getOperationConfig failed opId:" + opId + " config == null");
                bContinue = true;
                continue;
            } else {
                try {
                    Gson gson = new Gson();
                    bean = gson.fromJson(config, opConfigTypeMap.get(opType));
                    if (bean == null) {
                        bContinue = true;
                        LogUtils.e(TAG, "getOperationConfig failed opId:" + opId + " config:" + config);
                        continue;
                    } else {
                        LogUtils.d(TAG, "getOperationConfig success bean:" + bean + " opId:" + opId + " config:" + config);
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "getOperationConfig failed config:" + config + " opId:" + opId);
                    bContinue = true;
                    continue;
                }
            }

            // The first entry that passes ends the search, and addOperationInfoToMap records it in
            // OperationCacheManager under its id.
            if (!bContinue) {
                OperationCacheManager.getInstance().addOperationInfoToMap(opId,operationInfo);
                break;
            }
        }

        // bean is non-null only when the loop broke right after a success, so opId still holds
        // that entry's id.
        if(bean != null) {
            addOpIdToUsingList(opId);
        }

        return bean;
    }

    /**
     * Called after an entry returned by getOperationConfig has been shown. It re-checks the rules
     * that can end the entry for good and counts this show. The entry is deleted if it is now
     * expired or this show reaches countTotal; otherwise its shown data is updated with the
     * current daily startup count. An id that is not cached only leaves the using list.
     */
    public void OnOperationActionCompleted(int opId) {
        LogUtils.d(TAG, "****** OnOperationActionCompleted operationInfoId:" + opId + "******");
        boolean bDeleteData = false;
        // The id leaves the using list first, so cacheOperationInfoToDB may replace this entry's
        // files again even when the entry is gone from the cache.
        removeOpIdFromUsingList(opId);

        Date currentTime = new Date();
        OperationInfo operationInfo = OperationCacheManager.getInstance().queryOperationInfoFromCache(opId);
        if (operationInfo != null) {
            short opStatus = operationInfo.getOpStatus();
            LogUtils.d(TAG, "OnOperationActionCompleted opStatus:" + opStatus);

            // Leaving this block early skips the remaining rule checks.
            checkRule:
            {
                if (opStatus != CommonModelConst.OPERATIONSTATUS_VALID) {
                    bDeleteData = true;
                    LogUtils.w(TAG, "OnOperationActionCompleted invalid Operation DeleteData opId:" + opId);
                    break checkRule;
                }

                int relativeDay = operationInfo.getRelativeDay();
                if (relativeDay != -1) {
                    String firstStartTime = StartupHelper.getFirstStartTime();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date firStartTime = sdf.parse(firstStartTime);
                        int intervalDay = TimeUtils.getIntervalDays(firStartTime, currentTime);
                        LogUtils.d(TAG, "OnOperationActionCompleted intervalDay:" + intervalDay + " relativeDay:" + relativeDay);
                        if (intervalDay > relativeDay) {
                            bDeleteData = true;
                            LogUtils.d(TAG, "OnOperationActionCompleted intervalDay > relativeDay DeleteData opId:" + opId);
                            break checkRule;
                        }
                    } catch (ParseException e) {
                        LogUtils.e(TAG, "OnOperationActionCompleted ParseException firstStartTime:" + firstStartTime + " opId:" + opId);
                    }
                }

                // Past endTime deletes the entry. Otherwise only the total count can end it here;
                // start time, daily count and spacing are not checked again.
                Date endTime = operationInfo.getEndTime();
                LogUtils.d(TAG, "OnOperationActionCompleted currentTime:" + currentTime.toString() + " endTime:" + endTime.toString());
                if (currentTime.after(endTime)) {
                    bDeleteData = true;
                    LogUtils.d(TAG, "OnOperationActionCompleted currentTime > endTime DeleteData opId:" + opId);
                } else {
                    int countTotal = operationInfo.getCountTotal();
                    int showedCountTotal = operationInfo.getShowedCountTotal();
                    LogUtils.d(TAG, "OnOperationActionCompleted countTotal:" + countTotal + " showedCountTotal:" + (showedCountTotal + 1));
                    // The + 1 counts the show just completed, which is not stored yet: with
                    // countTotal 3 and 2 shows stored, 3 >= 3 deletes the entry instead of
                    // recording a third show.
                    if ((countTotal != 0) && ((showedCountTotal + 1) >= countTotal)) {
                        bDeleteData = true;
                        LogUtils.d(TAG, "OnOperationActionCompleted ShowedCountTotal >= CountTotal DeleteData opId:" + opId);
                    }
                }
            }

            if (bDeleteData) {
                OperationCacheManager.getInstance().deleteOperationInfoFromCache(opId, true);
            } else {
                OperationCacheManager.getInstance().updateShowedInfoToCache(opId, StartupHelper.getDailyStartupCount(), true);
            }
        }
    }

    /**
     * Adds observer for opType and creates the type's list on first use; attaching the same
     * observer again is ignored. observerMap exists only after init.
     */
    public void attachOpObserver(int opType, IOperationObserver observer) {
        List<IOperationObserver> list = observerMap.get(opType);
        if (list == null) {
            list = new ArrayList<>();
            list.add(observer);
            observerMap.put(opType, list);
        } else {
            if (!list.contains(observer)) {
                list.add(observer);
            }
        }
    }

    /**
     * Removes observer and drops the type's entry once its list is empty, so the map keeps no
     * empty lists. Unknown types and observers are ignored.
     */
    public void detachOpObserver(int opType, IOperationObserver observer) {
        List<IOperationObserver> list = observerMap.get(opType);
        if (list != null) {
            if (list.contains(observer)) {
                list.remove(observer);
            }

            if (list.isEmpty()) {
                observerMap.remove(opType);
            }
        }
    }

    /**
     * Runs only on the first startup of a day, so the daily cache data is initialized once per day
     * and not on every init.
     */
    private void updateDailyDataToDB() {
        if (StartupHelper.isDailyFirstStartup()) {
            LogUtils.d(TAG, "updateDailyDataToDB app is DailyFirstStartup");
            OperationCacheManager.getInstance().initDailyInfoToCache(true);
        } else {
            LogUtils.d(TAG, "updateDailyDataToDB app is not DailyFirstStartup");
        }
    }

    /**
     * Queues downloads for cached entries whose resource is needed, whose operation is still valid
     * and whose resource is not yet complete. An entry is skipped when Wi-Fi is down and its rule
     * forbids mobile-data downloads. It is called from init on a background thread and again on
     * connectivity changes, so paused and failed downloads are queued again.
     */
    public void checkDownloadOperationRes() {
        LogUtils.d(TAG, "****** checkDownloadOperationRes ******");
        List<OperationInfo> cachedOpInfoList = OperationCacheManager.getInstance().getAllOperationInfoFromCache();
        for (int i = 0; i < cachedOpInfoList.size(); i++) {
            OperationInfo info = cachedOpInfoList.get(i);
            if (info == null) {
                LogUtils.e(TAG, "operationInfo == null");
                continue;
            }

            final long id = info.getId();
            short opResStatus = info.getResStatus();
            if (opResStatus == CommonModelConst.OPERATIONRESSTATUS_NONEED) {
                LogUtils.d(TAG, "operation id:" + id + " no need OperationRes");
                continue;
            }

            if (info.getOpStatus() != CommonModelConst.OPERATIONSTATUS_VALID) {
                LogUtils.d(TAG, "operation id:" + id + " invalid");
                continue;
            }

            if (opResStatus != CommonModelConst.OPERATIONRESSTATUS_DOWNLOADCOMPLETE) {
                LogUtils.d(TAG, "operation id:" + id + " OpRes no downloadComplete");
                boolean bAvailable = NetworkHelper.isWifiAvailable();
                boolean bDownloadIn4G = info.getDownloadIn4G();
                if (!bAvailable && !bDownloadIn4G) {
                    LogUtils.d(TAG, "operation id:" + id + "can not add DownloadTask wifiAvailable:" + bAvailable + "bDownloadIn4G:" + bDownloadIn4G);
                    continue;
                }
                LogUtils.d(TAG, "operation id:" + id + " can add DownloadTask wifiAvailable:" + bAvailable + " bDownloadIn4G:" + bDownloadIn4G);

                // The stored rule is the full OperationInfoBean JSON written by
                // cacheOperationInfoToDB, so it can be handed back to the download manager.
                final String rule = info.getRule();
                try {
                    Gson gson = new Gson();
                    final OperationInfoBean infoBean = gson.fromJson(rule, OperationInfoBean.class);
                    // Work on the download manager is posted to the main thread. This id's old
                    // file is deleted first, so the new download does not reuse an earlier file.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            FileHelper.deleteFile(UtilsConst.OPRES, Long.toString(id));
                            OpResDownloadManager.getInstance().addDownloadTask(infoBean);
                            LogUtils.d(TAG, "checkDownloadOperationRes opId:" + infoBean.getOpid());
                        }
                    });
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "checkDownloadOperationRes json to bean failed rule:" + rule + " opId:" + id);
                }
            }
        }
    }

    /**
     * True when 5 or more resource downloads are already running; with 5 running, a newly prepared
     * task is marked WAITING instead of DOWNLOADING.
     */
    private boolean resumedTaskShouldBeWaiting() {
        boolean bRes = false;
        int downloadingTskCnt = OpResDownloadManager.getInstance().getDownloadingNumber();
        LogUtils.d(TAG, "current file downloading task count is " + downloadingTskCnt);
        if (downloadingTskCnt >= 5) {
            bRes = true;
        }

        return bRes;
    }

    @Override
    public void onDownloadSuccess(OperationInfoBean operationInfoBean) {
        LogUtils.d(TAG, "onDownloadSuccess opId:" + operationInfoBean.getOpid());
        OperationCacheManager.getInstance().updateResStatusToCache(operationInfoBean.getOpid(), CommonModelConst.OPERATIONRESSTATUS_DOWNLOADCOMPLETE, true);
    }

    @Override
    public void onDownloadProgressChange(OperationInfoBean operationInfoBean) {

    }

    /*
    download task was initialized.
     */
    @Override
    public void onDownloadPrepared(OperationInfoBean operationInfoBean) {
        // A task is recorded as waiting when the download slots are full, and as downloading
        // otherwise.
        int opId = operationInfoBean.getOpid();
        int newStatus = CommonModelConst.OPERATIONRESSTATUS_DOWNLOADING;
        if (resumedTaskShouldBeWaiting()) {
            newStatus = CommonModelConst.OPERATIONRESSTATUS_WAITING;
        }

        OperationCacheManager.getInstance().updateResStatusToCache(opId, (short) newStatus, true);
        LogUtils.d(TAG, "onDownloadPrepared opId:" + opId + " newStatus:" + newStatus);
    }

    /*
    download task was scheduled by download manager.
     */
    @Override
    public void onDownloadBegin(OperationInfoBean operationInfoBean) {

    }

    @Override
    public void onDownloadPause(OperationInfoBean operationInfoBean) {
        // A paused resource is not complete, so getOperationConfig skips the entry until a later
        // download finishes.
        int opId = operationInfoBean.getOpid();
        LogUtils.d(TAG, "onDownloadPause opId:" + opId);
        OperationCacheManager.getInstance().updateResStatusToCache(opId, CommonModelConst.OPERATIONRESSTATUS_PAUSE, true);
    }

    @Override
    public void onDownloadError(OperationInfoBean operationInfoBean, String error) {
        int opId = operationInfoBean.getOpid();
        LogUtils.e(TAG, "onDownloadError opId:" + opId + " error:" + error);
        int newStatus;

        // Errors whose text contains "NetworkError" become PAUSE and keep the file, while all
        // others become ERROR. checkDownloadOperationRes queues both again, since neither status
        // is complete.
        if(!error.contains("NetworkError")){
            newStatus = CommonModelConst.OPERATIONRESSTATUS_ERROR;
        }else{
            newStatus = CommonModelConst.OPERATIONRESSTATUS_PAUSE;
        }

        LogUtils.d(TAG, String.format("onDownloadError opId:" + opId +" Status:"+newStatus));

        if (newStatus == CommonModelConst.OPERATIONRESSTATUS_ERROR) {
            // Only non-network failures discard the downloaded file.
            FileHelper.deleteFile(UtilsConst.OPRES, Integer.toString(operationInfoBean.getOpid()));
        }
        OperationCacheManager.getInstance().updateResStatusToCache(operationInfoBean.getOpid(), (short)newStatus, true);
    }

    /*
    *处理心跳返回
    *
    * */
    @Override
    public void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode) {
        // Handles the heartbeat reply for operation config. A first pass finds the highest version
        // among all kv configs, so versions 5, 9 and 7 give 9. If that is not above the locally
        // stored version, nothing changes. Otherwise a second pass stores the versions and turns
        // each kv config's single value into an OperationInfoBean, then validates and caches it.
        long cloudMaxVersion = 0;


        if ((actionMapBean != null) && (actionMapBean.getActions() != null) && (actionMapBean.getActions().size() > 0)) {
            for (int i = 0; i < actionMapBean.getActions().size(); i++) {
                CCResponse.ActionMapBean.ActionsBean actionBean = actionMapBean.getActions().get(i);
                // An action that is null or has no kv configs ends the handling of the whole
                // reply, not just of this action.
                if(actionBean == null || (actionBean.getKv_configs() == null) || (actionBean.getKv_configs().size() <= 0)){
                    return;
                }

                List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean> kvConfigsBeanList = actionBean.getKv_configs();
                if (kvConfigsBeanList == null) {
                    continue;
                }

                for (CCResponse.ActionMapBean.ActionsBean.KvConfigsBean kvConfigsBean : kvConfigsBeanList) {
                    if ((cloudMaxVersion == 0) || (cloudMaxVersion < kvConfigsBean.getVersion())) {
                        cloudMaxVersion = kvConfigsBean.getVersion();
                        LogUtils.d(TAG, "name:" + kvConfigsBean.getName() + " cloudMaxVersion:" + cloudMaxVersion);
                    }
                }
            }

            // Stored versions may be numbers or numeric strings; when several are stored, the last
            // one in the list sets localMaxVersion.
            List<Pair<String, ?>> keyValues = HeartbeatService.getInstance().getVersions(ZeusCmdIDs.ZeusCmdID_OperationInfoConfig);
            for (Pair<String, ?> kv : keyValues) {
                if (kv.second instanceof Number) {
                    localMaxVersion = ((Number) kv.second).longValue();
                } else if (kv.second instanceof String){
                    localMaxVersion = Long.parseLong((String) kv.second);
                }
            }

            // Equal versions count as already applied: a cloud version of 9 against a local
            // version of 9 returns here.
            if (cloudMaxVersion <= localMaxVersion) {
                LogUtils.e(TAG, "localMaxVersion:" + localMaxVersion + " maxCloudVersion:" + cloudMaxVersion);
                return;
            }

            for (int i = 0; i < actionMapBean.getActions().size(); i++) {
                CCResponse.ActionMapBean.ActionsBean actionBean = actionMapBean.getActions().get(i);
                if(actionBean == null || (actionBean.getKv_configs() == null) || (actionBean.getKv_configs().size() <= 0)){
                    return;
                }

                List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean> kvConfigsBeanList = actionBean.getKv_configs();
                if (kvConfigsBeanList == null) {
                    continue;
                }

                for (CCResponse.ActionMapBean.ActionsBean.KvConfigsBean kvConfigsBean : kvConfigsBeanList) {
                    // localMaxVersion only rises, and each kv config name is stored with the
                    // running maximum rather than its own version: starting from local 4, configs
                    // at 9 and then 7 are both stored as 9.
                    if ((localMaxVersion == 0) || localMaxVersion < kvConfigsBean.getVersion()) {
                        localMaxVersion = kvConfigsBean.getVersion();
                        LogUtils.d(TAG, "name:" + kvConfigsBean.getName() + " loacalMaxVersion:" + localMaxVersion);
                    }

                    //更新version
                    HeartbeatService.getInstance().updateVersion(actionMapBean.getCmd(), kvConfigsBean.getName(), localMaxVersion);

                    //解析configs
                    List<CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean> keyValueBeanList = kvConfigsBean.getConfigs();
                    // Each kv config must hold exactly one key-value, whose value is the operation
                    // JSON. Any other kv config is logged and skipped after its version has
                    // already been stored.
                    if(keyValueBeanList.size() != 1){
                        LogUtils.e(TAG, "kvConfig Id:" +kvConfigsBean.getId() + " Error：KVConfig contains multiple KeyValue");
                        continue;
                    }
                    CCResponse.ActionMapBean.ActionsBean.KvConfigsBean.ConfigsBean configsBean = keyValueBeanList.get(0);

                    // Cache
                    OperationInfoBean info;
                    // The raw JSON is kept so validation can tell absent rule fields apart from
                    // ones that Gson filled with defaults.
                    String result = configsBean.getValue();
                    StringBuilder error = new StringBuilder();
                    try {
                        Gson gson = new Gson();
                        info = gson.fromJson(result, OperationInfoBean.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "Json convert OperationInfoBean failed Json:" + result + " kvConfig Id:" + kvConfigsBean.getId());
                        continue;
                    } catch (java.lang.IllegalStateException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG, "Json convert OperationInfoBean failed Json:" + result + " kvConfig Id:" + kvConfigsBean.getId());
                        continue;
                    }
                    if (info == null) {
                        LogUtils.e(TAG, "Json convert OperationInfoBean failed Json:" + result + " kvConfig Id:" + kvConfigsBean.getId());
                        continue;
                    }
                    LogUtils.d(TAG, String.format("****** onHeartbeatAction ZeusCmdID:%d name:%s opId:%d version:%d ******", ZeusCmdIDs.ZeusCmdID_OperationInfoConfig, kvConfigsBean.getName(), info.getOpid(), kvConfigsBean.getVersion()));

                    // Validation also writes rule defaults into info, so it has to run before
                    // caching.
                    if (!checkOperationInfoValidity(result, info, error)) {
                        LogUtils.e(TAG, "opId:" + info.getOpid() + " Error：" + error.toString());
                        continue;
                    }

                    cacheOperationInfoToDB(info);
                }
            }
        }
    }

    /**
     * Returns true when info may be cached; otherwise it appends the failing field or reason to
     * error and returns false. It also writes defaults into info's rule for absent fields, reading
     * the raw json to tell absent from present: downloadIn4G true, counts 0 (no limit), open-ended
     * start and end, relativeDay -1, priority 1000 and intervalNumber 0. Present values are
     * range-checked but left as Gson parsed them.
     */
    private boolean checkOperationInfoValidity(String json, OperationInfoBean info, StringBuilder error) {
        boolean ret = false;
        if ((info == null) || (info.getRule() == null) || (info.getDetailConfig() == null)) {
            error.append("OperationInfo Json convert to bean Failed");
            return ret;
        }

        int opId = info.getOpid();
        if (isOperationInfoInvalid(opId)) {
            //check if opId invalid, if yes, stop handle it.
            error.append("operation invalid");
            return ret;
        }

        JsonParser parser = new JsonParser();
        try {
            // A rule that is not a JSON object makes getAsJsonObject throw IllegalStateException,
            // which is caught below and fails the validation.
            JsonObject jsonInfo = parser.parse(json).getAsJsonObject();
            // JSON without a rule key has nothing to fill and is accepted here.
            if ((jsonInfo == null) || (jsonInfo.get("rule") == null)) {
                return true;
            }
            JsonObject jsonRule = jsonInfo.get("rule").getAsJsonObject();
            if (jsonRule != null) {
                if (jsonRule.get("downloadIn4G") != null) {
                    boolean downloadIn4G = jsonRule.get("downloadIn4G").getAsBoolean();
                    info.getRule().setDownloadIn4G(downloadIn4G);
                } else {
                    LogUtils.w(TAG, "opId:" + info.getOpid() + "lack field: downloadIn4G, set true");
                    info.getRule().setDownloadIn4G(true);
                }

                if (jsonRule.get("countDailyTotal") != null) {
                    int countDailyTotal = jsonRule.get("countDailyTotal").getAsInt();
                    // A present count must be positive; 0 comes only from the absent-field
                    // default, where getOperationConfig reads it as no limit.
                    if (countDailyTotal <= 0) {
                        error.append("countDailyTotal");
                        return ret;
                    }
                } else {
                    info.getRule().setCountDailyTotal(0);
                }

                if (jsonRule.get("countTotal") != null) {
                    int countTotal = jsonRule.get("countTotal").getAsInt();
                    if (countTotal <= 0) {
                        error.append("countTotal");
                        return ret;
                    }
                } else {
                    info.getRule().setCountTotal(0);
                }

                // An absent start counts as always started; a present start only has to parse and
                // may lie in the future.
                if (jsonRule.get("startTime") == null) {
                    //set startTime to begin.
                    info.getRule().setStartTime("1970-01-01 00:00:00");
                } else {
                    String startTime = jsonRule.get("startTime").getAsString();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        sdf.parse(startTime);
                    } catch (ParseException e) {
                        LogUtils.e(TAG, "ParseException startTime:" + startTime);
                        error.append("startTime");
                        return ret;
                    }
                }

                // An end already in the past rejects the entry, since getOperationConfig would
                // delete it at once.
                if (jsonRule.get("endTime") != null) {
                    Date currentTime = new Date();
                    String endTime = jsonRule.get("endTime").getAsString();
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date endDate = sdf.parse(endTime);
                        if (currentTime.after(endDate)) {
                            LogUtils.e(TAG, "currentTime > endTime:" + endTime);
                            error.append("endTime");
                            return ret;
                        }
                    } catch (ParseException e) {
                        LogUtils.e(TAG, "ParseException endTime:" + endTime);
                        error.append("endTime");
                        return ret;
                    }
                } else {
                    //set endTime to end.
                    info.getRule().setEndTime("2970-01-01 00:00:00");
                }

                if (jsonRule.get("relativeDay") != null) {
                    int relativeDay = jsonRule.get("relativeDay").getAsInt();
                    if (relativeDay < 0) {
                        error.append("relativeDay");
                        return ret;
                    }
                } else {
                    //set -1, not used.
                    info.getRule().setRelativeDay(-1);
                }

                if (jsonRule.get("priority") != null) {
                    int priority = jsonRule.get("priority").getAsInt();
                    // Priority must lie in 1 to 1000; an absent priority takes the top of that
                    // range.
                    if ((priority < 1) || (priority > 1000)) {
                        error.append("priority");
                        return ret;
                    }
                } else {
                    //set the highest allowed value
                    info.getRule().setPriority(1000);
                }

                if (jsonRule.get("intervalNumber") != null) {
                    int intervalNumber = jsonRule.get("intervalNumber").getAsInt();
                    if (intervalNumber < 0) {
                        error.append("intervalNumber");
                        return ret;
                    }
                } else {
                    info.getRule().setIntervalNumber(0);
                }
            }

        } catch (JsonIOException e) {
            e.printStackTrace();
            error.append("OperationInfo Json Parse Failed");
            return ret;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            error.append("OperationInfo Json Parse Failed");
            return ret;
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
            error.append("OperationInfo Json Parse Failed");
            return ret;
        }

        ret = true;
        return ret;
    }

    /**
     * Builds a new cache row from the validated bean and replaces any row with the same id, so
     * shown counts and lastStartNumber start again from 0 on every pushed update. The resource
     * status carries over from the old row when the resource URL is unchanged; otherwise it resets
     * to default and a download may start. Only open-screen advertising is cached, and other codes
     * are logged and dropped.
     */
    private void cacheOperationInfoToDB(OperationInfoBean operationInfoBean) {

        short newOpResStatus;
        int opId = operationInfoBean.getOpid();
        boolean bDownloadIn4G = operationInfoBean.getRule().getDownloadIn4G();
        boolean bDownloadOpRes = false;

        OperationInfo info = new OperationInfo();
        // The operation id is also the row id, so a later push for the same operation replaces
        // this row.
        info.setId(new Long(opId));
        info.setOpType(operationInfoBean.getCode());
        info.setDownloadIn4G(bDownloadIn4G);
        info.setShowedCountDaily(0);
        info.setCountDailyTotal(operationInfoBean.getRule().getCountDailyTotal());
        info.setShowedCountTotal(0);
        info.setCountTotal(operationInfoBean.getRule().getCountTotal());
        info.setIntervalNumber(operationInfoBean.getRule().getIntervalNumber());
        info.setLastStartNumber(0);

        // Both dates are set only after both parse, so a failure in either leaves both unset on
        // the row.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = sdf.parse(operationInfoBean.getRule().getStartTime());
            Date endDate = sdf.parse(operationInfoBean.getRule().getEndTime());
            info.setStartTime(startDate);
            info.setEndTime(endDate);
        } catch (ParseException e) {
            LogUtils.e(TAG, "ParseException startTime:" + operationInfoBean.getRule().getStartTime() + " endTime:" + operationInfoBean.getRule().getEndTime() + " opId:" + opId);
        }

        info.setPriority(operationInfoBean.getRule().getPriority());
        info.setRelativeDay(operationInfoBean.getRule().getRelativeDay());

        String url = null;
        boolean bExist = false;
        // The old row's rule holds the previous resource URL, which decides below whether the file
        // has to be fetched again.
        OperationInfo oldInfo = OperationCacheManager.getInstance().queryOperationInfoFromCache(opId);
        if (oldInfo != null) {
            bExist = true;
            String rule = oldInfo.getRule();

            try {
                Gson gson = new Gson();
                url = gson.fromJson(rule, OperationInfoBean.class).getDetailConfig().getUrl();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                LogUtils.e(TAG, "cacheOperationInfoToDB json to bean failed rule:" + rule + " opId:" + opId);
            }
        }

        switch (operationInfoBean.getCode()) {
            case AppModelConst.kOperationTypeOpenScreenAdvertising:
                StringBuilder fullSavePathTmp = new StringBuilder();
                StringBuilder downloadUrl = new StringBuilder();
                StringBuilder saveDir = new StringBuilder();
                // Computes the local save path of the resource; it goes into the detail config so
                // makeConfig writes it into the stored config.
                OpResDownloadManager.getInstance().getOpResPath(operationInfoBean, saveDir, fullSavePathTmp, downloadUrl, false);
                operationInfoBean.getDetailConfig().setPath(fullSavePathTmp.toString());
                // In effect true when an old row exists and its URL is unknown or equal to the new
                // one; an update that only changes counts keeps a DOWNLOADCOMPLETE status and
                // downloads nothing.
                if (bExist
                        && ((!bExist) || (url == null) || url.equals(operationInfoBean.getDetailConfig().getUrl()))
                        ) {
                    /*
                    候选项存在并且没有下载文件修改，保留上次下载状态.
                     */
                    bDownloadOpRes = false;
                    newOpResStatus = oldInfo.getResStatus();
                    LogUtils.d(TAG, "cachedOperationInfoToDB resource not change  OpId:" + opId + " bDownloadIn4G:" + bDownloadIn4G + " bDownloadOpRes:" + bDownloadOpRes);
                } else {
                    newOpResStatus = CommonModelConst.OPERATIONRESSTATUS_DEFAULT;
                    boolean isWifiAvailable = NetworkHelper.isWifiAvailable();
                    // A new or changed resource downloads now only on Wi-Fi or when the rule
                    // allows mobile data; otherwise it stays DEFAULT until
                    // checkDownloadOperationRes picks it up on a later connectivity change.
                    if (bDownloadIn4G || isWifiAvailable) {
                        bDownloadOpRes = true;
                    }
                    LogUtils.d(TAG, "cachedOperationInfoToDB OpId:" + opId + " bDownloadIn4G:" + bDownloadIn4G + " isWifiAvailable:" + isWifiAvailable + " bDownloadOpRes:" + bDownloadOpRes);
                }
                Gson gson = new Gson();
                // The rule column keeps the whole bean, path included, as JSON;
                // checkDownloadOperationRes and the next update read it back.
                info.setRule(gson.toJson(operationInfoBean));
                String config = makeConfig(operationInfoBean);
                info.setConfig(config);
                info.setResStatus(newOpResStatus);
                // A pushed entry is always stored as valid; the revocation list can still mark it
                // invalid later.
                info.setOpStatus(CommonModelConst.OPERATIONSTATUS_VALID);
                info.setPullTime(new Date());
                LogUtils.d(TAG, "add one OperationInfo To Cache opId:" + opId);
                // The row is replaced before the download is queued, so the download callbacks
                // find the new row.
                OperationCacheManager.getInstance().replaceOperationInfoToCache(info, true);

                if (bDownloadOpRes) {
                    if (isOperationInfoUsing(opId)) {
                        // if opId is using, operation is downing, can not delete former downloaded files.
                        bDownloadOpRes = false;
                        LogUtils.d(TAG, "opId:" + opId + " is using not addDownloadTask");
                    } else {
                        // delete old
                        FileHelper.deleteFile(UtilsConst.OPRES, Integer.toString(opId));
                    }
                }

                if (bDownloadOpRes) {
                    LogUtils.d(TAG, "addDownloadTask Item:" + opId + " bExist:" + bExist + " bDownloadOpRes:" + bDownloadOpRes);
                    OpResDownloadManager.getInstance().addDownloadTask(operationInfoBean);
                }
                break;
            default:
                LogUtils.e(TAG, "cachedOperationInfoToDB Error OperationType:" + operationInfoBean.getCode());
                break;
        }
    }

    /**
     * Fetches a comma-separated list of revoked operation ids, such as "12,34". A non-empty reply
     * replaces the whole in-memory list and marks each listed id invalid in the cache, so
     * getOperationConfig deletes it. Tokens that are not integers, including ones with surrounding
     * spaces, are logged and skipped. An empty reply or an error leaves the list unchanged.
     */
    private void queryInvalidOperationInfoId() {
        String httpsUrl = ServerConfig.pointAtServer("https://vrwebapi.example/v1/op_heicha_ad_revert_list");
        DownloadManager.getInstance().downloadString(httpsUrl, new DownloadManager.OnCommonDownloadCallback<String>() {
            @Override
            public void onSuccess(String response) {
                LogUtils.d(TAG, "queryInvalidOperationInfoId onSuccess:" + response);
                if ((response == null) || (response.isEmpty())) {
                    return;
                }

                clearOpIdInvalidList();

                String opIdArray[] = response.split(",");
                for (int i = 0; i < opIdArray.length; i++) {
                    try {
                        int opId = Integer.parseInt(opIdArray[i]);
                        addOpIdToInvalidList(opId);
                        LogUtils.d(TAG, "queryInvalidOperationInfoId opId:" + opId + " invalid");
                        OperationCacheManager.getInstance().updateOpStatusToCache(opId, CommonModelConst.OPERATIONSTATUS_INVALID, true);
                    } catch (NumberFormatException e) {
                        LogUtils.e(TAG, "queryInvalidOperationInfoId parseInt exception opId:" + opIdArray[i]);
                    }
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG, String.format("queryInvalidOperationInfoId, onError:%s", error));
            }
        });
    }

    /**
     * The parameter is a long, so an int id is widened and boxed to Long to match the list's
     * elements.
     */
    private boolean isOperationInfoUsing(long opId) {
        boolean bUsing = false;

        if ((opInfoUsingList != null) && (opInfoUsingList.contains(opId))) {
            bUsing = true;
        }

        return bUsing;
    }

    private void addOpIdToUsingList(long opId) {
        if ((opInfoUsingList != null) && (!opInfoUsingList.contains(opId))) {
            opInfoUsingList.add(opId);
        }
    }

    /**
     * remove receives a boxed Long here, so it removes by value, not by index.
     */
    private void removeOpIdFromUsingList(long opId) {
        if ((opInfoUsingList != null) && (opInfoUsingList.contains(opId))) {
            opInfoUsingList.remove(opId);
        }
    }

    private boolean isOperationInfoInvalid(int opId) {
        boolean bInvalid = false;

        if ((opInfoInvalidList != null) && (opInfoInvalidList.contains(opId))) {
            bInvalid = true;
        }

        return bInvalid;
    }

    private void addOpIdToInvalidList(int opId) {
        if ((opInfoInvalidList != null) && (!opInfoInvalidList.contains(opId))) {
            opInfoInvalidList.add(opId);
        }
    }

    private void removeOpIdFromInvalidList(int opId) {
        if ((opInfoInvalidList != null) && (opInfoInvalidList.contains(opId))) {
            opInfoInvalidList.remove(Integer.valueOf(opId));
        }
    }

    private void clearOpIdInvalidList() {
        if (opInfoInvalidList != null) {
            opInfoInvalidList.clear();
        }
    }

    /**
     * Builds the JSON that getOperationConfig later returns as a bean. For open-screen advertising
     * that is an AdvertisingConfigBean holding the opId, the local resource path and the display
     * fields of the detail config; other codes yield an empty string.
     */
    private String makeConfig(OperationInfoBean operationInfoBean) {
        String path = operationInfoBean.getDetailConfig().getPath();
        String config = "";

        switch (operationInfoBean.getCode()) {
            case AppModelConst.kOperationTypeOpenScreenAdvertising:
                AdvertisingConfigBean configBean = new AdvertisingConfigBean();
                configBean.setOpId(operationInfoBean.getOpid());
                configBean.setPath(path);
                configBean.setExtensionField(operationInfoBean.getDetailConfig().getExtensionField());
                configBean.setRouterUri(operationInfoBean.getDetailConfig().getRouterUri());
                configBean.setScheme(operationInfoBean.getDetailConfig().getScheme());
                configBean.setShowStyle(operationInfoBean.getDetailConfig().getShowStyle());
                configBean.setShowTime(operationInfoBean.getDetailConfig().getShowTime());

                Gson gson = new Gson();
                config = gson.toJson(configBean, opConfigTypeMap.get(operationInfoBean.getCode()));
                break;
            default:
                LogUtils.e(TAG, "Error OperationType:" + operationInfoBean.getCode());
                break;
        }

        return config;
    }

    /**
     * Runs on the posting thread. Any available network, Wi-Fi or not, triggers the check, which
     * still needs Wi-Fi for entries whose rule forbids mobile-data downloads.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(ConnectivityChangedEvent connectivityChangedEvent) {
        boolean isWifiAvailable = NetworkHelper.isWifiAvailable();
        boolean isNetworkAvailable = NetworkHelper.isNetworkAvailable();
        LogUtils.d(TAG, "onConnectivityChanged WifiAvailable:" + isWifiAvailable + " isNetworkAvailable:" + isNetworkAvailable);
        if (isWifiAvailable || isNetworkAvailable) {
            checkDownloadOperationRes();
        }
    }
}
