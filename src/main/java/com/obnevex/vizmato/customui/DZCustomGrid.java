/*
 * A GridView subclass that adds nothing beyond the inflation constructor, which passes the context
 * and attributes straight to GridView.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class DZCustomGrid extends GridView {

    public DZCustomGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
