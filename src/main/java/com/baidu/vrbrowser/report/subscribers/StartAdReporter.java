/*
 * Reports start-screen ad and action events from the default EventBus under custom event id 2254.
 * Each handler runs only while register() has this instance on the bus. It logs a fixed debug
 * line, fills a new map with a style, an id and a value-1 marker, and sends the map through the
 * CustomReportManager singleton. The ad handlers share keys 101 and 102 and differ only in marker
 * 104, 105 or 106. The action handlers share keys 111 and 112 and differ only in marker 113, 114
 * or 115.
 */
package com.baidu.vrbrowser.report.subscribers;

import java.util.HashMap;
import java.util.Map;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.report.CustomReportManager;
import com.baidu.vrbrowser.report.events.ActionStatistic;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StartAdReporter extends BaseReporter2 {
	/**
	 * Tag that every handler passes to Logger.debug.
	 */
	public static final String logTag = "Report2254StartAdvertise";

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
	public void onAdShow(ActionStatistic.AdShowEvent adShow) {
		Logger.debug(logTag, String.format("onAdShow reported!"));
		Map params = new HashMap();

		params.put(Integer.toString(101), adShow.adStyle);
		params.put(Integer.toString(102), adShow.adId);
		// Only the marker key changes between the three ad handlers, so a report's kind is read
		// from which of 104, 105 or 106 is present.
		params.put(Integer.toString(104), 1);

		CustomReportManager.getInstance().reportCustomEvent(2254, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onAdClick(ActionStatistic.AdClickEvent adClick) {
		Logger.debug(logTag, String.format("onAdClick reported!"));
		Map params = new HashMap();

		params.put(Integer.toString(101), adClick.adStyle);
		params.put(Integer.toString(102), adClick.adId);
		params.put(Integer.toString(105), 1);

		CustomReportManager.getInstance().reportCustomEvent(2254, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onAdSkip(ActionStatistic.AdEvent adSkip) {
		Logger.debug(logTag, String.format("onAdSkip reported!"));
		Map params = new HashMap();

		params.put(Integer.toString(101), adSkip.adStyle);
		params.put(Integer.toString(102), adSkip.adId);
		params.put(Integer.toString(106), 1);

		CustomReportManager.getInstance().reportCustomEvent(2254, params);
	}


	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onActionShow(ActionStatistic.ActionStyleClickEvent actionShow) {
		Logger.debug(logTag, String.format("onAdShow reported!"));
		Map params = new HashMap();

		// These action keys reuse the numbers 111 to 113 that SecondaryReporter uses for item
		// types. The separate event id 2254 keeps the two sets of reports apart.
		params.put(Integer.toString(111), actionShow.actionStyle);
		params.put(Integer.toString(112), actionShow.actionId);
		params.put(Integer.toString(113), 1);

		CustomReportManager.getInstance().reportCustomEvent(2254, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onActionClick(ActionStatistic.ActionStyleShowEvent actionClick) {
		Logger.debug(logTag, String.format("onAdShow reported!"));
		Map params = new HashMap();

		params.put(Integer.toString(111), actionClick.actionStyle);
		params.put(Integer.toString(112), actionClick.actionId);
		// This handler puts 1 under 114, onActionShow puts it under 113 and onActionClose under
		// 115.
		params.put(Integer.toString(114), 1);

		CustomReportManager.getInstance().reportCustomEvent(2254, params);
	}

	@SuppressWarnings("unchecked")
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
	public void onActionClose(ActionStatistic.ActionStyleEvent actionClose) {
		Logger.debug(logTag, String.format("onAdShow reported!"));
		Map params = new HashMap();

		params.put(Integer.toString(111), actionClose.actionStyle);
		params.put(Integer.toString(112), actionClose.actionId);
		params.put(Integer.toString(115), 1);

		CustomReportManager.getInstance().reportCustomEvent(2254, params);
	}


}
