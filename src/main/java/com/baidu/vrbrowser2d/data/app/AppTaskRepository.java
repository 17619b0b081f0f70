/*
 * Declares access to app download tasks split by AppType into local and remote lists, each
 * fetchable, pageable and refreshable.
 */
package com.baidu.vrbrowser2d.data.app;

import com.baidu.vrbrowser2d.ui.app.AppDownloadTask;

import java.util.List;

/**
 * App Task repository interface.
 */
public interface AppTaskRepository {

    List<AppDownloadTask> getApps(AppType eType);

    List<AppDownloadTask> getMoreApps(AppType eType);

    void refreshApps(AppType eType);

    enum AppType {
        kAppLocal,
        kAppRemote
    }
}
