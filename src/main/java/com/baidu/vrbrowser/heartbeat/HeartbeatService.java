/*
 * Keeps a registry of command ids, each with a handler and a flag saying whether the entry
 * survives a reply, and polls a ZeusService for actions on them. After init, a timer waits one
 * minute and then fires about every minute, building one sub-request per registered command that
 * carries that command's stored version pairs. register also sends an immediate request for just
 * its command. Replies are dispatched per command to the matching handler under the instance lock,
 * which also guards the registry. Versions are persisted in shared preferences by updateVersion
 * and read back by command prefix in getVersions.
 */
package com.baidu.vrbrowser.heartbeat;

import android.support.v4.util.Pair;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.heartbeat.zeus.ZeusService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatService {
    private static final String TAG = "HeartbeatService";
    /**
     * Shared by both request paths; each builds a request only when createReq returns true, then
     * adds sub-requests and finally calls doRequest.
     */
    private static final ZeusService mZeusService = new ZeusService();

    // Singleton definition and related functions
    private static final HeartbeatService INSTANCE = new HeartbeatService();
    private HeartbeatService() {
    }
    public static HeartbeatService getInstance() {
        return INSTANCE;
    }

    /**
     * Period between timer runs in milliseconds: 1 * 60 * 1000 = 60000, one minute.
     */
    private int mTimerDuration = 1 * 60 * 1000;
    /**
     * First timer run happens 60000 ms after init, so the first periodic request waits a minute.
     */
    private int mDelayTime = 1 * 60 * 1000;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Command id to registration; null until the first init and guarded by synchronized (this) in
     * every method that touches it.
     */
    private Map<Integer, HeartbeatBean> mHeartbeatActions;
    private boolean mIsInited = false;

    /**
     * A second call while initialized does nothing; the map is created before the timer is
     * scheduled so the first run finds it.
     */
    public void init() {
        if (!mIsInited) {
            mHeartbeatActions = new HashMap<Integer, HeartbeatBean>();
            createTimer();
            scheduleTimer();
            mIsInited = true;
        }
    }
    /**
     * Stops the timer but leaves the map in place, so unregister still works; register is ignored
     * until init runs again, which replaces the map and drops old registrations.
     */
    public void unInit() {
        if (mIsInited) {
            cancelTimer();
            mIsInited = false;
        }
    }

    /**
     * A fresh TimerTask and Timer are built each time because java.util.Timer rejects a task that
     * was already scheduled or cancelled, and a cancelled Timer cannot schedule again.
     */
    private void createTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                request();
            }
        };
        mTimer = new Timer();
    }
    /**
     * Nulling both references makes the null guards in scheduleTimer and resetTimer skip work
     * until createTimer runs again.
     */
    private void cancelTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    private void scheduleTimer() {
        if (mTimer != null && mTimerTask != null) {
            // Timer.schedule with a period is fixed-delay, so a slow run pushes later runs back
            // instead of bunching them up.
            mTimer.schedule(mTimerTask, mDelayTime, mTimerDuration);
        }
    }
    /**
     * Acts only while a timer exists, and restarts the full one-minute delay from now.
     */
    private void resetTimer() {
        if (mTimer != null && mTimerTask != null) {
            cancelTimer();
            createTimer();
            scheduleTimer();
        }
    }

    /**
     * Inner class so it is created through the service instance; it pairs a handler with whether
     * the registration stays after a reply.
     */
    public class HeartbeatBean {
        private OnHeartbeatActionHandler handler;
        private boolean needHeartbeat;

        public HeartbeatBean(OnHeartbeatActionHandler handler, boolean needHeartbeat) {
            this.handler = handler;
            this.needHeartbeat = needHeartbeat;
        }

        public OnHeartbeatActionHandler getHandler() {
            return handler;
        }

        public boolean isNeedHeartbeat() {
            return needHeartbeat;
        }
    }

    /**
     * Runs while holding the lock, and request(cmdId) re-enters it, which is fine because Java
     * monitors are reentrant; registering an id that is already present replaces its handler and
     * flag.
     */
    public void register(int cmdId, OnHeartbeatActionHandler actionHandler, boolean bNeedTimerHeartbeat) {
        synchronized (this) {
            if (!mIsInited) {
                // ignore register requests before having been initialized
                return;
            }

            if (mHeartbeatActions.containsKey(cmdId)) {
                mHeartbeatActions.remove(cmdId);
            }

            HeartbeatBean actionBean = new HeartbeatBean(actionHandler, bNeedTimerHeartbeat);
            mHeartbeatActions.put(cmdId, actionBean);

            // Asks for this command at once instead of waiting up to a minute for the timer.
            request(cmdId);
        }
    }
    /**
     * Defaults to true, so the registration stays across replies and keeps being polled.
     */
    public void register(int cmdId, OnHeartbeatActionHandler actionHandler) {
        register(cmdId, actionHandler, true);
    }
    public void unregister(int cmdId) {
        synchronized (this) {
            if (mHeartbeatActions == null) {
                return;
            }
            mHeartbeatActions.remove(cmdId);
        }
    }

    /**
     * Timer path: one request covering every registered command.
     */
    private void request() {
        if (mZeusService.createReq()) {
            synchronized (this) {
                if (mHeartbeatActions == null) {
                    return;
                }

                Set<Integer> cmds = mHeartbeatActions.keySet();
                for (int cmd : cmds) {
                    List<Pair<String, ?>> subKeyVals = new ArrayList<>();
                    List<Pair<String, ?>> versions = getVersions(cmd);
                    for (Pair<String, ?> version : versions) {
                        subKeyVals.add(version);
                    }
                    mZeusService.addSubReq(cmd, subKeyVals);
                }
            }

            mZeusService.doRequest(new ZeusService.OnResponseListener() {
                @Override
                public void onResponse(CCResponse response, int errCode) {
                    // On a nonzero errCode, a null response or an empty action map, no handler is
                    // called, so handlers only ever see errCode 0.
                    if (errCode == 0 && response != null
                            && response.getAction_map() != null && response.getAction_map().size() > 0) {
                        List<CCResponse.ActionMapBean> actionMapBeans = response.getAction_map();
                        if (actionMapBeans != null) {
                            for (CCResponse.ActionMapBean actionMapBean : actionMapBeans) {
                                // The lock is taken per action so register and unregister can
                                // interleave between actions of one reply.
                                synchronized (HeartbeatService.this) {
                                    int cmd = actionMapBean.getCmd();
                                    HeartbeatBean actionBean = mHeartbeatActions.get(cmd);

                                    OnHeartbeatActionHandler actionHandler = null;
                                    boolean bNeedHeartbeat = true;
                                    // An action for an id that is no longer registered keeps
                                    // bNeedHeartbeat true and has no handler, so nothing is
                                    // removed or called.
                                    if (actionBean != null) {
                                        // check whether require need_hb or not
                                        actionHandler = actionBean.getHandler();
                                        bNeedHeartbeat = actionBean.isNeedHeartbeat();
                                    }

                                    // One-shot entries are dropped after their first reply:
                                    // register(5, h, false) makes h run once for an action with
                                    // cmd 5, and later timer requests leave 5 out.
                                    if (!bNeedHeartbeat) {
                                        mHeartbeatActions.remove(cmd);
                                    }

                                    // callback
                                    if (actionHandler != null) {
                                        // The handler runs while the service lock is held.
                                        actionHandler.onHeartbeatAction(actionMapBean, errCode);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Same flow as request(), with a single sub-request for cmdId.
     */
    private void request(int cmdId) {
        if (mZeusService.createReq()) {
            synchronized (this) {
                if (mHeartbeatActions == null) {
                    return;
                }

                List<Pair<String, ?>> subKeyVals = new ArrayList<>();
                List<Pair<String, ?>> versions = getVersions(cmdId);
                for (Pair<String, ?> version : versions) {
                    subKeyVals.add(version);
                }
                mZeusService.addSubReq(cmdId, subKeyVals);
            }

            mZeusService.doRequest(new ZeusService.OnResponseListener() {
                @Override
                public void onResponse(CCResponse response, int errCode) {
                    if (errCode == 0 && response != null
                            && response.getAction_map() != null && response.getAction_map().size() > 0) {
                        List<CCResponse.ActionMapBean> actionMapBeans = response.getAction_map();
                        if (actionMapBeans != null) {
                            for (CCResponse.ActionMapBean actionMapBean : actionMapBeans) {
                                synchronized (HeartbeatService.this) {
                                    int cmd = actionMapBean.getCmd();
                                    HeartbeatBean actionBean = mHeartbeatActions.get(cmd);

                                    OnHeartbeatActionHandler actionHandler = null;
                                    boolean bNeedHeartbeat = true;
                                    if (actionBean != null) {
                                        // check whether require need_hb or not
                                        actionHandler = actionBean.getHandler();
                                        bNeedHeartbeat = actionBean.isNeedHeartbeat();
                                    }

                                    if (!bNeedHeartbeat) {
                                        mHeartbeatActions.remove(cmd);
                                    }

                                    // callback
                                    if (actionHandler != null) {
                                        actionHandler.onHeartbeatAction(actionMapBean, errCode);
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores a version under a per-command, per-name key that getVersions later picks up by
     * prefix; a null name stores nothing.
     */
    public void updateVersion(int cmdId, String name, long version) {
        // store cmd/name version info
        LogUtils.d(TAG, String.format("updateversion cmdID = %d, name = %s, version = %d", cmdId, name, version));

        if (name == null) {
            return;
        }

        // For example cmdId 3 and name "list" give the key "3_list_ver".
        String key = String.format("%d_%s_ver", cmdId, name);
        try {
            SharedPreferencesHelper.getInstance("HeartbeatService").putLong(key, version);
        } catch (ClassCastException e) {
            LogUtils.e(TAG, "updateVersion causes exception e: " + e);
        }
    }
    /**
     * Returns pairs of the full stored key and its stored value for one command; if a
     * ClassCastException is thrown, the pairs collected so far are returned.
     */
    public List<Pair<String, ?>> getVersions(int cmdId) {
        Map<String, Long> versions = new HashMap<>();
        List<Pair<String, ?>> subKeyVals = new ArrayList<>();
        try {
            synchronized (this) {
                LogUtils.d(TAG, "[versions] get start");
                // get version from sp
                Map<String, ?> keyVals = SharedPreferencesHelper.getInstance("HeartbeatService").getAll();
                // The trailing underscore keeps ids apart: for cmdId 1 the prefix "1_" matches
                // "1_list_ver" but not "12_list_ver".
                String keyPrefix = String.format("%d_", cmdId);
                for (String key : keyVals.keySet()) {
                    if (key.startsWith(keyPrefix)) {
                        subKeyVals.add(Pair.create(key, keyVals.get(key)));
                        LogUtils.d(TAG, String.format("[versions] key = %s, version = %s", key, keyVals.get(key)));
                    }
                }
                LogUtils.d(TAG, "[versions] get end");
            }
        } catch (ClassCastException e) {
            LogUtils.e(TAG, "getVersions causes exception e: " + e);
        }

        return subKeyVals;
    }

    /**
     * Called once per matching action in a reply; in both request paths errCode is 0 when it is
     * called.
     */
    public interface OnHeartbeatActionHandler {
        void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode);
    }
}
