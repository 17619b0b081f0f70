/*
 * Drives the film grid. It builds a paged API list model for the film feed. It also turns a tapped
 * item into a bundle with the video's id, sort id and name, which the view uses to open the video.
 * Once the video is open it posts a click statistic. The statistic's kind depends on inherited
 * state: if a subject id is set (not -1), the click counts as a topic click; otherwise it counts
 * as a film click.
 */
package com.baidu.vrbrowser2d.ui.home.filmgrid;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APIListCacheModel;
import com.baidu.vrbrowser.download.bean.APIBean;
import com.baidu.vrbrowser.report.constant.ReportConst;
import com.baidu.vrbrowser.report.events.SecondaryStatisticEvent;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.ui.home.commongrid.CommonGridPresenter;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

public class FilmGridPresenter extends CommonGridPresenter implements FilmGridContract.Presenter {
    
    private final FilmGridContract.View mFilmGridView;

    public FilmGridPresenter(@NonNull FilmGridContract.View filmGridView) {
        super(filmGridView);
        mFilmGridView = filmGridView;
        // Binds the view back to this presenter and hands it the inherited mDataLoader, which is
        // read only after super(...) has run.
        mFilmGridView.setPresenter(this);
        mFilmGridView.setDataLoader(mDataLoader);
    }
    
    @Override
    public void onCreate() {
    }
    
    @Override
    public void onClick(VideoDetailBean item) {
        // Checked first, so an offline tap neither opens a page nor posts a statistic; the user
        // only sees the toast.
        if (!NetworkHelper.isNetworkAvailable()) {
            mFilmGridView.toastNoNetwork();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("videoId", item.getId());
            bundle.putInt("pageFrom", ReportConst.PAGE_FROM_HOME_FILM);
            bundle.putInt("sortId", item.getSortId());
            bundle.putString("videoName", item.getName());
            mFilmGridView.startActivity(bundle);

            // -1 marks that no topic subject is set; the click is then reported as a plain film
            // item under a fixed category label, with the item's sort id.
            if (mSubjectIdFrom != -1) {
                EventBus.getDefault().post(new SecondaryStatisticEvent.HomeTopicContentItemClick(item.getName(), item.getId(), mSubjectIdFrom, mStrSubjectFrom));
            } else {
                EventBus.getDefault().post(new SecondaryStatisticEvent.FilmItemClick("影视大片", item.getName(), item.getId(), item.getSortId()));
            }
        }
    }
    
    @Override
    public void start() {
    }

    @Override
    protected IModel setupModel() {
        // The page size is read from the view, so the view must be able to answer getPageSize by
        // the time the model is set up.
        APIListCacheModel apiCacheModel = new APIListCacheModel(APIList.filmAPIUrl,
                new TypeToken<APIBean<VideoDetailBean>>() {
                },
                VideoDetailBean.class, null);
        apiCacheModel.setPageSize(mFilmGridView.getPageSize());
        return apiCacheModel;
    }
}
