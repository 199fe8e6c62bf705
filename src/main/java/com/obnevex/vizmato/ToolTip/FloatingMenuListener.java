/*
 * Callback pair with no-argument methods onFloatingMenuStart and onFloatingMenuClose, both
 * returning nothing.
 */
package com.obnevex.vizmato.ToolTip;

public interface FloatingMenuListener {
    void onFloatingMenuStart();
    void onFloatingMenuClose();
}
