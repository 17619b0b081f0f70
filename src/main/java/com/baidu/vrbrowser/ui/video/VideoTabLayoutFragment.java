/*
 * Top-level video screen with two tabs, VR and 3D, each holding a nested tag fragment, plus a
 * search button. Both pages are created in onViewCreated, registered with the VideoPresenter
 * singleton and shown through a ViewPager linked to a TabLayout. Leaving a tab passes that tab's
 * position to the presenter's switchToFirstTabItem, and selecting a tab reports its position plus
 * one. switchToPos may be called before the view exists; in that case the position is stored in
 * pos and applied at the end of onViewCreated.
 */
package com.baidu.vrbrowser.ui.video;

import android.content.Intent;
import android.os.Build;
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

import com.baidu.sw.library.app.BaseFragment;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.ui.search.SearchActivity;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * VR视频顶层框架的fragment
 */
public class VideoTabLayoutFragment extends BaseFragment {

    private String TAG = this.getClass().getSimpleName();

    /**
     * Index 0 becomes the VideoPanoramicTagFragment and index 1 the VideoVideoTagFragment.
     */
    private String[] strTitles = new String[]{"VR", "3D"};
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private VideoTabFragmentAdapter mPagerAdapter;
    private List<Fragment> fragments;
    private List<String> titles;
    private VideoPanoramicTagFragment videoPanoramicTagFragment;
    private VideoVideoTagFragment videoVideoTagFragment;

    //searchbtn
    private ImageButton mSearchBtn;

    //默认的pos用于fragment和oncreateView之间调用不一致时
    private int pos = 0;

    public VideoTabLayoutFragment() {
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.video_tab_layout, container, false);

        //沉浸状态处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, pads the top by the status bar height so the content starts
            // below the status bar.
            int measuredHeight = Utility.getStatusBarHeight(getActivity());
            view.setPadding(0, measuredHeight, 0, 0);
        }

        //初始化控件
        mViewPager = (ViewPager)  view.findViewById(R.id.video_viewpager);
        mTabLayout = (TabLayout)  view.findViewById(R.id.video_tabs);

        mSearchBtn = (ImageButton) view.findViewById(R.id.btn_video_search);
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, only a toast is shown and the search screen is not opened.
                if (!NetworkHelper.isNetworkAvailable()) {
                    //网络错误toast提示错误信息，不再作其他处理。
                    ToastCustom.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    //2 is search from VIDEO
                    bundle.putInt("searchFrom", 2);

                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titles = Arrays.asList(strTitles);
        fragments = new ArrayList<Fragment>();

        // fragment.add 顺序不能错, 必须严格对应 strTitles的顺序，先VR,后3D
        for(int i=0; i< titles.size(); i++){
            // This switch builds pages only for indexes 0 and 1, so strTitles and these cases must
            // change together, or there will be tabs with no page.
            switch (i){
                case 0:
                    videoPanoramicTagFragment = new VideoPanoramicTagFragment();
                    fragments.add(videoPanoramicTagFragment);
                    break;
                case 1:
                    videoVideoTagFragment = new VideoVideoTagFragment();
                    fragments.add(videoVideoTagFragment);
                    break;
                default:
                    break;
            }
        }

        for(int i=0; i< titles.size(); i++){
            mTabLayout.addTab(mTabLayout.newTab().setText(titles.get(i)));
        }

        // The presenter receives both pages before the pager attaches them.
        VideoPresenter.getInstance().setupVideoTabHeadView(videoPanoramicTagFragment,videoVideoTagFragment);

        // 类似于Fragment的PagerAdapter
        mPagerAdapter = new VideoTabFragmentAdapter(getChildFragmentManager(), fragments, titles);
        mViewPager.setAdapter(mPagerAdapter);

        // 设置可以滑动
        mTabLayout.setupWithViewPager(mViewPager);

        if (mTabLayout != null) {
            // 设置 Tab 监听
            mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    // This local pos shadows the field. reportVideoType receives 1 for VR and 2
                    // for 3D.
                    int pos = tab.getPosition();
                    RepoterProxy.reportVideoType(pos+1);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                    // Passes the position of the tab being left, so the presenter can act on that
                    // tab's page.
                    int pos = tab.getPosition();
                    VideoPresenter.getInstance().switchToFirstTabItem(pos);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                    super.onTabReselected(tab);
                }

            });

        }

        //设置初始状态
        switchToPos(pos);

    }

    @Override
    public void onDestroy() {
        // Clears the presenter's references to both pages of this destroyed fragment.
        VideoPresenter.getInstance().setupVideoTabHeadView(null, null);
        super.onDestroy();
    }

    /**
     * For example, switchToPos(1) before onCreateView leaves the pager null and stores 1 in pos.
     * onViewCreated then calls switchToPos(pos), and the screen opens on the 3D tab.
     */
    public void switchToPos(int pos){
        if( mViewPager != null) {
            mViewPager.setCurrentItem(pos);
        }else{
            this.pos = pos;
        }
    }

    /**
     * Returns the two prebuilt pages from the list instead of creating new ones, with titles taken
     * from titles at the same index.
     */
    private class VideoTabFragmentAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private List<String> titles;

        public VideoTabFragmentAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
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

}
