/*
 * Single-method callback invoked when save is clicked on a coach mark.
 */
package com.obnevex.vizmato.ToolTip;

public interface CoachMarkSaveInterface {
    void onSaveClick();
}
