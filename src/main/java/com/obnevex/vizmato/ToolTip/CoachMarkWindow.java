/*
 * Shows a coach-mark popup beside an anchor view, made of a text message and an arrow image
 * pointing at the anchor, and counts in shared preferences how many times each tip was dismissed.
 * A constructor inflates one of four tooltip layouts according to the position constant. A show
 * method (showCoachMark, setUpCoachMark, or showToolTip run after a delay) then sets up the arrow
 * and the PopupWindow and shows it first at (0,0). A runnable posted to the content view, which
 * runs once the content has real sizes, dismisses that placement and shows it again at coordinates
 * worked out from the anchor's screen rectangle. A tap on the content or a delayed timer calls
 * dismissTooltip, which bumps the counter, closes the window and notifies the
 * CoachMarkDisappearListener; it also sets tipWindow to null, so each instance shows its popup
 * once.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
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

public class CoachMarkWindow {
    private static final String TAG = "CoachMarkWindow";
    private static final boolean VERBOSE = false;
    /**
     * Position codes shared by every show method. TOP_* sets the tip's y so it sits above the
     * anchor, BOTTOM_* below it, and NORMAL_* and *_CENTER beside it. NORMAL_* hides the arrow.
     */
    public static final int DRAW_TOP_RIGHT = 1;
    public static final int DRAW_BOTTOM_RIGHT = 2;
    public static final int DRAW_TOP_LEFT = 3;
    public static final int DRAW_BOTTOM_LEFT = 4;
    public static final int DRAW_TOP_CENTER = 5;
    public static final int DRAW_BOTTOM_CENTER = 6;
    public static final int DRAW_NORMAL_LEFT = 7;
    public static final int DRAW_NORMAL_RIGHT = 8;
    public static final int DRAW_LEFT_CENTER = 9;
    public static final int DRAW_RIGHT_CENTER = 10;
    private Context ctx;
    private boolean landscape = false;
    /**
     * Set only by setUpCoachMark (anchor width and height, clip list margin) and read back by
     * updateCoachMark.
     */
    int width, height, clipMargin;
    private View anchor, contentView;
    private TextView mInfoText;
    private ImageView mImageArrow;
    /**
     * Arrow offset in pixels. Each show method recomputes it; in setUpCoachMark it also includes a
     * percentage of the anchor width.
     */
    private int margin;
    /**
     * Set true when a show starts and cleared by dismissTooltip. It decides whether dismissTooltip
     * records a dismissal or cancels a pending delayed show.
     */
    private boolean isActive = false;
    /**
     * Milliseconds after showing before the timer calls dismissTooltip.
     */
    private long autoCancelTime = 5000;
    /**
     * The handler and runnable of the latest delayed show; dismissTooltip removes the runnable
     * when the tip is not active.
     */
    private Handler mHandler;
    private int position;
    /**
     * SharedPreferences key whose integer value dismissTooltip increments.
     */
    private String tooltipPreferences;
    /**
     * Passed to the listener and compared with Preferences identifiers to choose the Arabic-locale
     * x adjustments. dismissTooltip sets it to null.
     */
    public String coachMarkStory;
    private String nextIdentifier;
    private int maxWidthPercentage = 0;
    /**
     * Read only by showToolTip, to decide whether to start the auto-dismiss timer.
     */
    private boolean autoDismiss = true;
    private Runnable mRun;

    /**
     * Builds the popup content for the given position and text; nothing is shown until a show
     * method runs.
     */
    public CoachMarkWindow(Context ctx, int position, String text, String preferenceTag, String coachMarkStory, String nextIdentifier) {
        this.ctx = ctx;
        this.position = position;
        this.coachMarkStory = coachMarkStory;
        this.nextIdentifier = nextIdentifier;
        // The window gets its content view, size and background later, in the show methods.
        tipWindow = new PopupWindow(ctx);
        LayoutInflater inflater = ((LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // BOTTOM_* codes use the bottom layout, TOP_* and NORMAL_* the top layout, and the two
        // side-centre codes their own layouts. Any other code leaves contentView null, so the
        // findViewById below throws a NullPointerException.
        switch (position) {
            case DRAW_BOTTOM_LEFT:
            case DRAW_BOTTOM_RIGHT:
            case DRAW_BOTTOM_CENTER:
                contentView = inflater.inflate(
                        R.layout.tooltip_bottom_layout, null);
                break;
            case DRAW_TOP_LEFT:
            case DRAW_TOP_RIGHT:
            case DRAW_TOP_CENTER:
            case DRAW_NORMAL_LEFT:
            case DRAW_NORMAL_RIGHT:
                contentView = inflater.inflate(R.layout.tooltip_top_layout,
                        null);
                break;
            case DRAW_LEFT_CENTER:
                contentView = inflater.inflate(R.layout.tooltip_left_layout,
                        null);
                break;
            case DRAW_RIGHT_CENTER:
                contentView = inflater.inflate(R.layout.tooltip_right_layout,
                        null);
                break;
            default:
                break;
        }
        // Every inflated layout must contain a tooltip_text TextView and a tooltip_nav_up
        // ImageView; the show methods resize and hide that arrow view.
        mInfoText = ((TextView) contentView.findViewById(R.id.tooltip_text));
        mInfoText.setTypeface(DZDazzleApplication.getAppTypeface());
        mImageArrow = ((ImageView) contentView.findViewById(R.id.tooltip_nav_up));
        mInfoText.setText(text);
        this.tooltipPreferences = preferenceTag;
    }

    /**
     * Same as the constructor above, but also records landscape, which makes
     * adjustPointOrientation shift the coordinates instead of resizing the window.
     */
    public CoachMarkWindow(Context ctx, int position, String text, String preferenceTag, String coachMarkStory, String nextIdentifier,boolean landscape) {
        this.ctx = ctx;
        this.landscape = landscape;
        this.position = position;
        this.coachMarkStory = coachMarkStory;
        this.nextIdentifier = nextIdentifier;
        tipWindow = new PopupWindow(ctx);
        LayoutInflater inflater = ((LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        switch (position) {
            case DRAW_BOTTOM_LEFT:
            case DRAW_BOTTOM_RIGHT:
            case DRAW_BOTTOM_CENTER:
                contentView = inflater.inflate(
                        R.layout.tooltip_bottom_layout, null);
                break;
            case DRAW_TOP_LEFT:
            case DRAW_TOP_RIGHT:
            case DRAW_TOP_CENTER:
            case DRAW_NORMAL_LEFT:
            case DRAW_NORMAL_RIGHT:
                contentView = inflater.inflate(R.layout.tooltip_top_layout,
                        null);
                break;
            case DRAW_LEFT_CENTER:
                contentView = inflater.inflate(R.layout.tooltip_left_layout,
                        null);
                break;
            case DRAW_RIGHT_CENTER:
                contentView = inflater.inflate(R.layout.tooltip_right_layout,
                        null);
                break;
            default:
                break;
        }
        mInfoText = ((TextView) contentView.findViewById(R.id.tooltip_text));
        mInfoText.setTypeface(DZDazzleApplication.getAppTypeface());
        mImageArrow = ((ImageView) contentView.findViewById(R.id.tooltip_nav_up));
        mInfoText.setText(text);
        this.tooltipPreferences = preferenceTag;
    }
    /**
     * Told about each dismissal, with the context, story and next identifier.
     */
    private CoachMarkDisappearListener iCoachMarkInterface;

    private PopupWindow tipWindow;

    public void setiCoachMarkInterface(CoachMarkDisappearListener iCoachMarkInterface) {
        this.iCoachMarkInterface = iCoachMarkInterface;
    }

    /**
     * Used by the posted runnables to take down the provisional (0,0) placement before showing the
     * tip again at the computed point. Any exception is printed and swallowed.
     */
    private void dismissTipWindow() {
        // dismiss previous window
        try {
            if (tipWindow != null && tipWindow.isShowing()) {
                tipWindow.dismiss();
            }

        }catch (Exception sException){
            sException.printStackTrace();
        }
    }

    // Shifts the position for the device rotation in landscape mode, otherwise sizes the window to its content.
    private void adjustPointOrientation(int x, int y) {
        // Without a window or an anchor there is nothing to place.
        if(tipWindow == null || anchor == null){
            return;
        }

        // In landscape, a device angle of 90 moves x left by the anchor width and 270 moves y up
        // by the anchor height; other angles leave both unchanged. Outside landscape, the window
        // is fixed to the content's laid-out size.
        int deviceAngle = DZDazzleApplication.getDeviceAngleIndegree();
        if (landscape){
            if (deviceAngle == 90)x = x - anchor.getWidth();
            else if (deviceAngle == 270)y =  y - anchor.getHeight();
        }else{
            tipWindow.setWidth(contentView.getWidth());
            tipWindow.setHeight(contentView.getHeight());
        }
        showTipWindow(anchor,x,y);
    }

    /**
     * Turns a percentage into pixels: width 200 and margin 25 give 50. Under an Arabic locale, all
     * stories except the music start point and filter flavour ones get width + offset, which here
     * is 250.
     */
    private int getOffset(int width, float margin) {
        int offset= (int) (width * margin / 100)  ;
        if (Utils.isArabicLocale() && !(coachMarkStory.equals(Preferences.PREF_MUSIC_START_POINT) || coachMarkStory.equals(Preferences.IDENTIFIER_FILTER_FLAVOUR_INDICTOR))){
            if (coachMarkStory.equals(Preferences.PREF_VOLUME_BALANCE))
                return width + offset;
            else
                return width + offset;
        }else
            return offset;

    }

    /**
     * 15 dp in pixels, truncated. At density 2 this is 30, so half of it is 15.
     */
    private int getArrowHeight(){
        return  (int) (15 * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Under a non-Arabic locale, returns anchorLeft as it is. Under an Arabic locale, the music
     * start point and filter flavour stories keep anchorLeft, volume balance uses the anchor's
     * middle, and every other story is mirrored. For example, screen width 1080, left 100 and
     * width 200 give 1080 - 100 + 200 = 1180. Any exception, such as a null story, falls back to
     * anchorLeft.
     */
    private int getStartX(int anchorLeft,int anchorWidth){
        try {
            if (Utils.isArabicLocale()){
                int screenWidth = Utils.getDisplayMetrics2(ctx).widthPixels;
                if (coachMarkStory.equals(Preferences.PREF_MUSIC_START_POINT) || coachMarkStory.equals(Preferences.IDENTIFIER_FILTER_FLAVOUR_INDICTOR)) {
                    return anchorLeft;
                } else if (coachMarkStory.equals(Preferences.PREF_VOLUME_BALANCE)){
                    return anchorLeft + anchorWidth / 2;
                } else {
                    return screenWidth-anchorLeft + anchorWidth;
                }
            }
        }catch (Exception sE){}
        return anchorLeft;
    }


    /**
     * Gives the anchor's top-left corner on screen. Under an Arabic locale with an RTL anchor,
     * TOP_LEFT and TOP_RIGHT move x left by the anchor width. If an exception occurs, the catch
     * prints it and the array is returned as it stands at that point.
     */
    private int[] getScreenPos(View anchor) {
        int[] pos = new int[2];
        try {
            anchor.getLocationOnScreen(pos);
            if (Utils.isArabicLocale() && anchor.getLayoutDirection()==View.LAYOUT_DIRECTION_RTL){
                if (position == DRAW_TOP_LEFT || position == DRAW_TOP_RIGHT){
                    pos[0] = pos[0] - anchor.getWidth();

                }
            }
        }catch (Exception e){e.printStackTrace();}
        return pos;
    }

    /**
     * margin is a percentage of the anchor width where the arrow should point. Only the top and
     * bottom families get a computed position here.
     */
    private void showCoachMark(final View btn, final float margin) {

        isActive = true;
        int arrowMargin = (int) ctx.getResources().getDimension(R.dimen.coach_mark_arrow_margin);
        this.anchor = btn;
        final int arrowSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, ctx.getResources()
                        .getDisplayMetrics()
                );
        // The field is overwritten with half an arrow plus the arrow margin dimension. Inside the
        // runnable, the float parameter named margin hides this field.
        this.margin = arrowSize / 2 +
                arrowMargin;
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                arrowSize, arrowSize);
        switch (position) {

            case DRAW_TOP_RIGHT:
            case DRAW_BOTTOM_RIGHT:
                arrowParams.gravity = Gravity.RIGHT;
                arrowParams.setMargins(0, 0, arrowMargin, 0);
                mImageArrow.setLayoutParams(arrowParams);
                break;
            case DRAW_TOP_LEFT:
            case DRAW_BOTTOM_LEFT:
                arrowParams.gravity = Gravity.LEFT;
                arrowParams.setMargins(arrowMargin, 0, 0, 0);
                mImageArrow.setLayoutParams(arrowParams);
                break;
            case DRAW_TOP_CENTER:
            case DRAW_BOTTOM_CENTER:
                arrowParams.gravity = Gravity.CENTER;
                arrowParams.setMargins(0, 0, 0, 0);
                mImageArrow.setLayoutParams(arrowParams);
                break;
            case DRAW_NORMAL_LEFT:
            case DRAW_NORMAL_RIGHT:
                mImageArrow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Also applies the 15 dp arrow size to the NORMAL_* codes, which the switch leaves with
        // their arrow only hidden.
        mImageArrow.setLayoutParams(arrowParams);
        tipWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        tipWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        tipWindow.setFocusable(false);
        tipWindow.setBackgroundDrawable(new BitmapDrawable());
        tipWindow.setContentView(contentView);

        // With a null anchor the window is configured but never shown, and no dismiss timer is
        // started.
        if (btn == null)
            return;

        final int[] pos = getScreenPos(btn);
        final Rect anchorRect = new Rect(pos[0], pos[1], pos[0]
                + btn.getWidth(), pos[1] + btn.getHeight());

        // Gives a first size estimate only; the posted runnable reads the laid-out size instead.
        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        final int[] tipHeight = new int[] { contentView.getMeasuredHeight() };
        final int[] tipWidth = new int[] { contentView.getMeasuredWidth() };
        final int[] tipX = new int[] { 0 };
        final int[] tipY = new int[] { 0 };
        // Posted so it runs after the provisional show below has laid out the content, when
        // getWidth and getHeight are real.
        contentView.post(new Runnable() {
            public void run() {
                try {
                    // Positions with no case stay at the provisional (0,0) spot; they are still
                    // made visible below.
                    switch (position) {
                        case DRAW_TOP_RIGHT:
                        case DRAW_TOP_LEFT:
                        case DRAW_TOP_CENTER:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            // Example outside Arabic locales: left 100, width 200, margin 25,
                            // density 2. This gives 100 + 50 - 15 - 15 = 120.
                            tipX[0] = getStartX(anchorRect.left, btn.getWidth()) + getOffset(anchorRect.width(), margin) - getArrowHeight() / 2 - 15;
                            // Puts the tip's bottom half an arrow below the anchor top, so the
                            // arrow overlaps the anchor edge. With top 500, tip height 120 and
                            // arrow 30, the result is 395.
                            tipY[0] = (int) (anchorRect.top - tipHeight[0] + (arrowSize * 0.5));
                            showTipWindow(btn, tipX[0], tipY[0]);
                            break;
                        case DRAW_BOTTOM_RIGHT:
                        case DRAW_BOTTOM_LEFT:
                        case DRAW_BOTTOM_CENTER:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            // The bottom family takes neither getStartX nor getOffset, so it has
                            // no locale adjustment. With left 100, width 200 and margin 25 at
                            // density 2, the result is 100 + 50 - 15 - 15 = 120.
                            tipX[0] = (int) (anchorRect.left + anchorRect.width() * margin / 100 - getArrowHeight() / 2 - 15.0f);
                            tipY[0] = (int) (anchorRect.bottom - (arrowSize * 0.5));
                            showTipWindow(btn, tipX[0], tipY[0]);
                            break;
                        default:
                            break;
                    }
                    // Makes the content visible after repositioning. If an exception happens
                    // first, alpha stays at 0 and the tip remains invisible.
                    contentView.setAlpha(1);
                }catch (Exception sE){}
            }
        });
        // Provisional show at (0,0) so the content gets laid out. Alpha 0 hides it until the
        // runnable moves it.
        tipX[0] = 0;
        tipY[0] = 0;
        showTipWindow(btn, tipX[0], 0);
        contentView.setAlpha(0);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissTooltip();

            }
        });
        // Starts whatever the autoDismiss flag says; this path does not read the flag.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissTooltip();

            }
        }, autoCancelTime);


    }

    /**
     * With NO_GRAVITY, x and y are used as offsets from the window's top-left corner. Failures
     * such as a missing window token are printed, not thrown.
     */
    private void showTipWindow(View anchor, int tipX, int tipY){
        try{
            tipWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, tipX, tipY);
        }catch (Exception sE){
            sE.printStackTrace();
        }

    }

    /**
     * The variant run by the delayed showCoachMark(View, int). It handles all ten positions, sends
     * every final point through adjustPointOrientation, and starts the timer only when autoDismiss
     * is set.
     */
    private void showToolTip(final View anchor) {

        int arrowMargin = (int) ctx.getResources().getDimension(R.dimen.coach_mark_arrow_margin);
        isActive = true;
        this.anchor = anchor;
        final int arrowSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, ctx.getResources()
                        .getDisplayMetrics()
                );
        margin = arrowSize / 2 +
                arrowMargin;
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                arrowSize, arrowSize);
        switch (position) {

            case DRAW_TOP_RIGHT:
            case DRAW_BOTTOM_RIGHT:
                arrowParams.gravity = Gravity.RIGHT;
                arrowParams.setMargins(0, 0, arrowMargin, 0);
                mImageArrow.setLayoutParams(arrowParams);
                break;
            case DRAW_TOP_LEFT:
            case DRAW_BOTTOM_LEFT:
                arrowParams.gravity = Gravity.LEFT;
                arrowParams.setMargins(arrowMargin, 0, 0, 0);
                mImageArrow.setLayoutParams(arrowParams);
                break;
            case DRAW_TOP_CENTER:
            case DRAW_BOTTOM_CENTER:
                arrowParams.gravity = Gravity.CENTER;
                arrowParams.setMargins(0, 0, 0, 0);
                // Centre positions centre the text; the text is set again with its own value.
                mInfoText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                mInfoText.setText(mInfoText.getText());
                mImageArrow.setLayoutParams(arrowParams);
                break;
            case DRAW_NORMAL_LEFT:
            case DRAW_NORMAL_RIGHT:
                // NORMAL_* tips get the red background and 16 pixels of padding on every side,
                // because setPadding takes pixels.
                mInfoText.setBackgroundResource(R.drawable.coach_mark_bg_red);
                mInfoText.setPadding(16, 16, 16, 16);
                mImageArrow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        tipWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        tipWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        tipWindow.setFocusable(false);
        tipWindow.setBackgroundDrawable(new BitmapDrawable());
        tipWindow.setContentView(contentView);

        if (anchor == null)
            return;

        final int[] pos = getScreenPos(anchor);
        final Rect anchorRect = new Rect(pos[0], pos[1], pos[0]
                + anchor.getWidth(), pos[1] + anchor.getHeight());

        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        final int[] tipHeight = new int[] { contentView.getMeasuredHeight() };
        final int[] tipWidth = new int[] { contentView.getMeasuredWidth() };
        final int[] tipX = new int[] { 0 };
        final int[] tipY = new int[] { 0 };
        contentView.post(new Runnable() {
            public void run() {
                try {
                    switch (position) {
                        case DRAW_TOP_RIGHT:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            // The tip's right edge lands at the anchor centre plus margin. With
                            // left 100, width 200, tip width 300 and margin 25, x is 100 - 300 +
                            // 100 + 25 = -75.
                            tipX[0] = anchorRect.left - tipWidth[0] + (anchorRect.width() / 2) + margin;
                            tipY[0] = (int) (anchorRect.top - tipHeight[0] + (arrowSize * 0.5));
                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                        case DRAW_BOTTOM_RIGHT:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            tipX[0] = anchorRect.left - tipWidth[0] + (anchorRect.width() / 2) + margin;
                            tipY[0] = (int) (anchorRect.bottom - (arrowSize * 0.5));
                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                        case DRAW_TOP_LEFT:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            // Outside Arabic locales this is the anchor centre plus margin. With
                            // right 300 and width 200, x is 300 - 100 + 25 = 225; under Arabic
                            // locales the mirrored start from getStartX applies.
                            tipX[0] = getStartX(anchorRect.right, anchorRect.width()) - anchorRect.width() / 2 + margin;
                            tipY[0] = (int) (anchorRect.top - tipHeight[0] + (arrowSize * 0.5));
                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                        case DRAW_BOTTOM_LEFT:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            // Unlike TOP_LEFT, this subtracts margin and ignores locale: right 300
                            // and width 200 give 300 - 100 - 25 = 175.
                            tipX[0] = anchorRect.right - anchorRect.width() / 2 - margin;
                            tipY[0] = (int) (anchorRect.bottom - arrowSize * 0.5);
                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                        case DRAW_TOP_CENTER:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            // Centres the tip on the anchor: centre 200 and tip width 300 give 50.
                            tipX[0] = anchorRect.centerX() - tipWidth[0] / 2;
                            tipY[0] = (int) (anchorRect.top - tipHeight[0] + (arrowSize * 0.5));
                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                        case DRAW_BOTTOM_CENTER:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            tipX[0] = anchorRect.centerX() - tipWidth[0] / 2;
                            tipY[0] = (int) (anchorRect.bottom - (arrowSize * 0.5));
                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                        case DRAW_NORMAL_LEFT:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            // Sits left of the anchor with a coachMarkNormalPadding gap, centred
                            // vertically on it.
                            tipX[0] = (int) (anchorRect.left - tipWidth[0] - ctx.getResources()
                                    .getDimension(R.dimen.coachMarkNormalPadding));
                            tipY[0] = (int) (anchorRect.centerY() - (tipHeight[0] * 0.5));
                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                        case DRAW_NORMAL_RIGHT:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            // Sits 10 pixels right of the anchor, centred vertically on it.
                            tipX[0] = anchorRect.right + 10;
                            tipY[0] = (int) (anchorRect.centerY() - (tipHeight[0] * 0.5));

                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                        case DRAW_LEFT_CENTER:
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            // Sits left of the anchor, overlapping it by 10 pixels. The alignment
                            // is set after the size is read, so the reshown window uses the size
                            // from before it changed.
                            tipX[0] = anchorRect.left - tipWidth[0] + 10;
                            tipY[0] = anchorRect.centerY() - tipHeight[0] / 2;
                            mInfoText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            mInfoText.setText(mInfoText.getText());
                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                        case DRAW_RIGHT_CENTER:
                            // Here the alignment is set before the size is read, unlike
                            // LEFT_CENTER.
                            mInfoText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            mInfoText.setText(mInfoText.getText());
                            tipHeight[0] = contentView.getHeight();
                            tipWidth[0] = contentView.getWidth();
                            dismissTipWindow();
                            tipX[0] = anchorRect.right + 10;
                            tipY[0] = anchorRect.centerY() - tipHeight[0] / 2;
                            adjustPointOrientation(tipX[0], tipY[0]);
                            break;
                    }

                    contentView.setAlpha(1);
                }catch (Exception sE){
                    sE.printStackTrace();
                }
            }
        });
        tipX[0] = 0;
        tipY[0] = 0;
        // The content is hidden before the provisional show, so the (0,0) placement is never seen.
        contentView.setAlpha(0);
        showTipWindow(anchor, tipX[0], tipY[0]);

        // A tap anywhere on the tip dismisses it and notifies the listener.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissTooltip();

            }
        });
        // If the tip was dismissed earlier, dismissTooltip has already set coachMarkStory to null,
        // so this second notification is skipped. The same happens when this timer's own
        // dismissTooltip call just notified.
        if (autoDismiss)
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    dismissTooltip();
                    if (iCoachMarkInterface != null && coachMarkStory != null) {
                        iCoachMarkInterface.coachMarkDidDisappeared(ctx, coachMarkStory, nextIdentifier);
                    }

                }
            }, autoCancelTime);


    }

    /**
     * When active: adds one to the stored count (a missing key counts as 0, so the first dismissal
     * stores 1), closes and drops the window, notifies the listener once, then clears the story
     * and the active flag. When not active: removes the pending delayed show. If no delayed show
     * set mHandler, that call throws, and the exception is printed.
     */
    public void dismissTooltip() {
        try {
        if (isActive) {
            SharedPreferences settings = Utils.getVizmatoPrefs(ctx);
            int preferenceCount = settings.getInt(tooltipPreferences, 0) + 1;
            // apply writes the preference asynchronously, so the new count may not be on disk when
            // this returns.
            settings.edit().putInt(tooltipPreferences, preferenceCount).apply();
            if (tipWindow != null && tipWindow.isShowing()) {
                tipWindow.dismiss();
                tipWindow = null;
            }

            if (iCoachMarkInterface != null) {
                iCoachMarkInterface.coachMarkDidDisappeared(ctx, coachMarkStory, nextIdentifier);
            }
            // Clearing the story is what stops the showToolTip timer from notifying a second time.
            coachMarkStory = null;
            isActive = false;
        }else
            mHandler.removeCallbacks(mRun);
        }catch (Exception sE){
            sE.printStackTrace();
        }
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * True lets outside touches through and makes the tip itself untouchable, so its click
     * listener gets no taps. False does the reverse. It must run before dismissTooltip, which sets
     * tipWindow to null.
     */
    public void setAutoDismissBahaviour(boolean isdismissed) {
        if (isdismissed) {
            tipWindow.setOutsideTouchable(true);
            tipWindow.setTouchable(false);
        } else {
            tipWindow.setOutsideTouchable(false);
            tipWindow.setTouchable(true);
        }
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidthPercentage = maxWidth;
    }

    /**
     * Shows a tip for the top and bottom families whose arrow can later be moved by
     * updateCoachMark. It stores the anchor size, clipMargin and screen position for that method;
     * margin is a percentage of the anchor width. Unlike the other paths, it reads btn's width
     * before the null check below.
     */
    public void setUpCoachMark(final View btn, final float margin) {
        isActive = true;
        clipMargin = (int) ctx.getResources().getDimension(R.dimen.clip_list_item_margin);
        this.margin = (int) ctx.getResources().getDimension(R.dimen.coach_mark_margin);
        ctx.getResources().getDimension(R.dimen.coach_mark_arrow_margin);
        this.anchor = btn;
        width = btn.getWidth();
        height = anchor.getHeight();
        final int arrowSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, ctx.getResources()
                        .getDisplayMetrics()
                );
        // Half an arrow plus the percentage of the anchor width: arrow 30, width 200 and margin 25
        // give 15 + 50 = 65.
        this.margin = (int) (arrowSize / 2 + width * margin / 100);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                arrowSize, arrowSize);
        switch (position) {
            case DRAW_TOP_RIGHT:
            case DRAW_BOTTOM_RIGHT:
                arrowParams.gravity = Gravity.RIGHT;
                // The arrow's side margin uses this percentage-based offset, not the fixed arrow
                // margin the other show methods use.
                arrowParams.setMargins(0, 0, this.margin, 0);
                mImageArrow.setLayoutParams(arrowParams);
                break;
            case DRAW_TOP_LEFT:
            case DRAW_BOTTOM_LEFT:
                arrowParams.gravity = Gravity.LEFT;
                arrowParams.setMargins(this.margin, 0, 0, 0);
                mImageArrow.setLayoutParams(arrowParams);
                break;
            case DRAW_BOTTOM_CENTER:
            case DRAW_TOP_CENTER:
                arrowParams.gravity = Gravity.CENTER;
                arrowParams.setMargins(0, 0, 0, 0);
                mImageArrow.setLayoutParams(arrowParams);
                break;
            case DRAW_NORMAL_LEFT:
            case DRAW_NORMAL_RIGHT:
                mImageArrow.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        mImageArrow.setLayoutParams(arrowParams);
        tipWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        tipWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        tipWindow.setFocusable(false);
        tipWindow.setBackgroundDrawable(new BitmapDrawable());
        tipWindow.setContentView(contentView);
        if (anchor == null)
            return;

        // Kept in the field so updateCoachMark can reuse the anchor's y.
        screenPos = getScreenPos(anchor);
        final Rect anchorRect = new Rect(screenPos[0], screenPos[1], screenPos[0]
                + anchor.getWidth(), screenPos[1] + anchor.getHeight());

        contentView.measure(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        final int[] tipHeight = new int[] { contentView.getMeasuredHeight() };
        final int[] tipWidth = new int[] { contentView.getMeasuredWidth() };
        final int[] tipX = new int[] { 0 };
        final int[] tipY = new int[] { 0 };

        switch (position) {
            case DRAW_TOP_LEFT:
            case DRAW_TOP_CENTER:
            case DRAW_TOP_RIGHT:
                contentView.post(new Runnable() {
                    public void run() {
                        tipHeight[0] = contentView.getHeight();
                        tipWidth[0] = contentView.getWidth();
                        dismissTipWindow();

                        // margin is the float percentage parameter; the pixel field is named
                        // explicitly. Example: left 100, width 200, clipMargin 20, margin 25,
                        // arrow 30, field 65. This gives 100 + 45 - 15 - 65 + 20 + 30 = 115. At
                        // margin 0 the clipMargin term is left out: field 15, so 100 - 15 - 15 +
                        // 30 = 100.
                        if (margin==0){
                            tipX[0] = (int) (anchorRect.left + (anchorRect.width()- clipMargin)  *margin/100 -arrowSize/2-CoachMarkWindow.this.margin+getArrowHeight());
                        }else{
                            tipX[0] = (int) (anchorRect.left + (anchorRect.width()- clipMargin)  *margin/100 -arrowSize/2-CoachMarkWindow.this.margin+clipMargin+getArrowHeight());
                        }

                        tipY[0] = (int) (anchorRect.top - tipHeight[0]
                                + (arrowSize * 0.5));
                        showTipWindow(anchor, tipX[0], tipY[0]);

                    }
                });
                break;
            case DRAW_BOTTOM_LEFT:
            case DRAW_BOTTOM_CENTER:
            case DRAW_BOTTOM_RIGHT:
                contentView.post(new Runnable() {
                    public void run() {

                        tipHeight[0] = contentView.getHeight();
                        tipWidth[0] = contentView.getWidth();
                        dismissTipWindow();
                        // The bottom family adds neither clipMargin nor the arrow height: with the
                        // same numbers, x is 100 + 50 - 15 - 65 = 70.
                        tipX[0] = (int) (anchorRect.left + anchorRect.width()  *margin/100 -arrowSize/2-CoachMarkWindow.this.margin);
                        tipY[0] = (int) (anchorRect.bottom - (arrowSize * 0.5));
                        showTipWindow(anchor, tipX[0], tipY[0]);
                    }
                });
                break;
            default:
                break;
        }
        // Provisional show at (0,0) so the content gets laid out. This method does not change
        // alpha, unlike the other show paths.
        tipX[0] = 0;
        tipY[0] = 0;
        showTipWindow(anchor, tipX[0], 0);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissTooltip();

            }
        });
        // Auto-dismiss always starts here, whatever autoDismiss is set to.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissTooltip();

            }
        }, autoCancelTime);
    }

    int[] screenPos = new int[2];
    /**
     * Moves the arrow and the window to a new percentage for a tip shown with setUpCoachMark,
     * keeping its size (-1 tells update to keep width and height). Example: content width 300,
     * margin 50, clipMargin 20, anchor width 200, arrow height 30. Then x is 150, the arrow's left
     * margin is 170, and the window x is 80 + 20 - 150 + 15 = -35.
     */
    public void updateCoachMark(float margin) {
        float x = contentView.getWidth() * margin / 100;
        int arrowSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, ctx.getResources()
                        .getDisplayMetrics()
                );
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
                arrowSize, arrowSize);
        arrowParams.gravity = Gravity.LEFT;
        arrowParams.setMargins((int) x+clipMargin,0, 0, 0);
        mImageArrow.setLayoutParams(arrowParams);
        // After dismissTooltip, tipWindow is null, so only the arrow moves. The y puts the tip
        // above the stored anchor top, overlapping it by 0.4 of the arrow height.
        if (tipWindow != null)
            tipWindow.update((int) (((width-clipMargin*2)*margin)/100+clipMargin - x+getArrowHeight()/2),
                    (int) (screenPos[1] - contentView
                            .getHeight() + getArrowHeight()*0.4f), -1, -1);
    }

    /**
     * Shows via showToolTip after time milliseconds, on the looper of the calling thread. A
     * BadTokenException from showing is printed instead of propagating.
     */
    public void showCoachMark(final View btn, int time) {
        mHandler = new Handler();
        mRun = new Runnable() {
            @Override
            public void run() {
                try {
                    showToolTip(btn);
                    isActive = true;
                }catch (WindowManager.BadTokenException e){
                    e.printStackTrace();
                }
            }
        };
        mHandler.postDelayed(mRun, time);
    }
    public void showCoachMark(final View btn, int time,boolean autoDismiss) {
        showCoachMark(btn,time);
        // Set after posting, but showToolTip runs on this looper only after the current call
        // returns, so it still sees the new value.
        this.autoDismiss = autoDismiss;
    }
    /**
     * Shows via showCoachMark(View, float) after time milliseconds, with the integer percentage
     * widened to float. Unlike the overload above, it does not catch BadTokenException.
     */
    public void showCoachMark(final View btn, int time, final int margin) {
        mHandler = new Handler();
        mRun = new Runnable() {
            @Override
            public void run() {
                showCoachMark(btn, (float) margin);
                isActive = true;
            }
        };
        mHandler.postDelayed(mRun, time);
    }
}
