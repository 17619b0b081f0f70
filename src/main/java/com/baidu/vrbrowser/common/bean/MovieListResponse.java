package com.baidu.vrbrowser.common.bean;

import java.util.List;

/**
 * Body of the fuzzy search (api/v1/query/fuzzy): the matching movies.
 */
public class MovieListResponse {
    private List<VideoDetailBean> movie;

    public List<VideoDetailBean> getMovie() {
        return movie;
    }
}
