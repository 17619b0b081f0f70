/*
 * Relative API paths that all begin with the shared api/v1/ prefix, some carrying fixed query
 * parameters.
 */
package com.baidu.vrbrowser.common.onlineresource;

public interface OnlineResourceConst {
    String queryFuzzySuggestDownloadUrl = "api/v1/query/fuzzy?clientPageType=SEARCH";
    /**
     * Ends with an empty kw= parameter, so the keyword must be appended directly after it.
     */
    String queryFuzzyKeyWordUrl ="api/v1/query/fuzzy?clientPageType=SEARCH&kw=";
    String topicAPIUrlWithIDPrefix = "api/v1/feed/feed_detail/";
    String movieRecommendListInfo  = "api/v1/movie/recommend";
    /**
     * Ends with model=, so a phone model string must be appended to complete the query.
     */
    String screen_size = "api/v1/phone?model=";
    /**
     * None of these paths start with a slash, so they are relative to whatever base they are
     * joined to.
     */
    String apiPrefix = "api/v1/";
    String hot_search_word_url ="api/v1/channel/5";
    String hmd_glass_details_url ="api/v1/hmd/details?version=0";
    String feedList = "api/v1/feed/feed_list";
    String videoPanoramicDownloadUrl = "api/v1/movie?clientPageType=TAB_VR";
    String videoVideoDownloadUrl = "api/v1/movie?clientPageType=TAB_3D";
    String videoListInfoDownloadUrl = "api/v1/movie";
    String appListInfoDownloadUrl = "api/v1/app";
}
