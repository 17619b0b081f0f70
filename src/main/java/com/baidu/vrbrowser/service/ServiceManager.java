/*
 * Keeps the single IMessenger for this process and the work mode that says which kind it is. init
 * picks a UnityResponseMessenger (kMain) in the main process, or a UnityRequestMessenger (kRemote)
 * plus a ProcessHeartbeat that watches the main process. initLocalService instead picks an
 * EventbusMessenger (kLocal). Every public method locks on the instance, and most do nothing until
 * one of the two init methods has run. A messenger is created only when none exists, so switching
 * modes means stopping the current one first.
 */
package com.baidu.vrbrowser.service;

import android.content.Context;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.service.constants.ServiceConst;
import com.baidu.vrbrowser.service.event.UnityConnectEvent;
import com.baidu.vrbrowser.service.heartbeat.ProcessHeartbeat;
import com.baidu.vrbrowser.service.heartbeat.ProcessListener;
import com.baidu.vrbrowser.service.messenger.EventbusMessenger;
import com.baidu.vrbrowser.service.messenger.IMessenger;
import com.baidu.vrbrowser.service.messenger.UnityRequestMessenger;
import com.baidu.vrbrowser.service.messenger.UnityResponseMessenger;
import com.baidu.vrbrowser.utils.ProcessUtils;

import org.greenrobot.eventbus.EventBus;

public class ServiceManager {
    private String mTag = getClass().getSimpleName();
    /**
     * Gate for every public operation; set by the first init or initLocalService and cleared by
     * unInit.
     */
    private boolean mIsInited = false;
    /**
     * Tracks which messenger implementation mMessenger holds; goes back to kUnknow whenever the
     * messenger is stopped.
     */
    private ServiceConst.WorkMode mWorkMode = ServiceConst.WorkMode.kUnknow;
    private IMessenger mMessenger;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ServiceManager mInstance;

    public static ServiceManager getInstance() {
        if (mInstance == null) {
            synchronized (ServiceManager.class) {
                if (mInstance == null) {
                    mInstance = new ServiceManager();
                }
            }
        }
        return mInstance;
    }

    private ServiceManager() {

    }

    /**
     * Only the first call takes effect until unInit; a non-main process also starts the heartbeat
     * against the main process.
     */
    public void init(Context context, boolean isMainProcess) {
        synchronized (this) {
            if (!mIsInited) {
                startMessengerService(context, isMainProcess);
                if (!isMainProcess) {
                    startProcessHeartbeat();
                }
                mIsInited = true;
            }
        }
    }

    public void initLocalService(Context context) {
        synchronized (this) {
            if (!mIsInited) {
                startLocalService(context);
                mIsInited = true;
            }
        }
    }

    /**
     * Both stop paths unInit the messenger and null it; the heartbeat is stopped on every path,
     * which does nothing if it was never started.
     */
    public void unInit() {
        synchronized (this) {
            if (mIsInited) {
                mIsInited = false;
                if (mWorkMode == ServiceConst.WorkMode.kLocal) {
                    stopLocalService();
                } else {
                    stopMessengerService();
                }
                stopProcessHeartbeat();
            }
        }
    }

    /**
     * True only when initialised in kRemote mode with a disconnected messenger; kLocal and kMain
     * give false.
     */
    public boolean needResetLocalService() {
        synchronized (this) {
            boolean shouldReset = false;
            if (mIsInited && mMessenger != null) {
                if (mWorkMode == ServiceConst.WorkMode.kRemote) {
                    if (!mMessenger.isConnected()) {
                        shouldReset = true;
                    }
                } else if (mWorkMode == ServiceConst.WorkMode.kLocal) {
                    shouldReset = false;
                }
            }
            return shouldReset;
        }
    }

    /**
     * Unlike needResetLocalService, kLocal also answers true, so a remote-capable process in local
     * mode is told to go back to remote; kMain gives false.
     */
    public boolean needResetRemoteService() {
        synchronized (this) {
            boolean shouldReset = false;
            if (mIsInited && mMessenger != null) {
                if (mWorkMode == ServiceConst.WorkMode.kRemote) {
                    if (!mMessenger.isConnected()) {
                        shouldReset = true;
                    }
                } else if (mWorkMode == ServiceConst.WorkMode.kLocal) {
                    shouldReset = true;
                }
            }
            return shouldReset;
        }
    }

    /**
     * Has no effect while a messenger already exists, so stopRemoteMode must run first to switch
     * from remote to local.
     */
    public void startLocalMode(Context context) {
        synchronized (this) {
            if (mIsInited) {
                LogUtils.d(mTag, "[UnityTrace] [ServiceManager] startLocalMode.");
                startLocalService(context);
            }
        }
    }

