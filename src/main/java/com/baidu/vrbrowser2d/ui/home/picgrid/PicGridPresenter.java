/*
 * Drives the panoramic picture grid. It builds a paged API list model for the picture feed. On a
 * tap it wraps a site-scene JSON parameter in a bundle for the view to open, then posts a click
 * statistic. Unlike the film presenter, it makes no network check and gives the view no data
 * loader.
 */
package com.baidu.vrbrowser2d.ui.home.picgrid;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APIListCacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.report.events.SecondaryStatisticEvent;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridPresenter;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class PicGridPresenter extends CommonGridPresenter implements PicGridContract.Presenter {
    
    private final PicGridContract.View mPicGridView;

    public PicGridPresenter(@NonNull PicGridContract.View picGridView) {
        super(picGridView);
        mPicGridView = picGridView;
        mPicGridView.setPresenter(this);
    }
    
    @Override
    public void onCreate() {
    }
    
    @Override
    public void onClick(VideoDetailBean item) {
        // The item's url and name become a site-scene JSON object, passed as a string under param,
        // with the name also sent as the title.
        JsonObject paramObj = new JsonObject();
        paramObj.addProperty("scene", "SiteScene");
        paramObj.addProperty("siteurl", item.getUrl());
        paramObj.addProperty("sitetitle", item.getName());

        Bundle bundle = new Bundle();
        bundle.putString("param", paramObj.toString());
        bundle.putInt("activityFrom", 1);
        bundle.putString("titleFrom", item.getName());
        
        mPicGridView.startActivity(bundle);


        // -1 means no topic subject; otherwise the click is credited to that subject instead of
        // the fixed picture category.
        if (mSubjectIdFrom != -1) {
            EventBus.getDefault().post(new SecondaryStatisticEvent.HomeTopicContentItemClick(item.getName(), item.getId(), mSubjectIdFrom, mStrSubjectFrom));
        } else {
            EventBus.getDefault().post(new SecondaryStatisticEvent.PanoramicPicItemClick("全景图片", item.getName(), item.getId()));
        }
    }
    
    @Override
    public void start() {
    }

    @Override
    protected IModel setupModel() {
        APIListCacheModel apiCacheModel = new APIListCacheModel(APIList.picAPIUrl,
                new TypeToken<APIBean<VideoDetailBean>>() {
                },
                VideoDetailBean.class, null);
        // The page size comes from the view, so the view must be ready to report it when the model
        // is set up.
        apiCacheModel.setPageSize(mPicGridView.getPageSize());
        return apiCacheModel;
    }
}
