/*
 * Bridges requests coming from the Unity side to native data sources and posts a typed reply event
 * back for most of them. Each @Subscribe handler runs on the poster's thread and immediately hands
 * its work to asyncExecute, so all handler bodies run one at a time on a shared single-thread pool
 * in the order they were posted. Inside a task the handler calls an online resource loader, a
 * heartbeat model, the bookmark manager, the device config or the updater, then builds a JSON
 * string and fills the matching UnityResponseEvent, which goes out through send. init must run
 * before any request is delivered, and unInit stops delivery. Bookmark replies use an errorCode
 * field: 0 for success, 1 when building the JSON failed, 2 when an insert failed.
 */
package com.baidu.vrbrowser.common.unity;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.HotWordBean;
import com.baidu.vrbrowser.common.bean.MovieListResponse;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.bookmarkmanager.BookMarkManager;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.HeartbeatModels;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;
import com.baidu.vrbrowser.greendao.BookMarkInfo;
import com.baidu.vrbrowser.service.event.EventReceiver;
import com.baidu.vrbrowser.service.event.UnityRequestEvent;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Event事件接收(Unity --> native)
 */

public class UnityEventReceiver extends EventReceiver {

    /**
     * One worker thread, so Unity requests are handled strictly one after another; a slow request
     * delays every later one queued behind it.
     */
    private static final int THREAD_COUNT_IN_UINTY_POOL = 1; // Unity线程池大小
    /**
     * Static, so every instance of this receiver shares the same queue and worker thread for the
     * life of the process.
     */
    private static final ExecutorService unityThreadPool = Executors.newFixedThreadPool(THREAD_COUNT_IN_UINTY_POOL);

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String mTag;

    public UnityEventReceiver() {
        mTag = getClass().getSimpleName();
    }

    public void init() {
        super.register(this);
    }

    /**
     * Undoes init; after this no further requests are delivered, though tasks already queued on
     * the pool still run.
     */
    public void unInit() {
        super.unregister(this);
    }

    /**
     * Wraps the runnable in a WorkTask and runs it on the shared single-thread pool instead of the
     * caller's thread, which keeps the posting thread free while loaders and database calls run.
     */
    public void asyncExecute(Runnable runnable) {
        new ThreadPoolService.WorkTask(runnable, null).executeOnExecutor(unityThreadPool);
    }

