/*
 * Callback through which the brand detail presenter pushes loaded brand information to the screen.
 */
package com.baidu.vrbrowser2d.ui.brandzone;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;

/**
 * 详情界面，品牌信息展示模块的View
 */
public interface BrandDetailView {
    void updateBrandInfo(VideoDetailBean detailBean);
}
