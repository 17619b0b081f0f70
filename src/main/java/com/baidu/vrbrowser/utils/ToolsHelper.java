/*
 * Maps the video type strings used in content data to integer type ids, to a coarse VideoCategory
 * and to display labels. getVideoTypeId turns strings into ids and getVideoCategory(int) turns ids
 * into categories. The String overload and isWebVideo chain those two steps. An unrecognized
 * string maps to id 0, then to kUnknow, and to an empty label.
 */
package com.baidu.vrbrowser.utils;

/**
 * Have some common tools
 */

public class ToolsHelper {

    /**
     * In getVideoCategory, ids 1 to 3 map to kNormal, 4 to 6 to kVR and 7 to 11 to kWeb, so a new
     * id needs a case there too.
     */
    public static final int VIDEO_TYPE_NORMAL_2D = 1;
    public static final int VIDEO_TYPE_NORMAL_3D_LR = 2;
    public static final int VIDEO_TYPE_NORMAL_3D_TB = 3;
    public static final int VIDEO_TYPE_FULL_2D = 4;
    public static final int VIDEO_TYPE_FULL_3D_LR = 5;
    public static final int VIDEO_TYPE_FULL_3D_TB = 6;
    public static final int VIDEO_TYPE_XBASE_URL_NORMAL = 7;
    public static final int VIDEO_TYPE_XBASE_URL_ZHIBO = 8;
    public static final int VIDEO_TYPE_XBASE_URL_MOVIE_NORMAL = 9;
    public static final int VIDEO_TYPE_XBASE_URL_MOVIE_FULL = 10;
    public static final int VIDEO_TYPE_XBASE_URL_GALLERY = 11;

    public static final float UNIT_SCALE = 1.0f;
    public static final float REDUCED_SCALE = 0.77f;

    public enum VideoCategory {
        kUnknow,
        kNormal,
        kVR,
        kWeb
    }

    /**
     * For example, "FULL_3D_LR" gives id 5 and so kVR, while an unrecognized string gives 0 and so
     * kUnknow.
     */
    public static VideoCategory getVideoCategory(String typestring) {

        int type = getVideoTypeId(typestring);

        return getVideoCategory(type);
    }

    public static VideoCategory getVideoCategory(int type) {
        VideoCategory cate = VideoCategory.kUnknow;

        switch (type) {
            case VIDEO_TYPE_NORMAL_2D:
            case VIDEO_TYPE_NORMAL_3D_LR:
            case VIDEO_TYPE_NORMAL_3D_TB:
                cate = VideoCategory.kNormal;
                break;
            case VIDEO_TYPE_FULL_2D:
            case VIDEO_TYPE_FULL_3D_LR:
            case VIDEO_TYPE_FULL_3D_TB:
                cate = VideoCategory.kVR;
                break;
            case VIDEO_TYPE_XBASE_URL_NORMAL:
            case VIDEO_TYPE_XBASE_URL_ZHIBO:
            case VIDEO_TYPE_XBASE_URL_MOVIE_NORMAL:
            case VIDEO_TYPE_XBASE_URL_MOVIE_FULL:
            case VIDEO_TYPE_XBASE_URL_GALLERY:
                cate = VideoCategory.kWeb;
                break;
            default:
                cate = VideoCategory.kUnknow;
                break;
        }

        return cate;
    }

    /**
     * True only for the XBASE_URL strings, whose ids are 7 to 11.
     */
    public static boolean isWebVideo(String typestring) {
        VideoCategory cate = getVideoCategory(typestring);

        return cate == VideoCategory.kWeb;
    }

    /**
     * get video type id by name
     */
	public static int getVideoTypeId(String type) {
		// Zero matches no type constant, which is how unknown strings end up as kUnknow.
		int id = 0;
		switch (type) {
            case "NORMAL_2D":
                id = VIDEO_TYPE_NORMAL_2D;
                break;
			case "SPLIT_SCREEN":
				id = VIDEO_TYPE_NORMAL_2D;
				break;
			case "NORMAL_3D_LR":
				id = VIDEO_TYPE_NORMAL_3D_LR;
				break;
			case "NORMAL_3D_TB":
				id = VIDEO_TYPE_NORMAL_3D_TB;
				break;
			case "FULL_2D":
				id = VIDEO_TYPE_FULL_2D;
				break;
			case "FULL_3D_LR":
				id = VIDEO_TYPE_FULL_3D_LR;
				break;
			case "FULL_3D_TB":
				id = VIDEO_TYPE_FULL_3D_TB;
				break;
            case "XBASE_URL_NORMAL":
                id = VIDEO_TYPE_XBASE_URL_NORMAL;
                    break;
            case "XBASE_URL_ZHIBO":
                id = VIDEO_TYPE_XBASE_URL_ZHIBO;
                    break;
            case "XBASE_URL_MOVIE_NORMAL":
                id = VIDEO_TYPE_XBASE_URL_MOVIE_NORMAL;
                    break;
            case "XBASE_URL_MOVIE_FULL":
                id = VIDEO_TYPE_XBASE_URL_MOVIE_FULL;
                    break;
            case "XBASE_URL_GALLERY":
                id = VIDEO_TYPE_XBASE_URL_GALLERY;
                    break;
		}
		return id;
	}

	/**
	 * get display name of a video type
	 */
	public static String getVideoTypeName(String type) {
		// Only the NORMAL, SPLIT_SCREEN and FULL strings get labels, seven in all; XBASE_URL
		// strings and unknown strings return an empty string. Unlike getVideoTypeId, SPLIT_SCREEN
		// gets a label of its own here.
		String name = "";
		switch (type) {
            case "NORMAL_2D":
                name = "原片";
                break;
			case "SPLIT_SCREEN":
				name = "分屏";
				break;
			case "NORMAL_3D_LR":
				name = "3D左右";
				break;
			case "NORMAL_3D_TB":
				name = "3D上下";
				break;
			case "FULL_2D":
				name = "全景";
				break;
			case "FULL_3D_LR":
				name = "全景左右";
				break;
			case "FULL_3D_TB":
				name = "全景上下";
				break;
		}
		return name;
	}
}
