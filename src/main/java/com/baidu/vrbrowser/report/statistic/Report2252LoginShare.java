/*
 * Reports login and share events from the EventBus under two ids. Login and share steps go to
 * 2252; the ShareRes and DownloadShareRes handlers go to 2257 and add BaseApplication.getCUID()
 * under key 103. Handlers run only between init and unInit. Enum fields are sent by ordinal. The
 * two share-response handlers build their report from a JSON string carried in the event.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Report2252LoginShare extends ReportBase {

    private static final String TAG = "Report2252LoginShare";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginAction(LoginShareStatisticEvent.LoginAction event) {
        // Sends flag 1029 together with the login source under key 1043.
        Reporter.getInstance().report(2252, Integer.toString(1029), 1, Integer.toString(1043), event.source);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onLoginResult(LoginShareStatisticEvent.LoginResult event) {
        // A successful login sends 1 under key 1030, and a failed one sends 0.
        Reporter.getInstance().report(2252, Integer.toString(1030), (event.success ? 1 : 0));
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShareAction(LoginShareStatisticEvent.ShareAction event) {
        // source is sent as ordinal(), so reordering that enum's constants changes the numbers
        // reported for existing sources.
        Reporter.getInstance().report(2252, Integer.toString(1601), 1,
                Integer.toString(1602), event.source.ordinal(),
                Integer.toString(1607), event.content,
                Integer.toString(1), encodeStrinInUTF8(event.title),
                Integer.toString(4), event.videoid,
                Integer.toString(24), event.resourceType);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSharedResult(LoginShareStatisticEvent.SharedResult event) {
        // Unlike onShareAction, no flag of 1 is sent. The destination ordinal under 1604 and the
        // result ordinal under 1606 carry the outcome, again depending on enum order.
        Reporter.getInstance().report(2252, Integer.toString(1604), event.destination.ordinal(), Integer.toString(1605), event.type,
                Integer.toString(1607), event.content,
                Integer.toString(1606), event.result.ordinal());
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShareCancel(LoginShareStatisticEvent.ShareCancel event) {
        // A cancel reports only the share type under key 1608.
        Reporter.getInstance().report(2252, Integer.toString(1608), event.type);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShareResItemClick(LoginShareStatisticEvent.ShareResItemClick event) {
        Map<String, Object> data = new HashMap<>();
        // Keys 101, 102, 105 and 107 serve as the flags for the four 2257 reports, each paired
        // with the CUID under 103.
        data.put(Integer.toString(101), 1);
        data.put(Integer.toString(103), BaseApplication.getCUID());
        Reporter.getInstance().report(2257, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShareResFragmentDisplay(LoginShareStatisticEvent.ShareResFragmentDisplay event) {
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(102), 1);
        data.put(Integer.toString(103), BaseApplication.getCUID());
        Reporter.getInstance().report(2257, data);

    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShareResDecodeClick(LoginShareStatisticEvent.ShareResDecodeClick event) {
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(103), BaseApplication.getCUID());
        // Besides the CUID, the decode click sends the event's url under 104, flag 105 and the
        // event's timestamp under 106.
        data.put(Integer.toString(104), event.url);
        data.put(Integer.toString(105), 1);
        data.put(Integer.toString(106), event.timestamp);
        Reporter.getInstance().report(2257, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDownloadShareRes(LoginShareStatisticEvent.DownloadShareRes event) {
        Map<String, Object> data = new HashMap<>();
        data.put(Integer.toString(107), 1);
        data.put(Integer.toString(103), BaseApplication.getCUID());
        Reporter.getInstance().report(2257, data);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWXEntryResp(LoginShareStatisticEvent.WXEntryResp event) {
        // Gson parses event.transaction, a JSON object string, into a map whose entries become the
        // report fields; in such a map Gson reads JSON numbers as Double. The result ordinal is
        // then written under 1606, replacing any value the JSON already had for that key.
        Map<String, Object> formMap = new Gson().fromJson(event.transaction, Map.class);
        formMap.put(Integer.toString(1606), event.shareResult.ordinal());
        Reporter.getInstance().report(2252, formMap);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWeiboEntryResp(LoginShareStatisticEvent.WeiboEntryResp event) {
        // Same steps as onWXEntryResp, applied to the Weibo response event.
        Map<String, Object> formMap = new Gson().fromJson(event.transaction, Map.class);
        formMap.put(Integer.toString(1606), event.shareResult.ordinal());
        Reporter.getInstance().report(2252, formMap);
    }

}
