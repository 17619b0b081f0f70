/*
 * Finds local video files by combining the platform media store with a recursive walk of a list of
 * search folders, then hands the deduplicated list to one registered callback. A search clears the
 * shared working list and scanned-path set. If read-storage permission is held, it queries the
 * media store on the calling thread and then starts an AsyncTask that walks the search folders off
 * the main thread. The media-store pass must run first: it records each path it keeps in the
 * scanned set, which the task copies so the walk skips those files, and it may add a video's
 * folder to the search paths. Only the latest task merges its finds and publishes them through
 * onSearchStart and onSearchFinish. Search folders start from fixed defaults plus folders chosen
 * earlier, which are persisted as one comma-separated config string.
 */
package com.baidu.vrbrowser.common.localvideo;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.constants.AppConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import pub.devrel.easypermissions.EasyPermissions;

public class LocalVideoManager implements LocalVideoSource {
    private static final String USER_CHOOSE_PATH_KEY = "user_choose_path";

    private static final String TAG = "LocalVideoManager";

    /**
     * Created on the first getInstance call and filled with the default and persisted folders at
     * that point.
     */
    private static LocalVideoManager sInstance = null;

    /**
     * Published list given to the callback; every publish points this field at a new list object.
     */
    private List<LocalVideoInfo> mVideoList = new ArrayList<LocalVideoInfo>();

    /**
     * Folders walked by ScanTask: defaults, persisted choices, folders of media-store rows with a
     * missing or fixed display name, and folders from addUserPath. Entries are only ever added.
     */
    private final List<String> mSearchPaths = new ArrayList<String>();
    /**
     * Full file paths taken from the media store in the current search; ScanTask's copy of it
     * makes the walk skip those files.
     */
    private final Set<String> mScannedPaths = new HashSet<String>();

    /**
     * Folders chosen through addUserPath in this process; the whole set is rewritten to config on
     * each addition. loadUserPaths fills mSearchPaths only, not this set.
     */
    private final Set<String> mUserChosenPaths = new HashSet<String>();
    private LocalVideoSource.SearchCallback mListener;
    /**
     * Working list for the current search: cleared at the start, filled by the media-store pass,
     * then extended with ScanTask's finds just before publishing.
     */
    private final List<LocalVideoInfo> mFoundVideos = new ArrayList<LocalVideoInfo>();
    private boolean mSearched = false;
    /**
     * Latest walk; onPostExecute compares itself against this to decide whether its results still
     * count.
     */
    private ScanTask mScanTask = null;
    
    /**
     * Makes the next searchIfNeeded call run even without force.
     */
    public void resetSearched() {
        mSearched = false;
    }

    public boolean isSearched(){
        return mSearched;
    }

    public static LocalVideoManager getInstance() {
        if (sInstance == null) {
            sInstance = new LocalVideoManager();
            sInstance.loadDefaultPaths();
        }
        return sInstance;
    }

    /**
     * Registers the callback and searches, asking for storage permission if missing; results come
     * later through the callback, not on return.
     */
    public void search(Context ctx, LocalVideoSource.SearchCallback listener) {
        mListener = listener;
        trySearch(ctx, true);
    }

    /**
     * Uses the application context and never requests permission, so without it this only clears
     * the working state.
     */
    public void searchDefault(LocalVideoSource.SearchCallback listener) {
        mListener = listener;
        trySearch(AppContextHolder.getAppContext(), false);
    }

    /**
     * Keeps whatever listener was registered before.
     */
    public void searchIfNeeded(Context ctx, boolean isForceRersh) {
        if (isForceRersh || !mSearched) {
            trySearch(ctx, true);
        }
    }

