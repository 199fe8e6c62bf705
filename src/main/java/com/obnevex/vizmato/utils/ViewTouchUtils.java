/*
 * Tests whether a point in the parent's coordinates falls inside a view's layout bounds shifted by
 * its translation, edges included; scale and rotation are not considered.
 */
package com.obnevex.vizmato.utils;

import android.view.View;

public class ViewTouchUtils {
    public static boolean isPointInView(View view, int x, int y){
        // Adding 0.5 before the cast rounds positive translations, so 4.6 becomes 5.
        int actualTranslationX = (int) (androidx.core.view.ViewCompat.getTranslationX(view) + 0.5f);
        int actualTranslationY = (int) (androidx.core.view.ViewCompat.getTranslationY(view) + 0.5f);
        int left = view.getLeft()+ actualTranslationX;
        int right = view.getRight()+ actualTranslationX;
        int top = view.getTop()+ actualTranslationY;
        int bottom = view.getBottom()+ actualTranslationY;
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
