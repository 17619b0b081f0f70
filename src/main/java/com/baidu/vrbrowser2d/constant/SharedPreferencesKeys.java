package com.baidu.vrbrowser2d.constant;

/**
 * Values are the stored preference names, so changing one leaves data saved under the old name
 * unread. The version keys are chosen per command by ZeusCmdIDs.getVersionName.
 */
public class SharedPreferencesKeys {
    public static String keyFirstStartedAfterFirstInstall = "FirstStartAfterFirstInstall";
    public static String keyDailySatrtupDate = "DailyStartupTime";

    /**
     * Field names need not match the stored strings; keyDailySatrtupDate stores under
     * "DailyStartupTime".
     */
    public static String keyCacheOnlyWhenWifi = "CacheOnlyWhenWifi"; // set result
    public static String keyGlassBean = "GlassBean"; // set result
    public static String keyScreenSizeMeterBean = "ScreenSizeMeterBean"; // set result
    public static String key3DSceneDistance = "3DSceneDistance"; // setting seekbar result

    public static String keyUpdaterVersion = "UpdaterVersion"; // -1000
    public static String keyHomeTopicListVersion = "HomeTopicListVersion";
    public static String keyHotSiteVersion = "HotSiteVersion"; // -1001

    public static String keyJSCloudVersion = "JSCloudVersion"; // -1003
    public static String keyXBaseConfigVersion = "XBaseConfigVersion"; // -1005

    public static String keyFirstOpen3DVideo = "FirstOpen3DVideo"; // play 3d video for first time
    public static String keyFirstOpenFullVideo = "FirstOpenFullVideo"; // play full video for first time

    public static String keyAccountInfoSex = "AccountInfoSex"; // account sex info
    public static String keyAccountInfoAge = "AccountInfoAge"; // account age info

    public static String keyFirstRequestAudioRecordPermission = "FirstRequestAudioRecordPermission";
    public static String keyFirstOpenGlassSelect = "FirstOpenGlassSelect";
}
