package com.baidu.vrbrowser2d.bean.feed;

/**
 * Feed base bean
 */

public abstract class BaseFeedBean {
    // Feed type for multi type adapter
    protected FeedType eType;
    // Lock position in list view
    protected int lockPosition;

    /**
     * Json item id
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The accessors keep the field name eType, hence geteType and seteType.
     */
    public FeedType geteType() {
        return eType;
    }

    public void seteType(FeedType eType) {
        this.eType = eType;
    }

    /**
     * Subclasses may also set lockPosition and eType directly, since both are protected.
     */
    public int getLockPosition() {
        return lockPosition;
    }

    public void setLockPosition(int lockPosition) {
        this.lockPosition = lockPosition;
    }

}
