/*
 * Read-only hot site entry: it has no setters, so its values come only from the parsed JSON. A
 * missing field stays null, 0 or false.
 */
package com.baidu.vrbrowser.common.bean;

/**
 * A hot site (Zeus cmd 1001, homeHotSites.json). Field names follow the JSON, e.g.
 * {"id":41,"iconUrl":"...","name":"...","siteUrl":"...","ua":""}.
 */
public class SiteBean {
    private int id;
    private String name;
    private String iconUrl;
    private String siteUrl;
    /**
     * Returned by getUA; the sample JSON shows it may be an empty string.
     */
    private String ua;
    private String siteType;
    /**
     * false when the JSON omits it.
     */
    private boolean hoverable;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public String getUA() {
        return ua;
    }

    public String getSiteType() {
        return siteType;
    }

    public boolean isHoverable() {
        return hoverable;
    }
}
