/*
 * Reports bookmark display and add events under id 2252 while registered on the default EventBus
 * between init and unInit. Both handlers send the event's mode under key "2404". A display adds
 * its source under "2401", and an add adds the bookmark URL under "2403".
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.BookmarkStatisticEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * bookmark相关事件上报
 */
public class Report2252Bookmark extends ReportBase {
    private static final String TAG = "Report2252Bookmark";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookmarkDisplay(BookmarkStatisticEvent.BookmarkDisplayEvent event) {
        Reporter.getInstance().report(2252,
                Integer.toString(2404), event.mode,
                Integer.toString(2401), event.source);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBookmarkAddEvent(BookmarkStatisticEvent.BookmarkAddEvent event) {
        // The URL is passed as the event holds it, with no encodeStrinInUTF8 step.
        Reporter.getInstance().report(2252,
                Integer.toString(2404), event.mode,
                Integer.toString(2403), event.url);
    }
}
