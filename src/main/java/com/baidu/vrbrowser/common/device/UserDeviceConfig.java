/*
 * Declares the lifecycle-bound store for the user's screen size, screen orientation and glass
 * settings: save methods record values, getters return what is held, and two methods render held
 * data as JSON strings.
 */
package com.baidu.vrbrowser.common.device;

import com.baidu.sw.library.base.Lifecycle;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.common.bean.ScreenSizeMeterBean;

public interface UserDeviceConfig extends Lifecycle {

    void saveScreenSize(double screenWidth, double screenHeight, boolean isScreenSelected, String strWidth, String strHeight);

    void saveScreenInch(double screenInch, boolean isScreenSelected, String strInch);

    void saveScreenOrientation(int orientation);

    void saveGlassBean(GlassBean glassBean);

    String getGlassInfoJson();

    String getDeviceInfoJson();

    ScreenSizeMeterBean getScreenSize();

    GlassBean getGlassBean();

    int getScreenOrientation();

}
