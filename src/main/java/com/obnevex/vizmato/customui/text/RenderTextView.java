/*
 * Wraps a single RenderEditText in a transparent frame and turns touches on it into moves, pinch
 * resizes and edit-mode changes. onInterceptTouchEvent decides whether a touch belongs to the
 * text. onTouchEvent then feeds every event to the scale detector and, outside a pinch, to the
 * gesture detector, whose callbacks move, select or start editing the text and report through the
 * position and change listeners. A global layout listener watches the visible window frame to
 * notice the soft keyboard. It stretches the view while the keyboard is open and restores it when
 * the keyboard closes. A RotatedRect built at first layout keeps the text's rotated on-screen
 * corners, which serve hit tests and the start coordinates.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.timeline.TextData;

import com.obnevex.vizmato.R;

import java.util.Arrays;

/**
 * Displays the text bound to it, and allows entry of new text.
 * Accepts touch events and manages a correlated {@link RenderEditText} instance, to create
 * a seamless text editor.
 */

public class RenderTextView extends FrameLayout {

    private RenderEditText editor;
    private TextChangeListener textChangeListener;
    private PositionListener positionListener;
    private KeyboardListener keyboardListener;

    /**
     * Set when a pinch begins and cleared on ACTION_UP. While it is set, events skip the gesture
     * detector, so a pinch is not read as a drag.
     */
    private boolean scaling = false;
    /**
     * Edit mode turns off dragging and scaling and sends touches straight to the editor.
     */
    private boolean editing = false;
    /**
     * Keyboard state as seen by the layout listener, so that each open and each close is handled
     * once.
     */
    private boolean keyboardOpen = false;
    private boolean justEdited = false;
    /**
     * Selection state: the first tap on the text sets it, and a later tap or double tap on the
     * text enters edit mode.
     */
    private boolean textActivated = false;
    /**
     * Set by a down on the text and cleared on ACTION_UP; onScroll drags only while it is set.
     */
    private boolean touchHeld = false;
    /**
     * While true, a down on the text is not intercepted unless lines are drawn or editing is on.
     */
    private boolean playing = false;
    /**
     * The last intercept decision; onTouchEvent ignores events unless it is true.
     */
    private boolean intercepting = false;
    /**
     * Set in onDown and cleared by the first scroll, so textMoved fires once per drag.
     */
    private boolean touchDown = false;

    /**
     * Resting Y of this view; expandForKeyboard moves the view to 0, and leaving edit mode puts it
     * back here.
     */
    private float baseY;
    private int bottomMargin;

    /**
     * Reused screen-space bounds of the editor, handed to the RotatedRect on each position or
     * rotation update.
     */
    private RectF bounds;
    private int[] screenLocation = new int[2];
    /**
     * Null until the first onLayout, so hit tests fail and getStartX and getStartY cannot be used
     * before then.
     */
    private RotatedRect rotatedRect;

    private ScaleGestureDetector scaleDetector;
    private android.view.GestureDetector gestureDetector;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        private Rect windowRect = new Rect();

