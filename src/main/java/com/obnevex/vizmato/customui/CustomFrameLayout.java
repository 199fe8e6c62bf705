/*
 * Slides a left settings pane and a right pane in and out with horizontal drags, while the top
 * bar, toolbar and landscape filter strip slide off screen as a pane opens and come back as it
 * closes. onInterceptTouchEvent decides whether to claim a gesture, onTouchEvent passes each
 * move's delta to dragLeftPane or dragRightPane, and on ACTION_UP the settle methods snap each
 * pane fully open or shut. Flags shared across events carry pane state from one call to the next.
 * The listener and scale detector must be set before touches or pane calls arrive, since several
 * paths use them without null checks. Pane changes are reported as pages 0, 1 and 2, and the right
 * pane starts and stops the CameraEffect preview.
 */
package com.obnevex.vizmato.customui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MotionEventCompat;

import app.audio2.CameraEffect;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

public class CustomFrameLayout extends FrameLayout implements View.OnClickListener {

    private RelativeLayout leftPane;
    private FrameLayout rightPane;
    private LinearLayout filterRootLandscape;
    private FrameLayout filterPortrait;
    private View overlay;
    private View topRoot;
    private Toolbar toolbar;

    /**
     * pendingX uses Float.MAX_VALUE to mean that no deferred left-pane position is waiting. downX
     * is the raw X at ACTION_DOWN, and lastX is the X of the previous move, so each drag call gets
     * only that step's delta.
     */
    private float leftPaneWidth, pendingX = Float.MAX_VALUE, downX, lastX;
    /**
     * leftSettling and rightSettling are set when a drag snaps a pane closed and are cleared on
     * the next ACTION_DOWN; until then they keep the other pane from taking the rest of the
     * gesture. rightPaneLatched records that the right pane last settled open, which changes its
     * snap threshold.
     */
    private boolean leftPaneOpen, rightPaneOpen, animating, tracking, firstMove,
            dragStarted, scaling, lockLayout, touchInsideFilter = false,
            consumeTouches = false, leftSettling, rightSettling, rightPaneLatched;

    private int touchSlop;
    private Context context;
    private DisplayMetrics displayMetrics;
    private PaneChangesListener paneChangesListener;
    private ScaleGestureDetector scaleDetector;
    private CameraEffect previewCallback;
    private InstantActionRecyclerView interceptView;
    private int overlayColor;
    /**
     * True only while the right pane has started the preview; stop() is called only when this is
     * set.
     */
    private boolean openRightPane = false;

    public interface PaneChangesListener {
        void onPaneOpened(boolean status);
        void onPageChanged(int position);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        displayMetrics = Utils.getDisplayMetrics2(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.context = context;
        overlayColor = Utils.getColor(context, R.color.record_overlay);
    }

