/*
 * Runs a periodic keep-alive request that sends one sub-request for each registered command ID and
 * passes the server's actions back to the handlers registered for them. init must come first
 * because it creates the handler map and the timer; start marks the service running and schedules
 * the timer task. register and unregister change the map under the instance lock, and a register
 * made while started reschedules the timer at once. On each tick the task builds the sub-requests,
 * each with a version read from SharedPreferences under the registration's version key, and sends
 * them. updateVersion stores the version that the next tick will send.
 */
package com.baidu.sw.library.basemodule.heartbeat;

import android.support.v4.util.Pair;

import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳服务
 *
 */
public class HeartbeatService {

    //zeus服务 必选
    private static final ZeusService mZeusService = new ZeusService();
    //心跳服务实例
    private static final HeartbeatService INSTANCE;

    static {
        INSTANCE = new HeartbeatService();
    }

    /**
     * The timer and its task are replaced on every reschedule because a cancelled java.util.Timer,
     * or a TimerTask that was already scheduled, cannot be scheduled again.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    //心跳间隔 默认五分钟
    private int mTimerDuration = 5 * 60 * 1000;
    //延迟开始时间 默认为0
    private int mDelayTime = 0;
    //是否已启动
    private boolean mIsStarted = false;
    //注册的心跳列表
    private Map<Integer, HeartbeatBean> mHeartbeatActions;

    /**
     * 构造函数
     */
    private HeartbeatService() {
    }

    public static HeartbeatService getInstance() {
        return INSTANCE;
    }

    /**
     * 必须先初始化
     */
    public void init() {
        // register, unregister and updateVersion use this map without a null check, so calling
        // them before init throws NullPointerException.
        mHeartbeatActions = new HashMap<>();
        createTimer();
    }

    /**
     * 反初始化
     */
    public void unInit() {
        // Clearing the flag first stops a later register from restarting the timer. start still
        // works after this because resetTimer recreates both the timer and the task.
        mIsStarted = false;
        cancelTimer();
    }

