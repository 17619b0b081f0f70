/*
 * Fetches the brand list from the online resource manager and passes any non-null result to the
 * view. The view is held through a weak reference, so a pending request does not keep it
 * reachable.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.BrandList;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;

import java.lang.ref.WeakReference;
import java.util.List;

public class GlassSelectPresenterImpl implements GlassSelectContract.GlassSelectPresenter {

    /**
     * Null when the constructor got a null view; every loaded list is then dropped.
     */
    private WeakReference<GlassSelectContract.GlassSelectView> viewRef;

    public GlassSelectPresenterImpl(GlassSelectContract.GlassSelectView view) {
        if (view != null) {
            viewRef = new WeakReference<>(view);
        }
    }

    @Override
    public void loadGlassInfo() {
        // The callback handles only success, so the view is told nothing when loading fails.
        CommonModelEntry.getInstance().getOnlineResourceManager().loadBrandList(
                new OnlineResourceApi.ListCallback<BrandList>() {
                    @Override
                    public void onSuccess(List<BrandList> response) {
                        if (response != null) {
                            if (viewRef != null && viewRef.get() != null) {
                                viewRef.get().showGlassInfo(response);
                            }
                        } else {
                            // A null response is only logged, and the view keeps whatever it
                            // showed before.
                            Logger.debug("DeviceAdjustPresenter", "requestGlassInfo response is null");
                        }

                    }

                });
    }

    @Override
    public void release() {

    }
}
