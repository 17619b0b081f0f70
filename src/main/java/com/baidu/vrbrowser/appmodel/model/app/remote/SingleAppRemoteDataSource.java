/*
 * Fetches one app's detail from the online resource manager, blocking the caller until the
 * callback answers, and then overlays local state. The fetched bean first has its status refreshed
 * by AppStatusHelper. If AppTaskManager holds a task for the same id whose detail is a different
 * object, that task's downloaded size and status overwrite the fetched values. The handshake in
 * fetchDetail stores the callback's answer in cachedDetail, which the method returns.
 */
package com.baidu.vrbrowser.appmodel.model.app.remote;

import com.baidu.vrbrowser.appmodel.model.app.AppDataSource;
import com.baidu.vrbrowser.appmodel.model.app.AppDetailDataSource;
import com.baidu.vrbrowser.appmodel.model.app.AppStatusHelper;
import com.baidu.vrbrowser.appmodel.model.app.AppTask;
import com.baidu.vrbrowser.appmodel.model.app.task.AppTaskManager;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;

/**从网络获取app信息*/
public class SingleAppRemoteDataSource implements AppDetailDataSource {

    private static SingleAppRemoteDataSource instance;
    /**
     * Task source captured once when the instance is created; getTask guards against it being
     * null.
     */
    private final AppDataSource<AppTask> taskSource = AppTaskManager.getInstance();
    private final Object lock = new Object();
    private AppDetailBean cachedDetail;

    public static SingleAppRemoteDataSource getInstance() {
        if (instance == null) {
            instance = new SingleAppRemoteDataSource();
        }
        return instance;
    }

    @Override
    public AppDetailBean getAppDetail(int appId) {
        final AppDetailBean result = fetchDetail(appId);
        AppStatusHelper.refreshStatus(result);
        final AppTask localTask = getTask(appId);
        if (localTask != null) {
            final AppDetailBean resultDetail = localTask.getDetail();
            // The identity check skips copying when the task already holds this same bean. A
            // failed fetch returns null, and no task values are applied to it.
            if (resultDetail != null && result != null && result != resultDetail) {
                result.setDownloadedSize(resultDetail.getDownloadedSize());
                result.setAppStatus(resultDetail.getAppStatus());
            }
        }
        return result;
    }

    /**
     * Returns null when there is no task source or no task for the id.
     */
    private AppTask getTask(int appId) {
        AppTask task = null;
        if (taskSource != null) {
            task = taskSource.getItem(appId);
        }
        return task;
    }

    /**
     * Uses the same wait/notify handshake as AppRemoteDataSource.requestApps. cachedDetail is
     * overwritten on every call, and an error sets it to null. Calls run one at a time, so each
     * caller reads the detail of its own request.
     */
    private synchronized AppDetailBean fetchDetail(int appId) {
        synchronized (lock) {
            CommonModelEntry.getInstance().getOnlineResourceManager().loadAppDetail(appId,
                    new OnlineResourceApi.ItemCallback<AppDetailBean>() {
                        @Override
                        public void onSuccess(AppDetailBean response) {
                            synchronized (lock) {
                                cachedDetail = response;
                                lock.notifyAll();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            synchronized (lock) {
                                cachedDetail = null;
                                lock.notifyAll();
                            }
                        }
                    });
            try {
                // Releases lock so a callback can set cachedDetail and notify. If the wait throws,
                // the exception is ignored and cachedDetail is returned as it stands.
                lock.wait();
            } catch (Exception e) {
                //ignored
            }
        }
        // Read after the inner lock is released, but still under the method's own monitor, so no
        // other fetchDetail call can overwrite it first.
        return cachedDetail;
    }
}
