/*
 * Walks from the launcher intent through the splash screen and the first-run slides on a 360 by
 * 740 dp configuration with native graphics, so views get real pixel sizes. onScreen draws frames
 * and checks a view has size and lies wholly inside the window. touch first calls onScreen, then
 * sends a down and up at the view's centre and uses an accessibility delegate to see whether a
 * click resulted. The slides are visited by their tabs, then restore, card and skip, and skip must
 * start DZMainActivity.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;
import com.obnevex.vizmato.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The walk from the start on a phone of 360 by 740 dp, drawn with native graphics: each control
 * the program uses on the way is more than 0 px, lies on the screen and answers a touch at its
 * centre.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class PhoneWalkTest {
    @Test
    public void eachControlFromTheStartIsOnTheScreenAndAnswersATouch() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's launch intent is passed so the splash screen gets what a launcher tap
        // would give it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        onScreen(splash, splash.findViewById(R.id.videoView));

        // behind the splash's native licence check, which is absent here: the first-run slides
        WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.container);
        // The TabLayout's first child is its strip of tab views; child i is tab i, so touching it
        // must select slide i.
        ViewGroup tabs = (ViewGroup) ((TabLayout) welcome.findViewById(R.id.tablayout)).getChildAt(0);
        for (int slide = 0; slide < pager.getAdapter().getCount(); slide++) {
            touch(welcome, tabs.getChildAt(slide));
            assertEquals(slide, pager.getCurrentItem());
        }
        touch(welcome, welcome.findViewById(R.id.launch_slide_restore));
        touch(welcome, welcome.findViewById(R.id.cardview));
        touch(welcome, welcome.findViewById(R.id.skipButton));
        assertEquals(DZMainActivity.class.getName(),
                shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }

    private static void onScreen(Activity activity, View view) {
        drawFrames(activity);
        // getId() > 0 skips NO_ID (-1); views without an id are named by toString() so a failure
        // still says which view.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString();
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        // Window coordinates of the top-left corner; e.g. a 100 px wide view at x 300 passes only
        // if the window is at least 400 px wide.
        view.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
    }

    /** Draws half a second of frames, as the device would, so that a running scroll ends. */
    private static void drawFrames(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // One ARGB_8888 bitmap the size of the decor view is reused for every frame; createBitmap
        // throws if the window is 0 px on either side.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            // 30 frames of 17 ms advance the clock by 510 ms, drawing after each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            window.draw(canvas);
        }
    }

    /** Touches the view at its centre, as a finger would, and checks that the touch clicked it. */
    private static void touch(Activity activity, View view) {
        onScreen(activity, view);
        boolean[] clicked = {false};
        // View.performClick sends TYPE_VIEW_CLICKED, so the delegate sees a click however the view
        // handles it; the super call keeps normal dispatch.
        view.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int type) {
                clicked[0] |= type == AccessibilityEvent.TYPE_VIEW_CLICKED;
                super.sendAccessibilityEvent(host, type);
            }
        });
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates, as dispatchTouchEvent expects; e.g. a 280 by 48 px
        // view at (40, 600) is touched at (180, 624).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Both events share one down time, making one gesture; the up 50 ms later is well under
        // the long-press timeout, so it counts as a tap.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view posts its click on ACTION_UP, so the looper is idled before the flag is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view + " is not reached by a touch at its centre", clicked[0]);
    }
}
