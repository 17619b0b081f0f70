/*
 * Declares the film grid's view and presenter contracts; the view adds only a no-network toast to
 * the common grid view.
 */
package com.baidu.vrbrowser2d.ui.home.filmgrid;

import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridContract;

public interface FilmGridContract {

    public interface View extends CommonGridContract.View {
        void toastNoNetwork();
    }

    public interface Presenter extends CommonGridContract.Presenter {

    }

}
