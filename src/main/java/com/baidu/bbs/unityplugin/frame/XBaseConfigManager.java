/*
 * A lazily created shared instance loads a JSON config and an inject-JS text, each from a
 * caller-given file path with a bundled asset as fallback, and then answers per-setting queries
 * from the parsed config. initialize must run first: it stores the context, reads the device
 * model, parses the config with Gson, retries from the asset when parsing fails, prefixes the JS
 * with "javascript:" and derives the GPU blacklist flags. Each accessor reads the parsed bean when
 * one exists and otherwise returns the field default, storing the bean value in that field. As a
 * resource client observer it matches each loading URL's host against the config's user-agent host
 * lists and applies any non-empty result to the view.
 */
package com.baidu.bbs.unityplugin.frame;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.ValueCallback;

import com.baidu.bbs.bean.XBaseConfigBean;
import com.baidu.bbs.xbase.LogUtils;
import com.baidu.bbs.xbase.XBaseResourceClient;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.xwalk.core.XWalkView;

/**
 * As an observer of a view's resource client, it gives the view the user agent that the config
 * names for the host of each URL the view is about to load.
 */
public class XBaseConfigManager implements XBaseResourceClient.XBaseResourceClientObserver {
    private static final String TAG = "xbase";
    /**
     * Set only at the end of initialize, so a second call with other paths is ignored and the
     * first paths stay in effect.
     */
    private boolean mInitialized = false;

    private Context mContext = null;

    // default config file and inject js content file names in assets
    private static final String CONFIG_JSON_FILE_NAME_IN_ASSETS = "XBaseConfig.data";
    private static final String INJECT_JS_FILE_NAME_IN_ASSETS = "XBaseInjectJS.data";

    /**
     * Holds the single instance that instance() creates on first use.
     */
    private static XBaseConfigManager sXBaseConfigManager = null;
    /**
     * Stays null when no config content was loaded or parsing failed; every accessor checks for
     * null so that defaults apply.
     */
    private XBaseConfigBean mConfigBean = null;
    /**
     * Either path may be null or empty, in which case loadContent falls back to the matching
     * asset.
     */
    private String mCloudConfigFilePath = null;
    private String mCloudJSFilePath = null;

    /**
     * Null until non-empty JS is loaded, then a "javascript:" URL string holding the whole file.
     */
    private String mFunctionalityJs;

    /**
     * Set by loadContent when the config came from the asset, so recoverJsonConfigFile does not
     * re-parse the same asset that just failed.
     */
    private boolean mUseLocalJsonFile = false;
    private boolean mUseLocalJSFile = false;

    /**
     * Static and read only at lookup time, so setDefaultUserAgent may be called before or after
     * initialize; while null, an unmatched host yields a null user agent.
     */
    private static String mDefaultUserAgent;

    private String mDeviceModel = null;
    private boolean mHitGPUBlackList = false;
    /**
     * Starts true, so a config with no ignore list and no default flag leaves the blacklist
     * ignored.
     */
    private boolean mNeedIgnoreGPUBlacklist = true;

    // highlight web element default value
    private static boolean mEnableHighLight = true;
    /**
     * Static defaults; once a highlight getter reads a value from the config, it replaces the
     * default for every later call, even if that value is null.
     */
    private static String mHighLightColor = "#FF0000";
    private static String mHighLightBorderColor = "rgba(29,218,174,0.30)";
    private static String mHighLightBgColor = "rgba(29,218,174,0.30)";
    private static int mHighLightBlurRadius = 1;

    private String mHoverJs = null;

    private boolean mEnableRedispatchTouchEvent = true;
    private boolean mEnableRedispatchKeyEvent = true;
    private boolean mEnableSoftKeyboard = false;

    /**
     * Filled on first access by getHighlightWebElement and then reused.
     */
    private XBaseConfigBean.HighlightWebElementBean mHighlightWebElementBean = null;

    /**
     * Returns the same object on every later call.
     */
    public static XBaseConfigManager instance() {
        if (sXBaseConfigManager == null) {
            sXBaseConfigManager = new XBaseConfigManager();
        }
        return sXBaseConfigManager;
    }

