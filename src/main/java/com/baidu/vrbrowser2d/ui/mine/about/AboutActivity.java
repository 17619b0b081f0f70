/*
 * Shows the about page by placing AboutFragment in the content frame and attaching a fresh
 * AboutPresenter on every create.
 */
package com.baidu.vrbrowser2d.ui.mine.about;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

/**
 * Hosts AboutFragment in the content frame and binds a new AboutPresenter to it.
 */
public class AboutActivity extends SimpleAppBarFragment {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the fragment that the manager restored after a recreation, so only one copy is
        // added.
        AboutFragment aboutFragment = (AboutFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (aboutFragment == null) {
            aboutFragment = AboutFragment.newInstance();
            FragmentUtils.addFragmentToActivity(getSupportFragmentManager(), aboutFragment, R.id.fl_content);
        }
        // The presenter is not kept in a field; the new one is bound to the fragment.
        new AboutPresenter(aboutFragment);
    }
}
