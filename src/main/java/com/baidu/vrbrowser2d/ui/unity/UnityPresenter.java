/*
 * Connects the bound UnityContract.View to the app's network, database and update services, with
 * results sent to the view as Gson JSON strings. Each request method builds a URL that carries the
 * encoded CUID and hands it to DownloadManager. Its callback turns the parsed bean into JSON and
 * passes it to the view. The single shared presenter holds the view only through a weak reference,
 * so every path checks that the view is still alive and otherwise logs or drops the result. The
 * inner LogicUpdate carries update info and the saved file path from checkUpdate to
 * downloadUpdateFile to installApp.
 */
package com.baidu.vrbrowser2d.ui.unity;

import android.content.Intent;
import android.net.Uri;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.basemodule.update.Updater;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.Const;
import com.baidu.vrbrowser2d.ProcessUtils;
import com.baidu.vrbrowser2d.bean.APIBean;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser.common.bean.HotWordBean;
import com.baidu.vrbrowser2d.bean.SearchSuggestBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.ZeusCmdIDs;
import com.baidu.vrbrowser2d.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.utils.ToolsHelper;
import com.baidu.vrbrowser2d.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

/**
 * Callers reach this presenter only through getInstance, because the constructor is private.
 */
public class UnityPresenter implements UnityContract.Presenter {
    private String TAG = getClass().getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process, so the view
     * binding and the update state outlive any single view.
     */
    private static UnityPresenter instance = null;


    /**
     * Weak so the presenter never keeps a closed view alive; a reference that has been cleared
     * makes every forwarding method skip the view call.
     */
    private WeakReference<UnityContract.View> mView;
    /**
     * Created lazily by whichever of checkUpdate, installApp or downloadUpdateFile runs first. All
     * three must share this one object, since the update info and file path live in its fields.
     */
    private LogicUpdate logicUpdate = null;
    private UnityPresenter() {
    }

    /**
     * Creates the presenter on the first call; every later call returns that same object.
     */
    public static UnityPresenter getInstance() {
        if (instance == null) {
            instance = new UnityPresenter();
            LogUtils.d("UnityPresenter", "getInstance = " + instance.toString());
        }
        return instance;
    }

    @Override
    public void bindUnityActivity(UnityContract.View unityActivity) {
        LogUtils.d(TAG, "bindUnityActivity. Presenter this = " + this.toString());
        // Replaces any previously bound view. Callbacks still in flight will deliver to the newest
        // view, if it is still alive.
        mView = new WeakReference<>(unityActivity);
    }

    @Override
    public void start() {

    }

