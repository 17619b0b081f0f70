package com.baidu.vrbrowser.report.events;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.report.RepoterProxy;

/**
 * A click on an app's button, with where it was clicked and the app mode. The button type follows
 * from the app's status at the click.
 */
public class AppItemBtnEvent {

    public enum AppItemClickSource {
        AppItemClickSource_Default,
        AppItemClickSource_AppPage,
        AppItemClickSource_AppDetailPage
    }

    private final AppItemClickSource mSource;
    private final AppDetailData mData;
    private final AppPageStatisticEvent.AppMode mAppMode;

    public AppItemBtnEvent(AppItemClickSource source, AppDetailData data, AppPageStatisticEvent.AppMode mode) {
        this.mSource = source;
        this.mData = data;
        this.mAppMode = mode;
    }

    /**
     * Download for a new or paused app, Pause while downloading, Install once downloaded, Run when
     * installed; other statuses also give Download.
     */
    public RepoterProxy.AppItemBtnType getItemBtnType() {
        switch (AppDetailBean.AppStatus.values()[mData.getAppStatus()]) {
            case kSDownloading:
                return RepoterProxy.AppItemBtnType.AppItemBtnType_Pause;
            case kSDownloadComplete:
                return RepoterProxy.AppItemBtnType.AppItemBtnType_Install;
            case kSInstalled:
                return RepoterProxy.AppItemBtnType.AppItemBtnType_Run;
            default:
                break;
        }
        return RepoterProxy.AppItemBtnType.AppItemBtnType_Download;
    }

    public AppItemClickSource getClickSource() {
        return mSource;
    }

    public AppDetailData getAppDetailBean() {
        return mData;
    }

    public AppPageStatisticEvent.AppMode getAppMode() {
        return mAppMode;
    }

    @Override
    public String toString() {
        return String.format("source=%d, appId=%d, appMode=%d",
                mSource.ordinal(), mData.getId(), mAppMode.ordinal());
    }
}
