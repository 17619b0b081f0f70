/*
 * Presenter for the channel page; constructing it stores the view and at once registers itself
 * through setPresenter.
 */
package com.baidu.vrbrowser2d.ui.mine.channel;

/**
 *
 * 我的渠道模块，MVP中的P
 */
public class ChannelPresenter implements ChannelContract.ChannelPresenterApi {
    private final ChannelContract.ChannelView view;

    public ChannelPresenter(ChannelContract.ChannelView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void release() {

    }

}
