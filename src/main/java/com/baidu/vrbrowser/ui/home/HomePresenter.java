/*
 * Loads the home screen's topic, hot video and hot app lists and hands each one to the view
 * through setAdapter. It also turns a site list into JSON for the Unity activity. A single lazily
 * created instance owns three cache models and also uses a shared topic id model. setupData starts
 * the loads, and one listener routes every completion by comparing model references. Topics take
 * two steps: the id list arrives first, its ids are joined into one request URL, and only then are
 * the topic contents loaded. setView must be called before results arrive, since the listener
 * dereferences the view reference.
 */
package com.baidu.vrbrowser.ui.home;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.HeartbeatModels;
import com.baidu.vrbrowser.bean.APIBean;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.SiteBean;
import com.baidu.vrbrowser.bean.TopicBean;
import com.baidu.vrbrowser.bean.TopicListBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.constant.APIList;
import com.baidu.vrbrowser.ui.common.model.APICacheModel;
import com.baidu.vrbrowser.ui.common.model.IModel;
import com.baidu.vrbrowser.ui.common.model.OnModelLoadedListener;
import com.baidu.vrbrowser.ui.unity.UnityActivity;
import com.baidu.vrbrowser.utils.FileHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomePresenter implements HomeContract.Presenter {

    /**
     * Created on the first getInstance call and reused after that; the constructor is private.
     */
    private static HomePresenter instance;
    /**
     * Receives the site list as JSON through getSiteListHelper; it is null until setUnityActivity
     * is called.
     */
    private UnityActivity unityActivity;

    private String TAG = this.getClass().getSimpleName();

    /**
     * The site list that is sent to the Unity activity. Both setupData and setupSiteFragmentData
     * empty it.
     */
    private List<SiteBean> mSiteData = new ArrayList<SiteBean>();
    /**
     * Built with no URL. The listener sets the joined topic id URL on it before each contents
     * load.
     */
    private APICacheModel mTopicContentsModel;
    private APICacheModel mHotVideosModel;
    private APICacheModel mHotAppsModel;
    /**
     * Each setView call replaces it. When get() returns null because the view has been collected,
     * loaded results are dropped.
     */
    private WeakReference<HomeContract.View> mView;

    private HomePresenter() {
        int tid = android.os.Process.myTid();
        int pid = android.os.Process.myPid();
        LogUtils.d(TAG, "Constructor pid=" + pid + " tid=" + tid);

        // The anonymous TypeToken subclass keeps the full generic type APIBean<TopicBean> at
        // runtime, which a plain class literal cannot express. The class argument names the
        // element type.
        mTopicContentsModel = new APICacheModel(null, new TypeToken<APIBean<TopicBean>>() {
        }, TopicBean.class, "homeTopicContentList");

        mHotVideosModel = new APICacheModel(Const.home_hot_videos_url,
                new TypeToken<APIBean<VideoDetailBean>>() {
                }, VideoDetailBean.class, "homeVideos.json");

        mHotAppsModel = new APICacheModel(Const.home_hot_apps_url,
                new TypeToken<APIBean<AppDetailBean>>() {
                }, AppDetailBean.class, "homeApps.json");
    }

    @Override
    public void setView(HomeContract.View view) {
        mView = new WeakReference<HomeContract.View>(view);
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static HomePresenter getInstance() {
        if (instance == null) {
            instance = new HomePresenter();
        }
        return instance;
    }

    @Override
    public void start() {
    }

    @Override
    public void downloadJsData() {
    }

    @Override
    public void setupData() {
        LogUtils.d(TAG, "setupData");
        // The site list is emptied before the loads start. The three results come back through one
        // listener that handles each by its model, so the order between them does not matter.
        mSiteData.clear();
        // The topic id model is a shared static one. Its completion is what starts the topic
        // contents load.
        HeartbeatModels.sTopicIDListModel.loadNewData(mOnModelLoadedListener);
        mHotVideosModel.loadNewData(mOnModelLoadedListener);
        mHotAppsModel.loadNewData(mOnModelLoadedListener);
    }

    public void setUnityActivity(UnityActivity unityActivity) {
        this.unityActivity = unityActivity;
    }

    /**
     * With no sites or no Unity activity, this falls back to setupSiteFragmentData, which empties
     * the list. The JSON is pushed only when both are present.
     */
    public void updateWebList() {
        if (mSiteData == null || mSiteData.isEmpty() || unityActivity == null) {
            setupSiteFragmentData();
        } else {
            getSiteListHelper();
        }
    }

    public void getSiteListHelper() {
        if (unityActivity != null) {
            Gson gson = new Gson();
            // Gson writes the list as a JSON array string; an empty list becomes "[]".
            unityActivity.setSiteList(gson.toJson(mSiteData));
        }
    }

    public void setupSiteFragmentData() {
        LogUtils.d(TAG, "setupSiteFragmentData");
        mSiteData.clear();

    }

    private void saveHotSitesJsonToLocalFile(final List<SiteBean> response) {
        // Runs on AsyncTask's background executor so the file work stays off the caller's thread.
        // The list is captured by reference, so any change made to it before the task runs is
        // written too.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The old file is deleted first, so the write starts with no file in place.
                FileHelper.deleteFromCommonFile("homeHotSites.json");
                Gson gson = new Gson();
                FileHelper.writeToCommonFile("homeHotSites.json", gson.toJson(response));
            }
        });
    }

    private List<SiteBean> readDataFromHotSitesLocalFile() {
        String response = FileHelper.readFromCommonFile("homeHotSites.json");
        // Built-in default site list used when nothing is cached yet
        if (response.isEmpty()) {
            response = "[{\n" +
                    "\t\t\t\"id\" : 41,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/1986870345.jpg\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/332156433.jpg\",\n" +
                    "\t\t\t\"name\" : \"腾讯视频\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://m.v.qq.com/\",\n" +
                    "\t\t\t\"ua\" : \"\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"id\" : 42,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/841572418.jpg\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/583998359.jpg\",\n" +
                    "\t\t\t\"name\" : \"优酷\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://www.youku.com/\",\n" +
                    "\t\t\t\"ua\" : \"\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"id\" : 43,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/1517588446.jpg\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/458253983.jpg\",\n" +
                    "\t\t\t\"name\" : \"bilibili\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://www.bilibili.com/mobile/index.html\",\n" +
                    "\t\t\t\"ua\" : \"Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Crosswalk/16.45.421.19 Mobile/13B143 Safari/601.1\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"id\" : 44,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/655483303.jpg\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/1446271939.jpg\",\n" +
                    "\t\t\t\"name\" : \"搜狐视频\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://m.tv.sohu.com/\",\n" +
                    "\t\t\t\"ua\" : \"\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"id\" : 30,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/vrribao.png\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/248426122.jpg\",\n" +
                    "\t\t\t\"name\" : \"VR日报\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://www.vrrb.cn/\",\n" +
                    "\t\t\t\"ua\" : \"\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"id\" : 46,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/2137584024.jpg\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/904045746.jpg\",\n" +
                    "\t\t\t\"name\" : \"720云\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://720yun.com/video\",\n" +
                    "\t\t\t\"ua\" : \"\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"id\" : 47,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/1280155702.jpg\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/1961832179.jpg\",\n" +
                    "\t\t\t\"name\" : \"悦游网\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://vr.cntraveler.com.cn/vr/list\",\n" +
                    "\t\t\t\"ua\" : \"\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"id\" : 48,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/858100404.jpg\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/1584500846.jpg\",\n" +
                    "\t\t\t\"name\" : \"得图网\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://www.detu.com/channel/index/13\",\n" +
                    "\t\t\t\"ua\" : \"\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"id\" : 49,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/1623046305.jpg\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/613068012.jpg\",\n" +
                    "\t\t\t\"name\" : \"百度百科\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://baike.baidu.com/cms/s/museum/static/flash/tour.html\",\n" +
                    "\t\t\t\"ua\" : \"\"\n" +
                    "\t\t}, {\n" +
                    "\t\t\t\"id\" : 50,\n" +
                    "\t\t\t\"iconUrl\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/467228613.jpg\",\n" +
                    "\t\t\t\"iconUrlTd\" : \"http://scloud-dlsw.br.baidu.com/heicha/site/11333211212/1686507869.jpg\",\n" +
                    "\t\t\t\"name\" : \"百度vr\",\n" +
                    "\t\t\t\"siteUrl\" : \"http://ivr.baidu.com/\",\n" +
                    "\t\t\t\"ua\" : \"\"\n" +
                    "\t\t}\n" +
                    "\t]";
        }

        // The TypeToken supplies List<SiteBean>, so Gson builds SiteBean elements instead of
        // generic maps.
        Gson gson = new Gson();
        List<SiteBean> siteBean = gson.fromJson(response, new TypeToken<List<SiteBean>>() {
        }.getType());
        return siteBean;
    }

    private void saveImageSitesJsonToLocalFile(final List<SiteBean> response) {
        // Same delete-then-write pattern as the hot sites file, but for the image site list and
        // its own file name.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteFromCommonFile("homeImageSites.json");
                Gson gson = new Gson();
                FileHelper.writeToCommonFile("homeImageSites.json", gson.toJson(response));
            }
        });
    }

    private List<SiteBean> readDataFromImageSitesLocalFile() {
        String response = FileHelper.readFromCommonFile("homeImageSites.json");

        Gson gson = new Gson();
        // Unlike the hot sites reader, there is no fallback list here, so an empty file goes
        // straight to Gson, which returns null for empty input.
        List<SiteBean> siteBean = gson.fromJson(response, new TypeToken<List<SiteBean>>() {
        }.getType());
        return siteBean;
    }

    private void saveHotVideosJsonToLocalFile(final List<VideoDetailBean> response) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Deleting first means the file ends up holding only this list.
                FileHelper.deleteFromCommonFile("homeVideos.json");
                Gson gson = new Gson();
                FileHelper.writeToCommonFile("homeVideos.json", gson.toJson(response));
            }
        });
    }

    private void readDataFromHotVideosLocalFile() {
        String response = FileHelper.readFromCommonFile("homeVideos.json");

        Gson gson = new Gson();
        List<VideoDetailBean> videoDetailBean = gson.fromJson(response, new TypeToken<List<VideoDetailBean>>() {
        }.getType());

        // The parsed videos go to the Videos slot only while a view is set and still alive.
        if (mView != null && mView.get() != null) {
            mView.get().setAdapter(HomeContract.ListViewID.ListViewID_Videos, videoDetailBean);
        }
    }

    private void saveHotAppsJsonToLocalFile(final List<AppDetailBean> response) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteFromCommonFile("homeApps.json");
                Gson gson = new Gson();
                FileHelper.writeToCommonFile("homeApps.json", gson.toJson(response));
            }
        });
    }

    private void readDataFromHotAppsLocalFile() {
        String response = FileHelper.readFromCommonFile("homeApps.json");

        Gson gson = new Gson();
        // Parses the cached apps the same way as the videos, then sends them to the Apps slot
        // under the same view check.
        List<AppDetailBean> appDetailBean = gson.fromJson(response, new TypeToken<List<AppDetailBean>>() {
        }.getType());

        if (mView != null && mView.get() != null) {
            mView.get().setAdapter(HomeContract.ListViewID.ListViewID_Apps, appDetailBean);
        }
    }

    /**
     * One listener serves all four models. It finds the source by reference equality with each
     * model field, so a new model needs its own branch here. errorCode is not checked, and the
     * video and app lists are passed to the view as they arrive.
     */
    private OnModelLoadedListener mOnModelLoadedListener = new OnModelLoadedListener() {
        @Override
        public void onLoadNewComplete(IModel model, String errorCode, List data) {
            // mView must already have been set by setView. This check only covers a view that has
            // been collected.
            if (mView.get() != null) {
                if (model == mHotVideosModel) {
                    mView.get().setAdapter(HomeContract.ListViewID.ListViewID_Videos, data);
                } else if (model == mHotAppsModel) {
                    mView.get().setAdapter(HomeContract.ListViewID.ListViewID_Apps, data);
                } else if (model == HeartbeatModels.sTopicIDListModel) {
                    // A missing or empty id list stops here: no topic contents are requested, and
                    // the Topics slot keeps whatever it had.
                    if (data != null && data.size() > 0) {
                        // Join all topic ids into a single multi-topic request URL
                        String url = APIList.multiTopicAPIUrlPrefix;
                        // The comma goes before every id except the first. For example, ids 5, 9
                        // and 12 give the prefix followed by "5,9,12".
                        for (int i = 0; i < data.size(); i++) {
                            if (i != 0)
                                url += ",";
                            // Each element is cast to TopicListBean, so the topic id model must
                            // deliver that type.
                            TopicListBean topicListBean = (TopicListBean) data.get(i);
                            url += topicListBean.getId();
                        }
                        LogUtils.d("HeartbeatTag", String.format("topic data size = %d, url=%s", data.size(), url));
                        mTopicContentsModel.resetAPIUrl(url);
                        // Passing this listener makes the contents result come back through the
                        // mTopicContentsModel branch below.
                        mTopicContentsModel.loadNewData(this);
                    } else {
                        LogUtils.d("HeartbeatTag", String.format("topic data null or empty"));
                    }
                } else if (model == mTopicContentsModel) {
                    // Only a null list is rejected; an empty list still reaches the Topics slot
                    // and clears it in the view.
                    if (data != null) {
                        LogUtils.d("HeartbeatTag", String.format("topic content data size = %d", data.size()));
                        mView.get().setAdapter(HomeContract.ListViewID.ListViewID_Topics, data);
                    } else {
                        LogUtils.d("HeartbeatTag", "invalid parameter. onLoadNewComplete list data is null!");
                    }
                }
            }
        }
    };
}
