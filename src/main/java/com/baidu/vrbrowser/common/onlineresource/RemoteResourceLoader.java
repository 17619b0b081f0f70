/*
 * Builds request URLs for an online content API from a base URL and a client id, then hands each
 * one to the ImageLoader singleton along with a Gson TypeToken that describes the expected
 * response shape. The outcome is passed on to the caller's callback. init must run before any load
 * method, because it fills apiBaseUrl and cuid; before that both are null, and string
 * concatenation would put the text "null" into every URL. Every wrapper callback forwards
 * onSuccess or onError only when the caller's callback is non-null. A few methods return the
 * Request object; the rest discard it. loadMainFeeds also reads and writes a preference flag that
 * marks the first feed request after a fresh install.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.network.response.ItemResponse;
import com.baidu.vrbrowser.network.response.ListResponse;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.BrandList;
import com.baidu.vrbrowser.common.bean.FeedDetailBean;
import com.baidu.vrbrowser.common.bean.HotWordBean;
import com.baidu.vrbrowser.common.bean.MovieListResponse;
import com.baidu.vrbrowser.common.bean.ScreenSizeBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.google.gson.reflect.TypeToken;
import com.vincestyling.netroid.Request;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class RemoteResourceLoader {
    /**
     * Taken from the runtime class, so a subclass logs under its own simple name rather than this
     * one.
     */
    private final String tag = this.getClass().getSimpleName();
    /**
     * Filled by init. Every path is appended with no separator (for example "api/v1/..."), so the
     * value needs its own trailing slash for the URLs to be well formed.
     */
    private String apiBaseUrl;
    /**
     * Client id, filled by init and appended as a cuid query parameter by most of the URL builders
     * below. The passthrough methods and the config-driven video list methods do not append it.
     */
    private String cuid;

    /**
     * Reads both values once. A later change in ServerConfig or AppContextHolder is not seen until
     * init is called again.
     */
    public void init() {
        apiBaseUrl = ServerConfig.getApiBaseUrl();
        cuid = AppContextHolder.getCuid();
    }

    /**
     * Holds no resources, so there is nothing to release; callers may still pair it with init.
     */
    public void unInit() {
    }


    /**
     * Passthrough for a URL the caller has already built; nothing is added to it. The result
     * reaches the callback as a raw JSONObject, unparsed.
     */
    public void getJson(String requestUrl, final OnlineResourceApi.ItemCallback cb) {
        ImageLoader.getInstance().getJson(requestUrl, new ImageLoader.ImageCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (cb != null) {
                    cb.onSuccess(jsonObject);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (cb != null) {
                    cb.onError(errorMessage);
                }
            }
        });
    }
    /**
     * The caller supplies the reflective Type that ImageLoader parses against. The list reaches
     * the callback untyped. The returned Request lets the caller keep a handle on the call.
     */
    public Request getList(String requestUrl, Type listType, final OnlineResourceApi.ListCallback cb){
        return ImageLoader.getInstance().getList(requestUrl, listType,new ImageLoader.ListResultCallback() {
            @Override
            public void onSuccess(List list) {
                if (cb != null) {
                    cb.onSuccess(list);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (cb != null) {
                    cb.onError(errorMessage);
                }
            }
        });
    }
    /**
     * Same shape as getList but routed through ImageLoader.fetchList. Any difference between the
     * two lies inside ImageLoader.
     */
    public Request fetchList(String requestUrl, Type listType, final OnlineResourceApi.ListCallback cb){
        return ImageLoader.getInstance().fetchList(requestUrl, listType,new ImageLoader.ListResultCallback() {
            @Override
            public void onSuccess(List list) {
                if (cb != null) {
                    cb.onSuccess(list);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (cb != null) {
                    cb.onError(errorMessage);
                }
            }
        });

    }
    /**
     * With apiBaseUrl "<base>/" and cuid "abc", the URL is
     * "<base>/api/v1/hmd/brand_list?version=0&cuid=abc". The Request is not returned, so this call
     * cannot be cancelled from here.
     */
    public void loadBrandList(final OnlineResourceApi.ListCallback cb) {
        String requestUrl = apiBaseUrl + "api/v1/hmd/brand_list?version=0&cuid=" + cuid;
        // The log label reads getGlassParamList, not the method name, so search logs by that
        // string.
        Logger.debug(tag, "getGlassParamList requestUrl = " + requestUrl);
        // An anonymous TypeToken subclass keeps the full generic type ListResponse<BrandList> at
        // runtime; a plain class literal would lose the element type to erasure.
        ImageLoader.getInstance().getList(requestUrl,
                new TypeToken<ListResponse<BrandList>>() {
                }.getType(),
                new ImageLoader.ListResultCallback<BrandList>() {
                    @Override
                    public void onSuccess(List<BrandList> list) {
                        if (cb != null) {
                            cb.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });

    }

    /**
     * Same pattern as loadBrandList: a ListResponse wrapper holding HotWordBean items, with only
     * cuid as a parameter.
     */
    public void loadHotWords(final OnlineResourceApi.ListCallback cb) {
        String requestUrl = apiBaseUrl + "api/v1/query/hot_words?cuid=" + cuid;
        Logger.debug(tag, "getHotWords requestUrl = " + requestUrl);
        ImageLoader.getInstance().getList(requestUrl,
                new TypeToken<ListResponse<HotWordBean>>() {
                }.getType(),
                new ImageLoader.ListResultCallback<HotWordBean>() {
                    @Override
                    public void onSuccess(List<HotWordBean> list) {
                        if (cb != null) {
                            cb.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });
    }


    /**
     * The id is appended as a raw path segment with no cuid. The body is parsed as a bare
     * List<VideoDetailBean> with no ListResponse wrapper, unlike the other list loaders. It uses
     * the same endpoint as loadFeedDetail.
     */
    public Request loadVideoDetailList(String id, final OnlineResourceApi.ListCallback cb) {
        String requestUrl = apiBaseUrl + "api/v1/feed/feed_detail/" + id;
        Logger.debug(tag, "getVideoDetailList requestUrl = " + requestUrl);

        return ImageLoader.getInstance().fetchList(requestUrl,
                new TypeToken<List<VideoDetailBean>>() {
                }.getType(),
                new ImageLoader.ListResultCallback() {
                    @Override
                    public void onSuccess(List list) {
                        if (cb != null) {
                            cb.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });
    }

    /**
     * Same URL as loadVideoDetailList, but read as one FeedDetailBean through getItem with no
     * ItemResponse wrapper. The Request is returned to the caller.
     */
    public Request loadFeedDetail(String id, final OnlineResourceApi.ItemCallback cb) {
        String requestUrl = apiBaseUrl + "api/v1/feed/feed_detail/" + id;
        Logger.debug(tag, "getVideoDetailList requestUrl = " + requestUrl);

        return ImageLoader.getInstance().getItem(requestUrl,
                new TypeToken<FeedDetailBean>() {
                }.getType(),
                new ImageLoader.ObjectCallback() {

                    @Override
                    public void  onSuccess(Object response) {
                        // The cast depends on ImageLoader producing the type the TypeToken names.
                        // Any other object throws ClassCastException here, inside the callback,
                        // and onError is not called.
                        handleResponse((FeedDetailBean)response);
                    }
                    public void handleResponse(FeedDetailBean response) {
                        if (cb != null) {
                            cb.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });

    }

    /**
     * With base "<base>/", id 42 and cuid "abc", the URL is "<base>/api/v2/movie/42?cuid=abc".
     * String.format is called without a Locale here, so %d follows the default locale.
     */
    public void loadVideoDetail(int id, final OnlineResourceApi.ItemCallback cb) {
        String requestUrl = String.format("%s/%d?cuid=%s", (apiBaseUrl + "api/v2/movie"), id, cuid);
        Logger.debug(tag, "getVideoDetail requestUrl = " + requestUrl);

        // The TypeToken names an ItemResponse wrapper, but the callback casts to VideoDetailBean,
        // so ImageLoader.fetchItem is expected to hand over the inner payload.
        ImageLoader.getInstance().fetchItem(requestUrl,
                new TypeToken<ItemResponse<VideoDetailBean>>() {
                }.getType(),
                new ImageLoader.ObjectCallback() {
                    @Override
                    public void  onSuccess(Object response) {
                        handleResponse((VideoDetailBean)response);
                    }
                    public void handleResponse(VideoDetailBean response) {
                        if (cb != null) {
                            cb.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });

    }

    /**
     * Same URL scheme as loadVideoDetail, under the v1 recommend path. The matching items arrive
     * as a ListResponse of VideoDetailBean.
     */
    public void loadVideoRecommendList(int id, final OnlineResourceApi.ListCallback cb) {
        String requestUrl = String.format("%s/%d?cuid=%s", (apiBaseUrl + "api/v1/movie/recommend"), id, cuid);
        Logger.debug(tag, "getVideoRecommendList requestUrl = " + requestUrl);

        ImageLoader.getInstance().getList(requestUrl,
                new TypeToken<ListResponse<VideoDetailBean>>() {
                }.getType(),
                new ImageLoader.ListResultCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(List<VideoDetailBean> list) {
                        if (cb != null) {
                            cb.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });
    }

    /**
     * Paging here is config driven: the video list config supplies both the base URL and the start
     * offset for a page/allcontent pair. No cuid is added, so any client id must come from the
     * config URL itself.
     */
    public void loadVideoListPage(String page, String allcontent, int start, int limit, final OnlineResourceApi.ListCallback cb) {
        // The caller's start is turned into a server index against the config's baseline for this
        // page and content. CommonModelEntry must already be initialized.
        int offsetStart = com.baidu.vrbrowser.common.CommonModelEntry.getInstance().getVideoListConfig().getIndexWithBaseLine(page, allcontent, start);
        String requestUrl = com.baidu.vrbrowser.common.CommonModelEntry.getInstance().getVideoListConfig().getListRequestUrl(page, allcontent);
        // Appended with "&", so the config URL must already contain a query string. For example
        // "<u>?tag=x" with offset 20 and limit 10 becomes "<u>?tag=x&start=20&limit=10".
        requestUrl = String.format("%s&start=%d&limit=%d", requestUrl, offsetStart, limit);
        Logger.debug(tag, "getVideoDetailListWithStartAndLimit requestUrl = " + requestUrl);

        ImageLoader.getInstance().getList(requestUrl,
                new TypeToken<ListResponse<VideoDetailBean>>() {
                }.getType(),
                new ImageLoader.ListResultCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(List<VideoDetailBean> list) {
                        if (cb != null) {
                            cb.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });
    }

    /**
     * The count URL also comes from the video list config. The response is handed over as a raw
     * JSONObject, and the caller reads the size out of it.
     */
    public void loadVideoTagListSize(String page, String allcontent, final OnlineResourceApi.ItemCallback cb) {
        String requestUrl = com.baidu.vrbrowser.common.CommonModelEntry.getInstance().getVideoListConfig().getCountRequestUrl(page, allcontent);
        Logger.debug(tag, "getVideoTagListSize requestUrl = " + requestUrl);
        ImageLoader.getInstance().getJson(requestUrl, new ImageLoader.ImageCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                if (cb != null) {
                    cb.onSuccess(jsonObject);
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (cb != null) {
                    cb.onError(errorMessage);
                }
            }
        });
    }

    /**
     * The key is inserted exactly as given and is not encoded here, so any URL escaping must
     * happen before the call. With key "cat" the URL ends "kw=cat&cuid=abc".
     */
    public void searchSuggest(String key, final OnlineResourceApi.ItemCallback cb) {
        String requestUrl = String.format("%s%s&cuid=%s", (apiBaseUrl + "api/v1/query/fuzzy?clientPageType=SEARCH&kw="), key, cuid);
        Logger.debug(tag, "getSearchSuggest requestUrl = " + requestUrl);

        ImageLoader.getInstance().fetchItem(requestUrl,
                new TypeToken<ItemResponse<MovieListResponse>>() {
                }.getType(),
                new ImageLoader.ObjectCallback() {
                    @Override
                    public void  onSuccess(Object response) {
                        handleResponse((MovieListResponse)response);
                    }
                    public void handleResponse(MovieListResponse response) {
                        if (cb != null) {
                            cb.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });
    }

    /**
     * The model string is concatenated as given, so any escaping is the caller's job. The response
     * is unwrapped from ItemResponse and cast to ScreenSizeBean.
     */
    public void loadScreenSize(String model, final OnlineResourceApi.ItemCallback cb){
        String requestUrl = apiBaseUrl + "api/v1/phone" +"?model="+model+"&cuid="+cuid;
        Logger.debug(tag,"getScreenSize requestUrl = "+requestUrl);
        ImageLoader.getInstance().fetchItem(requestUrl, new TypeToken<ItemResponse<ScreenSizeBean>>() {
                }.getType(),
                new ImageLoader.ObjectCallback() {
                    @Override
                    public void  onSuccess(Object response) {
                        handleResponse((ScreenSizeBean)response);
                    }
                    public void handleResponse(ScreenSizeBean response) {
                        if (cb != null) {
                            cb.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });
    }

    /**
     * The id is converted with Integer.toString, so a negative id gives a path segment such as
     * "-5". The result is delivered as an AppDetailBean.
     */
    public void loadAppDetail(int id, final OnlineResourceApi.ItemCallback cb){
        String requestUrl = apiBaseUrl +"api/v1/app/"+Integer.toString(id)+"?cuid="+cuid;
        Logger.debug(tag,"getAppDetail requestUrl = "+requestUrl);
        ImageLoader.getInstance().fetchItem(requestUrl, new TypeToken<ItemResponse<AppDetailBean>>() {
                }.getType(),
                new ImageLoader.ObjectCallback() {
                    @Override
                    public void  onSuccess(Object response) {
                        handleResponse((AppDetailBean) response);
                    }
                    public void handleResponse(AppDetailBean response) {
                        if (cb != null) {
                            cb.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });
    }

    /**
     * The Locale is passed explicitly, unlike the other String.format calls, so the digits follow
     * the default locale's rules as stated. The query starts with "?" because the app endpoint has
     * no query of its own.
     */
    public void loadAppListPage(int start, int limit, final OnlineResourceApi.ListCallback cb) {
        String requestUrl = String.format(Locale.getDefault(), "%s?start=%d&limit=%d&cuid=%s",
                apiBaseUrl + "api/v1/app", start, limit, cuid);
        Logger.debug(tag, "getAppDetailListlWithStartAndLimit requestUrl = " + requestUrl);

        ImageLoader.getInstance().getList(requestUrl,
                new TypeToken<ListResponse<AppDetailBean>>() {
                }.getType(),
                new ImageLoader.ListResultCallback<AppDetailBean>() {
                    @Override
                    public void onSuccess(List<AppDetailBean> list) {
                        if (cb != null) {
                            cb.onSuccess(list);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });
    }
    /**
     * Reuses the movie endpoint filtered by clientPageType=IDX_GAME, so the next parameters join
     * with "&" and the items parse as VideoDetailBean. For example, start 0 and limit 20 give
     * "...IDX_GAME&start=0&limit=20&cuid=abc".
     */
    public void loadGameListPage(int start, int limit, final OnlineResourceApi.ListCallback cb) {
        String requestUrl = String.format(Locale.getDefault(), "%s&start=%d&limit=%d&cuid=%s",
                apiBaseUrl + "api/v1/movie?clientPageType=IDX_GAME", start, limit, cuid);
        Logger.debug(tag, "getGameDetailListlWithStartAndLimit requestUrl = " + requestUrl);

        ImageLoader.getInstance().getList(requestUrl,
                new TypeToken<ListResponse<VideoDetailBean>>() {
                }.getType(),
                new ImageLoader.ListResultCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(List<VideoDetailBean> list) {
                        if (cb != null) {
                            cb.onSuccess(list);
                        }
                    }
                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });
    }
    /**
     * Posts the caller's JSON body to the feed list endpoint. The raw JSONObject response goes
     * back through the callback.
     */
    public void loadMainFeeds(JSONObject reqJson, final OnlineResourceApi.ItemCallback cb) {
        String requestUrl = apiBaseUrl + "api/v1/feed/feed_list";
        Logger.debug(tag, "getMainFeeds requestUrl = " + requestUrl);
        // Only the first feed request after a fresh install is flagged as the first request
        boolean isFirstRequest = false;
        // A null body is never flagged, even on the very first run after install.
        if (reqJson != null) {
            ApplicationUtils.AppRunState state = ApplicationUtils.getStartupState(AppContextHolder.getContext());
            if (state == ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall) {
                // The default of -1 stands for "never stored". Once the success path below writes
                // 1, later requests stop being flagged, even if the app still reports the
                // first-run state.
                int firstReq = ConfigManager.getInstance().getInt(PrefKeys.newUserFirstRequestFeeds, -1);
                if (firstReq == -1) {
                    isFirstRequest = true;
                }
            }
        }

        // isFirstRequest is passed to ImageLoader as the second argument; what it changes in the
        // request is decided inside ImageLoader.
        ImageLoader.getInstance().postJson(requestUrl,
                isFirstRequest,
                reqJson,
                new ImageLoader.ImageCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (cb != null) {
                            cb.onSuccess(jsonObject);
                            // Written only after a success and only when cb is non-null. A failed
                            // first request, or one made with a null callback, leaves the key
                            // unset, so the next request is flagged again.
                            ConfigManager.getInstance().putInt(PrefKeys.newUserFirstRequestFeeds, 1);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });

    }

    /**
     * Same POST path as loadMainFeeds, but against the history endpoint, with the first-request
     * flag always false and no preference read or written. The log label still reads getMainFeeds.
     */
    public void loadHistoryFeeds(JSONObject reqJson, final OnlineResourceApi.ItemCallback cb) {
        String requestUrl = apiBaseUrl + "api/v1/feed/history_feed_list";
        Logger.debug(tag, "getMainFeeds requestUrl = " + requestUrl);
        ImageLoader.getInstance().postJson(requestUrl,
                false,
                reqJson,
                new ImageLoader.ImageCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        if (cb != null) {
                            cb.onSuccess(jsonObject);
                        }
                    }

                    @Override
                    public void onError(String errorMessage) {
                        if (cb != null) {
                            cb.onError(errorMessage);
                        }
                    }
                });

    }
}
