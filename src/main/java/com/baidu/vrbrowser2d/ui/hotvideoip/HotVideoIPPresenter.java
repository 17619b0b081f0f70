/*
 * Presenter for a hot video IP page. The constructor builds a cache model whose URL is a fixed
 * prefix plus the IP type. start loads it, and the listener takes the first item as the brand: it
 * saves its id and name and pushes it to the view. switchToUnityActivity turns a chosen video into
 * a Bundle with a JSON parameter. It posts that with the view as a UnityEntryEvent, then posts a
 * click statistic that includes the saved brand id and name.
 */
package com.baidu.vrbrowser2d.ui.hotvideoip;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.OnModelLoadedListener;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APICacheModel;
import com.baidu.vrbrowser.common.unity.UnityDataConverter;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.report.events.SecondaryStatisticEvent;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser2d.utils.ToolsHelper;
import com.baidu.vrbrowser2d.ui.unity.UnityEntryEvent;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HotVideoIPPresenter implements HotVideoIPContract.Presenter {

    private HotVideoIPContract.View mView;

    private APICacheModel mMainBrandModel;

    /**
     * Zero until the first brand load succeeds; clicks made earlier send 0 as ipId.
     */
    private int mIpId;
    private String mSubject;
    /**
     * Null until the first brand load succeeds, so earlier clicks carry a null ipName.
     */
    private String mIpName;

    private String tag = getClass().getSimpleName();

    /**
     * Error messages are ignored. A null or empty result leaves the view and saved brand fields
     * untouched, and only results from mMainBrandModel, matched by identity, are used.
     */
    private OnModelLoadedListener mOnModelLoadedListener = new OnModelLoadedListener() {

        @Override
        public void onLoadNewComplete(IModel model, String errMsg, List resultList) {
            if (mView != null && resultList != null && !resultList.isEmpty()) {
                if (model == mMainBrandModel) {
                    VideoDetailBean detailBean = (VideoDetailBean)(resultList.get(0));
                    if (detailBean != null) {
                        mIpId = detailBean.getId();
                        mIpName = detailBean.getName();
                        mView.updateInfo(detailBean);
                    }
                }
            }
        }
    };

    public HotVideoIPPresenter(@NonNull HotVideoIPContract.View view, String ipType, String subject) {
        mView = view;
        mView.setPresenter(this);
        mSubject = subject;

        // For example, an ipType of "x" gives the URL brandInfoAPIUrlPrefix followed by "x",
        // cached under "mainBrandList".
        mMainBrandModel = new APICacheModel(APIList.brandInfoAPIUrlPrefix + ipType,
                new TypeToken<APIBean<VideoDetailBean>>() {}, VideoDetailBean.class, "mainBrandList");
    }

    @Override
    public void start() {
        if(mMainBrandModel != null) {
            mMainBrandModel.loadNewData(mOnModelLoadedListener);
        }
    }

    @Override
    public void switchToUnityActivity(VideoDetailBean detailData) {
        if (detailData != null) {
            String strVideoType = detailData.getType();
            // Stays -1 when the type is null; "FULL_2D" gives 3 and any other non-null type gives
            // 4.
            int videoType = -1;
            if(strVideoType != null) {
                if(strVideoType.equals("FULL_3D_LR") ||
                        strVideoType.equals("FULL_3D_TB") ||
                        strVideoType.equals("FULL_2D")) {
                    videoType = 3;
                } else {
                    videoType = 4;
                }
            }

            Bundle bundle = new Bundle();
            bundle.putInt("activityFrom", videoType);
            bundle.putString("titleFrom", detailData.getName());
            JsonObject jsonObject = new JsonObject();

            // Tab videos get fromVideoPreview 1 and their scene filled by UnityDataConverter.
            // Everything else opens as a SiteScene on the video url with fromVideoPreview 2. Both
            // branches carry the same IP and video fields.
            if (ToolsHelper.isTabVideo(strVideoType)) {
                jsonObject.addProperty("fromVideoPreview", 1);
                jsonObject.addProperty("ipName", mIpName);
                jsonObject.addProperty("ipId", mIpId);
                jsonObject.addProperty("videoName", detailData.getName());
                jsonObject.addProperty("videoId", detailData.getId());
                jsonObject.addProperty("duration",
                        detailData.getDuration());
                jsonObject.addProperty("bannerType",
                        2);
                UnityDataConverter.fillVideoScene(detailData, jsonObject);
            } else {
                jsonObject.addProperty("scene", "SiteScene");
                jsonObject.addProperty("siteurl", detailData.getUrl());
                jsonObject.addProperty("sitetitle", detailData.getName());
                jsonObject.addProperty("fromVideoPreview", 2);
                jsonObject.addProperty("ipName", mIpName);
                jsonObject.addProperty("ipId", mIpId);
                jsonObject.addProperty("videoName", detailData.getName());
                jsonObject.addProperty("videoId", detailData.getId());
                jsonObject.addProperty("duration",
                        detailData.getDuration());
                jsonObject.addProperty("bannerType",
                        2);
            }
            bundle.putString("param", jsonObject.toString());
            LogUtils.d(tag, jsonObject.toString());
            // The cast requires the view to be a HotVideoIPActivity; any other view class throws
            // ClassCastException here.
            EventBus.getDefault().post(new UnityEntryEvent((HotVideoIPActivity)mView, bundle,
                    1));

            // Runs only after the event is posted, so a failing cast above also skips the
            // statistic.
            reportOperation(detailData);
        } else {
            LogUtils.d(tag,"play button clicked! Detail video info is null.");
        }
    }

    /**
     * Posts the click statistic with the video's name, url, id and duration, plus the brand name
     * and id saved from the last load.
     */
    private void reportOperation(VideoDetailBean detailData) {
        EventBus.getDefault().post(
                new SecondaryStatisticEvent.HotVideoIPClick(detailData.getName(), detailData.getUrl(),
                        detailData.getId(), mIpName, mIpId, detailData.getDuration()));
    }
}
