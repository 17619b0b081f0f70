/*
 * Builds a tabbed pager of video tag pages: one VideoVideoTagFragmentBase is created per entry in
 * tags, each given its tag title, a numeric tagId and the "3D" type as arguments. The same page
 * list goes both to the VideoPresenter singleton and to a FragmentStatePagerAdapter, and the
 * TabLayout is bound to the ViewPager. Selecting a tab posts a statistics event and, if the
 * network is down at that moment, tells that page to show its connection-failure layout. onDestroy
 * clears the presenter's page list with null.
 */
package com.baidu.vrbrowser2d.ui.video;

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

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoVideoTagFragment extends Fragment implements VideoContract.VideoPanoramicTagView {

    private String                      TAG                     = getClass().getSimpleName();

    private TabLayout                   tagTabLayout;
    private ViewPager                   tagViewPager;
    private VideoTabFragmentAdapter     tagPageAdapter;
    private List<String>                tagTitles;
    /**
     * Tab titles in display order; each title is also sent to its page as requestTag, and its
     * index sets that page's tagId.
     */
    private String[]                    tags                    = {"全部", "大片", "美女"};
    private List<VideoVideoTagFragmentBase> tagFragments;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_video_tag_fragment, container, false);
        tagViewPager = (ViewPager) view.findViewById(R.id.video_video_viewpager);
        tagTabLayout = (TabLayout) view.findViewById(R.id.video_video_tabs);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tagTitles = Arrays.asList(tags);
        tagFragments = new ArrayList<>();
        // One page per title; tagId is the index plus 6, so the three pages get 6, 7 and 8, and
        // every page is marked "3D" through the VRor3D argument.
        for(int i = 0; i < tagTitles.size(); ++i) {
            VideoVideoTagFragmentBase fragment = new VideoVideoTagFragmentBase();
            Bundle bundle = new Bundle();
            bundle.putString("requestTag", tagTitles.get(i));
            bundle.putInt("tagId", i + 6);
            bundle.putString("VRor3D", "3D");
            fragment.setArguments(bundle);
            tagFragments.add(fragment);
        }

        // Hands the presenter the same instances the adapter will show, so list index i in the
        // presenter and tab position i refer to the same page.
        VideoPresenter.getInstance().setupVideoVideoTagFragment(tagFragments);

        for(int i = 0; i < tagTitles.size(); ++i) {
            // Adds one tab per title; the tab order matches tagFragments because both loops walk
            // tagTitles in the same order.
            tagTabLayout.addTab(tagTabLayout.newTab().setText(tagTitles.get(i)));
        }

        tagPageAdapter = new VideoTabFragmentAdapter(getChildFragmentManager(), tagFragments, tagTitles);
        tagViewPager.setAdapter(tagPageAdapter);
        tagTabLayout.setupWithViewPager(tagViewPager);
        if (tagTabLayout != null) {
            // Installing a new listener replaces the one setupWithViewPager set, so this subclass
            // calls super in each callback to keep tab clicks switching the pager.
            tagTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(tagViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    LogUtils.d(TAG, "onTabSelected: "+tab.getText());

                    EventBus.getDefault().post(new VideoPageStatisticEvent.VideoTagEvent(VideoPageStatisticEvent.VideoType.VideoType_video, tab.getText().toString()));
                    // Offline at selection time: tab position indexes tagFragments directly, so
                    // the selected page swaps its grid for the failure layout without requesting
                    // data.
                    if (!NetworkHelper.isNetworkAvailable()) {
                        tagFragments.get(tab.getPosition()).onNetworkConnectionFail();
                    }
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

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
    }

    @Override
    public void switchToFirstItem(){
        // Guards against calls before onCreateView has found the pager.
        if (tagViewPager != null) {
            tagViewPager.setCurrentItem(0);
        }
    }

    @Override
    public void onDestroy() {

        // Cleared before super.onDestroy so the singleton no longer points at these page instances
        // once this fragment is gone.
        VideoPresenter.getInstance().setupVideoVideoTagFragment(null);
        super.onDestroy();
    }

    /**
     * Pager adapter over a fixed, prebuilt page list: getItem returns the existing instance at
     * that position instead of creating one, and count and titles come straight from the lists
     * passed in.
     */
    private class VideoTabFragmentAdapter extends FragmentStatePagerAdapter {
        private List<VideoVideoTagFragmentBase> fragments;
        private List<String> titles;

        public VideoTabFragmentAdapter(FragmentManager fm, List<VideoVideoTagFragmentBase> fragments, List<String> titles) {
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
