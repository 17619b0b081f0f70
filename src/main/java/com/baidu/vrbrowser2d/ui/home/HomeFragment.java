/*
 * Fragment on the view side of HomeContract: it inflates the home layout, passes search-bar clicks
 * to mPresenter and hosts a FeedsFragment in its container. mPresenter must be set through
 * setPresenter before the view is created, because onCreateView calls mPresenter.onCreateView,
 * which calls back into addFeedsFragment. The instance is retained across configuration changes,
 * so the same presenter reference survives while the view is rebuilt.
 */
package com.baidu.vrbrowser2d.ui.home;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.sw.library.app.BaseFragment;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.utils.SafeCheck;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.view.fragment.FeedsFragment;

public class HomeFragment extends BaseFragment implements HomeContract.View {

    private static final String TAG = "HomeFragment";

    public HomeContract.Presenter mPresenter;
    private FrameLayout mCollapsingAppBarSearchBar;

    public static HomeFragment newInstance() {
        final HomeFragment mainFragment = new HomeFragment();

        return mainFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        LogUtils.d(TAG, String.format("onCreateView!"));

        final View root = inflater.inflate(R.layout.main_home_frag, container, false);
        // set padding to compensate for status bar height
        root.setPadding(0, Utility.getStatusBarHeightEx(getActivity()), 0, 0);

        mCollapsingAppBarSearchBar = (FrameLayout)root.findViewById(R.id.collapsingappbar_searchbar);

        mCollapsingAppBarSearchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SafeCheck.checkNotNull(mPresenter);
                mPresenter.handleCollapsingSearchBarClick();
            }
        });

        // Called before root is returned; adding the child fragment only schedules a transaction,
        // and that transaction runs once the container inside root is in place.
        mPresenter.onCreateView();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        SafeCheck.checkNotNull(mPresenter);
    }

    @Override
    public void setPresenter(@NonNull HomeContract.Presenter presenter) {
        SafeCheck.checkNotNull(presenter);
        LogUtils.d(TAG, String.format("setPresenter, presenter:%s!", presenter.toString()));
        mPresenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Active means the fragment is added to an activity; HomePresenter checks this before it
        // starts the search activity.
        return isAdded();
    }

    @Override
    public void addFeedsFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // A FeedsFragment already in the container, for example one the child FragmentManager
        // restored after the view was rebuilt, is reused and its presenter handed over at once, so
        // no second copy is added.
        FeedsFragment feedsFragment = (FeedsFragment) fragmentManager.findFragmentById(R.id.container);
        if (feedsFragment != null) {
            mPresenter.onFeedsFragmentAdded(feedsFragment.getPresenter());
        } else {
            // Otherwise a new fragment is added. Its presenter is not read straight from the new
            // fragment here; it reaches mPresenter through the OnCreateListener callback.
            feedsFragment = new FeedsFragment();
            fragmentManager.beginTransaction().add(
                    R.id.container, feedsFragment).commit();

            feedsFragment.setOnCreateListener(new FeedsFragment.OnCreateListener(){
                @Override
                public void onCreate(FeedsFragment fragment) {
                    mPresenter.onFeedsFragmentAdded(fragment.getPresenter());
                }
            });
        }
    }
}
