/*
 * Callback that reports the text color the user has chosen.
 */
package com.obnevex.vizmato.adapters;

public interface IGifTextColorInterface {
    void onTextColorSelection(int color);
}
