/*
 * Builds request URLs for the video API from a base domain. setMode must run first, because it
 * fills apiDomain and the prefix chain; otherwise getVideoTagListSizeAPIUrl formats the unset
 * apiPrefix as "null". getVideoAPIUrl instead starts from the download URLs in Const.
 */
package com.baidu.vrbrowser.constant;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.utils.ServerConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class APIList {
    public static final String TAG = "APIList";
    public static final String testApiDomain = "http://qa-host.example:8829/";
    public static final String defaultApiDomain = "https://api.example/";
    public static String apiDomain;
    public static final int PAGESIZE = 20;
    public static String apiPrefix;
    public static String videoAPIUrl;

    public static String zhiboAPIUrl;
    public static String picAPIUrl;
    public static String filmAPIUrl;

    public static String multiTopicAPIUrlPrefix;

    /**
     * 设置正式模式和测试模式
     * @param isTest 是否为测试模式
     */
    public static void setMode(boolean isTest) {
        // Each URL below is built from the one before it, so changing apiDomain alone leaves the
        // others stale, and setMode has to be called again. For example, zhiboAPIUrl ends in
        // "api/v1/movie?clientPageType=IDX_ZB".
        apiDomain = ServerConfig.pointAtServer(isTest ? testApiDomain : defaultApiDomain);
        apiPrefix = apiDomain + "api/v1/";
        videoAPIUrl = apiPrefix + "movie?clientPageType=";
        zhiboAPIUrl = videoAPIUrl + "IDX_ZB";
        picAPIUrl = videoAPIUrl + "IDX_QJ";
        filmAPIUrl = videoAPIUrl + "IDX_DP";
        multiTopicAPIUrlPrefix = apiPrefix + "subject/getMultiSubject?subjectId=";
    }

    /**
     *
     * @param videoType VR/3D 视频类型
     * @param tag 标签
     * @return 对应标签的视频列表的URL
     */
    public static String getVideoAPIUrl(String videoType, String tag) {
        LogUtils.d(TAG, String.format("videoType = %s, tag = %s", videoType, tag));
        String resultUrl = null;
        int index;
        // A null videoType throws here, as a switch on a String does. Any value other than "VR" or
        // "3D" returns null.
        switch (videoType) {
            case "VR" :
                index = 0;
                break;
            case "3D" :
                index = 1;
                break;
            default :
                return null;
        }
        switch (index) {
            case 0 :
                resultUrl = Const.videoPanoramicDownloadUrl;
                break;
            case 1 :
                resultUrl = Const.videoVideoDownloadUrl;
                break;
        }
        // If encoding fails the tag stays empty, giving a URL that ends in "&category=".
        String encodedTag = "";
        try {
            encodedTag = URLEncoder.encode(tag, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return resultUrl + "&category=" + encodedTag;
    }

    /**
     * 获取多类视频列表总数的请求URL
     * @param videoType VR/3D 视频类型
     * @return 对应标签的视频列表的URL
     */
    public static String getVideoTagListSizeAPIUrl(String videoType, String tag) {
        String clientPageType;
        // Anything that is not exactly "VR" is treated as 3D. For example, ("3D", "a b") yields
        // apiPrefix + "movie/count?clientPageType=TAB_3D&category=a+b".
        if (videoType.equals("VR")) {
            clientPageType = "TAB_VR";
        } else {
            clientPageType = "TAB_3D";
        }
        String encodedTag = "";
        try {
            encodedTag = URLEncoder.encode(tag, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format("%smovie/count?clientPageType=%s&category=%s", apiPrefix, clientPageType, encodedTag);
    }
}
