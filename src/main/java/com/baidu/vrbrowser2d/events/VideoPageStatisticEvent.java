/*
 * Statistics event for the video page carrying a message type: enter, item click or play button
 * click. Item events also carry the video's title, id, module (VR or 3D) and category. The
 * one-argument constructor leaves module 0, matching neither MODULE_VR nor MODULE_3D, with title
 * and category null.
 */
package com.baidu.vrbrowser2d.events;

public class VideoPageStatisticEvent {

    public static final int MSG_TYPE_ENTER = 1;
    public static final int MSG_TYPE_VIDEO_ITEM_CLICK = 2;
    public static final int MSG_TYPE_PLAY_BTN_CLICK = 3;

    public static final int MODULE_VR = 1;
    public static final int MODULE_3D = 2;

    private int msgType = MSG_TYPE_ENTER;

    private String videoTitle;
    private int videoId;
    private int videoModule = 0;
    private String videoCategory;

    public VideoPageStatisticEvent(int type) {
        this.msgType = type;
    }

    public VideoPageStatisticEvent(int type, String videoTitle, int videoId, int videoModule, String videoCategory) {
        this.msgType = type;
        this.videoTitle = videoTitle;
        this.videoId = videoId;
        this.videoModule = videoModule;
        this.videoCategory = videoCategory;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public int getVideoId() {
        return videoId;
    }

    public int getVideoModule() {
        return videoModule;
    }

    public String getVideoCategory() {
        return videoCategory;
    }

    /**
     * Omits msgType, so an enter event prints a null title, id 0, module 0 and a null category.
     */
    public String toString() {
        return String.format("video title:%s, video id:%d, videoModule:%d, videoCategory:%s ",
                videoTitle, videoId, videoModule, videoCategory);
    }
}
