package com.baidu.vrbrowser.appmodel.model.app;

import java.util.List;

/**
 * Source of app items of type T. Observers registered here are told through onChanged when the
 * content changes.
 */
public interface AppDataSource<T> {

    /**
     * 本地是否已经缓存有APP数据
     *
     * @return 本地已经缓存了数据则返回true, 否则返回false
     */
    boolean cacheDataAvailable();

    /**
     * 刷新APP数据源内容
     */
    void refreshCache();

    /**
     * 向数据源拉取更多的APP
     */
    void loadMoreApps();

    /**
     * 根据索引获取对应的APP项
     *
     * @param index APP的索引
     * @return 索引对应的APP项
     */
    T getApp(int index);

    /**
     * 向数据源中添加一个数据可用性观察者
     */
    boolean addContentObserver(AppDataSourceObserver observer);

    /**
     * 从数据源中移除一个数据可用性观察者
     *
     * @param observer 要移除的观察者
     */
    void removeContentObserver(AppDataSourceObserver observer);

    /**
     * 获取APP缓存
     */
    List<T> getCachedApps();

    /**
     * 直接获取APP列表
     */
    List<T> getApps();

    /**
     * The callback carries no data, so an observer reads the new state back from the source.
     */
    interface AppDataSourceObserver {
        void onChanged();
    }

}
