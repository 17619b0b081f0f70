/*
 * Callback for model results: load-new is required, and load-more has an empty default.
 */
package com.baidu.vrbrowser2d.ui.common.model;

import java.util.List;

public abstract class OnModelLoadedListener {


    public abstract void onLoadNewComplete(IModel model, String errorMessage, List list);
    public void onLoadMoreComplete(IModel model, String errorMessage, List list) {}
}
