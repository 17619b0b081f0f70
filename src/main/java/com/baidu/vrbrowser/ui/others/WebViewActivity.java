/*
 * Displays the page named by the "url" extra in a WebView inside the simple app bar layout and
 * puts each loaded page's title in the bar. The back arrow first steps back through the WebView
 * history and shows the close button once it has done so. Only when no history remains does the
 * back arrow finish the activity, while the close button finishes it directly. The base class gets
 * its layouts from the two overridden resource methods.
 */
package com.baidu.vrbrowser.ui.others;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.baidu.vrbrowser.BaseStatActivity;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;

public class WebViewActivity  extends SimpleAppBarActivity {

    private WebView mWebView;

    private Button mAppBarCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing, and that null is passed straight to loadUrl.
        String url = getIntent().getStringExtra("url");
        mWebView = (WebView) findViewById(R.id.webView);
        initWebView(url);
        mAppBarCloseBtn = (Button) findViewById(R.id.appbar_close);
        // Kept hidden until the back arrow has stepped back at least once.
        mAppBarCloseBtn.setVisibility(View.GONE);
        if (mAppBarCloseBtn != null) {
            mAppBarCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isMainActivity()) {
                        BaseStatActivity.isBackPressed = true;
                    }
                    WebViewActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected int getSimpleAppbarLayoutRes() {
        return R.layout.webview_appbar;
    }

    @Override
    protected int getContentViewLayoutRes(){
        return R.layout.activity_web_view;
    }

    @Override
    protected void onNavBackClicked() {
        if (!isMainActivity()) {
            isBackPressed = true;
        }
        boolean finishSelf = true;
        // Going back within the page history keeps the activity open and makes the close button
        // the way out.
        if(mWebView != null && mWebView.canGoBack()){
            finishSelf = false;
            mWebView.goBack();
            mAppBarCloseBtn.setVisibility(View.VISIBLE);
        }
        if (finishSelf) {
            finish();
        }
    }

    private void initWebView(String url){
        if(mWebView != null){
            mWebView.setWebChromeClient(new WebChromeClient());
            // Setting a WebViewClient keeps link navigation inside this WebView, and
            // onPageFinished updates the bar title after each load.
            mWebView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageFinished(WebView view, String url) {
                    if(view != null){
                        setBarTitle(view.getTitle());
                    }
                }
            });
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(url);
        }
    }
}
