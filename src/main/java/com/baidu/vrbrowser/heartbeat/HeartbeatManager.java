/*
 * Keeps one process-wide manager that polls a server once a minute for each registered command ID
 * and routes the returned actions to per-command listeners. start() must run first: it builds the
 * handler and extra-value maps and schedules a java.util.Timer whose task calls
 * sendAllHeartbeats(). Registering a command also sends a request for it at once. Each request
 * carries the version pairs that updateVersion() stored in a ConfigManager store named by TAG,
 * followed by any extra pairs from setExtraKeyValues(). Responses are matched to listeners by the
 * cmd of each action, one-shot registrations are dropped on their first action, and map access and
 * dispatch share the manager's own lock.
 */
package com.baidu.vrbrowser.heartbeat;

import android.support.v4.util.Pair;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.heartbeat.network.HeartbeatSender;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 作用: 维护一个心跳服务
 * 用法:
 * 1. 创建HeartbeatManager.getInstance()，并start()
 * 2. 通过registerHeartbeat() 和 unregisterHeartbeat() 来注册和删除 心跳的actionID
 * 3. 通过updateVersion() 配置各cmd的版本
 */

public class HeartbeatManager {
    /**
     * TAG also names the ConfigManager store that updateVersion() writes and getVersions() reads,
     * so changing it points both at a different store.
     */
    private static final String TAG = "HeartbeatService";

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Both values are one minute: the first timed send runs 60000 ms after start() schedules it,
     * and then every 60000 ms.
     */
    private final int intervalMillis = 1000 * 60;
    private final int delayMillis = 1000 * 60;

    /**
     * Guards start() and stop() against running twice, and registerHeartbeat() does nothing while
     * it is false.
     */
    private boolean started = false;

    /**
     * One static sender serves both the timed batch and the immediate send from
     * registerHeartbeat(); requests are queued with addRequest() and then sent with a single
     * send() call.
     */
    private static final HeartbeatSender sender = new HeartbeatSender();


    /**
     * A non-static inner class, so each instance holds a reference to the manager; needHeartbeat
     * false makes the registration one-shot.
     */
    public class HeartbeatBean {
        private final OnHeartbeatActionListener handler;    //当你要心跳的时候的回调
        private final boolean needHeartbeat;                //是否需要一直心跳，如果不需要，那么在回调之后，就不进行了。

        public HeartbeatBean(OnHeartbeatActionListener handler, boolean needHeartbeat) {
            this.handler = handler;
            this.needHeartbeat = needHeartbeat;
        }

        public OnHeartbeatActionListener getHandler() {
            return handler;
        }

        public boolean isNeedHeartbeat() {
            return needHeartbeat;
        }
    }

    /**
     * Keyed by cmdID. It is null until start() creates it, and each later start() replaces it with
     * an empty map.
     */
    private Map<Integer, HeartbeatBean> handlers;               //多个心跳

    /**
     * Extra pairs per cmdID, appended after the version pairs on every send for that cmdID; the
     * list passed in is stored as given.
     */
    private Map<Integer, List<Pair<String, ?>>> extraKeyValues; //增加字符串
    private static final HeartbeatManager instance = new HeartbeatManager();


    /**
     * 接收心跳词典接口
     */
    public static interface OnHeartbeatActionListener {

        /**
         * errCode为错误码，0表示成功
         *
         * @param action
         * @param errCode
         */
        public void onHeartbeatAction(CCResponse.ActionMapBean action, int errCode);
    }

    private HeartbeatManager() {
    }

    public static HeartbeatManager getInstance() {
        return instance;
    }

    /**
     * A start() after stop() builds new maps, so registrations and extra values from before the
     * stop are dropped and must be made again.
     */
    public void start() {
        if (started)
            return;
        handlers = new HashMap<>();
        extraKeyValues = new HashMap<>();
        createTimer();
        scheduleTimer();
        started = true;
    }

    public void stop() {
        if (!started)
            return;
        // stop() leaves the maps in place, but registerHeartbeat() returns without registering
        // until start() runs again.
        cancelTimer();
        started = false;
    }

