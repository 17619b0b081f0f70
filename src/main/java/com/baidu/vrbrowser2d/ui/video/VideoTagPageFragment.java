/*
 * Shows the tag pages of the 3D page config as a nested tab strip and pager, and lets the user
 * pick a sort order from a drop-down radio menu. onViewCreated creates one VideoTagItemFragment
 * per category name, each given its name, index and page name, and hands the list to the
 * VideoPresenter singleton. Choosing a sort writes it to the video list config from
 * CommonModelEntry, marks every tag page stale in tagLoaded, and reloads the current page and its
 * neighbours. Other stale pages reload when their tab is selected. setCurrentTitle must be called
 * before the menu is first opened, because the sort names are looked up by that title.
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

public class VideoTagPageFragment extends Fragment implements VideoContract.VideoPanoramicView {
    private static final String TAG = "VideoVideoTagFragment";

    private List<String> tagTitles;
    private List<VideoTagItemFragment> tagFragments;

    private VideoTagPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button filterButton;
    private RadioGroup filterGroup;
    private View filterMask;
    private String currentTitle;
    private List<String> filterNames;
    /**
     * Holds one flag per tag page, in the same order as tagFragments. TRUE means the page must
     * reload before it is next shown; FALSE means it is up to date.
     */
    private List<Boolean> tagLoaded;
    /**
     * The selected tag index. Before the view exists, it holds the index requested through
     * showTab.
     */
    private int currentPos = 0;
    private int checkedFilterId = 0;

    /**
     * Ids of the filter buttons, in the same order as filterNames. An empty list means the menu
     * has not been built for the current view.
     */
    private List<Integer> filterIds = new ArrayList<>();


    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((VideoContract.Presenter)presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_video_tag_fragment, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.video_video_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.video_video_tabs);
        filterButton = (Button) view.findViewById(R.id.video_filter_btn);
        filterGroup = (RadioGroup) view.findViewById(R.id.video_video_filter_popupwindow);
        filterMask = view.findViewById(R.id.filter_mask);
        // A new RadioGroup has just been inflated, so ids from an earlier view are dropped. The
        // empty list makes initFilters rebuild the buttons.
        filterIds.clear();
        checkedFilterId = 0;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PageConfigBean.PageNameBean pageInfo = VideoPresenter.getInstance().getPageInfo(VideoListConfig.PageType.k3DPage);
        // The tag lists are filled only when the page config exists.
        tagFragments = new ArrayList<>();
        tagLoaded = new ArrayList<>();
        // Without page info, tagTitles keeps its earlier value (null on first creation) and both
        // lists stay empty, which gives a pager with no pages.
        if (pageInfo != null) {
            tagTitles = pageInfo.categoryNames;
            if (tagTitles != null && !tagTitles.isEmpty()) {
                for (int i = 0; i < tagTitles.size(); i++) {
                    VideoTagItemFragment tagFragment = new VideoTagItemFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("requestTag", tagTitles.get(i));
                    bundle.putInt("tagId", i);
                    bundle.putString("VRor3D", pageInfo.pageName);
                    tagFragment.setArguments(bundle);
                    tagFragments.add(tagFragment);
                    tabLayout.addTab(tabLayout.newTab().setText(tagTitles.get(i)));
                    // New pages start FALSE, so only a sort change can mark them for reload.
                    tagLoaded.add(Boolean.FALSE);
                }
            } else {
                Logger.error(TAG, String.format("tagTitles exception! pageName=%s", pageInfo.pageName));
            }
        }
        // The presenter receives this same list object; onDestroy replaces it with null.
        VideoPresenter.getInstance().setVideoItems(tagFragments);
        pagerAdapter = new VideoTagPagerAdapter(getChildFragmentManager(), tagFragments, tagTitles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Applies an index that showTab stored before the view existed, for example a parent's
        // request for tab 3.
        showTab(currentPos);

        bindListeners();
    }

    private void bindListeners() {
        if (tabLayout != null) {
            // Calling super keeps the pager in step with the selected tab.
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    Logger.debug(TAG, "onTabSelected: " + tab.getText());
                    EventBus.getDefault().post(new VideoPageStatisticEvent.VideoTagEvent(VideoPageStatisticEvent.VideoType.VideoType_video,
                            tab.getText().toString()));
                    if (!NetworkUtils.isNetworkConnected()) {
                        // When offline, the newly selected page is told to show its failure state;
                        // the selection still goes ahead.
                        tagFragments.get(tab.getPosition()).onNetworkFailed();
                    }
                    // currentPos is updated before loadAdjacentTags so the reload centres on the
                    // new tab. Selecting tab 2 after a sort change reloads tabs 2, 1 and 3 and
                    // clears their flags.
                    currentPos = tab.getPosition();
                    loadAdjacentTags();
                    hideFilterMenu();
                }

            });
        }

        if (filterButton != null) {
            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFilterMenu();
                }

            });
        }

        if (filterMask != null) {
            filterMask.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideFilterMenu();
                    // Returning true consumes the touch, so a tap on the mask only closes the menu
                    // and reaches nothing beneath it.
                    return true;
                }
            });
        }
    }

    /**
     * Must be set before the filter menu opens, because initFilters and onFilterSelected use it as
     * the page name in the video list config.
     */
    public void setCurrentTitle(String title) {
        currentTitle = title;
    }

    @Override
    public void onDestroy() {
        VideoPresenter.getInstance().setVideoItems((List<VideoTagItemFragment>)null);
        super.onDestroy();
    }

    public void bindPresenter(VideoContract.Presenter presenter) {

    }

    /**
     * Before onCreateView the pager is null, so the index is stored and later applied by
     * onViewCreated.
     */
    @Override
    public void showTab(int nIndex) {
        if (viewPager != null) {
            viewPager.setCurrentItem(nIndex);
        } else {
            currentPos = nIndex;
        }
    }


    @Override
    public void showConnectionError() {
        Context context = getActivity();
        // getActivity is null once the fragment is detached, and the toast is then skipped.
        if (context != null) {
            Toast.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        }
    }

    private class VideoTagPagerAdapter extends FragmentStatePagerAdapter {
        private final List<VideoTagItemFragment> tagFragments;
        private final List<String> titles;

        public VideoTagPagerAdapter(FragmentManager fragmentManager, List<VideoTagItemFragment> fragments, List<String> titles) {
            super(fragmentManager);
            this.tagFragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            Logger.debug(TAG, "current position is" + position);
            return tagFragments.get(position);
        }

        @Override
        public int getCount() {
            return this.tagFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles != null &&!titles.isEmpty() ? titles.get(position) : null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    private void initFilters() {
        // The empty-list check builds the buttons once per view; later toggles reuse them.
        if (filterGroup != null && filterIds.isEmpty()) {
            filterNames = CommonModelEntry.getInstance().getVideoListConfig().getSortNamesOfPage(currentTitle);
            String curFilterName = CommonModelEntry.getInstance().getVideoListConfig().getCurrentSortName(currentTitle);
            if (filterNames != null && curFilterName != null) {
                for (int i = 0; i < filterNames.size(); i++) {
                    String filterName = filterNames.get(i);
                    if (filterName != null && curFilterName != null) {
                        RadioButton buttonView = createFilterButton();
                        if (buttonView == null) continue;
                        filterGroup.addView(buttonView);
                        int nID = buttonView.getId();
                        filterIds.add(nID);
                        buttonView.setText(filterName);
                        buttonView.setVisibility(View.VISIBLE);
                        // The button that matches the current sort is checked here, before the
                        // change listener below is set, so this first check does not trigger
                        // onFilterSelected.
                        if (filterName.equals(curFilterName)) {
                            buttonView.setChecked(true);
                            checkedFilterId = nID;
                        }
                    }
                }
            }
            filterGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    // Re-checking the button already chosen changes no sort; the menu closes in
                    // both cases.
                    if (checkedId != checkedFilterId) {
                        checkedFilterId = checkedId;
                        onFilterSelected(checkedId);
                    }
                    hideFilterMenu();
                }

            });

            filterGroup.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true marks touches on the group's own area as handled, so they do
                    // not pass through to what lies beneath.
                    return true;
                }
            });
        }
    }

    private RadioButton createFilterButton() {
        // The button is inflated without a parent, so its layout params are set explicitly below.
        RadioButton radioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.video_filter_button, null);
        // nMargin is used as the button height: 35 dp converted to pixels, with a wrap-content
        // width.
        int nMargin = (int) DisplayUtils.dpToPx(35.0F);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, nMargin);
        radioButton.setLayoutParams(layoutParams);
        return radioButton;

    }

    private void toggleFilterMenu() {
        int visibility = View.GONE;
        // Builds the buttons on first use so the menu has content before it is shown.
        initFilters();
        if (filterGroup != null) {
            // GONE becomes VISIBLE, and any other state, INVISIBLE included, becomes GONE. The
            // mask takes the same state.
            visibility = (filterGroup.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            filterGroup.setVisibility(visibility);
            filterMask.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                filterGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.filter_move_in));
            } else {
                filterGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.filter_move_out));
            }
        }
        // This event is posted on every toggle, whether the menu opens or closes.
        EventBus.getDefault().post(new VideoPageStatisticEvent.ModuleIdEvent(2));
    }

    private void onFilterSelected(@IdRes int btnId) {
        filterGroup.check(btnId);
        // filterIds[i] and filterNames[i] describe the same button only when the two sizes match.
        // If any name was skipped, the mapping is unknown and nothing changes. With names [A, B,
        // C] and ids [x, y, z], choosing y sets sort B for currentTitle.
        if (filterNames ==  null || filterNames.size() != filterIds.size()) {
            return;
        }

        for (int i = 0; i < filterIds.size(); i++) {
            if (filterIds.get(i) == btnId) {
                String curFilterName = filterNames.get(i);
                CommonModelEntry.getInstance().getVideoListConfig().setSortByName(currentTitle, curFilterName);
                // Every page is marked before the reload, so pages outside the current range
                // reload later, when loadAdjacentTags runs for their tab.
                markTagsStale();
                loadAdjacentTags();
                EventBus.getDefault().post(new VideoPageStatisticEvent.ModuleEvent(curFilterName, 2));
                return;
            }
        }
    }

    private void markTagsStale() {
        for (int i = 0; i < tagLoaded.size(); i++) {
            tagLoaded.set(i, Boolean.TRUE);
        }
    }

    // Refreshes the current tag page and its neighbours if they are stale
    private void loadAdjacentTags() {
        int i = currentPos;
        loadTagAt(i);
        i = currentPos - 1;
        loadTagAt(i);
        i = currentPos + 1;
        loadTagAt(i);
    }

    /**
     * The range check covers currentPos - 1 at the first tab and currentPos + 1 at the last. The
     * flag is cleared even when the stored fragment is null.
     */
    private void loadTagAt(int nPos) {
        if (nPos >= 0 && nPos < tagLoaded.size() && tagLoaded.get(nPos) == Boolean.TRUE) {
            VideoTagItemFragment fragmentBase = tagFragments.get(nPos);
            if (fragmentBase != null) {
                fragmentBase.reloadVideos();
            }
            tagLoaded.set(nPos, Boolean.FALSE);
        }
    }

    private void hideFilterMenu() {
        filterMask.setVisibility(View.GONE);
        // The out animation runs only if the menu was open, because this method also runs on every
        // tab selection and every mask touch.
        if (filterGroup.getVisibility() == View.VISIBLE) {
            filterGroup.setVisibility(View.GONE);
            filterGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.filter_move_out));
        }
    }
}
