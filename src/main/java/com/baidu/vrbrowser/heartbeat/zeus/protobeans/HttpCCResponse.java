/*
 * Reply envelope parsed by Gson by field name; ZeusService reads only response and treats a null
 * one as a format error.
 */
package com.baidu.vrbrowser.heartbeat.zeus.protobeans;

import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;

public class HttpCCResponse {
    private CommonHeader header;
    private CCResponse response;

    public CommonHeader getHeader() {
        return header;
    }

    public void setHeader(CommonHeader header) {
        this.header = header;
    }

    public CCResponse getResponse() {
        return response;
    }

    public void setResponse(CCResponse response) {
        this.response = response;
    }
}
