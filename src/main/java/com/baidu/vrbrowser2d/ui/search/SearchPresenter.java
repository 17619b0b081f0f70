/*
 * Holds the search page's state as a lazily created singleton: the hot words, the current query
 * and six suggestion lists, one per tab. setupActivityView must run first, because it creates the
 * six lists that the other methods index. setupSearchTagView records the tab fragments in tab
 * order through weak references. requestKeyWord clears the lists and fetches suggestions. If the
 * reply matches the newest query, each name is split around the keyword and filed in the
 * all-results list and in its type's list, then the current tab's list is pushed to its fragment.
 * Taps come back as a tab and a position, are resolved against the same lists and routed to a
 * screen, and search actions are posted as EventBus events.
 */
package com.baidu.vrbrowser2d.ui.search;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceConst;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.HotWordBean;
import com.baidu.vrbrowser.common.bean.SearchSuggestBean;
import com.baidu.vrbrowser.common.bean.SiteBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.report.events.SearchStatisticEvent;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SearchPresenter implements SearchContract.Presenter{
    private String TAG = getClass().getSimpleName();
    /**
     * Held weakly, so the presenter does not keep the activity alive. Every use checks get() for
     * null.
     */
    private WeakReference<SearchContract.View> mView;
    /**
     * Built on the first getInstance call and never reset in this class, so its lists and query
     * outlive any single activity.
     */
    private static SearchPresenter instance;
    /**
     * Number of tab lists. addOneSuggestItem fills index 0 with every item, and 1 to 5 with video,
     * app, website, live and picture items.
     */
    private final int SearchTagNum = 6;

    /**
     * Kind of suggestion. It picks the tab list an item is filed into, the icon, and the screen a
     * tap opens.
     */
    public enum SugType{
        SUG_DEFAULT,
        SUG_VIDEO,
        SUG_APP,
        SUG_WEBSITE,
        SUG_LIVE,
        SUG_PIC,
        SUG_SEARCH,
    }
    /**
     * One suggestion row: the name as text before, matching part and text after the keyword, plus
     * the id and site URL used when it is tapped. Only live, picture and website items get a URL
     * from the response.
     */
    public class SearchSugData{
        private SugType mType;
        private String mBeforeKeyWord;
        private String mKeyWord;
        private String mAfterKeyWord;
        private int mResourceId;
        private String mSiteUrl;
        SearchSugData(SugType type,String before,String keyWord,String after,int id,String url){
            mType = type;
            mBeforeKeyWord = before;
            mKeyWord = keyWord;
            mAfterKeyWord = after;
            mResourceId = id;
            mSiteUrl = url;
        }

        public String getmAfterKeyWord() {
            return mAfterKeyWord;
        }

        public String getmBeforeKeyWord() {
            return mBeforeKeyWord;
        }

        public String getmKeyWord() {
            return mKeyWord;
        }

        public SugType getmType() {
            return mType;
        }
        public int getmResourceId(){return mResourceId;}
        public String getmSiteUrl(){return mSiteUrl;}
    }

    private List<HotWordBean> mHotWordDatas;
    private SearchSuggestBean mSearchSuggest;
    /**
     * Fragments in tab order. Index i must match list i of mSearchSuaDatas, since both are looked
     * up with the same tab id.
     */
    private List<WeakReference<SearchTagBase>> searchTags;
    private List<AppDetailBean> mSearchAppSugs;
    private List<SiteBean> mSearchSiteSugs;
    /**
     * Lists are cleared and refilled in place rather than replaced.
     */
    private List<List<SearchSugData>> mSearchSuaDatas = new ArrayList<>();
    /**
     * Latest query. Replies for older queries are dropped by comparing against it.
     */
    private String mKeyWord = "";
    /**
     * -1 until reportSearchContent stores a value.
     */
    private int searchWordFrom = -1;

    private SearchPresenter(){
        searchTags = new ArrayList<>();
    }

    public static SearchPresenter getInstance(){
        if(instance == null){
            instance = new SearchPresenter();
        }
        return instance;
    }

    @Override
    public void start() {
    }


    @Override
    public void setupActivityView(SearchContract.View activityView) {
        mView = new WeakReference<>(activityView);
        initSearchTagData();
    }

    @Override
    public void setupSearchTagView(List<SearchTagBase> views) {
        LogUtils.d(TAG,"setupSearchTagView");
        // Replaces any earlier set of fragments; positions follow the order of views.
        searchTags.clear();
        for(SearchTagBase obj : views){
            searchTags.add(new WeakReference<SearchTagBase>(obj));
        }
        // views.size() equals searchTags.size() here, because the list was just cleared and
        // refilled from views.
        for(int i = 0;i < views.size();++i){
            WeakReference<SearchTagBase> weakObj = searchTags.get(i);
            if(weakObj != null && weakObj.get() != null){
                weakObj.get().setPresenter(this);
            }
        }
    }

    private void initSearchTagData() {
        for(int i=0;i<SearchTagNum;++i){
            List<SearchSugData> listData = new ArrayList<>();
            mSearchSuaDatas.add(listData);
        }
    }


    @Override
    public void setupHotWordData() {
        // On success the hot words are kept and handed to the activity if it still exists.
        DownloadManager.getInstance().DownloadAPI(ServerConfig.getApiBaseUrl() + OnlineResourceConst.hot_search_word_url,
                new TypeToken<APIBean<HotWordBean>>(){}.getType(),
                new DownloadManager.OnListDownloadCallback<HotWordBean>() {
                    @Override
                    public void onSuccess(List<HotWordBean> response) {
                        mHotWordDatas = response;
                        if(mView != null && mView.get() != null){
                            mView.get().setHotWordAdapter(mHotWordDatas);
                        }
                    }
                });
    }

    @Override
    public void requestKeyWord(final String keyWord, final int curTabId) {
        // Clearing before the request empties the tabs at once while the reply is pending.
        clearExistingData();
        mKeyWord = keyWord;
        // For example "a b" encodes to "a+b". UTF-8 is a charset every Java platform must support,
        // so the catch is not expected to run.
        String keyword = "";
        try {
            keyword = URLEncoder.encode(keyWord,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The encoded keyword is appended straight after the path constant, so that constant must
        // end where the query value goes.
        String url = String.format("%s%s%s", ServerConfig.getApiBaseUrl(), OnlineResourceConst.queryFuzzyKeyWordUrl, keyword);
        DownloadManager.getInstance().DownloadAPIObject(url,
                new TypeToken<APIObjectBean<SearchSuggestBean>>(){}.getType(),
                new DownloadManager.OnObjectDownloadCallback<SearchSuggestBean>(){
                    @Override
                    public void onSuccess(SearchSuggestBean response) {
                        // A later requestKeyWord has changed mKeyWord, so this reply is stale. For
                        // example, if "ab" then "abc" are typed and the "ab" reply arrives last,
                        // the "abc" results stay.
                        if (!keyWord.equals(mKeyWord)) {
                            return;
                        }
                        mSearchSuggest = response;
                        // Cleared again so that two replies for the same keyword do not file every
                        // item twice.
                        clearExistingData();
                        setupSearchTagData(keyWord);
                        // curTabId is the tab that was current when the request was made.
                        updateSearchSugTab(curTabId);
                    }
                    @Override
                    public void onError(String error) {
                        super.onError(error);
                    }
                });
    }

    /**
     * Empties each tab list and tells the fragment at the same index to redraw. Fragments that are
     * not registered or already collected are skipped.
     */
    private void clearExistingData() {
        for(int i=0;i<mSearchSuaDatas.size();++i){
            mSearchSuaDatas.get(i).clear();
            //notify to clear ui data
            if(searchTags != null && i < searchTags.size()){
                WeakReference<SearchTagBase> weakObj = searchTags.get(i);
                if(weakObj != null && weakObj.get() != null){
                    weakObj.get().notifySugDataChanged();
                }
            }
        }
    }

    /**
     * Walks movies, then apps, then links, so list 0 keeps that order. Movie entries typed
     * "XBASE_URL_ZHIBO" become live items and "XBASE_URL_GALLERY" become picture items, both
     * keeping their URL. Other non-null types become videos with no URL, and null beans or null
     * types are skipped.
     */
    private void setupSearchTagData(String keyWord) {
        String strSugType;
        for (int i = 0; i < mSearchSuggest.getMovie().size(); i++) {
            VideoDetailBean bean = mSearchSuggest.getMovie().get(i);
            if (bean != null) {
                strSugType = bean.getType();
                if (strSugType != null) {
                    if (strSugType.equals("XBASE_URL_ZHIBO")) {
                        addOneSuggestItem(mSearchSuggest.getMovie().get(i).getName(), keyWord,
                                SugType.SUG_LIVE,mSearchSuggest.getMovie().get(i).getId(),
                                bean.getUrl());
                    } else if (strSugType.equals("XBASE_URL_GALLERY")) {
                        addOneSuggestItem(mSearchSuggest.getMovie().get(i).getName(), keyWord,
                                SugType.SUG_PIC,mSearchSuggest.getMovie().get(i).getId(),
                                bean.getUrl());
                    } else {
                        addOneSuggestItem(mSearchSuggest.getMovie().get(i).getName(), keyWord,
                                SugType.SUG_VIDEO,
                                mSearchSuggest.getMovie().get(i).getId(),"");
                    }
                }
            }
        }
        for (int i = 0; i < mSearchSuggest.getApp().size(); i++) {
            addOneSuggestItem(mSearchSuggest.getApp().get(i).getName(), keyWord,
                    SugType.SUG_APP, mSearchSuggest.getApp().get(i).getId(),"");
        }
        for (int i = 0; i < mSearchSuggest.getLink().size(); i++) {
            addOneSuggestItem(mSearchSuggest.getLink().get(i).getName(), keyWord,
                    SugType.SUG_WEBSITE, mSearchSuggest.getLink().get(i).getId(),
                    mSearchSuggest.getLink().get(i).getSiteUrl());
        }
    }

    /**
     * Only the upper bound is checked, so callers must pass a non-negative tab.
     */
    @Override
    public void updateSearchSugTab(int curTabId) {
        if(curTabId < searchTags.size()){
            WeakReference<SearchTagBase> weakObj = searchTags.get(curTabId);
            if(weakObj != null && weakObj.get() != null){
                weakObj.get().setSearchedSugAdapter(mSearchSuaDatas.get(curTabId));
            }
            if(mView != null && mView.get() != null){
                mView.get().updateViewPager(!mSearchSuaDatas.get(curTabId).isEmpty());
            }
        }
    }

    /**
     * The tab and the position are checked against the registered fragments and the tab's list
     * before any lookup, and a bad position is logged.
     */
    @Override
    public void HandleItemClickEvent(int curTabId,int position, long id) {
        // get object from list;
        if(curTabId < 0 || curTabId >= searchTags.size()){return;}
        if(position >= mSearchSuaDatas.get(curTabId).size() || position < 0){
            LogUtils.e(TAG,
                    String.format("position = %d is not available int sug list",position));
            return;
        }
        SugType type = mSearchSuaDatas.get(curTabId).get(position).getmType();
        int itemId = mSearchSuaDatas.get(curTabId).get(position).getmResourceId();
        String siteUrl = mSearchSuaDatas.get(curTabId).get(position).getmSiteUrl();
        // Joining the three parts gives back the whole name, since addOneSuggestItem splits it
        // without dropping characters.
        String siteName =
                mSearchSuaDatas.get(curTabId).get(position).getmBeforeKeyWord() +
                mSearchSuaDatas.get(curTabId).get(position).getmKeyWord() +
                mSearchSuaDatas.get(curTabId).get(position).getmAfterKeyWord();

        WeakReference<SearchTagBase> weakObj = searchTags.get(curTabId);
        if(weakObj != null && weakObj.get() != null){
            // The list is pushed to the fragment again before navigating, which rebuilds its
            // adapter.
            weakObj.get().setSearchedSugAdapter(mSearchSuaDatas.get(curTabId));

            //switch to detail activity
            if(type == SugType.SUG_VIDEO){
                // Collects the ids of every video row in this tab in list order. For example, a
                // tab holding video 7, app 3 and video 9 gives [7, 9].
                ArrayList<Integer> idList = new ArrayList<>();
                for (SearchSugData data : mSearchSuaDatas.get(curTabId)) {
                    if (data.getmType() == SugType.SUG_VIDEO) {
                        idList.add(data.getmResourceId());
                    }
                }
                weakObj.get().switchToVideoDetailActivity(itemId, idList, siteName);
            }else if(type == SugType.SUG_APP){
                weakObj.get().switchToAppDetailActivity(itemId);
            }else if(type == SugType.SUG_WEBSITE
                    || type == SugType.SUG_LIVE
                    || type == SugType.SUG_PIC) {
                weakObj.get().switchToUnityActivity(siteUrl,siteName);
            }else{
                LogUtils.d(TAG,"invalid sug type, current type!");
            }
        }
    }

    @Override
    public void reportSearchContent(int searchFrom,String searchWord,
                                         int searchWordFrom, int pos, String userInput) {
        // Keeps the word source so getSearchWordFrom can return it later.
        this.searchWordFrom = searchWordFrom;
        SearchStatisticEvent.SearchAction event = new SearchStatisticEvent.SearchAction();
        event.searchsource = searchFrom;
        event.searchWord = searchWord;
        event.searchWordSource = searchWordFrom;
        event.pos = pos;
        event.userInput = userInput;
        EventBus.getDefault().post(event);
    }

    public int getSearchWordFrom() {
        return searchWordFrom;
    }

    @Override
    public void handleKeyBoardSearchEvent(int searchPageFrom) {
        SearchStatisticEvent.SearchUserInput event = new SearchStatisticEvent.SearchUserInput();
        event.searchsource = searchPageFrom;
        // mKeyWord is the last query sent through requestKeyWord.
        event.userInput = mKeyWord;
        EventBus.getDefault().post(event);
    }

    /**
     * Finds the keyword in the name ignoring case and splits the name, in its own case, around it.
     * For example "Star Wars" with "war" matches at 5, giving "Star ", "War" and "s". With no
     * match, the first keyword-length characters become the keyword part and the rest the after
     * part, so "Avatar" with "xyz" gives "Ava" and "tar".
     */
    private void addOneSuggestItem(String strName, String keyWord, SugType type,int id,String siteUrl) {
        String name = strName.toLowerCase();
        String lowerKeyWord = keyWord.toLowerCase();
        String kwInName,prefixKeyword = "",postfixKeyword = "";
        int prefixPos = name.indexOf(lowerKeyWord);
        if (prefixPos != -1) {
            if (prefixPos >= 1) {
                // there are string befor keyword in name;
                prefixKeyword = strName.substring(0, prefixPos);
            } else {
                // there are no text befor keyword in name;
                prefixKeyword = strName.substring(0, 0);
            }
            // Text after the match exists only when the match ends before the name does. Otherwise
            // the after part is left empty.
            if (keyWord.length() + prefixPos < name.length()) {
                // there are string after keyword in name
                postfixKeyword = strName.substring(keyWord.length() + prefixPos);
            }
            // get the same keyword in name to show;
            kwInName = strName.substring(prefixPos, keyWord.length() + prefixPos);
        } else {
            //keyword is not in name
            if (keyWord.length() < strName.length()) {
                postfixKeyword = strName.substring(keyWord.length());
            }
            kwInName = strName.substring(0, Math.min(keyWord.length(), strName.length()));
        }
        SearchSugData data = new SearchSugData(
                type,prefixKeyword,kwInName,postfixKeyword,id,siteUrl);

        // Every item goes into list 0, the all-results tab, and also into its type's tab. Types
        // without a case below stay only in list 0.
        mSearchSuaDatas.get(0).add(data);
        // also add to the list of the tab for its type;
        switch (type){
            case SUG_VIDEO:
                mSearchSuaDatas.get(1).add(data);
                break;
            case SUG_APP:
                mSearchSuaDatas.get(2).add(data);
                break;
            case SUG_WEBSITE:
                mSearchSuaDatas.get(3).add(data);
                break;
            case SUG_LIVE:
                mSearchSuaDatas.get(4).add(data);
                break;
            case SUG_PIC:
                mSearchSuaDatas.get(5).add(data);
                break;
        }
    }
}
