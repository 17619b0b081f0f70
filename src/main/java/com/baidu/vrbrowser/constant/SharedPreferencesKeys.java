package com.baidu.vrbrowser.constant;

/**
 * Preference键值
 */

public class SharedPreferencesKeys {
    // 判断是否安装应用后是第一次启动
    public static String keyFirstStartedAfterFirstInstall = "FirstStartAfterFirstInstall";

    // 每日启动日期
    public static String keyDailySatrtupDate = "DailyStartupTime";

    // 只有在wifi条件下才自动缓存视频
    public static String keyCacheOnlyWhenWifi = "CacheOnlyWhenWifi";

    // 眼镜配置
    public static String keyGlassBean = "GlassBean";

    // 设备配置
    public static String keyScreenSizeMeterBean = "ScreenSizeMeterBean";

    // 3D球面缩放距离
    public static String key3DSceneDistance = "3DSceneDistance";

    // 云端最新版本信息版本号
    public static String keyUpdaterVersion = "UpdaterVersion";
    // 首页热点数据的版本号
    public static String keyHomeTopicListVersion = "HomeTopicListVersion";
    // 热点站点的版本信息
    public static String keyHotSiteVersion = "HotSiteVersion";
    // 主题列表的版本信息
    public static String keyTopicListVersion = "TopicListVersion";
    // JS开关列表版本信息
    public static String keyJSCloudVersion = "JSCloudVersion";
    // UA的版本信息
    public static String keyXBaseInfoCloudVersion = "UACloudVersion";
    // XBase配置的版本号
    public static String keyXBaseConfigVersion = "XBaseConfigVersion";

}
