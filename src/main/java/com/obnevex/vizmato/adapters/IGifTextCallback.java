/*
 * Callback for a GIF text item's start and end times and its timed text effect.
 */
package com.obnevex.vizmato.adapters;

import com.obnevex.multimedia.model.TextData;

public interface IGifTextCallback {
    void updateGifTextEndTime(int time, TextData text);
    void updateGifTextStartTime(int time, TextData text);
    void updateGifTimeManagerTextEffectAtTime( int effectId, int text, TextData textData);
}
