/*
 * Runs the search screen: an edit box, a panel of up to ten hot-word items, a suggestion panel,
 * and a tabbed pager holding one SearchTagBase fragment per tag title. onCreate looks up views and
 * wires listeners, registers itself with the SearchPresenter instance, asks for hot words, then
 * builds the fragments and hands them to the presenter before attaching them to the pager. Typing
 * sends each non-empty text to the presenter with the selected tab index and switches between the
 * hot-word and suggestion panels. Tab selection, hot-word clicks and the keyboard search action
 * also go through the presenter, and curSelectedTagId links tab changes to keyword requests.
 */
package com.baidu.vrbrowser2d.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.common.bean.HotWordBean;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchActivity extends StatisticActivity implements SearchContract.View,
        View.OnFocusChangeListener, TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    private String TAG = this.getClass().getSimpleName();

    private ViewPager tagViewPager;
    private TabLayout tagTabLayout;
    private List<String> tagTitles;
    private SearchTabAdapter tagPageAdapter;

    private LinearLayout mLLHotWord = null;         // 热搜布局
    private LinearLayout mLLSearchSug = null;       // 搜索推荐布局
    private EditText mETSearchEdit = null;          // 搜索输入框
    private ImageButton mIBDelete = null;           // 输入框中的删除图标
    private Button mBTCancel = null;                // 取消按钮
    private List<TextView> textViewItems = new ArrayList<>();         // 热搜词条

    private ImageButton mIBSearchDelete = null;     // 顶部搜索栏中的删除图标

    private int switchFrom = -1;                    // 从哪打开的SearchActivity
    private int searchWordFrom = -1;                      // 搜索词来源: 1-热词推荐
    private int searchSugPos = -1;                  // 推荐项的位置
    /**
     * Chooses which panel onlyShowLayout leaves visible; LAYOUT_WITHOUT_OUTPUT matches neither
     * branch there, so it hides both panels.
     */
    private enum LayoutType {
        LAYOUT_HOT_WORD,
        LAYOUT_SEARCH_SUG,
        LAYOUT_WITHOUT_OUTPUT,
    }

    /**
     * Tab titles; their count fixes how many fragments and tabs are built, and each index becomes
     * that fragment's tagId.
     */
    private String[] tags = {"\u5168\u90e8", "\u89c6\u9891", "\u5e94\u7528", "\u7f51\u7ad9", "\u76f4\u64ad", "\u56fe\u7247"};
    private List<SearchTagBase> tagFragments = new ArrayList<>();

    /**
     * Index of the selected tab, starting at the first one; it goes with every keyword request so
     * suggestions are fetched for that tab.
     */
    private int curSelectedTagId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceStatus) {
        super.onCreate(savedInstanceStatus);
        // The layout must be set before the findViewById lookups below, or each of them returns
        // null.
        setContentView(R.layout.search_activity);

        mLLHotWord = (LinearLayout) findViewById(R.id.search_bar_hot_words_layout);
        mLLSearchSug = (LinearLayout) findViewById(R.id.search_list_sug_layout);
        tagViewPager = (ViewPager) findViewById(R.id.search_result_view_pager);
        tagTabLayout = (TabLayout) findViewById(R.id.search_result_tabs);
        mIBSearchDelete = (ImageButton) findViewById(R.id.search_bar_delete);
        // Finds the edit box, buttons and hot-word items and makes this activity their listener;
        // textViewItems must be filled before any hot words are shown.
        setEventListener();

        // Stays -1 when the caller gave no source; it is passed to each fragment and to the
        // presenter's report and search calls.
        switchFrom = getIntent().getIntExtra("searchFrom", -1);

        // setup ui data
        SearchPresenter.getInstance().setupActivityView(this);
        SearchPresenter.getInstance().setupHotWordData();

        tagTitles = Arrays.asList(tags);
        // Each fragment carries its tab index and the caller source, e.g. the third fragment gets
        // tagId 2 and searchPageFrom equal to switchFrom.
        for (int i = 0; i < tagTitles.size(); i++) {
            SearchTagBase stb = new SearchTagBase();
            Bundle bundle = new Bundle();
            bundle.putInt("tagId", i);
            bundle.putInt("searchPageFrom", switchFrom);
            stb.setArguments(bundle);

            tagFragments.add(stb);
        }

        // The presenter gets the same list the pager shows, so fragment i there is page i here.
        SearchPresenter.getInstance().setupSearchTagView(tagFragments);

        for (int i = 0; i < tagTitles.size(); i++) {
            tagTabLayout.addTab(tagTabLayout.newTab().setText(tagTitles.get(i)));
        }

        // The adapter pages over the same fragments and titles, so page i, tab i and tagId i line
        // up.
        tagPageAdapter = new SearchTabAdapter(getSupportFragmentManager(), tagFragments, tagTitles);
        tagViewPager.setAdapter(tagPageAdapter);
        tagTabLayout.setupWithViewPager(tagViewPager);

        if (tagTabLayout != null) {
            // The super calls keep the tab-to-page switching of ViewPagerOnTabSelectedListener;
            // onTabSelected adds recording the new index and telling the presenter which tab's
            // suggestions to show.
            tagTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(tagViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    LogUtils.d(TAG, "onTabSelected: " + tab.getText());
                    curSelectedTagId = tab.getPosition();
                    SearchPresenter.getInstance().updateSearchSugTab(curSelectedTagId);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabReselected(tab);
                }
            });
        }
    }

    // 显示热词adapter
    public void setHotWordAdapter(List data){
        // The hot-word panel is made visible first, then its items are filled from data.
        onlyShowLayout(LayoutType.LAYOUT_HOT_WORD);
        updateHotWordLayout(data);
    }

    @Override
    public void updateViewPager(boolean bShow) {
        if (tagViewPager != null) {
        }
    }

    @Override
    public void setPresenter(SearchContract.Presenter presenter) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus shows the hot-word panel and asks for the soft keyboard after a delay;
        // losing focus only logs.
        if (v.getId() == R.id.search_bar_edit){
            if (hasFocus){
                LogUtils.d(TAG, "edit get focus!");
                onlyShowLayout(LayoutType.LAYOUT_HOT_WORD);

                // The keyboard request runs on the Timer's own thread 800 ms later, not on the
                // main thread.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager)mETSearchEdit.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(mETSearchEdit,0);
                    }
                }, 800);
            }else {
                LogUtils.d(TAG, "edit lose focus!");
            }
        }
    }

    /**
     * Runs after every edit, including the clear done by clearEditText. Non-empty text requests
     * suggestions for the current tab and shows the suggestion panel and top delete icon; empty
     * text returns to hot words. E.g. typing "ab" calls requestKeyWord twice, with "a" and then
     * "ab".
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String log = String.format("s=%s, start = %d, before = %d, count = %d", s, start, before, count);
        LogUtils.d(TAG, log);
        if (!TextUtils.isEmpty(s)){
            LogUtils.d(TAG, "fragments size = " + tagFragments.size());
            SearchPresenter.getInstance().requestKeyWord(s.toString(), curSelectedTagId);
            onlyShowLayout(LayoutType.LAYOUT_SEARCH_SUG);

            if (mIBSearchDelete != null)
                mIBSearchDelete.setVisibility(View.VISIBLE);
        }else{
            onlyShowLayout(LayoutType.LAYOUT_HOT_WORD);

            // INVISIBLE keeps the icon's space in the layout while hiding it.
            if (mIBSearchDelete != null)
                mIBSearchDelete.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Delete clears the text, which through onTextChanged brings back the hot-word panel; cancel
     * clears the same way and then finishes. A hot-word click copies its text into the edit box,
     * which itself triggers a suggestion request, and then reports the search with word source 1.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search_bar_delete) {
            LogUtils.d(TAG, "delete button clicked, clear all input text!");
            clearEditText();
        } else if (v.getId() == R.id.saerch_bar_cancel) {
            LogUtils.d(TAG, "delete cancel clicked, clear all input text!");
            clearEditText();

            finish();
        }else if (hotWordItemClicked(v)){
            String keyWord = ((TextView)v).getText().toString();
            LogUtils.d(TAG, "clicked hot word is:" + keyWord);
            if (mETSearchEdit != null){
                mETSearchEdit.setText(keyWord);
                // Puts the cursor after the inserted word.
                mETSearchEdit.setSelection(keyWord.length());
                searchWordFrom = 1;
                // report user search info
                SearchPresenter.getInstance().reportSearchContent(switchFrom,
                        mETSearchEdit.getText().toString(), searchWordFrom, searchSugPos, "");
            }
        }
    }

    /**
     * Consumes only the search IME action: it toggles the soft keyboard and lets the presenter run
     * the search for the stored source. Any other action returns false, so default editor handling
     * goes on.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean consumed = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            SearchPresenter.getInstance().handleKeyBoardSearchEvent(switchFrom);
            consumed = true;
        }
        return consumed;
    }

    /**
     * Each textViewItems.add(i, view) needs items 0 to i-1 already in the list, since the index
     * may not exceed its size.
     */
    private void setEventListener(){
        mETSearchEdit = (EditText) findViewById(R.id.search_bar_edit);
        if (mETSearchEdit != null) {
            mETSearchEdit.setOnFocusChangeListener(this);
            mETSearchEdit.addTextChangedListener(this);
            // Focusable in touch mode lets requestFocus take effect when the screen opens.
            mETSearchEdit.setFocusable(true);
            mETSearchEdit.setFocusableInTouchMode(true);
            mETSearchEdit.requestFocus();
            mETSearchEdit.setOnEditorActionListener(this);
        }else{
            LogUtils.d(TAG, "mETSearchEdit is null");
        }

        mIBDelete = (ImageButton) findViewById(R.id.search_bar_delete);
        if (mIBDelete != null){
            mIBDelete.setOnClickListener(this);
        }

        mBTCancel = (Button) findViewById(R.id.saerch_bar_cancel);
        if (mBTCancel != null){
            mBTCancel.setOnClickListener(this);
        }

        // 热搜词条
        TextView textView = (TextView) findViewById(R.id.search_hot_word_1);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(0, textView);
        }
        textView = (TextView) findViewById(R.id.search_hot_word_2);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(1, textView);
        }
        textView = (TextView) findViewById(R.id.search_hot_word_3);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(2, textView);
        }
        textView = (TextView) findViewById(R.id.search_hot_word_4);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(3, textView);
        }
        textView = (TextView) findViewById(R.id.search_hot_word_5);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(4, textView);
        }
        textView = (TextView) findViewById(R.id.search_hot_word_6);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(5, textView);
        }
        textView = (TextView) findViewById(R.id.search_hot_word_7);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(6, textView);
        }
        textView = (TextView) findViewById(R.id.search_hot_word_8);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(7, textView);
        }
        textView = (TextView) findViewById(R.id.search_hot_word_9);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(8, textView);
        }
        textView = (TextView) findViewById(R.id.search_hot_word_10);
        if (textView != null){
            textView.setOnClickListener(this);
            textViewItems.add(9, textView);
        }
    }

    /**
     * Gives an empty string rather than null when the edit box was not found.
     */
    public String getEditTextContent() {
        return mETSearchEdit != null ? mETSearchEdit.getText().toString() : "";
    }

    /**
     * Setting empty text fires onTextChanged, which shows hot words and hides the top delete icon.
     */
    private void clearEditText() {
        if (mETSearchEdit != null) {
            mETSearchEdit.setText("");
            mETSearchEdit.setSelection(0);
        }
    }

    /**
     * Each panel is VISIBLE only when it matches type and GONE otherwise, so at most one of them
     * shows.
     */
    private void onlyShowLayout(LayoutType type){
        if (mLLHotWord != null){
            if (type == LayoutType.LAYOUT_HOT_WORD){
                mLLHotWord.setVisibility(View.VISIBLE);
            }else{
                mLLHotWord.setVisibility(View.GONE);
            }
        }
        if (mLLSearchSug != null){
            if (type == LayoutType.LAYOUT_SEARCH_SUG){
                mLLSearchSug.setVisibility(View.VISIBLE);
            }else{
                mLLSearchSug.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows one item per bean in order and hides the rest, e.g. 7 beans fill items 0 to 6 and hide
     * 7 to 9. data may not be longer than textViewItems.
     */
    private void updateHotWordLayout(List<HotWordBean> data){
        int i = 0;
        for(; i < data.size(); i++){
            textViewItems.get(i).setVisibility(View.VISIBLE);
            textViewItems.get(i).setText(data.get(i).getName());
        }

        // i carries on from the first loop, so only the leftover items are hidden; 10 is the
        // number of hot-word IDs.
        for (; i < textViewItems.size() && i < 10; i++){
            textViewItems.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * True for any of the ten hot-word IDs; onClick relies on this before casting the view to
     * TextView.
     */
    private boolean hotWordItemClicked(View v){
        if (v.getId() == R.id.search_hot_word_1 || v.getId() == R.id.search_hot_word_2
                || v.getId() == R.id.search_hot_word_3 || v.getId() == R.id.search_hot_word_4
                || v.getId() == R.id.search_hot_word_5 || v.getId() == R.id.search_hot_word_6
                || v.getId() == R.id.search_hot_word_7 || v.getId() == R.id.search_hot_word_8
                || v.getId() == R.id.search_hot_word_9 || v.getId() == R.id.search_hot_word_10)
            return true;
        return false;
    }

    /**
     * Pages over the activity's fragment list; getItem returns the instance stored at that
     * position, and the count and titles come from the same lists.
     */
    private class SearchTabAdapter extends FragmentStatePagerAdapter {
        private List<SearchTagBase> fragments;
        private List<String> titles;

        public SearchTabAdapter(FragmentManager fm, List<SearchTagBase> fragments, List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            LogUtils.d(TAG, "current position is" + position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

}
