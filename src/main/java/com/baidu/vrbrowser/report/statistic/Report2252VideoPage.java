/*
 * Turns video-page statistic events posted on the EventBus into reports under id 2252, with one
 * handler per event type. init registers the instance and unInit unregisters it, so handlers fire
 * only between those two calls. Each handler either builds a map whose keys are decimal strings of
 * integer codes or passes alternating key/value pairs, then hands the result to the Reporter
 * singleton. The operation, playtime and error-page handlers share putCommonFields, which fills
 * the same five keys before each handler adds its own.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.EncodeDecodeHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2252VideoPage extends ReportBase{
    public static final String TAG = "Report2252VideoPage";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        // Once this runs, events posted afterwards no longer reach this instance.
        EventBus.getDefault().unregister(this);
    }

    /**
     * In BACKGROUND mode, posts made from the main thread are queued to one background thread,
     * while posts made from any other thread run directly on that posting thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnter(VideoPageStatisticEvent.Enter enter) {
        LogUtils.d(TAG, String.format("onEnterVideoPage reported!"));
        // Uses the single key/value overload: key "121" with value 1, and nothing about which
        // video was involved.
        Reporter.getInstance().report(2252, Integer.toString(121), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoItemClick(VideoPageStatisticEvent.VideoInfoEvent itemClick) {
        LogUtils.d(TAG, String.format("onVideoPageHotVideoClick! params:%s",
                itemClick.toString()));
        // Title and category go through EncodeDecodeHelper, while id and module are put unchanged;
        // key "124" set to 1 is what marks this as an item click.
        Map<String, Object> reportMap = new HashMap<>();;
        reportMap.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(itemClick.videoTitle));
        reportMap.put(Integer.toString(4), itemClick.videoId);
        reportMap.put(Integer.toString(122), itemClick.videoModule);
        reportMap.put(Integer.toString(128), EncodeDecodeHelper.encodeStringInUTF8(itemClick.videoCategory));
        reportMap.put(Integer.toString(124), 1);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPlay2VRBtnClick(VideoPageStatisticEvent.Play2VRBtnClick btnClick) {
        Map<String, Object> reportMap = new HashMap<>();;
        reportMap.put(Integer.toString(1), EncodeDecodeHelper.encodeStringInUTF8(btnClick.videoTitle));
        reportMap.put(Integer.toString(4), btnClick.videoId);
        reportMap.put(Integer.toString(122), btnClick.videoModule);
        reportMap.put(Integer.toString(128), EncodeDecodeHelper.encodeStringInUTF8(btnClick.videoCategory));
        // Carries the same four fields as onVideoItemClick; only the flag key differs ("2004"
        // here, "124" there), so that key is what separates the two events in a report.
        reportMap.put(Integer.toString(2004), 1);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoRefresh(VideoPageStatisticEvent.Refresh refresh) {
        // The value is the enum ordinal of the source, so reordering that enum's constants changes
        // the numbers reported; for example, the first constant sends 0.
        Reporter.getInstance().report(2252, Integer.toString(11), refresh.source.ordinal());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoPos(VideoPageStatisticEvent.NumberEvent videoPos) {
        Map<String, Object> reportMap = new HashMap<>();;
        // Key "122" carries the event's number here, whereas other handlers put a module or a type
        // ordinal under the same key.
        reportMap.put(Integer.toString(122), videoPos.number);
        reportMap.put(Integer.toString(123), 1);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoTagSwitched(VideoPageStatisticEvent.VideoTagEvent videoTagSwitched) {
        LogUtils.d(TAG, "reportVideoTagSwitched: video tag"+videoTagSwitched.videoTag);

        Map<String, Object> reportMap = new HashMap<>();;
        // The type is sent as an ordinal, and the tag goes through ReportBase's encoder, so a null
        // tag becomes an empty string.
        reportMap.put(Integer.toString(122), videoTagSwitched.videoType.ordinal());
        reportMap.put(Integer.toString(128), encodeStrinInUTF8(videoTagSwitched.videoTag));
        reportMap.put(Integer.toString(129), 1);
        Reporter.getInstance().report(2252, reportMap);
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEnterVideoDetailPage(VideoPageStatisticEvent.EnterVideoDetailPage videoDetailPage) {
        Map<String, Object> reportMap = new HashMap<>();

        // Key "130" set to 1 flags the detail-page entry; title, brand source and tag are
        // URL-encoded by ReportBase (null becomes empty), while id, page source and sort id pass
        // through unchanged.
        reportMap.put(Integer.toString(130), 1);
        reportMap.put(Integer.toString(1), encodeStrinInUTF8(videoDetailPage.title));
        reportMap.put(Integer.toString(4), videoDetailPage.videoId);
        reportMap.put(Integer.toString(16), encodeStrinInUTF8(videoDetailPage.brandSource));
        reportMap.put(Integer.toString(17), videoDetailPage.pageSource);
        reportMap.put(Integer.toString(18), videoDetailPage.sortId);
        reportMap.put(Integer.toString(122), videoDetailPage.videoType.ordinal());
        reportMap.put(Integer.toString(128), encodeStrinInUTF8(videoDetailPage.videoTag));
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDownloadSpeed(VideoPageStatisticEvent.DownloadSpeed downloadSpeed) {
        Map<String, Object> reportMap = new HashMap<>();

        // Each timing handler from here down to onVideoDragCompleteCostTime sends the video id
        // under "4" and one measurement under its own key, "5001" to "5004", with no encoding.
        reportMap.put(Integer.toString(5001), downloadSpeed.speed);
        reportMap.put(Integer.toString(4), downloadSpeed.videoId);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDragTimeLength(VideoPageStatisticEvent.DragTimeLength dragTimeLength) {
        Map<String, Object> reportMap = new HashMap<>();

        reportMap.put(Integer.toString(4), dragTimeLength.videoId);
        reportMap.put(Integer.toString(5002), dragTimeLength.dragTime);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCostTimeForFirstFrame(VideoPageStatisticEvent.CostTimeForFirstFrame firstFrame) {
        Map<String, Object> reportMap = new HashMap<>();

        reportMap.put(Integer.toString(4), firstFrame.videoId);
        reportMap.put(Integer.toString(5003), firstFrame.costTime);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoDragCompleteCostTime(VideoPageStatisticEvent.VideoDragCompleteCostTime completeCostTime) {
        Map<String, Object> reportMap = new HashMap<>();

        reportMap.put(Integer.toString(4), completeCostTime.videoId);
        reportMap.put(Integer.toString(5004), completeCostTime.costTime);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecommendClick(VideoPageStatisticEvent.RecommendClick recommendClick) {
        // Arguments alternate key and value; this handler and onRecommendShow send identical
        // fields except the leading flag, which is "1721" for a click and "1720" for a show.
        Reporter.getInstance().report(2252,
                Integer.toString(1721), 1,
                Integer.toString(1702), recommendClick.resTypeSo,
                Integer.toString(1701), recommendClick.resTypeRe,
                Integer.toString(1723), recommendClick.pos,
                Integer.toString(1724), recommendClick.scoreID,
                Integer.toString(1), encodeStrinInUTF8(recommendClick.title),
                Integer.toString(4), recommendClick.videoid);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onRecommendShow(VideoPageStatisticEvent.RecommendShow recommendShow) {
        Reporter.getInstance().report(2252,
                Integer.toString(1720), 1,
                Integer.toString(1702), recommendShow.resTypeSo,
                Integer.toString(1701), recommendShow.resTypeRe,
                Integer.toString(1723), recommendShow.pos,
                Integer.toString(1724), recommendShow.scoreID,
                Integer.toString(1), encodeStrinInUTF8(recommendShow.title),
                Integer.toString(4), recommendShow.videoid);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShowNewGuide(VideoPageStatisticEvent.ShowNewGuide showNewGuide) {
        Map<String, Object> reportMap = new HashMap<>();
        // Only the flag key is sent; the event object itself is never read.
        reportMap.put(Integer.toString(2101), 1);
        Reporter.getInstance().report(2252, reportMap);
    }

    /**
     * Fills keys "1", "4", "122", "128" and "2001" for its callers; fullScreen true maps to 2 and
     * false to 1, so a full-screen event sends "2001"=2. Callers put their own key afterwards, so
     * a key equal to one of these five overwrites it.
     */
    private void putCommonFields(Map<String, Object> reportMap, VideoPageStatisticEvent.CommonFields commonFields) {
        reportMap.put(Integer.toString(1), encodeStrinInUTF8(commonFields.title));
        reportMap.put(Integer.toString(4), commonFields.videoId);
        reportMap.put(Integer.toString(122), commonFields.type.ordinal());
        reportMap.put(Integer.toString(128), encodeStrinInUTF8(commonFields.tag));
        reportMap.put(Integer.toString(2001), commonFields.fullScreen ? 2 : 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoOperation(VideoPageStatisticEvent.VideoOperation videoOperation) {
        Map<String, Object> reportMap = new HashMap<>();
        putCommonFields(reportMap, videoOperation.fields);
        // The event chooses the key: oper 2002 gives "2002"=1 on top of the common fields.
        reportMap.put(Integer.toString(videoOperation.oper), 1);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoOperationValue(VideoPageStatisticEvent.VideoOperationValue videoOperationValue) {
        Map<String, Object> reportMap = new HashMap<>();
        putCommonFields(reportMap, videoOperationValue.fields);
        // Works like onVideoOperation, but the value comes from the event instead of a constant 1.
        reportMap.put(Integer.toString(videoOperationValue.oper), videoOperationValue.val);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onVideoPlaytime(VideoPageStatisticEvent.VideoPlaytime videoPlaytime) {
        Map<String, Object> reportMap = new HashMap<>();
        putCommonFields(reportMap, videoPlaytime.fields);
        // Playtime goes under "2009", after the common fields.
        reportMap.put(Integer.toString(2009), videoPlaytime.playtime);
        Reporter.getInstance().report(2252, reportMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShowErrorPage(VideoPageStatisticEvent.ShowErrorPage showErrorPage) {
        Map<String, Object> reportMap = new HashMap<>();
        putCommonFields(reportMap, showErrorPage.fields);
        // Adds two keys beyond the common ones: "2010" as a flag of 1, and "2011" holding the
        // error type as given.
        reportMap.put(Integer.toString(2010), 1);
        reportMap.put(Integer.toString(2011), showErrorPage.errorType);
        Reporter.getInstance().report(2252, reportMap);
    }
}
