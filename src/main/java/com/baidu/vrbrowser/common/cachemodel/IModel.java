/*
 * Base for data models: subclasses must implement loadNewData, while loadMoreData does nothing
 * unless overridden.
 */
package com.baidu.vrbrowser.common.cachemodel;

/**
 * 抽象model类，所有具体model需要实现此类
 */
public abstract class IModel{

    public abstract void loadNewData(OnModelLoadedListener listener);
    public void loadMoreData(OnModelLoadedListener listener){};
}
