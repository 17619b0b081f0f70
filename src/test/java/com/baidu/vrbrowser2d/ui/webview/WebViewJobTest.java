/*
 * Runs deep links and web pages through the app under Robolectric and checks which screens they
 * start. Started intents are read back from the shadow application's queue one at a time, so the
 * tests skip past launches they don't care about before asserting. The third test loads a page
 * from the StubServerRule server. That page's script asks the native bridge to open a screen, and
 * the test reads the bridge's reply from the page through evaluateJavascript.
 */
package com.baidu.vrbrowser2d.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.baidu.vrbrowser2d.ui.mine.share.ShareActivity;
import com.baidu.vrbrowser2d.ui.search.SearchActivity;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;

import local.server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deep links, the web view and the page's bridge, as the app runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobTest {
    /**
     * Posts one open_page command with callid 5 to window.hc as soon as the page runs; the bridge
     * is expected to call onOpen with a JSON string, which ends up in the global answer.
     */
    private static final String PAGE = "<html><head><title>Bridge Page</title></head><body><script>"
            + "var answer = null; function onOpen(result) { answer = JSON.parse(result); }"
            + "window.hc.postMessage(JSON.stringify({cmd: 'page/open_page', callid: '5', callback: 'onOpen',"
            + " args: {uri: 'heichaapp://destActivity?name=SearchActivity'}}));"
            + "</script></body></html>";

    /**
     * Adds bridge.html to the files object of the served data before the server starts, so the
     * page is reachable under files/bridge.html.
     */
    @Rule
    public final StubServerRule server = new StubServerRule(
            data -> data.getAsJsonObject("files").addProperty("bridge.html", PAGE));
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aLaunchUriOpensTheScreenItNames() {
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse("heichaapp://com.baidu.vrbrowser2d.ui.mine.share.ShareActivity?shortLink=abc"));
        // Limiting the intent to the app's own package makes the resolver consider only the app's
        // filters, so the assertion shows the manifest routes this scheme to MainActivity.
        view.setPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(MainActivity.class, view).setup();
        Intent next;
        // MainActivity may start other screens first, so skip them until ShareActivity appears; if
        // it never does, next ends up null and the assertion below fails with a
        // NullPointerException.
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !ShareActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals("abc", next.getStringExtra("shortLinkUrl"));
    }

    @Test
    public void theOtherMainScreenOpensOnlyScreensOpenToOtherApps() {
        Uri internal = Uri.parse("heichaapp://com.baidu.vrbrowser2d.ui.search.SearchActivity");
        // This is the MainActivity class in the ui package, not the one above; the loop takes
        // every start it makes, which also leaves the queue empty before the share link below.
        Robolectric.buildActivity(com.baidu.vrbrowser2d.ui.MainActivity.class, new Intent(Intent.ACTION_VIEW, internal)).setup();
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(!SearchActivity.class.getName().equals(next.getComponent().getClassName()));
        }

        Uri share = Uri.parse("heichaapp://com.baidu.vrbrowser2d.ui.mine.share.ShareActivity?shortLink=abc");
        Robolectric.buildActivity(com.baidu.vrbrowser2d.ui.MainActivity.class, new Intent(Intent.ACTION_VIEW, share)).setup();
        Intent next;
        do {
            next = shadowOf(app).getNextStartedActivity();
        } while (next != null && !ShareActivity.class.getName().equals(next.getComponent().getClassName()));
        assertEquals("abc", next.getStringExtra("shortLinkUrl"));
    }

    @Test
    public void aWebUrlLoadsInTheWebViewAndItsScriptReachesTheBridge() {
        ActivityRouterHelper.navigate(app, server.getBaseUrl() + "files/bridge.html");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());

        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        // Lets the page load and its script run; the title bar then shows the page's title
        // element.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Bridge Page", ((TextView) activity.findViewInAppBar(R.id.appbar_title)).getText().toString());

        // The open_page command in PAGE is what started SearchActivity.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());
        final String[] answer = new String[1];
        // evaluateJavascript returns its result JSON-encoded, hence the quotes in the expected
        // value; the callback only runs once the looper idles again.
        activity.getXBaseView().evaluateJavascript("answer.callid + ':' + answer.error",
                new android.webkit.ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        answer[0] = value;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\"5:0\"", answer[0]);
        // Opening a screen through the bridge leaves the web view on the same page.
        assertTrue(activity.getXBaseView().getUrl().endsWith("files/bridge.html"));
    }
}
