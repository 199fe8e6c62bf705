/*
 * Callback pair signalling when a floating action menu starts and closes.
 */
package com.obnevex.vizmato.ToolTip;

public interface FloatingActionMenuInterface {
    void onFloatingMenuStart();
    void onFloatingMenuClose();
}