    /**
     * A java.util.Timer cannot schedule again after cancel(), and a TimerTask cannot be scheduled
     * twice, so both are always created new together.
     */
    private void createTimer() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                sendAllHeartbeats();
            }
        };
        timer = new Timer();
    }

    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void scheduleTimer() {
        if (timer == null || timerTask == null) {
            return;
        }
        // This is a fixed-delay schedule: each run waits intervalMillis after the previous run
        // ends, so a slow send pushes later sends back.
        timer.schedule(timerTask, delayMillis, intervalMillis);
    }

    /**
     * Acts only while a timer exists, which is between start() and stop(); replacing the timer and
     * task restarts the one-minute wait.
     */
    private void restartTimer() {
        if (timer == null || timerTask == null) {
            return;
        }

        cancelTimer();
        createTimer();
        scheduleTimer();
    }

    /**
     * 注册功能
     *
     * @param cmdID            cmdid
     * @param handler          回调接口
     * @param needHeartbeat    是否需要一直心跳
     */
    public void registerHeartbeat(int cmdID, OnHeartbeatActionListener handler, boolean needHeartbeat) {
        // The manager lock is held across registration and the immediate send; the nested
        // synchronized (this) in sendHeartbeat() re-enters the same lock.
        synchronized (this) {
            if (!started)
                return;
            if (handlers.containsKey(cmdID)) {
                handlers.remove(cmdID);
            }

            HeartbeatBean hb = new HeartbeatBean(handler, needHeartbeat);
            handlers.put(cmdID, hb);

            // Sends at once, so a new command gets a response without waiting up to a minute for
            // the timer.
            sendHeartbeat(cmdID);
        }
    }

    public void registerHeartbeatDefault(int cmdID, OnHeartbeatActionListener handler) {
        registerHeartbeat(cmdID, handler, true);
    }

    /**
     * 删除
     *
     * @param cmdID
     */
    public void unregisterHeartbeat(int cmdID) {
        synchronized (this) {
            handlers.remove(cmdID);
        }
    }

    public void setExtraKeyValues(int cmdID, List<Pair<String, ?>> extraAttributes) {
        // Requires start() first, because extraKeyValues is created there. Example for cmdID 5:
        // versions [("5_a_ver", 3)] plus extras [("x", 1)] give the request list [("5_a_ver", 3),
        // ("x", 1)].
        extraKeyValues.put(cmdID, extraAttributes);
    }


    /**
     * Runs on the Timer thread. Under the lock it queues one request per registered cmdID, then
     * issues one send() for the whole batch; if canSend() is false this tick sends nothing.
     */
    private void sendAllHeartbeats() {
        if (!sender.canSend()) {
            return;
        }
        synchronized (this) {
            if (handlers == null) {
                return;
            }
            for (Integer cmdID : handlers.keySet()) {
                List<Pair<String, ?>> pairsList = new ArrayList<>();
                List<Pair<String, ?>> versionList = getVersions(cmdID);
                for (Pair<String, ?> p : versionList) {
                    pairsList.add(p);
                }
                if (extraKeyValues.containsKey(cmdID)) {
                    for (Pair<String, ?> p : extraKeyValues.get(cmdID)) {
                        pairsList.add(p);
                    }
                }
                sender.addRequest(cmdID, pairsList);
            }
        }
        // The callback acts only on errCode 0 with a non-empty action map, so listeners reached
        // from here only ever see errCode 0.
        sender.send(new HeartbeatSender.HeartbeatCallback() {
            @Override
            public void onResponse(CCResponse bean, int errCode) {
                if (errCode == 0 && bean != null && bean.getAction_map() != null && bean.getAction_map().size() > 0) {
                    List<CCResponse.ActionMapBean> actionMapBeanList = bean.getAction_map();
                    if (actionMapBeanList != null) {
                        for (CCResponse.ActionMapBean actionMapBean : actionMapBeanList) {
                            //逐个回调给各个监听者
                            synchronized (HeartbeatManager.this) {
                                // Each action is routed by its own cmd; an action for an
                                // unregistered cmd finds no bean, keeps needHeartbeat true,
                                // removes nothing and is ignored.
                                int cmdID = actionMapBean.getCmd();
                                OnHeartbeatActionListener handler = null;
                                HeartbeatBean hb = handlers.get(cmdID);
                                boolean needHeartbeat = true;
                                if (hb != null) {
                                    handler = hb.getHandler();
                                    needHeartbeat = hb.isNeedHeartbeat();
                                }
                                // A one-shot registration is removed before its listener runs, so
                                // a listener that registers the same cmdID again keeps the new
                                // registration.
                                if (!needHeartbeat) {
                                    handlers.remove(cmdID);     //不需要一直心跳，我们就删除
                                }
                                if (handler != null) {
                                    // Listeners run while the manager lock is held, so a slow
                                    // listener delays registration and the next timed batch.
                                    handler.onHeartbeatAction(actionMapBean, errCode);
                                }
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds the request the same way as the timed batch, but for one cmdID only; the response may
     * still carry actions for other cmds, and each is dispatched the same way.
     */
    private void sendHeartbeat(int cmdID) {
        if (!sender.canSend()) {
            return;
        }
        synchronized (this) {
            if (handlers == null) {
                return;
            }
            List<Pair<String, ?>> pairsList = new ArrayList<>();
            List<Pair<String, ?>> versionList = getVersions(cmdID);
            for (Pair<String, ?> p : versionList) {
                pairsList.add(p);
            }
            if (extraKeyValues.containsKey(cmdID)) {
                for (Pair<String, ?> p : extraKeyValues.get(cmdID)) {
                    pairsList.add(p);
                }
            }
            sender.addRequest(cmdID, pairsList);
        }
        sender.send(new HeartbeatSender.HeartbeatCallback() {
            @Override
            public void onResponse(CCResponse bean, int errCode) {
                if (errCode == 0 && bean != null && bean.getAction_map() != null && bean.getAction_map().size() > 0) {
                    List<CCResponse.ActionMapBean> actionMapBeanList = bean.getAction_map();
                    if (actionMapBeanList != null) {
                        for (CCResponse.ActionMapBean actionMapBean : actionMapBeanList) {
                            //逐个回调给各个监听者
                            synchronized (HeartbeatManager.this) {
                                int cmdID = actionMapBean.getCmd();
                                OnHeartbeatActionListener handler = null;
                                HeartbeatBean hb = handlers.get(cmdID);
                                boolean needHeartbeat = true;
                                if (hb != null) {
                                    handler = hb.getHandler();
                                    needHeartbeat = hb.isNeedHeartbeat();
                                }
                                if (!needHeartbeat) {
                                    handlers.remove(cmdID);     //不需要一直心跳，我们就删除
                                }
                                if (handler != null) {
                                    handler.onHeartbeatAction(actionMapBean, errCode);
                                }
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * 更新版本值，这个应该每个cmd 都有
     *
     * @param cmdID
     * @param name
     * @param version
     */
    public void updateVersion(int cmdID, String name, long version) {
        Logger.debug("HeartbeatService", String.format("updateversion cmdID = %d, name = %s, version = %d", cmdID, name, version));
        // A null name is ignored, so no key is written.
        if (name == null)
            return;
        // For example, cmdID 3 and name "skin" give the key "3_skin_ver".
        String key = String.format("%d_%s_ver", cmdID, name);
        try {
            ConfigManager.getInstance(TAG).putLong(key, version);
        } catch (ClassCastException e) {
            // A ClassCastException from the store is only logged, and the version is not saved.
            Logger.error(TAG, "updateVersion causes exception e: " + e);
        }
    }

    /**
     * 得到所有需要的启动的资源的名称和版本
     *
     * @param cmdID
     * @return
     */
    public List<Pair<String, ?>> getVersions(int cmdID) {
        // This empty map matters only if getAll() throws; otherwise the store's contents replace
        // it.
        Map<String, ?> nameVerPairs = new HashMap<>();
        List<Pair<String, ?>> kvList = new ArrayList<>();
        try {
            synchronized (this) {
                Logger.debug(TAG, "[versions] get start");
                nameVerPairs = ConfigManager.getInstance(TAG).getAll();
                // The trailing underscore keeps command IDs apart: for cmdID 3, the prefix "3_"
                // matches "3_skin_ver" but not "31_skin_ver".
                String cmdPrefix = String.format("%d_", cmdID);
                for (String key : nameVerPairs.keySet()) {
                    if (key.startsWith(cmdPrefix)) {
                        // The full stored key is sent as the pair's first element, not just the
                        // name, and the stored value is the second.
                        kvList.add(Pair.create(key, nameVerPairs.get(key)));
                        Logger.debug(TAG, String.format("[versions] key = %s, version = %s", key, nameVerPairs.get(key)));
                    }
                }
                Logger.debug(TAG, "[versions] get end");
            }
        } catch (ClassCastException e) {
            // After a ClassCastException, the pairs collected before it are still returned, which
            // may be none.
            Logger.error(TAG, "getVersions causes exception e: " + e);
        }

        return kvList;
    }
}
