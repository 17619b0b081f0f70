package com.baidu.vrbrowser.utils.constants;

import android.os.Environment;

import com.baidu.sw.library.base.AppContextHolder;

import java.io.File;

/**
 * The app's storage locations. The fields are set when the interface is first used, so the
 * application context must exist by then.
 */
public interface AppConstants {
    File appDir = new File(AppContextHolder.getContext().getFilesDir(), "app");
    File commonDir = new File(AppContextHolder.getContext().getFilesDir(), "common");
    File opResDir = new File(AppContextHolder.getContext().getFilesDir(), "opRes");
    File panoramaDir = new File(AppContextHolder.getContext().getFilesDir(), "panorama");
    File channelActionDir = new File(AppContextHolder.getContext().getFilesDir(), "channelAction");

    /**
     * Kept in the app's folder on shared storage, so bookmarks survive a cache clean-up of the
     * internal files.
     */
    File bookmarkDir = new File(Environment.getExternalStorageDirectory(),
            "Android/data/" + AppContextHolder.getContext().getPackageName() + "/bookmarkDir");

    /**
     * Parent folder of the local videos' thumbnail folder.
     */
    String localVideoIconPath = AppContextHolder.getContext().getFilesDir().getAbsolutePath();

    String xbaseConfigDataPath = commonDir.getAbsolutePath() + "/xbaseConfig.data";
    String xbaseJsDataPath = commonDir.getAbsolutePath() + "/xbaseJS.data";
}
