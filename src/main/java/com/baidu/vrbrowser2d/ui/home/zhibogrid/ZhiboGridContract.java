/*
 * Live grid roles, identical to the common grid contract with no additions.
 */
package com.baidu.vrbrowser2d.ui.home.zhibogrid;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface ZhiboGridContract {

    interface Presenter extends CommonGridContract.Presenter{
    }

    interface  View extends CommonGridContract.View{
    }
}
