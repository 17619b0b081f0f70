package com.baidu.bbs.xbase;

import org.xwalk.core.XWalkResourceClient;

/**
 * Overrides nothing, so it behaves as XWalkResourceClient for the given view.
 */
public class XBaseResourceClient extends XWalkResourceClient {

    private static final String TAG = "XBaseResourceClient";

    public XBaseResourceClient(XBaseView xBaseView) {
        super(xBaseView);
    }
}
