/*
 * Implements the Unity data source by turning each request method into a UnityRequestEvent and
 * handing it to an AppEventReceiver, which later delivers the matching response to the
 * UnityDataListener set on it. init builds the user config store and the receiver and registers
 * the receiver. unInit releases both and nulls them, after which requests, listener changes and
 * preference calls silently do nothing. Preference reads and writes go straight to UserConfigData,
 * and the connection status is read synchronously from the service messenger. The
 * UnityEventListener is kept separately and survives unInit.
 */
package com.baidu.vrbrowser.unitymodel.data;

import com.baidu.vrbrowser.module.glass.settings.GlassSettingParams;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.service.event.BaseEvent;
import com.baidu.vrbrowser.service.event.UnityRequestEvent;
import com.baidu.vrbrowser.service.messenger.IMessenger;
import com.baidu.vrbrowser.unity.listener.UnityEventListener;
import com.baidu.vrbrowser.unitymodel.receiver.AppEventReceiver;
import com.baidu.vrbrowser.unitymodel.userconfig.UserConfigData;
import com.baidu.vrbrowser.unitymodel.userconfig.UserConfigDataImpl;
import com.google.gson.JsonObject;

public class UnityDataSourceImpl implements UnityDataSource {

    private String mTag = getClass().getSimpleName();

    /**
     * Both sends requests and receives responses; it is null before init and after unInit, which
     * makes send a no-op.
     */
    private AppEventReceiver mAppEventReceiver;
    private UserConfigData mUserConfigData;
    /**
     * Set independently of init, so it is not cleared by unInit.
     */
    private UnityEventListener mEventListener;

    @Override
    public void init() {
        mUserConfigData = new UserConfigDataImpl();

        //数据接收器初始化
        mAppEventReceiver = new AppEventReceiver();
        // Registering here lets responses reach the receiver from now on; unInit unregisters it.
        mAppEventReceiver.init();
    }

    @Override
    public void unInit() {
        if (mUserConfigData != null) {
            mUserConfigData.unInit();
            mUserConfigData = null;
        }

        //数据接收器反初始化
        if (mAppEventReceiver != null) {
            // Unregisters before nulling so no further response events reach a discarded receiver.
            mAppEventReceiver.unInit();
            mAppEventReceiver = null;
        }
    }

    @Override
    public void setListener(UnityDataListener listener) {
        // Before init or after unInit the receiver is null and the listener is dropped, not stored
        // for later, so init must come first.
        if (mAppEventReceiver != null) {
            mAppEventReceiver.setListener(listener);
        }
    }

    @Override
    public void setEventListener(UnityEventListener listener) {
        mEventListener = listener;
    }

    @Override
    public void launchGlassSetting(GlassSettingParams params) {
        // Forwarded synchronously; with no event listener the request is ignored.
        if (mEventListener != null) {
            mEventListener.onLaunchGlassSetting(params);
        }
    }

    @Override
    public void requestVideoPlayDetail(int id) {
        UnityRequestEvent.VideoPlayDetailRequest event = new UnityRequestEvent.VideoPlayDetailRequest();
        event.id = id;
        // Fire and forget: the result comes back through onVideoPlayDetailRequestComplete on the
        // data listener.
        send(event);
    }

    @Override
    public void requestKeyword(int requestId, String keyword) {
        UnityRequestEvent.KeywordRequest event = new UnityRequestEvent.KeywordRequest();
        event.requestId = requestId;
        event.keyWord = keyword;
        // Only testMode differs from requestKeyWordForTest; the response carries the keyword back
        // so replies can be matched.
        event.testMode = false;
        send(event);
    }

    @Override
    public void requestKeyWordForTest(int requestId, String keyword) {
        UnityRequestEvent.KeywordRequest event = new UnityRequestEvent.KeywordRequest();
        event.requestId = requestId;
        event.keyWord = keyword;
        event.testMode = true;
        send(event);
    }

    @Override
    public void requestHotWord() {
        UnityRequestEvent.HotWordRequest event = new UnityRequestEvent.HotWordRequest();
        send(event);
    }


    @Override
    public void getWebList() {
        UnityRequestEvent.WebListRequest event = new UnityRequestEvent.WebListRequest();
        send(event);
    }

    @Override
    public void getUserConfigure() {
        UnityRequestEvent.UserConfigRequest event = new UnityRequestEvent.UserConfigRequest();
        send(event);
    }

    @Override
    public void loadNewVideoTagList(String tagName, String subTagName) {
        UnityRequestEvent.NewVideoListRequest event = new UnityRequestEvent.NewVideoListRequest();
        // tagName and subTagName go into the event's fields of the same names, matching the other
        // video list requests.
        event.tagName = tagName;
        event.subTagName = subTagName;
        // A new list starts at 0 with a limit of 20, the same limit loadMoreVideoTagList uses.
        event.start = 0;
        event.limit = 20;
        send(event);
    }

