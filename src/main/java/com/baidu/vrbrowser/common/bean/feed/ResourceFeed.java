package com.baidu.vrbrowser.common.bean.feed;

/**
 * A feed that links to one resource: where it comes from, the resource's id and type, and the url
 * that opens it.
 */
public abstract class ResourceFeed extends Feed {
    private int from;
    private String resourceId;
    private int resourceType;
    private String url;

    public int getFrom() {
        return from;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getUrl() {
        return url;
    }
}
