/*
 * Shows an editable text callout: a callout view, a display text view and a transparent edit field
 * are stacked in this frame, and touches on the callout become drag, pinch-scale, tap-to-edit and
 * double-tap-to-edit actions. A global layout listener infers from the visible window frame
 * whether the soft keyboard is open, and switches between edit mode (edit field shown, callout
 * hidden, view stretched to full height) and display mode. Screen-space rotated boxes for the
 * callout and text view are refreshed after moves, rotations and layout, and touch hit tests use
 * the callout box. The host's listeners receive position, rotation, visibility, keyboard and
 * modification events; positionListener and textChangeListener are called without null checks in
 * several places, so they must be set before touches arrive.
 */
package com.obnevex.vizmato.customui.text;

import android.content.Context;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.timeline.TextData;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.GifTextCalloutData;
import com.obnevex.vizmato_framework.resources.VZCalloutResource;

import java.util.Arrays;

/**
 * Registered with the callout as its layout callback, so finishedUpdateLayout runs after the
 * callout re-lays itself out.
 */
public class GifRenderTextView extends FrameLayout implements CalloutView.FinishedLayoutListener {
    private KeyboardListener keyboardListener;
    private PositionListener positionListener;
    private TextChangeListener textChangeListener;
    private GifTextView textView;
    private CalloutView callout;
    private GifRenderEditText editText;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * True from onScaleBegin until the next ACTION_UP; while set, onTouchEvent keeps events from
     * the gesture detector so a pinch is not also read as a scroll or tap.
     */
    private boolean scaling = false;
    /**
     * While true, every touch is intercepted and forwarded to the edit field, and the scale and
     * scroll handlers ignore gestures.
     */
    private boolean editing = false;
    /**
     * Guards the layout listener so the open and close handling runs once per keyboard transition
     * rather than on every layout pass.
     */
    private boolean keyboardShown = false;
    /**
     * Set when editing is turned off and cleared by the next global layout that finds the keyboard
     * closed.
     */
    private boolean keyboardDismissed = false;
    private boolean textActivated = false; // set by a tap, consumed by a second tap or double tap
    /**
     * True from an accepted touch until ACTION_UP; a one-finger scroll moves the callout only
     * while this is set.
     */
    private boolean selected = false;
    /**
     * Screen-space rectangles and rotated boxes for the callout and text view, rebuilt by
     * updateBounds; they stay null until the first layout, so the getters that read them must not
     * run before then.
     */
    private RectF calloutRect;
    private RotatedBox calloutBox;
    private RectF textRect;
    private RotatedBox textBox;
    /**
     * Scratch array reused for both getLocationOnScreen calls in updateBounds.
     */
    private int[] screenLocation = new int[2];
    /**
     * Bottom margin used in edit mode.
     */
    private int barHeight;
    /**
     * Resting Y offset; enterEditMode moves the view to 0 and turning editing off restores this
     * value.
     */
    private float baseY;
    private TextData textData;
    /**
     * While true, a fresh ACTION_DOWN on the callout is not intercepted unless the callout is
     * active or editing is on.
     */
    private boolean playing = false;
    /**
     * Result of the last onInterceptTouchEvent; onTouchEvent ignores events while it is false.
     */
    private boolean touchCaptured = false;
    /**
     * Set by onDown and cleared by the first scroll that moves the callout, so textMoved fires
     * once per drag.
     */
    private boolean downReceived = false;