    @Override
    public void loadMoreVideoTagList(String tagName, String subTagName, int start) {
        UnityRequestEvent.MoreVideoListRequest event = new UnityRequestEvent.MoreVideoListRequest();
        event.tagName = tagName;
        event.subTagName = subTagName;
        // start is passed as given, with no check for negative values or values past the list
        // size.
        event.start = start;
        // For example, start 20 asks for the block after a first load made with start 0 and limit
        // 20.
        event.limit = 20;
        send(event);
    }

    @Override
    public void getVideoTagListSize(String tagName, String subTagName) {
        UnityRequestEvent.VideoListSizeRequest event = new UnityRequestEvent.VideoListSizeRequest();
        event.tagName = tagName;
        event.subTagName = subTagName;
        send(event);
    }

    @Override
    public String getPreferenceSettingData(int cmd) {
        // Stays null when user config is missing, so callers get null rather than JSON before init
        // or after unInit.
        String result = null;
        if (mUserConfigData != null) {
            String val = mUserConfigData.getPreferenceSettingData(cmd);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cmd", cmd);
            jsonObject.addProperty("val", val);
            // For cmd 0 and a stored value "1.5" the result is {"cmd":0,"val":"1.5"}; the stored
            // value is added as a string property.
            result = jsonObject.toString();
        }
        return result;
    }

    @Override
    public void setPreferenceSettingData(int cmd, String intentInfo) {
        if (mUserConfigData != null) {
            // The value is written as given; with no user config it is silently dropped.
            mUserConfigData.setPreferenceSettingData(cmd, intentInfo);
        }
    }

    @Override
    public void commonDataReport(int requestCode, String datamessage) {
        return;
    }

    @Override
    public void requestCheckUpdate() {
        UnityRequestEvent.CheckUpdateRequest event = new UnityRequestEvent.CheckUpdateRequest();
        send(event);
    }

    @Override
    public void requestInstallApp() {
        UnityRequestEvent.InstallAppRequest event = new UnityRequestEvent.InstallAppRequest();
        send(event);
    }

    @Override
    public void requestDownloadUpdateFile() {
        UnityRequestEvent.DownloadUpdateFileRequest event = new UnityRequestEvent.DownloadUpdateFileRequest();
        send(event);
    }

    // 0:服务未初始化或未连接
    // 1:服务已经连接
    @Override
    public int getServiceConnectStatus() {
        int result = 0;
        // A missing messenger and a disconnected one both give 0, so callers cannot tell them
        // apart.
        IMessenger messenger = ServiceManager.getInstance().getMessenger();
        if (messenger != null) {
            if (messenger.isConnected()) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }

    //获取全部的收藏链表
    @Override
    public void requestAllBookmark() {
        UnityRequestEvent.BookmarkAllListRequest event = new UnityRequestEvent.BookmarkAllListRequest();
        send(event);
    }

    @Override
    public void requestBookmark(int start, int end) {
        UnityRequestEvent.BookmarkListRequest event = new UnityRequestEvent.BookmarkListRequest();
        // start and end are passed unchecked, so an end below start is forwarded as is.
        event.start = start;
        event.end = end;
        send(event);
    }

    @Override
    public void isExistBookmark(String uri) {
        UnityRequestEvent.IsExistBookmarkNodeRequest event = new UnityRequestEvent.IsExistBookmarkNodeRequest();
        event.uri = uri;
        send(event);
    }

    @Override
    public void deleteBookmark(int bookmarId) {
        UnityRequestEvent.DeleteBookmarkNodeRequest event = new UnityRequestEvent.DeleteBookmarkNodeRequest();
        event.id = bookmarId;
        send(event);
    }

    @Override
    public void addBookmark(String bookmarkNodeJson) {
        UnityRequestEvent.AddBookmarkNodeRequest event = new UnityRequestEvent.AddBookmarkNodeRequest();
        // The node is passed on as a JSON string and not parsed here.
        event.bookmarkNodeJson = bookmarkNodeJson;
        send(event);
    }

    @Override
    public void updataBookmark(String bookmarkNodeJson) {
        UnityRequestEvent.UpdataBookmarkNodeRequest event = new UnityRequestEvent.UpdataBookmarkNodeRequest();
        event.bookmarkNodeJson = bookmarkNodeJson;
        send(event);
    }

    @Override
    public void getBookmarkCount() {
        UnityRequestEvent.BookmarkGetCount event = new UnityRequestEvent.BookmarkGetCount();
        send(event);
    }

    /**
     * Every request goes through here; after unInit the receiver is null and the event is dropped
     * without error or callback.
     */
    private void send(BaseEvent event) {
        if (mAppEventReceiver != null) {
            mAppEventReceiver.send(event);
        }
    }
}
