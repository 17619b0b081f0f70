/*
 * Starts the app as a launcher would and follows the screens it opens. It also offers public
 * static helpers that other tests call: runLooper, waitFor, find and visibleTexts (the video list
 * test uses waitFor). start() combines them with a server it owns only when the port was free.
 */
package com.baidu.vrbrowser2d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import local.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a launcher does: the manifest's MAIN/LAUNCHER activity under the manifest's
 * Application, with the server stand-in on 127.0.0.1:8380 (or the one already listening there). The main looper runs past the splash;
 * on a first run the welcome pager is paged to its end and its enter button pressed. It prints the
 * screen that shows and the texts on it, and saves it as PNG (target/start-screen.png, or
 * -Dstart.png=FILE). Run with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws IOException {
        StubServer server;
        // A BindException means the port is taken; server stays null, so the finally block does
        // not stop a server this test did not start.
        try {
            server = new StubServer(8380, "stubs/local/server/data.json");
            server.start();
        } catch (BindException e) {
            System.out.println("A server already listens on 8380; the app uses it.");
            server = null;
        }
        try {
            Activity screen = startApp();
            runLooper(Duration.ofSeconds(5));
            System.out.println("Activity: " + screen.getClass().getName());
            System.out.println("Texts: " + visibleTexts(screen.getWindow().getDecorView()));
            // Written to target/start-screen.png unless the start.png system property names
            // another file.
            File png = new File(System.getProperty("start.png", "target/start-screen.png"));
            savePng(screen, png);
            System.out.println("Screen: " + png.getAbsolutePath());
        } finally {
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * Launches the launcher activity and follows the screens it starts until one stays. Each start
     * is a new process (the app leaves through System.exit), so the launcher's static flags start
     * cleared.
     */
    public static Activity startApp() {
        // Resolves the launcher activity from the manifest, limited to the app's package, instead
        // of naming it.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        try {
            // Resets every static boolean on the launcher class to false by reflection; static
            // fields of other types keep their values.
            for (Field field : Class.forName(launcher.activityInfo.name).getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == boolean.class) {
                    field.setAccessible(true);
                    field.setBoolean(null, false);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Activity activity = open(launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name));
        // Follows at most five screens; if the fifth has started yet another, the fifth is still
        // returned.
        for (int step = 0; step < 5; step++) {
            runLooper(Duration.ofSeconds(4));
            ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
            // The pager is handled only on an activity whose simple name starts with Welcome: it
            // jumps to the last page, runs the looper for a second, then clicks each visible enter
            // button among the pager's children.
            if (pager != null && activity.getClass().getSimpleName().startsWith("Welcome")) {
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                runLooper(Duration.ofSeconds(1));
                for (int i = 0; i < pager.getChildCount(); i++) {
                    // Only pages currently attached as children of the pager are searched.
                    View enter = pager.getChildAt(i).findViewById(R.id.welcome_enter);
                    if (enter != null && enter.getVisibility() == View.VISIBLE) {
                        enter.performClick();
                    }
                }
            }
            // No newly started activity means this screen stays.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            activity = open(next);
        }
        return activity;
    }

    /**
     * Builds the activity class named by the intent's component and takes it through setup; the
     * intent must name a component, and an unknown class becomes an IllegalStateException.
     */
    private static Activity open(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void runLooper(Duration duration) {
        // Advances the main looper's clock by the duration and runs the tasks that fall due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds, ten seconds at most. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds of a 25 ms sleep followed by idle, which makes the ten seconds: 400 ×
        // 25 ms.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Depth first: returns the view itself if it matches, else the first match among its children
     * in order, or null if there is none.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // Keeps only shown TextViews with non-empty text, in depth-first order; buttons count too,
        // since Button extends TextView.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static void savePng(Activity screen, File file) throws IOException {
        View decor = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // getAbsoluteFile gives a bare file name a parent, so the missing directories can be
        // created.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
