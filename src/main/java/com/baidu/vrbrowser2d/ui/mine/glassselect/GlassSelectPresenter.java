/*
 * Presenter that fetches the list of glass parameter beans from the online resource manager and
 * hands the view a list of names plus a name-to-bean map. The view is held weakly, so a view that
 * has been collected, or a null view given at construction, simply receives nothing. Results
 * arrive only through the asynchronous success callback. No failure path is handled here.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlassSelectPresenter implements GlassSelectContract.Presenter {
    private List<String> mGlassNames;
    /**
     * Stays null when the constructor receives a null view, and the success callback checks for
     * that case.
     */
    private WeakReference<GlassSelectContract.View> mView;

    public GlassSelectPresenter(GlassSelectContract.View view) {
        mGlassNames = new ArrayList<>();
        if (view != null) {
            mView = new WeakReference<>(view);
        }
    }

    @Override
    public void requestGlassInfo() {
        CommonModelEntry.getInstance().getOnlineResourceManager()
                .getGlassParamList(new OnlineResourceManager.ListRequestCallback<GlassBean>() {
                    @Override
                    public void onSuccess(List<GlassBean> response) {
                        if (response != null) {
                            // Each successful response replaces the name list rather than
                            // appending to it. An empty response still reaches the view as an
                            // empty list and an empty map.
                            mGlassNames = new ArrayList<>();
                            HashMap<String, GlassBean> glassDetailInfoMap = new HashMap<>();
                            for (int i = 0; i < response.size(); i++) {
                                mGlassNames.add(response.get(i).getName());
                                // When names repeat, the list keeps every occurrence but the map
                                // keeps only the last bean under that name. For example, names [A,
                                // B, A] give a list of three entries and a map of two keys, with A
                                // pointing to the third bean.
                                glassDetailInfoMap.put(response.get(i).getName(), response.get(i));
                            }
                            if (mView != null && mView.get() != null){
                                mView.get().setAdapter(mGlassNames, glassDetailInfoMap);
                            }
                        } else {
                            // A null response is only logged, and the view keeps whatever adapter
                            // it had before.
                            LogUtils.d("DeviceAdjustPresenter", "requestGlassInfo response is null");
                        }
                    }
                });
    }

    @Override
    public void start() {
    }
}
