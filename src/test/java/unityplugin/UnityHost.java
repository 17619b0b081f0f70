package unityplugin;

import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/**
 * Unity's side for the plug-in tests and the example: the files it hands the plug-ins, the
 * messages they send back, and the touches that reach their web view.
 */
final class UnityHost {
    private static LocalServer sStatsServer;

    private UnityHost() {
    }

    /**
     * The second generation reports its use to a stats server, which the host app's
     * "xbase_report_server" meta-data points at this one on this machine. It serves the whole
     * run, since the reporter retries a failed report for as long as the process lives.
     */
    static synchronized LocalServer useStatsServer(Context context) throws IOException {
        if (sStatsServer == null) {
            sStatsServer = new LocalServer().answer("/report", "{}");
        }
        setMetaData(context, "xbase_report_server", sStatsServer.url());
        return sStatsServer;
    }

    static String path(String name) {
        try {
            return new File(UnityHost.class.getResource("/unityplugin/" + name).toURI()).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets one of the host app's manifest meta-data values, e.g. a plug-in's server setting.
     */
    static void setMetaData(Context context, String key, String value) {
        ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }

    static String url(String name) {
        return new File(path(name)).toURI().toString();
    }

    /**
     * Runs the main looper until a message to method whose text contains part has arrived, from
     * any thread, and returns its text.
     */
    static String awaitMessage(String method, String part) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            for (String[] message : UnityPlayer.getSentMessages()) {
                if (message[1].equals(method) && message[2] != null && message[2].contains(part)) {
                    return message[2];
                }
            }
            sleep();
        }
        fail("no " + method + " message with " + part + " in " + describe(UnityPlayer.getSentMessages()));
        return null;
    }

    /**
     * The messages sent so far as "method message" lines.
     */
    static List<String> messages() {
        return describe(UnityPlayer.getSentMessages());
    }

    private static List<String> describe(List<String[]> messages) {
        List<String> lines = new ArrayList<String>();
        for (String[] message : messages) {
            lines.add(message[1] + " " + message[2]);
        }
        return lines;
    }

    /**
     * Records each touch that reaches a view of class type in the activity's content, as
     * "DOWN x,y" or "UP x,y".
     */
    static List<String> watchTouches(Activity activity, Class<? extends View> type) {
        final List<String> touches = new ArrayList<String>();
        View view = find(activity.findViewById(android.R.id.content), type);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                String action = event.getAction() == MotionEvent.ACTION_DOWN ? "DOWN" : "UP";
                touches.add(action + " " + (int) event.getX() + "," + (int) event.getY());
                return true;
            }
        });
        return touches;
    }

    static void awaitSize(List<?> list, int size) {
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
    }

    static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
