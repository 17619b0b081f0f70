/*
 * Reports video-page events from the default EventBus under custom event id 2252, the same id
 * SecondaryReporter uses. Simple handlers build a small string-keyed map, or call the key/value or
 * varargs overloads of CustomReportManager.reportCustomEvent directly. Handlers whose event
 * carries a VideoPageInfo first copy its nine shared fields with putCommonFields, then add their
 * own keys to the same map, so a later put with a clashing key replaces the shared value. Most
 * text fields pass through UrlEncoder.encode or the inherited encodeValue, while numbers and ids
 * go in as given.
 */
package com.baidu.vrbrowser.report.subscribers;

import com.baidu.sw.library.utils.Logger;
import com.baidu.sw.library.utils.UrlEncoder;
import com.baidu.vrbrowser.report.CustomReportManager;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoPageReporter extends BaseReporter2 {

	public static final String logTag = "Report2252VideoPage";

    @Override
    public void register() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onEnterVideoPage(VideoPageStatisticEvent.PlaceholderVideoEvent enter) {
		Logger.debug(logTag, String.format("onEnterVideoPage reported!"));
		// Uses the key/value overload, so the report is just key "121" with value 1.
		CustomReportManager.getInstance().reportCustomEvent(2252, Integer.toString(121), 1);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoPageHotVideoClick(VideoPageStatisticEvent.VideoInfoEvent itemClick) {
        // Logs the event's own toString(). Title and category then go through UrlEncoder.encode
        // here rather than through encodeValue.
        Logger.debug(logTag, String.format("onVideoPageHotVideoClick! params:%s", itemClick.toString()));
        Map params = new HashMap();

        params.put(Integer.toString(1), UrlEncoder.encode(itemClick.videoTitle));
        params.put(Integer.toString(4), itemClick.videoId);
        params.put(Integer.toString(122), itemClick.videoModule);
        params.put(Integer.toString(128), UrlEncoder.encode(itemClick.videoCategory));
        // 124 marks a hot-video click. onVideoPageBtnClick sends the same four fields with marker
        // 2004 instead.
        params.put(Integer.toString(124), 1);

        CustomReportManager.getInstance().reportCustomEvent(2252, params);
    }

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoPageBtnClick(VideoPageStatisticEvent.VideoInfoSourceEvent btnClick) {
		Map params = new HashMap();


		params.put(Integer.toString(1),  UrlEncoder.encode(btnClick.videoTitle));
		params.put(Integer.toString(4), btnClick.videoId);
		params.put(Integer.toString(122), btnClick.videoModule);
		params.put(Integer.toString(128), UrlEncoder.encode(btnClick.videoCategory));
		params.put(Integer.toString(2004), 1);

		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onRefresh(VideoPageStatisticEvent.Refresh refresh) {
		// ordinal() is the position of source in its enum declaration, so reordering that enum's
		// constants changes the reported number. A null source throws NullPointerException before
		// anything is reported.
		CustomReportManager.getInstance().reportCustomEvent(2252, Integer.toString(11), refresh.source.ordinal());
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoPosition(VideoPageStatisticEvent.NumberEvent videoPos) {
		Map params = new HashMap();
		// The position number goes under key 122, which other handlers in this class fill with
		// videoModule or a videoType ordinal.
		params.put(Integer.toString(122), videoPos.number);
		params.put(Integer.toString(123), 1);

		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoTagSwitched(VideoPageStatisticEvent.VideoTagEvent videoTagSwitched) {
		Logger.debug(logTag, "reportVideoTagSwitched: video tag" + videoTagSwitched.videoTag);
		Map params = new HashMap();
		// videoType is sent as its enum ordinal, so it depends on declaration order just as
		// onRefresh's source does.
		params.put(Integer.toString(122), videoTagSwitched.videoType.ordinal());
		params.put(Integer.toString(128), encodeValue(videoTagSwitched.videoTag));
		params.put(Integer.toString(129), 1);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoFilterClick(VideoPageStatisticEvent.ModuleIdEvent videoFilterClick) {
		Map params = new HashMap();
		params.put(Integer.toString(135), 1);
		params.put(Integer.toString(122), videoFilterClick.videoModule);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoFilterChange(VideoPageStatisticEvent.ModuleEvent videoFilterChange) {
		Map params = new HashMap();
		params.put(Integer.toString(136), UrlEncoder.encode(videoFilterChange.name));
		params.put(Integer.toString(122), videoFilterChange.videoModule);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	@SuppressWarnings("unchecked")
	private void putCommonFields(Map params, VideoPageStatisticEvent.VideoPageInfo info) {
		params.put(Integer.toString(1), encodeValue(info.title));
		params.put(Integer.toString(4), info.videoId);
		params.put(Integer.toString(16), encodeValue(info.brandSource));
		params.put(Integer.toString(17), info.pageSource);
		params.put(Integer.toString(18), info.sortId);
		params.put(Integer.toString(21), info.feedId);
		params.put(Integer.toString(24), info.sourceType);
		params.put(Integer.toString(30), encodeValue(info.extent));
		params.put(Integer.toString(2001), info.isFullScreen);
	}

	/**
	 * 推荐点击
	 * @param recommendClick
	 */
	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onRecommendClick(VideoPageStatisticEvent.SearchResultShowEvent recommendClick) {
		// The varargs overload takes alternating key and value arguments: seven pairs here, with
		// showType under 1721.
		CustomReportManager.getInstance().reportCustomEvent(2252,
				Integer.toString(1721), recommendClick.showType,
				Integer.toString(1702), recommendClick.resTypeSo,
				Integer.toString(1701), recommendClick.resTypeRe,
				Integer.toString(1723), recommendClick.pos,
				Integer.toString(1724),  recommendClick.scoreId,
				Integer.toString(1), encodeValue(recommendClick.title),
				Integer.toString(4), recommendClick.videoId
		);
	}

	/**
	 * 推荐展示
	 * @param recommendShow
	 */
	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onRecommendShow(VideoPageStatisticEvent.SearchResultClickEvent recommendShow) {
		// Sends the same pairs as onRecommendClick except that showType goes under 1720 instead of
		// 1721, which is what tells the two reports apart.
		CustomReportManager.getInstance().reportCustomEvent(2252,
				Integer.toString(1720), recommendShow.showType,
				Integer.toString(1702), recommendShow.resTypeSo,
				Integer.toString(1701), recommendShow.resTypeRe,
				Integer.toString(1723), recommendShow.pos,
				Integer.toString(1724),  recommendShow.scoreId,
				Integer.toString(1), encodeValue(recommendShow.title),
				Integer.toString(4), recommendShow.videoId
		);
	}

	/**
	 * 视频操作
	 * @param videoOperation
	 */
	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoOperation(VideoPageStatisticEvent.SimpleOperationEvent videoOperation) {
		Map params = new HashMap();
		putCommonFields(params, videoOperation.info);
		// The key is the event's oper code itself. For example, oper 2005 sends "2005" with value
		// 1. An oper equal to a common key such as 4 would replace videoId, because HashMap.put
		// keeps the last value.
		params.put(Integer.toString(videoOperation.oper), 1);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	/**
	 * 视频操作值
	 * @param videoOperation
	 */
	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoOperationValue(VideoPageStatisticEvent.OperationEvent videoOperation) {
		Map params = new HashMap();
		putCommonFields(params, videoOperation.info);
		// Follows the same scheme as onVideoOperation, but the value comes from the event instead
		// of a fixed 1. For example, oper 50 with value 30 sends "50" with value 30.
		params.put(Integer.toString(videoOperation.oper), videoOperation.value);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	/**
	 * 视频播放时长
	 * @param videoPlaytime
	 */
	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoPlaytime(VideoPageStatisticEvent.PlayTimeEvent videoPlaytime) {
		Map params = new HashMap();
		putCommonFields(params, videoPlaytime.info);
		// playtime and extra are sent as given; neither goes through encodeValue.
		params.put(Integer.toString(2009), videoPlaytime.playtime);
		params.put(Integer.toString(2014), videoPlaytime.extra);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	/**
	 * 错误页展示
	 * @param showErrorPage
	 */
	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onShowErrorPage(VideoPageStatisticEvent.ErrorEvent showErrorPage) {
		Map params = new HashMap();
		putCommonFields(params, showErrorPage.info);
		// Marker 1 under 2010, together with errorType under 2011, sets this report apart from the
		// other VideoPageInfo-based reports.
		params.put(Integer.toString(2010), 1);
		params.put(Integer.toString(2011), showErrorPage.errorType);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onWebVideoClick(VideoPageStatisticEvent.OpenUrlEvent webVideoClick) {
		Map params = new HashMap();
		// The url is put without encoding here and in onVideoInvalid, unlike the url in
		// SecondaryReporter.onHotSiteItemClick.
		params.put(Integer.toString(2), webVideoClick.url);
		params.put(Integer.toString(131), 1);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onRecommendClose(VideoPageStatisticEvent.CloseEvent recommendClose) {
		Map params = new HashMap();
		// Only the close type is sent and there is no marker key, so key 1725 alone identifies
		// this report.
		params.put(Integer.toString(1725), recommendClose.closeType);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onVideoInvalid(VideoPageStatisticEvent.PlayUrlEvent videoInvaild) {
		Map params = new HashMap();
		params.put(Integer.toString(2), videoInvaild.url);
		params.put(Integer.toString(132), 1);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}

	/**
	 * 推荐视频点开
	 * @param recommendOpen
	 */
	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onRecommendOpen(VideoPageStatisticEvent.EmptyVideoPageEvent recommendOpen) {
		Map params = new HashMap();
		// A map with one entry, the same content onEnterVideoPage produces through the key/value
		// overload but under key 1726.
		params.put(Integer.toString(1726), 1);
		CustomReportManager.getInstance().reportCustomEvent(2252, params);
	}
}
