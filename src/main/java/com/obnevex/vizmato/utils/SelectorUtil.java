/*
 * Builds StateListDrawable selectors from resource ids, mapping pressed, focused, selected or
 * checked states to colors or drawables fetched through Utils. StateListDrawable uses the first
 * added state set that matches the view's current state. For that reason, each method adds its
 * specific states first and its catch-all or negated state last.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;

public class SelectorUtil {
    /**
     * Pressed, focused and selected map to solid colors, and every other state maps to the
     * drawable resId. The color passed as disabledResId is the one shown while the view is
     * selected.
     */
    public static StateListDrawable setColorState(Context context, int resId, int pressedResId, int focusedResId, int disabledResId) {
        StateListDrawable colorState = new StateListDrawable();
        Resources res = context.getResources();
        colorState.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Utils.getColor(context, pressedResId)));
        colorState.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(Utils.getColor(context, focusedResId)));
        colorState.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(Utils.getColor(context, disabledResId)));
        // An empty state set matches any state, so adding it earlier would hide every entry after
        // it.
        colorState.addState(new int[]{}, Utils.getDrawableCompat(context, resId, res));
        return colorState;
    }

    public static StateListDrawable setImageButtonState(Context context, int resId, int pressedId, int focusedId) {
        StateListDrawable drawable = new StateListDrawable();
        Resources res = context.getResources();
        drawable.addState(new int[]{android.R.attr.state_pressed}, Utils.getDrawableCompat(context, pressedId, res));
        drawable.addState(new int[]{android.R.attr.state_focused}, Utils.getDrawableCompat(context, focusedId, res));
        drawable.addState(new int[]{}, Utils.getDrawableCompat(context, resId, res));
        return drawable;
    }

    public static StateListDrawable setImageButtonStateActiveState(Context context, int normal, int active) {
        StateListDrawable drawable = new StateListDrawable();
        Resources res = context.getResources();
        drawable.addState(new int[]{android.R.attr.state_selected}, Utils.getDrawableCompat(context, active, res));
        // A negative attribute matches when that state is off, so together the two entries cover
        // every state.
        drawable.addState(new int[]{-android.R.attr.state_selected}, Utils.getDrawableCompat(context, normal, res));
        return drawable;
    }

    public static StateListDrawable setImageButtonStateWithActiveState(Context context, int normal, int pressed, int active) {
        StateListDrawable drawable = new StateListDrawable();
        Resources res = context.getResources();

        // Pressed is listed first, so a view that is pressed shows the pressed drawable even while
        // it is also selected.
        drawable.addState(new int[]{android.R.attr.state_pressed}, Utils.getDrawableCompat(context, pressed, res));
        drawable.addState(new int[]{android.R.attr.state_selected}, Utils.getDrawableCompat(context, active, res));
        drawable.addState(new int[]{-android.R.attr.state_selected}, Utils.getDrawableCompat(context, normal, res));
        return drawable;
    }

    public static StateListDrawable setImageButtonStateWithDisabledState(Context context, int pressedId, int checkedId, int uncheckedId) {
        StateListDrawable drawable = new StateListDrawable();
        Resources res = context.getResources();
        // Pressed wins over checked, and a view that is neither pressed nor checked falls to the
        // unchecked entry.
        drawable.addState(new int[]{android.R.attr.state_pressed}, Utils.getDrawableCompat(context, pressedId, res));
        drawable.addState(new int[]{android.R.attr.state_checked}, Utils.getDrawableCompat(context, checkedId, res));
        drawable.addState(new int[]{-android.R.attr.state_checked}, Utils.getDrawableCompat(context, uncheckedId, res));
        return drawable;
    }

    /**
     * Two-state version: one drawable for pressed and one for any other state.
     */
    public static StateListDrawable setImageButtonState(Context context, int resId, int pressedId) {
        StateListDrawable drawable = new StateListDrawable();
        Resources res = context.getResources();
        drawable.addState(new int[]{android.R.attr.state_pressed}, Utils.getDrawableCompat(context, pressedId, res));
        drawable.addState(new int[]{}, Utils.getDrawableCompat(context, resId, res));
        return drawable;
    }
}
