/*
 * Callback receiving the tag string of a destroyed coach mark fragment.
 */
package com.obnevex.vizmato.ToolTip;

public interface CoachMarkOverlayInterface {
    public void fragmentDestroyed(String tag);
}
