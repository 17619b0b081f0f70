/*
 * Shows the about page and wires its forum button. A tap with no network shows a
 * connection-failure toast. Otherwise it reports the click and opens the forum page in
 * WebViewActivity.
 */
package com.baidu.vrbrowser.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser.ui.others.WebViewActivity;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;

public class AboutActivity extends SimpleAppBarActivity
{

    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    private String TAG = this.getClass().getSimpleName();

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.mine_about_us_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);

        Button btnOfficialForum = (Button) findViewById(R.id.about_official_forum);
        btnOfficialForum.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                LogUtils.d(TAG, "btnOfficialForum clicked!");
                // Checked on every tap, so nothing is reported or launched while offline.
                if(! NetworkHelper.isNetworkAvailable()){
                    ToastCustom.makeText(AboutActivity.this, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
                }else{
                    // The click is reported only on the online path, before the web screen starts.
                    RepoterProxy.reportMinePageBtnClick(RepoterProxy.MinePageBtnType.MinePageBtnType_Forum);
                    Intent intent = new Intent(AboutActivity.this, WebViewActivity.class);
                    String forumUrl = "http://tieba.baidu.com/f?kw=vr%E6%B5%8F%E8%A7%88%E5%99%A8&ie=utf-8";

                    intent.putExtra("url", forumUrl);
                    startActivity(intent);
                }

            }
        });
    }
}
