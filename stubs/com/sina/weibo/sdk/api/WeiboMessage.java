// Stand-in for the Weibo share SDK (not served): a message holding one media object.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
