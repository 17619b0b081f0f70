/*
 * Lets a caller look up one app's detail record by its integer id.
 */
package com.baidu.vrbrowser.appmodel.model.app;

import com.baidu.vrbrowser.common.bean.AppDetailBean;

public interface DetailDataSource {
    /**
     * @param id app  id
     */
    AppDetailBean getAppDetail(int id);
}
