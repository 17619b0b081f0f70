/*
 * Plain mutable holder for one advertising entry; each private field has a public getter and
 * setter that read or replace it directly with no checks, so any value, including a null string,
 * is accepted.
 */
package com.baidu.vrbrowser.common.bean;

/**
 * The fields match those of OperationInfoBean.DetailConfig, except that url is absent and opId is
 * added.
 */
public class AdvertisingConfigBean {

    /**
     * Unset int fields read as 0 and unset strings as null, so a missing value looks the same as
     * an explicit zero.
     */
    private int opId;
    private String routerUri;
    private int showTime;
    private String extensionField;
    private String scheme;
    private int showStyle;
    private String path;


    public int getOpId() {
        return opId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getShowStyle() {
        return showStyle;
    }

    public String getScheme() {
        return scheme;
    }

    public String getExtensionField() {
        return extensionField;
    }

    public int getShowTime() {
        return showTime;
    }

    public String getRouterUri() {
        return routerUri;
    }

    public void setOpId(int opId) {
        this.opId = opId;
    }

    public void setRouterUri(String routerUri) {
        this.routerUri = routerUri;
    }

    public void setShowTime(int showTime) {
        this.showTime = showTime;
    }

    public void setExtensionField(String extensionField) {
        this.extensionField = extensionField;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

}
