/*
 * A channel action carrying an image: a remote image URL, a local file path and an action URI, all
 * null until set. The constructor tags the object as ActionType.IMAGE through the inherited
 * setType.
 */
package com.baidu.vrbrowser.common.bean.channelaction;

public class ImageAction extends ChannelActionBean {
    private String imageUrl = null;
    private String localPath = null;
    private String actionUri = null;

    public ImageAction() {
        setType(ActionType.IMAGE);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageLocalPath() {
        return localPath;
    }

    public void setImageLocalPath(String path) {
        this.localPath = path;
    }

    public String getActionUri() {
        return actionUri;
    }

    public void setActionUri(String uri) {
        this.actionUri = uri;
    }
}