    public GifRenderTextView(final Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public GifRenderTextView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Forced left-to-right so child placement is not mirrored in right-to-left locales.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        editText = new GifRenderEditText(getContext());
        editText.setTypeface(GifTextCalloutData.createGifFont(getContext(), "impact.ttf"));
        // The edit field stays fully transparent outside edit mode; enterEditMode raises its alpha
        // to 1.
        editText.setAlpha(0.0f);
        callout = new CalloutView(getContext());
        callout.setCalloutCallback(this);
        textView = new GifTextView(getContext());
        callout.setRenderEditText(editText);
        callout.setAutoResizeTextView(textView);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Pinches are ignored while editing so the gesture stays with the edit field.
                if(editing) return false;
                // The span deltas are the change in finger spread since the last event, e.g. a
                // horizontal span going from 200 to 210 passes spanX 10 along with the factor.
                scaleBy(detector.getScaleFactor(), detector.getCurrentSpanX() - detector.getPreviousSpanX(), detector.getCurrentSpanY() - detector.getPreviousSpanY());
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if(editing) return false;
                // Fires textScaled once per pinch, marks scaling so the gesture detector is
                // skipped, shows the position overlay and applies the first step at once.
                textChangeListener.textScaled();
                scaling = true;
                positionListener.onVisible(true);
                scaleBy(detector.getScaleFactor(), detector.getCurrentSpanX() - detector.getPreviousSpanX(), detector.getCurrentSpanY() - detector.getPreviousSpanY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
        // Without quick scale, a double-tap-and-drag is not read as a pinch, which leaves double
        // tap free to start editing.
        scaleDetector.setQuickScaleEnabled(false);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Two-step tap: the first tap inside sets textActivated and returns false; a
                // second tap inside while the callout draws its lines starts editing. A tap
                // outside hides the overlay and clears activation.
                if(isTouchInside(e)){
                    if(isCalloutActive() && textActivated) {
                        textActivated = false;
                        positionListener.onVisible(false);
                        setEditing(true);
                        centerInBounds();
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
            public boolean onDown(MotionEvent e) {
                downReceived = true;
                return super.onDown(e);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if(editing) return false;
                // Dragging needs a selected callout, no pinch in progress and a single pointer;
                // GestureDetector gives distanceX and distanceY as previous position minus
                // current, and that sign goes unchanged to moveBy.
                if(selected && !scaling && e2.getPointerCount() == 1) {
                    if(!textActivated) {
                        textActivated = true;
                    }
                    float x = e2.getX();
                    float y = e2.getY();
                    if(downReceived){
                        textChangeListener.textMoved();
                        downReceived = false;
                    }
                    moveBy(distanceX, distanceY);
                } else if(!selected && e2.getPointerCount() == 1) {
                    positionListener.onVisible(false);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap only acts when an earlier tap activated the text; inside the
                // callout it starts editing, outside it just clears activation.
                if(textActivated) {
                    if (isTouchInside(e)) {
                        textActivated = false;
                        positionListener.onVisible(false);
                        setEditing(true);
                        centerInBounds();
                        return true;
                    } else {
                        textActivated = false;
                    }
                }
                return false;
            }
        });

        // All three children share centred wrap-content params; children added later draw on top,
        // so the edit field sits above the text view, which sits above the callout.
        FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        addView(callout, params);
        addView(textView, params);
        addView(editText, params);

        final View activityRootView = this;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Rect visibleFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                activityRootView.getWindowVisibleDisplayFrame(visibleFrame);
                // Root height minus the visible frame's bottom, e.g. a 2000px root with the
                // visible frame ending at 1400 gives 600, above the 300 threshold.
                int heightDiff = activityRootView.getRootView().getHeight() - visibleFrame.bottom;
                // a visible frame more than 15% shorter than the root view is treated as an open keyboard
                if (heightDiff > activityRootView.getRootView().getHeight() * 0.15) {
                    if(!keyboardShown){
                        keyboardShown = true;
                        enterEditMode();
                        if(keyboardListener != null)
                            keyboardListener.onKeyboardOpened();
                    }
                } else {
                    if(keyboardShown){
                        // The edit field's own editing flag is cleared before leaving edit mode.
                        if(editText.isEditing()){
                            editText.setEditing(false);
                        }

                        // exitEditMode clears keyboardShown before calling setEditing(false), so
                        // that call does not run syncText when the keyboard closes by itself.
                        exitEditMode();
                        if(keyboardListener != null)
                            keyboardListener.onKeyboardClosed();
                    }
                    if(keyboardDismissed){
                        keyboardDismissed = false;
                    }
                }
            }
        });

        // The cast applies before the doubling, e.g. a 27.5px dimension becomes 27 and then 54.
        barHeight = (int)getResources().getDimension(R.dimen.text_mode_bar_height) * 2;

        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Back to display mode: the callout shows again, the view is sized to the edit field's maximum
     * width and height with no bottom margin, and the edit field is disabled and hidden behind the
     * text view.
     */
    private void exitEditMode(){
        keyboardShown = false;
        if(callout != null) callout.setVisibility(View.VISIBLE);
        setLayoutSize(editText.getMaximumWidth(), editText.getMaximumHeight(), 0);
        setEditing(false);
        editText.setEnabled(false);
        editText.setAlpha(0.0f);
        textView.setVisibility(View.VISIBLE);
    }

