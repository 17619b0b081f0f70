/*
 * Carries out the image action dialog's choices for one ImageAction. release records a show in the
 * local data source and posts a statistics event, navigate opens the action's URI and posts
 * another, and close posts a third. The constructor binds the presenter to the view, and each of
 * the three methods does nothing when the bean is null.
 */
package com.baidu.vrbrowser2d.ui.channelaction;

import android.content.Context;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.common.bean.channelaction.ImageAction;
import com.baidu.vrbrowser.report.events.ActionStatistic;
import com.baidu.vrbrowser2d.utils.PageNavigator;

import org.greenrobot.eventbus.EventBus;

public class ImageActionPresenter implements ChannelActionContract.Presenter {

    private final ChannelActionContract.View view;

    private ImageAction actionBean;

    public ImageActionPresenter(ChannelActionContract.View view,  ImageAction imageActionBean) {
        this.view = view;
        this.actionBean = imageActionBean;

        this.view.setPresenter(this);
    }

    @Override
    public void release() {
        if (actionBean != null) {
            ModelEntry.getInstance().getLocalDataSource().addShowCount();

            // The event carries the action's type string and id; getType() must be non-null here
            // or this throws.
            EventBus.getDefault().post(new ActionStatistic.ActionStyleClickEvent(actionBean.getType().getType(), actionBean.getId()));
            Logger.debug("ChannelActionTag", String.format("[ImageActionPresenter start]"));
        }
    }

    @Override
    public void navigate(Context context) {
        if (actionBean != null) {

            String actionUri = actionBean.getActionUri();

            // The context is the dialog's activity, passed on each call, so the presenter keeps no
            // reference to it.
            PageNavigator.open(context, actionUri);

            EventBus.getDefault().post(new ActionStatistic.ActionStyleShowEvent(actionBean.getType().getType(), actionBean.getId()));

            Logger.debug("ChannelActionTag", String.format("[ImageActionPresenter onNavigate] action_uri = %s", actionUri));
        }
    }

    @Override
    public void close() {
        if (actionBean != null) {

            EventBus.getDefault().post(new ActionStatistic.ActionStyleEvent(actionBean.getType().getType(), actionBean.getId()));

            Logger.debug("ChannelActionTag", String.format("[ImageActionPresenter onClose]"));
        }
    }
}
