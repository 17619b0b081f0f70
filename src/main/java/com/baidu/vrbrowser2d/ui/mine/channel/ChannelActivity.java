/*
 * Hosts the channel test page. onCreate reuses a ChannelFragment that is already in
 * channel_content_frame or adds a new one, then creates a ChannelPresenter that binds itself to
 * that fragment. The presenter is not stored here; the fragment keeps the reference.
 */
package com.baidu.vrbrowser2d.ui.mine.channel;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

/**
 * 我的页面的渠道测试界面，由两部分组成，渠道测试部分和缓存清理部分。渠道测试部分提供测试环境、
 * 正式环境和华为渠道的切换；缓存清理部分则提供清理所有和清理部分缓存的能力。
 */

public class ChannelActivity extends SimpleAppBarFragment {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ChannelFragment channelFragment =
                (ChannelFragment) getSupportFragmentManager().findFragmentById(
                        R.id.channel_content_frame);
        // After recreation the fragment manager restores the existing fragment, so checking first
        // avoids adding a second copy to the frame.
        if (channelFragment == null) {
            channelFragment = ChannelFragment.newInstance();
            FragmentUtils.addFragmentToActivity(getSupportFragmentManager(),
                    channelFragment, R.id.channel_content_frame);
        }

        //Create the presenter
        new ChannelPresenter(channelFragment);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mine_channel_act;
    }

}
