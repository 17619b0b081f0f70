package com.baidu.sw.library.adapter;

import android.content.Context;

import java.util.List;

/**
 * List adapter with one row layout, as CommonAdapter: subclasses fill a row in holdItem.
 */
public abstract class BaseAbsAdapter<T> extends CommonAdapter<T> {

    public BaseAbsAdapter(Context context, List<T> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, T item) {
        holdItem(holder, item);
    }

    public abstract void holdItem(ViewHolder holder, T item);
}
