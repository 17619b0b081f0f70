/*
 * Connects a Unity-side view to the shared data source from UnityModelEntry. View requests are
 * forwarded to that source, and its results come back through the UnityDataListener callbacks,
 * which pass each JSON payload to the view only while the weakly held view still exists. onCreate
 * must run before any results or EventBus events can arrive, because it registers this object on
 * EventBus and as the source's listener; onDestroy undoes both. A map of paging offsets, keyed by
 * tag pair, links the new-list and more-list calls. Battery and connectivity events and generic
 * data reports are also turned into JSON strings for the view or the Reporter.
 */
package com.baidu.vrbrowser.unity.ui;

import android.support.annotation.NonNull;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.ProcessStartupEvent;
import com.baidu.vrbrowser.unity.constant.UnityConst;
import com.baidu.vrbrowser.unitymodel.UnityModelEntry;
import com.baidu.vrbrowser.unitymodel.data.UnityDataListener;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.utils.events.BatteryChangedEvent;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UnityPresenter implements UnityContract.Presenter, UnityDataListener {

    /**
     * Built from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = this.getClass().getSimpleName();

    /**
     * Held weakly so the presenter does not keep the view alive; every push to the view first
     * checks that get() still returns it, and otherwise drops or logs the result.
     */
    private WeakReference<UnityContract.View> mView;

    /**
     * 保存每个分类字段开始的位置
     */
    private HashMap<String, Integer> tagStartPosMap = new HashMap<>();

    /**
     * The view is wrapped and then told about this presenter, so the view can call back into it.
     */
    public UnityPresenter(@NonNull UnityContract.View unityActivity) {
        LogUtils.d(TAG, "bindUnityActivity. Presenter this = " + this.toString());
        mView = new WeakReference<>(unityActivity);
        // get() cannot be null here because the parameter still holds the view strongly during the
        // constructor.
        mView.get().setPresenter(this);
    }

    @Override
    public void onCreate() {
        // Methods marked @Subscribe in this class receive battery and connectivity events only
        // after this registration.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(
                new ProcessStartupEvent(ProcessStartupEvent.StartupType.kUnityProcess));
        UnityPerformanceHelper.getInstance().init();
        // Results of every request below are routed back to this object's callbacks from here on;
        // before this call, requests may be made but their completions do not reach this
        // presenter.
        UnityModelEntry.getInstance().getUnityDataSource().setListener(this);
    }

    @Override
    public void onDestroy() {
        // Mirrors onCreate in reverse; clearing the listener detaches this presenter from the
        // shared data source once the screen goes away.
        UnityPerformanceHelper.getInstance().unInit();
        EventBus.getDefault().unregister(this);
        UnityModelEntry.getInstance().getUnityDataSource().setListener(null);
    }

    @Override
    public void beforeDestroy() {

    }

    @Override
    public void start() {

    }

    /**
     * The result of this request comes back through onVideoPlayDetailRequestComplete and is shown
     * with onShowVRScene.
     */
    @Override
    public void requestNavSceneInfo(int id) {
        LogUtils.d(TAG, "requestNavSceneInfo in UnityPresenter, id = " + id);
        UnityModelEntry.getInstance().getUnityDataSource().requestVideoPlayDetail(id);
    }

    /**
     * The answer arrives asynchronously via onUpdateInfoRequestComplete, and a later
     * downloadUpdateFile reports through onDownloadProgressChanged and
     * onDownloadUpdateFileRequestComplete.
     */
    @Override
    public void checkUpdate() {
        UnityModelEntry.getInstance().getUnityDataSource().requestCheckUpdate();
    }

    @Override
    public void installApp() {
        UnityModelEntry.getInstance().getUnityDataSource().requestInstallApp();
    }

    @Override
    public void downloadUpdateFile() {
        UnityModelEntry.getInstance().getUnityDataSource().requestDownloadUpdateFile();
    }

    @Override
    public void requestKeyword(int request_id, String keyWord) {
        UnityModelEntry.getInstance().getUnityDataSource().requestKeyword(request_id, keyWord);
    }

    @Override
    public void requestKeyWordForTest(int request_id, String keyWord) {
        UnityModelEntry.getInstance().getUnityDataSource().requestKeyWordForTest(request_id,
                                                                                 keyWord);
    }

    @Override
    public void requestHotWord() {
        UnityModelEntry.getInstance().getUnityDataSource().requestHotWord();
    }

    @Override
    public void getWebList() {
        UnityModelEntry.getInstance().getUnityDataSource().getWebList();
    }

    @Override
    public void getUserConfigure() {
        UnityModelEntry.getInstance().getUnityDataSource().getUserConfigure();
    }

    /**
     * A completed load arrives in onNewVideoListRequestComplete, which records the list size as
     * the paging offset that loadMoreVideoTagList needs.
     */
    @Override
    public void loadNewVideoTagList(String tagName, String subTagName) {
        UnityModelEntry.getInstance().getUnityDataSource().loadNewVideoTagList(tagName, subTagName);
    }

    /**
     * The offset key is tagName concatenated with subTagName, so the pairs "a"+"bc" and "ab"+"c"
     * share one entry. If no new-list load has stored an offset for the key yet, the request is
     * dropped without notifying the view.
     */
    @Override
    public void loadMoreVideoTagList(String tagName, String subTagName) {
        Integer hashValue = tagStartPosMap.get(tagName + subTagName);
        if (hashValue != null) {
            int sPos = hashValue.intValue();
            UnityModelEntry.getInstance().getUnityDataSource().loadMoreVideoTagList(tagName,
                                                                                    subTagName,
                                                                                    sPos);
        }
    }

    @Override
    public void getVideoTagListSize(String tagName, String subTagName) {
        UnityModelEntry.getInstance().getUnityDataSource().getVideoTagListSize(tagName, subTagName);
    }

    @Override
    public void setPreferenceSettingData(int cmdId, String val) {
        UnityModelEntry.getInstance().getUnityDataSource().setPreferenceSettingData(cmdId, val);
    }

    /**
     * Unlike the other forwarders, this one returns the source's answer directly rather than via a
     * callback.
     */
    @Override
    public int getServiceConnectStatus() {
        return UnityModelEntry.getInstance().getUnityDataSource().getServiceConnectStatus();
    }

    /**
     * Bookmark requests all complete through the matching onGetAllBookmark, onGetBookmark,
     * onIsExistBookmark, onAddBookmark, onDeleteBookmark, onUpdataBookmark and onGetBookmarkCount
     * callbacks.
     */
    @Override
    public void requestAllBookmark() {
        UnityModelEntry.getInstance().getUnityDataSource().requestAllBookmark();
    }

    @Override
    public void requestBookmark(int start, int end) {
        UnityModelEntry.getInstance().getUnityDataSource().requestBookmark(start, end);
    }

    @Override
    public void isExistBookmark(String url) {
        UnityModelEntry.getInstance().getUnityDataSource().isExistBookmark(url);
    }

    @Override
    public void addBookmark(String bookString) {
        UnityModelEntry.getInstance().getUnityDataSource().addBookmark(bookString);
    }

    @Override
    public void deleteBookmark(int bookmarkId) {
        UnityModelEntry.getInstance().getUnityDataSource().deleteBookmark(bookmarkId);
    }

    @Override
    public void updataBookmark(String bookString) {
        UnityModelEntry.getInstance().getUnityDataSource().updataBookmark(bookString);
    }

    @Override
    public void getBookmarkCount() {
        UnityModelEntry.getInstance().getUnityDataSource().getBookmarkCount();
    }

    /**
     * The value is read synchronously, yet it is delivered to the view as a callback. If the view
     * is gone, the value is discarded without a log.
     */
    @Override
    public void getPreferenceSettingData(int cmdId) {
        String strRet = UnityModelEntry.getInstance()
                                       .getUnityDataSource()
                                       .getPreferenceSettingData(cmdId);

        JsonObject jsonObject = new JsonObject();
        // For cmdId 5 and stored value "1", the view receives {"cmd":5,"val":"1"}; a null value
        // becomes a JSON null under "val".
        jsonObject.addProperty("cmd", cmdId);
        jsonObject.addProperty("val", strRet);
        if (mView != null && mView.get() != null) {
            mView.get().onUpdatePreferenceSettingData(jsonObject.toString());
        }
    }

    /**
     * Flattens one JSON object into a report. For cmdID 0x8cd, each raw entry goes to
     * UnityPerformanceHelper and one count is added per call. For every other cmdID, each value is
     * turned into a URL-encoded string and the whole map is reported once.
     */
    @Override
    public void commonDataReport(int cmdID, String json) {
        LogUtils.d(TAG, "[title check]CommonDataReport with cmdID: " + cmdID + ", json: " + json);
        JsonParser parser = new JsonParser();
        // Malformed JSON makes the parser throw, and a valid document that is not an object (an
        // array or a number) makes getAsJsonObject throw; either exception propagates to the
        // caller.
        JsonObject jsonObj = parser.parse(json).getAsJsonObject();

        if (null != jsonObj) {
            Map<String, Object> map = new HashMap();
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObj.entrySet();

            Iterator<Map.Entry<String, JsonElement>> iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, JsonElement> entry = iter.next();
                String key = entry.getKey();

                if (cmdID == 0x8cd) {//如果是上报性能统计，单独处理
                    JsonElement value = entry.getValue();
                    UnityPerformanceHelper.getInstance().updatePerformanceData(key, value);
                } else {
                    JsonElement value = entry.getValue();
                    // getAsString needs a primitive, or a single-element array. Any other value
                    // (null, object, array) is reported as its JSON text instead.
                    String strVal;
                    try {
                        strVal = value.getAsString();
                    } catch (RuntimeException e) {
                        strVal = value.toString();
                    }
                    String encodedVal = null;
                    try {
                        // UTF-8 is a charset every Java platform must support, so the value is
                        // normally encoded: "a b&c" becomes "a+b%26c".
                        encodedVal = URLEncoder.encode(strVal, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    LogUtils.d(TAG, "[title check] add key" + key + " value=" + strVal +
                            " encodedVal:"+encodedVal);
                    map.put(key, encodedVal);
                }
            }

            // Reporting happens after the loop so each call sends one report holding all keys; an
            // empty object still sends an empty map, or still adds one performance count.
            if (cmdID != 0x8cd) {//如果是上报性能统计，单独处理
                Reporter.getInstance().report(cmdID, map);
            } else {
                UnityPerformanceHelper.getInstance().addPerformanceCount();
            }
        }
    }



    /**
     * Each callback below follows the same rule: forward the payload if the view is still
     * reachable, otherwise log and lose it, because nothing is queued for a later view.
     */
    @Override
    public void onVideoPlayDetailRequestComplete(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onShowVRScene(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onKeywordRequestComplete(String keyWord, String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onUpdateSearchResult(keyWord, json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    /**
     * The stored size becomes the start position for the next loadMoreVideoTagList on this tag
     * pair. A size of -1 leaves any earlier offset unchanged, and nothing is recorded when the
     * view is already gone.
     */
    @Override
    public void onNewVideoListRequestComplete(String tagName, String subTagName, int size,
                                              String json) {
        if (mView != null && mView.get() != null) {
            if (size != -1) {
                tagStartPosMap.put(tagName + subTagName, size);
            }

            mView.get().setNewVideoTagList(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    /**
     * Offsets accumulate. A new list of 20 stores 20, and a following page of 10 stores 30, so the
     * next more-request starts at 30. If no offset exists yet, the page size itself becomes the
     * offset.
     */
    @Override
    public void onMoreVideoListRequestComplete(String tagName, String subTagName, int size,
                                               String json) {
        if (mView != null && mView.get() != null) {
            if (size != -1) {
                Integer hashValue = tagStartPosMap.get(tagName + subTagName);
                if (hashValue != null) {
                    int sPos = hashValue.intValue();
                    tagStartPosMap.put(tagName + subTagName, sPos + size);
                } else {
                    tagStartPosMap.put(tagName + subTagName, size);
                }
            }

            mView.get().appendMoreVideoTagList(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onVideoListSizeRequestComplete(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().setVideoTagListSize(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onHotWordRequestComplete(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onUpdateHotSearchWord(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onWebListRequestComplete(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onUpdateWebList(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onUserConfigRequestComplete(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onUpdateUserConfigure(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onUpdateInfoRequestComplete(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onGetUpdateInfo(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onDownloadUpdateFileRequestComplete(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onDownloadUpdateFileResult(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onDownloadProgressChanged(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onProgressChange(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    /**
     * The disconnect is only passed on; requests made afterwards still go to the data source
     * unchanged.
     */
    @Override
    public void onServiceDisconnected() {
        if (mView != null && mView.get() != null) {
            mView.get().onServiceDisconnected();
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onGetAllBookmark(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onGetAllBookmark(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onGetBookmark(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onGetBookmark(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onIsExistBookmark(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onIsExistBookmark(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onAddBookmark(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onAddBookmark(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onDeleteBookmark(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onDeleteBookmark(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onUpdataBookmark(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onUpdataBookmark(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    @Override
    public void onGetBookmarkCount(String json) {
        if (mView != null && mView.get() != null) {
            mView.get().onGetBookmarkCount(json);
        } else {
            LogUtils.d(TAG, "Unity Activity view is null");
        }
    }

    /**
     * POSTING mode runs this on the thread that posted the event, so the view is called on that
     * thread too. The payload is {"level":n}, with the level taken from the event as is.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onBatteryChange(BatteryChangedEvent batteryChangedEvent) {
        int level = batteryChangedEvent.getLevel();

        LogUtils.d(TAG, String.format("batteryChangedEvent: level is:%d", level));

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("level",
                level);
        if (mView != null && mView.get() != null) {
            mView.get().onBatteryChange(jsonObject.toString());
        }
    }

    /**
     * Classifies the new network state into one of three notifications, each carrying cmd, msg and
     * the cacheOnlyWifi setting. The outer check tests only the reference, so the view's own
     * presence is checked again before each send.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(ConnectivityChangedEvent connectivityChangedEvent) {
        LogUtils.d(TAG, "network status changed. Presenter this = " + this.toString());

        if (mView != null) {
            JsonObject jsonObject = new JsonObject();
            boolean bNetworkFailed = false;

            // Availability is queried from NetworkHelper when the event arrives; the event object
            // itself is not read.
            if (NetworkHelper.isNetworkAvailable() == false) {
                bNetworkFailed = true;
            }

            // The setting defaults to true when it was never stored, and it is added before the
            // branch so all three notifications include it.
            jsonObject.addProperty("cacheOnlyWifi", SharedPreferencesHelper.getInstance()
                    .getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true));

            if (bNetworkFailed == true) {
                jsonObject.addProperty("cmd", UnityConst.cmdNetworkConnectionFailed);
                jsonObject.addProperty("msg", "NetworkConnectionFailed");
                LogUtils.d(TAG, "connection failed: " + jsonObject.toString());
                if (mView != null && mView.get() != null) {
                    mView.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                }
                // Returning here keeps the Wi-Fi check from sending a second notification for the
                // same event.
                return;
            }

            // Once the network is up, Wi-Fi gives the restored command; any other connection gives
            // the switch-to-TelNet command.
            boolean wifiAvailable = NetworkHelper.isWifiAvailable();
            if (wifiAvailable) {
                jsonObject.addProperty("cmd", UnityConst.cmdNetworkConnectionRestored);
                jsonObject.addProperty("msg", "NetworkConnectionRestored");
                LogUtils.d(TAG, "connected  wifiAvailable:" + jsonObject.toString());
                if (mView != null && mView.get() != null) {
                    mView.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                }
            } else {
                LogUtils.d(TAG, "connected  wifi not Available:");
                jsonObject.addProperty("cmd", UnityConst.cmdNetworkSwitchToTelNet);
                jsonObject.addProperty("msg", "NetworkSwitchToTelNet");

                if (mView != null && mView.get() != null) {
                    mView.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                }
            }
        } else {
            LogUtils.d(TAG, "unity activity view is null!");
        }

    }
}
