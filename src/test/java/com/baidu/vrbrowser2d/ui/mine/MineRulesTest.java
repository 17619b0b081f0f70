/*
 * Checks the rules behind the mine tab and its screens, reusing MineJobsTest's helpers for idling
 * the looper, opening the tab, building the header, clicking rows and reading started intents. A
 * before-each hook logs out through AccountManager, so every test starts logged out, and tests
 * that need an account log in through SapiAccountManager as tester. Each test builds the screens
 * it needs and asserts on the started intent, toasts, view visibility or finishing state.
 */
package com.baidu.vrbrowser2d.ui.mine;

import static com.baidu.vrbrowser2d.ui.mine.MineJobsTest.clickRow;
import static com.baidu.vrbrowser2d.ui.mine.MineJobsTest.header;
import static com.baidu.vrbrowser2d.ui.mine.MineJobsTest.idle;
import static com.baidu.vrbrowser2d.ui.mine.MineJobsTest.nextStarted;
import static com.baidu.vrbrowser2d.ui.mine.MineJobsTest.openMineTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.baidu.vrbrowser2d.ui.mine.AccountInfo.AccountInfoActivity;
import com.baidu.vrbrowser2d.ui.mine.about.AboutActivity;
import com.baidu.vrbrowser2d.ui.mine.channel.AutomationActivity;
import com.baidu.vrbrowser2d.ui.mine.channel.ChannelActivity;
import com.baidu.vrbrowser2d.ui.mine.login.LoginActivity;
import com.baidu.vrbrowser2d.ui.mine.setting.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Rules the mine tab's jobs rest on: which account screen opens, the offline guard, logout, an
 * unchanged profile and the hidden channel page.
 */
@RunWith(RobolectricTestRunner.class)
public class MineRulesTest {

    @Before
    public void loggedOut() {
        // The account state is a shared singleton, so logging out here keeps one test's login from
        // reaching the next.
        AccountManager.getInstance().logout();
    }

    @Test
    public void theAccountNameOpensLoginWhenLoggedOutAndTheProfileWhenLoggedIn() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = header(openMineTab(main));
        header.findViewById(R.id.account_avatar_normal).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The header is not rebuilt after login; the same avatar view must now open the profile.
        SapiAccountManager.getInstance().login(main, "tester");
        header.findViewById(R.id.account_avatar_normal).performClick();
        assertEquals(AccountInfoActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void offlineTheFeedbackRowOnlyWarns() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) openMineTab(main).getView().findViewById(R.id.mine_list_view);
        // A null active network makes the device look offline; it is set after the tab opens, so
        // only the row click meets it.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // The count before the clicks is kept so that exactly one new toast can be asserted
        // regardless of earlier ones.
        int toasts = ShadowToast.shownToastCount();
        for (int position = 0; position < list.getCount(); position++) {
            MineItem item = (MineItem) list.getItemAtPosition(position);
            // Every feedback row is clicked; together they must start nothing and add one toast.
            if (item != null && item.mCategory == MineItem.Category.MINE_PAGE_ITEM_FEEDBACK) {
                clickRow(list, position);
            }
        }
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void logoutShowsOnlyWhenLoggedInAndEndsTheSession() {
        SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Logout is hidden while logged out.
        assertEquals(View.GONE, loggedOut.findViewById(R.id.logout).getVisibility());

        SapiAccountManager.getInstance().login(loggedOut, "tester");
        // A second settings screen is built after login, and logout is clicked on that one.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        assertFalse(AccountManager.getInstance().isLogin());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void anUnchangedProfileClosesWithoutSaving() {
        SapiAccountManager.getInstance().login(RuntimeEnvironment.getApplication(), "tester");
        AccountInfoActivity info = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        // Going back with no edits must finish the screen without any toast.
        info.onBackPressed();
        assertTrue(info.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aboutShowsTheWebEngineVersionFromTheManifest() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        String version = ((TextView) about.findViewById(R.id.about_us_version)).getText().toString();
        // Only the suffix is checked: the version text must end with (SDK 1.0).
        assertTrue(version, version.endsWith("(SDK 1.0)"));
    }

    @Test
    public void threeLogoTapsWithinASecondOpenTheChannelPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View logo = about.findViewById(R.id.vrImageView);
        // Two idles move the looper a full second on, before the first taps.
        idle();
        idle();
        logo.performClick();
        logo.performClick();
        // Two quick taps start nothing.
        assertNull(shadowOf(about).getNextStartedActivity());
        idle();
        idle();
        logo.performClick();
        logo.performClick();
        // After another second, two taps again start nothing, and a third tap inside that same
        // second must open the channel page.
        assertNull(shadowOf(about).getNextStartedActivity());
        logo.performClick();
        assertEquals(ChannelActivity.class.getName(), nextStarted(about).getComponent().getClassName());
        // Built without the started intent; the channel page is then checked for its automation
        // button.
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class).setup().get();
        channel.findViewById(R.id.open_automation).performClick();
        assertEquals(AutomationActivity.class.getName(), nextStarted(channel).getComponent().getClassName());
    }

    @Test
    public void aSupplyIdTooLargeForANumberIsRefusedWithAToast() {
        AutomationActivity automation = Robolectric.buildActivity(AutomationActivity.class).setup().get();
        ((EditText) automation.findViewById(R.id.edit_supplyid)).setText("99999999999");
        automation.findViewById(R.id.btn_supplyid).performClick();
        assertEquals("输入错误，请重新输入!", ShadowToast.getTextOfLatestToast());
    }
}
