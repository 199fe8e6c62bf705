/*
 * Builds state-list drawables from resource ids so a view's image follows its pressed and selected
 * states, loading each image through Utils.getDrawableCompat.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;

public class SelectorDrawables {

    public static StateListDrawable createThreeStateDrawable(Context context, int drawableNormal, int drawablePressed, int drawableChecked) {
        StateListDrawable drawable = new StateListDrawable();
        Resources resources = context.getResources();
        // A state list uses the first entry that matches, so pressed is listed first and wins even
        // over a selected view.
        drawable.addState(new int[]{android.R.attr.state_pressed}, Utils.getDrawableCompat(context, drawablePressed, resources));
        drawable.addState(new int[]{android.R.attr.state_selected}, Utils.getDrawableCompat(context, drawableChecked, resources));
        // Matches any unselected view, so together with the selected entry above, every state has
        // an image.
        drawable.addState(new int[]{-android.R.attr.state_selected}, Utils.getDrawableCompat(context, drawableNormal, resources));
        return drawable;
    }

    public static StateListDrawable createToggleDrawable(Context context, int drawableNormal, int drawableChecked) {
        StateListDrawable drawable = new StateListDrawable();
        Resources resources = context.getResources();
        // Toggle form: two entries, selected or not, and no pressed image.
        drawable.addState(new int[]{android.R.attr.state_selected}, Utils.getDrawableCompat(context, drawableChecked, resources));
        drawable.addState(new int[]{-android.R.attr.state_selected}, Utils.getDrawableCompat(context, drawableNormal, resources));
        return drawable;
    }
}
