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
     * Adding, removing or reordering constants changes their ordinal() values and the order
     * values() returns. kUnknowPage is declared first, so its ordinal is 0.
     */
    enum PageType {
        kUnknowPage,
        kVRPage,
        k3DPage
    }

    /**
     * Implementations must also supply every method inherited from Lifecycle, because each method
     * declared here is abstract.
     */
    List<String> getPageNames();

    PageConfigBean.PageNameBean getPageConfig(PageType pageType);

    PageConfigBean.PageNameBean getConfigByName(String pageName);

    String getPageValue(PageType pageType, String key, String s);

    String getStringValue(String key, String d);

    void setResourceCache(OnlineResourceCache onlineResourceCache);  //设置在线资源缓存器

    PageConfigBean getConfig(); //获取整个配置对象


    boolean isEnabled();        //判断配置是否可用

    int getIntValue(String key, int d);

    int getIntValueWithDefault(String key, String s1, int d);

    int getPageIntValue(String pageName, String key, int d);

    boolean hasValue(String pageName, String key);      //判断某一个page是否设置了值。

    PageType getPageType(String pageName);

    String getStringValueOf(String pageName, String key);

    String getUrl(String pageName);

    String getUrlWithPrefix(String s, String urlKey);

    String getStringOrDefault(String strKey, String defaultValue);

    List<String> getListValue(String key);

    String getStringByName(String stringKey);

    boolean isDebugMode();

}
