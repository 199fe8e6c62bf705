/*
 * Single-method callback, onSaveClick, taking no arguments and returning nothing.
 */
package com.obnevex.vizmato.ToolTip;

public interface SaveClickListener {
    void onSaveClick();
}
