// Stand-in for the Netroid HTTP library (not served): request whose answer is a JSON object; a JSON body is POSTed.
package com.vincestyling.netroid.request;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.Request;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class JsonObjectRequest extends Request<JSONObject> {

    private final JSONObject body;

    /** GET without a body, POST with one. */
    public JsonObjectRequest(String url, JSONObject body, Listener<JSONObject> listener) {
        this(body == null ? Method.GET : Method.POST, url, body, listener);
    }

    public JsonObjectRequest(int method, String url, JSONObject body, Listener<JSONObject> listener) {
        super(method, url, listener);
        this.body = body;
    }

    @Override
    protected byte[] getBody() {
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected JSONObject parseResponse(byte[] data) throws Exception {
        return new JSONObject(new String(data, StandardCharsets.UTF_8));
    }
}
