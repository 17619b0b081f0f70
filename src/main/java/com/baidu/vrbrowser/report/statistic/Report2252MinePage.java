/*
 * Turns events from the mine page and the local-video screens into statistics for the 2252 report,
 * plus one gyro calibration result sent under 2253. The events come from the default EventBus.
 * `init` registers this instance so its `@Subscribe` methods receive events, and `unInit` removes
 * it, so events posted outside that window are not seen here. Each handler either sends one key
 * and value through Reporter's three-argument `report`, or fills a HashMap of string keys to
 * values and sends the whole map in one call. String values from events pass through
 * `encodeStrinInUTF8` from ReportBase before they are added.
 */
package com.baidu.vrbrowser.report.statistic;

import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.LocalVideoPreviewStaticEvent;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 「我的」页面跳转及使用统计
 */
public class Report2252MinePage extends ReportBase {

    /**
     * Tag for the LogUtils debug lines written by this class.
     */
    public final static String TAG = "Report2252MinePage";

    @Override
    public void init() {
        // Registers with the process-wide default bus; EventBus throws if the same object is
        // registered twice, so a second init needs an unInit before it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        // After this, no handler below runs for newly posted events, and the bus no longer holds a
        // reference to this instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With BACKGROUND delivery, an event posted from the main thread is handled on a background
     * thread, and one posted from any other thread is handled on that thread, so reporting never
     * runs on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnter(MinePageStatisticEvent.Enter e) {
        LogUtils.d(TAG, String.format("onEnterMinePage reported!"));
        // Each entry into the page counts once, as key 161 with value 1.
        Reporter.getInstance().report(2252, Integer.toString(161), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMinePageClick(MinePageStatisticEvent.PageClick e) {
        // The key starts empty and is set from the button type; a type with no matching case keeps
        // the empty key and is reported with it.
        String key = "";
        // Each button type has its own click key, for example MinePageBtnType_Forum gives "176";
        // the value sent is always 1.
        switch (e.btnType) {
            case MinePageBtnType_Glass_Calibration:
                key = Integer.toString(166);
                break;
            case MinePageBtnType_Phone_Setting:
                key = Integer.toString(169);
                break;
            case MinePageBtnType_Self_Classify_Screen_size:
                key = Integer.toString(171);
                break;
            case MinePageBtnType_Usage_Help:
                key = Integer.toString(174);
                break;
            case MinePageBtnType_About_Us:
                key = Integer.toString(175);
                break;
            case MinePageBtnType_Feedback:
                key = Integer.toString(179);
                break;
            case MinePageBtnType_Forum:
                key = Integer.toString(176);
                break;
            case MinePageBtnType_Update:
                key = Integer.toString(177);
                break;
            case MinePageBtnType_GlassShoppingMall:
                key = Integer.toString(1031);
            default:break;
        }
        Reporter.getInstance().report(2252, key, 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onOfflineWifiClick(MinePageStatisticEvent.SettingToggleEvent e) {
        // Sends the toggle's new state under key 165 as 1 when enabled and 2 when disabled, so
        // switching off reports 2 rather than 0.
        Reporter.getInstance().report(
                2252,
                Integer.toString(165),
                e.enabled ? 1 : 2);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onFeedbackContent(MinePageStatisticEvent.FeedbackContent e) {
        // Source and text go into one map so that both are sent in the same report call; only the
        // free-text feedback passes through encodeStrinInUTF8, and the source is stored as given.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(180), e.feedbackSource);
        map.put(Integer.toString(178), encodeStrinInUTF8(e.feedback));
        Reporter.getInstance().report(
                2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onJoinQQGroup(MinePageStatisticEvent.JoinQQGroup e) {
        // Counts one tap under key 182; no event field is read.
        Reporter.getInstance().report(
                2252,
                Integer.toString(182),
                1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCachedVideoCount(MinePageStatisticEvent.CachedVideoCount e) {
        // The key depends on when the count was taken: startup gives "162" and entering the cache
        // page gives "163"; any other timing leaves the key empty. The value sent is e.count, not
        // 1.
        String key = "";
        switch (e.classifyTime) {
            case ClassifyCachedVideoCountTime_Startup:
                key = Integer.toString(162);
                break;
            case ClassifyCachedVideoCountTime_Enter_CachePage:
                key = Integer.toString(163);
                break;
            default:break;
        }
        Reporter.getInstance().report(2252, key,e.count);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGlassCalibration(MinePageStatisticEvent.GlassCalibration e) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(167), encodeStrinInUTF8(e.glassName));
        // The calibration time is sent as its enum ordinal, which starts at 0, so the first
        // declared constant reports 0.
        map.put(Integer.toString(168), e.calibrationTime.ordinal());
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onScreenSize(MinePageStatisticEvent.ScreenSizeSelfEvent e) {
        // Sends the size chosen on the screen directly as the value of key 170.
        Reporter.getInstance().report(
                2252, Integer.toString(170),e.size);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSelfCalibrateScreenSize(MinePageStatisticEvent.ScreenSizeEvent e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Key 171 is the same key the screen-size button uses in onMinePageClick; here it is set
        // to 1 alongside the measured height (172) and width (173) in one map.
        map.put(Integer.toString(171), 1);
        map.put(Integer.toString(172), e.sizeHeight);
        map.put(Integer.toString(173), e.sizeWidth);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterGlassSelectPage(MinePageStatisticEvent.PageEntryEvent e) {
        // The value is e.pageFrom, so the single key 193 tells entry origins apart by its value.
        Reporter.getInstance().report(
                2252, Integer.toString(193), e.pageFrom);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGyroCalibrationResult(MinePageStatisticEvent.ResultEvent e) {
        // This is the only handler in this class that reports under 2253 instead of 2252, sending
        // key 3 with the raw result as the value.
        Reporter.getInstance().report(
                2253,
                Integer.toString(3),
                e.result
        );
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocalVideoCount(MinePageStatisticEvent.ItemCountEvent e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Sends the item count as the value of key 190 in a single-entry map.
        map.put(Integer.toString(190), e.count);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocalVideoClick(MinePageStatisticEvent.LocalVideoClick e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Marks a click with the constant 1 under key 1032; no event field is read.
        map.put(Integer.toString(1032), 1);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPlayBtnClickInListItem(MinePageStatisticEvent.LocalVideoClickEvent e) {
        // Builds one report for the played item: click and video source, title, id, type and size.
        // Text fields pass through encodeStrinInUTF8, while source and size values are added as
        // they are.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(1034), e.clickSource);
        map.put(Integer.toString(1033), e.videoSource);
        map.put(Integer.toString(191), encodeStrinInUTF8(e.videoTitle));
        map.put(Integer.toString(1035), encodeStrinInUTF8(e.videoId));
        map.put(Integer.toString(1036), encodeStrinInUTF8(e.videoType));
        map.put(Integer.toString(1037), e.videoSize);
        map.put(Integer.toString(1033), e.videoSource);
        // TextUtils.isEmpty is true for both null and "", so key 1042 is added only when a folder
        // name is present; otherwise the map has no 1042 entry.
        if (!TextUtils.isEmpty(e.folderName)) {
            map.put(Integer.toString(1042), encodeStrinInUTF8(e.folderName));
        }
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMinePageFindVideoBtnClick(MinePageStatisticEvent.MinePageFindVideoBtnClick e) {
        // Forwards e.n as the value of key 1040.
        Reporter.getInstance().report(
                2252, Integer.toString(1040), e.n);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPlayBtnClickInModeSelectActivity(MinePageStatisticEvent.LocalVideoPlayEvent e) {
        // Uses the same keys as onPlayBtnClickInListItem for title, id, type, size and source.
        // Here 1042 carries e.videoPath and is always present, 1039 is fixed at 1, and the play
        // mode goes under 1038.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(1039), 1);
        map.put(Integer.toString(1038), e.mode);
        map.put(Integer.toString(191), encodeStrinInUTF8(e.videoTitle));
        map.put(Integer.toString(1035), encodeStrinInUTF8(e.videoId));
        map.put(Integer.toString(1036), encodeStrinInUTF8(e.videoType));
        map.put(Integer.toString(1037), e.videoSize);
        map.put(Integer.toString(1033), e.videoSource);
        map.put(Integer.toString(1042), encodeStrinInUTF8(e.videoPath));
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPlayModeSelected(LocalVideoPreviewStaticEvent.LocalVideoPlayModeSelected e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Sends only the selected mode, under 1038, the same key that
        // onPlayBtnClickInModeSelectActivity uses for the mode.
        map.put(Integer.toString(1038), e.mode);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLocalVideoExit(LocalVideoPreviewStaticEvent.LocalVideoExit e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // On leaving local playback, sends the encoded title under 191 together with e.timeSec
        // under 192.
        map.put(Integer.toString(191), encodeStrinInUTF8(e.title));
        map.put(Integer.toString(192), e.timeSec);
        Reporter.getInstance().report(2252, map);
    }
}
