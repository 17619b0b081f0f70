/*
 * Declares a manager of app download tasks keyed by an integer task id: a task is created from an
 * AppDetailBean, then started, stopped, fetched or removed, while registered observers hear of
 * additions, removals and changes through the affected detail bean.
 */
package com.baidu.vrbrowser2d.data.app;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser2d.ui.app.AppDownloadTask;

import java.util.List;

public interface IAppDownloadManager {

    void notifyOnce();

    AppDownloadTask addTask(AppDetailBean appDetailBean);

    boolean removeTask(int taskId);

    void startDownload(int taskId);

    void stopDownload(int taskId);

    AppDownloadTask getTask(int taskId);

    List<AppDownloadTask> getTasks();

    boolean addDownloadTaskObserver(IAppDownloadTaskObserver observer);

    void removeDownloadTaskObserver(IAppDownloadTaskObserver observer);

    interface IAppDownloadTaskObserver {
        void onTaskChange(AppDetailBean detailBean);

        void onTaskAdd(AppDetailBean detailBean);

        void onTaskRemove(AppDetailBean detailBean);
    }
}
