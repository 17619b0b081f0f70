/*
 * Hosts the settings fragment in the setting content frame and attaches a new presenter to it. An
 * existing fragment found by id, as after recreation, is reused instead of adding a second copy.
 */
package com.baidu.vrbrowser2d.ui.mine.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class SettingActivity extends SimpleAppBarFragment {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SettingFragment settingFragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.setting_content_frame);

        if (settingFragment == null) {
            settingFragment = SettingFragment.newInstance();
            FragmentUtils.addFragmentToActivity(getSupportFragmentManager(), settingFragment, R.id.setting_content_frame);
        }

        // The presenter's constructor calls setPresenter on the fragment, so the new object is not
        // stored here; running this on each onCreate binds a fresh presenter after recreation.
        new SettingPresenterImpl(settingFragment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_setting_act;
    }
}
