/*
 * Shows a one-shot text tip in a PopupWindow beside an anchor view, with an arrow image placed by
 * an integer position code from 1 to 10. Each constructor inflates a layout chosen by that code.
 * The show paths (showDelayed, showDelayedAt, showAtPercent) set the arrow's layout params and
 * first show the popup at 0,0. A runnable posted after that first show reads the laid-out size,
 * then dismisses and reshows the popup at coordinates computed from the anchor's screen rectangle.
 * dismiss counts the dismissal in shared preferences, drops the popup, notifies the listener and
 * clears markId. updateArrowPosition depends on the fields that showAtPercent fills in.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

/**
 * One instance serves one tip. The fields below carry state between the constructor, the show
 * methods, their posted runnables and dismiss.
 */
public class CoachMarkTip {

    private Context context;
    private CoachMarkDisappearListener listener;

    private  PopupWindow     popup;
    private View anchorView;

    private View             tooltipView;
    private TextView         textView;
    private ImageView        arrowView;
    private Handler          handler;
    private Runnable         pendingRunnable;

    /**
     * The arrow's distance from the tip edge, in pixels. showAtPercent sets it to a share of the
     * anchor width plus half the arrow size; showAtView and showRelativeTo set it to half the
     * arrow plus the arrow-margin dimension.
     */
    private int arrowOffset;
    /**
     * Only showAtPercent sets anchorWidth and itemMargin; updateArrowPosition reads both.
     */
    int anchorWidth;
    int itemMargin;

    /**
     * Set only by the seven-argument constructor and read only by updatePosition, where it shifts
     * the reshow by the anchor size at 90 or 270 degrees.
     */
    private boolean flipped = false;
    /**
     * True from the start of a show until dismiss. dismiss relies on it to choose between tearing
     * down a visible tip and cancelling a pending delayed show.
     */
    private boolean shown   = false;
    /**
     * Delay in milliseconds before each show path's own dismiss call runs.
     */
    private long duration    = 5000; //5 sec
    /**
     * SharedPreferences key whose integer counter dismiss increments once for each dismissal of a
     * shown tip.
     */
    private String prefKey;

    /**
     * Position code. 1/2 put the arrow at the right, 3/4 at the left and 5/6 in the center; 7/8
     * hide it. Odd codes among 1 to 5 sit above the anchor and even codes among 2 to 6 below it.
     * In showRelativeTo, 7 to 10 go beside the anchor.
     */
    private int position = 1;
    /**
     * Compared against ToolTipKeys in the RTL helpers and passed to the listener. dismiss sets it
     * to null, so a later auto-dismiss in showRelativeTo skips its second listener call.
     */
    public  String markId;
    private String markGroup;
    /**
     * Read only by showRelativeTo when it schedules its timed dismiss.
     */
    private boolean autoDismiss = true;

    /**
     * Anchor screen coordinates saved by showAtPercent so that updateArrowPosition can reposition
     * the popup later. The other show methods use a local array of the same name.
     */
    int[]         screenLocation = new int[2];

    /**
     * The position code selects the layout. A code outside 1 to 10 leaves layoutId at 0, which is
     * not a valid resource, so inflation fails.
     */
    public CoachMarkTip(Context context, int position, String tip, String key, String coachMark_ID, String markGroup) {
        this.context     = context;
        this.position    = position;
        this.markId       = coachMark_ID;
        this.markGroup    = markGroup;
        this.popup       = new PopupWindow(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = 0;
        switch (this.position) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
                layoutId = R.layout.tooltip_top_layout;
                break;
            case 2:
            case 4:
            case 6:
                layoutId = R.layout.tooltip_bottom_layout;
                break;
            case 9:
                layoutId = R.layout.tooltip_left_layout;
                break;
            case 10:
                layoutId = R.layout.tooltip_right_layout;
                break;
        }
        // The view is inflated without a parent, so the popup's WRAP_CONTENT size settings decide
        // how large it is.
        this.tooltipView = layoutInflater.inflate(layoutId, null);
        this.textView = (TextView) this.tooltipView.findViewById(R.id.tooltip_text);
        this.textView.setTypeface(DZDazzleApplication.getAppTypeface());
        // All four layouts must hold views with these two ids, or the casts and later calls fail.
        this.arrowView    = (ImageView) this.tooltipView.findViewById(R.id.tooltip_nav_up);
        this.textView.setText(tip);
        this.prefKey     = key;
    }