    /**
     * The context is needed for asset reads and getVersionName; it is kept for later calls.
     */
    public void initialize(Context context, String jsonFilePath, String jsFilePath) {
        if (mInitialized) {
            // do not do initialize twice or more times.
            return;
        }

        mContext = context;
        mCloudConfigFilePath = jsonFilePath;
        mCloudJSFilePath = jsFilePath;

        // Must run before determinWhetherIgnoreGPUBlacklist, which compares the config's device
        // lists against this model.
        fetchHardwareInfo();

        String configJS = loadContent(mCloudConfigFilePath, CONFIG_JSON_FILE_NAME_IN_ASSETS);
        if (!TextUtils.isEmpty(configJS)) {
            LogUtils.i(TAG, "[robin] configJS " + configJS);
            boolean parseResult = parseJsonConfigFile(configJS);
            // parseJsonConfigFile returns false only for a JSON syntax error, so recovery re-reads
            // the asset unless the asset was the source that failed.
            if (!parseResult) {
                recoverJsonConfigFile();
            }
        }

        // Uses the same fallback as the config: the given path first, then the asset when the path
        // gives empty content.
        final String injectJSContent = loadContent(mCloudJSFilePath, INJECT_JS_FILE_NAME_IN_ASSETS);
        if (!TextUtils.isEmpty(injectJSContent)) {
            // Each line read keeps a trailing newline, so content "init();" becomes
            // "javascript:init();\n".
            mFunctionalityJs = "javascript:" + injectJSContent;
            LogUtils.i(TAG, "[robin] injectJSContent " + mFunctionalityJs);
        }

        // Must follow parsing because it reads mConfigBean; with no config, both GPU flags keep
        // their defaults of false and true.
        determinWhetherIgnoreGPUBlacklist();

        Log.i(TAG, "mHitGPUBlackList: " + mHitGPUBlackList
                + "; mNeedIgnoreGPUBlacklist: " + mNeedIgnoreGPUBlacklist
                + "; Device Model: " + mDeviceModel);
        // Set last, so the guard at the top blocks only calls that come after a full run.
        mInitialized = true;
    }

    public void setDefaultUserAgent(String userAgent) {
        LogUtils.i(TAG, "[robin] setDefaultUserAgent " + userAgent);
        mDefaultUserAgent = userAgent;
    }

    // judge if hit GPU blacklist
    public boolean isHitGPUBlacklist() {
        return mHitGPUBlackList;
    }

    public boolean needIgnoreGPUBlacklist() {
        return mNeedIgnoreGPUBlacklist;
    }

    /**
     * Each list is checked by exact model match. Example: model "M1" is in the blacklist and not
     * in the ignore list, so hit becomes true and need-ignore false. A missing list leaves its
     * flag unchanged.
     */
    private void determinWhetherIgnoreGPUBlacklist() {
        if (mConfigBean != null) {
            XBaseConfigBean.GpuBacklistDevicesBean gpuBacklistDevicesBean = mConfigBean.getGpu_backlist_devices();
            if (gpuBacklistDevicesBean != null) {
                List<String> gpu_backlist_devices = gpuBacklistDevicesBean.getItems();
                if (gpu_backlist_devices != null) {
                    mHitGPUBlackList = gpu_backlist_devices.contains(mDeviceModel);
                }
            }

            XBaseConfigBean.IgnoreGpuBlacklistDevicesBean ignoreGpuBlacklistDevicesBean = mConfigBean.getIgnore_gpu_blacklist_devices();
            if (ignoreGpuBlacklistDevicesBean != null) {
                List<String> ignore_gpu_blacklist_devices = ignoreGpuBlacklistDevicesBean.getItems();
                if (ignore_gpu_blacklist_devices != null) {
                    mNeedIgnoreGPUBlacklist = ignore_gpu_blacklist_devices.contains(mDeviceModel);
                }
            }

            // When the default flag is on, it overrides the ignore-list result: the blacklist is
            // ignored exactly when the device is not on it.
            if (mConfigBean.isDefault_ignore_gpu_blacklist()) {
                mNeedIgnoreGPUBlacklist = !mHitGPUBlackList;
            }
        }
    }

    /**
     * Re-reads the bean on each call; when the config has no hover JS, this returns null.
     */
    public String getHoverJs() {
        if (mConfigBean != null) {
            LogUtils.i(TAG, "[robin] getFirstJSContentPart " + mConfigBean.getInject_hover_js());
            mHoverJs = mConfigBean.getInject_hover_js();
        }
        LogUtils.i(TAG, "getFirstJSContentPart " + mHoverJs);
        return mHoverJs;
    }

    public String getFunctionalityJs() {
        return mFunctionalityJs;
    }

