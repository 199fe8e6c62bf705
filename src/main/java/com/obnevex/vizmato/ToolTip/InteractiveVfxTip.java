/*
 * Overlay view that shows an animated hint icon with a caption beneath it and removes itself from
 * its parent when touched or hidden. initLayout builds both children once and leaves the view
 * GONE. show fills them, starts the frame animation and installs the touch handler. The showing
 * flag and the parent removal tie hide, dismiss and the touch handler together, and tipId links a
 * dismissal back to the counter in InteractiveTipHelper.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

public class InteractiveVfxTip extends RelativeLayout {

    /**
     * Holds the messageType given to show, or -1 after clearTipId; dismiss passes it to
     * InteractiveTipHelper as the counter id.
     */
    private int tipId;
    private ImageView iconView;
    private TextView messageView;
    /**
     * True from show until hide or a touch removes the view; hide does nothing while it is false.
     */
    private boolean showing;

    public InteractiveVfxTip(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {

        setBackgroundResource(R.color.ia_tip_background);

        iconView = new ImageView(context);
        // The icon is a 180 dp square converted to pixels and centered in this layout.
        int dimension = (int) Utils.dpToPixels(180f);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dimension, dimension);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView.setLayoutParams(layoutParams);
        iconView.setId(View.generateViewId());
        addView(iconView);

        messageView = new TextView(context);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.ia_tips_text_size));

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        messageView.setTextColor(context.getResources().getColor(R.color.white));
        messageView.setTypeface(DZDazzleApplication.getAppTypeface());

        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The caption sits below the icon, which is why the icon gets a generated id before this
        // rule is added.
        layoutParams.addRule(RelativeLayout.BELOW, iconView.getId());
        layoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.live_preview_pro_top_margin);
        messageView.setLayoutParams(layoutParams);
        addView(messageView);
        setVisibility(View.GONE);
    }

    /**
     * If there is no parent, the cast or removeView throws and the catch swallows it, leaving
     * showing false and the view GONE.
     */
    public void hide() {
        try {
            if (showing) {
                showing = false;
                setVisibility(View.GONE);
                ((ViewGroup) getParent()).removeView(this);
            }
        } catch (Exception e) {
        }
    }

    /**
     * With dismissForever the counter in InteractiveTipHelper is set to 4, so shouldShowTip
     * returns false from then on; a cleared id of -1 skips that write.
     */
    public void dismiss(Context ctx, boolean dismissForever) {
        if (dismissForever)
            InteractiveTipHelper.disableTip(ctx, tipId);
        hide();
    }

    public void clearTipId() {
        tipId = -1;
    }

    /**
     * The drawable must be an AnimationDrawable. If the cast fails, the catch swallows it after
     * tipId and the icon are set but before the text, visibility and touch handler are applied, so
     * the view stays hidden.
     */
    void show(int messageType, int drawableResId, int messageId) {
        try {
            tipId = messageType;
            iconView.setBackgroundResource(drawableResId);
            AnimationDrawable frameAnimation = (AnimationDrawable) iconView.getBackground();

            messageView.setText(messageId);

            showing = true;
            setVisibility(View.VISIBLE);
            frameAnimation.start();
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Any touch removes the view without setting it GONE; returning false
                        // leaves the event unconsumed by this listener.
                        showing = false;
                        ((ViewGroup) getParent()).removeView(InteractiveVfxTip.this);
                    } catch (Exception e) {
                    }
                    return false;
                }
            });
        } catch (Exception e) {

        }
    }
}
