/*
 * Holds the process-wide heartbeat models and handlers in static fields and creates them in init,
 * which has to run before any field is read, since all of them start out null. The two list cache
 * models are created in every process, while the global config handler, the two download-to-local
 * handlers and the group config handler exist only in the main process and stay null elsewhere.
 */
package com.baidu.vrbrowser.common.cachemodel.zeusmodel;

import com.baidu.vrbrowser.common.bean.SiteBean;
import com.baidu.vrbrowser.common.bean.TopicDetailBean;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.zeusresponsehandler.CloudDownloadToLocalHandler;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.google.gson.reflect.TypeToken;

public class HeartbeatModels {
    /**
     * vrbrowser 热门站点列表
     */
    public static ZeusCacheModel sHotSiteModel;
    /**
     * topic列表
     */
    public static ZeusCacheModel sTopicIDListModel;
    /**
     * 心跳cloud js地址
     */
    public static CloudDownloadToLocalHandler sXBaseJSCloudHandler;
    /**
     * X-Base基础配置更新地址
     */
    public static CloudDownloadToLocalHandler sXBaseConfigCloudHandler;
    /**
     * 缓存一些更新配置
     */
    public static CloudGlobalConfigHandler sCloudGlobalConfigHandler;
    /**
     * qq群
     */
    public static QQGroupCloudHander sQQGroupCloudHander;

    /**
     * 初始化心跳相关的Model，部分仅在主进程创建
     */
    public static void init() {
        // Each model gets its own command id and cache file, so the hot-site and topic lists are
        // cached separately.
        sHotSiteModel = new ZeusCacheModel(ZeusCmdIDs.ZeusCmdID_HotSite, new TypeToken<APIBean<SiteBean>>() {
        }, SiteBean.class, "homeHotSites.json");
        sTopicIDListModel = new ZeusCacheModel(ZeusCmdIDs.ZeusCmdID_TopicList, new TypeToken<APIBean<TopicDetailBean>>() {
        }, TopicDetailBean.class, "homeTopicList.json");

        ProcessUtils.ProcessType processType = ProcessUtils.getCurrentProcessType();
        // Code running in other processes must null-check the four handlers below before using
        // them.
        if (processType == ProcessUtils.ProcessType.kProcessTypeMain) {
            sCloudGlobalConfigHandler = new CloudGlobalConfigHandler(ZeusCmdIDs.ZeusCmdID_GlobalConfig);
            sXBaseJSCloudHandler = new CloudDownloadToLocalHandler(ZeusCmdIDs.ZeusCmdID_XBaseJSCloud, "jscloud", UtilsConst.jsCloudFile);
            sXBaseConfigCloudHandler = new CloudDownloadToLocalHandler(ZeusCmdIDs.ZeusCmdID_XBaseConfig, "XBaseCloudConfig", UtilsConst.xbaseConfigFilePath);
            sQQGroupCloudHander = new QQGroupCloudHander(ZeusCmdIDs.ZeusCmdID_QQGroupConfig);
        }
    }
}
