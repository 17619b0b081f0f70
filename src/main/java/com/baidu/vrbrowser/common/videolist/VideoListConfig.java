/*
 * Declares the contract for a video list page configuration: look up a page's settings by page
 * type or by name, build list and count request URLs, map page and category names to indexes and
 * keys, and keep a per-page sort choice. As a Lifecycle it can also be given an
 * OnlineResourceCache, reload when newer configuration arrives, and save its changes. All
 * behaviour lives in the implementing classes.
 */
package com.baidu.vrbrowser.common.videolist;

import com.baidu.sw.library.base.Lifecycle;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceCache;

import java.util.List;

/**
 * 视频列表配置接口
 */

public interface VideoListConfig extends Lifecycle {

    /**
     * getPageType(String) maps a page name to one of these values.
     */
    enum PageType {
        kUnknowPage,
        kVRPage,
        k3DPage
    }

    List<String> getPageNames();

    PageConfigBean.PageNameBean getPageConfig(PageType pageType);

    PageConfigBean.PageNameBean getConfigByName(String pageName);

    /**
     * There are two ways to build a list request URL: by page type with a category and tags, or by
     * page name with a category name.
     */
    String getListRequestUrlByType(PageType pageType, String requestCategory, String requestTags);

    String getListRequestUrl(String pageName, String categoryName);

    void setResourceCache(OnlineResourceCache onlineResourceCache);  //设置在线资源缓存器

    PageConfigBean getConfig(); //获取整个配置对象


    boolean reloadIfUpdated();        //有新下发的配置时重新加载，返回是否已重新加载

    int getPageIndex(String pageName, int defaultValue);

    int getCategoryIndex(String pageName, String categoryName, int defaultValue);

    int getIndexWithBaseLine(String pageName, String categoryName, int start);

    boolean setSortByName(String pageName, String newSortName);      //按排序名设置某一个page的排序方式，返回是否有改变。

    PageType getPageType(String pageName);

    String getCountRequestUrl(String pageName, String categoryName);

    String getCurrentSortName(String pageName);

    String getLogPrefix(String pageName, String categoryName);

    String getCategoryKey(String pageName, String categoryName);

    List<String> getSortNamesOfPage(String pageName);

    String getPageKey(String pageName);

    boolean saveConfigIfChanged();

}
