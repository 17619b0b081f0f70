package com.baidu.vrbrowser.common.bean;

/**
 * The feed detail body of api/v1/feed/feed_detail/{id}; it has the shape of a topic.
 */
public class FeedDetailBean extends TopicDetailBean {
}
