/*
 * Shows a duration given in whole seconds in a TextView, as "mm:ss" or, from one hour up,
 * "hh:mm:ss". updateDuration reports whether the value changed, so an unchanged value can be
 * skipped.
 */
package com.obnevex.vizmato.utils;

import android.widget.TextView;

import java.util.Locale;

public class DurationTextUpdater implements Runnable {
    private final TextView textView;
    private long duration;

    public DurationTextUpdater(TextView textView) {
        this.textView = textView;
    }

    public boolean updateDuration(long duration) {
        if (this.duration == duration) {
            return false;
        }
        this.duration = duration;
        return true;
    }

    @Override
    public void run() {
        // Example: 3725 gives 1 hour, 62 minutes reduced to 2, and 5 seconds, shown as "01:02:05";
        // 125 gives "02:05".
        long secs = duration;
        long mins = secs / 60;
        long hours = mins / 60;
        secs %= 60;
        mins %= 60;
        if (hours > 0) {
            String durationText = String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, mins, secs);
            textView.setText(durationText);
        } else {
            String durationText = String.format(Locale.getDefault(), "%1$02d:%2$02d", mins, secs);
            textView.setText(durationText);
        }
    }
}
