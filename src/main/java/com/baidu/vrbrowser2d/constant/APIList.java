/*
 * Builds the server URLs the app requests. setMode picks the test or default domain, passes it
 * through ServerConfig.pointAtServer and derives every other URL field from the result. Those
 * static strings therefore stay null until setMode runs and must be rebuilt by calling it again
 * when switching servers. The two getters build request URLs on each call: getVideoAPIUrl from the
 * Const download URLs plus the encoded device id and category, getVideoTagListSizeAPIUrl from
 * apiPrefix.
 */
package com.baidu.vrbrowser2d.constant;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser2d.Const;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Defines all apis used in this application.
 */

public class APIList {
    public static final String TAG = "APIList";

    // Number of items per page when get videos by http requests
    public static final int PAGESIZE = 20;

    public static final String defaultApiDomain = "https://api.example/";
    public static String apiDomain; // set by setMode()
    public static final String testApiDomain = "http://203.0.113.10/";
    public static String apiPrefix; // set by setMode()

    // Video list api, the client page type is appended to it
    public static String videoAPIUrl; // set by setMode()
    public static String zhiboAPIUrl; //  return "直播" items
    public static String picAPIUrl; // return "拍摄" items
    // "params" : { "clientPageType":  "IDX_DP"},
    public static String filmAPIUrl;

    public static String brandInfoAPIUrlPrefix;
    public static String brandDetailAPIUrlPrefix;
    public static String topicAPIUrlWithIDPrefix;
    public static String multiTopicAPIUrlPrefix;

    public static String feedsAPIUrl;

    public static void setMode(boolean test) {
        // Later lines append "api/v1/" with no separator, so the domain used here needs a trailing
        // slash, as both constants have.
        apiDomain = ServerConfig.pointAtServer(test ? testApiDomain : defaultApiDomain);
        apiPrefix = apiDomain + "api/v1/";
        // The URL ends in "clientPageType=" so a page type code is appended; for example
        // zhiboAPIUrl becomes the domain plus "api/v1/movie?cuid=" plus the encoded cuid plus
        // "&clientPageType=IDX_ZB".
        videoAPIUrl = apiPrefix + "movie?cuid=" + BaseApplication.getEncodedCUID() + "&clientPageType=";
        zhiboAPIUrl = videoAPIUrl + "IDX_ZB";
        picAPIUrl = videoAPIUrl + "IDX_QJ";
        filmAPIUrl = videoAPIUrl + "IDX_DP";

        // Each prefix ends with an open query parameter or path segment, and the caller appends
        // the brand value or id.
        brandDetailAPIUrlPrefix = apiPrefix + "movie?brandType=";
        brandInfoAPIUrlPrefix = apiPrefix + "movie?mainBrand=";
        multiTopicAPIUrlPrefix = apiPrefix + "subject/getMultiSubject?subjectId=";
        topicAPIUrlWithIDPrefix = apiPrefix + "feed/feed_detail/";
        feedsAPIUrl = apiPrefix + "feed/feed_list";
    }

    // videoType: "VR" or "3D"
    public static String getVideoAPIUrl(String videoType, String tag) {
        LogUtils.d(TAG, String.format("videoType = %s, tag = %s", videoType, tag));

        // Maps "VR" to 0 and "3D" to 1; any other value, matched case-sensitively, leaves -1 so
        // the method returns null below. videoType must be non-null, as switching on a null String
        // throws NullPointerException.
        int videoId = -1;
        switch(videoType) {
            case "VR":
                videoId = 0;
                break;
            case "3D":
                videoId = 1;
                break;
            default:
                break;
        }


        String url = "";
        switch (videoId) {
            case 0:
                url = Const.videoPanoramicDownloadUrl;
                url += "&cuid=" + BaseApplication.getEncodedCUID();
                break;
            case 1:
                url = Const.videoVideoDownloadUrl;
                url += "&cuid=" + BaseApplication.getEncodedCUID();
                break;

            default:
                return null;
        }


        String categoryStr = "";
        // The tag is encoded as UTF-8 form data, so "a b" becomes "a+b"; if the catch ever ran,
        // the category parameter would be sent empty.
        try {
            categoryStr = URLEncoder.encode(tag, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url += "&category=" + categoryStr;
        return url;
    }

    public static String getVideoTagListSizeAPIUrl(String pageType, String category) {
        String clientPageType;
        // Any pageType other than exactly "VR" becomes TAB_3D, unlike getVideoAPIUrl, which
        // returns null for unknown types.
        if (pageType.equals("VR")) {
            clientPageType = "TAB_VR";
        } else {
            clientPageType = "TAB_3D";
        }
        String encodedCategory = "";
        try {
            encodedCategory = URLEncoder.encode(category, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For pageType "VR" and category "x y" this gives apiPrefix plus
        // "movie/count?clientPageType=TAB_VR&category=x+y"; setMode must have run first, or %s
        // renders apiPrefix as the text null.
        return String.format("%smovie/count?clientPageType=%s&category=%s",
                apiPrefix, clientPageType, encodedCategory);
    }
}
