/*
 * A RecyclerView that swallows touches until a staggered delay after layout has passed. After each
 * layout, scrolling is enabled at once with one child or fewer, otherwise after 100 ms for each
 * child beyond the first.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ExpandRecyclerView extends RecyclerView {
    private static final String TAG = "ExpandRecyclerView";
    private boolean mScrollable = false;

    public ExpandRecyclerView(Context context) {
        this(context, null);
    }

    public ExpandRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // touches are consumed without effect until the children are laid out
        if (!mScrollable)
            return true;
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Zero or one child needs no wait.
        if (getChildCount() <= 1)
            mScrollable = true;
        for (int i = 1; i < getChildCount(); i++) {
            View view = getChildAt(i);
            animate(view, i);
            final int j = i;
            // Only the last iteration posts; with 5 children j is 4, so touches are accepted after
            // 400 ms. Each layout pass posts another runnable.
            if (i == getChildCount() - 1) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mScrollable = true;
                    }
                }, j * 100);
            }
        }
    }

    private void animate(View view, int index) {
    }
}
