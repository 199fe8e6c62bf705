/*
 * Callback implemented by CoachMarkPopUpWindow, which dismisses itself and then forwards the call
 * to its own listener.
 */
package com.obnevex.vizmato.ToolTip;

public interface CoachMarkSkipListener {
    void skipCoachMarkOverlay();
}
