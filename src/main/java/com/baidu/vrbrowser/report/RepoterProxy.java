/*
 * Turns app events into numbered key/value reports and hands each one to the Reporter singleton.
 * Each static method chooses a numeric event id, builds keys as decimal strings of int constants,
 * fills values from its arguments, and calls Reporter.getInstance().report either with a fresh
 * HashMap or with key/value pairs passed inline. Values are enum ordinals, raw numbers, raw
 * strings, or free text passed through encodeStrinInUTF8, which also turns null into an empty
 * string. Every map is created inside the call and no method reads another's results, so calls
 * need no particular order. Reordering enum constants changes the numbers sent, because many
 * methods send ordinal().
 */
package com.baidu.vrbrowser.report;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts only as a namespace of static methods. No method keeps state between calls. Each method
 * hands at most one report to Reporter.getInstance(); some send nothing when a filter or switch
 * rejects the input.
 */
@SuppressWarnings("ALL")
public class RepoterProxy {
	
	/**
	 * Prefixes every LogUtils.d line this class writes, so the reporting traces can be found in
	 * the debug log.
	 */
	private static String TAG = "RepoterProxy";
	public static String HEADER_IMEI = "imei";
	public static String HEADER_CHANNELID = "channelId";
	
	/**
	 * reportAppStartUp sends ordinal() under key "1": Default→0, Active→1, ExternalLink→2,
	 * Notification→3. Inserting or reordering constants changes the recorded values.
	 */
	public enum StartupMode {
		StartupMode_Default,
		StartupMode_Active,
		StartupMode_ExternalLink,
		StartupMode_Notification
	}
	
	/**
	 * Sent as ordinal() under key "2" by reportAppStartUp; for example ProcessType_LockScreen is
	 * sent as 3.
	 */
	public enum ProcessType {
		ProcessType_Default,
		ProcessType_BackgroundToForeground,
		ProcessType_CreateNewProcess,
		ProcessType_LockScreen
	}
	
	public enum App2DPageType {
		App2DPageType_Default,
		App2DPageType_HomePage,
		App2DPageType_VideoPage,
		App2DPageType_AppPage,
		App2DPageType_MinePage
	}
	
	/**
	 * reportSwitchTo3DMode sends ordinal() under key "10", so 2D_VideoDetailPage becomes 3. The
	 * trailing comma after the last constant is legal Java and adds no constant.
	 */
	public enum SwitchTo3DSource {
		SwitchTo3DSource_Default,
		SwitchTo3DSource_2D_HomePage,
		SwitchTo3DSource_2D_VideoPage,
		SwitchTo3DSource_2D_VideoDetailPage,
	}
	
	/**
	 * reportRefresh sends ordinal() under key "11"; for example AppRecommendPage is sent as 4.
	 */
	public enum RefreshSource {
		RefreshSource_Default,
		RefreshSource_HomePage,
		RefreshSource_VideoPanoramicPage,
		RefreshSource_VideoVideoPage,
		RefreshSource_AppRecommendPage,
	}
	
	/**
	 * reportPhysicalBtnClicked sends ordinal() under key "12": Menu→1, Home→2, Back→3.
	 */
	public enum PhysicalBtn {
		PhysicalBtn_Default,
		PhysicalBtn_Menu,
		PhysicalBtn_Home,
		PhysicalBtn_Back
	}
	
	/**
	 * Sent as ordinal() under the tab key "122" by reportVideoClick, reportVideoTagSwitched and
	 * reportEnterVideoDetailPage: Panoramic→1, video→2.
	 */
	public enum VideoType{
		VideoType_Default,
		VideoType_Panoramic,
		VideoType_video
	}
	
	/**
	 * reportAppMode sends ordinal() under "143": Click→1, Slide→2.
	 */
	public enum ViewPageEnterType {
		ViewPageEnterType_Default,
		ViewPageEnterType_Click,
		ViewPageEnterType_Slide
	}
	
	/**
	 * Sent as ordinal() under the tab key "142" by reportAppMode, reportAppItemClick and
	 * reportAppItemBtnClick; Downloaded becomes 2.
	 */
	public enum AppMode {
		AppMode_Default,
		AppMode_Recommend,
		AppMode_Downloaded
	}

	/**
	 * Only chooses a branch in reportVideoClick. Its ordinal is not sent, so reordering these
	 * constants changes nothing in the payload.
	 */
	public enum ClickSource{
		ClickSource_VideoItem,
		ClickSource_VideoPlay,
		ClickSource_VideoDownload
	}
	
	/**
	 * reportAppDetailPageBackClick sends ordinal() under "149"; PhysicalKey becomes 2.
	 */
	public enum BackMode {
		BackMode_Default,
		BackMode_AppBar,
		BackMode_PhysicalKey
	}
	
	/**
	 * Decides which key reportAppItemBtnClick writes. The ordinal itself is not sent, but a new
	 * constant needs its own case there.
	 */
	public enum AppItemBtnType {
		AppItemBtnType_Download,
		AppItemBtnType_Install,
		AppItemBtnType_Run,
		AppItemBtnType_Pause
	}
	
	/**
	 * The ordinal becomes the value stored under the key picked by AppItemBtnType; AppDetailPage
	 * is sent as 2.
	 */
	public enum AppItemClickSource {
		AppItemClickSource_Default,
		AppItemClickSource_AppPage,
		AppItemClickSource_AppDetailPage
	}

	/**
	 * Picks the key in reportCachedVideoCount. The Default constant has no case there.
	 */
	public enum ClassifyCachedVideoCountTime {
		ClassifyCachedVideoCountTime_Default,
		ClassifyCachedVideoCountTime_Startup,
		ClassifyCachedVideoCountTime_Enter_CachePage
	}

	/**
	 * Each constant is mapped to its own key by the switch in reportMinePageBtnClick. The ordinal
	 * is not sent, so any added constant must get a case there to obtain a key.
	 */
	public enum MinePageBtnType {
		MinePageBtnType_Glass_Calibration,
		MinePageBtnType_Phone_Setting,
		MinePageBtnType_Self_Classify_Screen_size,
		MinePageBtnType_Usage_Help,
		MinePageBtnType_About_Us,
		MinePageBtnType_Feedback,
		MinePageBtnType_Update,
		MinePageBtnType_Forum,
		MinePageBtnType_GlassShoppingMall
	}
	
	/**
	 * reportGlassName sends ordinal() under "168"; Unity becomes 3.
	 */
	public enum GlassCalibrationTime {
		GlassCalibrationTime_Default,
		GlassCalibrationTime_Startup,
		GlassCalibrationTime_MinePage,
		GlassCalibrationTime_Unity
	}
	
