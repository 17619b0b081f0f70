/*
 * Declares the search screen's presenter contract and its two views: one view for the activity
 * that holds the hot words and tab pager, and one for each tab fragment that lists suggestions and
 * opens detail pages.
 */
package com.baidu.vrbrowser2d.ui.search;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

import java.util.ArrayList;
import java.util.List;

public class SearchContract {
    interface View extends BaseView<Presenter>{
        void setHotWordAdapter(List hotWordList);
        void updateViewPager(boolean hasNewTabAdded);
    }

    interface Presenter extends BasePresenter{

        /**
         * The activity view is handed over by this call rather than only through
         * BaseView.setPresenter.
         */
        void setupActivityView(SearchContract.View view);
        void setupHotWordData();
        void updateSearchSugTab(int addedTagId);

        void setupSearchTagView(List<SearchTagBase> mTagList);

        void HandleItemClickEvent(int tagId, int position, long id);

        void reportSearchContent(int searchPageFrom, String searchResultWord, int searchWordFrom, int position, String userInput);

        void requestKeyWord(String msg, int searchId);

        void handleKeyBoardSearchEvent(int searchPageFrom);
    }

    /**
     * Tab fragments use the same Presenter type as the activity view, so one presenter can serve
     * both.
     */
    interface SearchTagView extends BaseView<Presenter>{
        void setSearchedSugAdapter(List data);

        void notifySugDataChanged();

        void switchToVideoDetailActivity(long id, ArrayList<Integer> idList, String name);

        void switchToAppDetailActivity(int id);

        void switchToUnityActivity(String mLoadUrl, String lastTitle);

        void switchToWebView(String mLoadUrl, int searchPageFrom);
    }
}
