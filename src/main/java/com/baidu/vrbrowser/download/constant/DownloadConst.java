/*
 * Shared constants for HTTP caching, thread pool sizing and the user agent.
 */
package com.baidu.vrbrowser.download.constant;

public interface DownloadConst {

    String HTTP_DISK_CACHE_DIR_NAME = "vrbrowser2d";

    /**
     * 104857600 bytes, that is 100 MiB.
     */
    int HTTP_MEMORY_CACHE_SIZE = 1024 * 1024 * 100;
    int HTTP_DISK_CACHE_SIZE = 1024 * 1024 * 50;

    int networkThreadPoolSize = 6;
    /**
     * Five, leaving one of six network threads free.
     */
    int maxFileDownloadTaskNum = networkThreadPoolSize - 1;

    String USER_AGENT = "vrbrowser2d";


}
