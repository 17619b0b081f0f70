/*
 * Bridges response events from the app's event bus to a single UnityDataListener. init registers
 * the object with its EventReceiver base, unInit unregisters it, and setListener may swap the
 * listener at any time. Each @Subscribe handler runs on the main thread, logs the event and
 * forwards its JSON to the matching listener method, along with any tag, keyword or size fields.
 * Responses that arrive with no listener set, or with a null json, are logged and then dropped, so
 * the Unity side gets no callback for them.
 */
package com.baidu.vrbrowser.unitymodel.receiver;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.service.event.EventReceiver;
import com.baidu.vrbrowser.service.event.UnityResponseEvent;
import com.baidu.vrbrowser.service.event.UnityServiceExceptionEvent;
import com.baidu.vrbrowser.unitymodel.data.UnityDataListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppEventReceiver extends EventReceiver {
    private String mTag = getClass().getSimpleName();
    /**
     * Read on the main thread by every handler; null means responses are only logged.
     */
    private UnityDataListener mUnityDataListener;

    public void init() {
        // Until this runs, none of the handlers below receives events.
        super.register(this);
    }

    public void unInit() {
        // After this the handlers stop receiving events, even if a listener is still set.
        super.unregister(this);
    }

    public void setListener(UnityDataListener listener) {
        // Replaces any earlier listener; passing null stops callbacks while keeping the
        // registration.
        mUnityDataListener = listener;
    }

    // 获取视频播放信息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoPlayDetailResponse(UnityResponseEvent.VideoPlayDetailResponse event) {
        // ThreadMode.MAIN makes the bus call this on the Android main thread, so the listener
        // callback runs there too; logging happens before the listener check.
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            // A null json means no callback at all, so the caller never learns this request
            // finished.
            if (event.json != null) {
                mUnityDataListener.onVideoPlayDetailRequestComplete(event.json);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeywordResponse(UnityResponseEvent.KeywordResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // The keyword from the response is passed back so the listener can match the reply
                // to its request.
                mUnityDataListener.onKeywordRequestComplete(event.keyWord, event.json);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewVideoListResponse(UnityResponseEvent.NewVideoListResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // event.size is reported as the listener's total; tagName and subTagName identify
                // which list the page belongs to.
                mUnityDataListener.onNewVideoListRequestComplete(event.tagName, event.subTagName, event.size, event.json);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoreVideoListResponse(UnityResponseEvent.MoreVideoListResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // Same mapping as a new list; the listener tells the two apart only by which
                // method is called.
                mUnityDataListener.onMoreVideoListRequestComplete(event.tagName, event.subTagName, event.size, event.json);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoListSizeResponse(UnityResponseEvent.VideoListSizeResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // Only the JSON is forwarded, with no tag names, unlike the list responses.
                mUnityDataListener.onVideoListSizeRequestComplete(event.json);
            }
        }
    }

    // 获取热词
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHotWordResponse(UnityResponseEvent.HotWordResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // Hot words carry no request fields, so the JSON alone is forwarded.
                mUnityDataListener.onHotWordRequestComplete(event.json);
            }
        }
    }

    // 获取网页列表
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWebListResponse(UnityResponseEvent.WebListResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                mUnityDataListener.onWebListRequestComplete(event.json);
            }
        }
    }

    // 获取用户配置
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserConfigResponse(UnityResponseEvent.UserConfigResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // The user config JSON is forwarded unchanged; nothing is cached here.
                mUnityDataListener.onUserConfigRequestComplete(event.json);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateInfoResponse(UnityResponseEvent.UpdateInfoResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // This is the result of requestCheckUpdate in the data source; a null json gives
                // no callback.
                mUnityDataListener.onUpdateInfoRequestComplete(event.json);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadUpdateFileResponse(UnityResponseEvent.DownloadUpdateFileResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // This answers requestDownloadUpdateFile; progress during the download comes
                // separately through onDownloadProgressChangeResponse.
                mUnityDataListener.onDownloadUpdateFileRequestComplete(event.json);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressChangeResponse(UnityResponseEvent.DownloadProgressChangeResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // Each progress event with non-null JSON is forwarded as it arrives.
                mUnityDataListener.onDownloadProgressChanged(event.json);
            }
        }
    }

    // 服务断开
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnityServiceExceptionEvent(UnityServiceExceptionEvent event) {
        // Logs a fixed message without the event's contents, which are not passed on.
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] UnityServiceExceptionEvent."));
        if (mUnityDataListener != null) {
            // The event's fields are ignored: any such event maps to onServiceDisconnected.
            if (event != null) {
                mUnityDataListener.onServiceDisconnected();
            }
        }
    }

    //直接获取所有收藏节点
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarkAllListResponse(UnityResponseEvent.BookmarkAllListResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // This answers requestAllBookmark; paged results arrive through
                // onBookmarkListResponse instead.
                mUnityDataListener.onGetAllBookmark(event.json);
            }
        }
    }

    //分页形式获取收藏节点
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarkListResponse(UnityResponseEvent.BookmarkListResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // The JSON for one start and end range from requestBookmark is forwarded as is.
                mUnityDataListener.onGetBookmark(event.json);
            }
        }
    }

    //查询是否存在收藏
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIsExistBookmarkNodeResponse(UnityResponseEvent.IsExistBookmarkNodeResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // Whether the uri exists is carried inside the JSON; it is not parsed here.
                mUnityDataListener.onIsExistBookmark(event.json);
            }
        }
    }

    //删除收藏
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteBookmarkNodeResponse(UnityResponseEvent.DeleteBookmarkNodeResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // Forwarded after a delete by id; the outcome is only in the JSON.
                mUnityDataListener.onDeleteBookmark(event.json);
            }
        }
    }

    //添加收藏
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddBookmarkNodeResponse(UnityResponseEvent.AddBookmarkNodeResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // The add result is forwarded unparsed to onAddBookmark.
                mUnityDataListener.onAddBookmark(event.json);
            }
        }
    }

    //修改收藏
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdataBookmarkNodeResponse(UnityResponseEvent.UpdataBookmarkNodeResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // The update result is forwarded unparsed to onUpdataBookmark.
                mUnityDataListener.onUpdataBookmark(event.json);
            }
        }
    }

    //获取收藏的数量
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookmarkGetCountResponse(UnityResponseEvent.BookmarkGetCountResponse event) {
        LogUtils.d(mTag, String.format("[UnityTrace][AppEventReceiver] data=%s", event.toString()));
        if (mUnityDataListener != null) {
            if (event.json != null) {
                // The count stays inside the JSON string; no number is extracted here.
                mUnityDataListener.onGetBookmarkCount(event.json);
            }
        }
    }
}
