/*
 * Builds the app tab's view: a layout padded below the status bar, a ViewPager whose two child
 * pages are linked to the tabs by TabLayout, and a search button that is forwarded to the
 * presenter. The presenter comes in through setPresenter and calls back into
 * showNetworkUnAvailableToast or startSearchActivity.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.baidu.vrbrowser2d.utils.PageNavigator;

/**
 * The app tab of the main screen: the recommended apps and the installed apps as two pages, and a
 * search button.
 */
public class AppFragment extends Fragment implements AppContract.View {

    private AppContract.Presenter mPresenter;

    public static AppFragment newInstance() {
        return new AppFragment();
    }

    @Override
    public void setPresenter(AppContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_tab_layout, container, false);
        // The top padding equals the status bar height, so the tabs start below the bar rather
        // than under it.
        view.setPadding(0, GeneralUtils.getStatusBarHeight(getActivity()), 0, 0);
        // pages and titles share indices: position 0 is the recommended page with its title,
        // position 1 the download page with its title. New page instances are made on every
        // onCreateView.
        final Fragment[] pages = {new RecommendFragment(), new DownloadFragment()};
        final int[] titles = {R.string.app_tab_recommend, R.string.app_tab_download};
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.app_viewpager);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are resource ids and are resolved to strings only when the tab asks for
                // them.
                return getString(titles[position]);
            }
        });
        ((TabLayout) view.findViewById(R.id.app_tabs)).setupWithViewPager(viewPager);
        view.findViewById(R.id.btn_app_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click before setPresenter has been called does nothing.
                if (mPresenter != null) {
                    mPresenter.searchApp();
                }
            }
        });
        return view;
    }

    @Override
    public void showNetworkUnAvailableToast() {
        TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void startSearchActivity() {
        // The search page is opened through a route URL that PageNavigator resolves, not through
        // an explicit intent.
        PageNavigator.open(getActivity(), "heichaapp://destActivity?name=SearchActivity");
    }
}