    @Override
    public void requestNavSceneInfo(int id) {
        LogUtils.d(TAG, "requestNavSceneInfo in UnityPresenter, id = " + id);
        // For id 42 this yields "<videoListInfoDownloadUrl>/42?cuid=<encoded CUID>".
        String downloadUrl = String.format( "%s/%d?cuid=%s", Const.videoListInfoDownloadUrl, id, BaseApplication.getEncodedCUID());
        Type type = new TypeToken<APIObjectBean<VideoDetailBean>>() {
        }.getType();

        DownloadManager.getInstance().DownloadAPIObject(downloadUrl, type, new DownloadManager.OnObjectDownloadCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(VideoDetailBean response) {
                // If the response is null, addVideoDetailBeanToJsonObject adds nothing, and the
                // view still receives "{}".
                JsonObject jsonObject = new JsonObject();
                addVideoDetailBeanToJsonObject(response, jsonObject);
                if (mView != null && mView.get() != null) {
                    mView.get().switchToNavScene(jsonObject.toString());
                } else {
                    LogUtils.d(TAG, "Unity Activity view is null");
                }
            }
        });
    }

    @Override
    public void checkUpdate() {
        // Lazy creation here and in the two methods below keeps one LogicUpdate, so a download can
        // use the info found by an earlier check.
        if (logicUpdate == null) {
            logicUpdate = new LogicUpdate();
        }
        LogUtils.d(TAG, "checkUpdate");
        logicUpdate.checkUpdate();
    }

    @Override
    public void installApp() {
        if (logicUpdate == null) {
            logicUpdate = new LogicUpdate();
        }
        LogUtils.d(TAG, "installApp");
        logicUpdate.installApp();
    }

    @Override
    public void downloadUpdateFile() {
        if (logicUpdate == null) {
            logicUpdate = new LogicUpdate();
        }
        LogUtils.d(TAG, "downloadUpdateFile");
        logicUpdate.downloadUpdateFile();
    }

    /**
     * Forwards the level as {"level":N}, for example {"level":80}; nothing is sent when no live
     * view is bound.
     */
    public void onBatteryChange(int level) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("level", Integer.valueOf(level) );
        if (mView != null && mView.get() != null) {
            mView.get().onBatteryChange(jsonObject.toString());
        }
    }

    /**
     * Classifies the current connection and may send the view one {"cmd","msg"} notification.
     */
    public void onReceive() {
        LogUtils.d(TAG, "network status changed. Presenter this = " + this.toString());
        // This checks only that a view was ever bound. Each send below also checks that the
        // referenced view still exists.
        if (mView != null) {
            JsonObject jsonObject = new JsonObject();
            // Whether the network is reachable is read fresh at each event, not taken from the
            // broadcast.
            boolean bNetworkFailed = NetworkHelper.isNetworkAvailable() ? false : true;

            //判定用户设置，是否为仅在WIFI情况下缓存。
            boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);


            // cmd 0 means no network and cmd 2 means Wi-Fi. cmd 1 means mobile data, sent only
            // when the cache-only-on-Wi-Fi setting is on. The setting counts as on when it was
            // never saved.
            if (bNetworkFailed) {
                jsonObject.addProperty("cmd", 0);
                jsonObject.addProperty("msg", "NetworkConnectionFailed");
                LogUtils.d(TAG, "connection failed: " + jsonObject.toString());
                if (mView != null&&mView.get() != null)  {
                    mView.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                }
            } else {
                boolean wifiAvailable = NetworkHelper.isWifiAvailable();
                if (wifiAvailable) {
                    jsonObject.addProperty("cmd", 2);
                    jsonObject.addProperty("msg", "NetworkConnectionRestored");
                    LogUtils.d(TAG, "connected  wifiAvailable:"  + jsonObject.toString() );
                    if (mView != null&&mView.get() != null)  {
                        mView.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                    }
                } else {
                    LogUtils.d(TAG, "connected  wifi not Available:");
                    // If the setting is off, a mobile connection sends nothing to the view.
                    if (isChecked){
                        jsonObject.addProperty("cmd", 1);
                        jsonObject.addProperty("msg", "NetworkSwitchToTelNet");
                        if (mView != null&&mView.get() != null)  {
                            mView.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                        }

                    }

                }
            }

        } else {
            LogUtils.d(TAG, "unity activity view is null!");
        }
    }

    @Override
    public void requestKeyword(final int request_id, final String keyWord) {
        // If UTF-8 encoding throws, the keyword stays empty and the request still goes out.
        String encodedKeyword = "";
        try {
            encodedKeyword = URLEncoder.encode(keyWord, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded keyword is appended directly to queryFuzzyKeyWordUrl, with no separator
        // added, followed by "&cuid=" and the CUID.
        String downloadUrl = String.format( "%s%s&cuid=%s", Const.queryFuzzyKeyWordUrl, encodedKeyword, BaseApplication.getEncodedCUID() );
        Type type = new TypeToken<APIObjectBean<SearchSuggestBean>>() {
        }.getType();

        DownloadManager.getInstance().DownloadAPIObject(downloadUrl, type, new DownloadManager.OnObjectDownloadCallback<SearchSuggestBean>() {
            @Override
            public void onSuccess(SearchSuggestBean response) {
                if (response != null && mView != null && mView.get() != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("request_id", request_id);

                    JsonArray jsonArray = new JsonArray();
                    // getMovie() is used without a null check, so the suggest bean is expected to
                    // always carry a movie list.
                    for (int i = 0; i < response.getMovie().size(); i++) {
                        VideoDetailBean bean = response.getMovie().get(i);
                        if (bean == null ||
                                bean.getType() == null) {
                            continue;
                        }
                        String strType = bean.getType();
                        // Only entries whose type is one of these six video layouts reach the
                        // view. Entries with any other type, a null bean or a null type are
                        // dropped without logging.
                        if (!strType.equals("NORMAL_2D") &&
                                !strType.equals("NORMAL_3D_LR") &&
                                !strType.equals("NORMAL_3D_TB") &&

                                !strType.equals("FULL_2D") &&
                                !strType.equals("FULL_3D_TB") &&
                                !strType.equals("FULL_3D_LR")) {
                            continue;
                        }

                        JsonObject jsonObjectData = new JsonObject();
                        addVideoDetailBeanToJsonObject(bean, jsonObjectData);
                        jsonArray.add(jsonObjectData);
                    }

                    jsonObject.add("data", jsonArray);
                    // The view gets the original keyWord, not the encoded one, plus
                    // {"request_id":..,"data":[...]}. The id lets the view match replies to
                    // requests that may finish out of order.
                    mView.get().onUpdateSearchResult(keyWord, jsonObject.toString());
                } else {
                    LogUtils.d(TAG, "requestKeyword: invalid parameters");
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtils.e(TAG, String.format( "requestKeyword error: %s", error));
            }
        });
    }

    @Override
    public void requestKeyWordForTest(final int request_id, final String keyWord){
        // Skips the network and answers at once with the fixed result built by
        // sendFakeSearchResult, in the same call shape as requestKeyword.
        if (mView != null && mView.get() != null) {
            mView.get().onUpdateSearchResult(keyWord, sendFakeSearchResult(request_id));
        }
    }

    /**
     * Builds a fixed search reply with the same root shape as requestKeyword: request_id plus a
     * data array. Here the array holds one hard-coded entry.
     */
    private String sendFakeSearchResult(int request_id){


        JsonObject jsonObjectRoot = new JsonObject();
        jsonObjectRoot.addProperty("request_id", request_id);

        JsonArray jsonArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("scene", "VideoScene");
        jsonObject.addProperty("id",18706);
        jsonObject.addProperty("name","变形金刚2");
        jsonObject.addProperty("desc","霸天虎再战擎天柱");
        jsonObject.addProperty("fullDesc","这部VR电影是「变形金刚」系列的第二部，邪恶的霸天虎又来到地球上和汽车人争夺能源了！");
        jsonObject.addProperty("type","NORMAL_3D_LR");
        jsonObject.addProperty("category","大片");
        JsonArray jsonArrayTag = new JsonArray();
        jsonArrayTag.add("电影");
        jsonObject.add("tag",jsonArrayTag);
        JsonArray jsonArraySmallThumbnails = new JsonArray();
        jsonArraySmallThumbnails.add("http://media.example/movie/07d6b916eab2df6fcc10906d6a492a1b/s1.jpg");
        jsonObject.add("smallThumbnails",jsonArraySmallThumbnails);
        JsonArray jsonArrayBigThumbnails = new JsonArray();
        jsonArrayBigThumbnails.add("http://media.example/movie/07d6b916eab2df6fcc10906d6a492a1b/b1.jpg");
        jsonObject.add("bigThumbnails",jsonArrayBigThumbnails);
        jsonObject.addProperty("remarks",0);
        jsonObject.addProperty("score","9.5");
        jsonObject.addProperty("playCount",1398);
        jsonObject.addProperty("duration",9263);
        jsonObject.addProperty("year",0);
        jsonObject.addProperty("area","");
        jsonObject.addProperty("actor","");
        jsonObject.addProperty("url","http://video.example/video/56f67816f1e4fc3e401d96d3");
        JsonArray jsonArrayFt = new JsonArray();

        JsonObject jsonObjectFt1 = new JsonObject();
        jsonObjectFt1.addProperty("id",5491);
        jsonObjectFt1.addProperty("movieId",18706);
        jsonObjectFt1.addProperty("type","HIGH");
        jsonObjectFt1.addProperty("playUrl","http://media.example/movie/07d6b916eab2df6fcc10906d6a492a1b/high.m3u8");
        jsonObjectFt1.addProperty("fullUrl","");
        jsonObjectFt1.addProperty("fileSize","2627600800");
        jsonObjectFt1.addProperty("fileHash","");
        jsonObjectFt1.addProperty("width",0);
        jsonObjectFt1.addProperty("height",0);
        jsonObjectFt1.addProperty("rate",0);
        jsonArrayFt.add(jsonObjectFt1);

        JsonObject jsonObjectFt2 = new JsonObject();
        jsonObjectFt1.addProperty("id",5492);
        jsonObjectFt1.addProperty("movieId",18706);
        jsonObjectFt1.addProperty("type","LOW");
        jsonObjectFt1.addProperty("playUrl","http://media.example/movie/07d6b916eab2df6fcc10906d6a492a1b/low.m3u8");
        jsonObjectFt1.addProperty("fullUrl","");
        jsonObjectFt1.addProperty("fileSize","1356718920");
        jsonObjectFt1.addProperty("fileHash","");
        jsonObjectFt1.addProperty("width",0);
        jsonObjectFt1.addProperty("height",0);
        jsonObjectFt1.addProperty("rate",0);
        jsonArrayFt.add(jsonObjectFt2);

        jsonObject.addProperty("ft",jsonArrayFt.toString());
        jsonObject.add("bigThumbnails",jsonArrayBigThumbnails);
        jsonObject.addProperty("ft","");
        jsonObject.addProperty("pageType","网友demo_user上传");
        jsonObject.addProperty("brandType","");
        jsonObject.addProperty("videoCount","");

        // The root holds this one entry, so the view always receives exactly one item from this
        // path.
        jsonArray.add(jsonObject);

        jsonObjectRoot.add("data",jsonArray);

        LogUtils.d(TAG, "sendFakeSearchResult: " + jsonObjectRoot.toString());
        return jsonObjectRoot.toString();
    }

    @Override
    public void requestHotWord() {
        // The CUID is added with "?cuid=", so hot_search_word_url is used as a bare path.
        String hotSearchWordUrlWithCuid = Const.hot_search_word_url + "?cuid=" + BaseApplication.getEncodedCUID();
        DownloadManager.getInstance().DownloadAPI(hotSearchWordUrlWithCuid, new TypeToken<APIBean<HotWordBean>>() {
        }.getType(), new DownloadManager.OnListDownloadCallback<HotWordBean>() {
            @Override
            public void onSuccess(List<HotWordBean> response) {
                if (response != null) {
                    LogUtils.d(TAG, String.format("requestHotWord: %s", response.toString()));
                    if (mView != null && mView.get() != null) {
                        JsonArray jsonArray = new JsonArray();
                        // Only each word's name is forwarded, giving a JSON array of strings such
                        // as ["a","b"].
                        for (HotWordBean obj : response) {
                            jsonArray.add(obj.getName());
                        }
                        mView.get().onUpdateHotSearchWord(jsonArray.toString());
                    }
                } else {
                    LogUtils.e(TAG, "requestHotWord Error: invalid response");
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                LogUtils.e(TAG, String.format( "requestHotWord Error: %s", error));
            }
        });
    }

    /**
     * Copies a VideoDetailBean into the flat JSON shape the view expects. It does nothing when
     * either argument is null. Along the way it rewrites play URLs for locally stored HIGH/SUPER
     * streams and sets a single top-level ftType.
     */
    private void addVideoDetailBeanToJsonObject(VideoDetailBean response, JsonObject jsonObject) {
        if (response != null && jsonObject != null) {
            jsonObject.addProperty("scene", "VideoScene");
            jsonObject.addProperty("id", response.getId());
            jsonObject.addProperty("name", response.getName());
            jsonObject.addProperty("type", response.getType());

            jsonObject.addProperty("brandSourcce", "");
            // pageFrom is 5, or 6 when ToolsHelper maps the bean's type to a 3D video.
            int pageFrom = 5;
            if (ToolsHelper.is3DVideo(ToolsHelper.getVideoType(response.getType()))) {
                pageFrom = 6;
            }
            jsonObject.addProperty("pageFrom", pageFrom);
            jsonObject.addProperty("sortId", 0);
            jsonObject.addProperty("fromVideoPreview", 0);
            String strCategory = response.getCategory();
            // A null category is sent as an empty string, so the view always gets a string field.
            if (strCategory == null) {
                strCategory = "";
            }
            jsonObject.addProperty("category", strCategory);

            JsonArray jsonArrayBigThumbnails = new JsonArray();
            int i = 0;
            // Both thumbnail lists are read without null checks, unlike getFt() below.
            for (i = 0; i < response.getBigThumbnails().size(); i++) {
                jsonArrayBigThumbnails.add(response.getBigThumbnails().get(i));
            }
            jsonObject.add("bigThumbnails", jsonArrayBigThumbnails);

            JsonArray jsonArraySmallThumbnails = new JsonArray();
            for (i = 0; i < response.getSmallThumbnails().size(); i++) {
                jsonArraySmallThumbnails.add(response.getSmallThumbnails().get(i));
            }
            jsonObject.add("smallThumbnails", jsonArraySmallThumbnails);

            JsonArray jsonArray = new JsonArray();
            // When there are no ft entries, Fts is an empty array and ftType falls back to LOW
            // further down.
            if (response.getFt() != null) {
                for (i = 0; i < response.getFt().size(); i++) {
                    JsonObject jsonFt = new JsonObject();
                    jsonFt.addProperty("id", response.getFt().get(i).getId());
                    jsonFt.addProperty("movieId", response.getFt().get(i).getMovieId());
                    jsonFt.addProperty("type", response.getFt().get(i).getType());

                    String ftType = response.getFt().get(i).getType();
                    // ftTypeInt stays 0 for any type other than SUPER or HIGH. Only entries marked
                    // 1 are checked against the download database.
                    int ftTypeInt = 0;
                    // Each SUPER entry sets ftType to HIGH and is kept. A HIGH entry is skipped,
                    // and left out of Fts, once ftType is already HIGH. For [SUPER, HIGH, LOW],
                    // Fts holds the SUPER and LOW entries and ftType is HIGH.
                    if (ftType.equals("SUPER")) {
                        // high 等同于super
                        jsonObject.addProperty("ftType", "HIGH");
                        ftTypeInt = 1;
                    } else if (ftType.equals("HIGH")) {
                        // high 相同只写一次
                        if (jsonObject.get("ftType") != null &&
                                jsonObject.get("ftType").getAsString().equals("HIGH")) {
                            continue;
                        } else {
                            jsonObject.addProperty("ftType", "HIGH");
                            ftTypeInt = 1;
                        }
                    }

                    String playUrl = "";
                    boolean bIsLocalFile = false; // 是否为本地文件

                    //查询video 是否已经下载
                    if ( 0 != ftTypeInt && 2 == DBHelper.getInstance().queryVideoStatusFromDB(response.getId()) &&
                            ftTypeInt ==  DBHelper.getInstance().queryVideoFtTypeFromDB(response.getId())) {
                        playUrl = response.getFt().get(i).getPlayUrl();
                        String m3u8 = playUrl.substring(playUrl.lastIndexOf("/") + 1);

                        playUrl = String.format("%s:%d/%d/%d/%s", "http://127.0.0.1", 8081, response.getId(), ftTypeInt, m3u8);
                        bIsLocalFile = true;
                    } else {
                        playUrl = response.getFt().get(i).getPlayUrl();
                    }

                    jsonFt.addProperty("isLocalFile", bIsLocalFile );
                    jsonFt.addProperty("playUrl", playUrl);
                    jsonFt.addProperty("fullUrl", response.getFt().get(i).getFullUrl());
                    jsonFt.addProperty("fileSize", response.getFt().get(i).getFileSize());
                    jsonFt.addProperty("fileHash", response.getFt().get(i).getFileHash());
                    jsonFt.addProperty("width", response.getFt().get(i).getWidth());
                    jsonFt.addProperty("height", response.getFt().get(i).getHeight());
                    try {
                        jsonArray.add(jsonFt);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs after the loop, so LOW is written only when no SUPER or HIGH entry set ftType.
            if (!jsonObject.has("ftType")) {
                jsonObject.addProperty("ftType", "LOW");
            }
            jsonObject.add("Fts", jsonArray);

            LogUtils.d(TAG, jsonObject.toString());
        }
    }

    /**
     * Serves as both the Updater listener and the file-download callback. The view therefore gets
     * check results, progress and the download outcome from one object, which also keeps the state
     * between steps.
     */
    public class LogicUpdate extends DownloadManager.OnFileDownloadCallback<Void> implements Updater.OnUpdateListener {
        private final String TAG = "LogicUpdate";
        /**
         * Set only by handleUpdate when the check returns a usable update; downloadUpdateFile does
         * nothing until then.
         */
        private Updater.UpdateInfoBean updateInfoBean;
        /**
         * Set by downloadUpdateFile and later read by installApp, so install relies on a download
         * having been started first.
         */
        private String updateFilePath;

        public LogicUpdate() {
        }

        /**
         * Results arrive asynchronously through onUpdate; this method returns before the view
         * hears anything.
         */
        void checkUpdate() {
            Updater updater = new Updater();
            updater.checkUpdate(ZeusCmdIDs.ZeusCmdID_Update, null, this);
        }

        /**
         * Reports the check outcome to the view. The "result" value is the Updater.Result ordinal,
         * so reordering that enum changes what the view receives.
         */
        private void handleUpdate(Updater.Result res, Updater.UpdateInfoBean updateInfoBean) {
            if (mView == null || mView.get() == null) {
                LogUtils.d(TAG, "Unity Activity view is null");
                return;
            }
            // No update available: the view gets only the result code, and any earlier
            // updateInfoBean is left as it was.
            if (Updater.Result.kRequestResultNoAction == res) {
                JsonObject jsonInfo = new JsonObject();
                jsonInfo.addProperty("result", res.ordinal());
                mView.get().onGetUpdateInfo(jsonInfo.toString());
            } else if (null != updateInfoBean) {
                // A bean with update type 0 or no APK URL is logged and not reported, and it does
                // not replace the stored bean.
                if (updateInfoBean.getUpdateType() != 0 && updateInfoBean.getApkUrl() != null) {
                    this.updateInfoBean = updateInfoBean;
                    JsonObject jsonInfo = new JsonObject();
                    jsonInfo.addProperty("result", res.ordinal());
                    // onUpdate passes only NoAction or OK here, so this branch always adds the
                    // update details.
                    if (Updater.Result.kRequestResultOK == res) {
                        jsonInfo.addProperty("type", updateInfoBean.getUpdateType());
                        jsonInfo.addProperty("apkUrl", updateInfoBean.getApkUrl());
                        jsonInfo.addProperty("version", updateInfoBean.getVersion());
                        jsonInfo.addProperty("text", updateInfoBean.getText());
                    }
                    mView.get().onGetUpdateInfo(jsonInfo.toString());
                } else {
                    LogUtils.e(TAG, "UpdateInfoBean error");
                }
            }
        }

        @Override
        public void onUpdate(Updater.Result res, Updater.UpdateInfoBean updateInfoBean) {
            // Any other result is only logged, so the view gets no reply to that check.
            if (Updater.Result.kRequestResultNoAction == res ||
                    Updater.Result.kRequestResultOK == res) {
                handleUpdate(res, updateInfoBean);
            } else {
                LogUtils.d(TAG, "updapte connection failed.");
            }
        }


        /**
         * Does nothing when no update has been accepted yet.
         */
        public void downloadUpdateFile() {
            if (updateInfoBean != null) {
                String url = updateInfoBean.getApkUrl();
                // The leading slash is kept, so ".../app.apk" gives "/app.apk" appended to
                // apkSaveDir. A URL with no slash would use the whole URL as the name.
                String fileName = url.substring(url.lastIndexOf('/'));
                updateFilePath = Const.apkSaveDir.getAbsolutePath() + fileName;
                DownloadManager.getInstance().downloadFile(updateFilePath,
                        url, this);
            }
        }

        @Override
        public void onSuccess(Void response) {
            JsonObject jsonResult = new JsonObject();
            // result is the enum ordinal, 0 for kSuccess, and msg is the fixed text "success".
            jsonResult.addProperty("result", UpdateDownloadResult.kSuccess.ordinal());
            jsonResult.addProperty("msg", "success");
            if (mView != null && mView.get() != null) {
                mView.get().onDownloadUpdateFileResult(jsonResult.toString());
            }

        }

        @Override
        public void onError(String error) {
            JsonObject jsonResult = new JsonObject();
            // result is 1, the ordinal of kFailed, and msg carries the error text from
            // DownloadManager.
            jsonResult.addProperty("result", UpdateDownloadResult.kFailed.ordinal());
            jsonResult.addProperty("msg", error);
            if (mView != null && mView.get() != null) {
                mView.get().onDownloadUpdateFileResult(jsonResult.toString());
            }
        }

        @Override
        public void onProgressChange(long fileSize, long downloadedSize) {
            JsonObject jsonProgress = new JsonObject();
            // Progress messages also use result 0, the same value as kSuccess, so the view must
            // tell them apart by the fileSize and downloadedSize fields.
            jsonProgress.addProperty("result", 0);
            jsonProgress.addProperty("fileSize", fileSize);
            jsonProgress.addProperty("downloadedSize", downloadedSize);
            if (mView != null && mView.get() != null) {
                mView.get().onProgressChange(jsonProgress.toString());
            }
        }

        /**
         * Installs whatever path the last downloadUpdateFile call stored. It does not check that
         * the download has finished.
         */
        public void installApp() {
            installApp(updateFilePath);
        }

        private void installApp(String fileName) {
            File appFile = new File(fileName);
            if (!appFile.exists()) {
                LogUtils.e(TAG, "installApp appFile is not exist!" + fileName);
            } else {
                // Mode 604 makes the file readable by others as well as the owner. A failure here
                // is only logged, and the install intent is still sent.
                String command_app[] = {"chmod", "604", fileName};
                ProcessBuilder builderApk = new ProcessBuilder(command_app);

                try {
                    builderApk.start().waitFor();
                } catch (IOException e) {
                    LogUtils.e(TAG, "builderApk.start() exception");
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of swallowing it, then goes on to launch
                    // the installer.
                    Thread.currentThread().interrupt();
                }

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The new-task flag is required because the activity is started from the
                    // application context rather than an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
                    ProcessUtils.getApplicationContext().startActivity(intent);
                    // The flag is stored only if startActivity did not throw. It is set as soon as
                    // the installer opens, before the install actually happens.
                    SharedPreferencesHelper.getInstance().putBoolean("first_start_after_update", true);
                } catch (Exception e) {
                    LogUtils.e(TAG, "startActivity exception");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The view receives these values only as ordinals, kSuccess as 0 and kFailed as 1, so their
     * order must stay fixed.
     */
    public enum UpdateDownloadResult {
        kSuccess,
        kFailed
    }
}
