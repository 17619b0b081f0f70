/*
 * Hosts a SiteGridFragment in the container view, reusing one restored under its tag so recreation
 * does not add a second copy. It calls RepoterProxy.reportEnterHotSite on each onCreate and hides
 * the fragment's title bar on each start.
 */
package com.baidu.vrbrowser2d.ui.home.grid;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;

public class SiteGridActivity extends SimpleAppBarActivity {

    private SiteGridFragment siteGridFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager fm = getSupportFragmentManager();
        siteGridFragment = (SiteGridFragment)fm.findFragmentByTag("site_grid_fragment");
        if (siteGridFragment == null) {
            siteGridFragment = new SiteGridFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.container, siteGridFragment, "site_grid_fragment");
            transaction.show(siteGridFragment);
            // commitAllowingStateLoss lets the add proceed even after state has been saved, though
            // the add may then be lost on restore.
            transaction.commitAllowingStateLoss();
        }
        RepoterProxy.reportEnterHotSite();
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.activity_site_grid;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // siteGridFragment is set in onCreate on both branches, so it is non-null here.
        siteGridFragment.showTitleBar(false);
    }
}
