package com.baidu.vrbrowser2d.ui.mine.share;

/**
 * <br>类描述: 请求回调接口
 * <br>功能详细描述:
 */

public interface OnResponseListener<T> {
    /**
     * <br>功能简述:Response回调接口
     * <br>功能详细描述:
     * <br>注意:
     *
     * @param response
     */
    void onResponse(T response);

    /**
     * <br>功能简述:Error回调接口
     * <br>功能详细描述:
     * <br>注意:
     */
    void onError();
}
