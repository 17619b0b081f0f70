/*
 * Hosts a web page in an XBaseView, loaded from the viewUrl extra, and acts as the view half of
 * WebViewContract. onCreate wires the UI client, which copies page titles into the app bar, and
 * the resource client, whose delegate callback opens intent URIs in other apps. setupPresenter
 * then creates WebViewPresenter, which installs JavaScript interfaces through
 * addJavascriptInterface and drives the page through excuteJavascriptFunction, share, toast and
 * openPage. Back steps through page history before closing the activity.
 */
package com.baidu.vrbrowser2d.ui.others;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;

import com.baidu.bbs.xbase.XBaseResourceClient;
import com.baidu.bbs.xbase.XBaseView;
import com.baidu.vrbrowser.utils.SupplyIdController;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser2d.ui.share.ShareDialogFragment;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;
import com.baidu.vrbrowser2d.view.ToastCustom;

import java.net.URISyntaxException;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class WebViewActivity extends SimpleAppBarActivity implements WebViewContract.View, XBaseResourceClient.XBaseResourceClientDelegate {
    private WebViewContract.Presenter mPresenter;
    private XBaseView mXBaseView;
    private XBase2DUIClient mXBaseUIClient;
    private XBaseResourceClient mXBaseResourceClient;

    private Button mAppBarCloseBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String viewUrl = getIntent().getStringExtra("viewUrl");
        mXBaseView = (XBaseView) findViewById(R.id.xbaseView);
        initXBaseView();
        mXBaseView.load(viewUrl, null);

        mAppBarCloseBtn = (Button) findViewById(R.id.appbar_close);
        mAppBarCloseBtn.setVisibility(View.GONE);

        if (mAppBarCloseBtn != null) {
            mAppBarCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // Runs after initXBaseView because addJavascriptInterface does nothing while mXBaseView is
        // null.
        setupPresenter();
    }

    @Override
    protected void onActivityResult(int requestedCode, int resultCode, Intent data) {
        super.onActivityResult(requestedCode, resultCode, data);
        if (mXBaseView != null)
            mXBaseView.onActivityResult(requestedCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (mXBaseView != null)
            mXBaseView.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            mPresenter.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        if (mXBaseView != null) {
            mXBaseView.onDestroy();
        }
        if (mPresenter != null) {
            mPresenter.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getSimpleAppbarLayoutRes() {
        return R.layout.webview_appbar;
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void onNavBackClicked() {
        boolean shouldFinishSelf = true;
        if (mXBaseView != null && mXBaseView.canGoBack()) {
            shouldFinishSelf = false;
            mXBaseView.goBack();
            mAppBarCloseBtn.setVisibility(View.VISIBLE);
        }

        if (shouldFinishSelf) {
            finish();
        }
    }

    private void initXBaseView() {
        if (mXBaseView != null) {
            mXBaseView.setRemoteDebugging(SupplyIdController.isOfflineChannel());
            mXBaseUIClient = new XBase2DUIClient(mXBaseView);
            mXBaseView.setUIClient(mXBaseUIClient);

            mXBaseResourceClient = new XBaseResourceClient(mXBaseView);
            mXBaseResourceClient.setDelegate(this);
            mXBaseView.setResourceClient(mXBaseResourceClient);
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public void addJavascriptInterface(Object object, String name) {
        if (mXBaseView != null) {
            mXBaseView.addJavascriptInterface(object, name);
        }
    }

    @Override
    public void excuteJavascriptFunction(final String functionName, final String jsonStr) {
        // Escape the argument so it stays inside the single-quoted JS string literal
        final String escapedJson = jsonStr == null ? null : jsonStr.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        mXBaseView.post(new Runnable() {
            @Override
            public void run() {
                mXBaseView.evaluateJavascript(functionName + "('" + escapedJson + "')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        Log.i("jsnativeBridge", s);
                    }
                });
            }
        });
    }

    @Override
    public void showShareDialog(Bundle args) {
        FragmentManager fm = getSupportFragmentManager();
        ShareDialogFragment shareDialog = (ShareDialogFragment) fm.findFragmentByTag("share");
        if (shareDialog == null) {
            shareDialog = new ShareDialogFragment();
            shareDialog.setArguments(args);
        }
        if (!shareDialog.isAdded())
            shareDialog.show(fm, "share");
    }

    @Override
    public void showToast(int resId) {
        ToastCustom.makeText(this, resId, 0).show();
    }

    @Override
    public void openPage(String uri) {
        if (uri != null) {
            ActivityRouterHelper.navigate(this, uri);
        }
    }

    @Override
    public void setPresenter(WebViewContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public void setupPresenter() {
        // The presenter gets this view first, since its addJavascriptInterface calls back into
        // this activity.
        mPresenter = new WebViewPresenter();
        //presenter与view交互
        if(mPresenter != null){
            mPresenter.setView(this);
            mPresenter.addJavascriptInterface();
        }
    }

    @Override
    public boolean onReceiveIntentUri(String url) {
        try {
            Intent launchThirdPartyAppIntent = Intent.parseUri(url, 0);
            if (!isPackageAvailable(launchThirdPartyAppIntent)) {
                return false;
            }
            // The target is resolved before component and selector are cleared, so the launch then
            // matches only on action, data and the BROWSABLE category rather than a component
            // named in the URL; NEW_TASK starts it in its own task and the negative request code
            // asks for no result.
            launchThirdPartyAppIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            launchThirdPartyAppIntent.setComponent(null);
            launchThirdPartyAppIntent.setSelector(null);
            launchThirdPartyAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityIfNeeded(launchThirdPartyAppIntent, -1);
            return true;
        } catch (URISyntaxException e) {
            Log.i("BaseStatActivity", e.toString());
        }
        return true;
    }

    private boolean isPackageAvailable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        // resolveActivity returns null when nothing installed matches.
        ComponentName componentName = intent.resolveActivity(packageManager);
        return componentName != null;
    }

    /**
     * Page titles replace the app bar title; null titles keep the current one.
     */
    class XBase2DUIClient extends XWalkUIClient {
        public XBase2DUIClient(XBaseView view) {
            super(view);
            mXBaseView = view;
        }

        @Override
        public void onTitleReceived(XWalkView view, String title) {
            if (title != null) {
                setBarTitle(title);
            }
        }
    }
}
