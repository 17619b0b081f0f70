package com.baidu.vrbrowser.utils.constants;

/**
 * Setting keys. The values are what is stored; those shared with SharedPreferencesKeys keep the
 * same text, so both read the same setting.
 */
public interface PrefKeys {
    String cacheOnlyWhenWifi = "CacheOnlyWhenWifi";
    String firstOpen3DVideo = "FirstOpen3DVideo";
    String firstOpenFullVideo = "FirstOpenFullVideo";
    String firstRequestAudioRecordPermission = "FirstRequestAudioRecordPermission";
    String firstOpenGlassSelect = "FirstOpenGlassSelect";
    String screenSizeMeterBean = "ScreenSizeMeterBean";
    String glassBean = "GlassBean";

    String developmentTool = "developmentTool";
    String firstCheckGyro = "firstCheckGyro";
    String lastActiveActionTimestamp = "lastActiveActionTimestamp";
    String newUserFirstRequestFeeds = "newUserFirstRequestFeeds";
    String openFeedPanorama = "openFeedPanorama";
    String openVideoRecommend = "openVideoRecommend";
    String pageListConfigLocal = "pageListConfigLocal";
    /**
     * Also the key name of the page list config that the heartbeat delivers.
     */
    String pageListConfigV2 = "pageListConfigV2";
    String screenOrientationTag = "screenOrientationTag";
}
