package com.baidu.vrbrowser2d.ui.mine.share;

import com.baidu.vrbrowser.common.bean.ShareResourceBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Asks the server to decode a shared resource id into its url and extraction code. The answer's
 * "data" is the ShareResourceBean; a failed request or an answer without data reaches onError.
 */
public class ShareResDecodeTask extends ShareResReportTask {

    private final OnResponseListener<ShareResourceBean> mListener;

    public ShareResDecodeTask(String url, OnResponseListener<ShareResourceBean> listener) {
        super(url);
        mListener = listener;
    }

    @Override
    protected void onPostExecute(String answer) {
        JsonElement data = null;
        try {
            if (answer != null) {
                JsonObject envelope = new JsonParser().parse(answer).getAsJsonObject();
                data = envelope.get("data");
            }
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null || !data.isJsonObject()) {
            mListener.onError();
        } else {
            mListener.onResponse(new Gson().fromJson(data, ShareResourceBean.class));
        }
    }
}
