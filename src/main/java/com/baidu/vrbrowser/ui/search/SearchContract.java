/*
 * Declares the contract between the search presenter and its two views: one view shows hot words
 * and can toggle a pager, the other receives suggestion lists and opens detail or Unity screens
 * for picked items, while the presenter handles keyword requests, tab changes, clicks and search
 * reporting.
 */
package com.baidu.vrbrowser.ui.search;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

import java.util.List;

public class SearchContract {
    /**
     * Each method here is a callback the presenter can use on a tag page to refresh suggestions or
     * leave the search screen.
     */
    interface SearchTagView extends BaseView<Presenter> {
        void notifySugDataChanged();
        void setSearchedSugAdapter(List data);
        void switchToVideoDetailActivity(long videoId);
        void switchToUnityActivity(String url, String title);
        void switchToAppDetailActivity(int index);
    }

    interface View extends BaseView<Presenter> {
        void setHotWordAdapter(List data);
        void updateViewPager(boolean bShow);
    }

    interface Presenter extends BasePresenter {
        void setupHotWordData();
        void setupSearchTagView(List<SearchTagBase> fragments);
        /**
         * SearchActivity registers itself here before calling setupHotWordData, so hot words have
         * a view to reach.
         */
        void setupActivityView(View view);
        void updateSearchSugTab(int position);
        void requestKeyWord(String key, int position);
        void HandleItemClickEvent(int from, int position, long id);
        void reportSearchContent(int searchFrom, String keyword, int wordFrom, int wordPos);
    }
}
