/*
 * Shows a video in full screen with a toolbar, a first-open tip image, a quality-selection radio
 * group and a grid of recommended videos, on top of the player behaviour inherited from the parent
 * fragment. onCreateView binds the views and then starts the presenter, which calls back with
 * onDataReady and showRecommendations. Tapping a recommendation opens a new detail activity that
 * gets the tapped video and the ids of every item in the grid. Overrides of the parent's control
 * hooks keep the toolbar, tip image and radio group in step with the player's controls.
 * showDetailInfo and resumeAfterInfo share the inherited playing and hasStarted flags so that a
 * pause made for the info panel can be undone once.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.sw.library.ui.ExpandableHeightGridView;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailPreviewFullFragment
        extends VideoDetailVrMovieFragment
        implements AdapterView.OnItemClickListener, VideoDetailContract.PreviewFullViewContract {
    private static final String TAG = "VideoDetailPreviewFullFragment";

    /**
     * Fills one grid cell from a VideoDetailBean: the first big thumbnail, the name and the short
     * description. If the cell has no image view, nothing in the cell is set.
     */
    class RecommendAdapter extends CommonAdapter<VideoDetailBean> {

        RecommendAdapter(Context context, List<VideoDetailBean> mDatas, int mLayoutId) {
            super(context, mDatas, mLayoutId);
        }

        @Override
        public void convert(ViewHolder holder, VideoDetailBean item) {
            //所有的UI操作
            Logger.d(TAG, "holdItem getPosition:"+holder.getPosition());
            NetworkImageView img = (NetworkImageView) holder.getView(R.id.video_preview_recommemd_image);
            if (null == img) {
                Logger.d(TAG, "img view is null");
            } else {
                // Only the first thumbnail URL is used, and only when the list exists and is
                // non-empty. The default icon is passed both while loading and on error.
                if (null != item && null != item.getBigThumbnails() && !item.getBigThumbnails().isEmpty()) {
                    ImageLoader.getInstance().displayImage(item.getBigThumbnails().get(0),
                                       img,
                                       R.drawable.video_grid_view_default_icon,
                                       R.drawable.video_grid_view_default_icon);
                }
                TextView name = (TextView) holder.getView(R.id.video_preview_recommemd_name);
                name.setText(item.getName());
                TextView desc = (TextView) holder.getView(R.id.video_preview_recommemd_short_desc);
                desc.setText(item.getDesc());
            }
        }
    }

    /**
     * Replaced with a new adapter on each showRecommendations call.
     */
    private RecommendAdapter recommendAdapter;

    private Button detailInfoButton;
    private Button downloadButton;
    private Button shareButton;
    private ImageView centerImage;
    private ExpandableHeightGridView recommendGridView;
    private FrameLayout toolbarFrame;
    private LinearLayout recommendLayout;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set before super.onCreateView, which returns the root view that all the lookups below
        // search.
        setLayoutRes(R.layout.videodetail_previewfull);
        View root = super.onCreateView(inflater, container, savedInstanceState);

        // The flag goes on the host activity's window, so it covers the whole activity and not
        // only this fragment.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                            WindowManager.LayoutParams.FLAG_FULLSCREEN);

        downloadButton = (Button) root.findViewById(R.id.download_video);
        shareButton = (Button) root.findViewById(R.id.share_video);
        detailInfoButton = (Button) root.findViewById(R.id.detail_info);
        recommendGridView = (ExpandableHeightGridView) root.findViewById(R.id.recommend_GirdViewNext);
        centerImage = (ImageView) root.findViewById(R.id.first_enter_center);
        toolbarFrame = (FrameLayout) root.findViewById(R.id.toolbar_frame);
        recommendLayout = (LinearLayout) root.findViewById(R.id.videodetail_recommend_layout);

        // ftRadioGroup is an inherited field. It must be assigned here before onMenuVisibility
        // runs, because that method reads its visibility without a null check.
        ftRadioGroup = (RadioGroup) root.findViewById(R.id.videodetail_selectft_radio_groupfull);

        // Runs after the lookups because it uses detailInfoButton and recommendGridView.
        bindClickListeners();
        if (null != presenter) {
            // In cache mode the toolbar is hidden from the start, and setToolbarVisibility never shows it
            // again.
            if (VideoDetailContract.VideoDetailMode.VIDEO_CACHE == presenter.getVideoMode()) {
                toolbarFrame.setVisibility(View.GONE);
            }
            // Started last so presenter callbacks such as showRecommendations find the views
            // already bound.
            presenter.start();
        }
        return root;
    }

    /**
     * A button stays only when its flag is exactly 1; for example, 0 or 2 hides it. Nothing here
     * shows a hidden button again.
     */
    @Override
    public void onDataReady() {
        super.onDataReady();

        VideoDetailBean detailData = presenter.getDetailBean();
        if (null != detailData) {
            if (1 != detailData.getSupportDownload() && null != downloadButton) {
                downloadButton.setVisibility(View.GONE);
            }
            if (1 != detailData.getSupportShare() && null != shareButton) {
                shareButton.setVisibility(View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        detailInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDetailInfo();
            }
        });
        recommendGridView.setOnItemClickListener(this);
    }

    /**
     * Shows the detail info through the presenter. If the player was playing, it pauses it and
     * sets hasStarted so resumeAfterInfo can undo the pause.
     */
    private void showDetailInfo() {
        if (null != presenter) {
            VideoDetailContract.PreviewFullPresenterContract previewPresenter =
                    (VideoDetailContract.PreviewFullPresenterContract) presenter;
            previewPresenter.showDetailInfo();

            // hasStarted records that this pause came from the info panel; with playing true the
            // call is setPlaying(false, true).
            if (playing) {
                hasStarted = true;
                setPlaying(!playing, true);
            }
        }
    }

    /**
     * Undoes the pause from showDetailInfo at most once, because hasStarted is cleared first. On a
     * mobile connection resumePlayback(true) is used; otherwise setPlaying toggles the player back
     * on.
     */
    public void resumeAfterInfo() {
        if (!playing && hasStarted) {
            hasStarted = false;
            if (NetworkUtils.isMobileConnected()) {
                resumePlayback(true);
            } else {
                setPlaying(!playing, true);
            }
        }
    }

    /**
     * Makes the recommendation area visible, then wraps the presenter's list in a new adapter for
     * the grid.
     */
    @Override
    public void showRecommendations(List<VideoDetailBean> listData) {
        if (null != recommendLayout) {
            recommendLayout.setVisibility(View.VISIBLE);
        }
        recommendAdapter = new RecommendAdapter(getContext(), listData, R.layout.videodetail_fullrecommend_cell);
        if (null != recommendGridView) {
            recommendGridView.setAdapter(recommendAdapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the grid's adapter, so position indexes the list that is shown.
        VideoDetailBean videoDetailData = (VideoDetailBean) parent.getAdapter().getItem(position);

        // When offline only a toast is shown, but the statistics event below is still posted.
        if (!NetworkUtils.isNetworkConnected()) {
            TipToast.makeText(getActivity(), R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("videoId", videoDetailData.getId());
            bundle.putInt("sortId", videoDetailData.getSortId());
            bundle.putString("videoName", videoDetailData.getName());

            Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
            // Ids of every item in the grid, in grid order; for example, four recommendations give
            // four ids.
            ArrayList<Integer> idList = new ArrayList<>();
            for (int i=0; i<parent.getAdapter().getCount(); ++i) {
                idList.add(((VideoDetailBean)parent.getAdapter().getItem(i)).getId());
            }
            intent.putExtra("videoIdList", idList);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        VideoDetailBean detailData = presenter.getDetailBean();
        // position + 1 makes the rank 1-based, so the first cell reports 1.
        EventBus.getDefault().post(new VideoPageStatisticEvent.SearchResultShowEvent(detailData.getResourceType(), videoDetailData.getResourceType(), position + 1, videoDetailData.getSortId(), videoDetailData.getName(), videoDetailData.getId(), 3));
    }

    /**
     * Does nothing in cache mode, which keeps the toolbar hidden as set in onCreateView. VISIBLE
     * fades in; any other value, GONE or INVISIBLE, fades out.
     */
    private void setToolbarVisibility(int v) {
        if (VideoDetailContract.VideoDetailMode.VIDEO_CACHE != presenter.getVideoMode()) {
            toolbarFrame.setVisibility(v);

            if (View.VISIBLE == v) {
                toolbarFrame.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in));
            } else {
                toolbarFrame.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out));
            }
        }
    }

    /**
     * The parent's bar, the buttons and the toolbar all get the same visibility value.
     */
    @Override
    protected void setControlsBar(int v) {
        super.setControlsBar(v);
        setButtonsVisibility(v);
        setToolbarVisibility(v);
    }

    @Override
    protected void hideFirstEnterTip() {
        super.hideFirstEnterTip();

        // The fade-out runs only when the image is visible, so hiding an already hidden tip plays
        // no animation.
        if (centerImage.getVisibility() == View.VISIBLE) {
            centerImage.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
        }
        centerImage.setVisibility(View.GONE);
    }

    @Override
    protected void showFirstEnterTip() {
        super.showFirstEnterTip();

        // Only GONE is changed to VISIBLE; an INVISIBLE image stays as it is.
        if (View.GONE == centerImage.getVisibility()) {
            centerImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The exposure report fires every time, whether visible is true or false.
     */
    @Override
    protected void setPlayNextVisible(boolean visible) {
        super.setPlayNextVisible(visible);
        if (null != presenter) {
            VideoDetailContract.PreviewFullPresenterContract previewPresenter =
                    (VideoDetailContract.PreviewFullPresenterContract) presenter;
            previewPresenter.reportRecommendExposure();
        }
    }

    /**
     * The parent is not called; only nextProgressBar is moved to pos.
     */
    @Override
    protected void onProgress(int pos) {
        if (null != nextProgressBar) {
            nextProgressBar.setProgress(pos);
        }
    }

    @Override
    protected void onPlayerReady() {
        super.onPlayerReady();
        // The presenter decides whether this is the first full-screen open; only then is the tip
        // shown.
        if (presenter.checkFirstOpenFullVideo()) {
            showFirstEnterTip();
        }
    }

    /**
     * Animates only on an actual change between GONE and VISIBLE, so repeated calls with the same
     * value do nothing.
     */
    @Override
    protected void onMenuVisibility(int v) {
        if (View.VISIBLE == v) {
            if (View.GONE == ftRadioGroup.getVisibility()) {
                ftRadioGroup.setVisibility(View.VISIBLE);
                ftRadioGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.video_local_mode_ydelta_in));
            }
        } else {
            if (View.VISIBLE == ftRadioGroup.getVisibility()) {
                ftRadioGroup.setVisibility(View.GONE);
                ftRadioGroup.setAnimation(AnimationUtils.loadAnimation(getActivity(),
                        R.anim.video_local_mode_ydelta_out));
            }
        }
    }
}
