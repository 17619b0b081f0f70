package com.baidu.vrbrowser.common.onlineresource;

/**
 * How a list page is served: kDefault gives the cache at once and then the network, kNormal the
 * cache unless it is missing or short, kRefresh always the network. changeListener hears when a
 * fresh list differs from the cached one that was served.
 */
public class RequestConfig {

    public enum RequestType {
        kDefault,
        kNormal,
        kRefresh
    }

    public interface Callback {
        void onRetry();
    }

    public final RequestType requestType;
    public final Callback changeListener;

    public RequestConfig(RequestType requestType) {
        this(requestType, null);
    }

    public RequestConfig(RequestType requestType, Callback changeListener) {
        this.requestType = requestType;
        this.changeListener = changeListener;
    }

    public static RequestConfig defaultConfig() {
        return new RequestConfig(RequestType.kDefault);
    }

    public static RequestConfig refreshConfig() {
        return new RequestConfig(RequestType.kRefresh);
    }

    public static RequestConfig loadMoreConfig() {
        return new RequestConfig(RequestType.kNormal);
    }
}
