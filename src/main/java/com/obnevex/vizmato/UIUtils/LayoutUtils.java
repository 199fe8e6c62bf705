/*
 * Gives callers a y rotation of 180 degrees under a right-to-left default locale and 0 otherwise,
 * under several names that all return the same value.
 */
package com.obnevex.vizmato.UIUtils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Mirrors screens for right-to-left languages: views are turned 180 degrees about their y axis
 * when the current locale reads right to left, and left as they are otherwise.
 */
public class LayoutUtils {

    private static boolean isRightToLeft() {
        // The default locale is read on every call, so a locale change takes effect at the next
        // call.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The y rotation, in degrees, for a view that must read in the locale's direction.
     */
    public static float getLayoutRotationY() {
        return isRightToLeft() ? 180f : 0f;
    }

    /**
     * getLayoutRotation, getRotationAngle, getRotation and getRtlRotation only forward to
     * getLayoutRotationY.
     */
    public static float getLayoutRotation() {
        return getLayoutRotationY();
    }

    public static float getRotationAngle() {
        return getLayoutRotationY();
    }

    public static float getRotation() {
        return getLayoutRotationY();
    }

    public static float getRtlRotation() {
        return getLayoutRotationY();
    }
}
