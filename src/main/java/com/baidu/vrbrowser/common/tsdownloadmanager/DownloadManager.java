/*
 * Forwards every call to DBHelper, through its singleton or, for the async session, its static
 * accessor, and adds only a narrowing cast and several alias methods that read the same stored
 * values. There is no caching or state of its own, so each query goes to DBHelper again. init
 * forwards DBHelper's own init and is the only set-up step this class offers.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager;

import com.baidu.vrbrowser.greendao.BookMarkInfoDao;
import com.baidu.vrbrowser.greendao.VideoInfo;

import java.util.List;

import de.greenrobot.dao.async.AsyncSession;

/**
 * The cached videos' records in the app database, kept through DBHelper: one row per video id with
 * its download status (0 none, 1 downloading, 2 done, 3 paused, 4 waiting, 5 error), the format
 * chosen for it (0 none yet, 1 HIGH, 2 LOW), the downloaded size and the video's JSON.
 */
public class DownloadManager {
    /**
     * Created at class load, so getInstance needs no locking and always returns this same object.
     */
    private static final DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    public void init() {
        DBHelper.getInstance().init();
    }

    public List<VideoInfo> getAllVideos() {
        return DBHelper.getInstance().getVideoInfoFromDB();
    }

    public boolean hasItem(long id) {
        return DBHelper.getInstance().isVideoExisted(id);
    }

    /**
     * This overload passes no format and leaves it to DBHelper's shorter insert overload.
     */
    public void addTask(long id, short status, String json, boolean async) {
        DBHelper.getInstance().insertVideoInfoToDB(id, status, json, async);
    }

    /**
     * The int format is narrowed to short: 1 and 2 pass unchanged, while 65537 would wrap to 1.
     */
    public void addTask(long id, short status, int ftType, String json, boolean async) {
        insertItem(id, status, (short) ftType, json, async);
    }

    public void insertItem(long id, short status, short ftType, String json, boolean async) {
        DBHelper.getInstance().insertVideoInfoToDB(id, status, ftType, json, async);
    }

    public void updateItem(long id, short status, long downloadedSize, String json, boolean async) {
        DBHelper.getInstance().updateVideoInfoToDB(id, status, downloadedSize, json, async);
    }

    public void deleteItem(long id, boolean async) {
        DBHelper.getInstance().deleteVideoInfoFromDB(id, async);
    }

    public short getDownloadStatus(long id) {
        return DBHelper.getInstance().queryVideoStatusFromDB(id);
    }

    /**
     * Alias of getDownloadStatus, so the task state and the download status are the same stored
     * value.
     */
    public short getTaskState(long id) {
        return getDownloadStatus(id);
    }

    public long getDownloadedSize(long id) {
        return DBHelper.getInstance().queryVideoDownloadedSizedFromDB(id);
    }

    public short getSelectedFormat(long id) {
        return DBHelper.getInstance().queryVideoFtTypeFromDB(id);
    }

    /**
     * getVideoFormatType and getDefinition both resolve to getSelectedFormat, so all three return
     * the same stored format.
     */
    public short getVideoFormatType(long id) {
        return getSelectedFormat(id);
    }

    public short getDefinition(long id) {
        return getSelectedFormat(id);
    }

    public AsyncSession getAsyncSession() {
        // Uses DBHelper's static accessor, unlike the other methods, which go through its
        // instance.
        return DBHelper.getAsyncSession();
    }

    public BookMarkInfoDao getBookMarkInfoDao() {
        return DBHelper.getInstance().getBookMarkInfoDao();
    }
}
