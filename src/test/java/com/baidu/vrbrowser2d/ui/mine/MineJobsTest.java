/*
 * Exercises the mine tab and the screens reached from it, with helpers that MineRulesTest also
 * imports. idle advances the main looper 500 ms, openMineTab clicks tab_3 and fetches the fragment
 * tagged mineTab, header builds the list's first row, nextStarted fails when nothing was started,
 * and clickRow fires an item click on a freshly built row. Each test opens a screen, acts on its
 * views, then reads the started intent or stored state. The settings tests build SettingActivity a
 * second time to check that values survive a new start. A per-test stub server rule receives the
 * feedback report.
 */
package com.baidu.vrbrowser2d.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bookmarkmanager.BookMarkManager;
import com.baidu.vrbrowser.common.device.UserDeviceConfig;
import com.baidu.vrbrowser.greendao.BookMarkInfo;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.LocalVideoActivity;
import com.baidu.vrbrowser2d.ui.mine.about.AboutActivity;
import com.baidu.vrbrowser2d.ui.mine.bookmark.BookmarkActivity;
import com.baidu.vrbrowser2d.ui.mine.feedback.FeedbackActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.login.LoginActivity;
import com.baidu.vrbrowser2d.ui.mine.setting.SettingActivity;
import com.baidu.vrbrowser2d.ui.mine.share.ShareActivity;
import com.baidu.vrbrowser2d.ui.video.VideoCacheActivity;
import com.baidu.vrbrowser2d.ui.webview.WebViewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import local.server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The mine tab: its entries, the settings, feedback and bookmarks.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
    /**
     * A per-test rule, not a class rule, so each test gets a fresh server instance.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();

    static void idle() {
        // 500 ms of main-looper time lets posted work and short delays finish; callers that need
        // longer call it more than once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static MineFragment openMineTab(FragmentActivity main) {
        main.findViewById(R.id.tab_3).performClick();
        idle();
        // Returns null if no fragment was added under the tag mineTab, and callers then fail on
        // first use of the result.
        return (MineFragment) main.getSupportFragmentManager().findFragmentByTag("mineTab");
    }

    static View header(MineFragment mine) {
        ListView list = (ListView) mine.getView().findViewById(R.id.mine_list_view);
        // Builds position 0 anew on each call; tests call it again before each click rather than
        // keep one header view.
        return list.getAdapter().getView(0, null, list);
    }

    static Intent nextStarted(Activity activity) {
        // getNextStartedActivity consumes the intent, so each call sees only starts since the
        // previous read; the assertion turns a missing start into a clear failure message.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    static void clickRow(ListView list, int position) {
        // performItemClick needs the row view, its position and its id; the view comes straight
        // from the adapter so the list need not be laid out.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void eachMineEntryOpensItsScreen() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MineFragment mine = openMineTab(main);
        ListView list = (ListView) mine.getView().findViewById(R.id.mine_list_view);

        // Insertion order is kept for the failure message; each entry is removed when its row is
        // clicked, so entries left at the end were never shown, and a clicked row whose name is
        // absent makes remove return null and the test fail.
        Map<String, Class<?>> rows = new LinkedHashMap<>();
        rows.put("眼镜商城", WebViewActivity.class);
        rows.put("资源分享", ShareActivity.class);
        rows.put("眼镜设置", GlassSelectActivity.class);
        rows.put("设置", SettingActivity.class);
        rows.put("问题反馈", FeedbackActivity.class);
        rows.put("关于我们", AboutActivity.class);
        for (int position = 0; position < list.getCount(); position++) {
            MineItem item = (MineItem) list.getItemAtPosition(position);
            // Only button rows open a screen; null items and other row types are skipped.
            if (item == null || item.mType != MineItem.Type.ITEM_TYPE_BUTTON) {
                continue;
            }
            clickRow(list, position);
            Intent intent = nextStarted(main);
            // The row's name is the assertion message, so a failure names the row that started the
            // wrong screen.
            assertEquals(item.mName, rows.remove(item.mName).getName(), intent.getComponent().getClassName());
            // Screens inside the mine package or its subpackages are built and must not finish at
            // once; other targets, such as the web view, are checked by class name only.
            if (intent.getComponent().getClassName().startsWith(MineItem.class.getPackage().getName())) {
                Activity screen = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
                assertFalse(item.mName, screen.isFinishing());
            }
        }
        assertTrue("rows not shown: " + rows.keySet(), rows.isEmpty());

        // The header is rebuilt before each click, and each click must start the named screen.
        header(mine).findViewById(R.id.my_cache).performClick();
        assertEquals(VideoCacheActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        header(mine).findViewById(R.id.local_video).performClick();
        assertEquals(LocalVideoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        header(mine).findViewById(R.id.my_bookmark).performClick();
        assertEquals(BookmarkActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        header(mine).findViewById(R.id.login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aStorageChosenInTheSettingsIsKeptForTheNextStart() {
        // Starting from phone storage fixes the first cell as the marked one before the second is
        // picked.
        StorageHelper.setPhoneStorage(true);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        clickRow((ListView) settings.findViewById(R.id.setting_list_view), 0);
        Intent screenSize = nextStarted(settings);
        assertEquals(PhoneSettingActivity.class.getName(), screenSize.getComponent().getClassName());
        Robolectric.buildActivity(PhoneSettingActivity.class, screenSize).setup();
        clickRow((ListView) settings.findViewById(R.id.setting_list_view), 3);
        idle();
        // The picker is a dialog fragment found by the tag storageSelect once the looper has run
        // the pending transaction.
        DialogFragment dialog = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("storageSelect");
        ViewGroup cells = (ViewGroup) dialog.getDialog().findViewById(R.id.storage_cell_list);
        // The orientation_select mark shows which cell is the current choice.
        assertEquals(View.VISIBLE, cells.getChildAt(0).findViewById(R.id.orientation_select).getVisibility());
        cells.getChildAt(1).performClick();
        idle();

        // A second SettingActivity is built as the next start; its state must come from what the
        // first one stored.
        SettingActivity restarted = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(StorageHelper.getPhoneStorage());
        clickRow((ListView) restarted.findViewById(R.id.setting_list_view), 3);
        idle();
        dialog = (DialogFragment) restarted.getSupportFragmentManager().findFragmentByTag("storageSelect");
        cells = (ViewGroup) dialog.getDialog().findViewById(R.id.storage_cell_list);
        assertEquals(View.GONE, cells.getChildAt(0).findViewById(R.id.orientation_select).getVisibility());
        assertEquals(View.VISIBLE, cells.getChildAt(1).findViewById(R.id.orientation_select).getVisibility());
    }

    private static String screenSizeRow(SettingActivity settings) {
        ListView list = (ListView) settings.findViewById(R.id.setting_list_view);
        // Reads the value text of row 0, the screen-size row, from a freshly built row so it
        // reflects the current setting.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.mine_item_button_value)).getText().toString();
    }

    private static PhoneSettingActivity openScreenSize(SettingActivity settings) {
        clickRow((ListView) settings.findViewById(R.id.setting_list_view), 0);
        // Clicks row 0 and builds the screen-size activity from the intent that click started.
        return Robolectric.buildActivity(PhoneSettingActivity.class, nextStarted(settings)).setup().get();
    }

    @Test
    public void aScreenSizeShowsOnItsRowReachesVrModeAndIsKeptForTheNextStart() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        PhoneSettingActivity screenSize = openScreenSize(settings);
        GridView sizes = (GridView) screenSize.findViewById(R.id.gv_sizes);
        // Picks the third size; its label 4.7吋 must show both on the settings row and in the
        // device config's ScreenInfo.
        sizes.performItemClick(sizes.getChildAt(2), 2, 2);
        // The app-bar action text saves the choice and must finish the screen.
        screenSize.findViewById(R.id.appbar_action_text).performClick();
        assertTrue(screenSize.isFinishing());
        assertEquals("4.7吋", screenSizeRow(settings));
        UserDeviceConfig device = CommonModelEntry.getInstance().getUserDeviceConfig();
        JsonObject screen = JsonParser.parseString(device.getDeviceInfoJson()).getAsJsonObject().getAsJsonObject("ScreenInfo");
        assertEquals("4.7吋", screen.get("strInch").getAsString());

        screenSize = openScreenSize(settings);
        // Manual entry takes width 68 and height 121; the stored width is 0.068, that is 68
        // divided by 1000.
        screenSize.findViewById(R.id.btn_manual).performClick();
        ((EditText) screenSize.findViewById(R.id.et_w)).setText("68");
        ((EditText) screenSize.findViewById(R.id.et_h)).setText("121");
        screenSize.findViewById(R.id.appbar_action_text).performClick();
        assertEquals("自测尺寸", screenSizeRow(settings));
        screen = JsonParser.parseString(device.getDeviceInfoJson()).getAsJsonObject().getAsJsonObject("ScreenInfo");
        assertEquals(0.068, screen.get("width").getAsDouble(), 1e-9);

        // A new start reads the size back from the settings.
        CommonModelEntry.getInstance().unInit();
        CommonModelEntry.getInstance().init();
        AppLauncher.waitFor(() -> CommonModelEntry.getInstance().getUserDeviceConfig().getScreenSize() != null);
        screenSize = openScreenSize(Robolectric.buildActivity(SettingActivity.class).setup().get());
        // The manual fields must be refilled with the saved 68 and 121.
        assertEquals("68", ((EditText) screenSize.findViewById(R.id.et_w)).getText().toString());
        assertEquals("121", ((EditText) screenSize.findViewById(R.id.et_h)).getText().toString());
    }

    @Test
    public void typedFeedbackReachesTheReportServer() throws Exception {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The send action lives in the app bar; it is visible but disabled while the text box is
        // empty.
        View send = feedback.findViewInAppBar(R.id.appbar_action_text);
        assertEquals(View.VISIBLE, send.getVisibility());
        assertFalse(send.isEnabled());
        ((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText("the player stutters");
        // Any typed text enables it.
        assertTrue(send.isEnabled());
        send.performClick();
        // Sent once: the button stays off while the page closes.
        assertFalse(send.isEnabled());

        // Takes the first report for this type and key from the stub server; the text arrives
        // URL-encoded and is decoded as UTF-8 before comparing.
        String reported = server.reports(2252, "178", 1).get(0).getAsJsonObject("data").get("178").getAsString();
        assertEquals("the player stutters", URLDecoder.decode(reported, "UTF-8"));
    }

    @Test
    public void aBookmarkAddedFromTheWebViewListsOpensAndDeletes() {
        BookMarkManager manager = BookMarkManager.getInstance();
        // Clearing first makes the list hold exactly the one bookmark added next.
        manager.clearBookMarks();
        // The type is the ordinal of URL_TYPE cast to short, and the sort position is the current
        // count, 0 after the clear.
        manager.addBookMark(new BookMarkInfo(null, (short) BookMarkManager.Type.URL_TYPE.ordinal(), "Example",
                "http://example.org/page", null, null, (short) manager.getBookMarkCount(), null, null));
        // Lets the looper run any work the add posted before the list screen reads bookmarks.
        idle();

        BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        ListView list = (ListView) bookmarks.findViewById(R.id.bookmark_list_view);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.bookmark_item).performClick();
        Intent open = nextStarted(bookmarks);
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://example.org/page", open.getStringExtra("viewUrl"));

        // The app-bar action is clicked before the row is rebuilt, so the rebuilt row is the one
        // whose check box gets ticked.
        bookmarks.findViewInAppBar(R.id.appbar_action_text).performClick();
        row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.bookmark_check_box).performClick();
        bookmarks.findViewById(R.id.bookmark_delete_btn).performClick();
        idle();
        // Deleting the only bookmark leaves none, and the no-bookmark tip must then be visible.
        assertEquals(0, manager.getBookMarkCount());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.no_bookmark_tips).getVisibility());
    }
}
