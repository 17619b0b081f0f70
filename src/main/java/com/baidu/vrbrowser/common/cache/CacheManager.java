/*
 * Contract for measuring and clearing app storage: the plain getters return formatted size text,
 * while the async methods report through the nested listeners. Lifecycle supplies init/unInit.
 */
package com.baidu.vrbrowser.common.cache;

import com.baidu.sw.library.base.Lifecycle;

public interface CacheManager extends Lifecycle {
    interface SizeTextListener {
        void onSizeText(String sizeText);
    }

    interface SizeListener {
        void onSize(long size, String sizeText);
    }

    interface CleanListener {
        void onCleaned(long size, String sizeText);
    }

    String getCacheSize();
    String getDataSize();
    void getDataSizeTextAsync(SizeTextListener listener);
    void clearAllCacheAsync(SizeListener listener);
    void clearCacheAsync(SizeListener listener);
    void clearCacheWithChannel(int newChannelId, CleanListener listener);
}
