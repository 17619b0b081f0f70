/*
 * Holds the string keys under which StartupHelper and other code store settings and first-use
 * flags in shared preferences. The fields are static but not final. An assignment elsewhere would
 * therefore change the key that every later read and write uses. Changing a key's value orphans
 * data already saved under the old name.
 */
package com.baidu.vrbrowser.utils.constant;

public class SharedPreferencesKeys {
    //是否第一安装首次启动
    public static String keyFirstStartedAfterFirstInstall = "FirstStartAfterFirstInstall";
    //每日首次启动时间
    public static String keyDailyStartupDate = "DailyStartupTime";
    //每日启动次数
    public static String keyDailyStartupCount = "DailyStartupCount";
    //首次启动时间 yyyy-MM-dd HH:mm:ss
    public static String KeyFirstStartupTime = "FirstStartupTime";
    //是否是第一次启动
    public static String KeyIsFirstStartup = "IsFirstStartup";
    //只在wifi下才缓存视频
    public static String keyCacheOnlyWhenWifi = "CacheOnlyWhenWifi";
    //3D场景视距
    public static String key3DSceneDistance = "3DSceneDistance";
    //首次观看3D视频
    public static String keyFirstOpen3DVideo = "FirstOpen3DVideo";
    //首次观看全景视频
    public static String keyFirstOpenFullVideo = "FirstOpenFullVideo";
    //首次请求麦克风录音权限
    public static String keyFirstRequestAudioRecordPermission = "FirstRequestAudioRecordPermission";
    //首次打开眼镜选择列表
    public static String keyFirstOpenGlassSelect = "FirstOpenGlassSelect";
    //屏幕尺寸
    public static String keyScreenSizeMeterBean = "ScreenSizeMeterBean";
    //眼镜信息Bean
    public static String keyGlassBean = "GlassBean";
    //性别帐号信息
    public static String keyAccountInfoSex = "AccountInfoSex";
    public static String keyAccountInfoAge = "AccountInfoAge";
    //客服QQ群
    public static String keyQQGroup = "QQGroup";
    //客服QQ群加群URL
    public static String keyQQGroupJoinUrl = "QQGroupJoinUrl";
    //WEBVIEW跳转2D窗口配置
    public static String keyWebviewJumpConfig = "WebviewJumpDisable2D";
}