    // direction: 0 = top view, 1 = bottom view, 4 = right view
    private void slideView(final View view, int direction, int duration) {
        // Animated slides lay the view out again when they finish; immediate moves skip this.
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                view.requestLayout();
            }
        };
        int endY;
        if (direction == 0) {
            //slide top
            if (duration > 0) {
                view.animate()
                        .y(0)
                        .setDuration(duration)
                        .withEndAction(action)
                        .start();
            } else {
                view.setY(0);
            }
        } else if (direction == 1) {
            //slide bottom
            endY = displayMetrics.heightPixels - view.getHeight();
            // For a bottom view, endY rests its bottom edge on the screen bottom, e.g. screen
            // height 1920 and view height 300 give y 1620.
            if (duration > 0) {
                view.animate()
                        .y(endY)
                        .setDuration(duration)
                        .withEndAction(action)
                        .start();
            } else
                view.setY(endY);
        } else if (direction == 4) {
            //slide right
            try {
                // Only this branch catches a NullPointerException, which is logged instead of
                // thrown.
                if (duration > 0) {
                    view.animate()
                            .x(0)
                            .setDuration(duration)
                            .withEndAction(action)
                            .start();
                } else
                    view.setX(0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a drag delta measured against one pane's width into a proportional move of another
     * view along its own height or width, clamped between shown and hidden. Example, direction 1:
     * height 300, width 600, deltaX -30 gives a shift of -15, so y grows by 15 and the view sinks
     * toward the screen bottom.
     */
    private void moveView(float deltaX, int width, View view, int direction) {
        float newX;
        // Top view: y stays between -height (fully above the screen) and 0 (shown).
        if (direction == 0) {
            //vertical
            newX = (view.getHeight() * (deltaX)) / width;
            newX = view.getY() + newX;
            if (newX < -view.getHeight())
                newX = -view.getHeight();
            else if (newX > 0)
                newX = 0;
            view.setY(newX);
        } else if (direction == 1) {
            //vertical
            newX = (view.getHeight() * (deltaX)) / width;
            newX = view.getY() - newX;
            if (newX > displayMetrics.heightPixels)
                newX = displayMetrics.heightPixels;
            else if (newX < displayMetrics.heightPixels - view.getHeight())
                newX = displayMetrics.heightPixels - view.getHeight();
            view.setY(newX);
        } else if (direction == 4) {
            //horizontal
            newX = (view.getWidth() * deltaX) / width;
            newX = view.getX() - newX;
            if (newX > view.getWidth() + view.getPaddingStart() + view.getPaddingEnd())
                newX = view.getWidth() + view.getPaddingStart() + view.getPaddingEnd();
            else if (newX < 0)
                newX = 0;
            view.setX(newX);
        }
    }

    /**
     * The left pane sits at x -leftPaneWidth when closed and 0 when open, so a positive deltaX
     * opens it. Inside that range the pane follows the finger; overshooting either end snaps it
     * fully open or fully closed.
     */
    private void dragLeftPane(float deltaX) {
        float newX = leftPane.getX() + deltaX;

        if (newX <= 0 && newX >= -leftPaneWidth) {
            //sliding
            leftPaneOpen = true;
            leftPane.setX(newX);
            // The delta is negated so that opening the left pane pushes the bars away in the same
            // way that opening the right pane does.
            moveView(-deltaX, leftPane.getWidth(), topRoot, 1);
            moveView(-deltaX, leftPane.getWidth(), toolbar, 0);
            moveView(-deltaX, leftPane.getWidth(), filterRootLandscape, 0);
        } else if (newX > 0) {
            //Open completed
            overlay.setBackgroundColor(overlayColor);
            slideViewOut(topRoot, 1, 200);
            slideViewOut(toolbar, 0, 200);
            slideViewOut(filterRootLandscape, 0, 200);
            leftPaneOpen = true;
            leftPane.setX(0);
        } else {
            //Close completed
            slideView(topRoot, 1, 200);
            slideView(toolbar, 0, 200);
            slideView(filterRootLandscape, 0, 200);
            overlay.setBackgroundColor(Color.TRANSPARENT);
            overlay.setClickable(false);
            leftPaneOpen = false;
            leftSettling = true;
            newX = -leftPaneWidth;
            leftPane.setX(newX);
            // If animateLeftPaneX is still running, its end action would move the pane to the
            // animation's target, so the closed position is stored to be applied again at that
            // point.
            if (animating) {
                pendingX = -leftPaneWidth;
            }
        }
        if (previewCallback != null)
            previewCallback.setPreview(rightPaneOpen);
    }

    /**
     * The right pane sits at x widthPixels when closed and 0 when open, so a negative deltaX
     * (finger moving left) opens it.
     */
    private void dragRightPane(float deltaX) {
        float newX = rightPane.getX() + deltaX;

        if (newX >= 0 && newX <= displayMetrics.widthPixels) {
            //slide
            rightPaneOpen = true;
            rightPane.setX(newX);
            moveView(deltaX, rightPane.getWidth(), topRoot, 1);
            moveView(deltaX, rightPane.getWidth(), toolbar, 0);
            moveView(deltaX, rightPane.getWidth(), filterRootLandscape, 0);

            // Dragging a pane that was settled open stops the preview; settleRightPane starts it
            // again if the pane stays open.
            if (previewCallback != null && openRightPane) {
                previewCallback.stop();
            }

            openRightPane = false;
        } else if (newX < 0) {
            slideViewOut(topRoot, 1, 200);
            slideViewOut(toolbar, 0, 200);
            slideViewOut(filterRootLandscape, 0, 200);
            rightPaneOpen = true;
            rightPane.setX(0);
            settleRightPane();
        } else {
            rightSettling = true;
            slideView(topRoot, 1, 200);
            slideView(toolbar, 0, 200);
            slideView(filterRootLandscape, 0, 200);
            openRightPane = false;
            rightPaneOpen = false;
            newX = displayMetrics.widthPixels;
            rightPane.setX(newX);
        }
        if (previewCallback != null)
            previewCallback.setPreview(rightPaneOpen);
    }

    /**
     * Runs a 200 ms move. animating is true from start to end; at the end, a position left in
     * pendingX by dragLeftPane replaces the target, and the sentinel is restored.
     */
    private void animateLeftPaneX(float x) {
        leftPane.animate()
                .x(x)
                .setDuration(200)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        animating = true;
                    }
                })
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animating = false;
                        if (pendingX != Float.MAX_VALUE) {
                            leftPane.setX(pendingX);
                            pendingX = Float.MAX_VALUE;
                        }
                    }
                })
                .start();
    }

    private void moveLeftPaneTo(float x) {
        leftPane.animate()
                .x(x)
                .setDuration(0)
                .start();
    }

    /**
     * Any positive duration animates over 200 ms. For example, peekRightPane passes 400 and still
     * gets 200 ms; zero jumps at once.
     */
    private void moveRightPaneTo(float x, int duration) {
        if (duration > 0) {
            rightPane.animate()
                    .x(x)
                    .setDuration(200)
                    .start();
        } else
            rightPane.setX(x);
    }

    /**
     * Always animates over 200 ms, whatever duration is passed. Top views end fully above the
     * screen, and bottom views end at heightPixels, just below it.
     */
    private void slideViewOut(View view, int direction, int duration) {
        int endY;
        if (direction == 0) {
            //slide top
            endY = -view.getHeight();
            view.animate()
                    .y(endY)
                    .setDuration(200)
                    .start();
        } else if (direction == 1) {
            //slide bottom
            endY = displayMetrics.heightPixels;
            view.animate()
                    .y(endY)
                    .setDuration(200)
                    .start();
        } else if (direction == 4) {
            //slide right
            view.animate()
                    .x(view.getWidth() + view.getPaddingStart() + view.getPaddingEnd())
                    .setDuration(200)
                    .start();
        }
    }

    /**
     * Used by an overlay tap. It reports page 1 before the null check on the listener, so the
     * listener must already be set.
     */
    private void closeLeftPane() {
        paneChangesListener.onPageChanged(1);
        animateLeftPaneX(-leftPaneWidth);
        leftPaneOpen = false;
        overlay.setBackgroundColor(Color.TRANSPARENT);
        overlay.setClickable(false);
        slideView(topRoot, 1, 200);
        slideView(toolbar, 0, 200);
        slideView(filterRootLandscape, 0, 200);
        if (paneChangesListener != null)
            paneChangesListener.onPaneOpened(false);
    }

    /**
     * Snaps to the nearer end using a halfway threshold. With leftPaneWidth 400, x -250 is below
     * -200 and closes; x -150 opens. When open, the overlay is tinted and made clickable so that a
     * tap closes the pane through onClick.
     */
    private void settleLeftPane() {
        float finalX = leftPane.getX();
        if (finalX < -leftPaneWidth / 2) {
            animateLeftPaneX(-leftPaneWidth);
            leftPaneOpen = false;
            overlay.setBackgroundColor(Color.TRANSPARENT);
            overlay.setClickable(false);
            slideView(topRoot, 1, 200);
            slideView(toolbar, 0, 200);
            slideView(filterRootLandscape, 0, 200);
            paneChangesListener.onPageChanged(1);
        } else {
            animateLeftPaneX(0);
            leftPaneOpen = true;
            overlay.setBackgroundColor(overlayColor);

            slideViewOut(topRoot, 1, 200);
            slideViewOut(toolbar, 0, 200);
            slideViewOut(filterRootLandscape, 0, 200);

            overlay.setClickable(true);
            paneChangesListener.onPageChanged(0);
        }
        if (previewCallback != null)
            previewCallback.setPreview(rightPaneOpen);
        if (paneChangesListener != null)
            paneChangesListener.onPaneOpened(leftPaneOpen);
    }

    /**
     * Uses hysteresis so that a quarter-width drag changes state either way. With width 1080, a
     * closed pane opens if it ends below 810, and a latched open pane stays open only at 270 or
     * less. This runs on every ACTION_UP, so after a left-pane-only gesture the parked pane (x
     * 1080) takes the closed branch.
     */
    private void settleRightPane() {
        float finalX = rightPane.getX();
        boolean open;

        if (rightPaneLatched)
            open = finalX <= displayMetrics.widthPixels * 0.25f;
        else
            open = finalX < displayMetrics.widthPixels * 0.75f;

        if (open) {
            rightPaneLatched = true;
            rightPaneOpen = true;
            openRightPane = true;
            finalX = 0;

            slideViewOut(topRoot, 1, 200);
            slideViewOut(toolbar, 0, 200);
            slideViewOut(filterRootLandscape, 0, 200);
        } else {
            finalX = displayMetrics.widthPixels;
            rightPaneOpen = false;
            rightPaneLatched = false;
            openRightPane = false;

            slideView(topRoot, 1, 200);
            slideView(toolbar, 0, 200);
            slideView(filterRootLandscape, 0, 200);
            paneChangesListener.onPageChanged(1);
        }

        moveRightPaneTo(finalX, 200);
        if (previewCallback != null) {
            previewCallback.setPreview(rightPaneOpen);
            // Page 2 is reported only when a preview callback is set.
            if (openRightPane) {
                paneChangesListener.onPageChanged(2);
                previewCallback.start();
            } else {
                previewCallback.stop();
            }
        }
        if (paneChangesListener != null)
            paneChangesListener.onPaneOpened(rightPaneOpen);
    }

    /**
     * Closes the right pane without animation, moves the bars back at once and clears all three
     * right-pane flags.
     */
    public void closeRightPaneInstant() {
        paneChangesListener.onPageChanged(1);
        moveRightPaneTo(displayMetrics.widthPixels, 0);
        slideView(topRoot, 1, 0);
        slideView(toolbar, 0, 0);
        slideView(filterRootLandscape, 0, 0);

        if (previewCallback != null && openRightPane) {
            previewCallback.stop();
        }

        rightPaneLatched = false;
        openRightPane = false;
        rightPaneOpen = false;
        if (previewCallback != null)
            previewCallback.setPreview(false);
        if (paneChangesListener != null)
            paneChangesListener.onPaneOpened(false);

        requestLayout();
        forceLayout();
        invalidate();
    }

    /**
     * Places the pane with a zero-length animation instead of setX, and does not touch pendingX.
     */
    public void closeLeftPaneInstant() {
        paneChangesListener.onPageChanged(1);
        moveLeftPaneTo(-leftPaneWidth);
        leftPaneOpen = false;
        overlay.setBackgroundColor(Color.TRANSPARENT);
        overlay.setClickable(false);
        slideView(topRoot, 1, 0);
        slideView(toolbar, 0, 0);
        slideView(filterRootLandscape, 0, 0);
        if (paneChangesListener != null)
            paneChangesListener.onPaneOpened(false);

    }

    /**
     * Unlike closeLeftPane, the pane animates while the bars jump back at once.
     */
    public void collapseLeftPane() {
        paneChangesListener.onPageChanged(1);
        animateLeftPaneX(-leftPaneWidth);
        leftPaneOpen = false;
        overlay.setBackgroundColor(Color.TRANSPARENT);
        overlay.setClickable(false);
        slideView(topRoot, 1, 0);
        slideView(toolbar, 0, 0);
        slideView(filterRootLandscape, 0, 0);
        if (paneChangesListener != null)
            paneChangesListener.onPaneOpened(false);

    }

    public boolean isLeftPaneOpen() {
        return leftPaneOpen;
    }

    public boolean isRightPaneLatched() {
        return rightPaneLatched;
    }

    public void closeRightPane() {
        paneChangesListener.onPageChanged(1);
        moveRightPaneTo(displayMetrics.widthPixels, 200);
        slideView(topRoot, 1, 200);
        slideView(toolbar, 0, 200);
        slideView(filterRootLandscape, 0, 200);

        if (previewCallback != null && openRightPane) {
            previewCallback.stop();
        }

        rightPaneLatched = false;
        rightPaneOpen = false;
        if (previewCallback != null)
            previewCallback.setPreview(false);
        if (paneChangesListener != null)
            paneChangesListener.onPaneOpened(false);

        requestLayout();
        forceLayout();
        invalidate();
    }

    /**
     * Drops references to the context, metrics and child views. peekRightPane's end action checks
     * displayMetrics for null, so a peek that finishes after this does nothing.
     */
    public void release() {
        context = null;
        displayMetrics = null;
        leftPane = null;
        rightPane = null;
        overlay = null;
        toolbar = null;
        filterRootLandscape = null;
        filterPortrait = null;
    }

    /**
     * Opens with latched state and starts the preview, slides the pane to half the screen width
     * over 400 ms (e.g. x 540 for width 1080), then closes it again in the end action with the
     * same steps as closeRightPaneInstant, except that the pane animates back.
     */
    public void peekRightPane() {
        paneChangesListener.onPageChanged(2);
        slideViewOut(topRoot, 1, 200);
        slideViewOut(toolbar, 0, 200);
        slideViewOut(filterRootLandscape, 0, 200);
        rightPaneLatched = true;
        openRightPane = true;
        rightPaneOpen = true;
        if (previewCallback != null) {
            previewCallback.setPreview(true);
            if (openRightPane) {
                previewCallback.start();
            }
        }
        if (paneChangesListener != null)
            paneChangesListener.onPaneOpened(true);
        requestLayout();
        forceLayout();
        invalidate();

        rightPane.animate()
                .x(displayMetrics.widthPixels / 2)
                .setDuration(400)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (displayMetrics != null) {
                            paneChangesListener.onPageChanged(1);
                            moveRightPaneTo(displayMetrics.widthPixels, 400);
                            slideView(topRoot, 1, 0);
                            slideView(toolbar, 0, 0);
                            slideView(filterRootLandscape, 0, 0);

                            if (previewCallback != null && openRightPane) {
                                previewCallback.stop();
                            }

                            rightPaneLatched = false;
                            openRightPane = false;
                            rightPaneOpen = false;
                            if (previewCallback != null)
                                previewCallback.setPreview(false);
                            if (paneChangesListener != null)
                                paneChangesListener.onPaneOpened(false);

                            requestLayout();
                            forceLayout();
                            invalidate();
                        }
                    }
                })
                .start();
    }

    public void openRightPane() {
        paneChangesListener.onPageChanged(2);
        moveRightPaneTo(0, 200);
        slideViewOut(topRoot, 1, 200);
        slideViewOut(toolbar, 0, 200);
        slideViewOut(filterRootLandscape, 0, 200);
        rightPaneLatched = true;
        openRightPane = true;
        rightPaneOpen = true;
        if (previewCallback != null) {
            previewCallback.setPreview(true);
            if (openRightPane) {
                previewCallback.start();
            }
        }
        if (paneChangesListener != null)
            paneChangesListener.onPaneOpened(true);
        requestLayout();
        forceLayout();
        invalidate();
    }

    /**
     * Swallows the current gesture. onTouchEvent clears the flag on ACTION_UP, and the next
     * ACTION_DOWN in onInterceptTouchEvent clears it too.
     */
    public void suppressTouches() {
        this.consumeTouches = true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pane_overlay && leftPaneOpen) {
            closeLeftPane();
        }
    }

    @Override
    protected void onFinishInflate() {
        // The child views must exist in the inflated layout; the right pane is parked just past
        // the right edge, and the overlay ignores taps until the left pane opens.
        leftPane = (RelativeLayout) findViewById(R.id.left_pane);
        rightPane = (FrameLayout) findViewById(R.id.right_pane);
        filterRootLandscape = (LinearLayout) findViewById(R.id.filter_root_landscape);
        filterPortrait = (FrameLayout) findViewById(R.id.filter_parent_portrait);
        rightPane.setX(displayMetrics.widthPixels);
        overlay = findViewById(R.id.pane_overlay);
        overlay.setOnClickListener(this);
        overlay.setClickable(false);

        topRoot = findViewById(R.id.top_root_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        leftPaneWidth = getResources().getDimension(R.dimen.camera_setting_layout);
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);

        // A new gesture clears the suppression and settling flags left by the previous one.
        if (action == MotionEvent.ACTION_DOWN) {
            consumeTouches = false;
            leftSettling = false;
            rightSettling = false;
        }

        // Up and cancel are never intercepted. Each per-gesture flag is reset here, so the
        // ACTION_UP case in the switch below is not reached.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            touchInsideFilter = false;
            dragStarted = false;
            scaling = false;
            return false;
        }

        // The scale detector sees events only while both panes are closed; a suppressed gesture
        // then goes to the children.
        if (!(rightPaneOpen || leftPaneOpen)) {
            scaleDetector.onTouchEvent(event);
            if (consumeTouches)
                return false;
        }

        if (interceptView != null && interceptView.isTouching()) {
            return false;
        }

        if (scaling) {
            return false;
        }

        if (consumeTouches) {
            return true;
        }

        // On tablets with no pane open, a gesture that begins inside the filter strip (checked in
        // raw screen coordinates) stays with the children until it ends, through
        // touchInsideFilter.
        if (getResources().getBoolean(R.bool.isTablet)) {
            if (!(rightPaneOpen || leftPaneOpen)) {
                ViewGroup filterView;
                if (Utils.isLandscapeOrPortrait(DZDazzleApplication.getDeviceAngle())) {
                    filterView = filterRootLandscape;
                } else {
                    filterView = filterPortrait;
                }
                int[] location = new int[2];
                filterView.getLocationInWindow(location);
                Rect rect = new Rect(location[0], location[1], location[0] + filterView.getWidth(), location[1] + filterView.getHeight());
                if (rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    touchInsideFilter = true;
                    return false;
                } else if (touchInsideFilter) {
                    return false;
                }
            }
        }

        // On all devices, touches inside the current filter view or the top root area are left to
        // the children; these checks compare view-local event coordinates with window positions.
        if (Utils.isLandscapeOrPortrait(DZDazzleApplication.getDeviceAngle())) {
            int[] location = new int[2];
            filterRootLandscape.getLocationInWindow(location);
            Rect rect = new Rect(location[0], location[1], location[0] + filterRootLandscape.getWidth(), location[1] + filterRootLandscape.getHeight());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        } else {
            int[] location = new int[2];
            filterPortrait.getLocationInWindow(location);
            Rect rect = new Rect(location[0], location[1], location[0] + filterPortrait.getWidth(), location[1] + filterPortrait.getHeight());
            if (rect.contains((int) event.getX(), (int) event.getY())) {
                return false;
            }
        }

        int[] pos = new int[2];
        topRoot.getLocationInWindow(pos);
        Rect rect = new Rect(pos[0], pos[1], pos[0] + topRoot.getWidth(), pos[1] + topRoot.getHeight());
        if (rect.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }

        switch (action) {
            case MotionEvent.ACTION_UP:
                tracking = false;
                break;

            case MotionEvent.ACTION_DOWN:
                scaling = false;
                downX = event.getRawX();
                firstMove = true;
                dragStarted = false;
                tracking = true;
                break;

            case MotionEvent.ACTION_MOVE:
                if (!tracking)
                    return false;
                if (touchInsideFilter)
                    return false;
                if (dragStarted)
                    return true;

                // A drag is claimed once horizontal raw travel passes the touch slop. For example,
                // with slop 24, a down at 100 and a move at 130 gives 30, and the gesture is
                // intercepted.
                if (Math.abs(event.getRawX() - downX) > touchSlop) {
                    dragStarted = true;
                    return true;
                }

                break;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked or suppressed, events are declined, except that a suppressed gesture
        // consumes its ACTION_UP and clears the flag.
        if (lockLayout || consumeTouches) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (consumeTouches) {
                    consumeTouches = false;
                    return true;
                }
            }
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The first move measures from the down position that onInterceptTouchEvent
                // recorded.
                if (firstMove) {
                    lastX = downX;
                    firstMove = false;
                }
                float deltaX;
                float newX = event.getX();
                // Rightward moves close an open right pane, otherwise open the left pane. Leftward
                // moves close an open left pane, otherwise open the right pane. The settling flags
                // stop a pane that has just closed from passing the rest of the gesture to the
                // other pane.
                if (newX > lastX) {
                    deltaX = newX - lastX;

                    if (rightPaneOpen && !leftSettling) {
                        rightSettling = false;
                        dragRightPane(deltaX);
                    } else if (!rightSettling) {
                        leftSettling = false;
                        dragLeftPane(deltaX);
                    }
                } else {
                    deltaX = newX - lastX;
                    if (leftPaneOpen && !rightSettling) {
                        leftSettling = false;
                        dragLeftPane(deltaX);
                    } else if (!leftSettling) {
                        rightSettling = false;
                        dragRightPane(deltaX);
                    }
                }
                lastX = newX;
                break;
            case MotionEvent.ACTION_UP:
                // The right pane settles on every release; the left pane settles only if it is
                // open or was dragged.
                settleRightPane();
                if (leftPaneOpen) {
                    settleLeftPane();
                }
                return false;
        }
        invalidate();
        return true;
    }

    public void setInterceptIAView(InstantActionRecyclerView interceptIAView) {
        this.interceptView = interceptIAView;
    }

    public void setLockLayout(boolean lockLayout) {
        this.lockLayout = lockLayout;
    }

    public void setPaneChangesListener(PaneChangesListener paneChangesListener) {
        this.paneChangesListener = paneChangesListener;
    }

    /**
     * Syncs the preview with the right pane's state at once, so the callback must not be null.
     */
    public void setPreviewCallback(CameraEffect previewCallback) {
        this.previewCallback = previewCallback;
        previewCallback.setPreview(rightPaneOpen);
    }

    /**
     * While true, onInterceptTouchEvent leaves events to the children until an up or cancel resets
     * it.
     */
    public void setScale(boolean scale) {
        this.scaling = scale;
    }

    /**
     * Uses the context stored by the constructor. It must be called before a touch reaches
     * onInterceptTouchEvent while both panes are closed.
     */
    public void setScaleDetector(ScaleGestureDetector.OnScaleGestureListener scaleListener) {
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
    }

}
