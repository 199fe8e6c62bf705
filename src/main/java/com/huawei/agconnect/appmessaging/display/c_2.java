/*
 * Process-wide singleton that owns at most one message view added directly to an activity's
 * WindowManager. a(view, activity) adds the view with layout parameters built from the view's
 * layout info. a(activity) removes it, and b() decides whether a view is currently showing.
 */
package com.huawei.agconnect.appmessaging.display;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.huawei.agconnect.appmessaging.display.layout.HAMFrameLayout;
import com.huawei.agconnect.common.api.Logger;

public class c_2 {
    /**
     * Log tag.
     */
    private static final String a = "c";

    /**
     * The view most recently handed in for display; it is reset whenever removal is attempted.
     */
    private com.huawei.agconnect.appmessaging.display.b.c_2 c;

    private static c_2 b = new c_2();

    public static c_2 a() {
        return b;
    }

    private c_2() {
    }

    private WindowManager b(Activity activity) {
        return (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * isShown is true only while the view is attached and visible, so a stale reference to a
     * failed view does not count.
     */
    private boolean b() {
        return c != null && c.b().isShown();
    }

    boolean a(Activity activity) {
        // Returns true only when a shown view was removed; the reference is cleared in every case.
        if (!b() || b(activity) == null) {
            c = null;
            return false;
        }

        b(activity).removeViewImmediate(c.b());
        c = null;
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    boolean a(com.huawei.agconnect.appmessaging.display.b.c_2 view, Activity activity) {
        if (b()) {
            Logger.i(a, "some messaging has been showing");
            return false;
        }

        // Stored before the checks below, so after a failed add c still holds the view, but b()
        // reports false and later adds are not blocked.
        this.c = view;

        WindowManager windowManager = b(activity);
        HAMFrameLayout closeIcon = (HAMFrameLayout) c.b();


        WindowManager.LayoutParams windowParam = a(c);

        if (activity.isFinishing()) {
            Logger.i(a, "the current activity is finishing, ignore show msg");
            return false;
        }

        // Adding to a window whose activity is gone throws WindowManager.BadTokenException; any
        // exception makes the add report false.
        try {
            if (windowManager != null) {
                windowManager.addView(closeIcon, windowParam);
            }
        } catch (Exception e) {
            Logger.e(a, "BadTokenException when add view" + e.getMessage());
            return false;
        }

        return true;
    }

    private WindowManager.LayoutParams a(com.huawei.agconnect.appmessaging.display.b.c_2 view) {
        d_2 layoutInfo = view.g();

        // Per the LayoutParams constructor, the arguments are width, height, window type and
        // flags, followed by a translucent pixel format.
        WindowManager.LayoutParams windowParam = new WindowManager.LayoutParams(layoutInfo.a(),
                layoutInfo.b(),
                layoutInfo.e(),
                layoutInfo.d(),
                PixelFormat.TRANSLUCENT);

        // vertical offset for top and bottom aligned messages
        if (layoutInfo.c() == Gravity.TOP) {
            // Top-aligned messages are offset by 64 or 128 depending on the boolean from a_2.b();
            // bottom-aligned ones are always offset by 64.
            if (com.huawei.agconnect.appmessaging.internal.a.a_2.b()) {
                windowParam.y = 64;
            } else {
                windowParam.y = 128;
            }
        }

        if (layoutInfo.c() == Gravity.BOTTOM) {
            windowParam.y = 64;
        }

        // Dimming takes effect only if the flags include FLAG_DIM_BEHIND.
        windowParam.dimAmount = 0.3f;

        windowParam.gravity = layoutInfo.c();
        windowParam.windowAnimations = 0;

        return windowParam;
    }
}
