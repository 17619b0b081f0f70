/*
 * Contract for storing and reading the user's VR glasses and screen size settings, and for
 * exposing them as JSON; implementations start with init.
 */
package com.baidu.vrbrowser.common.userdeviceconfig;

import com.baidu.sw.library.app.BaseModel;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.common.bean.ScreenSizeMeterBean;

public interface UserDeviceConfig extends BaseModel {

    void saveGlassInfoToLocal(GlassBean glassBean);

    void saveScreenSize(double l, double w, boolean isScreenSelected, String strLength, String strWidth);

    void saveScreenSize(double screenInch, boolean isScreenSelected, String strInch);

    String getDeviceInfoJson();

    String getGlassInfoJson();

    ScreenSizeMeterBean getScreenSizeMeterBean();

    GlassBean getGlassBean();
}
