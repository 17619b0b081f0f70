package com.baidu.vrbrowser2d.ui.share;

/**
 * Keeps the outcome of the last share, reset whenever a new share dialog opens.
 */
public class ShareResultHelper {

    public enum ShareResult {
        SUCCESS,
        FAIL,
        CANCEL
    }

    private static final ShareResultHelper instance = new ShareResultHelper();

    private ShareResult shareResult;

    public static ShareResultHelper getInstance() {
        return instance;
    }

    public void setShareResult(ShareResult result) {
        shareResult = result;
    }

    public void reset() {
        shareResult = null;
    }
}
