/*
 * Callback that CoachMarkManager both implements and accepts, receiving a context, an identifier
 * and a holder id.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.Context;

public interface CoachMarkDisappearListener {
    void coachMarkDidDisappeared(Context ctx, String identifier, String holderId);
}
