/*
 * Models must implement loadNewData; loadMoreData does nothing unless overridden.
 */
package com.baidu.vrbrowser2d.ui.common.model;

public abstract class IModel {

    public abstract void loadNewData(final OnModelLoadedListener onLoadedListener);

    public void loadMoreData(final OnModelLoadedListener onLoadedListener) {}

}