    private void trySearch(Context ctx, boolean isRequestPermission) {
        try {
            if (mFoundVideos != null) {
                mFoundVideos.clear();
            }
            if (mScannedPaths != null) {
                mScannedPaths.clear();
            }
            // Dropping the reference makes a task still running discard its finds, because its
            // onPostExecute no longer matches mScanTask.
            mScanTask = null;
            boolean ret = EasyPermissions.hasPermissions(ctx,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            if (ret) {
                // Runs synchronously before scanUserPaths, so mScannedPaths and any added folders
                // are complete when ScanTask is constructed and copies them.
                queryMediaStore(ctx);
                scanUserPaths();
                // Set as soon as the walk is started, before any results arrive.
                mSearched = true;
            } else {
                // Without permission this only requests it; nothing here reruns the search after
                // the request.
                if (isRequestPermission) {
                    try {
                        String[] perms = { Manifest.permission.READ_EXTERNAL_STORAGE };
                        EasyPermissions.requestPermissions(ctx, "播放本地视频需要读取存储卡的权限", AppConstants.PERMISSION_REQUEST_CODE, perms);
                    } catch (Exception e) {
                        // A failed request still marks the search as done, so searchIfNeeded
                        // without force won't retry.
                        mSearched = true;
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "trySearchLocalVideoList exception:" + e.getMessage());
        }
    }

    private void queryMediaStore(Context ctx) {
        if (ctx == null) {
            return;
        }
        // Null projection, selection and order: every column of every external video row, in
        // provider order.
        Cursor cursor = ctx.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor == null) {
            return;
        }
        try {
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            String title = cursor.getString(cursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.TITLE));
            String album = cursor.getString(cursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.ALBUM));
            String artist = cursor.getString(cursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.ARTIST));
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.DISPLAY_NAME));
            String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.MIME_TYPE));
            String path = cursor.getString(cursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.DATA));
            long duration = cursor.getInt(cursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.DURATION));
            long size = cursor.getLong(cursor.getColumnIndexOrThrow(
                    MediaStore.Video.Media.SIZE));
            // A missing or fixed display name is replaced by the file name, and the file's folder
            // joins the search paths if not already there (case-insensitive), so the walk covers
            // its siblings. Example: /a/b/c.mp4 gives name c.mp4 and folder /a/b. This runs before
            // the existence check below.
            if ((displayName == null ||
                    displayName.equals("百度VR")) && path != null &&
                    path.contains("/")) {
                displayName = path.substring(path.lastIndexOf("/") + 1);
                String toAddPath = path.substring(0, path.lastIndexOf("/"));
                if (!containsPath(toAddPath)) {
                    mSearchPaths.add(toAddPath);
                }
            }
            // Rows with no path or a file that no longer exists are neither listed nor marked
            // scanned, so the walk may still pick the file up.
            if (TextUtils.isEmpty(path)) {
              continue;
            }
            File file = new File(path);
            if (file == null || !file.exists()) {
                continue;
            }
            long lastModified = file.lastModified();
            // get thumbnail path
            String imagePath = VideoThumbnailLoader.getInstance().getThumbnailPath(path,
                    270, 180);

            LocalVideoInfo video = new LocalVideoInfo(id, title, album, artist, displayName,
                    getExtension(file), path, size, duration, lastModified, imagePath);
            Logger.debug(TAG, "video name = " + displayName + ", path = " + path + "mime type = " + mimeType + ", lastModified:" + lastModified);

            mFoundVideos.add(video);
            mScannedPaths.add(path);
        }
        } finally {
            cursor.close();
        }
        // Sorted by LocalVideoInfo's natural order, then thumbnails are preloaded at the same
        // 270x180 size used for the stored path.
        if (!mFoundVideos.isEmpty()) {
            Collections.sort(mFoundVideos);

            //thumbnail
            for (int i = 0; i < mFoundVideos.size(); i++) {
                LocalVideoInfo video = mFoundVideos.get(i);
                VideoThumbnailLoader.getInstance().preloadThumbnail(video.getPath(), 270, 180);
            }
        }
    }

    private void scanUserPaths() {
        //common path
        if (mSearchPaths == null || mSearchPaths.isEmpty()) {
            return;
        }

        // Empty entries are skipped; folders that don't exist are left for scanDirectory to
        // ignore.
        List<File> paths = new ArrayList<File>();
        for (String strPath : mSearchPaths) {
            if (!TextUtils.isEmpty(strPath)) {
                File file = new File(strPath);
                paths.add(file);
            }
        }

        // The task's field initializers run here on the calling thread, so its scanned-set copy
        // reflects the media-store pass just finished.
        ScanTask task = new ScanTask();
        mScanTask = task;
        task.execute(paths);
    }

    /**
     * Also true while a walk is pending and the media store found nothing, which starts a new
     * search and discards that walk.
     */
    public void refreshIfEmpty(Context ctx) {
        if (mFoundVideos != null && mFoundVideos.isEmpty()) {
            trySearch(ctx, true);
        }
    }

    /**
     * Called from ScanTask.onPostExecute on the main thread, so onSearchStart and onSearchFinish
     * fire back to back once the walk ends.
     */
    private void publishResults() {
        if (mVideoList == null || mFoundVideos == null) {
            return;
        }
        mVideoList.clear();
        mVideoList.addAll(mFoundVideos);
        if (mListener != null) {
            mListener.onSearchStart();
        }

        dedupeAndNotify();
    }

    private void dedupeAndNotify() {
        printList();

        // Keeps the first occurrence of each entry as judged by LocalVideoInfo.equals, preserving
        // order; contains makes this quadratic in list size.
        List<LocalVideoInfo> tmpLists = new ArrayList<LocalVideoInfo>();
        for (int i = 0; i < mVideoList.size(); i++) {
            if (!tmpLists.contains(mVideoList.get(i))) {
                tmpLists.add(mVideoList.get(i));
            }
        }
        // The list passed to onSearchFinish stays mVideoList until the next publish, which clears
        // and refills it before replacing it.
        mVideoList = tmpLists;

        printList();
        if (mListener != null) {
            mListener.onSearchFinish(mVideoList);
        }
    }

    private void printList() {
        for (int i = 0; i < mVideoList.size(); i++) {
            Logger.debug(TAG, String.format("printListInfo, videoName:%s, lastModified:%d",
                    mVideoList.get(i).getDisplayName(), mVideoList.get(i).getLastModified()));
        }
        Logger.debug(TAG, "=====printListInfo =========");
    }

    /**
     * Walks synchronously on the calling thread, adding straight into the shared working list; it
     * doesn't publish.
     */
    public void scanDirectory(File file) {
        scanDirectory(file, mScannedPaths, mFoundVideos);
    }

    private void scanDirectory(File file, Set<String> scannedPaths, List<LocalVideoInfo> foundVideos) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File subFile : files) {
                // An entry whose listFiles returns null is treated as a file; anything listable is
                // recursed into.
                if (subFile.listFiles() == null) {
                    if (isVideoFile(subFile.getName())) {
                        long size = getFileSize(subFile);
                        if (subFile.getName().endsWith(".m3u8")) {
                            try {
                                size = getM3u8Size(subFile.getPath());
                            } catch (Exception e) {
                                Logger.e(TAG, String.format("error:%s", e));
                            }
                        }

                        String str = "文件名称:" + subFile.getName() + "\t 路径:" + subFile.getPath()
                                + "\t 文件大小：" + size
                                + "\t 文件修改时间：" + subFile.lastModified();
                        Logger.debug(TAG, String.format("file is: %s", str));
                        // Skips files taken from the media store and files of size 0. Found files
                        // aren't added to scannedPaths, so a file under two overlapping search
                        // folders is found twice; repeats are left to dedupeAndNotify. Walk
                        // entries get id 0 and duration 100.
                        if (!scannedPaths.contains(subFile.getPath()) && size > 0) {
                            //thumbnail
                            String imagePath = VideoThumbnailLoader.getInstance().getThumbnailPath(subFile.getPath(), 270
                                    , 180);
                            //new local video
                            LocalVideoInfo video = new LocalVideoInfo(0, subFile.getName(), "",
                                    "", subFile.getName(), getExtension(subFile), subFile.getPath(), size,
                                    100, subFile.lastModified(), imagePath);
                            foundVideos.add(video);
                        }
                    }
                } else {
                    scanDirectory(subFile, scannedPaths, foundVideos);
                }
            }
        }
    }

    @Override
    public boolean isVideoFile(final String fileName) {
        boolean bRes = false;
        if (!TextUtils.isEmpty(fileName)) {
            String lowerFileName = fileName.toLowerCase();

            if (lowerFileName.endsWith(".mp4")
                    || lowerFileName.endsWith(".avi")
                    || lowerFileName.endsWith(".wmv")
                    || lowerFileName.endsWith(".mkv") || lowerFileName.endsWith(".flv")
                    || lowerFileName.endsWith(".mov") || lowerFileName.endsWith(".3gp")
                    || lowerFileName.endsWith(".mpeg") || lowerFileName.endsWith(".rm")
                    ) {
                bRes = true;
            } else {
                bRes = false;
            }
        }

        return bRes;
    }

    @Override
    public long getM3u8Size(String strFile) {
        long res = 0;

        if (!TextUtils.isEmpty(strFile)) {
            String folder = getTsDirectory(strFile);
            if (folder != null) {
                res = getDirectorySize(new File(folder));
            }
        }

        return res;
    }

    @Override
    public String getTsDirectory(String strM3U8File) {
        String strLine = null;
        if (!TextUtils.isEmpty(strM3U8File)) {
            File file = new File(strM3U8File);
            if (!file.isDirectory()) {
                InputStream instream = null;
                try {
                    instream = new FileInputStream(file);
                    if (instream != null) {
                        InputStreamReader inputreader = new InputStreamReader(instream);
                        BufferedReader bufferedReader = new BufferedReader(inputreader);

                        // read up to the first .ts line
                        do {
                            strLine = bufferedReader.readLine();
                        } while (strLine != null && !strLine.endsWith(".ts"));
                        instream.close();
                    }
                } catch (FileNotFoundException e) {
                    Log.d("TestFile", "The File doesn't not exist.");
                } catch (IOException e) {
                    Log.d("TestFile", e.getMessage());
                } finally {
                    if (instream != null) {
                        try {
                            instream.close();
                        } catch (IOException e) {
                            Log.d("TestFile", e.toString());
                        }
                    }
                }
            }
        }

        // Example: line seg/part1.ts gives seg, and a bare part1.ts gives the empty string. With
        // no .ts line, a read error or a directory argument, null is returned.
        if (strLine != null && strLine.endsWith(".ts")) {
            int slash = strLine.lastIndexOf('/');
            strLine = slash >= 0 ? strLine.substring(0, slash) : "";
        }
        return strLine;
    }

    @Override
    public long getDirectorySize(File file) {
        long size = 0;
        File fileList[] = file.listFiles();
        if (fileList == null) {
            return size;
        }
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getDirectorySize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    @Override
    public long getFileSize(File file) {
        long size = 0;
        if (file.exists()) {
            size = file.length();
        }

        return size;
    }

    @Override
    public void loadDefaultPaths() {
        if (mSearchPaths == null) {
            return;
        }
        if (!mSearchPaths.isEmpty()) {
            return;
        }

        mSearchPaths.add("/storage/emulated/0/BaiduNetdisk");
        mSearchPaths.add("/storage/emulated/0/Download");
        mSearchPaths.add("/storage/emulated/0/Movies");
        mSearchPaths.add("/storage/emulated/0/电影");
        mSearchPaths.add("/storage/emulated/0/Android/obb/com.xunlei.downloadprovider");
        loadUserPaths();
    }

    @Override
    public List<LocalVideoInfo> getVideoList() {
        return mVideoList;
    }

    @Override
    public List<LocalVideoInfo> getFoundVideos() {
        return mFoundVideos;
    }

    public void clearThumbnailCache() {
        VideoThumbnailLoader.getInstance().clearCache();
    }

    @Override
    public void addUserPath(Context ctx, LocalVideoInfo localVideoInfo) {
        if (mVideoList == null || localVideoInfo == null) {
            return;
        }

        // already in the list?
        boolean hasAdded = false;
        // Matches by path against the published list; a video already shown causes nothing, not
        // even a new search.
        for (int i = 0; i < mVideoList.size(); i++) {
            if (localVideoInfo.getPath().equals(mVideoList.get(i).getPath())) {
                hasAdded = true;
                break;
            }
        }

        if (!hasAdded) {
            String path = localVideoInfo.getPath();
            // Requires a path containing '/'; the folder is everything before the last one, and
            // without a slash substring throws.
            String addPath = path.substring(0, path.lastIndexOf('/'));

            if (!mUserChosenPaths.contains(addPath)) {
                mUserChosenPaths.add(addPath);
                mSearchPaths.add(addPath);

                // persist the user chosen paths as a comma separated list
                String paths = "";
                // HashSet order, so the persisted order is arbitrary: {/a, /b} may be stored as
                // /b,/a.
                Iterator<String> iterator = mUserChosenPaths.iterator();

                while (iterator.hasNext()) {
                    String userChoosePath = iterator.next();
                    if (paths.equals("")) {
                        paths += userChoosePath;
                    } else {
                        paths += "," + userChoosePath;
                    }
                }

                if (paths != null) {
                    Logger.debug(TAG, "add user choose path:" + paths);
                    ConfigManager.getInstance().putString(USER_CHOOSE_PATH_KEY, paths);
                }
            }
            // Searches again even when the folder was already known, since this video wasn't
            // listed.
            trySearch(ctx, true);
        }
    }

    @Override
    public void loadUserPaths() {
        String paths = ConfigManager.getInstance().getString(USER_CHOOSE_PATH_KEY);
        Logger.debug(TAG, String.format("get user choose path:: %s", paths));
        if (!TextUtils.isEmpty(paths)) {
            String[] pathSplit = paths.split(",");
            if (pathSplit != null) {
                for (int i = 0; i < pathSplit.length; i++) {
                    mSearchPaths.add(pathSplit[i]);
                }
            }
        }
    }

    private boolean containsPath(String path) {
        boolean res = false;

        for (int i = 0; i < mSearchPaths.size(); i++) {
            if (mSearchPaths.get(i).equalsIgnoreCase(path)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Returns the text from the last dot, dot included: a.b.mp4 gives .mp4. A missing file or a
     * name without a dot gives the empty string.
     */
    private String getExtension(File file) {
        String extension = "";
        if (file != null && file.exists()) {
            String fileName = file.getName();
            if (fileName == null || fileName.isEmpty()) {
                return extension;
            }
            try {
                int lastDotPosition = fileName.lastIndexOf(".");
                if (lastDotPosition >= 0 && lastDotPosition <= fileName.length()) {
                    extension = fileName.substring(lastDotPosition);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extension;
    }

    /**
     * Returns the entry after the first one whose id matches; null when nothing matches or the
     * match is last. Walk entries all have id 0, so an id of 0 resolves from the first such entry.
     */
    public LocalVideoInfo getNextVideo(int curInfoId) {
        LocalVideoInfo nextInfo = null;
        for (int i = 0; i < mVideoList.size() - 1; i++) {
            if (curInfoId == mVideoList.get(i).getId()) {
                nextInfo = mVideoList.get(i + 1);
                break;
            }
        }
        return nextInfo;
    }

    /**
     * doInBackground fills a list of its own on a worker thread. onPostExecute adds it to
     * mFoundVideos and publishes on the main thread, unless a newer search has started.
     */
    private class ScanTask extends AsyncTask<List<File>, Void, Void> {
        /**
         * Copied when the task is constructed, so a new search clearing mScannedPaths doesn't
         * change a running walk.
         */
        private final Set<String> mScanned = new HashSet<String>(mScannedPaths);
        /**
         * Private to the task so the worker thread never writes the shared lists.
         */
        private final List<LocalVideoInfo> mFound = new ArrayList<LocalVideoInfo>();

        @Override
        protected Void doInBackground(List<File>... params) {
            // Only the first argument list is walked.
            if (params != null && params[0] != null) {
                for (int i = 0; i < params[0].size(); i++) {
                    scanDirectory((params[0].get(i)), mScanned, mFound);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A search without permission nulls mScanTask, which also drops this result.
            if (mScanTask != this) {
                return;
            }
            mFoundVideos.addAll(mFound);
            publishResults();
        }
    }

}
