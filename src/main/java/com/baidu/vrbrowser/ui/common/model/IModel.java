/*
 * Abstract data source: loadNewData is required, while loadMoreData does nothing by default.
 */
package com.baidu.vrbrowser.ui.common.model;

/**
 * description: 数据模型抽象
 */
public abstract class IModel {
    public abstract void loadNewData(OnModelLoadedListener onLoadedListener);

    public void loadMoreData(OnModelLoadedListener onLoadedListener) {
    }
}
