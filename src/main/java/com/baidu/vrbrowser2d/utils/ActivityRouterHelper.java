/*
 * Routes app links to screens. A Uri with the heichaapp scheme is resolved by its host to an
 * activity class, its query parameters are copied into a Bundle of extras, and that activity is
 * started in a new task. Any other Uri is opened as a page in WebViewActivity. Every overload
 * funnels into navigate(Context, Uri, Bundle), which builds on the WebViewActivity overload for
 * non-heichaapp links. The host picks a switch case that fills extras and may choose the class
 * itself, otherwise classMap supplies it; the webvr host instead posts a UnityEntryEvent to an
 * Activity, found by reflection when the context is not one.
 */
package com.baidu.vrbrowser2d.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.HeartbeatModels;
import com.baidu.vrbrowser2d.ui.app.AppDetailActivity;
import com.baidu.vrbrowser2d.ui.brandzone.BrandTypeDetailActivity;
import com.baidu.vrbrowser2d.ui.brandzone.BrandTypeActivity;
import com.baidu.vrbrowser2d.ui.home.grid.FilmGridActivity;
import com.baidu.vrbrowser2d.ui.home.grid.PicGridActivity;
import com.baidu.vrbrowser2d.ui.home.grid.SiteGridActivity;
import com.baidu.vrbrowser2d.ui.home.topicfilm.TopicFilmActivity;
import com.baidu.vrbrowser2d.ui.home.grid.VideoGridActivity;
import com.baidu.vrbrowser2d.ui.home.grid.ZhiboGridActivity;
import com.baidu.vrbrowser2d.ui.feeds.history.HistoryFeedsActivity;
import com.baidu.vrbrowser2d.ui.hotvideoip.HotVideoIPActivity;
import com.baidu.vrbrowser2d.ui.landscape.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoActivity;
import com.baidu.vrbrowser2d.ui.mine.PhoneSettingActivity;
import com.baidu.vrbrowser2d.ui.mine.about.AboutActivity;
import com.baidu.vrbrowser2d.ui.mine.deviceadjust.DeviceAdjustActivity;
import com.baidu.vrbrowser2d.ui.mine.feedback.FeedbackActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GuideGlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.login.LoginActivity;
import com.baidu.vrbrowser2d.ui.search.SearchActivity;
import com.baidu.vrbrowser2d.ui.unity.UnityEntryEvent;
import com.baidu.vrbrowser2d.ui.video.VideoCacheActivity;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ActivityRouterHelper {

    private static final String TAG = "Navigate Router";


    /**
     * Fallback table from a heichaapp host to the activity it opens, consulted after the switch
     * unless the destActivity case ran; hosts such as bottomTab and destActivity are absent here,
     * so they open nothing through it. Built once with an anonymous HashMap subclass and never
     * changed afterwards.
     */
    private static Map<String, Class> classMap = new HashMap<String, Class>() {
        {
            put("hotvideoip", HotVideoIPActivity.class);
            put("webview", WebViewActivity.class);
            put("webvr", LandscapeSwitchGuideActivity.class);
            put("video", VideoPreviewDetailActivity.class);

            put("hotvideo", TopicFilmActivity.class);
            put("picture", PicGridActivity.class);
            put("film", FilmGridActivity.class);
            put("brand", BrandTypeActivity.class);
            put("brandDetail",BrandTypeDetailActivity.class);
            put("appDetail",AppDetailActivity.class);
            put("historyfeed", HistoryFeedsActivity.class);
        }
    };

    private static Map<String,Class> destActivityMap = new HashMap<String,Class>(){
        {
            put("SiteGridActivity",SiteGridActivity.class);
            put("VideoGridActivity",VideoGridActivity.class);
            put("ZhiboGridActivity", ZhiboGridActivity.class);
            put("PicGridActivity",PicGridActivity.class);
            put("FilmGridActivity",FilmGridActivity.class);

            put("GuideGlassSelectActivity",GuideGlassSelectActivity.class);
            put("GlassSelectActivity",GlassSelectActivity.class);
            put("DeviceAdjustActivity",DeviceAdjustActivity.class);
            put("PhoneSettingActivity",PhoneSettingActivity.class);
            put("AboutActivity",AboutActivity.class);
            put("FeedbackActivity",FeedbackActivity.class);
            put("LocalVideoActivity",LocalVideoActivity.class);
            put("VideoCacheActivity",VideoCacheActivity.class);
            put("SearchActivity", SearchActivity.class);
            put("LoginActivity",LoginActivity.class);
        }
    };



    /**
     * A null or empty string is ignored before parsing; otherwise it continues with no extra
     * bundle.
     */
    public static void navigate(Context context, String destUrl) {

        if (destUrl == null || destUrl.isEmpty()) {
            return;
        }

        Uri uri = Uri.parse(destUrl);
        navigate(context, uri, null);
    }

    public static void navigate(Context context, Uri uri) {

        navigate(context, uri, null);
    }

    /**
     * Does nothing for a null context or uri, and a non-heichaapp uri always goes to the web view
     * branch below.
     */
    public static void navigate(Context context, Uri uri, Bundle bundle) {

        if (context == null || uri == null) {
            return;
        }

        LogUtils.d(TAG, "Uri: " + uri.toString());

        // The scheme test is case-sensitive, so only the exact lowercase scheme takes the routing
        // branch.
        if (uri.getScheme() != null && uri.getScheme().equals("heichaapp")) {


            // Extras are gathered in a fresh Bundle so that the caller's bundle is not changed by
            // the keys added below.
            Bundle localBundle = new Bundle();
            if (bundle != null) {
                localBundle.putAll(bundle);
            }

            // Set only by destActivity so an unmatched name does not fall through to the classMap
            // lookup.
            boolean directNavigate = false;

            Class<?> toClazz = null;
            Intent intent = new Intent();
            String hostName = uri.getHost();
            if (hostName == null) {
                return;
            }

            // The host match here ignores case but the switch below does not, and the cloud config
            // can turn a 2D web view request into the webvr path.
            if(hostName.compareToIgnoreCase("webview") == 0){
                if(HeartbeatModels.sCloudGlobalConfigHandler.getWebviewDisable2DConfig())
                {
                    hostName = "webvr";
                }
            }

            // A case either adds extras and leaves toClazz null for the classMap lookup, or
            // chooses the class, or handles the link itself and returns.
            switch (hostName) {

                case "webview":
                {
                    String url = uri.getQueryParameter("url");
                    if (url != null) {
                        localBundle.putString("viewUrl", url);
                    }
                }
                break;

                case "webvr":
                {
                    String url = uri.getQueryParameter("url");
                    String title = uri.getQueryParameter("name");

                    JsonObject params = new JsonObject();
                    params.addProperty("scene", "SiteScene");
                    params.addProperty("siteurl", (url != null) ? url : "");
                    params.addProperty("sitetitle", (title != null) ? title : "");
                    localBundle.putString("param", params.toString());
                    localBundle.putInt("activityFrom", 1);
                    localBundle.putString("titleFrom", (title != null) ? title : "");
                    // An Activity context gets the event directly; webvr then ends here without
                    // starting anything.
                    if (context instanceof Activity) {
                        EventBus.getDefault().post(new UnityEntryEvent((Activity) context, localBundle));
                        return;
                    }
                    // With no Activity found, the case breaks, so classMap maps webvr to
                    // LandscapeSwitchGuideActivity, which is started with the same extras.
                    Activity activity = getActivity(context);
                    if (activity != null) {
                        EventBus.getDefault().post(new UnityEntryEvent(activity, localBundle));
                        return;
                    }
                }
                break;

                case "hotvideoip": {
                    String id = uri.getQueryParameter("id");
                    String subject = uri.getQueryParameter("subject");
                    if (id != null) {
                        localBundle.putString("hotvideoIpType", id);
                    }
                    if (subject != null) {
                        localBundle.putString("hotvideoIpSubject", subject);
                    }
                }
                break;

                case "brand":
                case "hotvideo":
                case "picture":
                case "film": {
                    String id = uri.getQueryParameter("id");
                    if (!TextUtil.isNullOrEmptyWithTrim(id)) {
                        localBundle.putString("topic_id", id);
                    }
                }
                break;

                case "historyfeed": {
                    String type = uri.getQueryParameter("type");
                    if (!TextUtil.isNullOrEmptyWithTrim(type)) {
                        // The type must be a decimal integer; unlike the appDetail and video
                        // cases, parseInt's NumberFormatException is not caught here.
                        localBundle.putInt("type", Integer.parseInt(type));
                    }
                }
                break;

                case "appDetail": {
                    try {
                        // A missing id makes parseInt throw NumberFormatException, which is
                        // caught, so the activity still opens without appId.
                        int id = Integer.parseInt(uri.getQueryParameter("id"));
                        localBundle.putInt("appId",id);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
                break;

                case "video":
                {
                    String id = uri.getQueryParameter("id");
                    if (!TextUtil.isNullOrEmptyWithTrim(id)) {
                        try {
                            int videoId = Integer.parseInt(id);
                            localBundle.putInt("videoId", videoId);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;

                case "bottomTab": {
                    String name = uri.getQueryParameter("name");
                    if (name != null && !name.isEmpty()) {
                        // Inside MainActivity only the tab changes; nothing is started because
                        // classMap has no bottomTab entry.
                        if (context instanceof MainActivity) {
                            MainActivity activity = (MainActivity) context;
                            activity.switchToTabByName(name);
                        } else {
                            // From any other context MainActivity is brought up with the whole
                            // link in pushNavigationUrl; SINGLE_TOP reuses a MainActivity already
                            // on top of its task.
                            intent.setClass(context, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("pushNavigationUrl", uri.toString());
                            context.startActivity(intent);
                            return;
                        }
                    }
                }
                break;

                case "brandDetail": {
                    String brandType = uri.getQueryParameter("brandType");
                    // brandType is stored even when absent, as a null string.
                    localBundle.putString("brandType", brandType);
                    localBundle.putInt("activityFrom", 1);
                    //跳转新activity
                }
                break;

                case "destActivity": {
                    // Set before the lookup, so even a null name blocks the classMap fallback.
                    directNavigate = true;
                    String name = uri.getQueryParameter("name");
                    if(name != null)
                        toClazz = destActivityMap.get(name);
                }break;

                default:
                {
                    if(TextUtils.isEmpty(hostName)){
                        break;
                    }
                    try {
                        // Any exception, such as an unknown class name, is caught and logged,
                        // leaving toClazz null so classMap is tried with the host.
                        toClazz = Class.forName(hostName);
                        // A class named by the link opens only when it is an activity open to other apps.
                        if (!isExportedActivity(context, toClazz)) {
                            toClazz = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            if(!directNavigate && toClazz == null)
            {
                toClazz = classMap.get(hostName);
            }

            if (toClazz != null) {
                intent.setClass(context, toClazz);
                intent.putExtras(localBundle);
                // NEW_TASK lets a non-Activity context, such as the application, start the
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            // Links of other schemes go to the web view with this report map and the full uri as
            // viewUrl.
            HashMap<String, Object> report = new HashMap<>();
            report.put("110", 1);

            if(!TextUtils.isEmpty(uri.toString())){
                Bundle extras = new Bundle();
                extras.putSerializable("report", report);
                extras.putString("viewUrl", uri.toString());
                navigate(context, extras);
            }
        }
    }

    /**
     * Unlike the one-string overload, the url is not checked for null or empty before parsing.
     */
    public static void navigate(Context context, String url, Bundle bundle) {
        Uri uri = Uri.parse(url);
        navigate(context, uri, bundle);
    }

    /**
     * Opens WebViewActivity with no viewUrl in its extras.
     */
    public static void navigate(Context context) {
        Bundle bundle = new Bundle();
        navigate(context, bundle);
    }

    public static void navigate(Context context, Bundle bundle) {

        // Every caller's extras are passed through and webpagesource is then set to 6, replacing
        // any value already in the bundle.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("webpagesource", 6);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Whether cls is an activity of this app that other apps may open, as a link that names a
     * class may only open those.
     */
    public static boolean isExportedActivity(Context context, Class<?> cls) {
        try {
            // ComponentName uses the context's own package, so a class that is not a declared
            // activity of this app throws NameNotFoundException and yields false.
            ActivityInfo info = context.getPackageManager().getActivityInfo(new ComponentName(context, cls), 0);
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // 通过反射读取 ActivityThread 的 mActivities，返回遍历到的最后一个 Activity
    private static Activity getActivity(Context context) {
        // A null application context throws IllegalStateException, which navigate does not catch.
        Context ctx = context.getApplicationContext();
        if (ctx == null) {
            throw new IllegalStateException("Application is null");
        }
        // One variable is reused for each object read in turn: LoadedApk, then ActivityThread,
        // then its activity map, then a record's activity.
        Object currentActivityThread = null;

        try {
            // These are private framework fields; a missing field or denied access throws and is
            // caught below, so the method returns null or a partial result.
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            currentActivityThread = mLoadedApkField.get(ctx);

            Field mActivityThreadField = currentActivityThread.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            currentActivityThread = mActivityThreadField.get(currentActivityThread);

            Field mActivityField = currentActivityThread.getClass().getDeclaredField("mActivities");
            mActivityField.setAccessible(true);
            currentActivityThread = mActivityField.get(currentActivityThread);

            if (currentActivityThread instanceof ArrayMap) {
                ArrayMap activities = (ArrayMap) currentActivityThread;
                // On an ArrayMap below KITKAT no Activity is returned.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    return null;
                }
                // Each pass replaces the variable with one record's activity, so after the loop it
                // holds the activity of the last value in map order, not a chosen one; an empty
                // map leaves the map itself, which is not an Activity.
                for (Object record : activities.values().toArray()) {
                    currentActivityThread = record;
                    Field activityField = currentActivityThread.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivityThread = activityField.get(currentActivityThread);
                }
            }

            // After an ArrayMap pass the variable is an Activity, so this HashMap pass runs only
            // when the framework stores records in a HashMap.
            if (currentActivityThread instanceof HashMap) {
                HashMap activities = (HashMap) currentActivityThread;
                for (Object record : activities.values().toArray()) {
                    currentActivityThread = record;
                    Field activityField = currentActivityThread.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    currentActivityThread = activityField.get(currentActivityThread);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Whatever was last read is returned only if it is an Activity, so an empty map or a
        // failure part way through yields null.
        if (currentActivityThread instanceof Activity) {
            return (Activity) currentActivityThread;
        } else {
            return null;
        }
    }
}
