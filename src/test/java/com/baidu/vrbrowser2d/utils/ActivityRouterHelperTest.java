/*
 * Checks how ActivityRouterHelper.navigate turns a URL into a started screen: heichaapp links
 * route by screen name, by class name or by a named path, and other URLs go to WebViewActivity.
 * Each case goes through open, which returns null when navigate started nothing.
 */
package com.baidu.vrbrowser2d.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.vrbrowser2d.ui.app.AppDetailActivity;
import com.baidu.vrbrowser2d.ui.mine.share.ShareActivity;
import com.baidu.vrbrowser2d.ui.search.SearchActivity;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityRouterHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(String url) {
        ActivityRouterHelper.navigate(app, url);
        // Takes the next started intent from the shadow's queue; null means nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void heichaRoutesOpenTheScreenTheyName() {
        assertEquals(SearchActivity.class.getName(),
                open("heichaapp://destActivity?name=SearchActivity").getComponent().getClassName());
        assertNull(open("heichaapp://destActivity?name=NoSuchActivity"));
        assertEquals(ShareActivity.class.getName(),
                open("heichaapp://com.baidu.vrbrowser2d.ui.mine.share.ShareActivity").getComponent().getClassName());
        // A link names by class only screens that other apps may open.
        assertNull(open("heichaapp://com.baidu.vrbrowser2d.ui.search.SearchActivity"));
        assertNull(open("heichaapp://no.such.Screen"));

        Intent video = open("heichaapp://video?id=3");
        assertEquals(VideoPreviewDetailActivity.class.getName(), video.getComponent().getClassName());
        // The id query parameter arrives as an int extra.
        assertEquals(3, video.getIntExtra("videoId", 0));
    }

    @Test
    public void linksWithNoHostOrABadIdDoNotCrash() {
        // heichaapp:nohost is an opaque URI with no host, so no route matches.
        assertNull(open("heichaapp:nohost"));
        // A non-numeric id still opens the screen but leaves out the id extra; the video case
        // below does the same, and calling hasExtra on its result also shows an intent was
        // started.
        Intent detail = open("heichaapp://appDetail?id=x");
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertFalse(detail.hasExtra("appId"));
        assertFalse(open("heichaapp://video?id=x").hasExtra("videoId"));
    }

    @Test
    public void otherUrlsOpenTheWebView() {
        Intent web = open("https://www.example.com/a?b=c");
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // A plain web URL passes through to viewUrl unchanged, query included.
        assertEquals("https://www.example.com/a?b=c", web.getStringExtra("viewUrl"));
        assertEquals(6, web.getIntExtra("webpagesource", 0));

        Intent page = open("heichaapp://webview?url=http%3A%2F%2Fm.example%2Fx");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The webview route's url parameter comes out percent-decoded.
        assertEquals("http://m.example/x", page.getStringExtra("viewUrl"));
    }
}
