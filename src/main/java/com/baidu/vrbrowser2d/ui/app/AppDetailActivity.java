/*
 * Hosts the full-screen app detail screen. It reads the app id, source and mode from the launching
 * intent, reuses or adds the detail fragment in the content frame, and wires that fragment to a
 * presenter with a loader for the app. Back presses go to the presenter rather than finishing the
 * activity directly.
 */
package com.baidu.vrbrowser2d.ui.app;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.report.events.AppPageStatisticEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.constant.AppConst;
import com.baidu.vrbrowser2d.ui.app.loader.AppDetailLoader;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class AppDetailActivity extends StatisticActivity {
    private AppContract.AppDetailPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug("AppDetailActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.appstore_detail_activity);

        int id = getIntent().getIntExtra("appId", -1);
        int activityFrom = getIntent().getIntExtra(AppConst.ACTIVITY_FROM, -1);
        // Used as an index into AppMode.values(), so 0 picks the first mode and a value outside
        // the enum's range throws.
        int appMode = getIntent().getIntExtra("AppMode", 0);

        AppDetailLoader loader = new AppDetailLoader(getApplicationContext(), id);
        AppDetailFragment fragment = (AppDetailFragment) getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // After recreation the fragment manager already holds the fragment, so a new one is only
        // added when none is found, which avoids a duplicate.
        if (fragment == null) {
            fragment = AppDetailFragment.newInstance();
            FragmentUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
        presenter = new AppDetailPresenter(fragment, getSupportLoaderManager(), loader, activityFrom, id, AppPageStatisticEvent.AppMode.values()[appMode]);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity stays open unless the presenter closes it; false
        // tells the presenter the close did not come from the close button.
        presenter.onClose(false);
    }

}