	/**
	 * reportShareResult sends ordinal() under "1604"; for example QZone is sent as 5.
	 */
	public enum ShareDestination {
		ShareDestination_Default,
		ShareDestination_Wechat,
		ShareDestination_WechatTimeline,
		ShareDestination_Weibo,
		ShareDestination_QQ,
		ShareDestination_QZone
	}
	
	/**
	 * reportShareResult sends ordinal() under "1606": SUCCESS→1, FAIL→2, CANCEL→3.
	 */
	public enum ShareResult {
		ShareResult_Default,
		ShareResult_SUCCESS,
		ShareResult_FAIL,
		ShareResult_CANCEL
	}
	
	/**
	 * reportShare sends ordinal() under "1602"; FE becomes 2.
	 */
	public enum ShareSource {
		ShareSource_Default,
		ShareSource_VideoPreview,
		ShareSource_FE
	}
	/**
	 * reportSearchBarClick sends ordinal()+1, so Home→1, Video→2, App→3, and 0 is never produced
	 * from this enum.
	 */
	public enum TabType {
		TabType_Home,
		TabType_Video,
		TabType_App
	}

	/**
	 * Form-encodes free text with URLEncoder in UTF-8 before it is put in a report. For example,
	 * "a b&c" becomes "a+b%26c", and each non-ASCII character becomes its percent-escaped UTF-8
	 * bytes.
	 */
	public static String encodeStrinInUTF8(String strWord) {
		// This starting value is returned both for null input and when encoding throws. Callers
		// therefore always receive a non-null String.
		String strUTF8Word = "";
		
		if (null != strWord) {
			// The charset is named by a string literal, so the checked
			// UnsupportedEncodingException must be caught, even though every Java platform is
			// required to support UTF-8.
			try {
				strUTF8Word = URLEncoder.encode(strWord, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return strUTF8Word;
	}
	
	/**
	 * 应用启动上报
	 */
	public static void reportAppStartUp(StartupMode startupMode, ProcessType processType, String url, String processName, String notificationContent, String notificationUrl, String userType) {
		// Logs the enum names and the raw notification text before any encoding, so the log shows
		// exactly what the caller passed.
		LogUtils.d(TAG, "[xxx] 启动上报:"+startupMode+"##"+processType + "##" + notificationContent + "##" + notificationUrl);
		// startupMode and processType are dereferenced for ordinal(), so a null for either throws
		// NullPointerException before anything is sent.
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), startupMode.ordinal()); //启动方式
		reportMap.put(Integer.toString(2), processType.ordinal()); //启动时的进程状态
		reportMap.put(Integer.toString(3), url);
		reportMap.put(Integer.toString(4), processName); //进程名
		//对于推送消息是否要做UTF8解码？
		reportMap.put(Integer.toString(5), encodeStrinInUTF8(notificationContent)); //消息内容（如果有推送）
		reportMap.put(Integer.toString(6), notificationUrl); //消息URL（如果有推送）
		
		// Key "11" holds a String here. reportSplashScreenShow writes an int under the same key
		// for the same event id.
		reportMap.put(Integer.toString(11), userType); //用户类型


		Reporter.getInstance().report(2250, reportMap);
	}
	
	/**
	 * Sends the same key "9" with value 1 as reportWelcomeActivityStart, but under event id 2260
	 * instead of 2250, so the two feed different reports.
	 */
	public static void reportAppStartUpWithActivityStart() {
    	Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(9), 1);
		
    	Reporter.getInstance().report(2260, reportMap);
	}
	
	public static void reportWelcomeActivityStart() {
		// Uses the single-pair overload of report instead of building a map.
		Reporter.getInstance().report(2250, Integer.toString(9), 1);
	}
	
	/**
	 * Key "10" with value 1 on event 2250, alongside the other startup counters in this group.
	 */
	public static void reportWelcomeBtnClick() {
		Reporter.getInstance().report(2250, Integer.toString(10), 1);
	}
	
	public static void reportMainProcessStartup() {
		// The main process writes key "7" and the Unity process writes key "8" below. Both send
		// value 1 on event 2250, so each start is counted in its own field.
		Reporter.getInstance().report(2250, Integer.toString(7), 1); //主进程启动
	}
	
	public static void reportUnityProcessStartup() {
		Reporter.getInstance().report(2250, Integer.toString(8), 1); //Unity进程启动
	}
	
	public static void reportSplashScreenShow(int userType) {
		// Sends two pairs in one call: "11"→userType and "12"→1.
		Reporter.getInstance().report(2250, Integer.toString(11), userType, Integer.toString(12), 1); //开机画面加载
	}	
	
	public static void reportAppTotalTimeUsing(long duration) {
    	
		// The log line is written before the filter, so zero or negative durations still appear in
		// the log.
		LogUtils.d(TAG, String.format("[xxx]reportAppTotalTimeUsing, duration = %d", duration));
		
		// Only positive durations are sent. The long goes out unchanged; for example 4500 becomes
		// key "1" = 4500 on event 2251.
		if (duration > 0) {
			Reporter.getInstance().report(2251, Integer.toString(1), duration); 
		}
    }
	
	public static void reportApp2DPageTimeUsing(int duration, int page) {
		// Logs before filtering, so out-of-range durations are still visible in the log.
		LogUtils.d(TAG, String.format("[xxx]reportApp2DPageTimeUsing, page = %d, duration = %d", page, duration));
		
		// Accepts only 1 through 1800 inclusive: 1800 is sent, while 0 and 1801 are dropped with
		// no report. Duration goes under "2" and page under "3" of event 2251, next to the total
		// that reportAppTotalTimeUsing sends under "1".
		if ((duration > 0) && (duration <= 1800)){
			Map<String, Object> reportMap = new HashMap<String, Object>();
		
			reportMap.put(Integer.toString(2), duration); 
			reportMap.put(Integer.toString(3), page); 
			
	    	Reporter.getInstance().report(2251, reportMap);
		}
	}
	
	// 搜索顺序(一次搜索，包括手动输入及历史词)
	public static void reportOneSearchAction(int searchsource, String searchWord, int searchWordSource, int pos, String userInput) {
		// searchsource is written under both "6" and "15", so both fields carry the same engine
		// value from this method. The search word and user input are encoded; pos and
		// searchWordSource are sent raw.
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(6), searchsource); //搜索引擎
		reportMap.put(Integer.toString(7), encodeStrinInUTF8(searchWord)); //-搜索词
		reportMap.put(Integer.toString(8), searchWordSource); //搜索词来源
		reportMap.put(Integer.toString(9), pos); //-搜索词在历史记录中的位置
		reportMap.put(Integer.toString(14), encodeStrinInUTF8(userInput)); //用户最初输入的搜索词
		reportMap.put(Integer.toString(15), searchsource); //用户最初的搜索引擎选择

