package com.baidu.vrbrowser.unity.ui;

import static com.baidu.vrbrowser.unity.VrTests.unityMessage;
import static com.baidu.vrbrowser.unity.VrTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.sw.library.base.Lifecycle;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.unity.UnityEventReceiver;
import com.baidu.vrbrowser.service.ServiceManager;
import com.baidu.vrbrowser.service.event.BaseEvent;
import com.baidu.vrbrowser.service.internal.MessengerService;
import com.baidu.vrbrowser.service.messenger.UnityResponseMessenger;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import local.server.StubServerRule;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Unity activity's calls, answered by the main process across the Messenger IPC. Both
 * processes run in this JVM: the app starts as the main process; its ServiceManager then leaves
 * the main mode and binds MessengerService as the Unity process's does, while the main process's
 * side is a UnityResponseMessenger and a UnityEventReceiver that answers through it. (The app's
 * own UnityEventReceiver is taken off the bus: it would answer through the ServiceManager, whose
 * request messenger drops them, and adds bookmarks before the one here does.)
 */
@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private UnityResponseMessenger mainProcess;
    private UnityEventReceiver mainReceiver;
    private ActivityController<UnityActivity> controller;
    private UnityActivity unity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessengerService service = Robolectric.buildService(MessengerService.class).create().get();
        Intent bind = new Intent(app, MessengerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
        mainProcess = new UnityResponseMessenger();
        mainProcess.init(app);
        mainReceiver = new UnityEventReceiver() {
            @Override
            public void send(BaseEvent event) {
                mainProcess.send(event);
            }
        };
        Field appReceivers = CommonModelEntry.class.getDeclaredField("unityDataModel");
        appReceivers.setAccessible(true);
        ((Lifecycle) appReceivers.get(CommonModelEntry.getInstance())).unInit();
        mainReceiver.init();
        ServiceManager.getInstance().stopRemoteMode();
        ServiceManager.getInstance().startRemoteMode(app);

        controller = Robolectric.buildActivity(UnityActivity.class, new Intent(app, UnityActivity.class)).setup();
        unity = controller.get();
        until(() -> unity.getServiceConnectStatus() == 1);
        UnityPlayer.clearSentMessages();
    }

    @After
    public void tearDown() {
        controller.destroy();
        ServiceManager.getInstance().stopRemoteMode();
        mainReceiver.unInit();
        mainProcess.unInit();
    }

    private static JsonArray videos(String answer) {
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonArray("data");
    }

    @Test
    public void videoListAndBookmarksComeBackFromTheMainProcess() throws Exception {
        unity.loadNewVideoTagList("VR视频", "旅游");
        JsonArray page = videos(unityMessage("setNewVideoTagList"));
        assertTrue(page.size() > 0 && page.toString().contains(server.getBaseUrl() + "hls/"));

        unity.addBookmark("{\"title\":\"Forum\",\"uri\":\"http://127.0.0.1:8380/forum\"}");
        // The page has no icon; the add is confirmed with the saved bookmark.
        String added = unityMessage("onAddBookmark");
        assertTrue(added, added.contains("8380\\/forum"));
        unity.requestBookmark(0, 10);
        String bookmarks = unityMessage("onGetBookmark");
        assertTrue(bookmarks, bookmarks.contains("8380\\/forum"));
    }

    @Test
    public void moreVideosContinueAfterTheFirstPage() throws Exception {
        unity.loadNewVideoTagList("VR视频", "旅游");
        JsonArray first = videos(unityMessage("setNewVideoTagList"));
        unity.loadMoreVideoTagList("VR视频", "旅游");
        JsonArray more = videos(unityMessage("appendMoreVideoTagList"));
        for (int i = 0; i < more.size(); i++) {
            assertFalse(first.contains(more.get(i)));
        }
    }

    @Test
    public void aUnityReportWithAnObjectOrNullValueIsStillSent() throws Exception {
        unity.CommonDataReport(2252, "{\"1034\":{\"id\":5},\"1035\":null}");

        assertEquals(1, server.reports(2252, "1034", 1).size());
    }
}
