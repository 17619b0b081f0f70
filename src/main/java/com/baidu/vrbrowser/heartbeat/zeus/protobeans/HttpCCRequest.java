/*
 * Request envelope that Gson writes as header, request and body_type, with body_type fixed at 1.
 */
package com.baidu.vrbrowser.heartbeat.zeus.protobeans;

import com.baidu.sw.library.basemodule.zeus.protobeans.CCRequest;

@SuppressWarnings("unused")
public class HttpCCRequest {
    private CommonHeader header;
    private CCRequest request;

    private int body_type;

    public HttpCCRequest(CommonHeader header, CCRequest request) {
        this.header = header;
        this.request = request;
        this.body_type = 1;
    }
}
