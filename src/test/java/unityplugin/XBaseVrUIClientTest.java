/*
 * Checks that a page's prompt dialog goes to Unity as messageId 21 on route 2, with the route,
 * URL, message and default text as parameters. It also checks that when Unity answers twice, only
 * the first answer reaches the page's result.
 */
package unityplugin;

import static org.junit.Assert.assertEquals;
import static unityplugin.UnityHost.awaitMessage;

import com.baidu.bbs.unityplugin.core.XBaseVrUIClient;
import com.baidu.bbs.unityplugin.ipc.Channel;
import com.baidu.bbs.xbase.XBaseView;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xwalk.core.XWalkJavascriptResult;
import org.xwalk.core.XWalkUIClient;

@RunWith(RobolectricTestRunner.class)
public class XBaseVrUIClientTest {

    @Test
    public void aPageDialogGoesToUnityAndOnlyUnitysFirstAnswerReachesThePage() {
        UnityPlayer.clearSentMessages();
        // The channel is set up first, with the same name the frame tests use.
        Channel.initialize("XBaseVrChannel");
        XBaseView view = new XBaseView(RuntimeEnvironment.getApplication());
        // The route id 2 given here appears both as routeId and as the first message parameter.
        XBaseVrUIClient client = new XBaseVrUIClient(2, view);
        final List<String> answers = new ArrayList<String>();

        client.onJavascriptModalDialog(view, XWalkUIClient.JavascriptMessageType.JAVASCRIPT_PROMPT,
                "file:/page.html", "Name?", "Ann", new XWalkJavascriptResult() {
                    @Override
                    public void confirm() {
                        answers.add("confirm");
                    }

                    @Override
                    public void confirmWithResult(String promptResult) {
                        answers.add("confirm " + promptResult);
                    }

                    @Override
                    public void cancel() {
                        answers.add("cancel");
                    }
                });
        awaitMessage("OnMessageReceived", "\"routeId\":2,\"messageId\":21,"
                + "\"parameters\":[\"2\",\"file:/page.html\",\"Name?\",\"Ann\"],\"paramCount\":4}");
        // "Ok" with "Bea" becomes confirmWithResult("Bea"). The later cancel must add nothing, so
        // answers holds that one entry.
        client.confirmJsModalDialogResult("Ok", "Bea");
        client.confirmJsModalDialogResult("cancel", "");

        assertEquals(Arrays.asList("confirm Bea"), answers);
    }
}
