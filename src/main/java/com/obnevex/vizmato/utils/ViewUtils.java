/*
 * Tests whether a point, given in the parent's coordinates, lies inside a view's bounds after the
 * view's translation is applied.
 */
package com.obnevex.vizmato.utils;

import android.view.View;

import androidx.core.view.ViewCompat;

public class ViewUtils {

    public static boolean hitTest(View v, int x, int y) {
        // Translation is rounded by adding 0.5 and truncating, so 2.6 becomes 3. The bounds check
        // below includes all four edges.
        final int tx = (int) (ViewCompat.getTranslationX(v) + 0.5f);
        final int ty = (int) (ViewCompat.getTranslationY(v) + 0.5f);
        final int left = v.getLeft() + tx;
        final int right = v.getRight() + tx;
        final int top = v.getTop() + ty;
        final int bottom = v.getBottom() + ty;

        return (x >= left) && (x <= right) && (y >= top) && (y <= bottom);
    }
}
