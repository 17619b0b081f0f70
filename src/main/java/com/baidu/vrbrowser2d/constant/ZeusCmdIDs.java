/*
 * Maps command ids used with a Zeus server to the SharedPreferences key under which the matching
 * version is stored. getVersionName is the lookup. The ids 1000, 1001, 1002, 1003 and 1005 each
 * map to one key in SharedPreferencesKeys, and any other id, such as 1004, yields null.
 */
package com.baidu.vrbrowser2d.constant;

/**
 * Zeus server cmd ids
 */

public class ZeusCmdIDs {
    public static final int ZeusCmdID_Update = 1000;
    public static final int ZeusCmdID_HotSite = 1001;
    public static final int ZeusCmdID_TopicList = 1002;
    public static final int ZeusCmdID_XBaseJSCloud = 1003;
    public static final int ZeusCmdID_XBaseConfig = 1005;


    // Get proper version name for zeus server
    // return null if cmd id is not matched.
    public static String getVersionName(int cmdID) {
        // Starts null so the empty default branch returns null; for example getVersionName(1002)
        // returns "HomeTopicListVersion", while getVersionName(7) returns null.
        String versionName = null;
        switch (cmdID) {
            case ZeusCmdID_Update:
                versionName = SharedPreferencesKeys.keyUpdaterVersion;
                break;
            case ZeusCmdID_HotSite:
                versionName = SharedPreferencesKeys.keyHotSiteVersion;
                break;
            case ZeusCmdID_TopicList:
                versionName = SharedPreferencesKeys.keyHomeTopicListVersion;
                break;
            case ZeusCmdID_XBaseJSCloud:
                versionName = SharedPreferencesKeys.keyJSCloudVersion;
                break;
            case ZeusCmdID_XBaseConfig:
                versionName = SharedPreferencesKeys.keyXBaseConfigVersion;
                break;
            default:
        }
        return versionName;
    }
}
