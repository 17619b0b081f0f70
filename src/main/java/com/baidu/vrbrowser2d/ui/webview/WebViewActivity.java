/*
 * Hosts a single in-app web page in an XBaseView and configures the app bar from the launching
 * intent's extras: enter-VR button, more menu, title and share overrides. initWebView builds a UI
 * client and a resource client and registers both this screen and a WebViewEventReporter on each,
 * so every page callback reaches both the on-screen handlers and the statistics reporter. onCreate
 * must finish wiring the view, buttons and presenter before the final load call, because that load
 * starts the callbacks. The presenter is created in onCreate, started on every resume and
 * destroyed in onDestroy; usage and click statistics are posted to the default EventBus.
 */
package com.baidu.vrbrowser2d.ui.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.bbs.unityplugin.frame.XBaseConfigManager;
import com.baidu.bbs.xbase.XBaseView;
import com.baidu.sapi2.utils.SapiUtils;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.LoginShareStatisticEvent;
import com.baidu.vrbrowser.report.events.WebPageStatisticEvent;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.ui.unity.OpenUnityEvent;
import com.baidu.vrbrowser2d.ui.mine.bookmark.BookmarkActivity;
import com.baidu.vrbrowser2d.ui.share.ShareBean;
import com.baidu.vrbrowser2d.ui.share.ShareDialogFragment;
import com.baidu.vrbrowser2d.ui.share.ShareResultHelper;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.baidu.vrbrowser2d.utils.PageNavigator;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URISyntaxException;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

/**
 * Serves as the presenter's view and as the single sink for the clients' resource,
 * URL-interception and UI callbacks, so its fields are updated from those callbacks rather than
 * only from lifecycle methods.
 */
