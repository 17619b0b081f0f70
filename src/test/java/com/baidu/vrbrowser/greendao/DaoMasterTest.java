/*
 * Opens the database through greenDAO's dev open helper and checks round trips through two DAOs.
 * Each test opens its own session, and session.clear() empties the identity cache so that loads
 * read rows back from the database.
 */
package com.baidu.vrbrowser.greendao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The download database as DBHelper opens it ("DataInfo"): cached videos are stored and read
 * back oldest first, and the operation table answers the SQL that OperationCacheManager runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoMasterTest {

    /**
     * Each call builds a new helper and session on the same named database.
     */
    private DaoSession openSession() {
        DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "DataInfo", null);
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    @Test
    public void videoInfoIsStoredAndListedOldestFirst() {
        DaoSession session = openSession();
        VideoInfoDao dao = session.getVideoInfoDao();
        // The newer row (2000 ms) is inserted first, so the ordering check below proves the sort
        // rather than the insertion order.
        dao.insert(new VideoInfo(7L, (short) 2, "{\"id\":7}", 1024L, (short) 1, new Date(2000)));
        // A null JSON column must be accepted.
        dao.insert(new VideoInfo(3L, (short) 1, null, 0L, (short) 2, new Date(1000)));
        session.clear();

        VideoInfo video = dao.load(7L);
        assertEquals(2, video.getStatus());
        assertEquals("{\"id\":7}", video.getJson());
        assertEquals(1024L, video.getDownloadedSize());
        assertEquals(new Date(2000), video.getDate());

        // Ascending by date puts id 3 (1000 ms) before id 7 (2000 ms).
        List<VideoInfo> list = dao.queryBuilder().orderAsc(VideoInfoDao.Properties.Date).list();
        assertEquals(3L, (long) list.get(0).getId());
        assertEquals(7L, (long) list.get(1).getId());
    }

    @Test
    public void operationInfoTableTakesTheDailyReset() {
        DaoSession session = openSession();
        OperationInfoDao dao = session.getOperationInfoDao();
        OperationInfo info = new OperationInfo();
        info.setId(5L);
        info.setShowedCountDaily(3);
        info.setLastStartNumber(9);
        info.setShowedCountTotal(4);
        dao.insert(info);

        // Raw SQL bypasses the DAO, so without the clear that follows, the session's cached entity
        // would still show 3 and 9.
        dao.getDatabase().execSQL("update OperationInfo set SHOWED_COUNT_DAILY = ?, LAST_START_NUMBER = ?",
                new String[]{"0", "0"});
        session.clear();

        OperationInfo reloaded = dao.load(5L);
        assertEquals(0, reloaded.getShowedCountDaily());
        assertEquals(0, reloaded.getLastStartNumber());
        // The total count is not part of the update and keeps its value of 4.
        assertEquals(4, reloaded.getShowedCountTotal());
    }
}
