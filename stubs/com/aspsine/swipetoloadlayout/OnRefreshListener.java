// Stand-in for the SwipeToLoadLayout library (not served): called when the user pulls the list down past the header.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
