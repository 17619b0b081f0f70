/*
 * Numbers the Zeus commands 1000 to 1005 and maps each one to the SharedPreferencesKeys entry
 * under which its current version is kept.
 */
package com.baidu.vrbrowser.constant;

public class ZeusCmdIDs {
    // update
    public static final int ZeusCmdID_Update = 1000;
    // hotsite
    public static final int ZeusCmdID_HotSite = 1001;
    // topicList
    public static final int ZeusCmdID_TopicList = 1002;
    // jscloud
    public static final int ZeusCmdID_JSCloud = 1003;
    // uacloud
    public static final int ZeusCmdID_XBaseInfoCloud = 1004;
    //xbase
    public static final int ZeusCmdID_XBaseConfig = 1005;

    /**
     * 根据CMD ID 获取对应的当前版本号
     * @param cmdID cmd ID
     * @return 当前版本号
     */
    public static String getVersionName(int cmdID) {
        // Unknown IDs fall through the switch and return null, so callers must check the result.
        // For example, 1002 returns "TopicListVersion" and 1006 returns null. Note that 1004 maps
        // to a key whose value is "UACloudVersion".
        String versionName = null;
        switch (cmdID) {
            case ZeusCmdIDs.ZeusCmdID_Update :
                versionName = SharedPreferencesKeys.keyUpdaterVersion;
                break;
            case ZeusCmdIDs.ZeusCmdID_HotSite :
                versionName = SharedPreferencesKeys.keyHotSiteVersion;
                break;
            case ZeusCmdIDs.ZeusCmdID_TopicList :
                versionName = SharedPreferencesKeys.keyTopicListVersion;
                break;
            case ZeusCmdIDs.ZeusCmdID_JSCloud :
                versionName = SharedPreferencesKeys.keyJSCloudVersion;
                break;
            case ZeusCmdIDs.ZeusCmdID_XBaseInfoCloud :
                versionName = SharedPreferencesKeys.keyXBaseInfoCloudVersion;
                break;
            case ZeusCmdIDs.ZeusCmdID_XBaseConfig :
                versionName = SharedPreferencesKeys.keyXBaseConfigVersion;
                break;
        }
        return versionName;
    }
}
