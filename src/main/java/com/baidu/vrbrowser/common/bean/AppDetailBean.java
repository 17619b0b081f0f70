package com.baidu.vrbrowser.common.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * An app of the app store (api/v1/app, api/v1/app/{id}). appStatus and downloadedSize are the
 * local download state; the whole bean is kept as JSON in the AppStoreInfo table.
 */
public class AppDetailBean {

    /**
     * Download state. The ordinal is what the AppStoreInfo table stores as status, so the order
     * must stay: 1, 4, 5 and 6 are in progress, 2 is ready to install, 3 is installed.
     */
    public enum AppStatus {
        kSDefault,
        kSDownloading,
        kSDownloadComplete,
        kSInstalled,
        kSPause,
        kSWaiting,
        kSError
    }

    private int id;
    private String name;
    private String icon;
    private String desc;
    private String fullDesc;
    private String pkgName;
    private String downloadUrl;
    private long fileSize;
    private int downloadCount;
    private List<String> thumbnailB;
    private AppStatus appStatus = AppStatus.kSDefault;
    private long downloadedSize;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getDesc() {
        return desc;
    }

    public String getFullDesc() {
        return fullDesc;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public List<String> getThumbnailB() {
        return thumbnailB;
    }

    public AppStatus getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(AppStatus appStatus) {
        this.appStatus = appStatus;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public String getAppJson() {
        return new Gson().toJson(this);
    }
}
