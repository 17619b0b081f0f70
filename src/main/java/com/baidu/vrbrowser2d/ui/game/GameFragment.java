/*
 * Shows the games in a grid backed by one list, mGames, which the adapter holds directly.
 * GamePresenter binds itself through setPresenter, and onViewCreated then calls start. The
 * presenter's answer comes back through showGames, which refills that list and redraws the grid. A
 * tap reads the game at the tapped position from the same list and opens the video detail with its
 * id. The calls must come in this order: setPresenter, then view creation, then showGames.
 */
package com.baidu.vrbrowser2d.ui.game;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.sw.library.adapter.CommonAdapter;
import com.baidu.sw.library.adapter.ViewHolder;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.videodetail.VideoDetailActivity;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The games tab: the server's games in a grid; a tap opens the game's video detail.
 */
public class GameFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GamePresenter mPresenter;
    /**
     * Final and shared with the adapter, so updates must change its contents in place; assigning a
     * new list would leave the adapter drawing the old one.
     */
    private final List<VideoDetailBean> mGames = new ArrayList<>();
    private CommonAdapter<VideoDetailBean> mAdapter;

    public static GameFragment newInstance() {
        return new GameFragment();
    }

    public void setPresenter(GamePresenter presenter) {
        mPresenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_video_tag_fragment_base, container, false);
        GridView gridView = (GridView) view.findViewById(R.id.swipe_target);
        mAdapter = new CommonAdapter<VideoDetailBean>(getActivity(), mGames, R.layout.video_video_tag_grid_item) {
            @Override
            public void convert(ViewHolder holder, VideoDetailBean item) {
                ((TextView) holder.getView(R.id.video_video_name)).setText(item.getName());
                // Rows with a null or empty thumbnail list get no image request; otherwise only
                // the first big thumbnail is loaded.
                if (item.getBigThumbnails() != null && !item.getBigThumbnails().isEmpty()) {
                    ImageLoader.getInstance().displayImage(item.getBigThumbnails().get(0),
                            (NetworkImageView) holder.getView(R.id.video_video_image),
                            R.drawable.video_grid_view_default_icon, R.drawable.video_grid_view_default_icon);
                }
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // start is called here, after onCreateView has built mAdapter, so showGames can reach the
        // adapter; mPresenter must already be set or this call throws.
        mPresenter.start();
    }

    /**
     * Replaces the whole list rather than appending: 20 games followed by 5 games leaves 5 rows.
     * Needs onCreateView to have run, since mAdapter is created there.
     */
    public void showGames(List<VideoDetailBean> games) {
        mGames.clear();
        mGames.addAll(games);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
        // The position indexes mGames, the list the adapter draws, so it names the tapped game;
        // the id travels under the "videoId" extra.
        intent.putExtra("videoId", mGames.get(position).getId());
        startActivity(intent);
    }
}
