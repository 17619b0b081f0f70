/*
 * Keeps the Unity process connected to the main-process service by reacting to UnityConnectEvent
 * notifications. start installs a RebindDelegate and registers on the default EventBus. Each event
 * is then delivered on the main thread and passed to the current delegate. stop unregisters and
 * releases the delegate. Delegate is the strategy type. MainProcessDelegate restarts remote mode
 * together with CommonModelEntry, while RebindDelegate resets remote mode a limited number of
 * times; start creates only the RebindDelegate.
 */
package com.baidu.vrbrowser2d.application;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.service.event.UnityConnectEvent;
import com.baidu.vrbrowser.service.event.UnityServiceExceptionEvent;
import com.baidu.vrbrowser.service.messenger.IMessenger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VRServiceLoader {

    private static String TAG = "VRServiceLoader";
    /**
     * Null before start and after stop; events arriving then are ignored.
     */
    private Delegate delegate;

    public void start() {
        delegate = new RebindDelegate();
        delegate.start();
        // Registration comes after the delegate is set, so the first delivered event already finds
        // a delegate.
        EventBus.getDefault().register(this);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
        if(delegate != null) {
            delegate.stop();
            delegate = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnityConnectEvent(UnityConnectEvent event) {
        // Logs the ordinal of the reason rather than its name.
        Logger.d(TAG, String.format("[UnityTrace][ConnectReceiver] reason=%d", event.reason.ordinal()));
        if(delegate != null) {
            delegate.onConnectEvent(event);
        }
    }

    /**
     * An inner class, so every delegate instance belongs to a VRServiceLoader.
     */
    public abstract class Delegate {
        public abstract void start();
        public abstract void onConnectEvent(UnityConnectEvent event);
        public abstract void stop();
    }

    /**
     * Acts only while ServiceManager has a messenger. Recovery after a dead main process, a failed
     * bind or a disconnect stops remote mode and binds again. A rerunning main process also
     * uninitialises CommonModelEntry before rebinding.
     */
    public class MainProcessDelegate extends Delegate {

        @Override
        public void start() {
        }

        @Override
        public void stop() {
            // unbindService already stops remote mode, so stopRemoteMode runs twice here.
            unbindService();
            stopRemoteService();
        }

        private void recoverMainProcess() {
            if(ServiceManager.getInstance().getMessenger() != null) {
                stopRemoteService();
                bindRemoteService();
            }
        }

        private void restartService() {
            if(ServiceManager.getInstance().getMessenger() != null) {
                unbindService();
                bindRemoteService();
            }
        }

        @Override
        public void onConnectEvent(UnityConnectEvent event) {
            if (event.reason == UnityConnectEvent.Reason.kMainProcessRunning) {
                Logger.d(TAG, "[UnityTrace] MainProcessRunning.");
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainProcessRerunning) {
                Logger.d(TAG, "[UnityTrace] MainProcessRerunning.");
                restartService();
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainProcessDeaded) {
                Logger.d(TAG, "[UnityTrace] MainProcessDeaded.");
                recoverMainProcess();
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainServiceBindFailed) {
                Logger.d(TAG, "[UnityTrace] MainServiceBindFailed.");
                recoverMainProcess();
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainServiceConnected) {
                Logger.d(TAG, "[UnityTrace] MainServiceConnected.");
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainServiceDisconnected) {
                Logger.d(TAG, "[UnityTrace] MainServiceDisconnected.");
                recoverMainProcess();
            }
         }

        /**
         * Remote mode is started before CommonModelEntry is initialised; unbindService releases
         * them in the reverse order.
         */
        private void bindRemoteService() {
            ServiceManager.getInstance().startRemoteMode(AppContextHolder.getContext());
            CommonModelEntry.getInstance().init();
        }

        private void unbindService() {
            CommonModelEntry.getInstance().unInit();
            ServiceManager.getInstance().stopRemoteMode();
        }

        private void stopRemoteService() {
            ServiceManager.getInstance().stopRemoteMode();
        }

        /**
         * Starts remote mode only, leaving CommonModelEntry untouched.
         */
        public void bindService() {
            ServiceManager.getInstance().startRemoteMode(AppContextHolder.getContext());
        }

    }

    /**
     * Holds its retry state per instance, and start and stop do nothing. A fresh count therefore
     * comes only from a new VRServiceLoader.start.
     */
    public class RebindDelegate extends Delegate {
        /**
         * Never reset, not even on kMainServiceConnected, so at most three resets happen over the
         * delegate's life. For example, failures 1 to 3 each reset remote mode and leave the count
         * at 3. Failure 4 notifies the exception, and later failures only log.
         */
        private int rebindCount = 0;
        /**
         * Ensures the exception and statistic events are posted at most once per delegate.
         */
        private boolean exceptionNotified = false;

        @Override
        public void start() {
        }

        @Override
        public void stop() {
        }

        /**
         * Posts both a UnityServiceExceptionEvent and a statistic marked kReachMaxConnectCout.
         */
        private void notifyException() {
            if(!exceptionNotified) {
                Logger.d(TAG, "[UnityTrace] notifyException.");
                EventBus.getDefault().post(new UnityServiceExceptionEvent());
                EventBus.getDefault().post(new CommonStatisticEvent.UnityServiceExecption(CommonStatisticEvent.UnityServiceExecption.Reason.kReachMaxConnectCout));
                exceptionNotified = true;
            }
        }

        /**
         * Reports false when there is no messenger; otherwise the messenger's own state decides.
         */
        private boolean isConnected() {
            boolean bConnected = false;
            IMessenger messenger = ServiceManager.getInstance().getMessenger();
            if(messenger != null) {
                bConnected = messenger.isConnected();
            }
            return bConnected;
        }

        private void resetRemoteService() {
            ServiceManager.getInstance().resetRemoteMode();
        }

        /**
         * Does nothing when there is no messenger, and in that case the attempt is not counted.
         */
        private void rebind() {
            if (ServiceManager.getInstance().getMessenger() != null) {
                if (rebindCount < 3) {
                    Logger.d(TAG, "[UnityTrace] resetRemoteService.");
                    resetRemoteService();
                    rebindCount++;
                } else {
                    Logger.d(TAG, "[UnityTrace] rebind count reached max.");
                    notifyException();
                }
            }
        }

        /**
         * Resets remote mode without touching rebindCount, so these resets never use up the limit.
         */
        private void resetIfBound() {
            if (ServiceManager.getInstance().getMessenger() != null) {
                resetRemoteService();
            }
        }

        /**
         * A dead main process, a failed bind and a disconnect each post a statistic with the
         * matching reason and then try rebind. A rerunning main process resets remote mode without
         * counting the attempt. Running and connected are only logged.
         */
        @Override
        public void onConnectEvent(UnityConnectEvent event) {
            if (event.reason == UnityConnectEvent.Reason.kMainProcessRunning) {
                Logger.d(TAG, "[UnityTrace] kMainProcessRunning.");
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainProcessRerunning) {
                Logger.d(TAG, "[UnityTrace] MainProcessRerunning.");
                resetIfBound();
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainProcessDeaded) {
                Logger.d(TAG, "[UnityTrace] MainProcessDeaded.");
                EventBus.getDefault().post(new CommonStatisticEvent.UnityServiceExecption(CommonStatisticEvent.UnityServiceExecption.Reason.kMainProcessDeaded));
                rebind();
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainServiceBindFailed) {
                Logger.d(TAG, "[UnityTrace] MainServiceBindFailed.");
                EventBus.getDefault().post(new CommonStatisticEvent.UnityServiceExecption(CommonStatisticEvent.UnityServiceExecption.Reason.kMainServiceBindFailed));
                rebind();
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainServiceConnected) {
                Logger.d(TAG, "[UnityTrace] MainServiceConnected.");
            }
            else if (event.reason == UnityConnectEvent.Reason.kMainServiceDisconnected) {
                Logger.d(TAG, "[UnityTrace] MainServiceDisconnected.");
                EventBus.getDefault().post(new CommonStatisticEvent.UnityServiceExecption(CommonStatisticEvent.UnityServiceExecption.Reason.kMainServiceDisconnected));
                rebind();
            }
        }
    }

}
