package com.baidu.vrbrowser.appmodel.model.app;

import com.baidu.vrbrowser.common.bean.AppDetailBean;

import java.util.List;

/**
 * Manages app download tasks keyed by app id. Registered observers are told about adds, removals
 * and status changes.
 */
public interface IAppDownloadManager {
    /**
     * 添加下载任务, 本地下载列表 数据库 , 并设置监听该下载任务的状态变化
     *
     * @param appDetailInfo
     * @return result
     */
    AppDownloadTask addTask(AppDetailBean appDetailInfo);

    /**
     * 将下载任务从 本地下载列表 ， 数据库 ，本地缓存文件中移除，并且删除跟该下载任务的监听
     *
     * @param id
     * @return result
     */
    boolean removeTask(int id);

    /**
     * 返回所有下载任务
     *
     * @return result
     */
    List<AppDownloadTask> getTasks();

    /**
     * 根据id返回下载任务
     *
     * @return result
     */
    AppDownloadTask getTask(int id);

    /**
     * 添加下载任务监听器
     *
     * @param observer
     */
    boolean addDownloadTaskObserver(IAppDownloadTaskObserver observer);

    /**
     * 删除下载任务监听器
     *
     * @param observer
     */
    void removeDownloadTaskObserver(IAppDownloadTaskObserver observer);

    /**
     * @param id downloadTask id
     */
    void startDownload(int id);

    /**
     * @param id downloadTask id
     */
    void stopDownload(int id);

    /**
     * 发出一个通知, 更新数据
     */
    void notifyOnce();

    /**
     * AppDownloadManager passes the bean held by the task itself, so observers see its current
     * status rather than a snapshot.
     */
    interface IAppDownloadTaskObserver {
        void onTaskAdd(AppDetailBean appDetailBean);

        void onTaskRemove(AppDetailBean appDetailBean);

        void onTaskChange(AppDetailBean appDetailBean);
    }

}
