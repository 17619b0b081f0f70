/*
 * Names the brand-type view and presenter roles by reusing the common grid contract, adding no
 * members of its own.
 */
package com.baidu.vrbrowser2d.ui.brandzone.brandtype;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface BrandTypeContract {
    interface View extends CommonGridContract.View{}

    interface Presenter extends CommonGridContract.Presenter{}
}
