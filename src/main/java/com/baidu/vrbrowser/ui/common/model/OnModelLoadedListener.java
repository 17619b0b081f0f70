/*
 * Model result callback: only onLoadNewComplete is required, and onLoadMoreComplete does nothing
 * by default.
 */
package com.baidu.vrbrowser.ui.common.model;

import java.util.List;

/**
 * description: 数据监听回调
 */
public abstract class OnModelLoadedListener {
    public abstract void onLoadNewComplete(IModel iModel, String error, List data);

    public void onLoadMoreComplete(IModel iModel, String error, List data) {
    }
}
