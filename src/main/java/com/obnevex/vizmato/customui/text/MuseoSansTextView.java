/*
 * Text view that applies the application's library typeface once its constructor runs, replacing
 * any typeface set through XML attributes.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.obnevex.vizmato.activity.DZDazzleApplication;

public class MuseoSansTextView extends AppCompatTextView {
    public MuseoSansTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setTypeface(DZDazzleApplication.getLibraryTypeface());
    }
}
