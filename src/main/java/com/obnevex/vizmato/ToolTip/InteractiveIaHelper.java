/*
 * Keeps a per-effect counter in a private preferences file to decide whether an interactive tip is
 * shown, and puts the tip overlay on screen. isNotShown reads and increments the counter in one
 * step, so calling it counts as a showing. setDontShowTips moves the counter straight to the limit
 * so later checks fail. showTips attaches and fills the tip view and leaves the counter alone.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.obnevex.vizmato.R;

public class InteractiveIaHelper {

    public static boolean isNotShown(Context context, int iaIdentifier) {

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The key is the prefix plus the identifier, for example key_tips_count12; a missing key
        // reads as 0.
        long count = prefs.getLong(KEY_TIPS_COUNT + iaIdentifier, 0);
        //Save the count
        count++;

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putLong(KEY_TIPS_COUNT + iaIdentifier, count);
        prefsEditor.apply();

        // With a limit of 4, the first three calls return true and the fourth returns false.
        return count < TIP_SHOW_COUNT;
    }

    public static void setDontShowTips(Context context, int iaIdentifier) {

        if(iaIdentifier < 0) return;

        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        // The next isNotShown call then reads 5, which fails the check.
        editor.putLong(KEY_TIPS_COUNT + iaIdentifier, TIP_SHOW_COUNT);
        editor.apply();
    }

    public static void showTips(int iaIdentifier, FrameLayout layout, InteractiveVfxTip iaTipsLayout) {
        int subTitleResId;
        int iconId;
        // effect 57 is applied by tapping, all others by swiping
        if(iaIdentifier != 57) {
            iconId = R.drawable.particle_ia_help_draw;
            subTitleResId = R.string.ia_tip_swipe_to_apply;
        } else {
            iconId = R.drawable.particle_ia_help_tap;
            subTitleResId = R.string.ia_tip_tap_to_apply;
        }

        layout.addView(iaTipsLayout);
        iaTipsLayout.show(iaIdentifier, iconId, subTitleResId);
    }

    private static final String PREF_NAME = "interactive_ia_tips";
    private static final String KEY_TIPS_COUNT = "key_tips_count";
    private static final int TIP_SHOW_COUNT = 4;

}
