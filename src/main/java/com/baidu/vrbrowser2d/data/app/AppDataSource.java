package com.baidu.vrbrowser2d.data.app;

import java.util.List;

/**
 * 应用数据源接口, 用于分发应用数据.
 */
public interface AppDataSource<T> {
    /**
     * 获取数据
     *
     * @return 应用数据
     */
    List<T> getApps();

    /**
     * 获取缓存的应用列表
     *
     * @return 应用信息
     */
    List<T> getCachedApps();

    /**
     * 判断缓存数据是否有效
     *
     * @return true: 缓存的应用可用, 否则不可用
     */
    boolean cacheDataAvailable();

    /**
     * 获取更多数据
     */
    void loadMoreApps();

    /**
     * 根据位置获取应用信息
     *
     * @param position 数据位置
     * @return 数据实体
     */
    T getApp(int position);

    /**
     * 刷新缓存
     */
    void refreshCache();

    /**
     * 添加应用信息观察者
     *
     * @param observer 观察者
     */
    boolean addContentObserver(AppDataSourceObserver observer);

    /**
     * 移除应用信息观察者
     *
     * @param observer 观察者
     */
    void removeContentObserver(AppDataSourceObserver observer);

    /**
     * 应用数据源观察者接口
     */
    interface AppDataSourceObserver {
        /**
         * Carries no payload, so an observer must read the data again through getApps,
         * getCachedApps or getApp after it is notified.
         */
        void onChanged();
    }
}
