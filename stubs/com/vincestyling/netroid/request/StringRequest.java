// Stand-in for the Netroid HTTP library (not served): GET request whose answer is UTF-8 text.
package com.vincestyling.netroid.request;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.Request;

import java.nio.charset.StandardCharsets;

public class StringRequest extends Request<String> {

    public StringRequest(String url, Listener<String> listener) {
        super(Method.GET, url, listener);
    }

    @Override
    protected String parseResponse(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
