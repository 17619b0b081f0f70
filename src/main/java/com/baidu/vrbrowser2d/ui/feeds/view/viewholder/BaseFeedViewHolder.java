/*
 * Base holder for each feed row type: newInstance picks the concrete holder class by the feed
 * type's ordinal and builds it reflectively, and setPresenter links holder and presenter both ways
 * so subclasses can forward events through mPresenter.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser2d.ui.feeds.presenter.BaseFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.BaseFeedView;
import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.reflect.Constructor;

public class BaseFeedViewHolder extends BaseViewHolder implements BaseFeedView {

    // Indexed by FeedType ordinal
    private static final Class[] SUBCLASSES = {
            NormalFeedViewHolder.class,
            BannerFeedViewHolder.class,
            TopicFeedViewHolder.class,
            HorizontalFeedViewHolder.class,
            LiveFeedViewHolder.class
    };

    /**
     * Subclasses cast this to their own presenter type, so the presenter passed in must match the
     * holder's class.
     */
    protected BaseFeedPresenter mPresenter;

    protected BaseFeedViewHolder(View itemView) {
        super(itemView);
    }

    public static BaseFeedViewHolder newInstance(View itemView, FeedType feedType) {
        BaseFeedViewHolder viewHolder = null;
        try {
            // getConstructor finds only public constructors, so each listed class needs a public
            // (View) constructor, and the order of SUBCLASSES must follow FeedType's declaration
            // order.
            Constructor constructor = SUBCLASSES[feedType.ordinal()].getConstructor(View.class);
            viewHolder = (BaseFeedViewHolder) constructor.newInstance(itemView);

        } catch (Exception e) {
            // Any failure, including a null feedType or an ordinal past the array's end, is only
            // logged, and null is returned to the caller.
            e.printStackTrace();
        }
        return viewHolder;
    }

    @Override
    public void toastMessage(int resId, boolean longPeriod) {

        int period = longPeriod ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Context ctx = getConvertView().getContext();
        Toast.makeText(ctx, ctx.getString(resId), period).show();
    }

    public void setPresenter(BaseFeedPresenter presenter) {
        this.mPresenter = presenter;
        if (this.mPresenter != null) {
            // The back-link lets the presenter drive this view; a null presenter just clears the
            // field.
            this.mPresenter.setView(this);
        }
    }

    public BaseFeedPresenter getPresenter() {
        return mPresenter;
    }
}
