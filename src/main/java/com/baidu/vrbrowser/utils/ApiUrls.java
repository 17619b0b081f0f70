/*
 * Builds the server endpoint URLs from a test-site flag and keeps them in static fields, so
 * initUrls must run before any field is read. Every URL is chained from baseUrl, and the movie
 * page URLs also embed the cuid.
 */
package com.baidu.vrbrowser.utils;

import com.baidu.sw.library.base.AppContextHolder;

public class ApiUrls {

    public static final String API_LIST_TAG = "APIList";
    public static final int DEFAULT_PAGE_SIZE = 20;

    public static String baseUrl;
    public static String apiBaseUrl;
    public static String movieUrl;
    public static String idxZbUrl;
    public static String idxQjUrl;
    public static String idxDpUrl;
    public static String brandUrl;
    public static String mainBrandUrl;
    public static String feedDetailUrl;

    public static void initUrls(boolean isTestSite) {
        baseUrl = isTestSite ?
                "http://test.portal.example/" :
                "https://portal.example/";
        apiBaseUrl = baseUrl + "api/v1/";
        // The cuid is read once, when initUrls runs, so a later cuid change shows up only after
        // another initUrls call. For example, idxZbUrl ends with clientPageType=IDX_ZB.
        movieUrl = apiBaseUrl + "movie?cuid=" + AppContextHolder.getCuid() + "&clientPageType=";
        idxZbUrl = movieUrl + "IDX_ZB";
        idxQjUrl = movieUrl + "IDX_QJ";
        idxDpUrl = movieUrl + "IDX_DP";
        brandUrl = apiBaseUrl + "movie?brandType=";
        mainBrandUrl = apiBaseUrl + "movie?mainBrand=";
        feedDetailUrl = apiBaseUrl + "feed/feed_detail/";

    }
}
