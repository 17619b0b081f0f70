/*
 * Shared constant values used across the app: numbered short codes, error messages, JSON keys,
 * date bounds, fixed storage paths and cache file names.
 */
package com.baidu.vrbrowser.common.constants;

public interface AppConstants {

    /**
     * Codes named only by their numbers. Each one's value equals its numeric suffix.
     */
    public static final short  STATE_0       = 0;
    public static final short  STATE_1      = 1;
    public static final short  STATE_2       = 2;
    public static final short  STATE_3     = 3;
    public static final short  STATE_4     = 4;
    public static final short  STATE_5       = 5;
    public static final short  STATE_6    = 6;
    public static final short  MODE_0     =0;
    public static final short  MODE_1   =1;
    public static final short  MODE_2   =2;
    public static final short  CODE_5 = 5;
    public static final short  LEVEL_0    =0;
    public static final short LEVEL_1     =1;
    public static final short LEVEL_2     =2;
    public static final short  LEVEL_3     =3;
    public static final short  LEVEL_4     =4;
    public static final short  LEVEL_5   =5;
    public static final short  LEVEL_6     =6;

    /**
     * Error message texts for configuration and JSON parsing failures.
     */
    public static final String ERROR_KV_CONFIG_MULTIPLE = "KVConfig contains multiple KeyValue";
    public static final String ERROR_OPERATION_JSON_PARSE = "OperationInfo Json Parse Failed";
    public static final String ERROR_OPERATION_JSON_CONVERT = "OperationInfo Json convert to bean Failed";

    /**
     * Both bounds share the yyyy-MM-dd HH:mm:ss pattern with four-digit years, so they also order
     * correctly when compared as plain strings.
     */
    public static final String MIN_DATE_TIME = "1970-01-01 00:00:00";
    public static final String MAX_DATE_TIME = "2970-01-01 00:00:00";

    /**
     * An Android asset URL that points to a jpg bundled in the app's assets.
     */
    public static final String DEFAULT_ICON_URL = "file:///android_asset/bookmark_default_icon.jpg";

    public static final String ERROR_CODE_KEY = "errorCode";
    public static final String CODE_KEY = "code";

    /**
     * User-facing Chinese text. The prefix ends with a full-width opening parenthesis.
     */
    public static final String DOWNLOADED_VIDEO_PREFIX = "已下载视频（";
    public static final String PLAY_LOCAL_PERMISSION_MSG = "播放本地视频需要读取存储卡的权限";
    public static final String DATA_KEY = "data";
    public static final long ZERO_LONG = 0L;
    public static final long ONE_LONG = 1L;

    public static final long TWO_LONG = 2L;

    public static final int PERMISSION_REQUEST_CODE = 1001;
    /**
     * The same string as the Android READ_EXTERNAL_STORAGE permission.
     */
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    /**
     * Fixed absolute paths under /storage/emulated/0, the primary shared storage.
     */
    public static final String DIR_BAIDU_NETDISK = "/storage/emulated/0/BaiduNetdisk";
    public static final String DIR_DOWNLOAD = "/storage/emulated/0/Download";
    public static final String DIR_MOVIES = "/storage/emulated/0/Movies";
    public static final String DIR_MOVIES_CN = "/storage/emulated/0/电影";
    public static final String DIR_XUNLEI_OBB = "/storage/emulated/0/Android/obb/com.xunlei.downloadprovider";

    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;

    // file define
    public static final String VERSION_KEY = "version";
    public static final String TYPE_KEY = "type";
    public static final String HOME_HOT_SITES_FILE = "homeHotSites.json";
    public static final String HOME_TOPIC_LIST_FILE = "homeTopicList.json";
    public static final String VIDEO_DETAIL_LIST_V2_FILE = "videoDatailList_v2.json";
    public static final String VIDEO_DETAIL_LIST_V3_FILE = "videoDatailList_v3.json";
    public static final String APP_DETAIL_LIST_FILE = "appDatailList.json";
    public static final String GAME_DETAIL_LIST_FILE = "gameDatailList.json";
    public static final String PANORAMA_DATA_LIST_FILE = "panoramaDataList.json";
    public static final String CHANNEL_ACTION_DATA_LIST_FILE = "channelActionDataList.json";

    /**
     * Members declared without modifiers are still public static final, because they sit in an
     * interface.
     */
    short PRIORITY_0 = 0;
    short PRIORITY_1 = 1;
    short PRIORITY_2 = 2;
    short PRIORITY_3 = 3;

    String QUALITY_SUPER = "SUPER";
    String QUALITY_HIGH = "HIGH";
    String QUALITY_LOW = "LOW";

    String DATA_INFO_KEY = "DataInfo";
    String HISTORY_DATA_LIST_KEY = "historyDataList";

    short FLAG_0 = 0;
    short FLAG_1 = 1;
    short FLAG_2 = 2;
    short FLAG_3 = 3;
    short FLAG_4 = 4;

}