    /**
     * Runs once the keyboard is detected: the callout is hidden, the view moves to the top and
     * fills the parent's height above a margin of barHeight, and the edit field becomes visible
     * and enabled.
     */
    private void enterEditMode(){
        keyboardShown = true;
        if(callout != null) callout.setVisibility(View.GONE);
        setY(0);
        setLayoutSize(editText.getMaximumWidth(), ViewGroup.LayoutParams.MATCH_PARENT, barHeight);
        editText.setEnabled(true);
        editText.refreshText();

        // Set directly, not through setEditingState, because the keyboard is already up and no
        // showKeyboard call is wanted.
        editing = true;
        editText.setAlpha(1.0f);
        textView.setVisibility(View.GONE);
        resetTextColor();
    }

    /**
     * Focus is requested before asking for the soft input. Any exception is dropped, and edit mode
     * then does not start, since only the layout listener enters it.
     */
    private void showKeyboard(){
        try {
            editText.setEnabled(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e){

        }
    }

    private void resetTextColor(){
        editText.setTextColor(Color.WHITE);
    }

    /**
     * The first call builds both boxes unrotated from the views' on-screen rectangles; later calls
     * pass each view's rotation and its pivot moved into screen coordinates, and setRotatedBounds
     * un-rotates the reported top-left corner by the box's previous rotation before applying the
     * new one.
     */
    private void updateBounds() {
        callout.getLocationOnScreen(screenLocation);
        if (calloutRect == null) {
            calloutRect = new RectF(screenLocation[0], screenLocation[1], screenLocation[0] + callout.getWidth(), screenLocation[1] + callout.getHeight());
        }
        else {
            calloutRect.set(screenLocation[0], screenLocation[1], screenLocation[0] + callout.getWidth(), screenLocation[1] + callout.getHeight());
        }

        if(calloutBox==null) {
            calloutBox = new RotatedBox(calloutRect);
        }
        else {
            calloutBox.setRotatedBounds(calloutRect, callout.getRotation(),
                    calloutRect.left + callout.getPivotX(),
                    calloutRect.top + callout.getPivotY()
            );
        }

        textView.getLocationOnScreen(screenLocation);
        if(textRect==null){
            textRect = new RectF(screenLocation[0], screenLocation[1],
                    screenLocation[0] + textView.getWidth(), screenLocation[1] + textView.getHeight());
        } else {
            textRect.set(screenLocation[0], screenLocation[1],
                    screenLocation[0] + textView.getWidth(), screenLocation[1] + textView.getHeight());
        }

        if(textBox==null) {
            textBox = new RotatedBox(textRect);
        }
        else {
            textBox.setRotatedBounds(textRect, textView.getRotation(),
                    textRect.left + textView.getPivotX(),
                    textRect.top + textView.getPivotY()
            );
        }

    }

    /**
     * Raw screen coordinates are used to match the screen-space box; returns false before the
     * first layout builds the box.
     */
    public boolean isTouchInside(MotionEvent e) {
        if(calloutBox!=null)
            return calloutBox.containsPoint((int) e.getRawX(), (int) e.getRawY());
        return false;
    }

    public void centerInBounds() {
        editText.centerInBounds();
    }

    public void clearText() {
        editText.clearText();
    }

    public void scaleBy(float factor, float spanX, float spanY) {
        // Zero or negative factors are ignored.
        if(factor <= 0) return;

        callout.resizeBy(factor, spanX, spanY);
        notifyPositionChanged();
    }

    /**
     * Acts only when the state changes. Turning editing on asks for the keyboard if it is not up,
     * and the layout listener then enters edit mode; turning it off restores baseY and, only while
     * the keyboard still counts as shown, syncs text and hides the keyboard through syncText.
     */
    public void setEditingState(boolean editing, boolean syncText) {
        if(this.editing != editing) {
            this.editing = editing;
            editText.refreshText();

            if (this.editing) {
                if(!keyboardShown) {
                    showKeyboard();
                    editText.setEditing(true);
                }
            } else {
                setY(baseY);
                if(keyboardShown)
                    syncText(syncText);
                keyboardDismissed = true;
            }

            editText.refreshText();
        }
    }

    public void setLayoutSize(int width, int height, int bottomOffset){
        // The parent must be a RelativeLayout or this cast throws; height may be MATCH_PARENT as
        // enterEditMode passes it.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) getLayoutParams();

        p.width = width;
        p.height = height;
        p.bottomMargin = bottomOffset;

        setLayoutParams(p); // causes layout update
        requestLayout();
    }

    public void setBaseY(float originY, float offset){
        this.baseY = originY;
        setY(baseY);
    }

    /**
     * Notifies onModified before moving, then reports the new position.
     */
    public void moveBy(float dX, float dY){
        if(textChangeListener != null) textChangeListener.onModified();
        callout.translateBy(dX, dY);
        notifyPositionChanged();
    }

    public void notifyPositionChanged() {
        // Boxes are refreshed only once they exist; onLayout creates them the first time.
        if(textBox!=null)
            updateBounds();

        // x adds the view's layout left, which excludes translation, while y adds getY, which
        // includes the offset set by setY and setBaseY.
        positionListener.onNewPosition(callout.getX() + getLeft(), callout.getY() + getY(), callout.getActualWidth(), callout.getActualHeight());
    }

    public void notifyRotationChanged() {
        // Rotation is reported before the boxes are refreshed.
        positionListener.onRotation(callout.getRotation());
        if(textBox!=null)
            updateBounds();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finishedUpdateLayout() {
        // Reports position and then rotation after every callout re-layout.
        notifyPositionChanged();
        notifyRotationChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Captures a DOWN inside the callout when neither editing nor playing, and any event while
        // the callout draws its lines or editing is on; e.g. a DOWN outside an inactive callout
        // returns false and reaches the children.
        touchCaptured = (event.getAction() == MotionEvent.ACTION_DOWN && isTouchInside(event) && !editing && !playing) || isCalloutActive() || editing;
        return touchCaptured;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if(textBox==null)
            updateBounds();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events whose interception was refused are not handled here.
        if(!touchCaptured)
            return false;

        if(editing)
            return editText.onTouchEvent(event);

        boolean touch_inside = isTouchInside(event);
        if (isCalloutActive()) {
            // With lines drawn, a touch inside selects without toggling the overlay; otherwise
            // only a DOWN inside selects, and a DOWN outside returns false so the rest of that
            // gesture is not delivered here.
            if (touch_inside && !selected) {
                selected = true;
            }
        } else {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if (!touch_inside)
                    return false;
                if(!selected){
                    selected = true;
                    positionListener.onVisible(true);
                }
            }
        }

        // getAction equals ACTION_UP only when the last finger lifts; ACTION_POINTER_UP carries a
        // different value, so selection survives one finger of a pinch lifting.
        if(event.getAction() == MotionEvent.ACTION_UP)
            selected = false;

        scaleDetector.onTouchEvent(event);

        // Cleared after the scale detector has seen the up, so the gesture detector receives that
        // final up event.
        if(event.getAction() == MotionEvent.ACTION_UP)
            scaling = false;

        if (!scaling)
            gestureDetector.onTouchEvent(event);

        return true;
    }
    public void bindTextData(TextData textItem){
        textData = textItem;
        // Null or empty text hides the view; nothing in this method makes it visible again.
        if(textData == null || textData.getText()==null || textData.getText().equals("")){
            setVisibility(View.INVISIBLE);
        }

        textView.bindItem(textData);
        callout.setTextItem(textData);
        // The children are bound even with null data, but the edit field's text is set only for
        // non-null data.
        if(textItem != null) {
            editText.setText(textData.getText());
        }
    }

    public void setAlignment(int alignment) {
        textView.setAlignment(alignment);
    }

    public void setCallout(VZCalloutResource callout) {
        // The parameter shadows the field: this.callout is the view and callout is the resource,
        // whose id is stored in the text data, or -1 when it is null.
        this.callout.setCallout(callout);

        if(textData != null) {
            if(callout != null) {
                textData.setCalloutIndex(callout.getId());
            } else {
                textData.setCalloutIndex(-1);
            }
        }

        notifyRotationChanged();
    }

    public void setColor(int color) {
        textView.setTextColor(color);
    }

    public void setDrawLines(boolean drawLines) {
        // Ignored while editing; turning lines off also clears activation, so the next tap must
        // activate again.
        if(!editing) {
            callout.setDrawLines(drawLines);
            if (!drawLines)
                textActivated = false;
        }
    }

    public void setEditing(boolean editing) {
        setEditingState(editing, true);
    }

    public void setFont(Typeface font) {
        editText.setIncludeFontPadding(true);
        textView.setTypeface(font);
    }

    public void setFontIndex(int index) {
        textView.setFontIndex(index);
    }

    public void setKeyboardEvents(KeyboardListener listener) {
        keyboardListener = listener;
    }

    /**
     * The callout and edit field get the same limits; the edit field's values later size this view
     * in edit and display mode.
     */
    public void setMaximumHeight(int height) {
        callout.setMaximumHeight(height);
        editText.setMaximumHeight(height);
    }

    public void setMaximumWidth(int width) {
        callout.setMaximumWidth(width);
        editText.setMaximumWidth(width);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setPositionEvents(PositionListener listener) {
        positionListener = listener;
    }

    /**
     * Updates the edit field and the callout, and redraws.
     */
    public void setText(String text) {
        editText.setText(text);
        callout.setTextString(text);
        invalidate();
    }

    public void setTextActivated(boolean actived){
        textActivated = actived;
    }

    public void setTextChangeEvents(TextChangeListener listener) {
        textChangeListener = listener;
    }

    public void setTextSize(float size) {

    }

    /**
     * Rotates the callout view, then reports the rotation and refreshes the boxes.
     */
    public void setTextRotation(float degrees) {
        if(textChangeListener != null) textChangeListener.onModified();
        callout.setRotation(degrees);
        notifyRotationChanged();
    }

    /**
     * fromEditor true copies the edit field's text into the callout; false copies the display
     * view's text into the edit field. Either way the edit field is disabled and the keyboard
     * hidden, and any exception is dropped.
     */
    public void syncText(boolean fromEditor) {
        try {
            // The edit field's editing flag is cleared only when it holds text.
            if(!editText.getText().toString().equals("")){
                editText.setEditing(false);
            }

            if (fromEditor) {
                callout.setTextString(editText.getText());
            } else
                editText.setText(textView.getText());
            editText.setEnabled(false);

            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e){

        }
    }

    public Bitmap getCalloutBitmap() {
        return callout.exportBitmap();
    }
    public int getAlignment() {
        return textView.getAlignment();
    }

    public VZCalloutResource getCallout() {
        return callout.getCallout();
    }



    public int getExportedHeight() {
        return callout.getExportedHeight();
    }

    public int getExportedWidth() {
        return callout.getExportedWidth();
    }


    public int getFontIndex() {
        return textView.getFontIndex();
    }

    /**
     * Left edge of the text box's axis-aligned bounds in screen coordinates; needs a prior layout.
     */
    public float getStartX() {
        return textBox.getLeft();
    }

    public float getStartY() {
        return textBox.getTop();
    }

    public String getText() {
        return textView.getText().toString();
    }

    public int getTextColor() {
        return textView.getTextColor();
    }

    public int getTextHeight() {
        return textView.getTextHeight();
    }

    public float getTextRotation() {
        return textView.getRotation();
    }

    public int getTextWidth() {
        return textView.getTextWidth();
    }

    public int getXOffset() {
        return (int)textView.getXPosition();
    }

    public int getYOffset() {
        return (int)textView.getYPosition();
    }

    /**
     * Axis-aligned bounds of the rotated callout, e.g. a 100×50 box rotated 90° about its centre
     * gives a 50×100 rectangle.
     */
    public RectF getCalloutRenderRect() {
        float minX = calloutBox.getLeft();
        float minY = calloutBox.getTop();
        return new RectF(minX, minY, minX+calloutBox.getWidth(), minY+calloutBox.getHeight());
    }

    public void applyCalloutRotation(RectF rect, float degrees) {
        // Treats rect as unrotated and places the pivot at the callout's pivot offset from its
        // top-left.
        calloutBox.setBounds(rect, degrees, rect.left + callout.getPivotX(), rect.top + callout.getPivotY());
    }

    public void applyTextRect(RectF rect, float degrees, float pivotX, float pivotY) {
        float width = rect.width();
        float height = rect.height();

        // pivotX and pivotY are offsets from the rect's top-left, not screen coordinates.
        textBox.setBounds(rect, degrees, rect.left + pivotX, rect.top + pivotY);
    }

    public void hideCallout(){
        callout.setDrawLines(false);
        positionListener.onVisible(false);
    }

    /**
     * The callout counts as active while it draws its lines.
     */
    public boolean isCalloutActive() {
        return callout.isDrawLines();
    }

    public boolean isEditing() {
        return editing;
    }

    public interface KeyboardListener {
        void onKeyboardOpened();
        void onKeyboardClosed();
    }

    public interface TextChangeListener {
        void textMoved();
        void textScaled();
        void onModified();
    }

    public interface PositionListener {
        void onNewPosition(float x, float y, float width, float height);
        void onRotation(float rotation);
        void onVisible(boolean visible);
    }

    /**
     * Keeps a rectangle's four corners rotated about a pivot: as a quad for point hit tests and as
     * min/max values for an axis-aligned bounding box.
     */
    private class RotatedBox {

        private Quad quad;
        private float width;
        private float height;
        private float minY;
        private float minX;
        private float maxX;
        private float maxY;

        private Matrix matrix;
        private float rotation;

        private FloatPoint  topLeft, topRight, bottomRight, bottomLeft;

        RotatedBox(RectF input){
            width = input.width();
            height = input.height();

            topLeft = new FloatPoint(input.left, input.top);
            topRight = new FloatPoint(input.left+width, input.top);
            bottomRight = new FloatPoint(input.left+width, input.top+height);
            bottomLeft = new FloatPoint(input.left, input.top+height);

            quad = new Quad();
            quad.setArea(width*height);

            matrix = new Matrix();
            rotation = 0;
            // Rotation is 0 here, so the bounds equal the input rectangle.
            applyRotation(input.centerX(), input.centerY());
        }

        public boolean containsPoint(float x, float y) {
            // Coordinates are truncated to whole pixels before the test.
            return quad.isInside(new FloatPoint((int) x, (int) y));
        }

        /**
         * Unlike setRotatedBounds, rect is taken as already unrotated.
         */
        void setBounds(RectF rect, float rotation, float pivotX, float pivotY) {
            width = rect.width();
            height = rect.height();
            // The unrotated area serves as the quad's area because rotation preserves area.
            quad.setArea(width*height);

            topLeft = new FloatPoint(rect.left, rect.top);
            topRight =new FloatPoint(rect.left + width, rect.top);
            bottomRight = new FloatPoint(rect.left + width, rect.top + height);
            bottomLeft = new FloatPoint(rect.left, rect.top + height);

            matrix.reset();
            this.rotation = rotation;
            applyRotation(pivotX, pivotY);
        }

        public float getHeight() {
            return maxY-minY;
        }

        public float getLeft() {
            return minX;
        }

        public float getTop() {
            return minY;
        }

        public float getWidth() {
            return maxX-minX;
        }

        /**
         * Corners are mapped in top-left, top-right, bottom-right, bottom-left order, which
         * isInside relies on. E.g. (0,0)-(100,50) rotated 90° about (50,25) maps to (75,-25),
         * (75,75), (25,75), (25,-25), giving bounds x 25..75 and y -25..75.
         */
        public void applyRotation(float pivotX, float pivotY) {
            matrix.setRotate(rotation, pivotX, pivotY);
            float[] topLeftPoint = new float[8];
            topLeftPoint[0] = topLeft.x;
            topLeftPoint[1] = topLeft.y;
            topLeftPoint[2] = topRight.x;
            topLeftPoint[3] = topRight.y;
            topLeftPoint[4] = bottomRight.x;
            topLeftPoint[5] = bottomRight.y;
            topLeftPoint[6] = bottomLeft.x;
            topLeftPoint[7] = bottomLeft.y;
            matrix.mapPoints(topLeftPoint);

            FloatPoint[] newP = new FloatPoint[4];
            for(int i = 0, index = 0; i < 4; i++){
                newP[i] = new FloatPoint(topLeftPoint[index], topLeftPoint[index+1]);
                index+=2;
            }
            quad.setCorners(newP);

            // Starting at the opposite extremes lets the first corner set all four bounds.
            float max_x = -Float.MAX_VALUE;
            float max_y = -Float.MAX_VALUE;
            float min_x = Float.MAX_VALUE;
            float min_y = Float.MAX_VALUE;
            // get min and max bounds
            for(int i = 0; i < 8; i+=2) {
                if(topLeftPoint[i] < min_x) min_x=topLeftPoint[i];
                if(topLeftPoint[i+1] < min_y) min_y=topLeftPoint[i+1];
                if(topLeftPoint[i] > max_x) max_x=topLeftPoint[i];
                if(topLeftPoint[i+1] > max_y) max_y=topLeftPoint[i+1];
            }
            minX = min_x;
            minY = min_y;
            maxX = max_x;
            maxY = max_y;
        }

        /**
         * rect's top-left is the corner as it appears on screen; rotating it back by the previous
         * rotation about the pivot recovers the unrotated top-left, around which the new width and
         * height are rebuilt before the new angle is applied.
         */
        public void setRotatedBounds(RectF rect, float degrees, float pivotX, float pivotY) {
            width = rect.width();
            height = rect.height();
            quad.setArea(width*height);
            float diffX = rect.left;
            float diffY = rect.top;
            matrix.reset();
            matrix.setRotate(-rotation, pivotX, pivotY);
            float[] topLeft = new float[]{diffX, diffY};
            matrix.mapPoints(topLeft);
            diffX = topLeft[0]; // undo the previous rotation on the top-left corner
            diffY = topLeft[1];

            this.topLeft = new FloatPoint(diffX, diffY);
            topRight =new FloatPoint(diffX+width, diffY);
            bottomRight = new FloatPoint(diffX+width, diffY+height);
            bottomLeft = new FloatPoint(diffX, diffY+height);

            matrix.reset();
            rotation = degrees;
            applyRotation(pivotX, pivotY);
        }

        class FloatPoint {
            float x;
            float y;
            FloatPoint(float x, float y){
                this.x = x;
                this.y = y;
            }

            @Override
            public String toString(){
                return "[x:"+x+", y:"+y+"]";
            }
        }

        class Quad {

            FloatPoint[] corners;
            double area;

            Quad() {
                corners = new FloatPoint[4];
            }

            /**
             * Half the absolute cross product, e.g. (0,0), (4,0), (0,3) gives 6.
             */
            double triangleArea(FloatPoint p1, FloatPoint p2, FloatPoint p3) {
                return Math.abs((p1.x*(p2.y-p3.y) + p2.x*(p3.y-p1.y)+ p3.x*(p1.y-p2.y))/2f);
            }

            /**
             * The four triangles from p to each edge sum to the quad's area only when p is inside.
             * For the box (0,0)-(100,50) with area 5000, the centre gives 1250 four times, which
             * is inside; (150,25) gives 3750+1250+1250+1250 = 7500, which is outside.
             */
            public boolean isInside(FloatPoint p) {
                double A1 = triangleArea(corners[0], p, corners[3]);
                double A2 = triangleArea(corners[3], p, corners[2]);
                double A3 = triangleArea(corners[2], p, corners[1]);
                double A4 = triangleArea(p, corners[1], corners[0]);

                // Both sides are truncated to whole numbers before comparing.
                int sum = (int)(A1 + A2 + A3 + A4);
                int actual = (int)area;
                if (sum > actual) {
                    return false;
                } else if( sum == actual){

                    // a point lying on an edge counts as outside
                    if(A1 == 0 || A2 == 0 || A3 == 0 || A4 == 0){
                        return false;
                    }
                    return true;
                } else if(Math.abs(sum - actual) == 1) {
                    return true;
                }
                return false;
            }

            void setArea(float area){
                this.area = area;
            }

            void setCorners(FloatPoint[] points){
                // The caller's array is kept as given, not copied.
                this.corners = points;
            }

            @Override
            public String toString(){
                return "Points:"+Arrays.toString(corners);
            }
        }
    }
}
