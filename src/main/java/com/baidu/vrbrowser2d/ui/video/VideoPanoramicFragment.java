/*
 * Hosts the panoramic video page: a TabLayout and ViewPager with one VideoTagFragment per category
 * name from the presenter's VR page config, plus a sort filter panel built from radio buttons.
 * onViewCreated builds the tab fragments, hands them to VideoPresenter and wires the pager, while
 * the filter panel is built lazily the first time it is opened. The tabLoaded flags link the
 * filter to the tabs. Choosing a new sort marks every tab; the current tab and its two neighbours
 * then reload at once, and the rest reload when they are selected. Statistics for tab selection,
 * filter opening and filter choice are posted on the EventBus.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.baidu.sw.library.utils.DisplayUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoPanoramicFragment extends Fragment implements VideoContract.VideoPanoramicView {
    private static final String TAG = "VideoPanoramicTagFragment";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TagPagerAdapter pagerAdapter;
    private List<VideoTagFragment> tagFragments;
    private List<String> tagTitles;

    /**
     * Radio button ids in the order their sort names were added; applyFilter maps an id back to a
     * name by index, and an empty list is what makes setupFilter build the panel.
     */
    private List<Integer> filterIds = new ArrayList<>();
    private List<String> filterNames;

    private Button filterButton;
    private RadioGroup filterGroup;
    private View filterMask;
    /**
     * Id of the checked sort button, 0 until setupFilter finds the current sort; the change
     * listener ignores a check of this same id.
     */
    private int checkedFilterId = 0;
    /**
     * Selected tab index; it also holds an index requested by showTab before the pager exists.
     */
    private int currentTab = 0;
    /**
     * One flag per tab, where true means the tab must reload on its next preload; all start false,
     * so preloads do nothing until a sort change sets them.
     */
    private List<Boolean> tabLoaded;

    /**
     * Page title set from outside; setupFilter and applyFilter use it as the key for the sort
     * names and for the current sort.
     */
    private String currentTitle;

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((VideoContract.Presenter) presenter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_panoramic_tag_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.video_panoramic_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.video_panoramic_tabs);
        filterButton = (Button)view.findViewById(R.id.video_filter_btn);
        filterGroup = (RadioGroup)view.findViewById(R.id.video_panoramic_filter_popupwindow);
        filterMask = view.findViewById(R.id.filter_mask);
        // Each new view comes with a fresh radio group, so the id list and the checked id are
        // reset here, and the empty list makes setupFilter build the panel again on the next open.
        filterIds.clear();
        checkedFilterId = 0;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tabs come from the VR page config; if it is null or has no category names, the pager
        // gets an empty fragment list and shows no pages.
        PageConfigBean.PageNameBean pageNameBean = VideoPresenter.getInstance().getPageInfo(VideoListConfig.PageType.kVRPage);
        tagFragments = new ArrayList<>();
        tabLoaded = new ArrayList<>();
        if (pageNameBean != null) {
            tagTitles = pageNameBean.categoryNames;
            if (tagTitles != null && !tagTitles.isEmpty()) {
                for (int i = 0; i < tagTitles.size(); i++) {
                    VideoTagFragment tagFragment = new VideoTagFragment();
                    Bundle bundle = new Bundle();
                    // These argument keys are the ones VideoTagFragment.onCreate reads back to
                    // build its presenter requests.
                    bundle.putString("requestTag", tagTitles.get(i));
                    bundle.putInt("tagId", i);
                    bundle.putString("VRor3D", pageNameBean.pageName);
                    tagFragment.setArguments(bundle);
                    tagFragments.add(tagFragment);
                    tabLayout.addTab(tabLayout.newTab().setText(tagTitles.get(i)));
                    tabLoaded.add(false);
                }
            } else {
                Logger.error(TAG, String.format("tagTitles exception! pageName=%s", pageNameBean.pageName));
            }
        }

        // The presenter receives the same list instance that the pager adapter is built on below.
        VideoPresenter.getInstance().setTagViews(this.tagFragments);

        // Set up the ViewPager with the sections adapter.
        pagerAdapter = new TagPagerAdapter(getChildFragmentManager(), tagFragments, tagTitles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager rebuilds the tabs from the adapter's page titles, and
        // registerListeners later replaces the tab-selected listener.
        tabLayout.setupWithViewPager(viewPager);

        // Applies an index stored by an earlier showTab call, or tab 0 by default.
        showTab(currentTab);

        registerListeners();
    }

    private void registerListeners() {
        if (tabLayout != null)
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    Logger.debug(TAG, "onTabSelected: " + tab.getText());
                    // 上报panoramic页面tab点击事件
                    EventBus.getDefault().post(new VideoPageStatisticEvent.VideoTagEvent(
                            VideoPageStatisticEvent.VideoType.VideoType_Panoramic, tab.getText().toString()));

                    // When offline, the selected tab is told to show its failure view, which it
                    // does only when it has no cached list.
                    if (!NetworkUtils.isNetworkConnected()) {
                        tagFragments.get(tab.getPosition()).onNetworkFailed();
                    }

                    // currentTab has to be updated before preloadTabs, which reloads the tabs
                    // around it.
                    currentTab = tab.getPosition();
                    preloadTabs();

                    hideFilterPanel();

                }
            });

        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFilterPanel();
                }
            });
        }

        if (filterMask != null) {
            filterMask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideFilterPanel();
                    // Consumes the touch so that a tap on the mask closes the panel without
                    // reaching the views beneath it.
                    return true;
                }
            });
        }
    }

    public void setTitle(final String title) {
        currentTitle = title;
    }

    /**
     * Presenter calls go through VideoPresenter.getInstance(), so no presenter reference is stored
     * here.
     */
    public void attachPresenter(VideoContract.Presenter presenter) {

    }

    @Override
    public void showTab(int nIndex) {
        if (viewPager != null) {
            viewPager.setCurrentItem(nIndex);
        } else {
            currentTab = nIndex;
        }
    }

    @Override
    public void showConnectionError() {
        Context context = getActivity();
        if (context != null)
            Toast.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        // Clears the presenter's reference to this page's tab fragments before the fragment is
        // destroyed.
        VideoPresenter.getInstance().setTagViews((List)null);
        super.onDestroy();
    }

    /**
     * Pages over the fragments created in onViewCreated and returns those same instances, so the
     * presenter's list and the pager's pages are the same objects.
     */
    private class TagPagerAdapter extends FragmentStatePagerAdapter {
        private final List<VideoTagFragment> fragments;
        private final List<String> titles;

        public TagPagerAdapter(FragmentManager fragmentManager, List<VideoTagFragment> fragments, List<String> titles) {
            super(fragmentManager);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Logger.debug(TAG, "current position is" + position);
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null for every position when there are no titles.
            return titles != null && !titles.isEmpty() ? titles.get(position) : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    private RadioButton createFilterButton() {
        RadioButton radioButton  = (RadioButton)LayoutInflater.from(getContext()).inflate(R.layout.video_filter_button, null);
        // 35dp, used as the button height while the width wraps the text.
        int  nMargin = (int)DisplayUtils.dpToPx(35.0F);
        // 设置自适应宽
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                nMargin);
        radioButton.setLayoutParams(layoutParams);
        return radioButton;
    }

    private void setupFilter() {
        // Runs once per view: once filterIds has entries the panel counts as built, and later
        // opens only toggle its visibility.
        if (filterGroup != null && filterIds.isEmpty()) {
            filterNames = CommonModelEntry.getInstance().getVideoListConfig().getSortNamesOfPage(currentTitle);
            final String curFilterName = CommonModelEntry.getInstance().getVideoListConfig().getCurrentSortName(currentTitle);
            if (filterNames != null && curFilterName != null) {
                for (int i = 0; i < filterNames.size(); i++) {
                    String filterName = filterNames.get(i);
                    if (filterName != null && curFilterName != null) {
                        // 创建UI
                        RadioButton buttonView = createFilterButton();
                        if (buttonView != null) {
                            filterGroup.addView(buttonView);
                            // filterIds stays index-aligned with filterNames only while no sort
                            // name is null, because a null name adds no button and no id.
                            int nID = buttonView.getId();
                            filterIds.add(nID);
                            buttonView.setText(filterName);
                            buttonView.setVisibility(View.VISIBLE);

                            // The button for the current sort starts checked, and its id is stored
                            // so the change listener ignores that check.
                            if (filterName.equals(curFilterName)) {
                                buttonView.setChecked(true);
                                checkedFilterId = nID;
                            }
                        }
                    }
                }
            }
            // Fires on every check change; a different id applies the new sort, and in both cases
            // the panel closes.
            filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    if (checkedId != checkedFilterId) {
                        checkedFilterId = checkedId;
                        applyFilter(checkedId);
                    }
                    hideFilterPanel();
                }
            });

            // Consumes touches that land on the panel outside its buttons, so they do not pass
            // through to the views behind it.
            filterGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Intercept touch event
                    return true;
                }
            });
        }
    }

    private void toggleFilterPanel() {
        setupFilter();
        if (filterGroup != null) {
            // Flips between GONE and VISIBLE; the mask follows the panel so that a tap outside it
            // can close it.
            final int visibility = filterGroup.getVisibility() == View.GONE? View.VISIBLE : View.GONE;
            filterGroup.setVisibility(visibility);
            filterMask.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                filterGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.filter_move_in));
            } else {
                filterGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.filter_move_out));
            }
        }

        // 上报筛选按钮点击
        EventBus.getDefault().post(new VideoPageStatisticEvent.ModuleIdEvent(1));
    }

    private void applyFilter(@IdRes int btnId) {
        filterGroup.check(btnId);
        // Names and ids are matched by index, so nothing is applied unless every sort name got a
        // button; for example, three names with one null give two ids, and the choice is dropped.
        if (filterNames != null && filterNames.size() == filterIds.size()) {
            for (int i = 0; i < filterIds.size(); i++) {
                if (filterIds.get(i) == btnId) {
                    String curFilterName = filterNames.get(i);
                    // The new sort is stored in the shared config under the page title, then every
                    // tab is marked and the current tab and its neighbours reload.
                    CommonModelEntry.getInstance().getVideoListConfig().setSortByName(currentTitle, curFilterName);
                    resetLoadedTabs();
                    preloadTabs();

                    // 上报筛选类别变化
                    EventBus.getDefault().post(new VideoPageStatisticEvent.ModuleEvent(curFilterName, 1));
                    break;
                }
            }
        }
    }

    /**
     * Marks every tab as needing a reload; loadTab clears the flags one by one as it reloads each
     * tab.
     */
    private void resetLoadedTabs() {
        for (int i = 0; i < tabLoaded.size(); i++) {
            tabLoaded.set(i, true);
        }
    }

    /**
     * On tab 2 this tries tabs 2, 1 and 3; out-of-range indexes, such as -1 on tab 0, are skipped
     * in loadTab.
     */
    private void preloadTabs() {
        // 重新加载当前及相邻Tab视频列表
        loadTab(currentTab);
        loadTab(currentTab - 1);
        loadTab(currentTab + 1);
    }

    /**
     * Reloads a tab only when it is in range and still marked, then clears its flag so that
     * revisiting the tab does not reload it again.
     */
    private void loadTab(int nPos) {
        if (nPos >= 0 && nPos < tabLoaded.size() && tabLoaded.get(nPos) == true) {
            VideoTagFragment fragmentBase = tagFragments.get(nPos);
            if (fragmentBase != null) {
                fragmentBase.reloadVideos();
            }
            tabLoaded.set(nPos, false);
        }
    }

    /**
     * The mask is always hidden, while the out animation runs only if the panel was showing.
     */
    private void hideFilterPanel() {
        filterMask.setVisibility(View.GONE);
        if (filterGroup.getVisibility() == View.VISIBLE) {
            filterGroup.setVisibility(View.GONE);
            filterGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.filter_move_out));
        }
    }
}
