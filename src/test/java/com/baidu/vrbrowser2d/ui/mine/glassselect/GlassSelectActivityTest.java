/*
 * Checks that glasses chosen from the Unity screen are saved and sent back. UnityActivity starts
 * the selection for a result, and the test builds GlassSelectActivity from that same request
 * intent. It picks the second brand and confirms, then checks that the brand is stored in the user
 * device config. Once the result is handed back to UnityActivity, it checks that an
 * UpdateUserConfigure message naming the brand reaches Unity.
 */
package com.baidu.vrbrowser2d.ui.mine.glassselect;

import static com.baidu.vrbrowser.unity.VrTests.unityMessage;
import static com.baidu.vrbrowser.unity.VrTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.unity.ui.UnityActivity;
import com.baidu.vrbrowser.unitymodel.UnityModelEntry;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.unity.UnityEntrance;

import local.server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GlassSelectActivityTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void glassesChosenFromUnityAreSavedAndSentBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so launchGlassSetting runs
        // on a live activity that can start another one for a result.
        UnityActivity unity = Robolectric.buildActivity(UnityActivity.class, new Intent(app, UnityActivity.class)).setup().get();
        // As the Unity process's start hands it in.
        UnityModelEntry.getInstance().getUnityDataSource().setEventListener(new UnityEntrance.UnityEventHandler());
        unity.launchGlassSetting();
        // The recorded request is used twice: its intent builds the selection screen, and it later
        // routes that screen's result back to UnityActivity.
        ShadowActivity.IntentForResult request = shadowOf(unity).getNextStartedActivityForResult();
        GlassSelectActivity select = Robolectric.buildActivity(GlassSelectActivity.class, request.intent).setup().get();

        GridView brands = select.findViewById(R.id.list_glass);
        // The brands come from the stub server, so the test waits until both are in the grid
        // before clicking; position 1 is the second brand, which the assertion below expects to be
        // Box One.
        until(() -> brands.getCount() == 2);
        brands.performItemClick(null, 1, 1);
        select.findViewById(R.id.do_adjust).performClick();

        assertEquals("Box One", CommonModelEntry.getInstance().getUserDeviceConfig().getGlassBean().getName());
        // Robolectric does not pass results between activities by itself; receiveResult feeds the
        // selection's result code and intent into UnityActivity, and this must happen before the
        // message check.
        shadowOf(unity).receiveResult(request.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertTrue(unityMessage("UpdateUserConfigure").contains("Box One"));
    }
}
