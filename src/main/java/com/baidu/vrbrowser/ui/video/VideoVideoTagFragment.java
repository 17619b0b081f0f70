/*
 * Builds a tabbed pager of video tag pages. When the view is created it makes one
 * VideoVideoTagFragmentBase per entry in tags and passes each its title as the request tag, a
 * numeric tag id and the type "3D" through arguments. It hands that list to the VideoPresenter
 * singleton, then shows the same list in a ViewPager linked to a TabLayout. A custom tab listener
 * keeps normal page switching, reports each switch and shows the failure view when offline.
 * onDestroy clears the list held by the presenter.
 */
package com.baidu.vrbrowser.ui.video;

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
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parent tab page; the presenter reaches its child pages only through the list registered in
 * onViewCreated.
 */
public class VideoVideoTagFragment extends Fragment implements VideoContract.VideoPanoramicTagView {
    private String TAG = getClass().getSimpleName();
    private ViewPager tagViewPager;
    private TabLayout tagTabLayout;
    private VideoTabFragmentAdapter tagPageAdapter;
    private List<String> tagTitles;
    private List<VideoVideoTagFragmentBase> tagFragments;
    /**
     * Tab titles in display order; each index also fixes the tag id sent with that page, so
     * reordering changes the ids.
     */
    private String[] tags = {"全部","大片", "美女"};
    public VideoVideoTagFragment() {
        // Required empty public constructor
    }

    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
    }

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
        // Arrays.asList returns a fixed-size list backed by tags, so the tab set can only change
        // through that array.
        tagTitles = Arrays.asList(tags);// java.util.Arrays
        tagFragments = new ArrayList<>();
        int i;
        for( i =0;i<tagTitles.size();i++)
        {
            VideoVideoTagFragmentBase tagFragment = new VideoVideoTagFragmentBase();
            Bundle bundle = new Bundle();
            bundle.putString("requestTag", tagTitles.get(i));
            // The tag id is the index plus 6, so the three tabs get 6, 7 and 8.
            bundle.putInt("tagId", i+6);
            bundle.putString("VRor3D", "3D");
            tagFragment.setArguments(bundle);
            tagFragments.add(tagFragment);
        }
        // The presenter keeps this exact list of instances, so the same instances must be the ones
        // shown by the pager.
        VideoPresenter.getInstance().setupVideoVideoTagFragment(tagFragments);
        for(i=0;i<tagTitles.size();i++)
        {
            tagTabLayout.addTab(tagTabLayout.newTab().setText(tagTitles.get(i)));
        }
        // The adapter shares tagFragments and tagTitles, so tab position i always maps to
        // tagFragments.get(i).
        tagPageAdapter = new VideoTabFragmentAdapter(getChildFragmentManager(),tagFragments,tagTitles);
        tagViewPager.setAdapter(tagPageAdapter);

        // setupWithViewPager rebuilds the tabs from the adapter's page titles and keeps tab and
        // page selection in step.
        tagTabLayout.setupWithViewPager(tagViewPager);
        if(tagTabLayout != null) {
            // Subclassing ViewPagerOnTabSelectedListener and calling super keeps the tab-to-page
            // switching that this listener would otherwise replace.
            tagTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(tagViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    LogUtils.d(TAG, "onTabSelected: " + tab.getText());
                    RepoterProxy.reportVideoTagSwitched(RepoterProxy.VideoType.VideoType_video,
                            tab.getText().toString());
                    //如果网络不可用，就显示一个网络页面，此时用户操作Tab切换几次，则一共显示几次网络异常页面
                    if (!NetworkHelper.isNetworkAvailable()) {
                        // The tab position indexes tagFragments directly because the adapter
                        // serves that same list in that order.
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
    public void onDestroy() {
        // Drops the presenter's reference to the child pages before this fragment goes away.
        VideoPresenter.getInstance().setupVideoVideoTagFragment(null);
        super.onDestroy();
    }

    @Override
    public void switchToFirstItem() {
        if (tagViewPager != null) {
            tagViewPager.setCurrentItem(0);
        }
    }

    /**
     * Serves the prebuilt pages instead of creating them on demand.
     */
    private class VideoTabFragmentAdapter extends FragmentStatePagerAdapter {

        private List<VideoVideoTagFragmentBase> fragments;
        private List<String> titles;

        public VideoTabFragmentAdapter(FragmentManager fragmentManager, List<VideoVideoTagFragmentBase> fragments, List<String> titles) {
            super(fragmentManager);
            this.fragments = fragments;
            this.titles = titles;

        }

        @Override
        public Fragment getItem(int position) {
            LogUtils.d(TAG, "current position is" + position);
            // Returns the stored instance, not a new one, so the page shown is the one the
            // presenter updates.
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
