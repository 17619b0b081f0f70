/*
 * Maps each channel action kind to a numeric code and the ChannelActionBean subclass that carries
 * it; IMAGE, code 1, is the only constant.
 */
package com.baidu.vrbrowser.common.bean.channelaction;

public enum ActionType {
    IMAGE(1, ImageAction.class);

    private int type;
    private Class<? extends ChannelActionBean> actionClass;

    private ActionType(int type, Class<? extends ChannelActionBean> clazz) {
        this.type = type;
        this.actionClass = clazz;
    }

    public final int getType() {
        return type;
    }

    public Class<? extends ChannelActionBean> getActionClass() {
        return actionClass;
    }

}
