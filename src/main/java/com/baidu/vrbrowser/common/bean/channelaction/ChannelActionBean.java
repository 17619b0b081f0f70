package com.baidu.vrbrowser.common.bean.channelaction;

/**
 * Base of the channel actions (Zeus cmd 1015). The id comes from the config's outer object, the
 * type from the subclass; showCount, from the action data, is how often it may be shown.
 */
public class ChannelActionBean {
    private int id;
    private ActionType type;
    private int showCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public int getShowCount() {
        return showCount;
    }
}