    /**
     * When a config exists, its value replaces the default true, even when that value is false;
     * the same applies to the two getters below.
     */
    public boolean isEnableRedispatchTouchEvent() {
        if (mConfigBean != null) {
            LogUtils.i(TAG,"[robin] isEnableRedispatchTouchEvent " + mConfigBean.isEnable_redispatch_touch_event());
            mEnableRedispatchTouchEvent = mConfigBean.isEnable_redispatch_touch_event();
        }
        LogUtils.i(TAG, "isEnableRedispatchTouchEvent " + mEnableRedispatchTouchEvent);
        return mEnableRedispatchTouchEvent;
    }

    public boolean isEnableRedispatchKeyEvent() {
        if (mConfigBean != null) {
            LogUtils.i(TAG,"[robin] isEnableRedispatchKeyEvent " + mConfigBean.isEnable_redispatch_key_event());
            mEnableRedispatchKeyEvent = mConfigBean.isEnable_redispatch_key_event();
        }
        LogUtils.i(TAG, "isEnableRedispatchKeyEvent " + mEnableRedispatchKeyEvent);
        return mEnableRedispatchKeyEvent;
    }

    public boolean isEnableSoftKeyboard() {
        if (mConfigBean != null) {
            LogUtils.i(TAG,"[robin] isEnableSoftKeyboard " + mConfigBean.isEnable_softkeyboard());
            mEnableSoftKeyboard = mConfigBean.isEnable_softkeyboard();
        }
        LogUtils.i(TAG, "isEnableSoftKeyboard " + mEnableSoftKeyboard);
        return mEnableSoftKeyboard;
    }

    /**
     * Returns false for a null or unparseable URL. A URL without a host, such as "page.html",
     * gives a null host, which the internal check also treats as false.
     */
    public boolean isEnableInteractInFullScreenMode(String inputUrl) {
        boolean interact = false;

        if (inputUrl == null) {
            LogUtils.i(TAG, "isEnableInteractInFullScreenMode inputUrl is null");
        } else {
            try {
                URI uri = new URI(inputUrl);
                interact = isEnableInteractInFullScreenModeInternal(uri.getHost());
            } catch (URISyntaxException ex) {
                LogUtils.i(TAG, "isEnableInteractInFullScreenMode URISyntaxException throws exception.");
                return interact;
            }
        }

        LogUtils.i(TAG, "isEnableInteractInFullScreenMode " + interact);
        return interact;
    }

    /**
     * Returns "" for a null or unparseable URL, but for a parsed URL whose host matches nothing it
     * returns the default agent, which may be null.
     */
    public String determinUserAgent(String inputUrl) {
        String userAgent = "";
        if (inputUrl == null) {
            LogUtils.i(TAG, "getUserAgent inputUrl is null");
        } else {
            try {
                URI uri = new URI(inputUrl);
                userAgent = determinUserAgentInternal(uri.getHost());
            } catch (URISyntaxException ex) {
                LogUtils.i(TAG, "getUserAgent URISyntaxException throws exception.");
                return userAgent;
            }
        }
        LogUtils.i(TAG, "getUserAgent inputUrl " + inputUrl +  ", userAgent: " + userAgent);
        return userAgent;
    }

    // get highlight value
    public boolean isEnableHighlight() {
        // With no config, or no highlight section in it, the static defaults are returned
        // unchanged.
        final XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (highlightWebElementBean != null) {
            LogUtils.i(TAG, "[robin] isEnableHighlight " +  highlightWebElementBean.isEnableHighlight());
            mEnableHighLight = highlightWebElementBean.isEnableHighlight();
        }
        LogUtils.i(TAG, "isEnableHighlight " + mEnableHighLight);
        return mEnableHighLight;
    }

    public String getHighlightColor() {
        final XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (highlightWebElementBean != null) {
            LogUtils.i(TAG, "[robin] getHighlightColor " +  highlightWebElementBean.getHighlightColor());
            mHighLightColor = highlightWebElementBean.getHighlightColor();
        }
        LogUtils.i(TAG, "getHighlightColor " + mHighLightColor);
        return mHighLightColor;
    }

    public String getHighlightBorderColor() {
        final XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (highlightWebElementBean != null) {
            LogUtils.i(TAG, "[robin] getHighlightBorderColor " + highlightWebElementBean.getBorderColor());
            mHighLightBorderColor = highlightWebElementBean.getBorderColor();
        }
        LogUtils.i(TAG, "getHighlightBorderColor " + mHighLightBorderColor);
        return mHighLightBorderColor;
    }

    public String getHighlightBgColor() {
        final XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (highlightWebElementBean != null) {
            LogUtils.i(TAG, "[robin] getHighlightBgColor " + highlightWebElementBean.getBgColor());
            mHighLightBgColor = highlightWebElementBean.getBgColor();
        }
        LogUtils.i(TAG, "getHighlightBgColor " + mHighLightBgColor);
        return mHighLightBgColor;
    }

