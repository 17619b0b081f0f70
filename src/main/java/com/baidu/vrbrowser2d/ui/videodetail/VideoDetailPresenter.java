/*
 * Drives the video detail screen. It reads the starting video, and optionally a playlist or a
 * cached list, from the launching Intent. It then fetches or picks the current video's detail and
 * asks the view for a sub-page whose kind depends on the video's type. In normal mode videos are
 * loaded by id from the online resource manager; in cache mode they come from JSON beans carried
 * in the Intent. Each shown video triggers loadNextVideo, which prefetches the next entry and
 * posts it to the sub-page so playNextVideo can switch without another request. Without a
 * playlist, the recommendation list becomes one with the current video first, and parseIntent must
 * run before playInitialVideo for either mode to have data.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.utils.ToolsHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// 实现主视频页面的presenter
public class VideoDetailPresenter implements VideoDetailContract.VideoDetailPresenterContract {
    private static final String TAG = "VideoDetailPresenter";
    /**
     * -1 until parseIntent or showVideo sets it; playInitialVideo and requestRecommendList skip
     * any id that is zero or below.
     */
    private int videoId = -1;
    /**
     * Position of the current video in videoIdList in normal mode or in cachedVideos in cache
     * mode; -1 when the current id is not in the playlist.
     */
    private int videoIndex = -1;
    /**
     * Used only to label the offline page in showLoadError.
     */
    private String videoName = "";
    private VideoDetailContract.VideoDetailViewContract view;
    /**
     * Sub-page returned by view.createView, replaced whenever the detail type changes; every
     * postEvent goes to it.
     */
    private VideoDetailBasePresenter pageView;
    private VideoDetailContract.VideoDetailType detailType = VideoDetailContract.VideoDetailType.VIDEODETAIL_UNKNOW; // 用来作为判断是否切换了子页面的依据
    /**
     * Switched to VIDEO_CACHE only by parseIntent, when the Intent carries videoCacheList; it
     * selects the branch in playInitialVideo, loadNextVideo, hasNextVideo and hasPlayableList.
     */
    private VideoDetailContract.VideoDetailMode detailMode = VideoDetailContract.VideoDetailMode.VIDEO_NORMAL;
    private ArrayList<Integer> videoIdList; // videoIdList保存了id列表，用来播放列表
    private List<VideoDetailBean> cachedVideos = new ArrayList<>(); // cachedVideos保存了VideoDetailBean列表，用来查找下一个视频的缓存
    /**
     * Prefetched next video; playNextVideo acts only when this, nextVideoId and nextVideoIndex are
     * all set.
     */
    private VideoDetailBean nextVideo;
    private int nextVideoId = -1;
    private int nextVideoIndex = -1;

    /**
     * Binds both directions: the view receives this presenter through setPresenter.
     */
    public VideoDetailPresenter(@NonNull VideoDetailContract.VideoDetailViewContract view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void playInitialVideo() {
        // Normal mode fetches the current id asynchronously; cache mode shows the bean at
        // videoIndex directly, guarded by the size check.
        switch (detailMode) {
        case VIDEO_NORMAL:
            if (videoId > 0) {
                requestVideoDetail(videoId);
            }
            break;
        case VIDEO_CACHE:
            if (cachedVideos.size() > videoIndex) {
                VideoDetailBean data = cachedVideos.get(videoIndex);
                setCurrentVideo(data);
            }
            break;
        }
    }

    @Override
    public void detachView() {
        // After this, showVideo and showLoadError leave the view alone because both check for
        // null; pageView is kept.
        this.view = null;
    }

    // 缓存并解析intent
    @Override
    public void parseIntent(Intent intent) {
        // Each extra is read only when present, so a missing key keeps the field's default.
        if (intent.hasExtra("videoId")) {
            videoId = intent.getIntExtra("videoId", -1);
        }
        if (intent.hasExtra("videoName")) {
            videoName = intent.getStringExtra("videoName");
        }
        if (intent.hasExtra("videoIdList")) {
            videoIdList = intent.getIntegerArrayListExtra("videoIdList");
            // Duplicates are removed before indexOf, so stepping by one never repeats an id. For
            // example [5,7,5,9] becomes [5,7,9], and with videoId 9, videoIndex is 2.
            removeDuplicateIds(videoIdList);
            videoIndex = videoIdList.indexOf(videoId);
            if (videoIndex == -1) {
                Logger.log(TAG, "curId no in toPlayList");
            }
        }

        // A cache list overrides the mode and any index taken from videoIdList: the first decoded
        // bean becomes the current video.
        if (intent.hasExtra("videoCacheList")) {
            detailMode = VideoDetailContract.VideoDetailMode.VIDEO_CACHE;
            ArrayList<String> beanList = (ArrayList<String>) intent.getStringArrayListExtra("videoCacheList");
            for (String info: beanList) {
                Gson gson = new Gson();
                VideoDetailBean detailBean = gson.fromJson(info, VideoDetailBean.class);
                // Beans that Gson returns as null are skipped, so indexes count only decoded
                // beans, not the original strings.
                if (detailBean != null) {
                    cachedVideos.add(detailBean);
                }
            }
            videoIndex = 0;
            VideoDetailBean bean = cachedVideos.get(videoIndex);
            videoId = bean.getId();

            // Preloads the second bean when there is one. With three beans, nextVideoIndex is 1
            // and nextVideoId is bean 1's id; with one bean, nextVideoIndex equals the size and
            // nextVideo stays null.
            nextVideoIndex = videoIndex + 1;
            if (cachedVideos.size() != nextVideoIndex) {
                nextVideo = cachedVideos.get(nextVideoIndex);
                nextVideoId = nextVideo.getId();
            }
        }
    }

    /**
     * Keeps the first occurrence of each id and drops later ones in place, preserving order;
     * removal goes through the iterator so the loop does not hit a
     * ConcurrentModificationException.
     */
    private void removeDuplicateIds(ArrayList<Integer> list) {
        Set<Integer> toPlaySet = new HashSet<>();
        for (Iterator<Integer> iter = list.iterator(); iter.hasNext(); ) {
            Integer val = iter.next();
            if (toPlaySet.contains(val)) {
                iter.remove();
            } else {
                toPlaySet.add(val);
            }
        }
    }

    @Override
    public VideoDetailContract.VideoDetailMode getDetailMode() {
        return detailMode;
    }

    @Override
    public void requestVideoDetail(int id) {
        // The result arrives asynchronously: success shows the video, and an error opens the
        // offline page.
        Logger.log(TAG, String.format("requestVideoDetailData: id = %d", id));
        CommonModelEntry.getInstance().getOnlineResourceManager()
                .loadVideoDetail(id, new OnlineResourceApi.ItemCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(VideoDetailBean response) {
                setCurrentVideo(response);
            }

            @Override
            public void onError(String str) {
                showLoadError(str);
            }
        });
    }

    private void setCurrentVideo(VideoDetailBean data) {
        // nextVideoId is reset to the current id; showVideo sets it again, and the prefetch it
        // starts recomputes it through hasNextVideo.
        nextVideoId = data.getId();
        showVideo(data);
    }

    private void showLoadError(String error) {
        Logger.log(TAG, "Page Error");
        Bundle bundle = new Bundle();
        bundle.putString("videoName", videoName);
        // An error string of exactly "-1" opens the offline page without the NoNetWork flag; null
        // or any other string sets it.
        if (error == null || !error.equals("-1")) {
            bundle.putBoolean("NoNetWork", true);
        }
        if (null != view) {
            view.openOfflinePage(bundle);
        }
    }

    @Override
    public void loadNextVideo() {
        // Normal mode calls hasNextVideo, which also writes nextVideoIndex and nextVideoId, then
        // fetches that id; cache mode reads the bean directly. Either success goes through
        // onNextVideoLoaded, and nothing happens when there is no next entry.
        switch (detailMode) {
        case VIDEO_NORMAL:
            if (hasNextVideo()) {
                Logger.log(TAG, String.format("requestNextVideoDetailData: id = %d", nextVideoId));
                CommonModelEntry.getInstance().getOnlineResourceManager()
                        .loadVideoDetail(nextVideoId, new OnlineResourceApi.ItemCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(VideoDetailBean response) {
                        onNextVideoLoaded(response);
                    }

                    @Override
                    public void onError(String str) {
                        onNextVideoError(str);
                    }
                });
            }
            break;
        case VIDEO_CACHE:
            // Example: videoIndex 1 with three cached beans gives nextVideoIndex 2 and posts bean
            // 2; with two beans nothing is posted.
            nextVideoIndex = videoIndex + 1;
            if (cachedVideos.size() > nextVideoIndex) {
                nextVideo = cachedVideos.get(nextVideoIndex);
                onNextVideoLoaded(nextVideo);
            }
            break;
        }
    }

    private void onNextVideoLoaded(VideoDetailBean data) {
        Logger.log(TAG, "Next Video Success");
        nextVideoId = data.getId();
        nextVideo = data;
        // Storing nextVideo here is what lets playNextVideo proceed.
        postEvent(VideoDetailContract.PresenterEvent.NEXT_VIDEO_DATA_CHANGED, data);
    }

    private void onNextVideoError(String error) {
        Logger.log(TAG, "Next Video Error");
        // Clearing nextVideo makes playNextVideo return early until another prefetch succeeds.
        nextVideoId = -1;
        nextVideo = null;
    }

    @Override
    public boolean hasNextVideo() {
        boolean bHas = true;
        switch (detailMode) {
        case VIDEO_NORMAL:
            if (videoIdList == null) {
                bHas = false;
            } else if (videoIdList.isEmpty() || (videoIdList.size() == 1 && videoIdList.contains(videoId))) {
                bHas = false; // 如果当前视频已经是播放列表的视频，就不播放下一个了。
            } else {
                // When videoIndex is -1 because the current id is absent, the next index is 0, so
                // playback moves to the list's first entry.
                nextVideoIndex = videoIndex + 1;
                if (videoIdList.size() == nextVideoIndex) { // 最后一个视频了
                    bHas = false;
                } else {
                    nextVideoId = videoIdList.get(nextVideoIndex);
                }
            }
            break;
        case VIDEO_CACHE:
            if (cachedVideos.size() == 1) {
                // 只有一个视频，不播放下一个了。
                bHas = false;
            } else {
                nextVideoIndex = videoIndex + 1;
                if (cachedVideos.size() == nextVideoIndex) { // 最后一个视频了
                    bHas = false;
                } else {
                    VideoDetailBean bean = cachedVideos.get(nextVideoIndex);
                    nextVideoId = bean.getId();
                }
            }
            break;
        }
        return bHas;
    }

    /**
     * Same emptiness checks as hasNextVideo, but without the end-of-list test or any field writes;
     * used only to decide whether recommendations should become the playlist.
     */
    private boolean hasPlayableList() {
        boolean bHas = true;
        switch (detailMode) {
            case VIDEO_NORMAL:
                if (videoIdList == null) {
                    bHas = false;
                } else if (videoIdList.isEmpty() || (videoIdList.size() == 1 && videoIdList.contains(videoId))) {
                    bHas = false; // 如果当前视频已经是播放列表的视频，就不播放下一个了。
                }
                break;
            case VIDEO_CACHE:
                if (cachedVideos.size() == 1) {
                    // 只有一个视频，不播放下一个了。
                    bHas = false;
                }
                break;
        }
        return bHas;
    }

    @Override
    public void playNextVideo() {
        // The -1 values are the state before any prefetch has run.
        if (nextVideoId == -1 || nextVideoIndex == -1 || nextVideo == null) {
            return; // 保护下
        }
        // videoIndex advances before showVideo, so the prefetch that showVideo starts looks one
        // entry past the new current video.
        videoIndex = nextVideoIndex;
        showVideo(nextVideo);
    }

    private void showVideo(VideoDetailBean data) {
        // Without data or a view nothing changes, not even videoId.
        if (data == null || view == null) {
            return;
        }

        videoId = data.getId();
        nextVideoId = data.getId();

        VideoDetailContract.VideoDetailType videoDetailType = getDetailType(data.getType());
        Logger.log(TAG, String.format("mVideoPreviewType = %d, videoDetailType = %d",
                detailType.ordinal(), videoDetailType.ordinal()));
        // A changed type gets a fresh sub-page that receives the bean and type directly. An
        // unchanged type reuses the page and also posts DATA_CHANGED.
        if (detailType != videoDetailType) {
            detailType = videoDetailType;
            pageView = view.createView(detailType);
            if (pageView != null) {
                pageView.setDetailBean(data);
                pageView.setDetailType(detailType);
            }
        } else {
            if (pageView != null) {
                pageView.setDetailBean(data);
            }
            postEvent(VideoDetailContract.PresenterEvent.DATA_CHANGED, data);
        }
        // pageView init 后再loadNextVideo
        loadNextVideo();
    }

    private void postEvent(VideoDetailContract.PresenterEvent eventID, @Nullable Object data) {
        // Events are dropped while no sub-page exists.
        Logger.log(TAG, String.format("postEvent eventID = %d", eventID.ordinal()));

        if (pageView != null) {
            pageView.dispatchEvent(eventID, data);
        }
    }

    @Override
    public void onBack() {
        // The sub-page handles back first; the activity closes only when there is no sub-page and
        // the view is still attached.
        if (pageView != null) {
            pageView.exitPage();
        } else if (view != null) {
            view.closeActivity();
        }

    }

    private VideoDetailContract.VideoDetailType getDetailType(String type) {
        // Maps the id from ToolsHelper.getVideoTypeId: 1–3 to PREVIEW, 4–6 to PREVIEWFULL, 7–11 to
        // XBASE, and anything else to UNKNOW.
        VideoDetailContract.VideoDetailType videoDetailType = VideoDetailContract.VideoDetailType.VIDEODETAIL_UNKNOW;
        int videoType = ToolsHelper.getVideoTypeId(type);
        switch (videoType) {
        case 1:
        case 2:
        case 3:
            videoDetailType = VideoDetailContract.VideoDetailType.VIDEODETAIL_PREVIEW;
            break;
        case 4:
        case 5:
        case 6:
            videoDetailType = VideoDetailContract.VideoDetailType.VIDEODETAIL_PREVIEWFULL;
            break;
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
            videoDetailType = VideoDetailContract.VideoDetailType.VIDEODETAIL_XBASE;
            break;
        }
        return videoDetailType;
    }

    @Override
    public void requestRecommendList() {
        // Needs a positive videoId. Recommendations are posted to the sub-page first, and then may
        // become the playlist.
        if (videoId <= 0) {
            return;
        }

        Logger.log(TAG, "requestVideoRecommendList");
        CommonModelEntry.getInstance().getOnlineResourceManager()
                .loadVideoRecommendList(videoId, new OnlineResourceApi.ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {
                postEvent(VideoDetailContract.PresenterEvent.RECOMMEND_DATA_CHANGED, response);
                onRecommendLoaded(response);
            }
        });
    }


    private void onRecommendLoaded(List<VideoDetailBean> response) {
        // Builds a playlist only when none is playable: the current id, then each recommended id,
        // with videoIndex 0, and then a prefetch starts. For example, current 4 with
        // recommendations 6 and 9 gives [4,6,9] and a fetch for 6.
        if (!hasPlayableList()) {
            videoIdList = new ArrayList<>();
            videoIdList.add(videoId);
            videoIndex = 0;
            for (VideoDetailBean bean: response) {
                videoIdList.add(bean.getId());
            }
            loadNextVideo();
        }
    }


}
