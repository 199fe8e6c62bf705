/*
 * A Material TabLayout that only adds a cast of each added tab's custom view after the normal add.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.tabs.TabLayout;

public class DZcustomTabLayout extends TabLayout {
    public DZcustomTabLayout(Context context) {
        super(context);
    }

    public DZcustomTabLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public DZcustomTabLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void addTab(@NonNull Tab tab) {
        super.addTab(tab);
        // The cast throws if a tab's custom view is set and is not an AppCompatTextView.
        AppCompatTextView child = (AppCompatTextView) tab.getCustomView();
    }
}