    /**
     * percent is a 0 to 100 share of the anchor width that places the arrow. Example at density 2
     * (px = 30) with anchor width 200 and percent 50: arrowOffset = 200*50/100 + 15 = 115. For
     * code 1 or 2 that becomes the arrow's right margin.
     */
    public void showAtPercent(final View anchor, final float percent) {
        this.shown = true;
        Resources r      = this.context.getResources();
        itemMargin       = (int) r.getDimension(R.dimen.clip_list_item_margin);
        arrowOffset      = (int) r.getDimension(R.dimen.coach_mark_margin);
        r.getDimension(R.dimen.coach_mark_arrow_margin);
        this.anchorView  = anchor;
        this.anchorWidth = anchorView.getWidth();
        anchorView.getHeight();
        DisplayMetrics d = this.context.getResources().getDisplayMetrics();
        // 15dp in pixels is the arrow's square size; getArrowSize computes the same value from
        // density.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, d);
        // Replaces the dimension value read just above, so only this share-based offset is used.
        arrowOffset = (int) (anchorWidth * percent / 100 + px / 2);
        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(px, px);
        switch (position) {
            case 1:
            case 2:
                layoutP.gravity = Gravity.RIGHT;
                layoutP.setMargins(0, 0, arrowOffset, 0);
                arrowView.setLayoutParams(layoutP); //set arrow position
                break;

            case 3:
            case 4:
                layoutP.gravity = Gravity.LEFT;
                layoutP.setMargins(arrowOffset, 0, 0, 0);
                arrowView.setLayoutParams(layoutP); // set arrow position
                break;

            case 5:
            case 6:
                layoutP.gravity = Gravity.CENTER;
                layoutP.setMargins(0, 0, 0, 0);
                arrowView.setLayoutParams(layoutP); // set arrow position
                break;

            case 7:
            case 8:
                arrowView.setVisibility(View.GONE);
                break;
        }
        // Applied after the switch as well, so codes 7 and 8, which only hide the arrow, still get
        // a 15dp square size.
        arrowView.setLayoutParams(layoutP);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(tooltipView);
        if (anchorView == null)
            return;
        screenLocation = getViewLocation(anchorView);
        final Rect anchorRect = new Rect(
                screenLocation[0],
                screenLocation[1],
                screenLocation[0] + anchorView.getWidth(),
                screenLocation[1] + anchorView.getHeight());

        // The measured size is only a first guess; the posted runnables overwrite it with the real
        // laid-out size.
        this.tooltipView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Single-element arrays let the anonymous runnables write to these effectively final
        // locals.
        final int[] tipHeight = new int[]{tooltipView.getMeasuredHeight()};
        final int[] tipWidth = new int[]{tooltipView.getMeasuredWidth()};

        final int[] xOffset = new int[]{0};
        final int[] yOffset = new int[]{0};

        switch (position) {
            case 1:
            case 3:
            case 5:
                // The runnable runs after the show below has laid the view out, so getWidth and
                // getHeight return real sizes.
                tooltipView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compute the exact size of the tooltip view
                        tipHeight[0] = tooltipView.getHeight();
                        tipWidth[0] = tooltipView.getWidth();
                        // PopupWindow.showAtLocation does nothing while the popup is already
                        // showing, so it is hidden before the reshow.
                        dismissPopup();
                        // Example with left 100, width 200, itemMargin 8, percent 50, px 30,
                        // arrowOffset 115: 100 + 192*0.5 - 15 - 115 + 8 + 30 = 104. At percent 0
                        // the itemMargin term is left out.
                        if (percent == 0) {
                            xOffset[0] = (int) (anchorRect.left + (anchorRect.width() - itemMargin) * percent / 100 - px / 2 - arrowOffset + getArrowSize());
                        } else {
                            xOffset[0] = (int) ((anchorRect.left + (anchorRect.width() - itemMargin) * percent / 100 - px / 2 - arrowOffset) + itemMargin + getArrowSize());
                        }
                        // Puts the tip's bottom edge half an arrow below the anchor's top, so the
                        // arrow overlaps the anchor edge.
                        yOffset[0] = (int) (((double) (anchorRect.top - tipHeight[0])) + px * 0.5);
                        showAtLocation(anchorView, xOffset[0], yOffset[0]);

                    }
                });
                break;
            case 2:
            case 4:
            case 6:
                tooltipView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Compute the exact size of the tooltip view
                        tipHeight[0] = tooltipView.getHeight();
                        tipWidth[0] = tooltipView.getWidth();
                        dismissPopup();
                        xOffset[0] = (int) (anchorRect.left + (anchorRect.width() * percent / 100) - px / 2 - arrowOffset);
                        // Below the anchor, lifted by half an arrow so the arrow reaches up over
                        // the anchor's bottom edge.
                        yOffset[0] = (int) (((double) (anchorRect.bottom)) - px * 0.5);
                        showAtLocation(anchorView, xOffset[0], yOffset[0]);
                    }
                });
                break;
        }
        // The first show goes to the screen origin, and the posted runnable then moves the popup.
        // Codes with no case stay at 0,0.
        xOffset[0] = 0;
        yOffset[0] = 0;
        // This show runs before the posted runnable, because post only queues the runnable. It
        // gives the view the layout that the runnable measures.
        showAtLocation(anchorView, xOffset[0], yOffset[0]);
        tooltipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The Handler binds to the calling thread's looper. If a click has already dismissed the
        // tip, shown is false and this call takes dismiss's cancel branch.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
    }

    /**
     * xPos is a 0 to 100 share of the anchor width. The popup is shown transparent at 0,0, then
     * the posted runnable moves it and makes it opaque. Codes 7 to 10 have no case here, so they
     * stay at the origin.
     */
    private void showAtView(final View anchor, final float xPos) {
        this.shown = true;
        Resources r      = this.context.getResources();
        int margin       = (int) r.getDimension(R.dimen.coach_mark_arrow_margin);
        this.anchorView  = anchor;
        DisplayMetrics d = this.context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, d);
        // Half the arrow plus the margin is the distance from the tip edge to the arrow's center.
        arrowOffset = px / 2 + margin;
        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(px, px);
        switch (position) {
            case 1:
            case 2:
                layoutP.gravity = Gravity.RIGHT;
                layoutP.setMargins(0, 0, margin, 0);
                arrowView.setLayoutParams(layoutP); //set arrow position
                break;

            case 3:
            case 4:
                layoutP.gravity = Gravity.LEFT;
                layoutP.setMargins(margin, 0, 0, 0);
                arrowView.setLayoutParams(layoutP); // set arrow position
                break;

            case 5:
            case 6:
                layoutP.gravity = Gravity.CENTER;
                layoutP.setMargins(0, 0, 0, 0);
                arrowView.setLayoutParams(layoutP); // set arrow position
                break;

            case 7:
            case 8:
                arrowView.setVisibility(View.GONE);
                break;
        }
        arrowView.setLayoutParams(layoutP);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(tooltipView);
        if (anchor == null)
            return;
        final int[] screenLocation = getViewLocation(anchor);
        final Rect anchorRect = new Rect(
                screenLocation[0],
                screenLocation[1],
                screenLocation[0] + anchor.getWidth(),
                screenLocation[1] + anchor.getHeight());

        this.tooltipView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final int[] tipHeight = new int[]{tooltipView.getMeasuredHeight()};
        final int[] tipWidth = new int[]{tooltipView.getMeasuredWidth()};

        final int[] xOffset = new int[]{0};
        final int[] yOffset = new int[]{0};

        tooltipView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (position) {
                        case 1:
                        case 3:
                        case 5:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // LTR example at density 2 with left 100, width 200, xPos 50: 100 +
                            // 100 - 30/2 - 15 = 170. In an RTL locale both helpers change the
                            // result by mark id.
                            xOffset[0] = computeHorizontalPosition(anchorRect.left, anchor.getWidth()) + computeOffset(anchorRect.width(), xPos) - getArrowSize() / 2 - 15;
                            yOffset[0] = (int) (((double) (anchorRect.top - tipHeight[0])) + px * 0.5);
                            showAtLocation(anchor, xOffset[0], yOffset[0]);
                            break;
                        case 2:
                        case 4:
                        case 6:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // The same formula without the RTL helpers: anchor left plus the share
                            // of its width, minus half the arrow and 15px.
                            xOffset[0] = (int) (anchorRect.left + ((anchorRect.width() * xPos) / 100) - getArrowSize() / 2 - 15);
                            yOffset[0] = (int) (((double) (anchorRect.bottom)) - px * 0.5);
                            showAtLocation(anchor, xOffset[0], yOffset[0]);
                            break;
                    }
                    // Restored after any switch case, including codes with no case. If an
                    // exception is thrown first, the popup stays transparent until the timed
                    // dismiss.
                    tooltipView.setAlpha(1.0f);
                } catch (Exception e) {
                    // positioning failures are ignored
                }
            }
        });

        xOffset[0] = 0;
        yOffset[0] = 0;
        showAtLocation(anchor, xOffset[0], yOffset[0]);
        // Hides the view while it sits at the origin, so it does not flash there before the
        // runnable moves it.
        tooltipView.setAlpha(0.0f);
        tooltipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration);
    }

    /**
     * NO_GRAVITY makes x and y absolute offsets in the anchor's window. Exceptions such as a
     * window token that is gone are printed, not rethrown.
     */
    private void showAtLocation(View anchor, int xOffset, int yOffset) {
        try {
            popup.showAtLocation(anchor, Gravity.NO_GRAVITY, xOffset, yOffset);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places the tip by geometry for every code from 1 to 10, reshowing it through updatePosition.
     * Example for code 1 at density 2 with margin 10 (arrowOffset 25), anchor left 100, width 200,
     * tip width 240: x = 100 - 240 + 100 + 25 = -15. The tip's right edge, 225, then lies 25px
     * past the anchor center, and the right-gravity arrow's center, 225 - 10 - 15 = 200, falls on
     * that center.
     */
    private void showRelativeTo(final View anchor) {
        Resources r      = this.context.getResources();
        int margin       = (int) r.getDimension(R.dimen.coach_mark_arrow_margin);
        this.shown       = true;
        this.anchorView  = anchor;
        DisplayMetrics d = this.context.getResources().getDisplayMetrics();
        int px           = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, d);
        arrowOffset      = px / 2 + margin;
        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(px, px);

        switch (this.position) {

            case 1:
            case 2:
                layoutP.gravity = Gravity.RIGHT;
                layoutP.setMargins(0, 0, margin, 0);
                arrowView.setLayoutParams(layoutP); //set arrow position
                break;

            case 3:
            case 4:
                layoutP.gravity = Gravity.LEFT;
                layoutP.setMargins(margin, 0, 0, 0);
                arrowView.setLayoutParams(layoutP); // set arrow position
                break;

            case 5:
            case 6:
                layoutP.gravity = Gravity.CENTER;
                layoutP.setMargins(0, 0, 0, 0);
                this.textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                textView.setText(textView.getText());   // to refresh content size change.
                arrowView.setLayoutParams(layoutP); // set arrow position
                break;

            case 7:
            case 8:
                this.textView.setBackgroundResource(R.drawable.coach_mark_bg_red);
                // Raw pixel padding, so it does not scale with density.
                this.textView.setPadding(16,16,16,16          );
                arrowView.setVisibility(View.GONE);
                break;
        }

        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(false);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setContentView(tooltipView);
        if (anchor == null)
            return;
        final int[] screenLocation = getViewLocation(anchor);
        final Rect anchorRect = new Rect(
                screenLocation[0],
                screenLocation[1],
                screenLocation[0] + anchor.getWidth(),
                screenLocation[1] + anchor.getHeight());

        this.tooltipView.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final int[] tipHeight = new int[]{this.tooltipView.getMeasuredHeight()};
        final int[] tipWidth  = new int[]{this.tooltipView.getMeasuredWidth()};

        final int[] xOffset = new int[]{0};
        final int[] yOffset = new int[]{0};

        this.tooltipView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (position) {
                        case 1:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // Code 2 uses the same horizontal formula; only the vertical side
                            // changes.
                            xOffset[0] = (anchorRect.left - tipWidth[0] + anchorRect.width() / 2) + arrowOffset;
                            yOffset[0] = (int) (((double) (anchorRect.top - tipHeight[0])) + px * 0.5);
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                        case 2:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            xOffset[0] = (anchorRect.left - tipWidth[0] + anchorRect.width() / 2) + arrowOffset;
                            yOffset[0] = (int) (((double) (anchorRect.bottom)) - px * 0.5);
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                        case 3:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // In LTR computeHorizontalPosition returns right unchanged, so x is
                            // anchor center minus arrowOffset. The left-margin arrow then centers
                            // on the anchor, mirroring code 1.
                            xOffset[0] = (computeHorizontalPosition(anchorRect.right, anchorRect.width()) - anchorRect.width() / 2) - arrowOffset;
                            yOffset[0] = (int) (((double) (anchorRect.top - tipHeight[0])) + px * 0.5);
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                        case 4:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            xOffset[0] = (anchorRect.right - anchorRect.width() / 2) - arrowOffset;
                            yOffset[0] = (int) (((double) (anchorRect.bottom)) - px * 0.5);
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                        case 5:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // Centers the tip on the anchor: centerX 300 with tip width 240 gives
                            // x = 180.
                            xOffset[0] = (anchorRect.centerX() - (tipWidth[0] / 2));
                            yOffset[0] = (int) (((double) (anchorRect.top - tipHeight[0])) + px * 0.5);
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                        case 6:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            xOffset[0] = (anchorRect.centerX() - (tipWidth[0] / 2));
                            yOffset[0] = (int) (((double) (anchorRect.bottom)) - px * 0.5);
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                        case 7:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // Sits left of the anchor with a gap of the padding dimension,
                            // centered vertically on the anchor.
                            xOffset[0] = (int) (anchorRect.left - tipWidth[0] - context.getResources().getDimension(R.dimen.coachMarkNormalPadding));
                            yOffset[0] = (int) (((double) (anchorRect.centerY())) - tipHeight[0] * 0.5);
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                        case 8:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            xOffset[0] = anchorRect.right + 10;
                            yOffset[0] = (int) (((double) (anchorRect.centerY())) - tipHeight[0] * 0.5);
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                        case 9:
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            // The tip's right edge overlaps the anchor's left edge by 10px,
                            // vertically centered.
                            xOffset[0] = anchorRect.left - tipWidth[0] + 10;
                            yOffset[0] = anchorRect.centerY() - tipHeight[0] / 2;
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            textView.setText(textView.getText());    // to refresh content size change.
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                        case 10:
                            // Unlike code 9, the alignment change and text reset come before the
                            // size is read here.
                            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            textView.setText(textView.getText());    // to refresh content size change.
                            // Compute the exact size of the tooltip view
                            tipHeight[0] = tooltipView.getHeight();
                            tipWidth[0] = tooltipView.getWidth();
                            dismissPopup();
                            xOffset[0] = anchorRect.right + 10;
                            yOffset[0] = anchorRect.centerY() - tipHeight[0] / 2;
                            updatePosition(xOffset[0], yOffset[0]);
                            break;
                    }
                    tooltipView.setAlpha(1.0f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        xOffset[0] = 0;
        yOffset[0] = 0;
        // Set before the first show so the tip is invisible at the origin until the runnable
        // places it.
        tooltipView.setAlpha(0.0f);
        showAtLocation(anchor, xOffset[0], yOffset[0]);
        tooltipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Read when the show runs, so a value assigned by showDelayedAutoDismiss after scheduling
        // still applies.
        if(autoDismiss) {
            new android.os.Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    // After dismiss has notified the listener it sets markId to null, so this
                    // check keeps the listener from a second call.
                    if (listener != null && markId != null) {
                        listener.coachMarkDidDisappeared(context, markId, markGroup);
                    }
                }
            }, duration);
        }
    }

    /**
     * Reshows the popup at the computed spot. When flipped, a device angle of 90 moves x back by
     * the anchor width and 270 moves y up by the anchor height. Otherwise the popup is fixed to
     * the view's laid-out size.
     */
    private void updatePosition(int xOffset, int yOffset) {
        if (popup != null && anchorView != null) {
            int degree = DZDazzleApplication.getDeviceAngleIndegree();
            if (flipped) {
                if(degree == 90) xOffset = xOffset - anchorView.getWidth();
                else if(degree == 270) yOffset = yOffset - anchorView.getHeight();
            } else {
                popup.setWidth(tooltipView.getWidth());
                popup.setHeight(tooltipView.getHeight());
            }
            showAtLocation(anchorView, xOffset, yOffset);
        }
    }

    /**
     * Hides the popup but keeps the instance and does not count, notify or change shown. The
     * runnables use it only to make the reshow possible.
     */
    private void dismissPopup() {
        try {
            if (this.popup != null && this.popup.isShowing()) {
                this.popup.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 15dp as pixels, truncated: at density 2.75 it is 41.
     */
    private int getArrowSize() {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (15 * scale);
    }

    /**
     * Offset into the field by percent, e.g. width 200 at 30 gives 60. In an RTL locale, except
     * for the two listed mark ids, the full width is added, giving 260.
     */
    private int computeOffset(int fieldWidth, float percent) {
        boolean isRightToLeft = Utils.isArabicLocale();
        int offset = (int) (fieldWidth * percent / 100);
        if (isRightToLeft) {
            if (!(markId.equals(ToolTipKeys.musicStartPointKey) || markId.equals(ToolTipKeys.filterFlavourIndicatorIdentifier))) {
                if(markId.equals(ToolTipKeys.volumeBalanceTipKey))
                    offset = offset + fieldWidth;
                else
                    offset = offset + fieldWidth;
            }
        }
        return offset;
    }

    /**
     * On an exception it returns {0,0}. In an Arabic locale with an RTL anchor, codes 1 and 3 move
     * x left by the anchor width.
     */
    private int[] getViewLocation(View view) {
        int[] location = new int[2];
        try {
            view.getLocationOnScreen(location);
            if (Utils.isArabicLocale() && view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                if(position == 3 || position == 1) {
                    location[0] -= view.getWidth();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return location;
    }

    /**
     * LTR returns anchorPosX. In an RTL locale the two listed ids keep it, the volume-balance id
     * adds half the width, and others mirror it: screen width 1080, x 100, width 200 gives 1180.
     * Any exception, such as a null markId after dismiss, falls back to anchorPosX.
     */
    private int computeHorizontalPosition(int anchorPosX, int fieldWidth) {
        try {
            boolean isRightToLeft = Utils.isArabicLocale();
            if (isRightToLeft) {
                int scrWidth = Utils.getDisplayMetrics2(context).widthPixels;
                if (markId.equals(ToolTipKeys.musicStartPointKey) || markId.equals(ToolTipKeys.filterFlavourIndicatorIdentifier)) {
                    return anchorPosX;
                } else if(markId.equals(ToolTipKeys.volumeBalanceTipKey)) {
                    return anchorPosX + fieldWidth / 2;
                }
                return scrWidth - anchorPosX + fieldWidth;
            }
        } catch (Exception ex) {
        }
        return anchorPosX;
    }

    public void setPositionHint(final  int xPos) {
    }

    public void setListener (CoachMarkDisappearListener disappearListener){
        this.listener = disappearListener;
    }

    /**
     * Each call replaces handler and pendingRunnable, so dismiss before the show can cancel only
     * the latest scheduled show.
     */
    public void showDelayed(final View anchor, int delay) {
        handler = new Handler();
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    showRelativeTo(anchor);
                    shown = true;
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                    return;
                }
            }
        };
        handler.postDelayed(pendingRunnable, delay);
    }

    /**
     * xPos is taken as a percent of the anchor width and widened to float for showAtView.
     */
    public void showDelayedAt(final View anchor, int delay, final int xPos) {
        handler = new Handler();
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                    showAtView(anchor, xPos);
                    shown = true;
            }
        };
        handler.postDelayed(pendingRunnable, delay);
    }

    /**
     * The flag is assigned after scheduling, but the posted show runs on a later looper turn, so
     * it still sees the new value.
     */
    public void showDelayedAutoDismiss(final View anchor, int delay, boolean autoDismiss) {
        showDelayed(anchor, delay);
        this.autoDismiss = autoDismiss;
    }

    /**
     * Needs a prior showAtPercent, which fills screenLocation, anchorWidth and itemMargin. Example
     * with tip width 240 and percent 50: xPos = 120, so the arrow's left margin is 120 +
     * itemMargin. The -1 arguments to update keep the popup's current size.
     */
    public void updateArrowPosition(float percent) {
        float xPos = tooltipView.getWidth() * percent / 100;
        DisplayMetrics d = this.context.getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, d);
        LinearLayout.LayoutParams layoutP = new LinearLayout.LayoutParams(px, px);
        layoutP.gravity = Gravity.LEFT;
        layoutP.setMargins(((int) xPos + itemMargin), 0, 0, 0);
        this.arrowView.setLayoutParams(layoutP);
        if (this.popup != null) {
            popup.update((int) (screenLocation[0] + (anchorWidth - itemMargin * 2) * percent / 100 + itemMargin - xPos + getArrowSize() / 2), (int) (screenLocation[1] - tooltipView.getHeight() + getArrowSize() * 0.4f), -1, -1);
        }
    }

    /**
     * A shown tip is counted, closed, reported to the listener and reset. A tip not yet shown has
     * its scheduled show cancelled. Errors, such as a null handler when no delayed show was
     * scheduled, are printed.
     */
    public void dismiss() {

        try {
            if (shown) {
                SharedPreferences pref = Utils.getVizmatoPrefs(context);
                int count = pref.getInt(prefKey, 0);
                count++;
                // Each dismissal of a shown tip adds one, starting from 0 when the key is absent.
                pref.edit().putInt(prefKey, count).apply();
                if (this.popup != null && this.popup.isShowing()) {
                    this.popup.dismiss();
                    this.popup = null;
                }
                if (listener != null) {
                    listener.coachMarkDidDisappeared(context, markId, markGroup);
                }
                markId = null;
                shown = false;
            } else {
                handler.removeCallbacks(pendingRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Allowing outside touches makes the popup itself untouchable, so its click-to-dismiss
     * listener gets no taps.
     */
    public void setOutsideTouchable(boolean allow) {
        if (allow) {
            popup.setOutsideTouchable(true);
            popup.setTouchable(false);
        } else {
            popup.setOutsideTouchable(false);
            popup.setTouchable(true);
        }
    }

    /**
     * Same as the six-argument constructor, and it also sets flipped for updatePosition.
     */
    public CoachMarkTip(Context context, int position, String tip, String key, String coachMark_ID, String markGroup, boolean flipped) {
        this.context     = context;
        this.flipped     = flipped;
        this.position    = position;
        this.markId       = coachMark_ID;
        this.markGroup    = markGroup;
        this.popup       = new PopupWindow(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = 0;
        switch (this.position) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
                layoutId = R.layout.tooltip_top_layout;
                break;
            case 2:
            case 4:
            case 6:
                layoutId = R.layout.tooltip_bottom_layout;
                break;
            case 9:
                layoutId = R.layout.tooltip_left_layout;
                break;
            case 10:
                layoutId = R.layout.tooltip_right_layout;
                break;
        }
        this.tooltipView = layoutInflater.inflate(layoutId, null);
        this.textView = (TextView) this.tooltipView.findViewById(R.id.tooltip_text);
        this.textView.setTypeface(DZDazzleApplication.getAppTypeface());
        this.arrowView    = (ImageView) this.tooltipView.findViewById(R.id.tooltip_nav_up);
        this.textView.setText(tip);
        this.prefKey     = key;
    }
}
