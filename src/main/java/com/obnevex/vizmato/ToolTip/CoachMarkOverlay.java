/*
 * Dims the screen except a hole around a target view, and adds an arrow, a caption, a skip button
 * and a transparent button over the hole; it animates the hole from one target to the next. A show
 * method builds toRect and posts the animator. On each tick animateTo blends animRect and
 * cornerRadius from fromRect and radius, and applyBounds copies the hole into clipRect and places
 * the arrow and caption for onDraw to paint. Caption and arrow fade out over the first fifth of
 * progress, swap content mid-way and fade in over the last fifth. At the end fromRect takes
 * toRect.
 */
package com.obnevex.vizmato.ToolTip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

/**
 * Hole rects come from getLocationInWindow and are used directly as this view's coordinates, so
 * they line up only when the overlay itself starts at the window's origin.
 */
public class CoachMarkOverlay extends RelativeLayout
{

    // the animator runnable calls animateTo over and over..
    private Runnable animator=new Runnable() {
        // Progress is the raw fraction of duration elapsed since startTime; only the value handed
        // to animateTo is eased, while the fades in setUpView read the raw field. Below 1,
        // animateTo reposts this runnable. At 1 or more the last frame is drawn and taps are
        // re-enabled. The destination becomes the new start, with fromRect sharing the toRect
        // object, and the overlay button moves onto it. A duration of 0 makes the quotient
        // infinite or NaN, which fails the test and finishes in one tick.
        public void run() {
            previousProgress=animationProgress;
            animationProgress=(System.currentTimeMillis()-startTime)/duration;
            if(animationProgress<1.0) {
                animateTo(easeValue((float)animationProgress, 0, 1, (int)duration));
            } else {
                animationProgress=1.0;

                clickEnabled=true;
                animateTo((float)animationProgress);
                fromRect = toRect;
                radius=targetRadius;

                layoutOverlayButton();
            }
        }
    };
    /**
     * Enlargement factor for the hole, kept centered on the target: each side moves out by
     * (scale-1)/2 of the size, so a 100 px wide view at x=50 with scale 1.2 gives left 40 and
     * right 160, 120 px wide.
     */
    private float scale = 1;
    private View targetView = null;
    private CoachMarkSkipListener overlayListener;
    /**
     * radius is the corner radius at the animation start and targetRadius the one at its end;
     * animateTo blends them into cornerRadius, and a finished animation copies targetRadius into
     * radius.
     */
    private double radius=0.0, targetRadius;
    private float cornerRadius=0.0f;
    /**
     * Float copy of animRect that onDraw clears as the hole; only applyBounds sets it.
     */
    RectF clipRect;
    /**
     * Hole at the start of the current animation, and the resting hole once it ends; the overlay
     * button is sized and placed from it.
     */
    private Rect fromRect;
    /**
     * Destination hole, built by startAnimation and adjustable by setTargetInsets while an
     * animation runs.
     */
    private Rect toRect;
    /**
     * Rect the arrow and caption are placed against; setUpView moves it from fromRect to toRect
     * once progress passes 0.8, so the new arrow appears next to the new target.
     */
    private Rect currentRect;
    /**
     * Interpolated hole, written in place by animateTo on each tick.
     */
    private Rect animRect;
    /**
     * Milliseconds kept as doubles so the progress division in the animator is not truncated to an
     * integer.
     */
    private double startTime;
    private double previousProgress;
    private double duration= 0.0;
    private Path path;
    /**
     * Shape mode of the last startAnimation call; setTargetInsets and setHighlightInsets read it,
     * and it stays false until a show method runs.
     */
    private boolean circular;
    private Paint clearPaint;
    private Handler handler;
    private Button overlayButton;
    private Button skipButton;
    /**
     * Reused holder: createArrow gives the arrow its own instance, then initViews replaces it with
     * the skip button's params, and updateArrowImage assigns a new one again.
     */
    private RelativeLayout.LayoutParams arrowLayoutParams;
    private ImageView arrowView;
    /**
     * Arrow top-left in this view's coordinates as last computed by layoutArrow; setUpView
     * positions the caption relative to these values.
     */
    private int arrowX, arrowY;
    private int arrowWidth, arrowHeight;
    private String initialText;

    /**
     * Arrow shape shown now; null means no arrow view and, for the BOTTOM text position, no
     * caption placement at all.
     */
    private ArrowPosition arrowPosition = null;
    /**
     * Arrow requested by the last show call; setUpView adopts it in the middle of the animation.
     */
    private ArrowPosition nextArrowPosition;
    private TextViewAlignment textAlignment;
    /**
     * Alignment requested for the next target; setUpView copies it into textAlignment only
     * together with a change of arrow position.
     */
    private TextViewAlignment pendingAlignment;
    private TextViewPosition textPosition;
    private boolean textCentered, centerOnTarget;
    /**
     * Set when an arrow is created so the next onDraw, which runs after the arrow has been
     * measured, places it using its real width and height.
     */
    boolean arrowNeedsLayout;
    /**
     * Window location of the target, shifted left by the target's own width only for the
     * fab_menu_id view in the Arabic locale; the show path reads it only in that case.
     */
    private int[] targetLocation = new int[2];
    int arrowPadding;
    private View.OnClickListener clickListener;
    /**
     * Gates the overlay button: a tap clears it and only a finished animation sets it again, so
     * the target is clicked at most once per step.
     */
    private boolean clickEnabled = false;
    private String overlayText = null;
    private int backgroundColor;
    private boolean animating=false;
    /**
     * While true, setUpView neither moves the caption nor fades it in; the fade-out at the start
     * of an animation still applies.
     */
    private boolean locked=false;
    private float arrowPaddingScale=1.0f;
    private float textPaddingScale=1.0f;
    private Context context;
    private TextView textView;
    /**
     * Raw progress from 0 to 1; starting at 1 makes a freshly built overlay draw in its finished
     * state with the caption and arrow fully visible.
     */
    private double animationProgress=1.0;
    private int screenWidth;
    /**
     * When true, SCREEN_RIGHT_ALIGNED captions keep their own text alignment instead of being
     * forced to center.
     */
    private boolean textAlignmentOverride = false;


