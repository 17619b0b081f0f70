/*
 * Reports brand zone views and clicks under id 2252 while registered on the default EventBus
 * between init and unInit. Each handler sets its own flag key to 1: "1001" when types are shown,
 * "1002" when a type is clicked, "1011" when type details are shown and "1013" when a detail is
 * clicked. Every handler except the first also adds the title under key "1" after
 * encodeStrinInUTF8.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.BrandZoneStatisticEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * brand zone 上报
 */
public class Report2252BrandZone extends ReportBase {
    private static final String TAG = "Report2252BrandZone";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBrandZoneTypesDisplay(BrandZoneStatisticEvent.BrandZoneTypesDisplay event) {
        // Only the flag is sent; nothing is read from the event.
        Reporter.getInstance().report(2252,
                Integer.toString(1001), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBrandZoneTypeClick(BrandZoneStatisticEvent.BrandZoneTypeClick event) {
        Reporter.getInstance().report(2252,
                Integer.toString(1002), 1,
                Integer.toString(1), encodeStrinInUTF8(event.title));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBrandZoneTypeDetailsDisplay(BrandZoneStatisticEvent.BrandZoneTypeDetailsDisplay event) {
        // A details display also sends where it was opened from under key "1012".
        Reporter.getInstance().report(2252,
                Integer.toString(1011), 1,
                Integer.toString(1012), event.from,
                Integer.toString(1), encodeStrinInUTF8(event.title));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBrandZoneTypeDetailClick(BrandZoneStatisticEvent.BrandZoneTypeDetailClick event) {
        // A detail click also adds the video id under key "4", next to the encoded title.
        Reporter.getInstance().report(2252,
                Integer.toString(1013), 1,
                Integer.toString(1), encodeStrinInUTF8(event.title),
                Integer.toString(4), event.videoId);
    }
}
