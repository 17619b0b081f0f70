// Stand-in for the BaseRecyclerViewAdapterHelper 1.9 library (not served): an item that names its view type.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
