/*
 * Full-screen popup that hosts one CoachMarkOverlay and relays skip requests. The constructor
 * builds the overlay with centered text, alpha 1.0 and a bottom-left arrow, registers the window
 * as the overlay's skip receiver, and sizes the popup from the display metrics. showOverlay then
 * shows the overlay with a new target and text. When the overlay calls skipCoachMarkOverlay, the
 * window dismisses itself before notifying its own skipListener.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.PopupWindow;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

public class CoachMarkPopUpWindow extends PopupWindow implements CoachMarkSkipListener {

    CoachMarkOverlay overlay;
    CoachMarkSkipListener skipListener;

    public CoachMarkPopUpWindow(Context context, View view, View.OnClickListener onClickListener,
                                boolean userInteractionDisabled, String text) {
        super(context);

        overlay = new CoachMarkOverlay(context,
                view,
                onClickListener,
                userInteractionDisabled,
                text,
                CoachMarkOverlay.TextViewAlignment.CENTER,
                1.0f,
                CoachMarkOverlay.ArrowPosition.BOTTOM_TEXT_LEFT);
        overlay.setiCoachMarkOverlayInterface(this);

        setContentView(overlay);
        DisplayMetrics displayMetrics = Utils.getDisplayMetrics2(context);

        DZDazzleApplication.getStatusBarHeight(context);
        // Height is twice the display height, so a display 1920 pixels tall gives 3840; width
        // matches the display.
        setHeight(displayMetrics.heightPixels * 2);
        setWidth(displayMetrics.widthPixels);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(false);
    }

    public void showOverlay(long timeMillisecs, View targetView,
                            boolean userInteractionDisabled, String text, CoachMarkOverlay.ArrowPosition arrowPosition, float alpha) {
        overlay.show(timeMillisecs, targetView, userInteractionDisabled, text, arrowPosition, alpha);
        // Text placement is reset after show, so each showOverlay call ends with non-centered,
        // screen-right-aligned text regardless of the CENTER alignment given at construction.
        overlay.setTextViewCenter(false);
        overlay.setTextViewAlignment(CoachMarkOverlay.TextViewAlignment.SCREEN_RIGHT_ALIGNED);
    }

    public void setOverlayClickListener(View.OnClickListener onClickListener) {
        overlay.setOverlayClickListener(onClickListener);
    }

    public void setSkipListener(CoachMarkSkipListener skipListener) {
        this.skipListener = skipListener;
    }

    @Override
    public void skipCoachMarkOverlay() {
        // Dismissing first means the popup is gone before the outer listener runs; with a null
        // skipListener the call ends here.
        dismiss();
        if (skipListener != null) {
            skipListener.skipCoachMarkOverlay();
        }
    }
}
