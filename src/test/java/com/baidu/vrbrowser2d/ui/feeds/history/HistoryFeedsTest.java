/*
 * Checks that the router's historyfeed route starts HistoryFeedsActivity, and that the activity,
 * built from that recorded intent, lists the stub server's two feeds for type 3.
 */
package com.baidu.vrbrowser2d.ui.feeds.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;

import local.server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryFeedsTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void theHistoryRouteListsTheServersFeedsOfItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle extras = new Bundle();
        extras.putString("topic_title", "Topics");
        // The type query parameter selects which feeds are listed; the extras bundle passed along
        // carries the title under topic_title.
        ActivityRouterHelper.navigate(app, "heichaapp://historyfeed?type=3", extras);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HistoryFeedsActivity.class.getName(), intent.getComponent().getClassName());

        HistoryFeedsActivity activity = Robolectric.buildActivity(HistoryFeedsActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.swipe_target);
        // The test waits for at least two items and then asserts exactly two, so a list that grows
        // past two fails instead of being waited on.
        AppLauncher.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(AppLauncher.visibleTexts(list).contains("Travel the world"));
    }
}