    public void stopLocalMode() {
        synchronized (this) {
            if (mIsInited) {
                LogUtils.d(mTag, "[UnityTrace] [ServiceManager] stopLocalMode.");
                stopLocalService();
            }
        }
    }

    /**
     * Always passes false, so this creates a UnityRequestMessenger in kRemote mode, even in the
     * main process.
     */
    public void startRemoteMode(Context context) {
        synchronized (this) {
            if (mIsInited) {
                LogUtils.d(mTag, "[UnityTrace] [ServiceManager] startRemoteMode.");
                startMessengerService(context, false);
            }
        }
    }

    public void stopRemoteMode() {
        synchronized (this) {
            if (mIsInited) {
                LogUtils.d(mTag, "[UnityTrace] [ServiceManager] stopRemoteMode.");
                stopMessengerService();
            }
        }
    }

    /**
     * Returns false when not initialised or when no messenger exists, otherwise whatever the
     * messenger's reset reports.
     */
    public boolean resetRemoteMode() {
        synchronized (this) {
            boolean ret = false;
            if (mIsInited && mMessenger != null) {
                ret = mMessenger.reset();
            }
            return ret;
        }
    }

    /**
     * Null before init, after unInit, and after a stop*Mode call until a start*Mode call.
     */
    public IMessenger getMessenger() {
        synchronized (this) {
            return mIsInited ? mMessenger : null;
        }
    }

    /**
     * Each heartbeat tick runs on the timer thread and posts a UnityConnectEvent:
     * kMainProcessDeaded on every tick the main process is absent. kMainProcessRerunning is posted
     * while it runs and needResetRemoteService holds. That call takes this instance's lock from
     * the timer thread.
     */
    private void startProcessHeartbeat() {
        LogUtils.d(mTag, "[UnityTrace] [ServiceManager] startProcessHeartbeat.");
        ProcessHeartbeat.getInstance().init(ProcessUtils.ProcessType.kProcessTypeMain);
        ProcessHeartbeat.getInstance().setListener(new ProcessListener() {
            @Override
            public void onDeaded() {
                UnityConnectEvent event = new UnityConnectEvent();
                event.reason = UnityConnectEvent.Reason.kMainProcessDeaded;
                EventBus.getDefault().post(event);
            }

            @Override
            public void onRunning() {
                super.onRunning();
                if (needResetRemoteService()) {
                    UnityConnectEvent event = new UnityConnectEvent();
                    event.reason = UnityConnectEvent.Reason.kMainProcessRerunning;
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    private void stopProcessHeartbeat() {
        LogUtils.d(mTag, "[UnityTrace] [ServiceManager] stopProcessHeartbeat.");
        ProcessHeartbeat.getInstance().unInit();
    }

    /**
     * Sets the mode before calling init on the messenger, so the mode already matches the new
     * messenger while it initialises.
     */
    private void startMessengerService(Context context, boolean isMainProcess) {
        LogUtils.d(mTag, "[UnityTrace] [ServiceManager] startMessengerService.");
        if (mMessenger == null) {
            if (isMainProcess) {
                LogUtils.d(mTag, "[UnityTrace] [ServiceManager] LinkMode = kMain.");
                mWorkMode = ServiceConst.WorkMode.kMain;
                mMessenger = new UnityResponseMessenger();
            } else {
                LogUtils.d(mTag, "[UnityTrace] [ServiceManager] LinkMode = kRemote.");
                mWorkMode = ServiceConst.WorkMode.kRemote;
                mMessenger = new UnityRequestMessenger();
            }
            mMessenger.init(context);
        }
    }

    private void stopMessengerService() {
        if (mMessenger != null) {
            LogUtils.d(mTag, "[UnityTrace] [ServiceManager] stopMessengerService.");
            mMessenger.unInit();
            mMessenger = null;
            mWorkMode = ServiceConst.WorkMode.kUnknow;
        }
    }

    /**
     * Not locked itself; initLocalService and startLocalMode call it while holding the instance
     * lock.
     */
    public void startLocalService(Context context) {
        LogUtils.d(mTag, "[UnityTrace] [ServiceManager] startLocalService.");
        if (mMessenger == null) {
            LogUtils.d(mTag, "[UnityTrace] [ServiceManager] LinkMode = kLocal.");
            mWorkMode = ServiceConst.WorkMode.kLocal;
            mMessenger = new EventbusMessenger();
            mMessenger.init(context);
        }
    }

    /**
     * Same effect as stopMessengerService; unInit uses this one only when the mode is kLocal.
     */
    public void stopLocalService() {
        if (mMessenger != null) {
            LogUtils.d(mTag, "[UnityTrace] [ServiceManager] stopLocalService.");
            mMessenger.unInit();
            mMessenger = null;
            mWorkMode = ServiceConst.WorkMode.kUnknow;
        }
    }

}
