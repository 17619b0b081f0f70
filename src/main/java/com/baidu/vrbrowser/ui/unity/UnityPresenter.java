/*
 * Singleton presenter that turns a downloaded video detail into a nav-scene JSON string, and
 * network changes into notification JSON, and hands both to a bound view as strings.
 * bindUnityActivity sets the view and holds it weakly. A result built before binding, or after the
 * view is collected, is only logged or dropped. requestNavSceneInfo works asynchronously and
 * builds its JSON inside the DownloadManager success callback. onReceive runs synchronously
 * against NetworkHelper and a cache-only-on-wifi preference.
 */
package com.baidu.vrbrowser.ui.unity;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;

public class UnityPresenter implements UnityContract.Presenter {
    private String TAG = getClass().getSimpleName();
    /**
     * Weak so the singleton does not hold the activity alive; it is null until bindUnityActivity,
     * and its referent can be cleared later, which is why delivery checks both mView and
     * mView.get().
     */
    private WeakReference<UnityContract.View> mView;
    private static UnityPresenter instance;

    private UnityPresenter() {
    }

    /**
     * Lazily created on the first call, with no locking; all callers share this one instance and
     * therefore the one bound view.
     */
    public static UnityPresenter getInstance(){
        if(instance == null){
            instance = new UnityPresenter();
            LogUtils.d("UnityPresenter","getInstance = "+instance.toString());
        }
        return instance;
    }

    @Override
    public void bindUnityActivity(UnityContract.View  unityActivity) {
        LogUtils.d(TAG, "bindUnityActivity. Presenter this = " + toString());
        // Replaces any earlier binding, so only the most recently bound view receives results.
        mView = new WeakReference<UnityContract.View>(unityActivity);
    }

    @Override
    public void start() {

    }

    /** 请求nav场景必要的信息(当选中视频切换到nav场景时的请求)，结果以JSON传给UnityActivity
     *
     *  @param movieId the movie to be prepared for
     */
    @Override
    public void requestNavSceneInfo(int movieId) {
        LogUtils.d(TAG, "requestNavSceneInfo in UnityPresenter, id = " + movieId);
        // For movieId 42 the request URL is Const.videoListInfoDownloadUrl followed by /42.
        final String downloadUrl = String.format("%s/%d", Const.videoListInfoDownloadUrl, movieId);

        // Only onSuccess is overridden here, so nothing in this presenter passes a failed request
        // on to the view.
        DownloadManager.getInstance().DownloadAPIObject(downloadUrl,
                new TypeToken<APIObjectBean<VideoDetailBean>>(){}.getType(),
                new DownloadManager.OnObjectDownloadCallback<VideoDetailBean>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(VideoDetailBean response) {
                        if (response != null) {
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("scene", "VideoScene");
                            jsonObject.addProperty("id", response.getId());
                            jsonObject.addProperty("name", response.getName());
                            jsonObject.addProperty("type", response.getType());

                            String strCategory = response.getCategory();  //category字段可能为null
                            if (strCategory == null)   strCategory = "";
                            jsonObject.addProperty("category", strCategory);

                            JsonArray jsonArrayBigThumbnials = new JsonArray();
                            for (int i = 0; i < response.getBigThumbnails().size(); i++) {
                                jsonArrayBigThumbnials.add(response.getBigThumbnails().get(i));
                            }
                            jsonObject.add("bigThumbnails", jsonArrayBigThumbnials);

                            JsonArray jsonArray = new JsonArray();
                            // Builds one Fts entry per quality and picks the top-level ftType.
                            // Tracing [SUPER, HIGH, LOW]: SUPER sets ftType HIGH and fitNow. HIGH
                            // finds ftType already HIGH and hits continue, so it is left out of
                            // Fts. LOW is added with fitNow false. Result: Fts holds SUPER and
                            // LOW, and ftType is HIGH. For [HIGH, LOW] the HIGH entry is the
                            // chosen one.
                            for (int i = 0; i < response.getFt().size(); i++) {
                                JsonObject jsonFt = new JsonObject();
                                jsonFt.addProperty("id", response.getFt().get(i).getId());
                                jsonFt.addProperty("movieId", response.getFt().get(i).getMovieId());
                                jsonFt.addProperty("type", response.getFt().get(i).getType());
                                String ftType = response.getFt().get(i).getType();
                                // Marks an entry picked as the high-quality choice; only such
                                // entries may be redirected to a local copy below.
                                boolean fitNow = false;
                                if (ftType.equals("SUPER")) {
                                    jsonObject.addProperty("ftType", "HIGH");
                                    fitNow = true;
                                } else if (ftType.equals("HIGH")) {
                                    if (jsonObject.get("ftType") == null || !jsonObject.get("ftType").getAsString().equals("HIGH")) {
                                        jsonObject.addProperty("ftType", "HIGH");
                                        fitNow = true;
                                    } else continue;
                                }
                                String ftLocalPath = "";
                                boolean isLocalFile = false;
                                // a finished HIGH download is played from the local server
                                if (fitNow) {
                                    // Both DB lookups use the video id; the local path is used
                                    // only with status 2 and cached quality 1, the HIGH folder
                                    // number that TSDownloadManager saves into.
                                    if (2 == DBHelper.getInstance().queryVideoStatusFromDB(response.getId())) {
                                        int iFtType = DBHelper.getInstance().queryVideoFtTypeFromDB(response.getId());
                                        if (fitNow == true && iFtType == 1) {
                                            ftLocalPath = response.getFt().get(i).getPlayUrl();
                                            String m3u8File = ftLocalPath.substring(ftLocalPath.lastIndexOf("/") + 1);
                                            // Keeps only the playlist file name from the remote
                                            // URL: for video 42 a play URL ending in /index.m3u8
                                            // becomes the loopback address on port 8081 with path
                                            // /42/1/index.m3u8, mirroring the
                                            // <videoSaveDir>/42/1/index.m3u8 file
                                            // TSDownloadManager saves.
                                            ftLocalPath = String.format("%s:%d/%d/%d/%s", "http://127.0.0.1", 8081, response.getId(), iFtType, m3u8File);
                                            isLocalFile = true;
                                        }
                                    }
                                }
                                // Any entry not served locally keeps its remote playUrl, and
                                // isLocalFile tells the view which case applies.
                                if (!isLocalFile) ftLocalPath = response.getFt().get(i).getPlayUrl();
                                jsonFt.addProperty("isLocalFile", isLocalFile);

                                jsonFt.addProperty("playUrl", ftLocalPath);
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

                            // Reached without an ftType when no entry was SUPER or HIGH, for
                            // example a list holding only LOW.
                            if (!jsonObject.has("ftType"))
                                jsonObject.addProperty("ftType", "LOW");

                            jsonObject.add("Fts", jsonArray);

                            LogUtils.d(TAG, jsonObject.toString());
                            // The view may be unbound or already collected; in that case the built
                            // JSON is only logged.
                            if (mView != null && mView.get() != null)
                                mView.get().switchToNavScene(jsonObject.toString());
                            else LogUtils.d(TAG, "Unity Activity view is null");
                        } else {
                            LogUtils.d(TAG, "response is null.");
                        }
                    }

                });
    }

