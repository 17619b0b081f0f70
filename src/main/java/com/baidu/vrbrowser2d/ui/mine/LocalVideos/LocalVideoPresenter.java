/*
 * Keeps a process-wide list of local videos between the video list screen and LocalVideoManager,
 * and launches the local player. loadVideos shows the cached list if it has entries; otherwise it
 * starts a search whose start callback copies the manager's found videos. Every path to the view
 * removes duplicates and then calls showVideos, unless a forced refresh is in progress. The view
 * is held weakly and may be gone at any time, so each call checks it. Most other public methods
 * pass straight through to LocalVideoManager.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.content.Context;
import android.content.Intent;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.localvideo.LocalVideoInfo;
import com.baidu.vrbrowser.common.localvideo.LocalVideoManager;
import com.baidu.vrbrowser.common.localvideo.LocalVideoSource;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.localvideoplayer.LocalVideoPlayerActivity;
import com.google.gson.Gson;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalVideoPresenter implements LocalVideoContract.Presenter {
    private static final String TAG = "LocalVideoPresenter";

    // keep video reference for view contract
    private List<LocalVideoInfo> videos;

    // static instance of this presenter
    private static LocalVideoPresenter instance = null;

    // keep view reference in presenter
    private WeakReference<LocalVideoContract.View> viewRef;

    //是否正在刷新
    private boolean refreshing = false;


    /**
     * Created once by getInstance on first use, so the manager's default paths are loaded once per
     * instance.
     */
    private LocalVideoPresenter() {
        videos = new ArrayList<>();

        LocalVideoManager.getInstance().loadDefaultPaths();
    }

    public static LocalVideoPresenter getInstance() {
        if (instance == null) {
            instance = new LocalVideoPresenter();
        }

        return instance;
    }

    @Override
    public void attachView(LocalVideoContract.View view) {
        // Held weakly so the presenter, which lives as long as the class, does not keep a closed
        // screen alive; the thumbnail cache is cleared on each attach.
        this.viewRef = new WeakReference<>(view);

        clearThumbnailCache();
    }

    @Override
    public void release() {
    }

    @Override
    public void loadVideos(Context context) {
        Logger.d(TAG, "setupLocalVideoData");

        // A non-empty cached list is reused without searching. Otherwise onSearchFinish replaces
        // the list with the manager's result, and onSearchStart rebuilds it from the found videos.
        if (videos != null && !videos.isEmpty()) {
            removeDuplicatesAndShow();
        } else {
            LocalVideoManager.getInstance().search(context, new LocalVideoSource.SearchCallback() {
                @Override
                public void onSearchFinish(List<LocalVideoInfo> listDatas) {
                    videos = listDatas;
                }

                @Override
                public void onSearchStart() {
                    reloadVideos();
                }
            });
        }

    }

    @Override
    public void refreshVideos(Context context) {
        LocalVideoManager.getInstance().searchIfNeeded(context, true);
    }

    public void forceRefresh(Context context) {
        // While refreshing is true, removeDuplicatesAndShow skips showVideos; it stays true until
        // setRefreshing(false) is called.
        refreshing = true;

        LocalVideoManager.getInstance().searchIfNeeded(context, true);
    }

    /**
     * @description 扫描本地文件
     */
    public void scanLocalVideos(Context context) {
        LocalVideoManager.getInstance().refreshIfEmpty(context);
    }

    /**
     * 重新加载本地视频列表
     */
    private void reloadVideos() {
        if (videos == null || LocalVideoManager.getInstance().getFoundVideos() == null) {
            return;
        }
        // The list is cleared and prepareRefresh called before the found videos are copied in, so
        // the view can reset before the new list arrives.
        videos.clear();
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().prepareRefresh();
        }
        videos.addAll(LocalVideoManager.getInstance().getFoundVideos());
        removeDuplicatesAndShow();
    }

    private void removeDuplicatesAndShow() {
        printVideoList();

        // Keeps the first of each equal entry in order, using LocalVideoInfo.equals through
        // contains: [a, b, a] becomes [a, b]. The check is linear per item, so the pass grows
        // quadratically with the list.
        List<LocalVideoInfo> tmpLists = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            if (!tmpLists.contains(videos.get(i))) {
                tmpLists.add(videos.get(i));
            }
        }
        videos = tmpLists;
        printVideoList();

        // show videos to UI
        if (viewRef != null && viewRef.get() != null && !refreshing) {
            viewRef.get().showVideos(videos);
        }
    }

    private void printVideoList() {
        for (int i = 0; i < videos.size(); i++) {
            Logger.d(TAG, String.format("printListInfo, videoName:%s, lastModified:%d", videos.get(i).getDisplayName(), videos.get(i).getLastModified()));
        }
        Logger.d(TAG, "=====printListInfo =========");
    }


    public boolean isVideoFile(final String fileName) {
        return LocalVideoManager.getInstance().isVideoFile(fileName);
    }

    public static long getM3u8Size(String strFile) throws Exception {
        return LocalVideoManager.getInstance().getM3u8Size(strFile);
    }

    public static String resolveM3U8Path(String strM3U8File) {
        return LocalVideoManager.getInstance().getTsDirectory(strM3U8File);
    }

    public static long getDirectorySize(File file) throws Exception {
        return LocalVideoManager.getInstance().getDirectorySize(file);
    }

    public static long getFileSize(File f) {
        return LocalVideoManager.getInstance().getFileSize(f);
    }

    public List<LocalVideoInfo> getLocalVideos() {

        return LocalVideoManager.getInstance().getVideoList();
    }

    public void clearThumbnailCache() {
        LocalVideoManager.getInstance().clearThumbnailCache();
    }

    public void addUserPath(Context context, LocalVideoInfo localVideoInfo) {
        if (videos == null || localVideoInfo == null) {
            return;
        }

        LocalVideoManager.getInstance().addUserPath(context, localVideoInfo);
    }

    public void loadUserPaths() {
        LocalVideoManager.getInstance().loadUserPaths();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void playVideo(Context context, LocalVideoInfo localVideoInfo) {
        String videoPath = localVideoInfo.getPath();
        if (videoPath == null) {
            Logger.d(TAG, " LocalVideoModeSelectActivity: switchToUnityActivity videoPath is null!");
            return;
        }

        String finalVideoPath = videoPath;
        if (videoPath.charAt(0) == '/') {
            finalVideoPath = finalVideoPath.substring(1);
        }

        String playUrl = "file:///" + finalVideoPath;

        Intent intent = new Intent(context, LocalVideoPlayerActivity.class);

        intent.putExtra("localVideoUrl", playUrl);
        intent.putExtra("localVideoName", localVideoInfo.getDisplayName());
        intent.putExtra("isUserVideo", true);


        // The whole item travels as a Gson JSON string, since the Intent carries it as a plain
        // string extra.
        String jsonInfo = new Gson().toJson(localVideoInfo).toString();
        intent.putExtra("localVideoInfo",jsonInfo);

        File file = new File(videoPath);
        String type = ConfigManager.getInstance().getString(playUrl + file.lastModified(), "NORMAL_2D");
        intent.putExtra("localVideoType", type);

        context.startActivity(intent);
    }
}
