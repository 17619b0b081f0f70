/*
 * Pairs a CommonHeader with a CCResponse body as one response object; both fields start null and
 * the accessors only store and return them.
 */
package com.baidu.sw.library.basemodule.zeus.protobeans;

/**
 * Entity of external response.
 */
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
