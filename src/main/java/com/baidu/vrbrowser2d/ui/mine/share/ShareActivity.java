/*
 * Places ShareFragment in the content frame with the intent's extras as its arguments, then binds
 * a new SharePresenter to it.
 */
package com.baidu.vrbrowser2d.ui.mine.share;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

/**
 * Hosts ShareFragment; the intent's extras (a "shortLinkUrl" from a deep link) become its
 * arguments.
 */
public class ShareActivity extends SimpleAppBarFragment {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment keeps the arguments it was created with; the intent is read only for
        // a new fragment.
        ShareFragment shareFragment = (ShareFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (shareFragment == null) {
            shareFragment = new ShareFragment();
            Bundle args = getIntent().getExtras();
            // An intent without extras still yields a non-null, empty argument bundle.
            shareFragment.setArguments(args != null ? args : new Bundle());
            FragmentUtils.addFragmentToActivity(getSupportFragmentManager(), shareFragment, R.id.fl_content);
        }
        new SharePresenter(shareFragment);
    }
}
