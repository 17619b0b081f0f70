/*
 * Result callback; CacheModel passes itself, a null message and the parsed list, or null when
 * nothing loaded.
 */
package com.baidu.vrbrowser.common.cachemodel;

import java.util.List;

/**
 * model加载数据完成后监听
 */
public abstract class OnModelLoadedListener {
    public abstract void onLoadNewComplete(IModel model, String message, List newsList);
    public void onLoadMoreComplete(IModel model, String message, List newsList){};
}
