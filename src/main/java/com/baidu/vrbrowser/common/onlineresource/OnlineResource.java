package com.baidu.vrbrowser.common.onlineresource;

/**
 * Parts shared by the list caches: the file-backed cache base, the two cache contracts the cache
 * manager drives, and the timestamped data block that expires after a day.
 */
public class OnlineResource {

    private static final long EXPIRE_TIME = 24L * 60 * 60 * 1000;

    /**
     * cacheFileName names the file in the common folder; updated tells whether memory differs from
     * the file.
     */
    public abstract static class BaseCache {
        protected String cacheFileName;
        protected boolean updated = false;
    }

    /**
     * Page/category caches (video lists).
     */
    public interface Cache {
        void init();

        void release();

        boolean loadFromFile();

        boolean saveToFile();

        boolean removeExpiredData();

        boolean clearAll();

        boolean hasAnyData();
    }

    /**
     * Single-list caches (apps, games); init names the file.
     */
    public interface Cacheable {
        void setCacheFileName();

        boolean loadCache();

        boolean saveCache();

        boolean expireCache();

        boolean clearCacheData();

        void onCacheClear();

        boolean hasCachedData();

        default void init() {
            setCacheFileName();
        }

        default void release() {
            onCacheClear();
        }
    }

    public static class BaseData {
        private long updateTime = System.currentTimeMillis();

        public void updateTime() {
            updateTime = System.currentTimeMillis();
        }

        public boolean isExpired() {
            return System.currentTimeMillis() - updateTime > EXPIRE_TIME;
        }
    }
}
