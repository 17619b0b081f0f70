// Stand-in for the SwipeToLoadLayout library (not served): called when the user pushes the list up past the footer.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
