/*
 * Builds the server endpoint URLs as shared static strings. setMode picks the production or test
 * domain, passes it through ServerConfig.pointAtServer and derives every other URL field from the
 * result. These fields stay null until setMode runs, so it must be called before any of them are
 * read, and calling it again rebuilds them all. getVideoAPIUrl builds a download URL for a video
 * type and category from the UtilsConst base URLs.
 */
package com.baidu.vrbrowser.utils;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.constant.UtilsConst;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class APIList {
    public static final String TAG = "APIList";

    public static final String defaultApiDomain = "https://vr-api.example/";
    public static final String testApiDomain = "http://test-server.example:8829/";
    public static String apiDomain;
    public static String apiPrefix;
    public static String videoAPIUrl;

    public static String zhiboAPIUrl;
    public static String picAPIUrl;
    public static String filmAPIUrl;

    public static String brandDetailAPIUrlPrefix;
    public static String brandInfoAPIUrlPrefix;

    public static String topicAPIUrlWithIDPrefix;
    public static final int PAGESIZE = 20;
    public static void setMode(boolean test) {
        if (!test) {
            apiDomain = defaultApiDomain;
        } else {
            apiDomain = testApiDomain;
        }
        // Every URL below is built from the value this call returns, not from the raw domain
        // chosen above.
        apiDomain = ServerConfig.pointAtServer(apiDomain);
        apiPrefix = apiDomain + "api/v1/";
        // Ends with "clientPageType=", so the three homepage URLs that follow only append a page
        // type code to it.
        videoAPIUrl = apiPrefix + "movie?cuid=" + BaseApplication.getEncodedCUID() + "&clientPageType=";
        zhiboAPIUrl = videoAPIUrl + "IDX_ZB";//主页直播格式
        picAPIUrl = videoAPIUrl + "IDX_QJ";//主页全景格式
        filmAPIUrl = videoAPIUrl + "IDX_DP";//主页电影格式
        brandDetailAPIUrlPrefix = apiPrefix + "movie?brandType=";
        brandInfoAPIUrlPrefix = apiPrefix + "movie?mainBrand=";
        topicAPIUrlWithIDPrefix = apiPrefix + "feed/feed_detail/";//话题详情api,后接id
    }

    public static String getVideoAPIUrl(String videoType, String tag) {
        LogUtils.d(TAG, String.format("videoType = %s, tag = %s", videoType, tag));
        String retUrl = null;
        // Only "VR" and "3D" produce a URL. Any other type returns null and skips the category
        // step, and a null videoType throws NullPointerException from the string switch.
        switch (videoType) {
            case "VR":
                retUrl = UtilsConst.videoPanoramicDownloadUrl + "&cuid=" + BaseApplication.getEncodedCUID();
                break;
            case "3D":
                retUrl = UtilsConst.videoVideoDownloadUrl + "&cuid=" + BaseApplication.getEncodedCUID();
                break;
        }
        if (retUrl != null) {
            String encodeTag = "";
            // The tag is URL-encoded as UTF-8, so "a b" becomes "a+b". If encoding throws, the
            // category is appended empty.
            try {
                encodeTag = URLEncoder.encode(tag, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            retUrl += "&category=" + encodeTag;
        }
        return retUrl;
    }
}
