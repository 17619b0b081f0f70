/*
 * Statistics event for the navigate page that carries only a message type; the constructor
 * overwrites the MSG_TYPE_ENTER default.
 */
package com.baidu.vrbrowser2d.events;

public class NavigatePageStatisticEvent {

    public static final int MSG_TYPE_ENTER = 1;

    private int msgType = MSG_TYPE_ENTER;


    public NavigatePageStatisticEvent(int type) {
        this.msgType = type;
    }


    public int getMsgType() { return this.msgType; }
}
