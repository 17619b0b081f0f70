/*
 * Video grid roles reuse the common grid contract unchanged, adding only a no-network toast on the
 * view.
 */
package com.baidu.vrbrowser2d.ui.home.videogrid;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface VideoGridContract {

    interface Presenter extends CommonGridContract.Presenter {
    }

    interface View extends CommonGridContract.View {
        void toastNoNetwork();
    }
}
