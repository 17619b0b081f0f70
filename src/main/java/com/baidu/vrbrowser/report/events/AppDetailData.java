package com.baidu.vrbrowser.report.events;

/**
 * The app of an AppItemBtnEvent: id, name and the ordinal of its AppDetailBean.AppStatus.
 */
public class AppDetailData {
    private int id;
    private String name;
    private int appStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }
}
