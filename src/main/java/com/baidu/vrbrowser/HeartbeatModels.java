/*
 * Builds the cloud-config models and handlers, each tied to a ZeusCmdIDs command and a
 * SharedPreferences version key, and keeps them in static fields. The hot-site model gets a
 * built-in JSON list, and the topic-list model is always created. The XBase info model, JS cloud
 * handler and XBase config handler are created only outside the "com.baidu.vrbrowser.unity"
 * process. The loaded XBase list is held in sXBaseBean, where getXBaseBean looks entries up by URL
 * host. Until init runs, all public fields are null and getXBaseBean finds nothing.
 */
package com.baidu.vrbrowser;

import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.bean.APIBean;
import com.baidu.vrbrowser.common.bean.SiteBean;
import com.baidu.vrbrowser.bean.TopicListBean;
import com.baidu.vrbrowser.bean.XBaseBean;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.constant.ZeusCmdIDs;
import com.baidu.vrbrowser.ui.ZeusResponseHandler.CloudDownloadToLocalHandler;
import com.baidu.vrbrowser.ui.ZeusResponseHandler.JSCloudHandler;
import com.baidu.vrbrowser.ui.common.model.IModel;
import com.baidu.vrbrowser.ui.common.model.OnModelLoadedListener;
import com.baidu.vrbrowser.ui.common.model.ZeusCacheModel;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;

public class HeartbeatModels {
    public static ZeusCacheModel sHotSiteModel;
    public static ZeusCacheModel sXBaseInfoCloudModel;
    public static ZeusCacheModel sTopicIDListModel;
    public static JSCloudHandler sJSCloudHandler;
    public static CloudDownloadToLocalHandler sXBaseConfigCloudHandler;

