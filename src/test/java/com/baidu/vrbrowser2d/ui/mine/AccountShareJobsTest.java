/*
 * Covers account and sharing flows against a local stub server. The tests log in from the mine tab
 * header, edit the profile and read it back over HTTP, share a video through the share dialog, and
 * decode a share code in ShareActivity. setUp logs out first, so each test starts signed out. This
 * class's own waitFor polls a condition up to 100 times, running MineJobsTest.idle() and sleeping
 * 20 ms between tries. videoShare and showShareDialog build the share dialog with the arguments
 * the video detail page passes. decode types text into a fresh ShareActivity and presses its
 * decode control.
 */
package com.baidu.vrbrowser2d.ui.mine;

import static com.baidu.vrbrowser2d.ui.mine.MineJobsTest.idle;
import static com.baidu.vrbrowser2d.ui.mine.MineJobsTest.nextStarted;
import static com.baidu.vrbrowser2d.ui.mine.MineJobsTest.openMineTab;
import static com.baidu.vrbrowser2d.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.baidu.vrbrowser2d.ui.mine.AccountInfo.AccountInfoActivity;
import com.baidu.vrbrowser2d.ui.mine.login.LoginActivity;
import com.baidu.vrbrowser2d.ui.mine.share.ShareActivity;
import com.baidu.vrbrowser2d.ui.share.ShareBean;
import com.baidu.vrbrowser2d.ui.share.ShareDialogFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.LocalWXAPI;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

import local.server.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account login and profile, sharing, and decoding a share code.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountShareJobsTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The account manager is a shared instance, so without this a login from an earlier test
        // would show in the mine header.
        AccountManager.getInstance().logout();
    }

    /**
     * Gives up after 100 tries, about 2 seconds of sleep plus idle time, then asserts once more so
     * a timeout fails the test. Inside this class it takes precedence over the statically imported
     * AppLauncher.waitFor.
     */
    private void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void loggingInShowsTheAccountInTheMineTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MineFragment mine = openMineTab(main.get());
        View header = MineJobsTest.header(mine);
        // The click only records an intent; LoginActivity is built from the intent nextStarted
        // hands back.
        header.findViewById(R.id.login).performClick();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(main.get())).setup().get();
        ((EditText) login.findViewById(R.id.login_account_name)).setText("tester");
        login.findViewById(R.id.login_submit).performClick();
        // Submitting a name must finish the login screen at once.
        assertTrue(login.isFinishing());

        // The header is read only after a pause, resume and idle of the main screen, so anything
        // the screen refreshes on resume has run.
        main.pause().resume();
        idle();
        TextView name = (TextView) header.findViewById(R.id.account_name);
        assertEquals("tester", name.getText().toString());
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void profileEditsReachTheServer() throws Exception {
        // Logs in through the SDK manager directly, then posts sex 1 and age 20 for that user, so
        // the profile screen starts from known values.
        SapiAccountManager.getInstance().login(app, "tester");
        final String uid = AccountManager.getInstance().getUserId();
        HttpURLConnection post = (HttpURLConnection) new URL(server.getBaseUrl() + "api/v1/user/" + uid).openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write("{\"sex\":1,\"age\":20}".getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());

        final ActivityController<AccountInfoActivity> info = Robolectric.buildActivity(AccountInfoActivity.class).setup();
        final EditText age = (EditText) info.get().findViewById(R.id.age);
        // Age showing 20 means the profile was loaded from the server before the edits begin.
        waitFor(() -> "20".equals(age.getText().toString()));
        // Sex picker, then the female option; with age 30, the saved profile must read sex 2, so
        // the female choice is stored as 2.
        info.get().findViewById(R.id.sex).performClick();
        info.get().findViewById(R.id.femaleImageView).performClick();
        age.setText("30");
        info.get().onBackPressed();

        // The profile is fetched only after back has finished the screen.
        waitFor(() -> info.get().isFinishing());
        JsonObject profile;
        // The \A delimiter makes Scanner return the whole body as one token; the fields sit under
        // the data object.
        try (InputStream in = new URL(server.getBaseUrl() + "api/v1/user/" + uid).openStream()) {
            profile = JsonParser.parseString(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getAsJsonObject().getAsJsonObject("data");
        }
        assertEquals(2, profile.get("sex").getAsInt());
        assertEquals(30, profile.get("age").getAsInt());
    }

    /** The arguments that the video detail page gives the share dialog. */
    private Bundle videoShare(String title, String link) {
        // Id 3 and a thumbnail URL on the stub server; the report map is left empty.
        ShareBean bean = new ShareBean();
        bean.setId("3");
        bean.setText(title);
        bean.setDescription("A dive along the reef");
        bean.setThumbnail(server.getBaseUrl() + "img/3.png");
        bean.setLink(link);
        Bundle args = new Bundle();
        args.putParcelable("shareBean", bean);
        args.putSerializable("report", new HashMap<String, Object>());
        return args;
    }

    private Dialog showShareDialog(Bundle args) {
        // A bare FragmentActivity hosts the dialog fragment, and the idle lets the fragment create
        // its dialog before getDialog is read.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShareDialogFragment share = new ShareDialogFragment();
        share.setArguments(args);
        share.show(host.getSupportFragmentManager(), "share");
        idle();
        return share.getDialog();
    }

    @Test
    public void sharingAVideoHandsWeChatItsTitleAndLink() throws Exception {
        // Registers the com.tencent.mm package in the shadow package manager before the dialog is
        // shown.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        Dialog dialog = showShareDialog(videoShare("Ocean Dive", "http://share.example/v/3"));
        dialog.findViewById(R.id.share_wechat_session_layer).performClick();

        // Waits until LocalWXAPI.getLastRequest returns a request, then checks that it is a
        // session-scene message carrying the bean's title and web page link.
        waitFor(() -> LocalWXAPI.getLastRequest() != null);
        SendMessageToWX.Req req = (SendMessageToWX.Req) LocalWXAPI.getLastRequest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Ocean Dive", req.message.title);
        assertEquals("http://share.example/v/3", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    private ShareActivity decode(String text) {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        ((EditText) share.findViewById(R.id.share_short_link)).setText(text);
        share.findViewById(R.id.share_decode_short_link).performClick();
        return share;
    }

    @Test
    public void aShareCodeDecodesThroughTheServerIntoItsLinkAndCode() throws Exception {
        // The wait requires the extract-code view, so a dialog without it keeps the test waiting;
        // the URL and code it shows must be the ones the server returns for r9.
        decode("分享资源给你 #r9");
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_extract_code) != null);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("https://pan.example.org/s/r9", ((TextView) result.findViewById(R.id.tv_decoded_url)).getText().toString());
        assertEquals("ab12", ((TextView) result.findViewById(R.id.tv_extract_code)).getText().toString());
    }

    @Test
    public void anEmptyCodeIsRefused() throws Exception {
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // With the text field empty, the decode control starts disabled.
        assertFalse(share.findViewById(R.id.share_decode_short_link).isEnabled());

        // Text whose part after # is only spaces gets a dialog with no decoded URL view, but with
        // an OK button.
        decode("no code here #   ");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result.findViewById(R.id.tv_decoded_url) == null);
        assertTrue(result.findViewById(R.id.btn_ok) != null);
    }
}
