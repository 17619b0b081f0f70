/*
 * Drives a grid of brand types on top of the common grid presenter. The constructor registers
 * itself and the inherited data loader with the view. setupModel supplies a paged list model from
 * the video API, using the view's page size. onCreate reports a display statistic. A click opens
 * another screen with the clicked brand's type and reports the brand's name. start() does no work,
 * so loading happens only through the data loader.
 */
package com.baidu.vrbrowser2d.ui.brandzone.brandtype;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APIListCacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.report.events.BrandZoneStatisticEvent;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridPresenter;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class BrandTypePresenter extends CommonGridPresenter implements BrandTypeContract.Presenter {

    private final BrandTypeContract.View mBrandTypeView;

    public BrandTypePresenter(@NonNull BrandTypeContract.View view) {
        super(view);
        mBrandTypeView = view;
        view.setPresenter(this);
        // mDataLoader is inherited from CommonGridPresenter; handing it to the view gives the view
        // the grid's loading path.
        view.setDataLoader(mDataLoader);
    }

    @Override
    protected IModel setupModel() {
        APIListCacheModel model = new APIListCacheModel(APIList.videoAPIUrl, new
                TypeToken<APIBean<VideoDetailBean>>(){}, VideoDetailBean.class, null);
        // The page size comes from the view, so each request fetches as many items as one grid
        // page shows.
        model.setPageSize(mBrandTypeView.getPageSize());
        return model;
    }

    @Override
    public void start() {
        //do nothing...
    }

    @Override
    public void onCreate() {
        EventBus.getDefault().post(new BrandZoneStatisticEvent.BrandZoneTypesDisplay());
    }

    @Override
    public void onClick(VideoDetailBean videoDetailBean) {
        // The extras carry the clicked item's brand type under "brandType" and a fixed code 2
        // under "activityFrom" for the screen being started.
        Bundle bundle = new Bundle();
        bundle.putString("brandType", videoDetailBean.getBrandType());
        bundle.putInt("activityFrom", 2);
        mBrandTypeView.startActivity(bundle);
        EventBus.getDefault().post(new BrandZoneStatisticEvent.BrandZoneTypeClick(videoDetailBean.getName()));
    }
}