        @Override
        public void onGlobalLayout() {
            getWindowVisibleDisplayFrame(windowRect);
            int screenHeight = getRootView().getHeight();
            // The part of the root view below the visible frame is taken as the keyboard height,
            // and more than 15% counts as open. For example, a 2000 px root with visible bottom
            // 1400 gives 0.3 (open), while a visible bottom of 1950 gives 0.025 (closed).
            int keyboardHeight = screenHeight - windowRect.bottom;
            double visibleProportion = ((double) keyboardHeight) / screenHeight;

            if (visibleProportion > 0.15d) {
                if (!keyboardOpen) {
                    keyboardOpen = true;
                    expandForKeyboard();
                    if(keyboardListener != null) {
                        keyboardListener.onKeyboardOpened();
                    }
                }
            } else {
                if (keyboardOpen) {
                    // If the keyboard is dismissed while the editor is still editing, the editor's
                    // edit mode is ended before the layout is reset.
                    if (editor.isEditing()) {
                        editor.setEditing(false, true);
                    }
                    resetLayout();
                    if(keyboardListener != null) {
                        keyboardListener.onKeyboardClosed();
                    }
                }
                if (justEdited) {
                    justEdited = false;
                }
            }
        }
    };

    /**
     * Clears keyboardOpen before calling setEditing(false), so that call does not try to hide a
     * keyboard that is already gone. The view returns to the editor's maximum size with no bottom
     * margin, and the editor stays disabled.
     */
    private void resetLayout() {
        keyboardOpen = false;
        setLayoutSize(editor.getMaximumWidth(), editor.getMaximumHeight(), 0);
        setEditing(false);
        editor.setEnabled(false);
        editor.setWaitingForUpdate(true);
    }

    /**
     * Moves the view to the top and stretches it to the parent's height, less bottomMargin, while
     * the keyboard is up. editing is set directly rather than through setEditing, so no second
     * request to show the keyboard is made.
     */
    private void expandForKeyboard() {
        keyboardOpen = true;
        setY(0);
        setLayoutSize(editor.getMaximumWidth(), LayoutParams.MATCH_PARENT, bottomMargin);
        editor.setEnabled(true);
        editor.refreshText();
        editing = true;
    }

    /**
     * Enables and focuses the editor before asking for soft input, because the input method serves
     * the focused view. Any failure is ignored and the keyboard stays closed.
     */
    private void showKeyboard() {
        try {
            editor.setEnabled(true);
            editor.requestFocus();
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored) {

        }
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            touchDown = true;
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap on text that is already selected, while lines are drawn, opens edit mode. Any
            // other tap on the text only selects it, and a tap elsewhere clears the selection and
            // hides the position guides.
            if (hitTest(e)) {
                //single tap on text enters edit-mode
                if (isDrawLines() && textActivated) {
                    textActivated = false;
                    positionListener.onVisible(false);
                    setEditing(true);
                    centerInParent();
                    return true;
                }

                textActivated = true;

            } else {
                positionListener.onVisible(false);
                textActivated = false;
            }

            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap edits only text that was already selected; otherwise it just clears the
            // selection.
            if (textActivated) {
                if (hitTest(e)) {
                    textActivated = false;
                    positionListener.onVisible(false);
                    setEditing(true);
                    centerInParent();
                    return true;
                }
                textActivated = false;
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // No dragging while editing, so the event is left unhandled.
            if (editing) {
                return false;
            }

            // Drags only with one finger, after a down on the text and outside a pinch. The target
            // is the second event's point in this view's coordinates.
            if (touchHeld && !scaling && e2.getPointerCount() == 1) {

                if (!textActivated) {
                    textActivated = true;
                }

                float newX = e2.getX(), newY = e2.getY();

                if (touchDown) {
                    textChangeListener.textMoved();
                    touchDown = false;
                }

                dragTo(newX, newY);

            } else if (!touchHeld && e2.getPointerCount() == 1) {
                positionListener.onVisible(false);
            }

            return true;
        }
    };


    public RenderTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Builds the editor and both detectors, adds the editor centred, and starts watching layouts
     * for the keyboard.
     */
    public RenderTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        editor = new RenderEditText(getContext());
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning false while editing stops the detector from starting a pinch.
                if (editing) { return false; }
                textChangeListener.textScaled();
                scaling = true;
                positionListener.onVisible(true);
                // getScaleFactor is the change since the previous scale event, so the size moves
                // by the factor's excess over 1, times 100. For example, 1.03 adds 3 and 0.98
                // subtracts 2.
                changeTextSize((detector.getScaleFactor() - 1) * 100);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (editing) { return false; }
                changeTextSize((detector.getScaleFactor() - 1) * 100);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                editor.reapplyPosition();
            }
        });

        // Quick scale is off, so a double tap followed by a drag is not read as a pinch.
        scaleDetector.setQuickScaleEnabled(false);
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(editor, params);

        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        Resources resources = getResources();
        // The cast applies to the dimension before doubling, so 48.7 px becomes 48 and the margin
        // becomes 96.
        bottomMargin = (int) resources.getDimension(R.dimen.text_mode_bar_height) * 2;

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * onModified fires on each size, drag or rotation change made here; textScaled and textMoved
     * fire once, at the start of a pinch or a drag.
     */
    public interface TextChangeListener {
        void onModified();
        void textScaled();
        void textMoved();
    }

    /**
     * Receives the editor's box in parent coordinates, its rotation, and whether the position
     * guides should show.
     */
    public interface PositionListener {
        void onNewPosition(float x, float y, float w, float h);
        void onRotation(float rotation);
        void onVisible(boolean visible);
    }

    public interface KeyboardListener {
        void onKeyboardOpened();
        void onKeyboardClosed();
    }

    /**
     * Stops keyboard tracking; exceptions from the observer are ignored.
     */
    public void removeLayoutListener() {
        try {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        } catch (Exception ignored) {

        }
    }

    public void centerInParent() {
        editor.centerInParent();
    }

    public void clearText() {
        editor.clearText();
    }

    public void resetTextSize() {
        editor.resetTextSize();
    }

    /**
     * Adds delta to the current scaled size; this method applies no clamp.
     */
    public void changeTextSize(float delta) {
        if(textChangeListener != null) { textChangeListener.onModified(); }
        setTextSize(editor.getScaledTextSize() + delta);
        notifyPositionChanged();
    }

    /**
     * Casts to RelativeLayout.LayoutParams, so the view must sit in a RelativeLayout or the cast
     * throws ClassCastException.
     */
    public void setLayoutSize(int width, int height, int bottom) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = width;
        params.height = height;
        params.bottomMargin = bottom;
        setLayoutParams(params);
        requestLayout();
    }

    /**
     * x and y are in this view's coordinates and are passed to the editor unchanged; listeners
     * hear of the change before the move and get the new box after it.
     */
    public void dragTo(float x, float y) {
        if(textChangeListener != null) { textChangeListener.onModified(); }
        editor.positionAt(x, y);
        notifyPositionChanged();
    }

    /**
     * Stores y as the position restored when editing ends, and applies it at once.
     */
    public void setBaseY(float y, float h) {
        this.baseY = y;
        setY(y);
    }

    /**
     * Reports the editor box offset by this view's left and Y, where Y includes any setY
     * translation. It then rebuilds the rotated hit area from the editor's on-screen location,
     * once first layout has created it. positionListener must be set before any move.
     */
    public void notifyPositionChanged() {
        positionListener.onNewPosition(editor.getX() + getLeft(), editor.getY() + getY(), editor.getWidth(), editor.getHeight());

        if (rotatedRect != null) {
            editor.getLocationOnScreen(screenLocation);
            bounds.set(screenLocation[0], screenLocation[1],
                       screenLocation[0] + editor.getWidth(),
                       screenLocation[1] + editor.getHeight());

            rotatedRect.reposition(bounds, editor.getRotation());
        }
    }

    /**
     * Does the same hit-area refresh as notifyPositionChanged, after reporting only the rotation.
     */
    public void notifyRotationChanged() {
        positionListener.onRotation(editor.getRotation());

        if (rotatedRect != null) {
            editor.getLocationOnScreen(screenLocation);
            bounds.set(screenLocation[0], screenLocation[1],
                       screenLocation[0] + editor.getWidth(),
                       screenLocation[1] + editor.getHeight());

            rotatedRect.reposition(bounds, editor.getRotation());
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public int getAlignment() {
        return editor.getAlignment();
    }

    public int getExportedHeight() {
        return editor.getExportedHeight();
    }

    public int getExportedWidth() {
        return editor.getExportedWidth();
    }

    public Typeface getFont() {
        return editor.getTypeface();
    }

    public int getFontIndex() {
        return editor.getFontIndex();
    }

    public float getLayoutHeight() {
        return editor.getLayoutHeight();
    }

    public float getLayoutWidth() {
        return editor.getLayoutWidth();
    }

    public float getStartX() {
        // The smallest screen x among the rotated corners, which is the left edge of the upright
        // box around the rotated text.
        return rotatedRect.getStartX2();
    }

    public float getStartY() {
        return rotatedRect.getStartY2();
    }

    public String getText() {
        return editor.getText().toString();
    }

    public int getTextColor() {
        return editor.getTextColor();
    }

    public int getTextHeight() {
        return editor.getTextHeight();
    }

    public float getTextRotation() {
        return editor.getRotation();
    }

    public float getTextSize() {
        return editor.getScaledTextSize();
    }

    public int getTextWidth() {
        return editor.getTextWidth();
    }

    public int getXOffset() {
        // Truncates the editor's position toward zero.
        return (int) editor.getXPosition();
    }

    public int getYOffset() {
        return (int) editor.getYPosition();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // && binds tighter than ||, so this reads as (a down on the text while neither editing nor
        // playing) or lines drawn or editing. With lines drawn or in edit mode every event
        // reaching here is intercepted; otherwise only a down on the text is.
        intercepting = ev.getAction() == MotionEvent.ACTION_DOWN &&
                       hitTest(ev) && !editing && !playing || isDrawLines() || editing;
        editor.setIntercept(intercepting);
        return intercepting;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The hit area is built once, at rotation 0, from the editor's first laid-out screen
        // bounds. Later changes come through notifyPositionChanged, notifyRotationChanged and
        // updateBounds.
        if (rotatedRect == null) {
            editor.getLocationOnScreen(screenLocation);
            bounds = new RectF(screenLocation[0], screenLocation[1],
                               screenLocation[0] + editor.getWidth(),
                               screenLocation[1] + editor.getHeight());
            rotatedRect = new RotatedRect(bounds);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!intercepting)
            return false;

        boolean isHitTest = hitTest(event);

        // Without lines, a down off the text is refused, so the rest of that gesture is not
        // delivered here, and a down on the text shows the guides. With lines, any event on the
        // text counts as a hold.
        if (!isDrawLines()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!isHitTest) return false;

                if (!touchHeld) {
                    touchHeld = true;
                    positionListener.onVisible(true);
                }
            }
        } else {
            if (isHitTest) {
                if (!touchHeld) {
                    touchHeld = true;
                }
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchHeld = false;
        }

        if (editing) {
            return editor.onTouchEvent(event);
        }

        // The scale detector sees every event. scaling is cleared on ACTION_UP before the gesture
        // detector check, so the up still reaches that detector after a pinch.
        scaleDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            scaling = false;
        }
        if (!scaling) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /**
     * This only ever hides the view: a model with text leaves the current visibility as it is. The
     * model is bound to the editor either way, null included.
     */
    public void bindItem(TextData model) {
        if (model == null || model.getText() == null ||
            model.getText().equals("")) {
            setVisibility(INVISIBLE);
        }
        editor.bindModel(model);
    }

    public void setAlignment(int alignment) {
        editor.setAlignment(alignment);
    }

    public void setColor(int color) {
        editor.setTextColor(color);
    }

    /**
     * Ignored while editing. Turning lines off also clears the selection, so the next tap selects
     * rather than edits.
     */
    public void setDrawLines(boolean draw) {
        if (!editing) {
            editor.setDrawLines(draw);
            if(!draw) { textActivated = false; }
        }
    }

    /**
     * Acts only when the state changes. Entering edit mode asks for the keyboard only if it is not
     * already open. Leaving restores baseY, hides an open keyboard and sets justEdited, which the
     * layout listener clears on its next pass with the keyboard closed.
     */
    public void setEditing(boolean editing) {
        if (this.editing != editing) {
            this.editing = editing;

            editor.refreshText();

            if (this.editing) {
                if (!keyboardOpen) {
                    showKeyboard();
                    editor.setEditing(true, false);
                }
            } else {
                setY(baseY);
                if (keyboardOpen) {
                    hideKeyboard();
                }
                justEdited = true;
            }
            editor.refreshText();
        }
    }

    public void setEditingColor(int color) {
    }

    public void setFont(Typeface typeface) {
        editor.setTypeface(typeface);
        // Font padding is kept, so the line height includes room for the new face's ascent and
        // descent.
        editor.setIncludeFontPadding(true);
    }

    public void setFontIndex(int index) {
        editor.setFontIndex(index);
    }

    public void setKeyboardEvents(KeyboardListener listener) {
        this.keyboardListener = listener;
    }

    public void setMaximumHeight(int height) {
        editor.setMaximumHeight(height);
    }

    public void setMaximumWidth(int width) {
        editor.setMaximumWidth(width);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPositionEvents(PositionListener listener) {
        this.positionListener = listener;
    }

    public void setText(String text) {
        editor.setText(text);
        invalidate();
    }

    public void setTextActivated(boolean activated) {
        textActivated = activated;
    }

    public void setTextCallback(RenderEditText.EditCallback callback) {
        editor.setTextCallback(callback);
    }

    public void setTextChangeEvents(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    /**
     * Rotates the editor view itself, then reports the angle and refreshes the hit area.
     */
    public void setTextRotation(float rotation) {
        if(textChangeListener != null) {textChangeListener.onModified();}
        editor.setRotation(rotation);
        notifyRotationChanged();
    }

    public void setTextRotationOffset(float offset) {
        editor.setTextRotationOffset(offset);
        notifyRotationChanged();
    }

    public void setTextSize(float textSize) {
        editor.setTextSize(textSize);
    }

    /**
     * Ends the editor's edit mode only when it holds text, then disables the editor and hides soft
     * input; any failure is ignored.
     */
    public void hideKeyboard() {
        try {
            if (!editor.getText().toString().equals(""))
                editor.setEditing(false, false);
            editor.setEnabled(false);
            ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(editor.getWindowToken(), 0);
        } catch (Exception ignored) {

        }
    }

    public Bitmap captureBitmap() {
        return editor.renderToBitmap();
    }

    public void updateBounds(RectF bounds, float rotation) {
        // Replaces the hit area with the given screen rect and rotation as they are, without
        // undoing the earlier rotation; first layout must already have run.
        rotatedRect.setRect(bounds, rotation);
    }

    public void hideLines() {
        editor.setDrawLines(false);
        positionListener.onVisible(false);
    }

    public boolean isDrawLines() {
        return editor.isDrawLines();
    }

    public boolean isEditing(){
        return editing;
    }

    /**
     * Raw coordinates are used because the hit area is kept in screen space. They are truncated to
     * whole pixels, and the test returns false before first layout.
     */
    public boolean hitTest(MotionEvent event) {

        return rotatedRect != null &&
                rotatedRect.contains((int) event.getRawX(), (int) event.getRawY());
    }


    /**
     * Keeps a box's four upright corners, its rotation about the centre, the rotated corners used
     * for point tests, and the smallest x and y of those rotated corners.
     */
    private class RotatedRect {
        private Matrix matrix;
        private QuadArea quad;
        private RectF rect;
        private Point2 topLeft, topRight, bottomRight, bottomLeft;
        private float width, height;
        private float startX, startY, rotation;

        RotatedRect(RectF rect) {
            this.rect = rect;
            width = rect.width();
            height = rect.height();
            topLeft = new Point2(rect.left, rect.top);
            topRight = new Point2(rect.left + width, rect.top);
            bottomRight = new Point2(rect.left + width, rect.top + height);
            bottomLeft = new Point2(rect.left, rect.top + height);
            quad = new QuadArea();
            quad.setArea(width * height);
            matrix = new Matrix();
            rotation = 0;
            computeCorners();
        }

        public boolean contains(float x, float y) {
            return quad.containsPoint(new Point2((int) x, (int) y));
        }

        /**
         * Like reposition, this updates the quad's stored area to match the new rect.
         */
        void setRect(RectF rect, float rotation) {
            this.rect = rect;
            width = rect.width();
            height = rect.height();
            quad.setArea(width * height);
            topLeft = new Point2(rect.left, rect.top);
            topRight = new Point2(rect.left + width, rect.top);
            bottomRight = new Point2(rect.left + width, rect.top + height);
            bottomLeft = new Point2(rect.left, rect.top + height);
            matrix.reset();
            this.rotation = rotation;
            computeCorners();
        }

        public float getStartX2() {
            return startX;
        }

        public float getStartY2() {
            return startY;
        }

        /**
         * Rotates the stored corners about the rect centre and keeps the smallest x and y. For
         * example, for (0,0)-(100,50) at 90 degrees the corners become (75,-25), (75,75), (25,75)
         * and (25,-25), giving startX 25 and startY -25.
         */
        public void computeCorners() {
            matrix.setRotate(rotation, rect.centerX(), rect.centerY());
            float[] coords = {
                    topLeft.x, topLeft.y,
                    topRight.x, topRight.y,
                    bottomRight.x, bottomRight.y,
                    bottomLeft.x, bottomLeft.y
            };

            matrix.mapPoints(coords);

            Point2[] corners = new Point2[4];
            int j = 0;
            for (int i = 0; i < corners.length; i++) {
                // Java evaluates arguments left to right, so coords[j] is read before ++j. Each
                // pass takes the pair at j and j+1, and the j++ after it moves to the next pair.
                corners[i] = new Point2(coords[j], coords[++j]);
                j++;
            }

            quad.setCorners(corners);

            float smallestX = Float.MAX_VALUE;
            float smallestY = Float.MAX_VALUE;

            // Steps by two over the eight values: even indices hold x and odd indices hold y.
            for (int i = 0; i < 8; ++i, ++i) {
                if (coords[i] < smallestX) {
                    smallestX = coords[i];
                }

                if (coords[i + 1] < smallestY) {
                    smallestY = coords[i + 1];
                }
            }

            startX = smallestX;
            startY = smallestY;
        }

        /**
         * Maps the new rect's top-left through the opposite of the stored rotation, about the new
         * rect's centre. It builds upright corners from that point, then applies the new rotation.
         */
        public void reposition(RectF rect, float rotation) {
            this.rect = rect;
            width = rect.width();
            height = rect.height();

            float area = width * height;
            quad.setArea(area);

            float left = rect.left;
            float top = rect.top;

            matrix.reset();
            // this.rotation still holds the old angle here; it is replaced only after the corners
            // are rebuilt.
            matrix.setRotate(-this.rotation, this.rect.centerX(), this.rect.centerY());
            float[] coords = {left, top};
            matrix.mapPoints(coords);

            left = coords[0];
            top = coords[1];

            topLeft = new Point2(left, top);
            topRight = new Point2(left + width, top);
            bottomRight = new Point2(left + width, top + height);
            bottomLeft = new Point2(left, top + height);
            matrix.reset();
            this.rotation = rotation;
            computeCorners();
        }

        class Point2 {
            float x, y;

            Point2(float x, float y) {
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString() {
                return "[x:" + x + ", y:" + y + "]";
            }
        }

        class QuadArea {
            Point2[] corners;
            double area;

            QuadArea() {
                corners = new Point2[4];
            }

            /**
             * Half the absolute cross product of the three points, computed in float precision.
             */
            double triangleArea(Point2 p1, Point2 p2, Point2 p3) {
                float area = Math.abs(
                        (p1.x * (p2.y - p3.y) + p2.x * (p3.y - p1.y) + p3.x * (
                                p1.y - p2.y)) / 2.0f);
                return area;
            }

            /**
             * A point inside the quad splits it into four triangles whose areas add up to the
             * quad's area; for a point outside they add up to more. For example, the centre of a
             * 100x50 box gives four triangles of 1250 each, summing to the area 5000.
             */
            public boolean containsPoint(Point2 point) {
                Point2[] quadPoints = corners;

                double test1 = triangleArea(quadPoints[0], point, quadPoints[3]);
                double test2 = triangleArea(quadPoints[3], point, quadPoints[2]);
                double test3 = triangleArea(quadPoints[2], point, quadPoints[1]);
                double test4 = triangleArea(point, quadPoints[1], quadPoints[0]);

                // Both totals are truncated to ints. A larger sum means outside, and an equal sum
                // means inside unless a triangle has zero area, which happens when the point lies
                // on an edge's line. A smaller sum is accepted only when it trails by exactly 1, a
                // shortfall that truncating the float areas can produce.
                int sum = (int) (test1 + test2 + test3 + test4);
                int check = (int) area;

                if (sum > check) {
                    return false;
                } else if (sum == check) {
                    return test1 != 0 && test2 != 0 && test3 != 0 && test4 != 0;
                } else {
                    return Math.abs(sum - check) == 1;
                }
            }

            void setArea(float area) {
                this.area = area;
            }

            void setCorners(Point2[] corners) {
                this.corners = corners;
            }

            @Override
            public String toString() {
                return "Points:" + Arrays.toString(corners);
            }
        }
    }
}
