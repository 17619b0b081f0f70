/*
 * Opens an offline-resource screen. It is titled with the intent's videoName extra, or with a
 * fixed placeholder when that extra is null, empty or blank.
 */
package com.baidu.vrbrowser2d.ui;

import android.os.Bundle;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser2d.R;

public class ResourceOfflineActivity extends SimpleAppBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String videoName = getIntent().getStringExtra("videoName");
        if (!TextUtil.isNullOrEmptyWithTrim(videoName)) {
            setBarTitle(videoName);
        } else {
            videoName = "未知资源";
            setBarTitle(videoName);
        }
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.resource_offline_activity;
    }
}
