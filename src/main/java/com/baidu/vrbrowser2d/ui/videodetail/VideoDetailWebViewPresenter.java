/*
 * Presenter for the web player. After the parent's start, it checks the play URL with an HTTP GET
 * on a background thread. A non-200 status posts a play-URL statistics event and sends a JSON
 * error report with the video id, the status code and the reporter's xuid. The view shows a play
 * error only when the URL begins with one fixed host prefix. Any result other than a non-200
 * status sends nothing.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.report.Reporter2;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser2d.constant.AppConst;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VideoDetailWebViewPresenter
        extends VideoDetailPlayerBasePresenter implements VideoDetailContract.WebViewPresenterContract {
    private static final String TAG = "VideoDetailWebViewPresenter";

    public VideoDetailWebViewPresenter(@NonNull VideoDetailContract.WebPlayerView view) {
        super(view);
    }

    public void setDelegate(VideoDetailContract.WebViewDelegate delegate) {
        super.setDelegate(delegate);
    }

    @Override
    public void start() {
        // The parent's start runs before the check, which reads the detail bean.
        super.start();
        checkPlayUrl();
    }

    @Override
    public void checkPlayUrl()
    {
        // The blocking HTTP call runs off the calling thread, and the view update is sent back
        // with runOnUiThread.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final VideoDetailBean videoDetailBean = getDetailBean();
                if (null != videoDetailBean && getDetailBean().getUrl() != null) {
                    HttpClient httpCient = new DefaultHttpClient();
                    String domainUrl = videoDetailBean.getUrl();
                    HttpGet httpGet = new HttpGet(domainUrl);
                    try {
                        HttpResponse httpResponse = httpCient.execute(httpGet);
                        // Only a non-200 status is handled; for example, a 404 reports, while 200
                        // does nothing.
                        if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            // indexOf == 0 means the URL starts with the prefix; a URL merely
                            // containing it elsewhere does not match.
                            if (null != view && 0==domainUrl.indexOf("http://www.iqiyi.com")) {
                                view.getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // view is checked again because this runnable runs later
                                        // on the UI thread.
                                        if (null != view) {
                                            VideoDetailContract.WebPlayerView view2 = (VideoDetailContract.WebPlayerView) view;
                                            view2.showPlayError();
                                        }
                                    }
                                });
                            }
                            // The event and report are sent for every non-200 status, whatever the
                            // host.
                            postUrlEvent(videoDetailBean.getUrl());
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.putOpt("id", videoDetailBean.getId());
                            jsonObject.putOpt("error_code", httpResponse.getStatusLine().getStatusCode());
                            jsonObject.putOpt("xuid", Reporter2.getInstance().getXuid());

                            String url = AppConst.PLAY_ERROR_REPORT_URL;

                            // Both callbacks ignore the outcome, so a failed report is neither
                            // retried nor shown.
                            ImageLoader.getInstance().postJson(url, jsonObject,
                                    new ImageLoader.ImageCallback<JSONObject>() {

                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            // do nothing
                                        }

                                        @Override
                                        public void onError(String error) {
                                            // do nothing
                                        }
                                    }
                            );
                        }
                    } catch (Exception e) {
                        // Any exception from the request or from building the JSON is printed and
                        // dropped, and no report is sent after it.
                        e.printStackTrace();
                    } finally {
                        // Runs on success, on a non-200 status and after an exception, so each
                        // check closes its own client.
                        httpCient.getConnectionManager().shutdown();
                    }
                }
            }
        });
        thread.start();
    }

    private void postUrlEvent(String url) {
        // 发送播放⻚面PlayUrl打点事件
        EventBus.getDefault().post(new VideoPageStatisticEvent.PlayUrlEvent(url));
    }
}