    /**
     * Arrow shapes; layoutArrow decides where each sits relative to the hole. createArrow gives
     * BOTTOM_DOWN the arrow_bottom image through its default case, placed centered above the hole.
     */
    public enum ArrowPosition {
        TOP_LEFT,
        DOWN_STRAIGHT,
        BOTTOM_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_TEXT_LEFT,
        BOTTOM_DOWN,
        TOP_STRAIGHT,
        BOTTOM_STRAIGHT,
        BOTTOM_LEFT1,
        BOTTOM_LEFT2
    };

    /**
     * Vertical placement of the caption: CENTER level with the arrow, TOP above the hole, BOTTOM
     * below or beside the arrow; BOTTOM places the caption only when an arrow position is set.
     */
    public enum TextViewPosition {
        TOP,
        CENTER,
        BOTTOM
    }

    /**
     * Horizontal placement of the caption relative to the arrow or the screen; only the TOP and
     * BOTTOM text positions read it, and each of them handles its own set of values.
     */
    public enum TextViewAlignment {
        CENTER,
        ARROW_CENTER,
        ARROW_START,
        ARROW_END,
        SCREEN_RIGHT_ALIGNED,
        ABOVE_ARROW
    }

    /**
     * Builds an overlay with scale 1, no arrow and no alignment. The view must be non-null and
     * already laid out, because initViews reads its location and size immediately.
     */
    public CoachMarkOverlay(Context context, View view, boolean isCircular, String text, TextViewPosition textPosition) {
        super(context);
        this.context = context;
        targetView = view;
        initialText = text;
        centerOnTarget = isCircular;
        this.textPosition = textPosition;
        initViews();
    }

    /**
     * Adds a scale and an initial arrow; a null arrowPosition creates no arrow view.
     */
    public CoachMarkOverlay(Context context, View view, boolean isCircular, String text, TextViewPosition textPosition, float scale, ArrowPosition arrowPosition) {
        super(context);
        this.context=context;
        targetView = view;
        initialText = text;
        centerOnTarget = isCircular;
        this.textPosition = textPosition;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        initViews();
    }

    /**
     * The caption is fixed to the BOTTOM position, so it is placed below or beside the arrow and
     * only when arrowPosition is non-null.
     */
    public CoachMarkOverlay(Context context, View view, boolean isCircular, String text, TextViewAlignment alignment, float scale, ArrowPosition arrowPosition) {
        super(context);
        this.context=context;
        targetView = view;
        initialText = text;
        centerOnTarget = isCircular;
        this.textPosition = TextViewPosition.BOTTOM;
        this.textAlignment = alignment;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        initViews();
    }

    // constructor for onClick
    public CoachMarkOverlay(Context context, View view, View.OnClickListener clickListener, boolean isCircular, String text, TextViewAlignment alignment, float scale, ArrowPosition arrowPosition) {
        super(context);
        this.context=context;
        targetView = view;
        this.clickListener = clickListener;
        initialText = text;
        centerOnTarget = isCircular;
        this.textPosition = TextViewPosition.BOTTOM;
        this.textAlignment = alignment;
        this.scale = scale;
        this.arrowPosition = arrowPosition;
        initViews();
    }