		Reporter.getInstance().report(2252, reportMap);
	}
	
	// 搜索顺序(只记录用户手动输入)
	public static void reportSearchUserInput(int searchsource, String userInput) {
		// Sends only the engine under "6" and the encoded input under "14", a subset of
		// reportOneSearchAction's keys on the same event id.
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(6), searchsource); //搜索引擎
		reportMap.put(Integer.toString(14), encodeStrinInUTF8(userInput)); //用户最初输入的搜索词
		
		Reporter.getInstance().report(2252, reportMap);
	}

	public static void reportSwitchTo3DMode(SwitchTo3DSource switchTo3DEnter) {
		// A null argument throws NullPointerException at ordinal() and nothing is sent.
		Reporter.getInstance().report(2252, Integer.toString(10), switchTo3DEnter.ordinal());
	}

	public static void reportVRButtonClick() {
		// The key is built from decimal 216, not hex like many neighbouring keys; the value is
		// always 1.
		Reporter.getInstance().report(2252, Integer.toString(216), 1);
	}
	
	public static void reportRefresh(RefreshSource refreshSource) {
		// 0x000b renders as "11", the same key that reportLoadNewFeeds fills with 1 on event 2252.
		Reporter.getInstance().report(2252, Integer.toString(0x000b), refreshSource.ordinal());
	}
	
	public static void reportPhysicalBtnClicked(PhysicalBtn physicalBtn) {
		
		// Logs the ordinal number rather than the constant's name.
		LogUtils.d(TAG, "physical btn clicked, key is: " + physicalBtn.ordinal());
		
		// 0x000c renders as key "12".
		Reporter.getInstance().report(2252, Integer.toString(0x000c), physicalBtn.ordinal());
	}
	
	/**
	 * The page type arrives as a plain int and is stored unchanged under "13". The URL is encoded
	 * under "1".
	 */
	public static void reportCloseBtnClickedDuring2DPageTo3D(String currentUrl, int App2dPageType) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(currentUrl)); 
		reportMap.put(Integer.toString(13), App2dPageType); //1- 首页，2- 视频，3- 应用，4- 我的

		Reporter.getInstance().report(2252, reportMap);
	}
	
	//首页访问、各区域点击，数据上报
	public static void reportHomePageEnter() {
		// 0x0065 is "101". The home-area click methods that follow each set their own flag key,
		// from "102" to "108", next to their detail fields.
		Reporter.getInstance().report(2252, Integer.toString(0x0065), 1 ); //首页访问
	}
	
	public static void reportHomePageVRResItemClick(String itemTitle, String itemUrl) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(itemTitle)); 
		// itemUrl is stored raw while the title is encoded; the flag key 0x0066 is "102".
		reportMap.put(Integer.toString(2), itemUrl);
		reportMap.put(Integer.toString(0x0066), 1); //VR资源条目点击
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportHomePageImageItemClick(String itemTitle, int itemId) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(itemTitle)); 
		// Image ids go under key "3" throughout this class, video ids under "4" and app item ids
		// under "5". The flag here is "103".
		reportMap.put(Integer.toString(3), itemId);
		reportMap.put(Integer.toString(0x0067), 1); //全景图条目点击
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportHomePagVideoItemClick(String itemTitle, int itemId) {
Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(itemTitle)); 
		// Video id under "4"; flag 0x0068 is "104".
		reportMap.put(Integer.toString(4), itemId);
		reportMap.put(Integer.toString(0x0068), 1); //视频条目点击
		
		Reporter.getInstance().report(2252, reportMap);
	}

	public static void reportMoreVideosBtnClicked() {
		// 0x0069 is key "105".
		Reporter.getInstance().report(2252, Integer.toString(0x0069), 1 ); //点击更多视频
	}
	
	public static void reportHomePagAppItemClick(String itemTitle, int itemId) {
Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(itemTitle)); 
		// App item id under "5"; flag 0x006a is "106".
		reportMap.put(Integer.toString(5), itemId);
		reportMap.put(Integer.toString(0x006a), 1); //应用条目点击
		
		Reporter.getInstance().report(2252, reportMap);
	}

	public static void reportMoreAppsBtnClicked() {
		// 0x006b is key "107".
		Reporter.getInstance().report(2252, Integer.toString(0x006b), 1 ); //点击更多应用
	}
	
	public static void reportHomePageNavigationSiteClick(String siteName) {
		// Key "108" carries the encoded site name rather than the flag value 1 used by its
		// neighbours.
		Reporter.getInstance().report(2252, Integer.toString(0x006c), encodeStrinInUTF8(siteName));  //首页导航网址点击
		
	}
	
	//热点网址点击
	public static void reportHotSiteItemClick(String strType, String strTitle, String strUrl) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// All three strings are encoded here, including the URL, unlike
		// reportHomePageVRResItemClick. The type goes under "109".
		reportMap.put(Integer.toString(0x006d), encodeStrinInUTF8(strType)); //推荐网址种类	字符串(part4, string, 必填)
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(strTitle)); //网址标题		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(2), encodeStrinInUTF8(strUrl)); //网址URL		字符串(part4, string, 必填)
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	//热门推荐点击
	public static void reportHotRecommendItemClick(String strType, String strTitle, int videoid) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Type under "110"; reportVRLiveItemClick builds the same shape under "111".
		reportMap.put(Integer.toString(0x006e), encodeStrinInUTF8(strType)); //推荐视频种类	字符串(part4, string, 必填)
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(strTitle)); //视频标题		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(4), videoid); //视频ID			整型(part4, string, 必填)
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	//VR直播点击
	public static void reportVRLiveItemClick(String strType, String strTitle, int videoid) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(0x006f), encodeStrinInUTF8(strType)); //推荐视频种类	字符串(part4, string, 必填)
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(strTitle)); //视频标题		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(4), videoid); //视频ID			整型(part4, string, 必填)
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	//精选全景图点击
	public static void reportPanoramicPicItemClick(String strType, String strTitle, int imgId) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Type under "112", with the image id under "3" instead of a video id.
		reportMap.put(Integer.toString(0x0070), encodeStrinInUTF8(strType)); //推荐全景图种类	字符串(part4, string, 必填)
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(strTitle)); //全景图标题		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(3), imgId); //图片ID			整型(part4, string, 必填)
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	//一排视频item点击
	public static void reportVideoItemClick(String strType, String strTitle, int videoid, int sortId) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(0x0071), encodeStrinInUTF8(strType)); //推荐视频种类	字符串(part4, string, 必填)
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(strTitle)); //视频标题		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(4), videoid); //视频ID			整型(part4, string, 必填)
		// 0x0012 renders as "18", the same key reportEnterVideoDetailPage uses for item order.
		reportMap.put(Integer.toString(0x0012), sortId); //条目顺序	整型(part4, string, 必填)
		
		Reporter.getInstance().report(2252, reportMap); //一排视频item点击		
	}
	
	//首页banner item 消息上报
	public static void reportBannerDisplayAll(int banner, String title, String subjectText) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Banner id under "114", display flag under "115", subject under "119". A null subjectText
		// becomes an empty string through encodeStrinInUTF8.
		reportMap.put(Integer.toString(0x0072), banner); //banner ID	整型(part4, string, 必填)
		reportMap.put(Integer.toString(0x0001), encodeStrinInUTF8(title)); //banner标题，隐藏的取那条？	字符串(part4, string, 必填)
		reportMap.put(Integer.toString(0x0073), 1);	//banner展示
		reportMap.put(Integer.toString(0x0077), encodeStrinInUTF8(subjectText)); //专题名称 为空时，值为”“ ，String part4	
		
		Reporter.getInstance().report(2252, reportMap);		
	}
	
	public static void reportBannerRecommendClickSite(int itemid, int bannerid, String strTitle, String url) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(0x0072), bannerid); //banner ID	整型(part4, string, 必填)
		// Item id under "116". This site variant has no subject key, unlike the picture and video
		// variants below.
		reportMap.put(Integer.toString(0x0074), itemid);	//banner item ID		整型(part4, string, 必填)
		reportMap.put(Integer.toString(0x0001), encodeStrinInUTF8(strTitle)); //标题		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(0x0002), encodeStrinInUTF8(url)); //URL			字符串(part4, string, 必填)
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportBannerRecommendClickPic(int itemid, int bannerid, String strTitle, int imgid, String subjectText) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(0x0072), bannerid); //banner ID	整型(part4, string, 必填)
		reportMap.put(Integer.toString(0x0074), itemid);	//banner item ID		整型(part4, string, 必填)
		
		reportMap.put(Integer.toString(0x0001), encodeStrinInUTF8(strTitle)); //标题			字符串(part4, string, 必填)
		// Image id under "3", so this differs from the video variant only in that key and its
		// value.
		reportMap.put(Integer.toString(0x0003), imgid); //图片ID		整型(part4, string, 必填)
		
		reportMap.put(Integer.toString(0x0077), encodeStrinInUTF8(subjectText)); //专题名称 为空时，值为”“     String part4	
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportBannerRecommendClickVideo(int itemid, int bannerid, String strTitle, int videoid, String subjectText) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(0x0072), bannerid); //banner ID	整型(part4, string, 必填)
		reportMap.put(Integer.toString(0x0074), itemid);	//banner item ID		整型(part4, string, 必填)
		
		reportMap.put(Integer.toString(0x0001), encodeStrinInUTF8(strTitle)); //标题			字符串(part4, string, 必填)
		// Video id under "4"; otherwise the keys match reportBannerRecommendClickPic.
		reportMap.put(Integer.toString(0x0004), videoid); //视频ID		整型(part4, string, 必填)	
		
		reportMap.put(Integer.toString(0x0077), encodeStrinInUTF8(subjectText)); //专题名称 为空时，值为”“      String part4	
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	//首页banner 点击上报
	public static void reportBannerClick(int itemid, String strTitle, String url) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Item id under "117", with title and URL both encoded.
		reportMap.put(Integer.toString(0x0075), itemid); //item id		整型(part4, string, 必填)
		reportMap.put(Integer.toString(0x0001), encodeStrinInUTF8(strTitle)); //banner标题		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(0x0002), encodeStrinInUTF8(url)); //url地址		字符串(part4, string, 必填)
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	/**
	 * Builds exactly the same map and event id as reportBannerClick, so the payloads of the two
	 * cannot be told apart.
	 */
	public static void reportBannerSubPageClick(int itemid, String strTitle, String url) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(0x0075), itemid); //item id		整型(part4, string, 必填)
		reportMap.put(Integer.toString(0x0001), encodeStrinInUTF8(strTitle)); //banner标题		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(0x0002), encodeStrinInUTF8(url)); //url地址		字符串(part4, string, 必填)
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportHomeTopicContentItemClick(String strTitle, int id, int topicId, String subjectText) {
		// Logs the raw title and subject before they are encoded for the map.
		LogUtils.d(TAG, String.format("reportHomeTopicContentItemClick strTitle=%s, id = %d, topicId=%d, topicSubject = %s", strTitle, id, topicId, subjectText));
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(0x0001), encodeStrinInUTF8(strTitle)); //条目标题		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(0x0004), id); //视频条目ID	 	字符串(part4, string, 必填)	
		reportMap.put(Integer.toString(0x0072), topicId); //所属区域		字符串(part4, string, 必填)
		reportMap.put(Integer.toString(0x0077), encodeStrinInUTF8(subjectText)); //专题名称	字符串(part4, String, 必填)		
		// Flag 0x0078 is key "120".
		reportMap.put(Integer.toString(0x0078), 1); //首页banner条目项	 	字符串(part4, string, 必填)	
		
		Reporter.getInstance().report(2252, reportMap);
	}

	public static void reportVideoPageEnter() {
		// 0x0079 is key "121".
		Reporter.getInstance().report(2252, Integer.toString(0x0079), 1);
	}
	
	public static void reportVideoType(int videoTag) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Tab id under "122", with the visit flag under "123".
		reportMap.put(Integer.toString(0x007a), videoTag); //视频tab ID	整型(part4,string ,必填)
		reportMap.put(Integer.toString(0x007b), 1); //VR视频页点击	整型(part4,string ,必填)
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportVideoTablayoutType(int videoTag) {
		// Sends only the tab id under "122", without reportVideoType's flag.
		Reporter.getInstance().report(2252, Integer.toString(0x007a), videoTag);
	}
	
	public static void reportVideoClick(ClickSource clickSource, String itemTitle, int itemId, VideoType tabType, String videoTag) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(itemTitle)); //条目标题
		reportMap.put(Integer.toString(4), itemId); //视频条目ID
		// tabType.ordinal() runs before the switch, so a null tabType throws NullPointerException
		// even when the click would not be reported.
		reportMap.put(Integer.toString(0x007a), tabType.ordinal()); //视频tab ID	 	字符串(part4, string, 必填)
		reportMap.put(Integer.toString(0x0080), encodeStrinInUTF8(videoTag)); //视频标签
		
		// 只有条目点击会上报
		switch (clickSource) {
			case ClickSource_VideoItem:
				reportMap.put(Integer.toString(0x007c), 1);
				Reporter.getInstance().report(2252, reportMap);
				break;
			default:
				break;
		}
	}
	
	public static void reportVideoTagSwitched(VideoType tabType, String videoTag) {
		LogUtils.d(TAG, "reportVideoTagSwitched: video tag" + videoTag);
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// The flag 0x0081 is "129", and the tag is encoded under "128".
		reportMap.put(Integer.toString(0x007a), tabType.ordinal()); //视频tab ID	 	字符串(part4, string, 必填)
		reportMap.put(Integer.toString(0x0080), encodeStrinInUTF8(videoTag)); //视频标签
		reportMap.put(Integer.toString(0x0081), 1); //视频标签	 点击次数	整型(part4, string, 必填)	
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportEnterVideoDetailPage(String title, int vid, String brandSource, int pageSource, int item, VideoType videoTab, String tag) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Key "130" marks the visit. Keys 16, 17 and 18 below are written in decimal; pageSource
		// and item are sent unchanged.
		reportMap.put(Integer.toString(0x0082), 1); //视频详情页访问	 	字符串(part4, string, 必填)
		//Video refer data
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(title)); //条目标题	 	字符串(必填)
		reportMap.put(Integer.toString(4), vid); //视频ID
		reportMap.put(Integer.toString(16), encodeStrinInUTF8(brandSource)); //大牌，两行视频区域，多列
		reportMap.put(Integer.toString(17), pageSource); //页来源(0:home, 1: brand page)
		reportMap.put(Integer.toString(18), item); //条目顺序
		//tag refer data
		reportMap.put(Integer.toString(0x007a), videoTab.ordinal()); //视频tab ID
		reportMap.put(Integer.toString(0x0080), encodeStrinInUTF8(tag)); //视频标签
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportAppPageEnter() {
		// 0x008d is key "141".
		Reporter.getInstance().report(2252, Integer.toString(0x008d), 1); //应用首页访问
	}
	
	public static void reportAppMode(AppMode tabType, ViewPageEnterType viewPageEnterType) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Tab ordinal under "142" and enter-type ordinal under "143".
		reportMap.put(Integer.toString(0x008e), tabType.ordinal()); //应用tab ID
		reportMap.put(Integer.toString(0x008f), viewPageEnterType.ordinal()); //进入方式
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	/**
	 * Writes the same two keys as reportAppMode but takes plain ints, so values are stored without
	 * any enum mapping.
	 */
	public static void reportAppTablayoutType(int appTag, int viewPagEnterType) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(0x008e), appTag);
		reportMap.put(Integer.toString(0x008f), viewPagEnterType);
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportAppItemClick(String itemTitle, int itemId, AppMode tabType) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(itemTitle)); //条目标题
		reportMap.put(Integer.toString(5), itemId); //应用条目ID
		reportMap.put(Integer.toString(0x008e), tabType.ordinal()); //应用tab ID
		// Flag 0x0090 is key "144".
		reportMap.put(Integer.toString(0x0090), 1); //应用条目点击
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportAppItemBtnClick(AppItemBtnType btnType, AppItemClickSource clickSource, String itemTitle, int itemId, AppMode tabType) {
		// Logs the AppMode constant's name, not the ordinal that is sent.
		LogUtils.d(TAG, "appMode = " + tabType);
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(itemTitle)); //条目标题
		reportMap.put(Integer.toString(5), itemId); //应用条目ID
		reportMap.put(Integer.toString(0x008e), tabType.ordinal()); //应用tab ID
		
		String postFix = "";
		// Every AppItemBtnType constant has a case, so postFix is always one of "145" to "148"
		// here.
		switch (btnType) {
			case AppItemBtnType_Download:
				postFix = Integer.toString(0x0091);
				break;
			case AppItemBtnType_Install:
				postFix = Integer.toString(0x0092);
				break;
			case AppItemBtnType_Run:
				postFix = Integer.toString(0x0093);
				break;
			case AppItemBtnType_Pause:
				postFix = Integer.toString(0x0094);
				break;
		}
		// Stores the click source under the chosen key; for example Install from AppDetailPage
		// produces "146" = 2.
		reportMap.put(postFix, clickSource.ordinal());
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportAppDetailPageBackClick(String itemTitle, int itemId, int tabType, BackMode backType) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(itemTitle)); //条目标题
		reportMap.put(Integer.toString(5), itemId); //应用条目ID
		// tabType is a raw int here under "142", whereas the other app methods send an AppMode
		// ordinal under that key.
		reportMap.put(Integer.toString(0x008e), tabType); //应用tab ID
		reportMap.put(Integer.toString(0x0095), backType.ordinal()); //返回方式
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportDownloadSpeed(int speed, int vid, String brandSource, int pageSource, int item) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Sends only two keys: "5001" for speed and "4" for the video id. The three methods after
		// this one follow the same pattern with keys "5002", "5003" and "5004".
		reportMap.put(Integer.toString(0x1389), speed);
		reportMap.put(Integer.toString(4), vid); //视频ID
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportDragTimeLength(int length, int vid, String brandSource, int pageSource, int item) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(4), vid); //视频ID
		// 0x138a is key "5002".
		reportMap.put(Integer.toString(0x138a), length);
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportCostTimeForFirstFrame(int time, int vid, String brandSource, int pageSource, int item) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(4), vid); //视频ID
		// 0x138b is key "5003".
		reportMap.put(Integer.toString(0x138b), time);
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportVideoDragCompleteCostTime(int length, int vid, String brandSource, int pageSource, int item) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(4), vid); //视频ID
		// 0x138c is key "5004".
		reportMap.put(Integer.toString(0x138c), length);
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportMinePageEnter() {
		// 0x00a1 is key "161".
		Reporter.getInstance().report(2252, Integer.toString(0x00a1), 1); //我的页访问	
	}

	public static void reportCachedVideoCount(ClassifyCachedVideoCountTime time, int videoCount) {
		String postFix = "";
		// Startup gives key "162" and Enter_CachePage gives "163". Default matches no case, so
		// postFix stays as initialised.
		switch (time) {
			case ClassifyCachedVideoCountTime_Startup:
				postFix = Integer.toString(0x00a2);
				break;
			case ClassifyCachedVideoCountTime_Enter_CachePage:
				postFix = Integer.toString(0x00a3);
				break;
		}
		Reporter.getInstance().report(2252, postFix, videoCount);
	}
	
	public static void reportCacheOfflineWifiEnableStatus(boolean enabled) {		
		// true is sent as 1 and false as 2, never 0, under key "164".
		Reporter.getInstance().report(2252, Integer.toString(0x00a4), enabled?1:2);
	}
	
	public static void reportCacheOfflineWifiBtnClicked(boolean enabled) {		
		// Uses the same 1/2 encoding under key "165".
		Reporter.getInstance().report(2252, Integer.toString(0x00a5), enabled?1:2);
	}
	
	public static void reportMinePageBtnClick(MinePageBtnType btnType) {
		String postFix = "";
		// All nine constants have a case and the value is always 1. For example, Feedback gives
		// 0x00b3 = "179" and GlassShoppingMall gives 0x0407 = "1031". Self_Classify_Screen_size
		// gives "171", the key reportSelfCalibrateScreenSize also sets.
		switch (btnType) {
			case MinePageBtnType_Glass_Calibration:
				postFix = Integer.toString(0x00a6);
				break;
			case MinePageBtnType_Phone_Setting:
				postFix = Integer.toString(0x00a9);
				break;
			case MinePageBtnType_Self_Classify_Screen_size:
				postFix = Integer.toString(0x00ab);
				break;
			case MinePageBtnType_Usage_Help:
				postFix = Integer.toString(0x00ae);
				break;
			case MinePageBtnType_About_Us:
				postFix = Integer.toString(0x00af);
				break;
			case MinePageBtnType_Feedback:
				postFix = Integer.toString(0x00b3);
				break;
			case MinePageBtnType_Forum:
				postFix = Integer.toString(0x00b0);
				break;
			case MinePageBtnType_Update:
				postFix = Integer.toString(0x00b1);
				break;
			case MinePageBtnType_GlassShoppingMall:
				postFix = Integer.toString(0x0407);
				break;
		}
		Reporter.getInstance().report(2252, postFix, 1);
	}
	
	public static void reportGlassName(String glassName, GlassCalibrationTime time) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// The encoded glass name goes under "167" and the time ordinal under "168".
		reportMap.put(Integer.toString(0x00a7), encodeStrinInUTF8(glassName)); 
		reportMap.put(Integer.toString(0x00a8), time.ordinal());
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportScreenSize(String screenSize) {
		// The screen size string is stored raw under "170", without encoding.
		Reporter.getInstance().report(2252, Integer.toString(0x00aa), screenSize);
	}
	
	public static void reportSelfCalibrateScreenSize(String horizontalSize, String verticalSize) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Key "171" is set to 1. The two sizes go raw under "172" and "173".
		reportMap.put(Integer.toString(0x00ab), 1); 
		reportMap.put(Integer.toString(0x00ac), horizontalSize);
		reportMap.put(Integer.toString(0x00ad), verticalSize);
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportMinePageFeedbackContent(int contentType, String feedback) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
    	// Content type under "180"; feedback is encoded under "178".
    	reportMap.put(Integer.toString(0x00b4), contentType); 
        reportMap.put(Integer.toString(0x00b2), encodeStrinInUTF8(feedback));

        Reporter.getInstance().report(2252, reportMap);
	}

	//首页Topic模块内容展示
	public static void reportHomePageModuleItemDisplay(int moduleId, String moduleTitle) {
		LogUtils.d(TAG, String.format("reportHomePageModuleItemDisplay: title=%s,id=%d,", moduleTitle, moduleId));
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		reportMap.put(Integer.toString(0x0077), encodeStrinInUTF8(moduleTitle)); //专题名称
		reportMap.put(Integer.toString(0x0072), moduleId); //所属区域	id
		// Key 0x044d is "1101". reportHomeModuleShow sets the same flag and adds the module name
		// under "1".
		reportMap.put(Integer.toString(0x044d), 1); //展示一次上报
		
		Reporter.getInstance().report(2252, reportMap);
    }
	
	public static void reportEnterGlassSelectPage(int pageFrom) { 
		// 0x00c1 is key "193"; pageFrom is sent as passed.
		Reporter.getInstance().report(2252, Integer.toString(0x00c1), pageFrom);
	}
	
	public static void reportLoginAction(int platform) {
		// Flag "1029" = 1 and platform under "1043", sent together as two pairs.
		Reporter.getInstance().report(2252, Integer.toString(0x0405), 1, Integer.toString(0x0413), platform);
	}
	
	public static void reportLoginResult(boolean result) {
		// true is sent as 1 and false as 0, unlike the 1/2 encoding of the wifi status methods.
		Reporter.getInstance().report(2252, Integer.toString(0x0406), result?1:0);
	}
	
	public static void reportShareResult(ShareDestination destination, int shareSource, String title, ShareResult shareResult) {
				
		// title is passed raw, not encoded. Enum values go as ordinals under "1604" and "1606",
		// and shareSource as a plain int under "1605".
		Reporter.getInstance().report(2252, 
				        Integer.toString(0x0644), destination.ordinal(), 
						Integer.toString(0x0645), shareSource,
						Integer.toString(0x0647), title,
						Integer.toString(0x0646), shareResult.ordinal());
	}
	
	public static void reportShareCancel(int shareScource) {
		
		// 0x0648 is key "1608".
		Reporter.getInstance().report(2252, Integer.toString(0x0648), shareScource);
	}
	
	public static void reportShare(ShareSource shareSource, String title, String itemTitle, int itemID, int CategoryId) {
		// Flag "1601" = 1 and source ordinal under "1602". The title is raw under "1607", the item
		// title is encoded under "1", the item id goes under "4", and CategoryId under decimal 24.
		Reporter.getInstance().report(2252, 
				Integer.toString(0x0641), 1,
				Integer.toString(0x0642), shareSource.ordinal(),
				Integer.toString(0x0647), title,
				Integer.toString(1), encodeStrinInUTF8(itemTitle),
				Integer.toString(4), itemID,
				Integer.toString(24), CategoryId);
	}

	public static void reportRecommendClick(int resTypeSo, int resTypeRe, int positionRe, int scoreIDRe, String itemTitle, int itemId) {
		    // This and reportRecommendShow send the same keys ("1702", "1701", "1723", "1724",
		    // "1", "4") and differ only in the flag: "1721" here, "1720" there.
		    Reporter.getInstance().report(2252,
					Integer.toString(0x06b9), 1,
					Integer.toString(0x06a6), resTypeSo,
					Integer.toString(0x06a5), resTypeRe,
					Integer.toString(0x06bb), positionRe,
					Integer.toString(0x06bc), scoreIDRe,
					Integer.toString(1), encodeStrinInUTF8(itemTitle),
					Integer.toString(4), itemId);
	}

	public static void reportRecommendShow(int resTypeSo, int resTypeRe, int positionRe, int scoreIDRe, String itemTitle, int itemId) {
		    Reporter.getInstance().report(2252,
					Integer.toString(0x06b8), 1,
					Integer.toString(0x06a6), resTypeSo,
					Integer.toString(0x06a5), resTypeRe,
					Integer.toString(0x06bb), positionRe,
					Integer.toString(0x06bc), scoreIDRe,
					Integer.toString(1), encodeStrinInUTF8(itemTitle),
					Integer.toString(4), itemId);
	}

	
	//VR体验值上报
	public static void reportGyroCalibrationResult(int result) {
		// Result under key "3" of event 2253.
		Reporter.getInstance().report(2253, Integer.toString(3), result);
	}
	
	public static void report3DPerformanceData(float cpuCost, float memCost, int avgFPS, int minFPS, int maxFPS, int sceneId) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// float arguments are autoboxed to Float values in the map. The keys 0x04 to 0x09 are "4"
		// to "9".
		reportMap.put(Integer.toString(0x04), cpuCost); 
		reportMap.put(Integer.toString(0x05), memCost);
		reportMap.put(Integer.toString(0x06), avgFPS);
		reportMap.put(Integer.toString(0x07), minFPS);
		reportMap.put(Integer.toString(0x08), maxFPS);
		reportMap.put(Integer.toString(0x09), sceneId);
		
		Reporter.getInstance().report(2253, reportMap);
	}
	
	//消息推送上报
	public static void reportPushMessageArrived(String title) {
		// The push events use event 2254 with key "1" for arrival, "2" for click and "3" for a
		// click while in front, each carrying the encoded title.
		Reporter.getInstance().report(2254, Integer.toString(1), encodeStrinInUTF8(title));
	}
	
	public static void reportPushMessageClicked(String title) {
		Reporter.getInstance().report(2254, Integer.toString(2), encodeStrinInUTF8(title));
	}
	
	public static void reportPushMessageClickedWithAppInFront(String title) {
		Reporter.getInstance().report(2254, Integer.toString(3), encodeStrinInUTF8(title));
	}
	
	//品牌界面类型展示
	public static void reportBrandZoneTypesDisplay() {
		// 0x03e9 is key "1001".
		Reporter.getInstance().report(2252, Integer.toString(0x03e9), 1);
	}
	
	//品牌界面类型点击
	public static void reportBrandZoneTypeClick(String ZoneName) {
		// Flag "1002" plus the encoded zone name under "1".
		Reporter.getInstance().report(2252, 
				Integer.toString(0x03ea), 1,
				Integer.toString(1), encodeStrinInUTF8(ZoneName));
	}
	
	//品牌专区类型详情展示	  
	public static void reportBrandZoneTypeDetailsDisplay(int pagePosition, String ZoneName) {
		// Flag "1011", page position under "1012" and encoded zone name under "1".
		Reporter.getInstance().report(2252, 
				Integer.toString(0x03f3), 1,
				Integer.toString(0x03f4), pagePosition,
				Integer.toString(1), encodeStrinInUTF8(ZoneName));		
	}
	
	//品牌专区类型详情点击
	public static void reportBrandZoneTypeDetailClick(String title, int videoid) {
		// Flag "1013" with the encoded title and the video id under "4".
		Reporter.getInstance().report(2252, 
				Integer.toString(0x03f5), 1,
				Integer.toString(1), encodeStrinInUTF8(title),
				Integer.toString(4), videoid);	
	}
	
	//更新界面数据上报
	public static void reportUpdate(String fromVersion, String toVersion, int updateResult) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Version strings are stored raw under event 2255 with the result under "3".
		reportMap.put(Integer.toString(0x01), fromVersion);
		reportMap.put(Integer.toString(0x02), toVersion);
		reportMap.put(Integer.toString(0x03), updateResult);
		
		Reporter.getInstance().report(2255, reportMap);
	}
	
	//APP退出界面上报
	public static void reportExit(int action) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Key "1" is fixed to 1 and the action goes under "2" of event 2256.
		reportMap.put(Integer.toString(0x01), 1);
		reportMap.put(Integer.toString(0x02), action);
		
		Reporter.getInstance().report(2256, reportMap);
	}
	
	//APP本地视频个数上报
	public static void reportLocalVideoCount(int videoCount) //只上报个数
	{
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// This overload sends only the count under 0xbe = "190".
		reportMap.put(Integer.toString(0xbe), videoCount);
		
		Reporter.getInstance().report(2252, reportMap);	
	}
	
	public static void reportLocalVideoCount(String filePath, int videoCount)
	{
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// The path is encoded under "191" and the count goes under "192".
		reportMap.put(Integer.toString(0xbf), encodeStrinInUTF8(filePath));
		reportMap.put(Integer.toString(0xc0), videoCount);
		
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportLocalVideoClick() //本地视频点击
	{
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// 0x0408 is key "1032".
		reportMap.put(Integer.toString(0x0408), 1);
		
		Reporter.getInstance().report(2252, reportMap);	
	}


	public static void reportHomeModuleShow(int moduleId, String moduleName, String name) {
	Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Sets the same "1101" flag as reportHomePageModuleItemDisplay, with the module name under
		// "1" and the name under "119".
		reportMap.put(Integer.toString(0x044d), 1); 
		reportMap.put(Integer.toString(1), encodeStrinInUTF8(moduleName));
		reportMap.put(Integer.toString(0x0072), moduleId);
		reportMap.put(Integer.toString(0x0077), encodeStrinInUTF8(name));
		
		Reporter.getInstance().report(2252, reportMap);
	}


	//新云分享剪切板上报
	public static void reportShareResItemClick() {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Each event-2257 method adds BaseApplication.getCUID() under "103" next to its own flag;
		// this one uses "101".
		reportMap.put(Integer.toString(0x65), 1);
		reportMap.put(Integer.toString(0x67), BaseApplication.getCUID());
		Reporter.getInstance().report(2257, reportMap);
	}
	
	public static void reportShareResFragmentDisplay() {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// The flag here is "102".
		reportMap.put(Integer.toString(0x66), 1); 
		reportMap.put(Integer.toString(0x67), BaseApplication.getCUID()); 
		Reporter.getInstance().report(2257, reportMap);
	}
	
	public static void reportShareResDecodeBtnClick(String resKey, long timestampSinceClipboardCaptured) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// 0x067 and 0x67 are the same number, so this is key "103", like the sibling methods.
		reportMap.put(Integer.toString(0x067), BaseApplication.getCUID()); 
		reportMap.put(Integer.toString(0x68), resKey);
		reportMap.put(Integer.toString(0x69), 1);
		// The long timestamp goes in boxed as a Long under "106"; resKey is raw under "104".
		reportMap.put(Integer.toString(0x6a), timestampSinceClipboardCaptured); 
		Reporter.getInstance().report(2257, reportMap);
	}
	
	public static void reportDownloadShareRes() {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// Flag 0x6b is key "107".
		reportMap.put(Integer.toString(0x6b), 1);
		reportMap.put(Integer.toString(0x67), BaseApplication.getCUID()); 
		Reporter.getInstance().report(2257, reportMap);
	}
	
	public static void reportSearchBarClick(TabType tabType) {
		// Sends tab ordinal+1 under "6" and 1 under 0x1a = "26".
		Reporter.getInstance().report(2252, 
				Integer.toString(0x06), tabType.ordinal() + 1,
				Integer.toString(0x1a), 1);
	}
	
	public static void reportLoadNewFeeds() {
		// Key "11" with value 1, the same key reportRefresh fills with a RefreshSource ordinal.
		Reporter.getInstance().report(2252, 
				Integer.toString(0x0b), 1);
	}
	
	public static void reportEnterHotSite() {
		// 0x97 is key "151".
		Reporter.getInstance().report(2252, 
				Integer.toString(0x97), 1);
	}
	
	public static void reportFeedClick(int itemId, String resId, int resType) {
		// Click flag "1102", item id "21", raw resId "22" and resType "24".
		Reporter.getInstance().report(2252, 
				Integer.toString(0x044e), 1,
				Integer.toString(0x15), itemId,
				Integer.toString(0x16), resId,
				Integer.toString(0x18), resType);
	}
	
	public static void reportFeedDisplay(int itemId) {
		// Display flag "1103" with only the item id under "21".
		Reporter.getInstance().report(2252, 
				Integer.toString(0x044f), 1,
				Integer.toString(0x15), itemId);
	}
	
	public static void reportFeedContentClick(int itemId, String resId, int location, int resType, int type, String title, int pos, int from) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
    	// Click flag "1104". Location goes under "23", type under "25", the encoded title under
    	// "1", pos under "27" and from under "28".
    	reportMap.put(Integer.toString(0x0450), 1); 
        reportMap.put(Integer.toString(0x15), itemId);
        reportMap.put(Integer.toString(0x16), resId);
        reportMap.put(Integer.toString(0x17), location);
        reportMap.put(Integer.toString(0x18), resType);
        reportMap.put(Integer.toString(0x19), type);
        reportMap.put(Integer.toString(0x01), encodeStrinInUTF8(title));
        reportMap.put(Integer.toString(0x1b), pos);
        reportMap.put(Integer.toString(0x1c), from);

        Reporter.getInstance().report(2252, reportMap);
	}

	public static void reportBannerFeedContentClick(int itemId, String resId, int location,int resType, int pos,String title, int pageFrom, int from) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		reportMap.put(Integer.toString(0x0450), 1);
		reportMap.put(Integer.toString(0x15), itemId);
		reportMap.put(Integer.toString(0x16), resId);
		reportMap.put(Integer.toString(0x17), location);
		reportMap.put(Integer.toString(0x18), resType);
		// The type is fixed to 4 under "25". pos moves to "1106", and "27" holds pageFrom instead
		// of pos.
		reportMap.put(Integer.toString(0x19), 4);
		reportMap.put(Integer.toString(0x0452), pos);
		reportMap.put(Integer.toString(0x01), encodeStrinInUTF8(title));
		reportMap.put(Integer.toString(0x1b), pageFrom);
		reportMap.put(Integer.toString(0x1c), from);
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportFeedContentDisplay(int itemId, String resId, int location, int resType, int type, String title, int pos, int from) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
    	// Display flag "1105"; otherwise the same keys as reportFeedContentClick.
    	reportMap.put(Integer.toString(0x0451), 1); 
        reportMap.put(Integer.toString(0x15), itemId);
        reportMap.put(Integer.toString(0x16), resId);
        reportMap.put(Integer.toString(0x17), location);
        reportMap.put(Integer.toString(0x18), resType);
        reportMap.put(Integer.toString(0x19), type);
        reportMap.put(Integer.toString(0x01), encodeStrinInUTF8(title));
        reportMap.put(Integer.toString(0x1b), pos);
        reportMap.put(Integer.toString(0x1c), from);

        Reporter.getInstance().report(2252, reportMap);
	}

	public static void reportBannerFeedContentDisplay(int itemId, String resId,int location, int resType, int pos,String title, int pageFrom, int from) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		// Display counterpart of reportBannerFeedContentClick, with the same fixed type 4 and the
		// same key layout.
		reportMap.put(Integer.toString(0x0451), 1);
		reportMap.put(Integer.toString(0x15), itemId);
		reportMap.put(Integer.toString(0x16), resId);
		reportMap.put(Integer.toString(0x17), location);
		reportMap.put(Integer.toString(0x18), resType);
		reportMap.put(Integer.toString(0x19), 4);
		reportMap.put(Integer.toString(0x0452), pos);
		reportMap.put(Integer.toString(0x01), encodeStrinInUTF8(title));
		reportMap.put(Integer.toString(0x1b), pageFrom);
		reportMap.put(Integer.toString(0x1c), from);
		Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportPullLeftEnd(int pageFrom) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
    	// Flag "1108" with pageFrom under "21", the key the feed methods use for item id.
    	reportMap.put(Integer.toString(0x0454), 1); 
        reportMap.put(Integer.toString(0x15), pageFrom);

        Reporter.getInstance().report(2252, reportMap);
	}
	
	public static void reportPullLeftRefresh(int pageFrom) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
    	// Flag "1109", with the same pageFrom key as reportPullLeftEnd.
    	reportMap.put(Integer.toString(0x0455), 1); 
        reportMap.put(Integer.toString(0x15), pageFrom);

        Reporter.getInstance().report(2252, reportMap);
	}

	/**
	 * Forwards a report described in JSON. For example, {"cmdid":2252,"cmdkey":{"101":1}} sends
	 * event 2252 with key "101" = 1. A null reportObj throws NullPointerException at the first
	 * optInt.
	 */
	public static void javasriptDoreport(JSONObject reportObj) {
		Map<String, Object> reportMap = new HashMap<String, Object>();
		
		// optInt returns 0 when "cmdid" is missing or cannot be read as a number, so such a report
		// goes out with event id 0.
		int cmdid = reportObj.optInt("cmdid");
		// reportObj must contain a "cmdkey" object. optJSONObject returns null otherwise, and
		// the report is then dropped without sending anything.
		JSONObject cmdkey = reportObj.optJSONObject("cmdkey");
		if (cmdkey == null) {
			return;
		}
		Iterator<String> sIterator = cmdkey.keys();
		while(sIterator.hasNext()) {
			final String key = sIterator.next();
			// Each value is read as an int. A string such as "5" becomes 5, 2.7 is truncated to 2,
			// and anything that cannot be read as a number becomes 0.
			final int value = cmdkey.optInt(key);
			// Keys are copied verbatim from the JSON. Unlike the other methods, they are not built
			// with Integer.toString.
			reportMap.put(key, value);
		}
		Reporter.getInstance().report(cmdid, reportMap);
	}

	public static void reportShowTopicFilm(int position) {
		Map<String, Object> reportMap = new HashMap<String, Object>();

		// Display flag "1501" with position under "1503".
		reportMap.put(Integer.toString(0x05dd), 1);
		reportMap.put(Integer.toString(0x05df), position);

		Reporter.getInstance().report(2252, reportMap);
	}

	public static void reportTopicFilmClick() {
		Map<String, Object> reportMap = new HashMap<String, Object>();

		// Click flag 0x05de is key "1502".
		reportMap.put(Integer.toString(0x05de), 1);

		Reporter.getInstance().report(2252, reportMap);
	}
}
