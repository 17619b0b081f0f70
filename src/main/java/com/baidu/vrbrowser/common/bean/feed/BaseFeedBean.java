/*
 * Abstract base for feed items with an id, a FeedType and a lock position; subclasses can set
 * eType and lockPosition directly, while id is reachable only through its accessors.
 */
package com.baidu.vrbrowser.common.bean.feed;

public abstract class BaseFeedBean {
    protected FeedType eType;

    private int id;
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
