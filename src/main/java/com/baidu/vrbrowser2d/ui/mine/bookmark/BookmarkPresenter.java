/*
 * Loads bookmarks from BookMarkManager into the attached view and removes them there by id. The
 * view is held only through a weak reference, so the presenter does not keep it alive.
 */
package com.baidu.vrbrowser2d.ui.mine.bookmark;

import com.baidu.vrbrowser.common.bookmarkmanager.BookMarkManager;

import java.lang.ref.WeakReference;

public class BookmarkPresenter implements BookmarkContract.Presenter {

    private final static String TAG = "BookmarkPresenter";

    private WeakReference<BookmarkContract.View> viewRef;

    @Override
    public void release() {
    }

    @Override
    public void attachView(BookmarkContract.View bookmarkActivity) {
        viewRef = new WeakReference<BookmarkContract.View>(bookmarkActivity);
    }

    @Override
    public void loadBookmarks() {
        // Before attachView has run this does nothing, and the view receives no list.
        if(viewRef != null) {
            viewRef.get().showBookmarks(BookMarkManager.getInstance().getBookMarks());
        }
    }

    public void removeBookmark(long id){
        BookMarkManager.getInstance().removeBookMark(id);
    }
}
