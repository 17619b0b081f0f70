/*
 * Statistics event for the mine page that carries only a message type, with MSG_TYPE_ENTER the one
 * value defined.
 */
package com.baidu.vrbrowser2d.events;

public class MinePageStatisticEvent {

    public static final int MSG_TYPE_ENTER = 1;

    private int msgType;

    public MinePageStatisticEvent(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() { return msgType; }
}
