/*
 * Adds nothing to the AppCompat seek bar: its three constructors only pass their arguments on, so
 * it can be built in code or inflated from a layout.
 */
package com.obnevex.vizmato.customui.customSeekBar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The playback seek bar of the export and share screen. It behaves as a plain seek bar: the
 * screen sets its progress in percent of the movie and seeks the player from it.
 */
public class ShareSeekBar extends AppCompatSeekBar {

    public ShareSeekBar(Context context) {
        super(context);
    }

    public ShareSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
