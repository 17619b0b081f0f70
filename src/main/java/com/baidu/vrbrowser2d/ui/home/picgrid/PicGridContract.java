/*
 * Declares the picture grid's view and presenter contracts, which add nothing to the common grid
 * ones.
 */
package com.baidu.vrbrowser2d.ui.home.picgrid;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface PicGridContract {

    public interface View extends CommonGridContract.View {

    }

    public interface Presenter extends CommonGridContract.Presenter {

    }
}
