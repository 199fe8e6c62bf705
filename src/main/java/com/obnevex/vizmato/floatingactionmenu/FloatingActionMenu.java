/*
 * Lays out a vertical stack aligned to the bottom end: the floating buttons declared in layout,
 * then the menu button it creates itself. Tapping the menu button flips mOpened and shows or hides
 * every FloatingActionButton child, fading them over 200 ms. open and close each tell the
 * listener; the initial hiding after inflation does not.
 */
package com.obnevex.vizmato.floatingactionmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.FloatingMenuListener;

/**
 * The edit screen's floating menu: a menu button (id fab_menu_id) that opens and closes the
 * {@link FloatingActionButton}s placed inside it. The listener hears when it opens and closes.
 */
public class FloatingActionMenu extends LinearLayout {

    private static final int ANIMATION_DURATION = 200;

    private final ImageButton mMenuButton;
    private FloatingMenuListener mListener;
    /**
     * Whether the buttons are shown; it decides what a tap on the menu button does.
     */
    private boolean mOpened;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        mMenuButton = new ImageButton(context);
        mMenuButton.setId(R.id.fab_menu_id);
        mMenuButton.setImageResource(android.R.drawable.ic_input_add);
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpened) {
                    close(true);
                } else {
                    open();
                }
            }
        });
        // Added here so the button exists before inflation; onFinishInflate then moves it behind
        // the inflated children.
        addView(mMenuButton);
    }

    /**
     * Buttons declared inside the menu start hidden, with the menu button kept last.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeView(mMenuButton);
        addView(mMenuButton);
        // Called directly rather than through close(), so the listener hears nothing and the menu
        // starts closed.
        showButtons(false, false);
    }

    public ImageButton getMenuButton() {
        return mMenuButton;
    }

    public void setFloatingActionMenuInterface(FloatingMenuListener listener) {
        mListener = listener;
    }

    private void open() {
        mOpened = true;
        showButtons(true, true);
        if (mListener != null) {
            mListener.onFloatingMenuStart();
        }
    }

    /**
     * Hides the menu's buttons, fading them out when animate is set. Closing a closed menu does
     * nothing.
     */
    public void close(boolean animate) {
        if (!mOpened) return;
        mOpened = false;
        showButtons(false, animate);
        if (mListener != null) {
            mListener.onFloatingMenuClose();
        }
    }

    private void showButtons(boolean show, boolean animate) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            // Only floating buttons are toggled, so the menu button itself always stays visible.
            if (!(child instanceof FloatingActionButton)) continue;
            // Any running fade is stopped first. A cancelled fade-out does not run its end action,
            // so a button shown again is not hidden afterwards.
            child.animate().cancel();
            if (show) {
                child.setVisibility(VISIBLE);
                // A fade-in starts from fully transparent. Without animation, alpha is reset to 1
                // in case an earlier fade-out left it at 0.
                child.setAlpha(animate ? 0f : 1f);
                if (animate) child.animate().alpha(1f).setDuration(ANIMATION_DURATION).start();
            } else if (animate) {
                // The button is set to GONE only when the fade ends, so it stays in place while it
                // fades.
                child.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        child.setVisibility(GONE);
                    }
                }).start();
            } else {
                child.setVisibility(GONE);
            }
        }
    }
}
