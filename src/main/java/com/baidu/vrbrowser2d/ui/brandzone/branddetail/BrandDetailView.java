/*
 * Callback through which a brand detail screen receives the loaded brand information.
 */
package com.baidu.vrbrowser2d.ui.brandzone.branddetail;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;

public interface BrandDetailView {
    void updateBrandInfo(VideoDetailBean videoDetailBean);
}
