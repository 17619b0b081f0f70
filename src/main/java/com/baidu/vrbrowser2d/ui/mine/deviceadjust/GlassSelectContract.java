/*
 * Links the glass selection screens to their presenter: after requestGlassInfo, the view receives
 * a name list plus a name-to-bean map through setAdapter.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

import java.util.HashMap;
import java.util.List;

/**
 * 眼镜选择类
 */

public interface GlassSelectContract {

    interface View extends BaseView<Presenter> {

        void setAdapter(List data, HashMap glassInfo);
    }

    interface Presenter extends BasePresenter {
        void requestGlassInfo();
    }
}
