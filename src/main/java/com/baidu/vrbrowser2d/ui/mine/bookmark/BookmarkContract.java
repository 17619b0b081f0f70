/*
 * Pairs a bookmark list view, which shows a loaded list, with a presenter that loads the list into
 * an attached view and removes bookmarks by id.
 */
package com.baidu.vrbrowser2d.ui.mine.bookmark;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

import java.util.List;

public interface BookmarkContract {

    interface View extends PresenterBindable<BookmarkContract.Presenter> {

        void showBookmarks(List data);
    }

    interface Presenter extends Releasable {

        void loadBookmarks();
        void removeBookmark(long id);

        void attachView(View bookmarkActivity);
    }
}
