package com.baidu.bbs.bean;

/**
 * What the injected script sniffed on a page, as the JSON it passes to onSniffWebInfo, e.g.
 * {"mMediaType":"PANORAMA_VIDEO"}. The media type is "NONE", "VIDEO", "PANORAMA_PICTURE" or
 * "PANORAMA_VIDEO".
 */
public class WebInfoBean {
    private String mMediaType;

    public String getMediaType() {
        return mMediaType;
    }
}
