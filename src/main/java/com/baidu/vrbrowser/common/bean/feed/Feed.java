package com.baidu.vrbrowser.common.bean.feed;

/**
 * Base for feed items. eType and lockPosition are protected so subclasses can set them directly,
 * and eType stays null until seteType is called.
 */
public abstract class Feed {
    private int id;
    protected FeedType eType;
    protected int lockPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public FeedType geteType() {
        return eType;
    }

    public void seteType(FeedType eType) {
        this.eType = eType;
    }

    public int getLockPosition() {
        return lockPosition;
    }

    public void setLockPosition(int lockPosition) {
        this.lockPosition = lockPosition;
    }
}
