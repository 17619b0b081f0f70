/*
 * Hosts the video section: a top-level tab strip and pager whose pages come from the presenter's
 * category names, plus a search button that opens the search screen when the network is up.
 * onViewCreated creates up to two child pages, binds them to the VideoPresenter singleton and
 * wires the tabs to the pager. onDestroy unbinds them. Callers can ask for a page and sub-page at
 * any time: while the view does not exist, selectPageItem stores the request in pendingPage and
 * pendingSubPage, and onViewCreated replays it as its last step.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.report.events.SearchStatisticEvent;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.search.SearchActivity;
import com.baidu.vrbrowser2d.ui.views.TipToast;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoTabLayoutFragment extends BaseFragment {
    private static final String TAG = "VideoTabLayoutFragment";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ImageButton searchButton;

    private VideoTabPagerAdapter pagerAdapter;
    private List<String> titles;
    private List<Fragment> fragments;
    private VideoPanoramicFragment videoListFragment;
    private VideoTagPageFragment tagPageFragment;

    /**
     * Requested page and sub-page, held until a pager exists. Both start at 0, so the first tab
     * and its first sub-tab are shown by default.
     */
    private int pendingPage = 0;
    private int pendingSubPage = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so the pending selection and child page
        // references persist while the view is rebuilt, and onDestroy is not called on such a
        // change.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_tab_layout, container, false);
        // Top padding equal to the status bar height keeps the tabs below the status bar.
        view.setPadding(0, GeneralUtils.getStatusBarHeight(getActivity()), 0, 0);
        viewPager = (ViewPager) view.findViewById(R.id.video_viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.video_tabs);
        searchButton = (ImageButton) view.findViewById(R.id.btn_video_search);
        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An offline tap only shows a toast; the statistics event below is posted in both
                // cases.
                if (!NetworkUtils.isNetworkConnected()) {
                    TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                } else {
                    Bundle searchConfig = new Bundle();
                    searchConfig.putInt("searchFrom", 2);
                    Intent searchIntent = new Intent(getActivity(), SearchActivity.class);
                    searchIntent.putExtras(searchConfig);
                    startActivity(searchIntent);
                }
                EventBus.getDefault().post(new SearchStatisticEvent.SearchBarClick(SearchStatisticEvent.TabType.TabType_Video));
            }

        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list config is reloaded before the category names are read, so the tabs reflect any
        // update.
        VideoPresenter.getInstance().reloadListConfigIfUpdated();
        titles = VideoPresenter.getInstance().getCategoryNames();
        fragments = new ArrayList<>();
        if (titles != null && !titles.isEmpty()) {
            for (int i = 0; i < titles.size(); i++) {
                // Only indexes 0 and 1 get a page fragment (a panoramic list, then a tag page).
                // Every title gets a tab, but the adapter's count follows fragments, not titles.
                switch(i) {
                    case 0:
                        videoListFragment = new VideoPanoramicFragment();
                        fragments.add(videoListFragment);
                        videoListFragment.setTitle(titles.get(i));
                        break;
                    case 1:
                        tagPageFragment = new VideoTagPageFragment();
                        fragments.add(tagPageFragment);
                        tagPageFragment.setCurrentTitle(titles.get(i));
                        break;
                }
                tabLayout.addTab(tabLayout.newTab().setText(titles.get(i)));
            }
        }

        // Either argument is still null when fewer than two titles exist.
        VideoPresenter.getInstance().bindTagViews(videoListFragment, tagPageFragment);

        pagerAdapter = new VideoTabPagerAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        if (tabLayout != null) {
            // Calling super keeps the default pager switching. Selecting tab 0 posts
            // NumberEvent(1), a 1-based number, and the position of the tab being left is passed
            // to the presenter's selectTab.
            tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    int pos = tab.getPosition();
                    EventBus.getDefault().post(new VideoPageStatisticEvent.NumberEvent(pos + 1));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    int pos = tab.getPosition();
                    VideoPresenter.getInstance().selectTab(pos);
                }
            });

        }
        // Replays a selection requested before the view existed. For example, an earlier
        // selectPageItem(1, 3) shows page 1 and forwards 3 to the tag page's showTab, which stores
        // the index itself if that page's view is not built yet.
        selectPageItem(pendingPage, pendingSubPage);
    }

    @Override
    public void onStop() {
        super.onStop();
        // The presenter's video list cache is saved each time the fragment stops.
        VideoPresenter.getInstance().saveVideoListCache();
    }

    @Override
    public void onDestroy() {
        // Nulls replace the views bound in onViewCreated; the casts give both null arguments the
        // VideoPanoramicView type.
        VideoPresenter.getInstance().bindTagViews((VideoContract.VideoPanoramicView)null, (VideoContract.VideoPanoramicView)null);
        super.onDestroy();
    }

    /**
     * Unlike selectPageItem, only the top-level page is remembered when the view is absent, and
     * pendingSubPage keeps its earlier value.
     */
    public void selectPage(int pos) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pos);
        } else {
            pendingPage = pos;
        }
    }

    /**
     * With a pager, this switches to pos and forwards subPos to that page's child. If the child is
     * null, subPos is kept for the next replay. Positions other than 0 and 1 only move the pager.
     */
    public void selectPageItem(int pos, int subPos) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pos);
            switch (pos) {
                case 0:
                    if (videoListFragment != null) {
                        videoListFragment.showTab(subPos);
                    } else {
                        pendingSubPage = subPos;
                    }
                    break;
                case 1:
                    if (tagPageFragment != null) {
                        tagPageFragment.showTab(subPos);
                    } else {
                        pendingSubPage = subPos;
                    }
                    break;
            }
        } else {
            // Applied once the view is created
            pendingPage = pos;
            pendingSubPage = subPos;
        }
    }

    private class VideoTabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments;
        private final List<String> titles;

        public VideoTabPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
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
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns null when there are no titles.
            return titles != null &&!titles.isEmpty() ? titles.get(position) : null;
        }

    }
}
