/*
 * Describes one home-page topic block and tells a multi-type list adapter which layout it needs.
 * getItemType turns the type string into one of four int constants. The two item lists hold the
 * block's videos. Of the keys in the sample format above, only id, type, name, status and the two
 * lists are stored; index and weight have no field here.
 */
package com.baidu.vrbrowser2d.bean;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Topic bean with MultiItemEntity support
 * <p>data format:
 * "data" : [
 * {
 * "activeItemList" : [],
 * "id" : 100,
 * "inactiveItemList" : [],
 * "index" : 1,
 * "name" : "rotationChart",
 * "status" : 0,
 * "type" : "Banner",
 * "weight" : 0
 * },
 * {
 * "activeItemList" : [],
 * "id" : 100,
 * "inactiveItemList" : [],
 * "index" : 2,
 * "name" : "curate",
 * "status" : 0,
 * "type" : "Content",
 * "weight" : 0
 * }, ....
 */

public class TopicBean implements MultiItemEntity {
    /**
     * Values returned by getItemType, one per recognised type string, with -1 for any other
     * string.
     */
    public static final int TypeBanner = 0;
    public static final int TypeContent = 1;
    public static final int TypeBrandZone = 2;
    public static final int TypeUnknown = -1;

    private int id;      // Item id
    private String type;
    private String name; // Type name

    private int status;
    private List<VideoDetailBean> activeItemList;
    private List<VideoDetailBean> inactiveItemList;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<VideoDetailBean> getActiveItemList() {
        return activeItemList;
    }

    public void setActiveItemList(List<VideoDetailBean> activeItemList) {
        this.activeItemList = activeItemList;
    }

    public List<VideoDetailBean> getInactiveItemList() {
        return inactiveItemList;
    }

    public void setInactiveItemList(List<VideoDetailBean> inactiveItemList) {
        this.inactiveItemList = inactiveItemList;
    }

    @Override
    public int getItemType() {
        // Comparison is exact and case-sensitive, so "Banner" gives 0 but "banner" gives -1; type
        // must be set before this runs, since equals is called on it.
        if (type.equals("Banner")) {
            return TypeBanner;
        } else if (type.equals("Content")) {
            return TypeContent;
        } else if (type.equals("Brand")) {
            // Topic data with type "Brand" is a brand zone entry
            return TypeBrandZone;
        } else {
            return TypeUnknown;
        }
    }

    /**
     * Joins the toString of every active item with no separator; an empty list yields an empty
     * string, and activeItemList must be set before calling.
     */
    public String toString() {
        String strRes = "";
        for (int i = 0; i < activeItemList.size(); i++) {
            strRes += activeItemList.get(i).toString();
        }
        return strRes;
    }
}
