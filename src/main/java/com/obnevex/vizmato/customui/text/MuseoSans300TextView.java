/*
 * AppCompatTextView that applies the application-wide typeface from DZDazzleApplication in each of
 * its three constructors. Each applies it after the superclass constructor has processed any XML
 * attributes, so the shared typeface replaces any typeface set there.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;

public class MuseoSans300TextView extends AppCompatTextView {
        public MuseoSans300TextView(Context context) {
            super(context);
            this.setTypeface(DZDazzleApplication.getAppTypeface());

        }

        public MuseoSans300TextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.setTypeface(DZDazzleApplication.getAppTypeface());
        }

        public MuseoSans300TextView(Context context, AttributeSet attrs,
                                    int defStyle) {
            super(context, attrs, defStyle);
            this.setTypeface(DZDazzleApplication.getAppTypeface());
    }
}