public class WebViewActivity extends SimpleAppBarFragment implements WebViewContract.View ,
        VrResourceClient.ResourceObserver,
        VrResourceClient.UrlInterceptor,
        VrUiClient.UiObserver
{

	private static final String LOG_TAG = "WebViewActivity";
	/**
	 * Appended to the web view's user agent with the app version name, e.g. version "2.1" yields
	 * "BaiduVR/2.1"; nothing is appended when the version name is null.
	 */
	private static final String USER_AGENT_PREFIX = "BaiduVR/";

	@Override
	public void setPresenter(Object presenter) {
		// The cast fails with a ClassCastException for any object that is not a
		// WebViewContract.Presenter; note that initPresenter later replaces whatever is stored
		// here.
		this.attachPresenter((WebViewContract.Presenter) presenter);
	}

	private WebViewContract.Presenter presenter;

	private XBaseView xBaseView;
	private VrUiClient uiClient;
	private VrResourceClient resourceClient;
	private WebViewEventReporter webViewEventReporter;

	//Views
	private ProgressBar progressBar;
	private Button moreButton;
	private Button closeButton;
	private Button fullscreenBackButton;
	private Button enterVrButton;

	private boolean isFirstLoad = true;
	/**
	 * Set by onLoadError and consumed by the next onHistoryUpdated, which clears it instead of
	 * hiding the error page.
	 */
	private boolean hasLoadError = false;

	private RelativeLayout errorPageLayout;

	private String initUrl;
	private String pageTitle;
	private String pageIconUrl;

	/**
	 * Set in onResume only when a presenter exists; onStop subtracts it from stopTimeMillis to
	 * report time on the page.
	 */
	private long resumeTimeMillis;
	private long stopTimeMillis;

	private PopupWindow popupWindow;
	private View popupMenuView;
	/**
	 * Together with popupClickTimeMillis, this makes a click on the more button within 300 ms of
	 * the popup closing do nothing.
	 */
	private long popupDismissTimeMillis;
	private long popupClickTimeMillis;

	@Override
	protected int getAppBarLayoutId() {
		return R.layout.webview_appbar;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_web_view;
	}

	@Override
	protected void goBackOrFinish() {
		// Steps back in the page history when there is any; only when there is none does the
		// screen finish.
		boolean finish = true;
		if (xBaseView != null && xBaseView.canGoBack()) {
			// Once the user steps back in history, a hidden or gone close button appears so the
			// whole page can be left in one tap.
			if (View.INVISIBLE == closeButton.getVisibility() || View.GONE == closeButton.getVisibility()){
				closeButton.setVisibility(View.VISIBLE);
			}
			finish = false;
			xBaseView.goBack();
		}
		if (finish)
			finish();
	}

	//top bar configuration
	private int vrButtonType;
	/**
	 * Read from extra "viewTitle" (default 2): 1 shows the app bar title, 2 hides it.
	 */
	private int titleType;
	/**
	 * Read from extra "viewMoreButton" (default 1): 1 shows the more button, 2 hides it.
	 */
	private int moreButtonType;
	/**
	 * These four share extras override the page's own title, icon and URL, and the empty
	 * description, only while the current URL equals initUrl.
	 */
	private String shareTitle;
	private String shareDesc;
	private String shareIconUrl;
	private String shareUrl;

	/**
	 * Read from extra "webpagesource" (default 7) and sent only in the EnterWebPageEvent posted
	 * from onCreate.
	 */
	private int webpageSource;

	/**
	 * Does nothing when xBaseView is null; otherwise it must run before the first load, since the
	 * clients and observers it installs are what receive load progress, errors and titles.
	 */
	private void initWebView(){
		if (xBaseView != null) {

			// initRemoteDebugging
			xBaseView.setRemoteDebugging(ServerConfig.isRemoteDebugEnabled());

			// append user agent
			String version = ApplicationUtils.getVersionName(this);
			if (version != null) {
				xBaseView.appendUserAgentString(USER_AGENT_PREFIX + version);
			}

			uiClient = new VrUiClient(xBaseView);
			xBaseView.setUIClient(uiClient);

			resourceClient = new VrResourceClient(xBaseView);
			resourceClient.setUrlInterceptor(this);
			xBaseView.setResourceClient(resourceClient);

			webViewEventReporter = new WebViewEventReporter();
			// Called once during setup, before any page is loaded.
			webViewEventReporter.onPageStarted();

			// Each client notifies this screen first and the reporter second, as they are
			// registered in that order here.
			uiClient.addObserver(this);
			uiClient.addObserver(webViewEventReporter);

			resourceClient.addObserver(this);
			resourceClient.addObserver(webViewEventReporter);
		}
	}

	@Override
	@SuppressLint("JavascriptInterface")
	public void bindJsObject(Object object, String name) {
		if (xBaseView != null) {
			xBaseView.addJavascriptInterface(object, name);
		}
	}

	@Override
	public void callJavascriptFunction(final String functionName, final String jsonStr) {
		// Runs on the view's thread via post, so callers on any thread can use it. JsonPrimitive
		// turns the argument into a quoted, escaped JS string: name "cb" with {"a":1} becomes
		// cb("{\"a\":1}"), and a null argument becomes cb("null").
		xBaseView.post(new Runnable() {
			@Override
			public void run() {
				String argument = new JsonPrimitive(String.valueOf(jsonStr)).toString();
				xBaseView.evaluateJavascript(functionName+"("+argument+")", new ValueCallback(){
					@Override
					public void onReceiveValue(Object o) {
						// The script's result is only logged, not passed back to the presenter.
						onEvaluated((String)o);
					}

					public void onEvaluated(String result) {
						Log.i("jsnativeBridge", result);
					}
				});
			}
		});
	}

	@Override
	public void openShareDialog(Bundle bundle) {
		// Reuses a fragment already tagged "share"; only a newly created one receives this bundle,
		// so an existing dialog keeps its earlier arguments. Any exception is printed and
		// swallowed.
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ShareDialogFragment f = (ShareDialogFragment) fm.findFragmentByTag("share") ;
			if (f == null) {
				f = new ShareDialogFragment();
				f.setArguments(bundle);
				ft.add(f, "share");
				ft.commitAllowingStateLoss();
			}
			ft.show(f);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void showToast(int resource) {
		TipToast.makeText(this, resource, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void openPage(String url) {
		if(url != null){
			// Null URLs are ignored.
			PageNavigator.open(this, url);
		}
	}

	public void attachPresenter(WebViewContract.Presenter presenter) {
		this.presenter = presenter;
	}

	public XBaseView getXBaseView() {
		return xBaseView;
	}

	public void initPresenter() {
		// Always creates a fresh WebViewPresenter, replacing any presenter passed to setPresenter;
		// onCreate calls this after xBaseView is assigned.
		presenter = new WebViewPresenter();
		if (presenter != null) {
			presenter.attachView(this);
			presenter.addJavascriptInterface();
		}
	}

	/**
	 * Parses the URL as an intent URI. Returns false only when parsing succeeds but no activity
	 * resolves it; a URISyntaxException is logged and the method still returns true.
	 */
	@Override
	public boolean handleIntentUrl(String url) {
		boolean result = false;
		try {
			Intent intent = Intent.parseUri(url, 0);
			if (!canResolveIntent(intent)) {
				return result;
			}

			// Only browsable targets, and no explicit component or selector.
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			// NEW_TASK lets the target run in its own task; startActivityIfNeeded with request
			// code -1 asks for no result and skips the launch when this activity itself would be
			// the target.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivityIfNeeded(intent, -1);
		} catch (URISyntaxException e) {
			Log.i(LOG_TAG, e.toString());
		}
		result = true;
		return result;
	}

	private boolean canResolveIntent(Intent intent) {
		PackageManager pm = getPackageManager();
		ComponentName resolvedActivity = intent.resolveActivity(pm);
		return resolvedActivity != null;
	}


	/**
	 * Builds the Unity parameter JSON, e.g. {"scene":"SiteScene","siteurl":url,"sitetitle":title},
	 * and posts the open event before the click statistic.
	 */
	public void enterUnitySite(String url, String title) {
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("scene", "SiteScene");
		jsonObject.addProperty("siteurl", url);
		jsonObject.addProperty("sitetitle", title);
		Bundle params = new Bundle();
		params.putString("param", jsonObject.toString());
		params.putInt("activityFrom", 1);
		params.putString("titleFrom", title);
		EventBus.getDefault().post(new OpenUnityEvent(this, params, CommonStatisticEvent.EnterUnity.Source.kWebView));
		EventBus.getDefault().post(new WebPageStatisticEvent.EnterVRButtonClickEvent());
	}

	@Override
	public void onFrameLoadFinished(XWalkView view, long frameId, String validatedUrl, boolean isMainFrame) {

	}

	/**
	 * Shows the error layout, sets hasLoadError and disables the VR button before touching the tip
	 * views, so those effects persist even when a tip view is missing and the method returns
	 * early.
	 */
	@Override
	public void onLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
		//report onloaderror event.
		if (webViewEventReporter != null) {
			webViewEventReporter.onLoadError(view, errorCode, description, failingUrl);
		}

		errorPageLayout.setVisibility(View.VISIBLE);
		hasLoadError = true;
		//if enterVrButton is visable,make it unenable
		if (enterVrButton != null) {
			enterVrButton.setEnabled(false);
		}

		ImageView tipsImage = (ImageView) findViewById(R.id.webview_error_tips_image);
		TextView tipsTitle = (TextView) findViewById(R.id.webview_error_tips_title);
		TextView tipsInstruction = (TextView) findViewById(R.id.webview_error_instruction);
		View refreshBtn = findViewById(R.id.webview_error_refresh);

		if (tipsImage == null || tipsTitle == null || tipsInstruction == null || refreshBtn == null){
			return;
		}

		// Refresh reloads the page and hides the error layout at once; a new failure shows it
		// again through this method.
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				xBaseView.refresh();
				errorPageLayout.setVisibility(View.GONE);
			}
		});

		String urlPath = "file:///android_asset/errorpages/";
		// Picks image and text by error code: -2, -6, -9 and unknown codes show the
		// connection-fail tips, -11 (the code onSslError passes) the SSL tips, -14 the not-exist
		// tips and -10 the access-denied tips.
		switch (errorCode){
			case -2:
			case -6://ERROR_CONNECT
				urlPath += "webkit-connection-fail.html";
				tipsImage.setImageResource(R.mipmap.webview_connection_fail);
				tipsTitle.setText(R.string.webview_error_tips_title_connection_fail);
				tipsInstruction.setText(R.string.webview_error_instruction_connection_fail);
				break;
			case -11:
				tipsImage.setImageResource(R.mipmap.webview_ssl_error);
				tipsTitle.setText(R.string.webview_error_tips_title_ssl);
				tipsInstruction.setText(R.string.webview_error_instruction_ssl);
				break;
			case -14:
				tipsImage.setImageResource(R.mipmap.webview_404);
				tipsTitle.setText(R.string.webview_error_tips_title_no_exist);
				tipsInstruction.setText(R.string.webview_error_instruction_no_exist);
				break;
			case -9:
				tipsImage.setImageResource(R.mipmap.webview_connection_fail);
				tipsTitle.setText(R.string.webview_error_tips_title_connection_fail);
				tipsInstruction.setText(R.string.webview_error_instruction_connection_fail);
				break;
			case -10:
				tipsImage.setImageResource(R.mipmap.webview_access_denied);
				tipsTitle.setText(R.string.webview_error_tips_title_access_denied);
				tipsInstruction.setText(R.string.webview_error_instruction_access_denied);
				break;
			default:
				tipsImage.setImageResource(R.mipmap.webview_connection_fail);
				tipsTitle.setText(R.string.webview_error_tips_title_connection_fail);
				tipsInstruction.setText(R.string.webview_error_instruction_connection_fail);
				break;

		}
	}

	@Override
	public void onSslError(XWalkView view, ValueCallback<Boolean> valueCallback, SslError sslError) {
		// Every SSL error is routed to the error page as code -11 with the view's current URL.
		onLoadError(view, -11, "Ssl Error", view.getUrl());
	}

	@Override
	public void onHistoryUpdated(XWalkView view, String url, boolean isReload) {
		// After a load error, the next history update only clears the flag, so the error page
		// stays up; later updates hide it and re-enable the VR button.
		if (hasLoadError){
			hasLoadError = false;
		}else {
			errorPageLayout.setVisibility(View.GONE);
			enterVrButton.setEnabled(true);

			if (isFirstLoad){
				isFirstLoad = false;
			}
		}
	}

	@Override
	public void onProgress(int progressInPercent) {
		// At 100 the bar is hidden; any other value, e.g. 40, makes it visible and sets it to 40.
		if (progressInPercent == 100) {
			progressBar.setVisibility(View.INVISIBLE);
		} else {
			if (View.GONE == progressBar.getVisibility() ||
				View.INVISIBLE == progressBar.getVisibility()) {
				progressBar.setVisibility(View.VISIBLE);
			}
			progressBar.setProgress(progressInPercent);
		}
		Log.i("WebViewActivity", progressInPercent+"");
	}


	/**
	 * Runs before super.onCreate, ahead of any lookup of the XBaseView; an empty config path is
	 * only logged and the GPU blacklist preference stays unset.
	 */
	private void initXBaseConfig() {
		String xbaseConfigFilePath = AppConstants.xbaseConfigDataPath;
		if (TextUtils.isEmpty(xbaseConfigFilePath)) {
			Logger.error(LOG_TAG, "xbaseConfigFilePath is illegal!");
		} else {
			XBaseConfigManager.instance().initialize(this, xbaseConfigFilePath, null);

			Logger.info(LOG_TAG, "globalConfig needIgnoreGPUBlacklist: " + XBaseConfigManager.instance().needIgnoreGPUBlacklist());
			if (XBaseConfigManager.instance().needIgnoreGPUBlacklist()) {
				XWalkPreferences.setValue("ignore-gpu-blacklist", true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must stay ahead of super.onCreate so the XWalk preference is set before the web view
		// exists.
		initXBaseConfig();

		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("viewUrl");
		initUrl = url;
		vrButtonType = getIntent().getIntExtra("viewVrButton", 1);
		moreButtonType = getIntent().getIntExtra("viewMoreButton", 1);
		titleType = getIntent().getIntExtra("viewTitle", 2);
		shareTitle = getIntent().getStringExtra("shareTitle");
		shareDesc = getIntent().getStringExtra("shareDesc");
		shareIconUrl = getIntent().getStringExtra("shareIconUrl");
		shareUrl = getIntent().getStringExtra("shareUrl");
		webpageSource = getIntent().getIntExtra("webpagesource", 7);

		xBaseView = (XBaseView)findViewById(R.id.xbaseView);
		this.initWebView();
		
		// Without the web view nothing below runs; initWebView above has already done nothing in
		// that case.
		if (xBaseView == null)
			return;

		xBaseView.goBack();
		TextView tvTitle = (TextView) findViewInAppBar(R.id.appbar_title);
		tvTitle.setVisibility(View.GONE);

		errorPageLayout = (RelativeLayout)findViewById(R.id.webView_error_page);
		errorPageLayout.setVisibility(View.GONE);

		fullscreenBackButton = (Button)findViewById(R.id.fullscreen_back);
		if (null != fullscreenBackButton) {
			fullscreenBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBackOrFinish();
				}
			});
		}

		closeButton = (Button)findViewById(R.id.appbar_close);
		// Starts hidden; goBackOrFinish reveals it after the first step back in history.
		closeButton.setVisibility(View.GONE);
		if (null != closeButton) {
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebViewActivity.this.finish();
					EventBus.getDefault().post(new WebPageStatisticEvent.CloseButtonClickEvent());
				}
			});
		}

		progressBar = (ProgressBar)findViewById(R.id.myProgressBar);
		moreButton = (Button)findViewById(R.id.appbar_more);
		enterVrButton = (Button)findViewById(R.id.appbar_enter_3D);

		// Any vrButtonType other than 1, 2 or 3 leaves the layout's own visibility.
		if ((vrButtonType == 1) ||
			(vrButtonType == 3)) {
			enterVrButton.setVisibility(View.VISIBLE);
		}else if (vrButtonType == 2){
			enterVrButton.setVisibility(View.GONE);
		}

		if (null != enterVrButton) {
			enterVrButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.debug(LOG_TAG, String.format("mAppBarEnterVRBtn onClick mVRBtnType = %d; mInitUrl = %s; mXBaseView.getUrl() = %s",
							vrButtonType,initUrl,xBaseView.getUrl()));
					//if type is locked and initUrl equals with getUrl,show the can't-enter dialog.
					if (vrButtonType == 3
						&& initUrl.equals(xBaseView.getUrl())) {
						showCantEnterVrDialog();
					}else {
						enterUnitySite(xBaseView.getUrl(), xBaseView.getTitle());
					}
				}
			});
		}

		if (moreButtonType == 1) {
			moreButton.setVisibility(View.VISIBLE);
		} else if (moreButtonType == 2) {
			moreButton.setVisibility(View.GONE);
		}

		if (null != moreButton) {
			moreButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignored while the popup is showing. With a dismissal at 1000 ms, a click at
					// 1200 ms (200 ms later) is dropped, while one at 1400 ms opens the menu.
					if (popupWindow == null || !popupWindow.isShowing()) {
						popupClickTimeMillis = System.currentTimeMillis();
						if (popupClickTimeMillis - popupDismissTimeMillis > 300) {
							showMoreMenu(moreButton);
						}
					}
				}
			});

			// Inflated once and reused by every PopupWindow that showMoreMenu creates.
			popupMenuView = getLayoutInflater().inflate(R.layout.webview_pop_window_menu, null);
		}

		if (titleType == 1) {
			//because title is setted by webpage,so in webView set title.
			tvTitle.setVisibility(View.VISIBLE);
		} else if (titleType == 2) {
			tvTitle.setVisibility(View.GONE);
		}

		// The statistic and presenter setup come before the load at the end, so the presenter
		// exists when page callbacks arrive.
		EventBus.getDefault().post(new WebPageStatisticEvent.EnterWebPageEvent(webpageSource, url));
		initPresenter();

		if (null != appBar) {
			appBar.setVisibility(View.VISIBLE);
		}
		if (null != fullscreenBackButton) {
			fullscreenBackButton.setVisibility(View.GONE);
		}

		xBaseView.load(url, null);
	}

	@Override
	public void onPageLoadStarted(XWalkView xWalkView, String s) {

	}

	@Override
	public void onPageLoadStopped(XWalkView xWalkView, String s, XWalkUIClient.LoadStatus loadStatus) {

	}

	@Override
	public void onTitleChanged(XWalkView view, String title) {
		// Null titles are ignored; the stored title is the fallback for sharing.
		if (title != null) {
			pageTitle = title;
			this.setBarTitle(title);
		}
	}

	@Override
	public void onUrlChanged(XWalkView xWalkView, String s) {

	}

	@Override
	public void onIconChanged(String iconUrl) {
		// The stored icon URL is used for bookmarks and sharing; null values keep the previous
		// one.
		if (iconUrl != null) {
			pageIconUrl = iconUrl;
		}
	}

	@Override
	public void onFullscreenToggled(XWalkView xWalkView, boolean enterFullscreen) {
		// Entering hides the app bar and shows the floating back button; leaving reverses both and
		// clears the window's fullscreen flag.
		if (enterFullscreen) {
			//hide the app bar, show the fullscreen back button and go fullscreen
			if (null != appBar) {
				appBar.setVisibility(View.GONE);
			}
			if (null != fullscreenBackButton) {
				fullscreenBackButton.setVisibility(View.VISIBLE);
			}

			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			if (null != appBar) {
				appBar.setVisibility(View.VISIBLE);
			}
			//exit fullScreen mode.hide fullScreen button.
			if (null != fullscreenBackButton) {
				fullscreenBackButton.setVisibility(View.GONE);
			}
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (xBaseView != null) {
			// Forwarded so the web view can handle results of activities it started.
			xBaseView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (xBaseView != null) {
			xBaseView.onNewIntent(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The presenter is started on every resume, not just the first; the resume time used by
		// onStop is recorded only here.
		if (presenter != null) {
			presenter.start();
			resumeTimeMillis = System.currentTimeMillis();
		}
	}

	@Override
	protected void onDestroy() {
		// The web view is torn down first, then the presenter, and the reporter's visit report is
		// sent before super.onDestroy.
		if (xBaseView != null) {
			xBaseView.onDestroy();
		}

		if (presenter != null) {
			presenter.destroy();
		}

		if (webViewEventReporter != null) {
			webViewEventReporter.reportVisit();
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();

		stopTimeMillis = System.currentTimeMillis();
		// Posted on every stop: resumed at 10,000 ms and stopped at 15,500 ms reports 5500 ms,
		// narrowed to int.
		EventBus.getDefault().post(new WebPageStatisticEvent.UseTimeEvent((int) (stopTimeMillis - resumeTimeMillis)));
	}

	private void showMoreMenu(View v) {
		if (popupMenuView != null) {
			// Creates a new 116 x 156 dp popup on each call, anchored 87 dp left and 14 dp below
			// the button; all item listeners are set again and refer to this newest popup.
			popupWindow = new PopupWindow(popupMenuView, SapiUtils.dip2px(getBaseContext(), 116), SapiUtils.dip2px(getBaseContext(), 156));
			ColorDrawable dw = new ColorDrawable(0x00000000);
			// A background drawable is set along with outside-touchable so that a tap outside the
			// popup dismisses it.
			popupWindow.setBackgroundDrawable(dw);
			//click outside would dismiss popupWindow
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(v,
					SapiUtils.dip2px(getBaseContext(), -87), SapiUtils.dip2px(getBaseContext(), 14));

			View refreshLayout = (View) popupMenuView.findViewById(R.id.web_view_pop_windows_refresh);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Feeds the 300 ms check in the more button's click handler.
					popupDismissTimeMillis = System.currentTimeMillis();
				}
			});
			if (null != refreshLayout) {
				refreshLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						xBaseView.refresh();
						errorPageLayout.setVisibility(View.GONE);
						popupWindow.dismiss();
						EventBus.getDefault().post(new WebPageStatisticEvent.RefreshButtonClickEvent());
					}
				});
			}

			View addBookLayout = (View) popupMenuView.findViewById(R.id.web_view_pop_windows_add_bookmark);
			if (null != addBookLayout) {
				addBookLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The success toast is shown right after the presenter call, without
						// checking any result.
						presenter.addBookmark(xBaseView.getUrl(), xBaseView.getTitle(), pageIconUrl);
						popupWindow.dismiss();
						TipToast.makeText(WebViewActivity.this, R.string.add_bookmark_sucess_tips, Toast.LENGTH_SHORT).show();
					}
				});
			}

			View showBookLayout = (View) popupMenuView.findViewById(R.id.web_view_pop_windows_open_bookmark);
			if (null != showBookLayout) {
				showBookLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(WebViewActivity.this, BookmarkActivity.class);
						intent.putExtra("bookmarksource", 1);
						startActivity(intent);
						popupWindow.dismiss();
					}
				});
			}

			View shareLayout = (View) popupMenuView.findViewById(R.id.web_view_pop_windows_share);
			if (null != shareLayout) {
				shareLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The share result helper is reset before each share.
						ShareResultHelper.getInstance().reset();

						String finalTitle;
						String finalDesc;
						String finalIconurl;
						String finalLink;

						// On the initial URL, each share extra that is set wins over the page
						// value, e.g. shareTitle "X" gives title "X"; after navigating away, the
						// page title, icon and URL are used with an empty description.
						if (initUrl.equals(xBaseView.getUrl())) {
							//if initurl equals weburl,use user external url.

							if (shareTitle != null) {
								finalTitle = shareTitle;
							} else {
								finalTitle = pageTitle;
							}
							if (shareDesc != null) {
								finalDesc = shareDesc;
							} else {
								finalDesc = "";
							}
							if (shareIconUrl != null) {
								finalIconurl = shareIconUrl;
							} else {
								finalIconurl = pageIconUrl;
							}
							if (shareUrl != null) {
								finalLink = shareUrl;
							} else {
								finalLink = xBaseView.getUrl();
							}
						} else {
							//if initurl is not equal weburl,use weburl.
							finalTitle = pageTitle;
							finalDesc = "";
							finalIconurl = pageIconUrl;
							finalLink = xBaseView.getUrl();
						}

						HashMap<String, Object> statisticsExtInfo = new HashMap<String, Object>();
						// Statistic extras are keyed by the string forms of 1605, 1607 and 1,
						// holding 2, the final link and the final title.
						statisticsExtInfo.put(Integer.toString(1605), 2);
						statisticsExtInfo.put(Integer.toString(1607), finalLink);
						statisticsExtInfo.put(Integer.toString(1), finalTitle);

						EventBus.getDefault().post(new LoginShareStatisticEvent.ShareAction(LoginShareStatisticEvent.ShareSource.ShareSouce_Web, finalLink, finalTitle));

						ShareBean shareBean = new ShareBean();
						shareBean.setShareType("3");
						shareBean.setTitle(finalTitle);
						shareBean.setDescription(finalDesc);
						shareBean.setIconUrl(finalIconurl);
						shareBean.setUrl(finalLink);

						Bundle bundle = new Bundle();
						bundle.putParcelable("shareBean", shareBean);
						bundle.putSerializable("report", statisticsExtInfo);
						openShareDialog(bundle);

						popupWindow.dismiss();

					}
				});
			}
		}
	}

	/**
	 * 获取手机当前屏幕方向
	 *
	 * @param activity
	 * @return the requested orientation; if it is neither landscape nor portrait,
	 *         landscape or portrait as given by the display's width and height
	 */
	public int getScreenOrientation(Activity activity) {
		// The requested orientation is returned as-is only when it is exactly landscape or
		// portrait; any other value is replaced from the display size.
		int rotation = activity.getRequestedOrientation();
		if (rotation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				&& rotation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			WindowManager windowManager = activity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			// A 1080 x 1920 display gives portrait; equal width and height give landscape.
			if (screenWidth < screenHeight) {
				rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			} else {
				rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}

		return rotation;
	}

	private void showCantEnterVrDialog() {
		Logger.debug(LOG_TAG, String.format("showAlertUpdateDialog!"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialog_cant_entervr, null);
		builder.setView(layout);

		final AlertDialog dialog = builder.create();
		View updateOk = layout.findViewById(R.id.update_ok);
		updateOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Not cancelable, so only the OK button closes the dialog.
		dialog.setCancelable(false);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		// The size is set after show; a 1080-pixel-wide display gives 1080 * 0.87 = 939.6,
		// truncated to 939.
		int width = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.87);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialogWindow.setLayout(width, height);
	}
}
