/*
 * Registers one page listener with the singleton bridge, posts JSON messages as a page would, and
 * checks the replies sent back. For one-shot commands it checks the error code, the echoed callid
 * and the body; for login listeners it checks the repeated replies.
 */
package com.baidu.vrbrowser.appmodel.model.javascriptbridgemanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.vrbrowser.appmodel.model.accountmanager.AccountManager;
import com.baidu.vrbrowser2d.ui.others.JavascriptNativeBridgeModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JavascriptNativeBridgeMangerTest {
    /**
     * The bridge is a singleton, so each test registers the page before and unregisters it after,
     * leaving no page or listener to a later test.
     */
    private final JavascriptNativeBridgeManger bridge = JavascriptNativeBridgeManger.getInstance();
    private final List<JSONObject> replies = new ArrayList<>();
    private boolean screenCarriesOut;
    private int pageId;

    /**
     * Acts as the page: records replies to the callback named cb and answers screen commands with
     * screenCarriesOut.
     */
    private final JavascriptNativeBridgeModel.OnNativeCallListener page = new JavascriptNativeBridgeModel.OnNativeCallListener() {
        @Override
        public void handleNativeCallJavascript(JSONObject js, String jsFunction) {
            assertEquals("cb", jsFunction);
            replies.add(js);
        }

        @Override
        public void handleJavascriptListenCall(JSONObject js, String jsFunction) {
        }

        @Override
        public boolean handleJavascriptUICall(JSONObject js) {
            return screenCarriesOut;
        }
    };

    @Before
    public void register() {
        pageId = bridge.registerJsNativeAbility(page);
    }

    @After
    public void unregister() {
        bridge.unregisterJsNativeAbility(pageId);
    }

    private JSONObject post(String message) throws JSONException {
        replies.clear();
        bridge.handleJavascrptCallNative(pageId, new JSONObject(message));
        // Returns the last reply the message caused, or null when it caused none; older replies
        // are cleared first.
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    @Test
    public void commandsReachTheirModuleAndAnswerTheCallback() throws JSONException {
        // The messages use unquoted keys and single quotes, which org.json's JSONObject accepts.
        JSONObject reply = post("{cmd:'account/get_version_code', callid:'7', callback:'cb'}");
        assertEquals(0, reply.getInt("error"));
        assertEquals("7", reply.getString("callid"));
        assertEquals("1.16.100.2089", reply.getJSONObject("body").getString("versionCode"));

        // Errors are compared by enum ordinal, so reordering JSRequestErrorCode changes what pages
        // receive.
        assertEquals(JavascriptNativeBridgeModel.JSRequestErrorCode.CMD_NOT_FOUND.ordinal(),
                post("{cmd:'account/no_such', callid:'8', callback:'cb'}").getInt("error"));
        assertEquals(JavascriptNativeBridgeModel.JSRequestErrorCode.CMD_NOT_FOUND.ordinal(),
                post("{cmd:'account/no_such', callid:'10', callback:'cb', listen:'add'}").getInt("error"));
        // Without a callback no reply goes out at all; without a callid the request is answered
        // with REQUEST_PARAMS_ERROR.
        assertEquals(null, post("{cmd:'account/get_version_code', callid:'9'}"));
        assertEquals(JavascriptNativeBridgeModel.JSRequestErrorCode.REQUEST_PARAMS_ERROR.ordinal(),
                post("{cmd:'account/get_version_code', callback:'cb'}").getInt("error"));
    }

    @Test
    public void screenCommandsTellWhetherTheScreenCarriedThemOut() throws JSONException {
        screenCarriesOut = false;
        // open_page and save_img are carried out by the page through handleJavascriptUICall, whose
        // answer sets the error code.
        assertEquals(JavascriptNativeBridgeModel.JSRequestErrorCode.CLIENT_EXECUTE_FAIL.ordinal(),
                post("{cmd:'page/open_page', callid:'1', callback:'cb', args:{uri:'x'}}").getInt("error"));
        screenCarriesOut = true;
        assertEquals(0, post("{cmd:'basic/save_img', callid:'2', callback:'cb'}").getInt("error"));
    }

    @Test
    public void listenersHearLoginChangesUntilRemoved() throws JSONException {
        assertEquals(0, post("{cmd:'account/login_listen', callid:'3', callback:'cb', listen:'add'}").getInt("error"));
        replies.clear();
        // A login change replies under the listen call's callid 3, with the new status in the
        // body.
        AccountManager.getInstance().loginStatusChange(true);
        assertEquals(1, replies.size());
        assertEquals("3", replies.get(0).getString("callid"));
        assertTrue(replies.get(0).getJSONObject("body").getBoolean("loginstatus"));

        post("{cmd:'account/login_listen', callid:'4', callback:'cb', listen:'remove'}");
        replies.clear();
        AccountManager.getInstance().loginStatusChange(false);
        assertTrue(replies.isEmpty());
    }

    @Test
    public void everyListeningPageHearsALoginChange() throws JSONException {
        int second = bridge.registerJsNativeAbility(page);
        post("{cmd:'account/login_listen', callid:'5', callback:'cb', listen:'add'}");
        // A second page registered with the same listener object adds its own listen entry, so one
        // login change gives one reply per listening page.
        bridge.handleJavascrptCallNative(second, new JSONObject("{cmd:'account/login_listen', callid:'6', callback:'cb', listen:'add'}"));
        replies.clear();

        AccountManager.getInstance().loginStatusChange(true);
        bridge.unregisterJsNativeAbility(second);
        assertEquals(2, replies.size());
    }
}
