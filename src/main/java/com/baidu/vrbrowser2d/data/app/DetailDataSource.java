package com.baidu.vrbrowser2d.data.app;

import com.baidu.vrbrowser.common.bean.AppDetailBean;

/**
 * 详情接口, 获取详情的数据
 */
public interface DetailDataSource {
    /**
     * 获取应用详情内容
     *
     * @param data 依赖的应用数据
     * @return 应用详情类
     */
    AppDetailBean getAppDetail(int data);
}
