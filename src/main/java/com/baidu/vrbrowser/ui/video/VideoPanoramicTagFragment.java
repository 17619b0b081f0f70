/*
 * Builds the panoramic video screen as a set of swipeable category pages. It makes one
 * VideoPanoramicTagFragmentBase per title in tags and hands each its title, its index and the
 * fixed kind "VR" as arguments. The same page list goes to the VideoPresenter singleton, so the
 * presenter can push data into the pages, and it is cleared again in onDestroy. A TabLayout is
 * linked to a ViewPager through a FragmentStatePagerAdapter over that list. Selecting a tab
 * reports the switch and, with no network, tells the chosen page to show its failure panel.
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
 * 全景video顶层框架fragment
 */
public class VideoPanoramicTagFragment extends Fragment implements
        VideoContract.VideoPanoramicTagView {

    private String TAG = this.getClass().getSimpleName();

    /**
     * The order here fixes each tab's position and its tagId. For example, the second title gets
     * tagId 1 and is also sent to its page as requestTag.
     */
    private String[] tags = new String[]{"全部", "推荐", "美女", "娱乐", "户外", "大片"};
    private ViewPager tagViewPager;
    private TabLayout tagTabLayout;
    private VideoTabFragmentAdapter tagPageAdapter;
    private List<VideoPanoramicTagFragmentBase> tagFragments;
    private List<String> tagTitles;

    public VideoPanoramicTagFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view   = inflater.inflate(R.layout.video_panoramic_tag_fragment, container, false);
        tagViewPager = (ViewPager) view.findViewById(R.id.video_panoramic_viewpager);
        tagTabLayout = (TabLayout) view.findViewById(R.id.video_panoramic_tabs);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Arrays.asList gives a fixed-size list backed by tags, so titles, tabs and pages all
        // share the same indices.
        tagTitles = Arrays.asList(tags);

        tagFragments = new ArrayList<VideoPanoramicTagFragmentBase>();

        // Each page reads these three arguments in its own onCreate, so they must be set before
        // the page is attached.
        for(int i=0; i< tagTitles.size(); i++){
            VideoPanoramicTagFragmentBase panoramicTagFragment = new VideoPanoramicTagFragmentBase();
            Bundle bundle = new Bundle();
            bundle.putString("requestTag", tagTitles.get(i));
            bundle.putInt("tagId", i);
            bundle.putString("VRor3D", "VR");
            panoramicTagFragment.setArguments(bundle);
            tagFragments.add(panoramicTagFragment);
        }

        //tag fragment list 用于给presenter用，刷新和加载更多时会有用
        VideoPresenter.getInstance().setupVideoPanoramicTagFragment(tagFragments);

        // The adapter's getPageTitle returns these same titles, so the tab text matches the pages
        // once setupWithViewPager links the two.
        for(int i=0; i< tagTitles.size(); i++){
            tagTabLayout.addTab(tagTabLayout.newTab().setText(tagTitles.get(i)));
        }

        // 类似于Fragment的PagerAdapter
        tagPageAdapter = new VideoTabFragmentAdapter(getChildFragmentManager(), tagFragments, tagTitles);
        tagViewPager.setAdapter(tagPageAdapter);

        // 设置可以滑动
        tagTabLayout.setupWithViewPager(tagViewPager);

        if (tagTabLayout != null) {
            // 设置 Tab 监听
            tagTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(tagViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    LogUtils.d(TAG, "onTabSelected: " + tab.getText());
                    RepoterProxy.reportVideoTagSwitched(RepoterProxy.VideoType.VideoType_Panoramic, tab.getText().toString());
                    // 网络连接状态与加载页面处理

                    if (!NetworkHelper.isNetworkAvailable()) {
                        // tab.getPosition() can index tagFragments because tabs and pages were
                        // built in the same order. The page itself checks whether its views exist
                        // yet.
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

    /**
     * Does nothing, because this view reaches the presenter through VideoPresenter.getInstance().
     */
    @Override
    public void setPresenter(VideoContract.Presenter presenter) {
        //用不上
    }

    /**
     * 返回到第一个
     */
    public void switchToFirstItem()
    {
        // The pager is assigned only in onCreateView, so a call before then does nothing and is
        // not remembered for later.
        if( tagViewPager != null) {
            tagViewPager.setCurrentItem(0);
        }
    }

    /**
     * getItem returns the prebuilt instances from the list instead of creating new ones, so the
     * presenter and the pager refer to the same page objects. getCount is the number of tags.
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
        // Clears the presenter's list so it keeps no references to pages of this destroyed
        // fragment.
        VideoPresenter.getInstance().setupVideoPanoramicTagFragment(null);
        super.onDestroy();

    }
}
