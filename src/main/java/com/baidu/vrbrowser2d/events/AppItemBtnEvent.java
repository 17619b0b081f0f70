/*
 * Event describing a click on an app item's button, carrying the app bean, where the click came
 * from and an app mode, all typed by RepoterProxy. getItemBtnType derives the button the user saw
 * from the bean's download status. That status is read when the method is called, not when the
 * event is built, so the result follows any later status change.
 */
package com.baidu.vrbrowser2d.events;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.report.RepoterProxy;

public class AppItemBtnEvent {
    private AppDetailBean mBean;
    /**
     * The only constructor always overwrites this default, even with null.
     */
    private RepoterProxy.AppItemClickSource mSource = RepoterProxy.AppItemClickSource.AppItemClickSource_Default;
    private RepoterProxy.AppMode mAppMode;

    public AppItemBtnEvent(RepoterProxy.AppItemClickSource source, AppDetailBean bean, RepoterProxy.AppMode mode) {
        this.mSource = source;
        this.mBean = bean;
        this.mAppMode = mode;
    }

    public RepoterProxy.AppItemBtnType getItemBtnType() {
        RepoterProxy.AppItemBtnType btnType = RepoterProxy.AppItemBtnType.AppItemBtnType_Download;
        // Default and paused both show Download, downloading shows Pause, complete shows Install
        // and installed shows Run; any other status keeps the Download value set above. For
        // example, kSDownloadComplete yields Install.
        switch (mBean.getAppStatus()) {
            case kSDefault:
            case kSPause:
                btnType = RepoterProxy.AppItemBtnType.AppItemBtnType_Download;
                break;
            case kSDownloading:
                btnType = RepoterProxy.AppItemBtnType.AppItemBtnType_Pause;
                break;
            case kSDownloadComplete:
                btnType = RepoterProxy.AppItemBtnType.AppItemBtnType_Install;
                break;
            case kSInstalled:
                btnType = RepoterProxy.AppItemBtnType.AppItemBtnType_Run;
                break;
            default:
                break;
        }
        return btnType;
    }

    public RepoterProxy.AppItemClickSource getClickSource() {
        return mSource;
    }

    public AppDetailBean getAppDetailBean() {
        return mBean;
    }

    public RepoterProxy.AppMode getAppMode() { return mAppMode; }

    @Override
    public String toString() {
        // Prints enum positions as numbers, not names, so reordering either enum changes the
        // output; mBean and mAppMode must be non-null here.
        return String.format("source=%d, appId=%d, appMode=%d",
                mSource.ordinal(), mBean.getId(), mAppMode.ordinal());
    }
}
