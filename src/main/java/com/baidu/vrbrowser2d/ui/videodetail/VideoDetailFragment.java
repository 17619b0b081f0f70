/*
 * Outer detail fragment holding a background image and one content frame, into which createView
 * swaps a 3D, VR or web page fragment with a matching page presenter. Only a presenter attached
 * before onCreateView receives the activity's Intent and starts the first video there; onDestroy
 * detaches it. The instance is retained across configuration changes, and closeActivity and
 * openOfflinePage finish the host activity.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.ResourceOfflineActivity;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class VideoDetailFragment extends BaseFragment implements VideoDetailContract.VideoDetailViewContract
{

    private static final String TAG = "VideoDetailFragment";

    private ImageView pageBackground;
    private FrameLayout contentContainer;
    /**
     * Set through setPresenter or attachPresenter and handed to each page presenter built in
     * createView, where a local variable shadows the name, hence this.presenter there.
     */
    private VideoDetailContract.VideoDetailPresenterContract presenter;

    public VideoDetailFragment(){
        super();
    }

    @Override
    public void setPresenter(Object presenter) {
        attachPresenter((VideoDetailContract.VideoDetailPresenterContract)presenter);
    }

    public void attachPresenter(VideoDetailContract.VideoDetailPresenterContract presenter)
    {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Retaining keeps the fragment and its presenter reference across activity recreation, but
        // the view is inflated again, so the Intent is parsed and playInitialVideo called each
        // time the view is created.
        setRetainInstance(true);
        View root = inflater.inflate(R.layout.videodetail_frag, container, false);
        pageBackground = (ImageView) root.findViewById(R.id.page_bk);
        contentContainer = (FrameLayout) root.findViewById(R.id.videodetail_all);
        if(presenter != null)
        {
            Intent intent = getActivity().getIntent();
            presenter.parseIntent(intent);
            presenter.playInitialVideo();
        }
        return root;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(presenter != null)
            presenter.detachView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public VideoDetailBasePresenter createView(VideoDetailContract.VideoDetailType type)
    {
        // The content frame replaces the background as soon as a page is requested, even when no
        // page ends up being made.
        contentContainer.setVisibility(View.VISIBLE);
        pageBackground.setVisibility(View.GONE);
        VideoDetailBasePresenter presenter = null;
        if(getActivity() != null)
        {
            // The previous page releases its child fragments before the new page replaces it in
            // the same frame.
            stopCurrentFragment();

            // Each case creates the page fragment, replaces the frame's contents with it through
            // the child fragment manager, and builds its presenter from that fragment and
            // this.presenter; other types leave presenter null.
            switch(type)
            {
                case VIDEODETAIL_XBASE:
                {
                    VideoDetailPageWebFragment fragmentWeb = new VideoDetailPageWebFragment();
                    FragmentUtils.replaceFragment(getChildFragmentManager(), fragmentWeb ,R.id.videodetail_all);
                    presenter = new VideoDetailPageWebPresenter(fragmentWeb, this.presenter);
                    break;
                }
                case VIDEODETAIL_PREVIEW:
                {
                    VideoDetail3DFragment fragment3D = new VideoDetail3DFragment();
                    FragmentUtils.replaceFragment(getChildFragmentManager(), fragment3D , R.id.videodetail_all);
                    presenter = new VideoDetail3DPresenter(fragment3D, this.presenter);
                    break;
                }
                case VIDEODETAIL_PREVIEWFULL:
                {
                    VideoDetailVRFragment fragmentVR = new VideoDetailVRFragment();
                    FragmentUtils.replaceFragment(getChildFragmentManager(), fragmentVR, R.id.videodetail_all);
                    presenter = new VideoDetailVRPresenter(fragmentVR, this.presenter);
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
        return presenter;
    }

    private void stopCurrentFragment()
    {
        // The cast throws ClassCastException if the fragment in the content frame is not a
        // VideoDetailBaseFragment.
        VideoDetailBaseFragment baseFragment = (VideoDetailBaseFragment) getChildFragmentManager().findFragmentById(R.id.videodetail_all);
        if(baseFragment != null)
            baseFragment.releaseChildFragments();
    }

    @Override
    public void openOfflinePage(Bundle data) {
        Logger.d(TAG, "Page Error");
        // The offline page is launched with the given data and this screen finished, so back from
        // the offline page does not return here.
        launchActivity(ResourceOfflineActivity.class, data);
        getActivity().finish();
    }

    @Override
    public void closeActivity() {
        // Closes the host activity.
        getActivity().finish();
    }
}
