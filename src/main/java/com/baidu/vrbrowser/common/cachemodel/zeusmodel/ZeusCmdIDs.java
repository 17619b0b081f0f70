/*
 * Integer command ids that heartbeat handlers and models register under, passed to their
 * constructors in HeartbeatModels.init.
 */
package com.baidu.vrbrowser.common.cachemodel.zeusmodel;

/**
 * 心跳CMD定义
 */

public class ZeusCmdIDs {
    /**
     * 更新commandID
     */
    public final static int ZeusCmdID_Update = 1000;
    /**
     * 热门站点commandID
     */
    public final static int ZeusCmdID_HotSite = 1001;

    /**
     * topic列表commandID
     */
    public final static int ZeusCmdID_TopicList = 1002;

    /**
     * XBASE JS 更新commandID
     */
    public final static int ZeusCmdID_XBaseJSCloud = 1003;

    /**
     * XBASE配置更新commandID
     */
    public final static int ZeusCmdID_XBaseConfig = 1005;

    public final static int ZeusCmdID_OperationInfoConfig = 1010;

    /**
     * Given to the group config handler in HeartbeatModels.init.
     */
    public final static int ZeusCmdID_QQGroupConfig = 1009;

    /**
     * Given to CloudGlobalConfigHandler in HeartbeatModels.init.
     */
    public final static int ZeusCmdID_GlobalConfig = 1011;
}