    // 请求VideoDetailInfo
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onVideoPlayDetailRequest(final UnityRequestEvent.VideoPlayDetailRequest request) {
        // The lookup uses request.id; the reply carries either the converted detail JSON or the
        // error text, never both.
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                CommonModelEntry.getInstance().getOnlineResourceManager().loadVideoDetail(request.id,
                        new OnlineResourceApi.ItemCallback<VideoDetailBean>() {
                            @Override
                            public void onSuccess(VideoDetailBean result) {
                                // UnityDataConverter turns the VideoDetailBean into the JSON
                                // string Unity reads; only the json field is set on success.
                                String videoDetail = UnityDataConverter.convertMovieDetail(result);
                                UnityResponseEvent.VideoPlayDetailResponse response = new UnityResponseEvent.VideoPlayDetailResponse();
                                response.json = videoDetail;
                                send(response);
                            }

                            @Override
                            public void onError(String error) {
                                // The base callback's onError runs first, then an error-only
                                // response is posted so Unity still gets a reply for this request.
                                super.onError(error);
                                UnityResponseEvent.VideoPlayDetailResponse response = new UnityResponseEvent.VideoPlayDetailResponse();
                                response.error = error;
                                send(response);
                            }
                        });
            }
        });
    }


    // 关键词搜索
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onKeywordRequest(final UnityRequestEvent.KeywordRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // In test mode no network call is made; a canned result built from the request id
                // is sent back with the same echoed fields as a real result.
                if (request.testMode) {
                    final String fakeSearchSuggestInfo = UnityDataConverter.sendFakeSearchResult(request.requestId);
                    UnityResponseEvent.KeywordResponse response = new UnityResponseEvent.KeywordResponse();
                    // Echoing requestId, keyWord and testMode lets Unity match this reply to the
                    // search that produced it when several searches are in flight.
                    response.requestId = request.requestId;
                    response.keyWord = request.keyWord;
                    response.testMode = request.testMode;
                    response.json = fakeSearchSuggestInfo;
                    send(response);
                } else {
                    String keyWord = "";
                    try {
                        // The keyword is URL-encoded as UTF-8 before it is passed to
                        // searchSuggest, for example "vr movie" becomes "vr+movie"; the echoed
                        // keyWord in the reply stays unencoded.
                        keyWord = URLEncoder.encode(request.keyWord, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        // The exception is only printed and the search still goes out with the
                        // initial keyWord value.
                        e.printStackTrace();
                    }
                    //发送关键词搜索请求的网络请求，请求成功后把数据传出去
                    CommonModelEntry.getInstance().getOnlineResourceManager().searchSuggest(
                            keyWord,
                            new OnlineResourceApi.ItemCallback<MovieListResponse>() {
                                @Override
                                public void onSuccess(MovieListResponse object) {
                                    //组装数据,传递出去
                                    final String searchSuggestInfo = UnityDataConverter.convertSearchResult(request.requestId, object);
                                    UnityResponseEvent.KeywordResponse response = new UnityResponseEvent.KeywordResponse();
                                    response.requestId = request.requestId;
                                    response.keyWord = request.keyWord;
                                    response.testMode = request.testMode;
                                    response.json = searchSuggestInfo;
                                    send(response);
                                }

                                @Override
                                public void onError(String error) {
                                    // Unlike the success reply, the error reply sets only the
                                    // error text, so requestId, keyWord and testMode stay at their
                                    // defaults.
                                    super.onError(error);
                                    UnityResponseEvent.KeywordResponse response = new UnityResponseEvent.KeywordResponse();
                                    response.error = error;
                                    send(response);
                                    LogUtils.e(mTag, String.format("requestKeyword error: %s", error));
                                }
                            }
                    );
                }
            }
        });
    }

    // 请求新Video列表
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onNewVideoListRequest(final UnityRequestEvent.NewVideoListRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Loads one page of the tag list from request.start with request.limit items using
                // the default request config; the More handler below makes the same call and
                // differs only in the response type it posts.
                CommonModelEntry.getInstance().getOnlineResourceManager().loadVideoListPage(
                        request.tagName, request.subTagName, request.start, request.limit, RequestConfig.defaultConfig(),
                        new OnlineResourceApi.ListCallback() {
                            @Override
                            public void onSuccess(List list) {
                                // A null error and the loaded list produce the success form of the
                                // tag JSON; the error path below passes the error and a null list
                                // instead.
                                String json = UnityDataConverter.buildTagData(request.tagName, request.subTagName, null, list);
                                UnityResponseEvent.NewVideoListResponse response = new UnityResponseEvent.NewVideoListResponse();
                                response.tagName = request.tagName;
                                response.subTagName = request.subTagName;
                                response.json = json;
                                // size holds the number of items in this page, so a size of 0
                                // means the page came back empty rather than failed.
                                response.size = list.size();
                                send(response);
                                LogUtils.d(mTag, "success loadNewVideoTagList json = " + json);
                            }

                            @Override
                            public void onError(String error) {
                                String json = UnityDataConverter.buildTagData(request.tagName, request.subTagName, error, null);
                                UnityResponseEvent.NewVideoListResponse response = new UnityResponseEvent.NewVideoListResponse();
                                response.tagName = request.tagName;
                                response.subTagName = request.subTagName;
                                response.json = json;
                                // size is set to -1 only on failure, which tells a failed load
                                // apart from an empty page, whose size is 0.
                                response.size = -1;
                                response.error = error;
                                send(response);
                                LogUtils.d(mTag, "onError loadNewVideoTagList json = " + json);
                            }
                        }
                );
            }
        });
    }

    // 更多Video列表
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMoreVideoListRequest(final UnityRequestEvent.MoreVideoListRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Same page request as the new-list handler; only MoreVideoListResponse is posted,
                // so Unity can tell a first page from an appended one.
                CommonModelEntry.getInstance().getOnlineResourceManager().loadVideoListPage(
                        request.tagName, request.subTagName, request.start, request.limit, RequestConfig.defaultConfig(),
                        new OnlineResourceApi.ListCallback() {
                            @Override
                            public void onSuccess(List list) {
                                String json = UnityDataConverter.buildTagData(request.tagName, request.subTagName, null, list);
                                UnityResponseEvent.MoreVideoListResponse response = new UnityResponseEvent.MoreVideoListResponse();
                                response.tagName = request.tagName;
                                response.subTagName = request.subTagName;
                                response.json = json;
                                // Item count of the loaded page; -1 in the error path marks a
                                // failed load.
                                response.size = list.size();
                                send(response);
                                LogUtils.d(mTag, "success loadNewVideoTagList json = " + json);
                            }

                            @Override
                            public void onError(String error) {
                                String json = UnityDataConverter.buildTagData(request.tagName, request.subTagName, error, null);
                                UnityResponseEvent.MoreVideoListResponse response = new UnityResponseEvent.MoreVideoListResponse();
                                response.tagName = request.tagName;
                                response.subTagName = request.subTagName;
                                response.json = json;
                                response.size = -1;
                                response.error = error;
                                send(response);
                                LogUtils.d(mTag, "onError loadNewVideoTagList json = " + json);
                            }
                        }
                );
            }
        });
    }

    // 获取Video列表长度
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onVideoListSizeRequest(final UnityRequestEvent.VideoListSizeRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // The total number of videos for tagName and subTagName is requested; the callback
                // receives the raw JSON object of the reply.
                CommonModelEntry.getInstance().getOnlineResourceManager().loadVideoTagListSize(request.tagName, request.subTagName, new OnlineResourceApi.ItemCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // The count is read from the "data" key, so a reply of {"data": 42}
                            // yields 42; a missing or non-integer value throws and falls through
                            // to the catch.
                            int size = result.getInt("data");
                            String videoListSize = UnityDataConverter.buildTagCount(request.tagName, request.subTagName, size);
                            UnityResponseEvent.VideoListSizeResponse response = new UnityResponseEvent.VideoListSizeResponse();
                            response.json = videoListSize;
                            send(response);
                        } catch (JSONException e) {
                            LogUtils.d(mTag, "getVideoTagListSize -1");
                            e.printStackTrace();
                            // A count of -1 marks an unreadable reply; the JSON is still built
                            // with the tag names so Unity knows which list failed, and the
                            // exception text goes in error.
                            String videoListSize = UnityDataConverter.buildTagCount(request.tagName, request.subTagName, -1);
                            UnityResponseEvent.VideoListSizeResponse response = new UnityResponseEvent.VideoListSizeResponse();
                            response.json = videoListSize;
                            response.error = e.toString();
                            send(response);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A failed request is answered the same way as an unreadable one, with a
                        // count of -1, but with the loader's error text.
                        String videoListSize = UnityDataConverter.buildTagCount(request.tagName, request.subTagName, -1);
                        UnityResponseEvent.VideoListSizeResponse response = new UnityResponseEvent.VideoListSizeResponse();
                        response.json = videoListSize;
                        response.error = error;
                        send(response);
                    }
                });
            }
        });
    }

    //请求热词
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onHotWordRequest(final UnityRequestEvent.HotWordRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Hot words are loaded without any parameters from the request.
                CommonModelEntry.getInstance().getOnlineResourceManager().loadHotWords(new OnlineResourceApi.ListCallback<HotWordBean>() {
                    @Override
                    public void onSuccess(List<HotWordBean> object) {
                        // A null list only logs an error; no HotWordResponse is posted in that
                        // case.
                        if (object != null) {
                            LogUtils.d(mTag, String.format("requestHotWord: %s", object.toString()));
                            // Only each bean's name is kept, so the reply is a flat JSON array of
                            // strings such as ["a","b"].
                            JsonArray jsonArray = new JsonArray();
                            for (HotWordBean hotWordBean: object) {
                                jsonArray.add(hotWordBean.getName());
                            }
                            String hotWord = jsonArray.toString();
                            UnityResponseEvent.HotWordResponse response = new UnityResponseEvent.HotWordResponse();
                            response.json = hotWord;
                            send(response);
                        } else {
                            LogUtils.e(mTag, "requestHotWord Error: invalid response");
                        }
                    }
                    @Override
                    public void onError(String error) {
                        // The base callback runs first, then an error-only response is posted and
                        // the error is logged.
                        super.onError(error);
                        UnityResponseEvent.HotWordResponse response = new UnityResponseEvent.HotWordResponse();
                        response.error = error;
                        send(response);
                        LogUtils.e(mTag, String.format("requestHotWord Error: %s", error));
                    }
                });
            }
        });
    }

    // 获取热门网站列表
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onWebListRequest(final UnityRequestEvent.WebListRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // The listener is created per request and is handed to the shared hot-site model.
                OnModelLoadedListener listener = new OnModelLoadedListener() {
                    @Override
                    public void onLoadNewComplete(IModel model, String errorType, List hotSiteItemBeans) {
                        // A null result is replaced with an empty list so Gson writes "[]" and
                        // Unity always gets an array, even when the model reports an error type.
                        if (hotSiteItemBeans == null) {
                            hotSiteItemBeans = new ArrayList();
                        }
                        Gson gson = new Gson();
                        String json = gson.toJson(hotSiteItemBeans);
                        UnityResponseEvent.WebListResponse response = new UnityResponseEvent.WebListResponse();
                        response.json = json;
                        send(response);
                        // The listener removes itself after its first callback, so each request is
                        // answered once and listeners do not pile up on the shared model across
                        // repeated requests.
                        HeartbeatModels.sHotSiteModel.removeListener(this);
                    }
                };
                // Asks the shared model for fresh data; the reply is posted from the listener, not
                // from this task.
                HeartbeatModels.sHotSiteModel.loadNewData(listener);
            }
        });
    }

    // 获取用户配置
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUserConfigRequest(final UnityRequestEvent.UserConfigRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // The device info JSON string is forwarded unchanged as the reply.
                String json = CommonModelEntry.getInstance().getUserDeviceConfig().getDeviceInfoJson();
                UnityResponseEvent.UserConfigResponse response = new UnityResponseEvent.UserConfigResponse();
                response.json = json;
                send(response);
            }
        });
    }

    // 接收Unity打点数据
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDataReportRequest(final UnityRequestEvent.DataReportRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                // Only the request is logged; no report is sent and no response is posted.
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                //TODO 需接入实现打点数据上传
            }
        });
    }

    // Check Update
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onCheckUpdateRequest(final UnityRequestEvent.CheckUpdateRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // The updater singleton does the check; no response is posted from here.
                UnityUpdater.getInstance().checkForUpdate();
            }
        });
    }

    // 安装
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onInstallAppRequest(final UnityRequestEvent.InstallAppRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Installation is delegated to the updater singleton and nothing is posted from
                // here.
                UnityUpdater.getInstance().install();
            }
        });
    }

    // 下载更新文件
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDownloadUpdateFileRequest(final UnityRequestEvent.DownloadUpdateFileRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // The download is started by the updater singleton; this handler posts no reply.
                UnityUpdater.getInstance().startDownload();
            }
        });
    }

    // 获取书签 List
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBookmarkListRequest(final UnityRequestEvent.BookmarkListRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.BookmarkListResponse response = new UnityResponseEvent.BookmarkListResponse();
                // Fetches the bookmarks between request.start and request.end; the same two values
                // are echoed in the reply so Unity knows which range the body covers.
                List<BookMarkInfo> listBook = BookMarkManager.getInstance().getBookMarkRange(request.start, request.end);
                // The list is serialized with Gson and then parsed back into an org.json JSONArray
                // so body is a nested array, not a quoted string, for example
                // {"body":[...],"start":0,"end":10,"errorCode":0}.
                String jsonList = new Gson().toJson(listBook);
                JSONObject jsonResult = new JSONObject();
                try {
                    // TODO 优化重复代码
                    JSONArray jsonBody = new JSONArray(jsonList);
                    jsonResult.putOpt("body", jsonBody);
                    jsonResult.putOpt("start", request.start);
                    jsonResult.putOpt("end", request.end);
                    jsonResult.putOpt("errorCode", 0L);
                } catch (JSONException t) {
                    try {
                        jsonResult.putOpt("errorCode", 1L);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The reply is posted in both the success and the failure case.
                response.json = jsonResult.toString();
                send(response);
            }
        });
    }

    // 添加书签节点
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAddBookmarkNodeRequest(final UnityRequestEvent.AddBookmarkNodeRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                // Declared final so the insert callbacks and the status check below all fill and
                // send this one object.
                final UnityResponseEvent.AddBookmarkNodeResponse response = new UnityResponseEvent.AddBookmarkNodeResponse();
                // The bookmark is rebuilt from request.bookmarkNodeJson with Gson before the
                // insert.
                boolean status = BookMarkManager.getInstance().addBookMarkWithCallback(
                        new Gson().fromJson(request.bookmarkNodeJson, BookMarkInfo.class),
                        new BookMarkManager.BookMarkCallback() {

                            @Override
                            public void onSuccess(BookMarkInfo bookInfo) {
                                JSONObject jsonResult = new JSONObject();
                                try {
                                    // The stored bookmark is serialized with Gson and reparsed so
                                    // it can be nested as an object under body.
                                    JSONObject jsonBody = new JSONObject(new Gson().toJson(bookInfo));
                                    try {
                                        // Checks that the serialized form has a numeric id; if the
                                        // key is missing or not a number, the id is written
                                        // explicitly from bookInfo.getId() so Unity receives it.
                                        jsonBody.getLong("id");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        jsonBody.put("id", bookInfo.getId());
                                    }
                                    jsonResult.putOpt("body", jsonBody);
                                    jsonResult.putOpt("errorCode", 0L);
                                } catch (JSONException t) {
                                    t.printStackTrace();
                                }
                                response.json = jsonResult.toString();
                                send(response);
                            }

                            @Override
                            public void onError(String errMsg) {
                                super.onError(errMsg);
                                // A failed insert reports errorCode 2 through the shared helper on
                                // the same response object.
                                sendAddBookmarkFailure(response);
                            }
                        });
                // True means the insert was accepted and onSuccess or onError is expected to send the
                // response. Only a false result sends errorCode 2 from here, on the same response
                // object.
                if (status) {
                    return;
                }
                sendAddBookmarkFailure(response);
            }
        });
    }

    /**
     * Builds {"errorCode":2}, stores it in the given response and posts it; used both by the
     * insert error callback and by the rejected-insert path.
     */
    private void sendAddBookmarkFailure(UnityResponseEvent.AddBookmarkNodeResponse response) {
        try {
            JSONObject jsonResult = new JSONObject();
            jsonResult.putOpt("errorCode", 2L);
            response.json = jsonResult.toString();
            send(response);
        } catch (JSONException t) {
            t.printStackTrace();
        }
    }

    // 根据id删除书签节点
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onDeleteBookmarkNodeRequest(final UnityRequestEvent.DeleteBookmarkNodeRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.DeleteBookmarkNodeResponse response = new UnityResponseEvent.DeleteBookmarkNodeResponse();
                // request.id is cast to long for the manager; the return value, if any, is not
                // used.
                BookMarkManager.getInstance().removeBookMark((long) request.id);

                // The reply does not depend on the removal result: it reports errorCode 0 and
                // echoes the requested id, for example {"errorCode":0,"id":7}.
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("errorCode", 0L);
                    json.putOpt("id", request.id);
                } catch (JSONException t) {
                    t.printStackTrace();
                }
                response.json = json.toString();
                send(response);
            }
        });
    }

    // 更新书签节点
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onUpdataBookmarkNodeRequest(final UnityRequestEvent.UpdataBookmarkNodeRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.UpdataBookmarkNodeResponse response = new UnityResponseEvent.UpdataBookmarkNodeResponse();
                // The bookmark is rebuilt from request.bookmarkNodeJson with Gson and saved
                // through the manager.
                BookMarkManager.getInstance().saveBookMark(new Gson().fromJson(request.bookmarkNodeJson, BookMarkInfo.class));
                // The reply is {"errorCode":0}; it carries no bookmark data and does not depend on
                // the save result.
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("errorCode", 0L);
                } catch (JSONException t) {
                    t.printStackTrace();
                }
                response.json = json.toString();
                send(response);
            }
        });
    }

    // 本地是否存在书签节点
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onIsExistBookmarkNodeRequest(final UnityRequestEvent.IsExistBookmarkNodeRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.IsExistBookmarkNodeResponse response = new UnityResponseEvent.IsExistBookmarkNodeResponse();
                // Existence is checked first; a second lookup by URI fetches the record only when
                // the check succeeds.
                boolean status = BookMarkManager.getInstance().containsUri(request.uri);
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("isExist", status);
                    if (status) {
                        BookMarkInfo bookMarkInfo = BookMarkManager.getInstance().findByUri(request.uri);
                        // The id is added only when the lookup returns a record, so a hit gives
                        // {"isExist":true,"id":5,"errorCode":0} and a miss gives
                        // {"isExist":false,"errorCode":0}.
                        if (bookMarkInfo != null) {
                            json.putOpt("id", bookMarkInfo.getId());
                        }
                    }
                    json.putOpt("errorCode", 0L);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        // A failure while building the JSON switches errorCode to 1 while keeping
                        // any keys already added.
                        json.putOpt("errorCode", 1L);
                    } catch (JSONException t) {
                        t.printStackTrace();
                    }
                }
                response.json = json.toString();
                send(response);
            }
        });
    }

    // 获取全部书签数据
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBookmarkAllListRequest(final UnityRequestEvent.BookmarkAllListRequest request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.BookmarkAllListResponse response = new UnityResponseEvent.BookmarkAllListResponse();
                // Loads every bookmark at once instead of a range.
                List<BookMarkInfo> listBook = BookMarkManager.getInstance().getBookMarks();
                String jsonList = new Gson().toJson(listBook);
                JSONObject jsonResult = new JSONObject();
                try {
                    // Same Gson-then-org.json round trip as the range handler, so body is a nested
                    // JSON array.
                    JSONArray jsonBody = new JSONArray(jsonList);
                    jsonResult.putOpt("body", jsonBody);
                    // start is always 0. end is the count from a separate getBookMarkCount() call,
                    // not listBook.size().
                    jsonResult.putOpt("start", 0);
                    jsonResult.putOpt("end", BookMarkManager.getInstance().getBookMarkCount());
                    jsonResult.putOpt("errorCode", 0L);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        // errorCode 1 marks a failure while building the reply; keys added earlier
                        // remain.
                        jsonResult.putOpt("errorCode", 1L);
                    } catch (JSONException t) {
                        t.printStackTrace();
                    }
                }
                response.json = jsonResult.toString();
                send(response);
            }
        });
    }

    // 获取当前书签数据个数
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBookmarkGetCount(final UnityRequestEvent.BookmarkGetCount request) {
        asyncExecute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(mTag, String.format("[UnityTrace][UnityEventReceiver] data=%s", request.toString()));
                UnityResponseEvent.BookmarkGetCountResponse response = new UnityResponseEvent.BookmarkGetCountResponse();
                // The count comes straight from the manager, giving a reply such as
                // {"bookmarkSize":12,"errorCode":0}.
                int bookmarkSize = BookMarkManager.getInstance().getBookMarkCount();
                JSONObject json = new JSONObject();
                try {
                    json.putOpt("bookmarkSize", bookmarkSize);
                    json.putOpt("errorCode", 0L);
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        // errorCode 1 replaces 0 only if a put failed while building the reply.
                        json.putOpt("errorCode", 1L);
                    } catch (JSONException t) {
                        t.printStackTrace();
                    }
                }
                response.json = json.toString();
                send(response);
            }
        });
    }
}
