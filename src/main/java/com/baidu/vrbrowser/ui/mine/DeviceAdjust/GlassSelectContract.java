/*
 * Pairs the glass picker screens with their presenter: the view asks for names and details, and
 * receives them through setAdapter and onGetGlassInfo.
 */
package com.baidu.vrbrowser.ui.mine.DeviceAdjust;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser.common.bean.GlassBean;

import java.util.List;

public interface GlassSelectContract {

    interface Presenter extends BasePresenter {
        void getGlassNameList();

        void getGlassInfo(String name, boolean isClosedByUser);
    }

    interface View extends BaseView<Presenter> {
        void setAdapter(List<String> glassNames);

        void onGetGlassInfo(GlassBean glassBean);
    }
}