    /**
     * A config that omits the radius gives whatever int the bean holds, which replaces the default
     * of 1.
     */
    public int getHighlightBlurRadius() {
        final XBaseConfigBean.HighlightWebElementBean highlightWebElementBean = getHighlightWebElement();
        if (highlightWebElementBean != null) {
            LogUtils.i(TAG, "[robin] getHighlightBlurRadius " + highlightWebElementBean.getHighlightBlurRadius());
            mHighLightBlurRadius = highlightWebElementBean.getHighlightBlurRadius();
        }
        LogUtils.i(TAG, "getHighlightBlurRadius " + mHighLightBlurRadius);
        return mHighLightBlurRadius;
    }

    // get package version name
    public String getVersionName() {
        // Needs initialize to have stored a context, because getPackageInfo dereferences it.
        assert(mContext != null);
        final PackageInfo info = getPackageInfo(mContext);

        return info != null ? info.versionName : null;
    }

    /**
     * Flag 0 asks only for basic package info; an unknown package name is logged and gives null.
     */
    private PackageInfo getPackageInfo(Context appContext) {
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo = null;

        try {
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return packageInfo;
    }

    private XBaseConfigBean.HighlightWebElementBean getHighlightWebElement() {
        // The sub-bean is cached only once it is non-null, so a config with no highlight section
        // is queried again on each call.
        if ((mHighlightWebElementBean == null) && (mConfigBean != null)) {
            mHighlightWebElementBean = mConfigBean.getHighlight_web_element();
        }
        return mHighlightWebElementBean;
    }

    private void fetchHardwareInfo() {
        mDeviceModel = Build.MODEL;
        LogUtils.i(TAG, "DeviceModel: " + mDeviceModel);
    }

    private String determinUserAgentInternal(String host) {
        String userAgentInternal = mDefaultUserAgent;
        if (mConfigBean != null && !TextUtils.isEmpty(host)) {
            XBaseConfigBean.UserAgentBean userAgent = mConfigBean.getUser_agent();

            if (userAgent != null) {
                List<XBaseConfigBean.UserAgentBean.ItemsBean> uaItemList = userAgent.getItems();
                if (uaItemList != null) {
                    for (XBaseConfigBean.UserAgentBean.ItemsBean oneItem : uaItemList) {
                        if (oneItem != null) {
                            List<String> hostList = oneItem.getHost();
                            if ((hostList != null) && hostList.contains(host)) {
                                userAgentInternal = oneItem.getUserAgent();
                                break;
                            }
                        }
                    }
                }
            }
            LogUtils.i(TAG, "determinUserAgentInternal host " + host + ", userAgent " + userAgentInternal);
        }
        return userAgentInternal;
    }

    private boolean isEnableInteractInFullScreenModeInternal(String host) {
        boolean interact = false;
        if (mConfigBean != null && !TextUtils.isEmpty(host)) {
            XBaseConfigBean.UiInteractSwitchBean interactSwitch = mConfigBean.getUi_interact_switch();
            if (interactSwitch != null) {
                // A true defaultEnable allows interaction for every host and skips the per-host
                // list.
                if (interactSwitch.getDefaultEnable()) {
                    return true;
                }

                // Otherwise the first item listing the host decides; no match, no list or a
                // missing switch section gives false.
                List<XBaseConfigBean.UiInteractSwitchBean.ItemsBeanX> interactItemList = interactSwitch.getItems();
                if (interactItemList != null) {
                    for (XBaseConfigBean.UiInteractSwitchBean.ItemsBeanX oneItem : interactItemList) {
                        if (oneItem != null) {
                            List<String> hostList = oneItem.getHost();
                            if ((hostList != null) && hostList.contains(host)) {
                                interact = oneItem.isInteractable();
                                break;
                            }
                        }

                    }
                }
            }
            LogUtils.i(TAG, "isEnableInteractInFullScreenModeInternal host " + host + ", enableInteractInFullScreenModeInternal " + interact);
        }
        return interact;
    }

    /**
     * A missing file, a directory, a read error or an empty file all give empty data, which
     * triggers the asset read; the flags record which asset was used.
     */
    private String loadContent(String filePath, String defaultFileNameInAssets) {
        String data = "";

        if (!TextUtils.isEmpty(filePath)) {
            LogUtils.i(TAG, "readFile from " + filePath);
            data = readFileContent(filePath);
        }

        if (TextUtils.isEmpty(data)) {
            LogUtils.i(TAG, "readFile from " + defaultFileNameInAssets);
            data = readFileFromAssets(defaultFileNameInAssets);
            if (defaultFileNameInAssets.equals(CONFIG_JSON_FILE_NAME_IN_ASSETS)) {
                mUseLocalJsonFile = true;
            }

            if (defaultFileNameInAssets.equals(INJECT_JS_FILE_NAME_IN_ASSETS)) {
                mUseLocalJSFile = true;
            }
        }
        LogUtils.i(TAG, "readFile finished data " + data);
        return data;
    }

    /**
     * Every line gets "\n" appended, so a file with no final newline gains one. On a read
     * exception the lines read so far are returned.
     */
    private String readFileContent(String filePath) {
        LogUtils.i(TAG, "readFileContent. filePath is: " + filePath);
        String fileContent = "";
        File file = new File(filePath);

        if (!file.isDirectory() && file.exists()) {
            try {
                InputStream is = new FileInputStream(file);
                InputStreamReader reader = new InputStreamReader(is);
                BufferedReader buffReader = new BufferedReader(reader);
                String strLine = "";
                while ((strLine = buffReader.readLine()) != null) {
                    fileContent += strLine + "\n";
                }
                is.close();
            } catch (Exception e) {
                LogUtils.d(TAG, e.getMessage());
            }
        } else {
            LogUtils.d(TAG, "readFileContent the file doesn't not exist.");
        }
        return fileContent;
    }

    private String readFileFromAssets(String fileName) {
        LogUtils.i(TAG, "readFileFromAssets. fileName is: " + fileName);
        String fileContent = "";
        // Without a context, for example before initialize, this returns "" and reads nothing.
        if (mContext != null) {
            try {
                InputStreamReader reader = new InputStreamReader(mContext.getAssets().open(fileName));
                BufferedReader bufReader = new BufferedReader(reader);
                String line = "";

                while ((line = bufReader.readLine()) != null) {
                    fileContent += line + "\n";
                }

                bufReader.close();
            } catch (Exception e) {
                LogUtils.d(TAG, e.getMessage());
            }
        }
        return fileContent;
    }

    /**
     * Only JsonSyntaxException counts as failure; on success mConfigBean is replaced by Gson's
     * result.
     */
    private boolean parseJsonConfigFile(String fileContent) {
        boolean valid = false;
        if (fileContent != null && !fileContent.isEmpty()) {
            LogUtils.i(TAG, "parseCloudConfigFile file content " + fileContent);
            try {
                Gson gson = new Gson();
                mConfigBean = gson.fromJson(fileContent, new TypeToken<XBaseConfigBean>() { }.getType());
                valid = true;
            } catch (JsonSyntaxException ex) {
                LogUtils.i(TAG, "parseCloudConfigFile file content is illegal json " + fileContent);
                valid = false;
            }
        } else {
            LogUtils.i(TAG, "parseCloudConfigFile input fileContent is null or empty ");
        }

        return valid;
    }

    /**
     * When the asset was already the source, it is not parsed again. If the asset also fails,
     * mConfigBean keeps its previous value.
     */
    private void recoverJsonConfigFile() {
        if (!mUseLocalJsonFile) {
            LogUtils.i(TAG, "recoverCloudConfigFile from " + CONFIG_JSON_FILE_NAME_IN_ASSETS);
            String configRecoverd = readFileFromAssets(CONFIG_JSON_FILE_NAME_IN_ASSETS);
            try {
                Gson gson = new Gson();
                mConfigBean = gson.fromJson(configRecoverd, new TypeToken<XBaseConfigBean>() { }.getType());
            } catch (JsonSyntaxException ex) {
                LogUtils.i(TAG, "recoverCloudConfigFile file content is illegal json " + configRecoverd);
            }
        }
    }

    @Override
    public void shouldOverrideUrlLoading(XWalkView view, String url) {
        String userAgent = determinUserAgent(url);
        if (!TextUtils.isEmpty(userAgent)) {
            view.setUserAgentString(userAgent);
        }
    }

    /**
     * This and the remaining callbacks do nothing; they exist only to implement the observer
     * interface.
     */
    @Override
    public void onDocumentLoadedInFrame(XWalkView view, long frameId) {
    }

    @Override
    public void onDocumentAvailableInMainFrame(XWalkView view) {
    }

    @Override
    public void onDocumentAvailableInSubFrame(XWalkView view, long frameId) {
    }

    @Override
    public void onDidFinishLoad(XWalkView view, long frameId, String url, boolean isMainFrame) {
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
    }
}
