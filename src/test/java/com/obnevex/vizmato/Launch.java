/*
 * Launches the app's own launcher activity under Robolectric and follows up to five screens, each
 * started by the one before it. Every screen is set up and given three seconds of main-looper
 * time. It is then printed as an indented tree of visible views, has its videos played to the end
 * and gets three more seconds. The next explicit intent the app started becomes the next screen,
 * and any throwable prints stopped and ends the run.
 */
package com.obnevex.vizmato;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Starts the program as a launcher tap would and follows the screens it opens, printing each one.
 * Not matched by surefire's default includes, so `mvn test` skips it.
 * Run:  mvn -q test -Dtest=Launch            (first run: the welcome screen follows the splash)
 *       mvn -q test -Dtest=Launch -Dwelcomed  (the first-run flag set: home follows the splash)
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the first-run flag is in the prefs file before the first
        // activity is built.
        if (System.getProperty("welcomed") != null) {
            app.getSharedPreferences("vizmato_prefs", 0).edit().putBoolean("welcomeScreen", true).commit();
        }
        // Null if the package has no launcher activity, and then the loop does not run.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screens = 0; intent != null && screens < 5; screens++) {
            Activity activity;
            try {
                // setup takes the activity through create, start, resume and visible; idleFor then
                // runs whatever the screen posted with a delay of up to three seconds.
                activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                System.out.println("screen: " + activity.getClass().getName());
                dump(activity.getWindow().getDecorView(), "  ");
                // A screen that waits for a video to finish moves on only once that video's
                // completion listener fires.
                endVideos(activity.getWindow().getDecorView());
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            } catch (Throwable t) {
                System.out.println("stopped: " + t);
                return;
            }
            // Started intents without a component are skipped, since activityClass needs a class
            // name; a null ends the loop.
            intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        // Loads the component's class by name; the cast to an Activity class is unchecked.
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Plays every video on the screen to its end, as the device would. */
    private static void endVideos(View v) {
        if (v instanceof VideoView) {
            ShadowVideoView video = shadowOf((VideoView) v);
            // Only videos with a completion listener set are completed, and the listener gets null
            // in place of the MediaPlayer.
            if (video.getOnCompletionListener() != null) video.getOnCompletionListener().onCompletion(null);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) endVideos(g.getChildAt(i));
        }
    }

    private static void dump(View v, String indent) {
        // A view that is not visible is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Only positive ids on views with resources are named, through name.
        String id = v.getId() > 0 && v.getResources() != null ? " #" + name(v) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    private static String name(View v) {
        try {
            // An id that is not a resource makes getResourceEntryName throw, and its number is
            // printed instead.
            return v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return String.valueOf(v.getId());
        }
    }
}