    private void createTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                request();
            }
        };
        mTimer = new Timer();
    }

    private void cancelTimer() {
        mTimerTask.cancel();
        mTimer.cancel();
    }

    /**
     * start 随后整个系统进入保活
     */
    public void start() {
        mIsStarted = true;
        resetTimer();
    }

    private void resetTimer() {
        // Both are null only before init, so a start before init schedules nothing, although
        // mIsStarted still becomes true.
        if (mTimer == null || mTimerTask == null) {
            return;
        }
        cancelTimer();
        createTimer();
        // With the defaults the first run happens immediately, at a delay of 0, and later runs
        // follow every 300000 ms, which is 5 minutes.
        mTimer.schedule(mTimerTask, mDelayTime, mTimerDuration);
    }

    /**
     * 注册心跳处理函数
     *
     * @param cmdID         心跳id
     * @param versionName   版本信息
     * @param listener      响应心跳的处理函数
     * @param bNeedHeartbeat 是否需要持续心跳
     */
    public void register(final int cmdID, final String versionName,
                         final OnHeartbeatActionHandler listener,
                         boolean bNeedHeartbeat) {
        //注册动作存在的边界处理

        synchronized (this) {
            // A duplicate cmdID replaces the earlier handler, version key and one-shot flag.
            if (mHeartbeatActions.containsKey(cmdID)) {
                //已存在则先删除 然后重新添加
                mHeartbeatActions.remove(cmdID);
            }

            HeartbeatBean heartbeatBean = new HeartbeatBean(listener, versionName, bNeedHeartbeat);
            mHeartbeatActions.put(cmdID, heartbeatBean);
        }

        //服务已启动则 立即生效
        if (mIsStarted) {
            // Rescheduling with the zero delay causes an immediate tick that includes the new ID,
            // and the five-minute countdown restarts from that tick.
            resetTimer();
        }
    }

    /**
     * 注册心跳处理函数
     *
     * @param cmdID       心跳id
     * @param versionName 版本信息
     * @param listener    响应心跳的处理函数
     */

    public void register(final int cmdID, final String versionName,
                         final OnHeartbeatActionHandler listener) {
        register(cmdID, versionName, listener, true);
    }


    /**
     * 注销心跳处理函数
     *
     * @param cmdID 心跳id
     */
    public void unregister(final int cmdID) {
        //mHeartbeatActions会被多线程访问
        synchronized (this) {
            // The timer is not reset here. If a response is already on its way, its action for
            // this ID finds no registration and is skipped.
            mHeartbeatActions.remove(cmdID);
        }
    }

    //执行请求
    private void request() {
        // When createReq returns false, the whole tick is skipped and no handler is called.
        if (mZeusService.createReq()) {
            synchronized (this) {
                if (mHeartbeatActions == null) {
                    return;
                }
                // Every registered ID gets a sub-request. If the registration has no version key,
                // the sub-request carries an empty list.
                for (Integer cmdID : mHeartbeatActions.keySet()) {
                    List<Pair<String, ?>> keyValues = new ArrayList<>();
                    HeartbeatBean heartbeatBean = mHeartbeatActions.get(cmdID);
                    if (heartbeatBean != null) {
                        String versionName = heartbeatBean.getVersionName();
                        if (versionName != null && !versionName.isEmpty()) {
                            // getVersion takes the same lock again, which works because Java
                            // monitors are reentrant.
                            long version = getVersion(cmdID);
                            LogUtils.d("HeartbeatTag", String.format("getVersion %d,%d", cmdID, version));
                            // For example, a registration with version key "k" and a stored value
                            // of 7 adds the pair ("k", 7) to that ID's sub-request.
                            keyValues.add(Pair.create(versionName, version));
                        }
                        mZeusService.addSubReq(cmdID, keyValues);
                    }
                }
            }

            // The request is sent outside the lock, so register and unregister are not blocked
            // while it is in flight.
            mZeusService.doRequest(new ZeusService.OnResponseListener() {
                @Override
                public void onResponse(CCResponse response, int errCode) {
                    // A null response with errCode 0 also lands here, so handlers can receive
                    // (null, 0). One-shot registrations are not removed on this path.
                    if (errCode != 0 || response == null) {
                        //触发出错
                        //为全部的handler 都触发一下onHeartbeatAction
                        synchronized (HeartbeatService.this) {
                            if (mHeartbeatActions == null) {
                                return;
                            }
                            // The loop walks a copy, so a handler that registers or unregisters
                            // during the callback does not change the collection being iterated.
                            for (HeartbeatBean v : new ArrayList<>(mHeartbeatActions.values())) {
                                OnHeartbeatActionHandler handler = v.getHandler();
                                if (handler != null) {
                                    handler.onHeartbeatAction(null, errCode);
                                }
                            }
                        }
                    } else {
                        //触发反馈

                        if (response.getAction_map() == null || response.getAction_map().size() <= 0) {
                            // An empty action list calls no handler and removes no one-shot
                            // registration.
                            return;
                        }
                        List<CCResponse.ActionMapBean> actionMapBeanList = response.getAction_map();
                        if (actionMapBeanList == null) {
                            return;
                        }
                        //调用对应cmdid的处理函数
                        for (CCResponse.ActionMapBean actionMapBean : actionMapBeanList) {

                            synchronized (HeartbeatService.this) {
                                int cmdID = actionMapBean.getCmd();
                                HeartbeatBean heartbeatBean = mHeartbeatActions.get(cmdID);
                                OnHeartbeatActionHandler handler = null;
                                // An unknown cmd keeps the default of true, so nothing is removed
                                // for it.
                                boolean needHeartbeat = true;
                                if (heartbeatBean != null) {
                                    handler = heartbeatBean.getHandler();
                                    needHeartbeat = heartbeatBean.isNeedHeartbeat();
                                }
                                //如果一次性心跳，则检测后删除心跳注册
                                if (!needHeartbeat) {
                                    // The one-shot registration is removed before its handler
                                    // runs, so a handler that registers again inside the callback
                                    // keeps the new registration.
                                    mHeartbeatActions.remove(cmdID);
                                }
                                if (handler == null) {
                                    continue;
                                }
                                handler.onHeartbeatAction(actionMapBean, errCode);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * The value is saved only when cmdID is registered with a non-empty version key, and the next
     * tick sends it.
     */
    public void updateVersion(int cmdID, long version) {
        LogUtils.d("HeartbeatTag", String.format("updateversion %d,%d", cmdID, version));
        String versionName = null;
        synchronized (this) {
            HeartbeatBean heartbeatBean = mHeartbeatActions.get(cmdID);
            if (heartbeatBean != null) {
                versionName = heartbeatBean.getVersionName();
            }
        }
        if (versionName != null && !versionName.isEmpty()) {
            SharedPreferencesHelper.getInstance().putLong(versionName, version);
        }
    }

    //获取cmdID对应的版本号
    private long getVersion(int cmdID) {
        String versionName = null;
        synchronized (this) {
            HeartbeatBean heartbeatBean = mHeartbeatActions.get(cmdID);
            if (heartbeatBean != null) {
                versionName = heartbeatBean.getVersionName();
            }
        }

        // The version stays 0 when there is no registration or no version key.
        long version = 0;
        if (versionName != null && !versionName.isEmpty()) {
            try {
                version = SharedPreferencesHelper.getInstance().getLong(versionName);
            } catch (ClassCastException e) {
                LogUtils.e("HeartbeatService", "getVersion causes exception e: " + e);
                // A value that cannot be read as a long is read again as an int.
                version = SharedPreferencesHelper.getInstance().getInt(versionName);
            }
        }
        return version;
    }

    /**
     * actionMapBean is null on the error path, and errCode is the nonzero service code or 0.
     */
    public interface OnHeartbeatActionHandler {
        void onHeartbeatAction(CCResponse.ActionMapBean actionMapBean, int errCode);
    }

    /**
     * 响应心跳处理参数对象
     */
    public class HeartbeatBean {
        //心跳处理函数
        private OnHeartbeatActionHandler handler;
        //心跳关联sp存储的版本号
        private String versionName;
        //是否需要保持心跳
        private boolean needHeartbeat;

        public HeartbeatBean(OnHeartbeatActionHandler onHeartbeatActionHandler, String versionName, boolean isNeedHeartbeat) {
            handler = onHeartbeatActionHandler;
            this.versionName = versionName;
            needHeartbeat = isNeedHeartbeat;
        }

        public OnHeartbeatActionHandler getHandler() {
            return handler;
        }

        public String getVersionName() {
            return versionName;
        }

        public boolean isNeedHeartbeat() {
            return needHeartbeat;
        }
    }
}
