/*
 * Shows the videos of one topic in a grid, and switches to an empty message when the topic is
 * invalid or the load fails. TopicFilmPresenter works with it through the contract: initView,
 * addData, setTopicTitle, the two empty-view calls and startPreviewActivityWithExtras are the
 * calls this view accepts. A tap hands the position and the video back to the presenter, which
 * answers with the extras for the preview screen. The presenter is created and started in onCreate
 * and destroyed in onDestroy.
 */
package com.baidu.vrbrowser2d.ui.home.topicfilm;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of one topic (heichaapp://hotvideo?id=), opened by topic id; a tap opens the preview
 * detail with the topic's ids as its play list.
 */
public class TopicFilmActivity extends SimpleAppBarActivity implements TopicFilmContract.View {
    private TopicFilmContract.Presenter mPresenter;
    private GridView mGridView;
    private TextView mEmptyView;
    /**
     * Shared with the adapter and filled only by appending, so a row's grid position is its index
     * here.
     */
    private final List<VideoDetailBean> mVideos = new ArrayList<>();
    private CommonAdapter<VideoDetailBean> mAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mPresenter is set only by setPresenter, so the presenter's constructor has to call it;
        // otherwise the next line throws.
        new TopicFilmPresenter(this);
        mPresenter.start();
        // The "topic_id" extra is passed on as is, and is null when the intent lacks it.
        mPresenter.loadData(getIntent().getStringExtra("topic_id"));
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.topic_film_activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.destroy();
    }

    @Override
    public void setPresenter(TopicFilmContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void initView() {
        mGridView = (GridView) findViewById(R.id.topic_film_grid);
        mEmptyView = (TextView) findViewById(R.id.topic_film_empty);
        // Created here and not at field declaration, so addData must not run before initView or
        // mAdapter is still null.
        mAdapter = new CommonAdapter<VideoDetailBean>(this, mVideos, R.layout.video_panoramic_tag_grid_item) {
            @Override
            public void convert(ViewHolder holder, VideoDetailBean item) {
                if (item.getBigThumbnails() != null && !item.getBigThumbnails().isEmpty()) {
                    ImageLoader.getInstance().display(item.getBigThumbnails().get(0),
                            (NetworkImageView) holder.getView(R.id.video_panoramic_image),
                            R.drawable.video_grid_view_default_icon, R.drawable.video_grid_view_default_icon);
                }
                ((TextView) holder.getView(R.id.video_panoramic_name)).setText(item.getName());
                ((TextView) holder.getView(R.id.video_panoramic_short_desc)).setText(item.getDesc());
            }
        };
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped row's position and video both go to the presenter, which decides what
                // to open.
                mPresenter.handleItemClick(position, mVideos.get(position));
            }
        });
    }

    @Override
    public void addData(List<VideoDetailBean> list) {
        // Appends without clearing, so a second batch lands after the first: 20 videos then 20
        // more gives 40 rows.
        mVideos.addAll(list);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void setTopicTitle(String title) {
        setBarTitle(title);
    }

    @Override
    public void startPreviewActivityWithExtras(Bundle bundle) {
        Intent intent = new Intent(this, VideoPreviewDetailActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void setInvalidEmptyView() {
        showEmpty(R.string.topic_film_invalid);
    }

    @Override
    public void setErrorEmptyView() {
        showEmpty(R.string.connection_fail_tips);
    }

    /**
     * Hides the grid entirely so that only the message shows; nothing in this class makes the grid
     * visible again.
     */
    private void showEmpty(int textRes) {
        mEmptyView.setText(textRes);
        mEmptyView.setVisibility(View.VISIBLE);
        mGridView.setVisibility(View.GONE);
    }
}
