/*
 * Callback that reports a chosen text colour as an int.
 */
package com.obnevex.vizmato.adapters;

public interface TextColorListener {
    void onTextColorSelection(int color);
}
