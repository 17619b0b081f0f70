package com.baidu.vrbrowser.common.bean;

import java.util.List;

/**
 * A glasses brand (api/v1/hmd/brand_list) with its models.
 */
public class BrandList {
    private String name;
    private List<GlassBean> detailList;

    public String getName() {
        return name;
    }

    public List<GlassBean> getDetailList() {
        return detailList;
    }
}
