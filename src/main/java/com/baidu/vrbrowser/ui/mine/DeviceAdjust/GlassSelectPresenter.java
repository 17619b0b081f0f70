/*
 * Fetches glass names and per-glass details through DownloadManager and hands the results to a
 * view it holds weakly. Both requests are asynchronous. A callback drops its result when the view
 * was null at construction or has since been collected. getGlassInfo still saves the details
 * through DeviceInfoPresenter before that check, so they are stored even when no view is told.
 */
package com.baidu.vrbrowser.ui.mine.DeviceAdjust;

import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.bean.APIBean;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser.ui.mine.DeviceInfoPresenter;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.List;

public class GlassSelectPresenter implements GlassSelectContract.Presenter {
    /**
     * Weak so that a pending download doesn't keep a finished activity alive; stays null if the
     * constructor got null.
     */
    private WeakReference<GlassSelectContract.View> mView;

    public GlassSelectPresenter(GlassSelectContract.View view) {
        if (view != null) {
            mView = new WeakReference<>(view);
        }
    }

    @Override
    public void start() {

    }

    @Override
    public void getGlassNameList() {
        DownloadManager.getInstance().DownloadAPI(Const.hmd_names_url, new
                TypeToken<APIBean<String>>() {
                }.getType(), new DownloadManager.OnListDownloadCallback<String>() {
            @Override
            public void onSuccess(List<String> response) {
                if (mView != null && mView.get() != null) {
                    mView.get().setAdapter(response);
                }
            }
        });
    }

    @Override
    public void getGlassInfo(String name, final boolean isClosedByUser) {
        // URL-encoded so names with spaces or non-ASCII characters fit the query; for example, a
        // space becomes +. If encoding throws, the raw name is appended unchanged.
        String encodeName = name;
        try {
            encodeName = URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        DownloadManager.getInstance().DownloadAPIObject(Const.hmd_info_url + encodeName, new TypeToken<APIObjectBean<GlassBean>>() {
        }.getType(), new DownloadManager.OnObjectDownloadCallback<GlassBean>() {
            @Override
            public void onSuccess(GlassBean response) {
                DeviceInfoPresenter.getInstance().saveGlassInfoToLocal(response);
                // isClosedByUser true means the caller is leaving the screen, so the details are
                // saved but the view is not told to start adjustment.
                if (!isClosedByUser && mView != null && mView.get() != null) {
                    mView.get().onGetGlassInfo(response);
                }
            }
        });
    }


}
