/*
 * Contract for local video search: size and type checks for files, folders and HLS playlists,
 * access to the published and working lists, and search-folder management.
 */
package com.baidu.vrbrowser.common.localvideo;

import android.content.Context;

import java.io.File;
import java.util.List;

public interface LocalVideoSource {

    long getDirectorySize(File file);

    boolean isVideoFile(final String fileName);

    long getM3u8Size(String strFile);

    String getTsDirectory(String strM3U8File);

    long getFileSize(File file);

    List<LocalVideoInfo> getVideoList();

    List<LocalVideoInfo> getFoundVideos();

    void addUserPath(Context context, LocalVideoInfo localVideoInfo);

    void loadDefaultPaths();

    void loadUserPaths();


    /**
     * LocalVideoManager fires both back to back once its folder walk ends.
     */
    interface SearchCallback {
        void onSearchStart();

        void onSearchFinish(List<LocalVideoInfo> paths);
    }

}
