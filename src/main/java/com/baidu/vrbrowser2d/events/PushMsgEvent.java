/*
 * Event for a push message carrying its content text and a type constant for occurring, click or
 * content; the constructor takes the content first, then the type.
 */
package com.baidu.vrbrowser2d.events;

public class PushMsgEvent {

    public final static int MSG_TYPE_OCCURING = 0;
    public final static int MSG_TYPE_CLICK = 1;
    public final static int MSG_TYPE_CONTENT = 2;

    private int msgType = MSG_TYPE_OCCURING;
    private String pushTitle;
    private String pushContent;

    /**
     * Only content and type are set here; pushTitle is left null.
     */
    public PushMsgEvent(String content, int type) {
        this.pushContent = content;
        this.msgType = type;
    }

    public String getPushTitle() {
        return pushTitle;
    }
    public String getPushContent() {
        return pushContent;
    }
    public int getMsgType() {
        return msgType;
    }
}