    /**
     * Sends the view one notification per network change, using the cmd codes listed below. On a
     * non-wifi connection the notice goes out only when keyCacheOnlyWhenWifi is true; when it is
     * false nothing is sent. Nothing is sent either when the weak view is already cleared.
     */
    public void onReceive() {
        LogUtils.d(TAG, "network status changed. Presenter this = " + toString());
        if(mView != null) {
            JsonObject jsonObject = new JsonObject();

            //cmd: 0 无网（连接失败），1 移动网络，2 wifi
            boolean isNetWorkConnected = !NetworkHelper.isNetworkAvailable(); //true 表示无网（连接失败）

            // true is the fallback value used when this preference was never stored.
            boolean isOverWifiDown= SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);

            if (isNetWorkConnected){   //无网（连接失败）
                jsonObject.addProperty("cmd", 0);
                jsonObject.addProperty("msg", "NetworkConnectionFailed");
                LogUtils.d(TAG, "connection failed: " + jsonObject.toString());
                if(mView != null && mView.get() != null) {
                    mView.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                }

            }else{
                boolean iswifiConneted = NetworkHelper.isWifiAvailable();
                if (iswifiConneted){ //wifi网络可用
                    jsonObject.addProperty("cmd", 2);
                    jsonObject.addProperty("msg", "NetworkConnectionRestored");
                    LogUtils.d(TAG, "connected  wifiAvailable:" + jsonObject.toString());

                    if(mView != null && mView.get() != null) {
                        mView.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                    }
                }else {//移动网络下
                    LogUtils.d(TAG, "connected  wifi not Available:");
                    if (isOverWifiDown) {
                        jsonObject.addProperty("cmd", 1);
                        jsonObject.addProperty("msg", "NetworkSwitchToTelNet");
                        if(mView != null && mView.get() != null) {
                            mView.get().onCommonNotificationFrom2DTo3D(jsonObject.toString());
                        }
                    }
                }
            }
        }else {
            LogUtils.d(TAG, "unity activity view is null!");
        }
    }
}
