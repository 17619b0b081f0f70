/*
 * Fetches one page of games and hands it to GameFragment; constructing the presenter binds it to
 * the fragment, and the fragment calls start once its view exists.
 */
package com.baidu.vrbrowser2d.ui.game;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;

import java.util.List;

/**
 * Loads the first page of games (clientPageType=IDX_GAME) into the games tab.
 */
public class GamePresenter {
    /**
     * With page index 0, only the first 20 games are asked for.
     */
    private static final int PAGE_SIZE = 20;

    private final GameFragment mView;

    public GamePresenter(GameFragment view) {
        mView = view;
        // Wiring both ways here means that creating the presenter is all the fragment needs before
        // its view is built.
        mView.setPresenter(this);
    }

    public void start() {
        CommonModelEntry.getInstance().getOnlineResourceManager().loadGameListPage(0, PAGE_SIZE,
                RequestConfig.defaultConfig(), new OnlineResourceApi.ListCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(List<VideoDetailBean> games) {
                        // Only a success callback is given; the list goes straight to showGames.
                        mView.showGames(games);
                    }
                });
    }
}
