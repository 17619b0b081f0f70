/*
 * Creates app-wide cache models and cloud download handlers and keeps them in static fields, which
 * stay null until init runs. The two cache models are built in every process. The two cloud
 * handlers are built only when the current process name matches the main process name, so in other
 * processes they stay null. Each object is given its command ID and that ID's version name from
 * ZeusCmdIDs.
 */
package com.baidu.vrbrowser2d;

import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.bean.APIBean;
import com.baidu.vrbrowser.common.bean.SiteBean;
import com.baidu.vrbrowser2d.bean.TopicListBean;
import com.baidu.vrbrowser2d.constant.ZeusCmdIDs;
import com.baidu.vrbrowser2d.ui.ZeusResponseHandler.CloudDownloadToLocalHandler;
import com.baidu.vrbrowser2d.ui.common.model.ZeusCacheModel;
import com.google.gson.reflect.TypeToken;

public class HeartbeatModels {

    public static ZeusCacheModel sHotSiteModel;
    public static ZeusCacheModel sTopicIDListModel;
    /** XBase js cloud */
    public static CloudDownloadToLocalHandler sXBaseJSCloudHandler;
    /** XBase cloud config */
    public static CloudDownloadToLocalHandler sXBaseConfigCloudHandler;

    static public void init() {
        // The anonymous TypeToken subclass keeps the full generic type APIBean<SiteBean> available
        // at runtime despite erasure, which a plain class literal could not do.
        sHotSiteModel = new ZeusCacheModel(ZeusCmdIDs.ZeusCmdID_HotSite,
                new TypeToken<APIBean<SiteBean>>() {
                }, SiteBean.class, "homeHotSites.json", ZeusCmdIDs
                .getVersionName(ZeusCmdIDs.ZeusCmdID_HotSite));

        sTopicIDListModel = new ZeusCacheModel(ZeusCmdIDs.ZeusCmdID_TopicList,
                new TypeToken<APIBean<TopicListBean>>() {
                }, TopicListBean.class, "homeTopicList.json", ZeusCmdIDs
                .getVersionName(ZeusCmdIDs.ZeusCmdID_TopicList)
        );

        // The name may be null when the process is not found. TextUtils.equals would also return
        // false for null, so the explicit null test only short-circuits.
        String curProcessName =
                ProcessUtils.getProcessName(PresenterManager.getSingletonApplicationPresenter()
                        .getApplicationContext());
        // The cloud handlers are only created in the main (2D) process
        if (curProcessName != null && TextUtils.equals(curProcessName, "com.baidu.vrbrowser")) {
            LogUtils.d("HeartbeatModels", "init only in 2D, curProcessName: " + curProcessName);
            sXBaseJSCloudHandler = new CloudDownloadToLocalHandler(ZeusCmdIDs.ZeusCmdID_XBaseJSCloud, "jscloud", ZeusCmdIDs
                    .getVersionName(ZeusCmdIDs.ZeusCmdID_XBaseJSCloud), Const.jsCloudFile);
            sXBaseConfigCloudHandler = new CloudDownloadToLocalHandler(ZeusCmdIDs.ZeusCmdID_XBaseConfig,
                    "XBaseCloudConfig", ZeusCmdIDs.getVersionName(ZeusCmdIDs.ZeusCmdID_XBaseConfig), Const.xbaseConfigFilePath);
        }
    }
}
