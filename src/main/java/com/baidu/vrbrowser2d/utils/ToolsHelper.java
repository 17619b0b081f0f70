/*
 * Maps video type names to integer codes 1 to 11 and sorts those codes into groups. getVideoType
 * turns a name into its code, and the isTabVideo, is3DVideo and isFullVideo checks answer for a
 * name or a code. The six NORMAL_ and FULL_ kinds are tab videos; the five XBASE_URL_ kinds are
 * not. Display names come from the ToolsHelper in com.baidu.vrbrowser.utils.
 */
package com.baidu.vrbrowser2d.utils;

public class ToolsHelper {

    /**
     * Codes 1 to 6 are the tab-video kinds and 7 to 11 the XBASE_URL kinds; getVideoType's string
     * cases must stay in step with these values.
     */
    public static final int movieType_NORMAL_2D = 1;
    public static final int movieType_NORMAL_3D_LR = 2;
    public static final int movieType_NORMAL_3D_TB = 3;
    public static final int movieType_FULL_2D = 4;
    public static final int movieType_FULL_3D_LR = 5;
    public static final int movieType_FULL_3D_TB = 6;
    public static final int movieType_XBASE_URL_NORMAL = 7;
    public static final int movieType_XBASE_URL_ZHIBO = 8;
    public static final int movieType_XBASE_URL_MOVIE_NORMAL = 9;
    public static final int movieType_XBASE_URL_MOVIE_FULL = 10;
    /**
     * 图片播放Url
     */
    public static final int movieType_XBASE_URL_GALLERY = 11;


    public ToolsHelper() {
    }

    /**
     * A null name throws NullPointerException from the string switch; unknown names give false.
     */
    public static boolean isTabVideo(String type) {
        switch (type) {
            case "NORMAL_2D":
            case "NORMAL_3D_LR":
            case "NORMAL_3D_TB":
            case "FULL_2D":
            case "FULL_3D_LR":
            case "FULL_3D_TB":
                return true;
            case "XBASE_URL_NORMAL":
            case "XBASE_URL_ZHIBO":
            case "XBASE_URL_MOVIE_NORMAL":
            case "XBASE_URL_MOVIE_FULL":
            case "XBASE_URL_GALLERY":
                return false;
            default:
                return false;
        }
    }

    /**
     * Any code outside 1 to 6 gives false, including the 0 that getVideoType returns for unknown
     * names.
     */
    public static boolean isTabVideo(int type) {
        switch (type) {
            case movieType_NORMAL_2D:
            case movieType_NORMAL_3D_LR:
            case movieType_NORMAL_3D_TB:
            case movieType_FULL_2D:
            case movieType_FULL_3D_LR:
            case movieType_FULL_3D_TB:
                return true;
            case movieType_XBASE_URL_NORMAL:
            case movieType_XBASE_URL_ZHIBO:
            case movieType_XBASE_URL_MOVIE_NORMAL:
            case movieType_XBASE_URL_MOVIE_FULL:
            case movieType_XBASE_URL_GALLERY:
                return false;
            default:
                return false;
        }
    }

    /**
     * True only for codes 1, 2 and 3, the three NORMAL_ constants.
     */
    public static boolean is3DVideo(int type) {
        switch (type) {
            case movieType_NORMAL_2D:
            case movieType_NORMAL_3D_LR:
            case movieType_NORMAL_3D_TB:
                return true;
            default:
                return false;
        }
    }

    /**
     * True only for codes 4, 5 and 6, the three FULL_ constants.
     */
    public static boolean isFullVideo(int type) {
        switch (type) {
            case movieType_FULL_2D:
            case movieType_FULL_3D_LR:
            case movieType_FULL_3D_TB:
                return true;
            default:
                return false;
        }
    }

    /**
     * Unknown names map to 0, which matches no constant, so each is-check gives false for it; a
     * null name throws NullPointerException.
     */
    public static int getVideoType(String type) {
        switch (type) {
            case "NORMAL_2D":
                return movieType_NORMAL_2D;
            case "NORMAL_3D_LR":
                return movieType_NORMAL_3D_LR;
            case "NORMAL_3D_TB":
                return movieType_NORMAL_3D_TB;
            case "FULL_2D":
                return movieType_FULL_2D;
            case "FULL_3D_LR":
                return movieType_FULL_3D_LR;
            case "FULL_3D_TB":
                return movieType_FULL_3D_TB;
            case "XBASE_URL_NORMAL":
                return movieType_XBASE_URL_NORMAL;
            case "XBASE_URL_ZHIBO":
                return movieType_XBASE_URL_ZHIBO;
            case "XBASE_URL_MOVIE_NORMAL":
                return movieType_XBASE_URL_MOVIE_NORMAL;
            case "XBASE_URL_MOVIE_FULL":
                return movieType_XBASE_URL_MOVIE_FULL;
            case "XBASE_URL_GALLERY":
                return movieType_XBASE_URL_GALLERY;
            default:
                return 0;
        }
    }

    /**
     * The display name of a video type, as the video list shows it.
     */
    public static String getVideoTypeInChinese(String type) {
        // The lookup is wholly the other class's getVideoTypeName; nothing is added here.
        return com.baidu.vrbrowser.utils.ToolsHelper.getVideoTypeName(type);
    }
}
