/*
 * Fetches the glass parameter list from the online resource manager and hands it to the view as a
 * list of names plus a map keyed by name. The view is held weakly and checked inside the callback,
 * so a screen that has gone away receives nothing. Only the success callback is handled. A null
 * response is logged and the view is not updated.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlassSelectPresenter implements GlassSelectContract.Presenter {

    /**
     * Null when constructed with a null view, in which case every response is dropped.
     */
    private WeakReference<GlassSelectContract.View> mView;
    //存放所有眼镜名称的动态数组
    private List<String> mGlassNames = new ArrayList<String>();

    public GlassSelectPresenter(GlassSelectContract.View view) {
        if (view != null) {
            this.mView = new WeakReference<>(view);
        }
    }

    @Override
    public void start() {}

    @Override
    public void requestGlassInfo() {

        //请求服务器获取眼镜型号信息
        CommonModelEntry.getInstance().getOnlineResourceManager().getGlassParamList(
                new OnlineResourceManager.ListRequestCallback<GlassBean>() {
                    @Override
                    public void onSuccess(List<GlassBean> response) {
                        if (null != response) {
                            mGlassNames = new ArrayList<String>();
                            HashMap<String, GlassBean> glassDetailInfoMap = new HashMap<String, GlassBean>();
                            for (int i = 0; i < response.size(); i++) {
                                mGlassNames.add(response.get(i).getName());
                                // With duplicate names the list keeps each entry but the map keeps
                                // the last bean. For example, two beans named X give two X rows
                                // that both resolve to the second bean.
                                glassDetailInfoMap.put(response.get(i).getName(), response.get(i));
                            }
                            if (mView != null && mView.get() != null) {
                                // The view receives this presenter's mGlassNames list itself, built
                                // fresh for this response.
                                mView.get().setAdapter(mGlassNames, glassDetailInfoMap);
                            }
                        } else {
                            LogUtils.d("GlassSelectPresenter", "requestGlassInfo response is null");
                        }
                    }
                });
    }
}