    /**
     * Builds the first hole, the arrow, caption, overlay button and skip button around the
     * constructor's target, so the constructors must assign their fields first. Progress starts at
     * 1 and the hole stays at fromRect, so nothing animates until a show method runs.
     */
    private void initViews()
    {
        // Enabled right away so the overlay button works before any animation has run.
        clickEnabled = true;
        // A clickable view consumes touches, so taps outside the hole do not reach the screen
        // below.
        setClickable(true);
        // ViewGroups skip onDraw by default; this turns it on so the dim layer and the hole are
        // painted.
        setWillNotDraw(false);

        // force left-to-right layout
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        // screenWidth is needed below to mirror the skip button in the Arabic locale.
        DisplayMetrics displayMetrics = Utils.getDisplayMetrics2(context);
        screenWidth = displayMetrics.widthPixels;

        clipRect = new RectF();
        clearPaint = new Paint();
        // CLEAR sets the covered pixels fully transparent; this paint is what cuts the hole.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setAntiAlias(true);

        arrowPadding=(int) getResources().getDimension(R.dimen.onboarding_padding_arrow_button);
        // With its own hardware layer the CLEAR paint erases only this view's pixels, so the
        // content behind shows through the hole.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        int[] position = new int[2];
        // Width, height and location read here are 0 until the target has been laid out, which
        // collapses the hole to a point.
        targetView.getLocationInWindow(position);

        updateTargetLocation(targetView);

        if(Utils.isArabicLocale() && (targetView != null)) {
            // Moves the hole left by the target's width for the fab_menu_id view in the Arabic
            // locale.
            if(targetView.getId() == R.id.fab_menu_id) {
                position[0] = position[0] - targetView.getWidth();
            }
        }

        int width=targetView.getWidth();
        int height=targetView.getHeight();

        // Target rect grown by scale about its center: left = x-(scale-1)*w/2 and right =
        // x+w*(1+(scale-1)/2); both branches below rebuild it.
        fromRect = new Rect((int)(position[0]-(scale-1)*width/2 ), (int)(position[1]-(scale-1)*height/2 ), (int)(position[0]+width*(1+(scale-1)/2)), (int)(position[1]+height*(1+(scale-1)/2)));

        // With centerOnTarget the hole becomes a square whose side is the shorter side, centered
        // along the longer side, so rounding its corners by half the side draws a circle.
        if (centerOnTarget) {
            if(width == height) {
                fromRect = new Rect((int) (position[0] - (scale - 1) * width / 2), (int) (position[1] - (scale - 1) * height / 2), (int) (position[0] + width * (1 + (scale - 1) / 2)), (int) (position[1] + height * (1 + (scale - 1) / 2)));
            } else if (width > height) {
                // For example, a 200x100 view at x=0 gives inset=50, so the square spans x 50..150
                // before scaling.
                int inset = (width - height)/2;
                fromRect = new Rect((int) ((position[0] + inset) - (scale - 1) * height / 2), (int) (position[1] - (scale - 1) * height / 2), (int) ((position[0] + inset) + height * (1 + (scale - 1) / 2)), (int) (position[1] + height * (1 + (scale - 1) / 2)));
            } else {
                // Tall view: the square is centered vertically, e.g. a 100x200 view at y=0 gives
                // inset 50 and spans y 50..150 before scaling.
                int inset = (height - width)/2;
                fromRect = new Rect((int) (position[0] - (scale - 1) * width / 2), (int) ((position[1] + inset) - (scale - 1) * width / 2), (int) (position[0] + width * (1 + (scale - 1) / 2)), (int) ((position[1] + inset) + width * (1 + (scale - 1) / 2)));
            }
        }
        else {
            fromRect = new Rect((int)(position[0]-(scale-1)*width/2 ), (int)(position[1]-(scale-1)*height/2 ), (int)(position[0]+width*(1+(scale-1)/2)), (int)(position[1]+height*(1+(scale-1)/2)));
        }

        // currentRect shares the fromRect object, while animRect is a copy that animateTo can
        // overwrite without moving fromRect.
        currentRect = fromRect;
        animRect=new Rect(fromRect);

        if (centerOnTarget) {
            if(width > height) {
                // Half the scaled shorter side: a height of 100 at scale 1.2 gives 60, so the
                // square hole is cut as a circle. Holes that are not centered keep radius 0 and
                // square corners.
                radius = cornerRadius = (height * scale) / 2;
            } else {
                radius = cornerRadius = (width * scale) / 2;
            }
        }

        // Transparent button laid over the hole so a tap there can be passed on to the target.
        overlayButton=new Button(context);
        overlayButton.setFitsSystemWindows(true);
        overlayButton.setBackgroundColor(Color.TRANSPARENT);
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Cleared on the first tap and set again only when an animation finishes, so
                    // repeated taps while the next step animates are ignored.
                    if (clickEnabled) {
                        clickEnabled = false;
                        if (clickListener != null) {
                            clickListener.onClick(targetView);
                        } else {
                            targetView.callOnClick();
                        }
                    }
                }catch (Exception ex){
                }
            }
        });

        if (arrowPosition != null)
        {
            createArrow();
        }
        // Caption only when text was given; the show methods create a plain one later if it is
        // missing.
        if (initialText!=null) {
            textView=new TextView(context);

            if (Utils.isRussianLocale()) {
                textView.setPadding(10,0,0,0);
            }
            textView.setText(initialText);
            if (Utils.isRussianLocale()) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size_ru));
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            }
            // Starts invisible; the applyBounds call at the end of initViews runs setUpView at
            // progress 1, which makes it fully opaque unless locked.
            textView.setAlpha(0f);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setTypeface(DZDazzleApplication.getAppTypeface());
            // Text alignment comes from Utils.getTextAlignment.
            alignText();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize());
            addView(textView);
        }
        // Added after the caption, so it is drawn above it and gets touches first; the skip button
        // added next sits above both.
        addView(overlayButton);

        skipButton = new Button(context);
        skipButton.setFitsSystemWindows(true);

        skipButton.setBackgroundColor(Color.GRAY);

        int skip_button_width;
        if(Utils.isRussianLocale()) {
            // wider skip button for Russian locale
            skip_button_width = (int) (context.getResources().getDimension(R.dimen.skip_button_width) * 2);
        } else {
            skip_button_width = (int) context.getResources().getDimension(R.dimen.skip_button_width);
        }

        // Skip button size; the field is reused here after createArrow has already given the arrow
        // its own params.
        arrowLayoutParams=new RelativeLayout.LayoutParams(
                skip_button_width,
                (int) context.getResources().getDimension(R.dimen.skip_button_height));

        skipButton.setY(context.getResources().getDimension(R.dimen.skip_button_y));

        int skip_button_x = (int) context.getResources().getDimension(R.dimen.skip_button_x);

        // Mirrors the x position for the Arabic locale: with a 1080 px screen, x 40 and width 200,
        // the button moves to 840.
        if(Utils.isArabicLocale()) {
            skip_button_x = screenWidth - skip_button_x - skip_button_width;
        }

        skipButton.setX(skip_button_x);

        skipButton.setBackground(getResources().getDrawable(R.drawable.skip_button));
        skipButton.setTextSize(15);
        skipButton.setTypeface(DZDazzleApplication.getAppTypeface());
        skipButton.setAllCaps(false);
        skipButton.setPadding(0,0,0,0);
        skipButton.setLayoutParams(arrowLayoutParams);
        skipButton.setText(R.string.skip_text);
        skipButton.setTextColor(getResources().getColor(R.color.white));
        skipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the tap does nothing and the preference flag is not written;
                // with one, the flag is stored as true after the listener runs.
                if (overlayListener != null) {
                    overlayListener.skipCoachMarkOverlay();
                    Utils.getVizmatoPrefs(context.getApplicationContext()).edit().putBoolean(ToolTipKeys.coachMarkOverlayKey, true).apply();
                }
            }
        });
        addView(skipButton);

        // Handler bound to the thread that builds the overlay; the animator ticks run on it.
        handler = new Handler();
        path=new Path();

        // Covers fromRect now; the button moves again only when an animation ends.
        layoutOverlayButton();

        // Sets clipRect and places the caption and arrow for the first draw.
        applyBounds(animRect);
        backgroundColor = Utils.getColor(context, R.color.coachMarkOverlay);
    }

    /**
     * Creates the arrow ImageView for the current arrowPosition field, with a drawable, a size
     * from dimension resources and, for some shapes, a rotation, so callers must set arrowPosition
     * first. BOTTOM_DOWN and any value not listed fall to the default arrow_bottom image.
     */
    private void createArrow() {
        // create imageview
        arrowView = new ImageView(context);
        switch (arrowPosition) {
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow3_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow3_height);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow4_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow4_height);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                break;
            case TOP_LEFT:
                arrowView.setImageResource(R.drawable.arrow_down);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                break;
            case DOWN_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                // DOWN_STRAIGHT is the straight image turned 180 degrees.
                arrowView.setRotation(180f);
                break;
            case TOP_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                break;
            case BOTTOM_LEFT1:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow2_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow2_height);
                // change rotation
                arrowView.setRotation(180.0f);
                break;
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180.0f);
                break;
            default:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow6_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow6_height);
                break;
        }
        arrowLayoutParams=new RelativeLayout.LayoutParams(
                arrowWidth,
                arrowHeight);
        arrowView.setLayoutParams(arrowLayoutParams);
        // No position is set yet; layoutArrow places the arrow later.
        addView(arrowView);
        // The arrow's width is 0 until it has been measured, so placing it waits for onDraw.
        arrowNeedsLayout = true;
    }

    /**
     * Only for the fab_menu_id target in the Arabic locale: stores its window location in
     * targetLocation, moved left by its own width; other targets leave targetLocation untouched.
     */
    private void updateTargetLocation(View targetView) {
        if(Utils.isArabicLocale() && (targetView != null)) {
            if(targetView.getId() == R.id.fab_menu_id) {
                targetView.getLocationInWindow(targetLocation);
                targetLocation[0] = targetLocation[0] - targetView.getWidth();
            }
        }
    }

    /**
     * Copies animRect into clipRect, the shape onDraw clears, then places the caption and arrow.
     * setUpView runs before layoutArrow, so the caption follows the arrow position computed on the
     * previous pass.
     */
    private void applyBounds(Rect rect) {
        clipRect.set(animRect);
        setUpView((float) animationProgress);
        layoutArrow();
    }

    /**
     * Computes arrowX and arrowY from currentRect and the arrow's measured size, then moves the
     * arrow there; it does nothing when there is no arrow. Several cases mirror the image with
     * scaleX -1 in the Arabic locale.
     */
    private void layoutArrow() {
        if (arrowView != null) {
            getResources().getDimension(R.dimen.onboarding_padding_arrow_button);
            switch (arrowPosition) {
                case BOTTOM_LEFT: {
                    // check if RTL
                    arrowX = currentRect.left - arrowView.getWidth();
                    // Left of the hole, 20% of its height above the bottom: a hole spanning y
                    // 100..200 gives arrowY 180.
                    arrowY = (int) (currentRect.bottom-currentRect.height()*.2);

                    if(Utils.isArabicLocale()) {
                        arrowX = currentRect.right;
                        arrowView.setScaleX(-1);
                    }
                    break;
                }
                case TOP_LEFT:
                    if(Utils.isArabicLocale()) {
                        arrowX = currentRect.centerX();
                        arrowView.setScaleX(-1);
                    } else {
                        // Shifted left of the hole's center by 70% of the arrow width, and raised
                        // above the hole by arrowPadding.
                        arrowX = (int) (currentRect.centerX() - arrowView.getWidth() * .7f);
                    }
                    arrowY = currentRect.top - arrowView.getHeight() - arrowPadding;
                    break;
                case BOTTOM_RIGHT:
                    arrowX = currentRect.right + arrowPadding;
                    arrowY = (int) (currentRect.bottom-currentRect.height()*.2);
                    break;
                case BOTTOM_TEXT_LEFT: {
                    // Measured from the skip button: its x plus the skip_button_width dimension.
                    arrowX = (int) (skipButton.getX() + context.getResources().getDimension(R.dimen.skip_button_width));
                    // Russian locale offset
                    if(Utils.isRussianLocale()) {
                        arrowX = (int) (arrowX - Utils.getDimension2(context, R.dimen.bottom_left_ru));
                    } else if(Utils.isArabicLocale()) {
                        // Arabic locale: 80% of the hole's right coordinate, e.g. right 500 gives
                        // x 400.
                        arrowX = (int) (currentRect.right * .80f);
                        arrowView.setScaleX(-1);
                    }
                    arrowY = currentRect.bottom + arrowPadding;
                    break;
                }
                case DOWN_STRAIGHT:
                    arrowX = currentRect.centerX() - (arrowView.getWidth() / 2);
                    arrowY = currentRect.bottom + arrowPadding;
                    break;
                case TOP_STRAIGHT:
                    arrowX = currentRect.centerX() - (arrowView.getWidth() / 2);
                    arrowY = currentRect.top - arrowView.getHeight() - arrowPadding;
                    break;
                case BOTTOM_STRAIGHT:
                if(Utils.isArabicLocale()) {
                    arrowX = currentRect.centerX() + (arrowView.getWidth() / 2);
                    arrowView.setScaleX(-1);
                } else {
                    arrowX = currentRect.centerX() - (arrowView.getWidth() / 2);
                }
                arrowY = currentRect.bottom + arrowPadding;
                    break;
                case BOTTOM_LEFT1: {
                    if(Utils.isArabicLocale()) {
                        arrowX = currentRect.right;
                    } else {
                        arrowX = currentRect.left - arrowView.getWidth();
                    }
                    arrowY = currentRect.centerY() - (arrowView.getHeight());
                    break;
                }
                case BOTTOM_LEFT2: {
                    // centerX minus half the width is the hole's left edge, so the arrow's right
                    // edge meets that edge, just above the hole's top.
                    arrowX = currentRect.centerX() - arrowView.getWidth() - (currentRect.width() / 2);
                    arrowY = currentRect.top - arrowView.getHeight();
                    if(Utils.isArabicLocale()) {
                        arrowX = currentRect.right;
                        arrowView.setScaleX(-1);
                    }
                    break;
                }
                // BOTTOM_DOWN and other unlisted shapes: centered above the hole.
                default:
                    arrowX = currentRect.centerX() - (arrowView.getWidth() / 2);
                    arrowY = currentRect.top - arrowView.getHeight() - arrowPadding;
                    break;
            }
            // set imageview X ,Y
            arrowView.setX(arrowX);
            arrowView.setY(arrowY);
        }
    }

    /**
     * Sizes and places the transparent button exactly over fromRect. It runs at build time and
     * when an animation finishes, so during an animation it still covers the previous hole.
     */
    private void layoutOverlayButton() {
        overlayButton.setWidth(fromRect.width());
        overlayButton.setHeight(fromRect.height());

        int overlayX = fromRect.left;
        overlayButton.setX(overlayX);
        overlayButton.setY(fromRect.top);
    }

    private void alignText() {
        textView.setTextAlignment(Utils.getTextAlignment());
    }

    /**
     * progress is the eased value from 0 to 1. cornerRadius is blended from radius to
     * targetRadius, and each edge is interpolated linearly: fromRect.left 100, toRect.left 300 and
     * progress 0.5 give left 200.
     */
    private void animateTo(float progress)
    {
        if(circular)
            cornerRadius=(float)( radius+(targetRadius-radius)*progress);
        else
            cornerRadius=(float)( radius+(targetRadius-radius)*progress);
        // The int casts truncate toward zero, so edges can move in whole-pixel steps.
        animRect.left=(int) (fromRect.left+(toRect.left-fromRect.left)*progress);
        animRect.top=(int) (fromRect.top+(toRect.top-fromRect.top)*progress);
        animRect.right=(int) (fromRect.right+(toRect.right-fromRect.right)*progress);
        animRect.bottom=(int) (fromRect.bottom+(toRect.bottom-fromRect.bottom)*progress);
        applyBounds(animRect);
        invalidate();
        // Reposting keeps the loop going about every 5 ms; the animator's final call with 1.0 does
        // not repost, which ends the loop.
        if (progress<1.0f) {
            handler.postDelayed(animator, 5);
        }
    }

    /**
     * Starts a move from the current fromRect to a rect around targetView and posts the first
     * tick. With a null targetView it records duration and shape but posts nothing, so no
     * animation runs. fromRect is left as is, so the hole moves out from wherever the last
     * animation ended.
     */
    private void startAnimation(long userDuration, View targetView, boolean circular)
    {
        animating=true;
        duration= userDuration;
        this.circular=circular;
        startTime=System.currentTimeMillis();
        int[] position = new int[2];
        if (targetView!=null) {
            targetView.getLocationInWindow(position);

            updateTargetLocation(targetView);

            if(Utils.isArabicLocale()) {
                if(targetView.getId() == R.id.fab_menu_id) {
                    // Uses the shifted location for the fab_menu_id target in the Arabic locale.
                    position[0] = targetLocation[0];
                }
            }

            int width=targetView.getWidth();
            int height=targetView.getHeight();

            if (circular)
            {
                if (width == height)
                {
                    toRect = new Rect((int) (position[0] - (scale - 1) * width / 2), (int) (position[1] - (scale - 1) * height / 2), (int) (position[0] + width * (1 + (scale - 1) / 2)), (int) (position[1] + height * (1 + (scale - 1) / 2)));
                } else if (width > height)
                {
                    int inset = (width - height)/2;

                    // The right edge is taken from x+(width-inset): for a 201x100 view the inset
                    // is 50, so the square spans 50..151 before scaling, one pixel wider than it
                    // is tall.
                    toRect = new Rect((int) ((position[0] + inset) - ((scale - 1) * height / 2)), (int) (position[1] - (scale - 1) * height / 2), (int) ((position[0] + (width - inset)) + ((scale - 1) / 2) * height), (int) (position[1] + height + (height * ((scale - 1) / 2))));
                } else {
                    int inset = (height - width)/2;
                    toRect = new Rect((int) (position[0] - (scale - 1) * width / 2), (int) ((position[1] + inset) - (width * (scale - 1) / 2)), (int) (position[0] + width * (1 + (scale - 1) / 2)), (int) ((position[1] + inset) + width * (1 + (scale - 1) / 2)));
                }
                // Half the side of the square, so the hole ends as a circle; the division is on
                // ints, e.g. a side of 121 gives 60. Rectangular holes end with square corners.
                targetRadius = (width > height)?toRect.width()/2:toRect.height()/2;
            } else {
                toRect = new Rect((int) (position[0] - (scale - 1) * width / 2), (int) (position[1] - (scale - 1) * height / 2), (int) (position[0] + width * (1 + (scale - 1) / 2)), (int) (position[1] + height * (1 + (scale - 1) / 2)));
                targetRadius = 0;
            }
            // Shown here but not moved; layoutOverlayButton places it when the animation ends.
            overlayButton.setVisibility(VISIBLE);
            handler.post(animator);
        }
    }

    /**
     * Places the caption for the current textPosition and alignment, then sets caption and arrow
     * opacity from the raw progress. It runs from applyBounds on each tick and from onDraw, so any
     * field it reads takes effect on the next frame. The caption's width is 0 until it is
     * measured, so offsets based on it are right only after the first layout.
     */
    private void setUpView(float animationProgress) {
        if(textView != null) {
            if (!locked)
            {
                // Arrow height, or 0 without an arrow, so TOP captions also clear the arrow.
                int height=(arrowView!=null?arrowView.getHeight():0);
                switch (textPosition) {
                    case CENTER:
                        // Level with the arrow, raised by the text-size dimension, and ending at
                        // the arrow's left edge.
                        textView.setY(arrowY - getResources().getDimension(R.dimen.coach_mark_text_size));
                        textView.setX(arrowX - textView.getWidth());

                        if(Utils.isArabicLocale() && (arrowPosition == ArrowPosition.TOP_LEFT)) {
                            textView.setX(arrowX + arrowWidth);
                        }
                        break;
                    case TOP:
                        // Above the hole by the caption's own height, the arrow's height and the
                        // scaled padding.
                        textView.setY(currentRect.top - textView.getHeight() - height - textPaddingScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                        // With no alignment only Y is set here, and x stays where it was.
                        if(textAlignment != null) {
                            switch(textAlignment) {
                                case CENTER:
                                    // Centered on the overlay: with a 1080 px overlay and a 400 px
                                    // caption, x is 340.
                                    textView.setX(getWidth()/2 - textView.getWidth()/2);
                                    break;
                                case ARROW_CENTER:
                                    // The arrow's middle falls 70% of the way across the caption.
                                    float x = arrowX + (arrowWidth / 2) - (textView.getWidth() * .7f);
                                    // Russian locale offset
                                    if(Utils.isRussianLocale()) {
                                        x = x + Utils.getDimension2(context, R.dimen.above_arrow_offset_ru);
                                    }

                                    // Replaces the Y set above: the caption sits directly above
                                    // the arrow, separated by the scaled padding.
                                    textView.setY(arrowY - textView.getHeight() - textPaddingScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView));
                                    textView.setX(x);
                                    break;
                                case ARROW_START:
                                    textView.setX(arrowX - textView.getWidth());
                                    break;
                                case ABOVE_ARROW:
                                    // Right edges of caption and arrow aligned, with the caption
                                    // just above the arrow; the Arabic locale aligns the left
                                    // edges instead.
                                    float x2 = arrowX + arrowWidth - textView.getWidth();
                                    if(Utils.isRussianLocale()) {
                                        x2 = x2 + Utils.getDimension2(context, R.dimen.above_arrow_offset_ru);
                                    } else if(Utils.isArabicLocale()) {
                                        x2 = arrowX;
                                    }

                                    textView.setY(arrowY - textView.getHeight());
                                    textView.setX(x2);
                                    break;
                                default:
                                    // Other alignments align the right edges of caption and arrow.
                                    textView.setX(arrowX + arrowWidth - textView.getWidth());
                                    break;
                            }
                        }
                        break;
                    case BOTTOM:
                        // Without an arrow a BOTTOM caption is not moved at all.
                        if (arrowPosition != null) {
                            switch (arrowPosition) {
                                case BOTTOM_TEXT_LEFT:
                                    if (Utils.isArabicLocale()) {
                                        textView.setX((arrowX - (textPaddingScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView)) - textView.getWidth()));
                                    }
                                    else {
                                        textView.setX((arrowX + arrowWidth + (textPaddingScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_textView))));
                                    }
                                    // Half the caption's height above the point that lies one
                                    // arrow height below the hole, then lowered by the scaled
                                    // arrow padding.
                                    textView.setY((currentRect.bottom + height - textView.getHeight()/2) + (arrowPaddingScale*getResources().getDimension(R.dimen.onboarding_padding_arrow_button)));
                                    break;
                                default:
                                    if (textAlignment == TextViewAlignment.SCREEN_RIGHT_ALIGNED) {
                                            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                            DisplayMetrics metrics = new DisplayMetrics();
                                            windowManager.getDefaultDisplay().getMetrics(metrics);
                                            int left = metrics.widthPixels;
                                            // Right edge inset from the screen edge by the padding
                                            // dimension: a 1080 px screen, a 300 px caption and 40
                                            // px padding give x 740.
                                            textView.setX(left - textView.getWidth() - context.getResources().getDimension(R.dimen.onboarding_right_alignrd_padding));

                                            if(!textAlignmentOverride) {
                                                textView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
                                            }
                                            // re-setting the text forces a layout pass
                                            textView.setText(textView.getText());
                                    }
                                    else if(textAlignment == TextViewAlignment.CENTER) {
                                        textView.setX(getWidth()/2 - textView.getWidth()/2);
                                    }
                                    else if (textAlignment == TextViewAlignment.ARROW_CENTER) {
                                        textView.setX(arrowX + arrowWidth/2 - (textView.getWidth()*.5f));
                                    }
                                    else if (textAlignment == TextViewAlignment.ARROW_END) {
                                        float x = arrowX + arrowWidth - textView.getWidth();
                                        textView.setX(x);
                                    }
                                    else if (textAlignment == TextViewAlignment.ARROW_START) {
                                        // Pushed 30 px back to the right, so the caption overlaps
                                        // the arrow's start by that much.
                                        float x = arrowX - textView.getWidth() + 30;
                                        if(Utils.isRussianLocale()) {
                                            x = x + Utils.getDimension2(context, R.dimen.arrow_start_offset_ru);
                                        }
                                        textView.setX(x);
                                    }
                                    else {
                                        textView.setX(arrowX - textView.getWidth() + 30);
                                    }
                                    // Every case of this branch puts the caption below the arrow
                                    // by the scaled arrow padding.
                                    textView.setY(arrowY + arrowHeight + (arrowPaddingScale * getResources().getDimension(R.dimen.onboarding_padding_arrow_button)));
                                    // The Arabic locale replaces the x chosen by the alignment
                                    // cases.
                                    if(Utils.isArabicLocale()) {
                                        if(arrowPosition == ArrowPosition.BOTTOM_STRAIGHT) {
                                            textView.setX(arrowView.getX()+arrowView.getWidth() + (textPaddingScale*getResources().getDimension(R.dimen.onboarding_padding_arrow_textView)));
                                        }
                                        if(textAlignment == TextViewAlignment.SCREEN_RIGHT_ALIGNED) {
                                            textView.setX(arrowView.getX());
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                }
            }
            // Exactly 1 is the finished or static state: the arrow is made fully opaque, and the
            // caption too unless locked.
            if (animationProgress==1f)
            {
                // this is end of show animation..
                if (!animating)
                    currentRect=fromRect;
                if (!locked)
                    textView.setAlpha(1f);
                if (arrowView != null) {
                    arrowView.setAlpha(1f);
                }
            } else if (animationProgress<.2f)
            {
                // this is start of show animation..
                float alpha=(float) ((.2-animationProgress)/.2);
                // The old hole still anchors the arrow and caption while they fade out; this phase
                // ignores locked.
                currentRect=fromRect;
                // Fade-out: progress 0.1 gives alpha 0.5.
                textView.setAlpha(alpha);
                if (arrowView!=null) {
                    arrowView.setAlpha(alpha);
                }
            } else if (animationProgress<.8f)
            {
                // animation is in rects, show new text, and arrows..
                textView.setText(overlayText);
                textView.setAlpha(0f);
                if (arrowView != null)
                {
                    arrowView.setAlpha(0f);
                }
                if (nextArrowPosition!=arrowPosition) {
                    if (nextArrowPosition != null) {
                        // arrowPosition must be set before updateArrowImage, because a missing
                        // arrow is built by createArrow from this field; textAlignment changes
                        // only here, together with an arrow change.
                        arrowPosition = nextArrowPosition;
                        textAlignment = pendingAlignment;
                        updateArrowImage(nextArrowPosition);
                    } else {
                        arrowView = null;
                        arrowPosition = null;
                    }
                }
            } else if (animationProgress<1f)
            {
                if (!locked)
                {
                    // Fade-in: progress 0.9 gives alpha 0.5.
                    float alpha=(float) ((animationProgress-.8)/.2);
                    // From here on the arrow and caption follow the new hole.
                    currentRect=toRect;
                    textView.setAlpha(alpha);
                    if (arrowView!=null)
                    {
                        arrowView.setAlpha(alpha);
                    }
                }
            } else {
                if (!locked)
                {
                    textView.setAlpha(1f);
                    if (arrowView!=null)
                    {
                        arrowView.setAlpha(1f);
                    }
                }
            }
        }
    }


    /**
     * Builds the arrow first if there is none, clears its rotations and sets the image for the new
     * position. Width and height change only in the cases that set them; other cases keep the
     * previous arrow's size. TOP_STRAIGHT falls to the default and keeps the current image.
     */
    private void updateArrowImage(ArrowPosition arrowPosition) {
        if (arrowView == null) {
            createArrow();
        }
        arrowView.setRotation(0.0f);
        arrowView.setRotationX(0.0f);
        arrowView.setRotationY(0.0f);
        switch(arrowPosition) {
            case BOTTOM_DOWN:
                arrowView.setImageResource(R.drawable.arrow_bottom);
                break;
            case BOTTOM_TEXT_LEFT:
                arrowView.setImageResource(R.drawable.arrow_top);
                break;
            case DOWN_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_straight);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                arrowView.setRotation(180f);
                break;
            case TOP_LEFT:
                arrowView.setImageResource(R.drawable.arrow_down);
                break;
            case BOTTOM_RIGHT:
                arrowView.setImageResource(R.drawable.arrow_left);
                break;
            case BOTTOM_LEFT:
                arrowView.setImageResource(R.drawable.arrow_right);
                break;
            case BOTTOM_STRAIGHT:
                arrowView.setImageResource(R.drawable.arrow_top);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow5_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow5_height);
                // Flipped around its vertical axis, giving a mirrored arrow_top.
                arrowView.setRotationY(180f);
                break;
            case BOTTOM_LEFT1:
                arrowView.setImageResource(R.drawable.arrow_left);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow1_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow1_height);
                arrowView.setRotation(180.0f);
                break;
            case BOTTOM_LEFT2:
                arrowView.setImageResource(R.drawable.arrow_left1);
                arrowWidth = (int) context.getResources().getDimension(R.dimen.arrow7_width);
                arrowHeight = (int) context.getResources().getDimension(R.dimen.arrow7_height);
                arrowView.setRotation(180f);
                break;
            default:
                break;
        }

        arrowLayoutParams=new RelativeLayout.LayoutParams(
                arrowWidth,
                arrowHeight);
        // Position is unchanged here; layoutArrow places the arrow on the next applyBounds.
        arrowView.setLayoutParams(arrowLayoutParams);
    }

    /**
     * Holds the caption in place and keeps it from fading in; see the locked field.
     */
    public void setLocked(boolean locked) {
        this.locked=locked;
    }

    /**
     * Multipliers on the arrow-to-caption and caption padding dimensions; 1 uses each dimension as
     * is.
     */
    public void setTextPadding(float arrowPaddingScale, float textPaddingScale) {
        this.arrowPaddingScale=arrowPaddingScale;
        this.textPaddingScale=textPaddingScale;
    }

    /**
     * Rebuilds toRect around v the way startAnimation does, then pulls each edge in by its inset
     * (left and top added, right and bottom subtracted): edges at 100 and 200 with insets 10
     * become 110 and 190. targetRadius is kept. This matters only while an animation runs, since
     * each show replaces toRect and the end of an animation copies it into fromRect.
     */
    public void setTargetInsets(View v, int left, int top, int right, int bottom) {
        // this is to resize
        if (v==null)
            return;

        int[] position = new int[2];
        v.getLocationInWindow(position);

        updateTargetLocation(v);

        if(Utils.isArabicLocale() && (v != null)) {
            if(v.getId() == R.id.fab_menu_id) {
                position[0] = targetLocation[0];
            }
        }

        toRect = null;
        int width=v.getWidth();
        int height=v.getHeight();
        if (circular)
        {
            if (width == height)
            {
                toRect = new Rect((int) (position[0] - (scale - 1) * width / 2) + left, (int) (position[1] - (scale - 1) * height / 2) + top, (int) (position[0] + width * (1 + (scale - 1) / 2)) - right, (int) (position[1] + height * (1 + (scale - 1) / 2)) - bottom);
            } else if (width > height)
            {
                int inset = (width - height)/2;

                toRect = new Rect((int) ((position[0] + inset) - ((scale - 1) * height / 2)) + left, (int) (position[1] - (scale - 1) * height / 2) + top, (int) ((position[0] + (width - inset)) + ((scale - 1) / 2) * height) - right, (int) (position[1] + height * (1 + (scale - 1) / 2)) - bottom);
            } else {
                int inset = (height - width)/2;
                toRect = new Rect((int) (position[0] - (scale - 1) * width / 2) + left, (int) ((position[1] + inset) - (width * (scale - 1) / 2)) + top, (int) (position[0] + width * (1 + (scale - 1) / 2)) - right, (int) ((position[1] + inset) + width * (1 + (scale - 1) / 2)) - bottom);
            }
        } else {
            toRect = new Rect((int) (position[0] - (scale - 1) * width / 2) + left, (int) (position[1] - (scale - 1) * height / 2) + top, (int) (position[0] + width * (1 + (scale - 1) / 2)) - right, (int) (position[1] + height * (1 + (scale - 1) / 2)) - bottom);
        }
    }

    /**
     * Shrinks the shown hole at once, with no animation: animRect becomes fromRect pulled in by
     * the insets, and is applied and redrawn. In circular mode radius is reset to half of
     * fromRect's shorter side, which affects only the next animation, because cornerRadius is
     * unchanged. v must be non-null, and the next animation tick overwrites animRect.
     */
    public void setHighlightInsets(View v, int left, int top, int right, int bottom) {
        // this is to highlight
        int[] position = new int[2];
        v.getLocationInWindow(position);

        updateTargetLocation(v);

        if(Utils.isArabicLocale() && (v != null)) {
            if(v.getId() == R.id.fab_menu_id) {
                position[0] = targetLocation[0];
            }
        }

        animRect = new Rect(fromRect.left + left, fromRect.top + top, fromRect.right - right, fromRect.bottom - bottom);

        if (circular){
            radius = (fromRect.width() > fromRect.height())? fromRect.height()/2 : fromRect.width()/2;
        }

        applyBounds(animRect);
        invalidate();
    }

    /**
     * Refreshes the target location, places a new arrow once it has been measured, and re-runs
     * caption placement and fades. It then fills the whole view with backgroundColor and clears
     * clipRect with rounded corners; a 120 px square with cornerRadius 60 is cut as a circle.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (targetView!=null) {
            targetView.getLocationInWindow(targetLocation);
            updateTargetLocation(targetView);
        }

        if (arrowNeedsLayout) {
            arrowNeedsLayout=false;
            layoutArrow();
        }
        setUpView((float) animationProgress);
        canvas.drawColor(backgroundColor);
        path.reset();
        path.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CCW);
        canvas.drawPath(path, clearPaint);
    }

    /**
     * Starts a move to a new target with new text and a new arrow. Here only the request is
     * stored; setUpView swaps the text and arrow mid-animation and keeps any alignment from
     * setTextViewAlignment. A caption created here, when the constructor got no text, only has its
     * size set, so its color, typeface and alpha are TextView defaults.
     */
    public void show(long duration, View targetView, boolean circular, String overlayText, ArrowPosition arrowPosition, float scale) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }
        alignText();
        this.overlayText=overlayText;

        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        this.scale = scale;
        startAnimation(duration, targetView, circular);
    }

    /**
     * Replaces the receiver of taps inside the hole; with null, the target's callOnClick is used.
     */
    public void setOverlayClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Takes effect only when the next show also changes the arrow position, since setUpView copies
     * it together with the arrow.
     */
    public void setTextViewAlignment(TextViewAlignment alignment) {pendingAlignment = alignment;  }

    /**
     * Stores the flag only when a caption exists.
     */
    public void setTextViewCenter(boolean textCentered) {
        if (textView != null) {
            this.textCentered = textCentered;
        }
    }

    /**
     * Receiver for the skip button; without one the skip button does nothing.
     */
    public void setiCoachMarkOverlayInterface(CoachMarkSkipListener inter) {
        this.overlayListener = inter;
    }

    /**
     * Like show, but also sets the alignment that is applied at the arrow swap.
     */
    public void showWithAlignment(long duration, View targetView, boolean circular, String overlayText, ArrowPosition arrowPosition, float scale, TextViewAlignment alignment) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }
        alignText();
        this.overlayText=overlayText;

        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        pendingAlignment = alignment;
        this.scale = scale;
        startAnimation(duration, targetView, circular);
    }

    /**
     * Like showWithAlignment; alignmentOverride stays set for later shows and stops
     * SCREEN_RIGHT_ALIGNED captions from being forced to center alignment.
     */
    public void showWithAlignmentOverride(long duration, View targetView, boolean circular, String overlayText, ArrowPosition arrowPosition, float scale, TextViewAlignment alignment, boolean alignmentOverride) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }
        alignText();
        this.overlayText=overlayText;

        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        pendingAlignment = alignment;
        this.scale = scale;
        this.textAlignmentOverride = alignmentOverride;
        startAnimation(duration, targetView, circular);
    }

    /**
     * Also changes textPosition, which applies at once rather than at the mid-animation swap, so
     * the old caption is already placed by the new rule while it fades out. alignText is applied
     * only to a newly created caption.
     */
    public void showAtPosition(long duration, View targetView, boolean circular, String overlayText, TextViewPosition textPosition, ArrowPosition arrowPosition, float scale) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            alignText();
            addView(textView);
        }
        this.textPosition = textPosition;
        this.overlayText=overlayText;

        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        this.scale = scale;
        startAnimation(duration, targetView, circular);
    }

    /**
     * Combines showAtPosition and showWithAlignment: the new textPosition applies at once, and the
     * alignment applies at the arrow swap.
     */
    public void showAtPositionAligned(long duration, View targetView, boolean circular, String overlayText, TextViewPosition textPosition, ArrowPosition arrowPosition, float scale, TextViewAlignment alignment) {
        if (textView == null) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.coach_mark_text_size));
            addView(textView);
        }
        alignText();
        this.overlayText=overlayText;

        this.targetView = targetView;
        nextArrowPosition = arrowPosition;
        pendingAlignment = alignment;
        this.scale = scale;
        this.textPosition = textPosition;
        startAnimation(duration, targetView, circular);
    }

    /**
     * Cubic ease-in-out with t elapsed time, b start value, c change and d duration: the first
     * half speeds up and the second slows down. With b 0, c 1 and d 100, t 25 gives 0.0625 and t
     * 75 gives 0.9375.
     */
    public float easeInOutCubic(float t, float b, float c, float d)
    {
        t /= d/2;
        if (t < 1) return c/2*t*t*t + b;
        t -= 2;
        return c/2*(t*t*t + 2) + b;
    }

    /**
     * Maps progress from 0 to 1 onto the curve by scaling it up to arraySize and dividing it back
     * down, so the size cancels out: progress 0.5 with start 0 and end 1 gives 0.5. Negative
     * results are clamped to 0; there is no upper clamp.
     */
    public float easeValue(float progress, int start, int end, int arraySize) {
        float value = easeInOutCubic(progress*arraySize, start, end-start, arraySize);
        if(value < 0) value = 0;

        return value;
    }

}
