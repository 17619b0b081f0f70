package com.baidu.vrbrowser.common.bean;

/**
 * Answer of api/v1/share/resource: the shared resource's url and its extraction code.
 */
public class ShareResourceBean {
    private String resourceUrl;
    private String resourceCode;

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getResourceCode() {
        return resourceCode;
    }
}
