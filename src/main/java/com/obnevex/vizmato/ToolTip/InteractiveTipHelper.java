/*
 * Tracks how often each interactive tip has been offered and puts a tip view on screen. Counts
 * live in a private preferences file keyed by tip id, and shouldShowTip and disableTip share that
 * per-id counter. showTipOnLayout picks the artwork and message from the message type.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import com.obnevex.vizmato.R;

public class InteractiveTipHelper {
    /**
     * Counts the query itself before deciding: calls one to three return true, and from the fourth
     * call on the stored count is 4 or more, so it returns false.
     */
    public static boolean shouldShowTip(Context context, int tipId) {
        SharedPreferences prefs = context.getSharedPreferences("interactive_ia_tips", Context.MODE_PRIVATE);
        long count = prefs.getLong("key_tips_count" + tipId, 0);
        count++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_tips_count" + tipId, count);
        editor.apply();

        if (count >= 4) {
            return false;
        }

        return true;
    }

    /**
     * Writing 4 makes the next shouldShowTip read 4, store 5 and return false; negative ids, such
     * as the -1 left by clearTipId, are ignored.
     */
    public static void disableTip(Context context, int tipId) {
        if (tipId < 0) return;
        SharedPreferences prefs = context.getSharedPreferences("interactive_ia_tips", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("key_tips_count" + tipId, 4);
        editor.apply();
    }

    /**
     * Message type 57 picks the tap artwork and text, and every other value gets the draw and
     * swipe pair. The tip is added to the layout before show so it has a parent to leave on touch
     * or hide.
     */
    public static void showTipOnLayout(int messageType, FrameLayout layout,  InteractiveVfxTip enhancementTip) {
        int id, textId;
        switch (messageType) {
            case 57:
                id = R.drawable.particle_ia_help_tap;
                textId = R.string.ia_tip_tap_to_apply;
                break;
            default:
                id = R.drawable.particle_ia_help_draw;
                textId = R.string.ia_tip_swipe_to_apply;
                break;
        }

        layout.addView(enhancementTip);
        enhancementTip.show(messageType, id, textId);
    }
}
