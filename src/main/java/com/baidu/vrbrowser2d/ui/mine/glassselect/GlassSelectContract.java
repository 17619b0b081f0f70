/*
 * Declares the two roles of glass selection: a view that shows a list of BrandList entries and a
 * presenter that loads that list when asked.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import com.baidu.sw.library.base.Releasable;
import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.vrbrowser.common.bean.BrandList;

import java.util.List;

public interface GlassSelectContract {

    interface GlassSelectView extends PresenterBindable<GlassSelectPresenter> {


        void showGlassInfo(List<BrandList> glassInfoList);

    }

    interface GlassSelectPresenter extends Releasable {
        void loadGlassInfo();
    }
}