    public static void init() {
        // Each ZeusCacheModel receives a command ID, a Gson TypeToken for the APIBean response,
        // the element class, a local JSON file name and a version key.
        sHotSiteModel = new ZeusCacheModel(ZeusCmdIDs.ZeusCmdID_HotSite, new TypeToken<APIBean<SiteBean>>() {
        }, SiteBean.class, "homeHotSites.json", SharedPreferencesKeys.keyHotSiteVersion);
        // Ten built-in site entries, each with id, iconUrl, iconUrlTd, name, siteUrl and ua
        // fields; only one entry has a non-empty ua string.
        String defaultData = "[{\n" +
                "\t\t\t\"id\" : 41,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/11333211212/1986870345.jpg\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/332156433.jpg\",\n" +
                "\t\t\t\"name\" : \"腾讯视频\",\n" +
                "\t\t\t\"siteUrl\" : \"http://m.v.qq.com/\",\n" +
                "\t\t\t\"ua\" : \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\" : 42,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/11333211212/841572418.jpg\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/583998359.jpg\",\n" +
                "\t\t\t\"name\" : \"优酷\",\n" +
                "\t\t\t\"siteUrl\" : \"http://www.youku.com/\",\n" +
                "\t\t\t\"ua\" : \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\" : 43,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/11333211212/1517588446.jpg\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/458253983.jpg\",\n" +
                "\t\t\t\"name\" : \"bilibili\",\n" +
                "\t\t\t\"siteUrl\" : \"http://www.bilibili.com/mobile/index.html\",\n" +
                "\t\t\t\"ua\" : \"Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Crosswalk/16.45.421.19 Mobile/13B143 Safari/601.1\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\" : 44,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/11333211212/655483303.jpg\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/1446271939.jpg\",\n" +
                "\t\t\t\"name\" : \"搜狐视频\",\n" +
                "\t\t\t\"siteUrl\" : \"http://m.tv.sohu.com/\",\n" +
                "\t\t\t\"ua\" : \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\" : 30,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/vrribao.png\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/248426122.jpg\",\n" +
                "\t\t\t\"name\" : \"VR日报\",\n" +
                "\t\t\t\"siteUrl\" : \"http://www.vrrb.cn/\",\n" +
                "\t\t\t\"ua\" : \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\" : 46,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/11333211212/2137584024.jpg\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/904045746.jpg\",\n" +
                "\t\t\t\"name\" : \"720云\",\n" +
                "\t\t\t\"siteUrl\" : \"http://720yun.com/video\",\n" +
                "\t\t\t\"ua\" : \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\" : 47,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/11333211212/1280155702.jpg\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/1961832179.jpg\",\n" +
                "\t\t\t\"name\" : \"悦游网\",\n" +
                "\t\t\t\"siteUrl\" : \"http://vr.cntraveler.com.cn/vr/list\",\n" +
                "\t\t\t\"ua\" : \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\" : 48,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/11333211212/858100404.jpg\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/1584500846.jpg\",\n" +
                "\t\t\t\"name\" : \"得图网\",\n" +
                "\t\t\t\"siteUrl\" : \"http://www.detu.com/channel/index/13\",\n" +
                "\t\t\t\"ua\" : \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\" : 49,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/11333211212/1623046305.jpg\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/613068012.jpg\",\n" +
                "\t\t\t\"name\" : \"百度百科\",\n" +
                "\t\t\t\"siteUrl\" : \"http://baike.baidu.com/cms/s/museum/static/flash/tour.html\",\n" +
                "\t\t\t\"ua\" : \"\"\n" +
                "\t\t}, {\n" +
                "\t\t\t\"id\" : 50,\n" +
                "\t\t\t\"iconUrl\" : \"http://assets.example/heicha/site/11333211212/467228613.jpg\",\n" +
                "\t\t\t\"iconUrlTd\" : \"http://assets.example/heicha/site/11333211212/1686507869.jpg\",\n" +
                "\t\t\t\"name\" : \"百度vr\",\n" +
                "\t\t\t\"siteUrl\" : \"http://ivr.baidu.com/\",\n" +
                "\t\t\t\"ua\" : \"\"\n" +
                "\t\t}\n" +
                "\t]";
        // Hands the built-in list to the model; ZeusCacheModel decides when this default is used
        // in place of loaded data.
        sHotSiteModel.setDefaultDataJson(defaultData);

        sTopicIDListModel = new ZeusCacheModel(ZeusCmdIDs.ZeusCmdID_TopicList, new TypeToken<APIBean<TopicListBean>>() {
        }, TopicListBean.class, "homeTopicList.json", SharedPreferencesKeys.keyHomeTopicListVersion);

        // Application.onCreate runs in every process of the app, so this method runs once per
        // process and must decide which parts to build.
        String curProcessName = MyApplication.getCurProcessName(MyApplication.getContext());
        // A null process name also fails this test, so in that case the XBase model and both
        // handlers stay null, just as in the unity process.
        if (curProcessName != null && !TextUtils.equals(curProcessName, "com.baidu.vrbrowser.unity")) {
            String errInfo = "init only in 2D, curProcessName: " + curProcessName;
            LogUtils.d(TAG, errInfo);
            sXBaseInfoCloudModel = new ZeusCacheModel(ZeusCmdIDs.ZeusCmdID_XBaseInfoCloud, new TypeToken<APIBean<XBaseBean>>() {}, XBaseBean.class, "uaCloud.json", SharedPreferencesKeys.keyXBaseInfoCloudVersion);
            // The listener stores the list only when data is non-null, so a load that yields null
            // leaves sXBaseBean at its previous value, which is null until a first successful
            // load.
            sXBaseInfoCloudModel.loadNewData(new OnModelLoadedListener() {
                @Override
                public void onLoadNewComplete(IModel model, String errorMsg, List data) {
                    if (data != null) {
                        sXBaseBean = data;
                    }
                }
            });
            // Like the XBase model, both handlers exist only in the non-unity branch, so callers
            // in the unity process see null fields.
            sJSCloudHandler = new JSCloudHandler(ZeusCmdIDs.ZeusCmdID_JSCloud, SharedPreferencesKeys.keyJSCloudVersion);
            sXBaseConfigCloudHandler = new CloudDownloadToLocalHandler(ZeusCmdIDs.ZeusCmdID_XBaseConfig, "XBaseCloudConfig", SharedPreferencesKeys.keyXBaseConfigVersion, Const.xbaseConfigFilePath);
        }
    }

    private static final String TAG = "HeartbeatModels";
    /**
     * Raw list assigned by the loader callback and read by getXBaseBean; while it is null, every
     * lookup returns null.
     */
    private static List<XBaseBean> sXBaseBean;

    public static XBaseBean getXBaseBean(String urlStr) {
        if (urlStr == null) {
            return null;
        }
        String host;

        XBaseBean xBaseBean;
        try {
            URI uri = new URI(urlStr);
            host = uri.getHost();
            // Opaque or relative URIs such as "about:blank" parse without error but have no host,
            // so they end here.
            if (host == null) {
                return null;
            }
            if (host.startsWith("www.")) {
                host = host.substring(4);
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }

        if (sXBaseBean != null) {
            for (Iterator<XBaseBean> iterator = sXBaseBean.iterator(); iterator.hasNext(); ) {
                if ((xBaseBean = iterator.next()).getDomain().equals(host)) {
                    return xBaseBean;
                }
            }
        }
        return null;
    }
}
