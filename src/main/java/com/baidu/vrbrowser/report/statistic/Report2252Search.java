/*
 * Sends search statistics to the 2252 report, based on events from the default EventBus that
 * arrive between init and unInit. A completed search and a partial user input each become one map
 * report, with the typed text and the search word passed through encodeStrinInUTF8. A tap on the
 * search bar instead uses Reporter's five-argument report, which carries two key/value pairs.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.SearchStatisticEvent;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2252Search extends ReportBase {

    private static final String TAG = "Report2252Search";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchAction(SearchStatisticEvent.SearchAction e) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The source value goes under key 6 here, as in the other two handlers, and the same value
        // is also put under key 15.
        map.put(Integer.toString(6), e.searchsource);
        map.put(Integer.toString(7), encodeStrinInUTF8(e.searchWord));
        map.put(Integer.toString(8), e.searchWordSource);
        map.put(Integer.toString(9), e.pos);
        map.put(Integer.toString(14), encodeStrinInUTF8(e.userInput));
        map.put(Integer.toString(15), e.searchsource);
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchUserInput(SearchStatisticEvent.SearchUserInput e) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(Integer.toString(6), e.searchsource);
        map.put(Integer.toString(14), encodeStrinInUTF8(e.userInput));
        Reporter.getInstance().report(2252, map);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSearchBarClick(SearchStatisticEvent.SearchBarClick e) {
        Reporter.getInstance().report(
                2252, Integer.toString(6), e.tabType.ordinal() + 1,
                Integer.toString(26), 1);
    }

}
