// Stand-in for the Weibo share SDK (not served): a web page to share.
package com.sina.weibo.sdk.api;

public class WebpageObject extends BaseMediaObject {
}
