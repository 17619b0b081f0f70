package com.baidu.vrbrowser.common.bean.feed;

/**
 * Base for feed items. It is the same base as BaseFeedBean, whose id, eType and lockPosition it
 * takes, so a Feed goes wherever the home feed list expects a BaseFeedBean.
 */
public abstract class Feed extends BaseFeedBean {
}
