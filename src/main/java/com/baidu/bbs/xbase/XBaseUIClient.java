package com.baidu.bbs.xbase;

import org.xwalk.core.XWalkUIClient;

/**
 * Overrides nothing, so it behaves as XWalkUIClient for the given view.
 */
public class XBaseUIClient extends XWalkUIClient {

    private static final String TAG = "XBaseUIClient";

    public XBaseUIClient(XBaseView xBaseView) {
        super(xBaseView);
    }
}
