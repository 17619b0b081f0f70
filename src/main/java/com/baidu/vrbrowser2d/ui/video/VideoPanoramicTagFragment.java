/*
 * Builds a tabbed pager of video category pages. onViewCreated makes one
 * VideoPanoramicTagFragmentBase per entry in tags and passes each one its title, its index as
 * tagId and a fixed "VR" type through arguments. It then hands the whole list to the
 * VideoPresenter singleton before wiring the tabs and pager. Titles, list positions and tagIds
 * share one order, so a tab position indexes straight into tagFragments. Selecting a tab posts a
 * statistics event and, when offline, switches that page to its failure view. onDestroy clears the
 * presenter's list again.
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

public class VideoPanoramicTagFragment extends Fragment implements VideoContract.VideoPanoramicTagView {
    private String TAG = getClass().getSimpleName();

    private TabLayout tagTabLayout;
    private ViewPager tagViewPager;
    private VideoTabFragmentAdapter tagPageAdapter;

    private List<VideoPanoramicTagFragmentBase> tagFragments;
    private List<String> tagTitles;

    /**
     * Tab titles in display order; each title's index becomes its page's tagId, so reordering the
     * array changes which id a title is requested with.
     */
    private String[] tags = {"全部", "推荐", "美女", "娱乐", "户外", "大片"};


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_panoramic_tag_fragment, container, false);

        tagViewPager = (ViewPager) view.findViewById(R.id.video_panoramic_viewpager);
        tagTabLayout = (TabLayout) view.findViewById(R.id.video_panoramic_tabs);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arrays.asList returns a fixed-size view of tags, so tagTitles cannot be added to or
        // removed from.
        tagTitles = Arrays.asList(tags);
        tagFragments = new ArrayList<VideoPanoramicTagFragmentBase>();

        // For example, the third title gets tagId 2 and sits at list position 2, which is the
        // index tab.getPosition() later uses.
        for (int i = 0; i < tagTitles.size(); i++) {
            VideoPanoramicTagFragmentBase tagFragment = new VideoPanoramicTagFragmentBase();
            Bundle bundle = new Bundle();
            bundle.putString("requestTag", tagTitles.get(i));
            bundle.putInt("tagId", i);
            bundle.putString("VRor3D", "VR");
            tagFragment.setArguments(bundle);
            tagFragments.add(tagFragment);
        }

        // The presenter gets the pages before any is shown; each page later registers itself with
        // the presenter under its tagId in its own onCreateView.
        VideoPresenter.getInstance().setupVideoPanoramicTagFragment(tagFragments);

        for (int i = 0; i < tagTitles.size(); i++) {
            tagTabLayout.addTab(tagTabLayout.newTab().setText(tagTitles.get(i)));
        }
        // The child pages are added to this fragment's child FragmentManager, not the activity's
        // manager.
        tagPageAdapter = new VideoTabFragmentAdapter(getChildFragmentManager(), tagFragments, tagTitles);
        tagViewPager.setAdapter(tagPageAdapter);
        tagTabLayout.setupWithViewPager(tagViewPager);

        if (tagTabLayout != null) {
            // Extending ViewPagerOnTabSelectedListener and calling super keeps a tab click
            // switching the pager to that page.
            tagTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(tagViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    LogUtils.d(TAG, "onTabSelected: " + tab.getText());

                    EventBus.getDefault().post(new VideoPageStatisticEvent.VideoTagEvent(VideoPageStatisticEvent.VideoType.VideoType_Panoramic, tab.getText().toString()));

                    // Only the offline case is handled here; coming back online reaches a page
                    // through its onNetworkConnectionSuccess instead.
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
    public void switchToFirstItem() {
        // The pager is null until onCreateView has run, so a call before then does nothing.
        if (tagViewPager != null) {
           tagViewPager.setCurrentItem(0);
        }
    }

    /**
     * getItem hands back entries from the prebuilt list rather than creating fragments, so page
     * count and titles follow the lists passed in.
     */
    private class VideoTabFragmentAdapter extends FragmentStatePagerAdapter {

        private List<VideoPanoramicTagFragmentBase> fragments;
        private List<String> titles;

        public VideoTabFragmentAdapter(FragmentManager fragmentManager, List<VideoPanoramicTagFragmentBase> fragments, List<String> titles) {
            super(fragmentManager);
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

    @Override
    public void onDestroy() {
        // Passing null makes the presenter drop its hold on this fragment's pages before the
        // fragment goes away.
        VideoPresenter.getInstance().setupVideoPanoramicTagFragment(null);

        super.onDestroy();
    }
}
