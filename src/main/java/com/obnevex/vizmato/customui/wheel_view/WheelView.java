/*
 * Every position's place on the wheel follows from one float, offset. layoutItem turns a position
 * and the current offset into an angle from the middle and a circle on the arc, writing both into
 * one reused WheelItem and ItemState. onDraw and itemAt read those objects right after each call.
 * setOffset is the only writer of offset, and it clamps or recentres the value. The gesture
 * detector turns drags into offset changes and taps into mode or item selection. onTouchEvent
 * snaps the wheel to a whole item when the finger lifts.
 */
package com.obnevex.vizmato.customui.wheel_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A wheel of filters: the adapter's items sit on the upper arc of a circle whose centre lies at
 * the middle of the view's bottom edge, ITEM_ANGLE degrees apart, with the middle of the arc at the
 * top. getWheelMidOffset() items fit on each side of the middle, so 2 * midOffset - 1 show at once.
 * Dragging along the arc turns the wheel (unless it is immovable) and it settles with an item at
 * the middle; tapping an item selects it and reports it through onWheelItemClicked. The hub at
 * the centre shows the current mode (0 video, 1 audio); tapping it switches mode, which is reported
 * through onWheelModeChanged so that the owner can hand over that mode's adapter.
 */
public class WheelView extends View {

    public interface OnWheelItemChangedListener {
        void onWheelModeChanged(int mode);

        void onWheelItemClicked(int position);
    }

    /**
     * One item as laid out: its circle on the wheel.
     */
    public static class WheelItem {
        private final Circle circle = new Circle();

        public Circle getCircle() {
            return circle;
        }
    }

    /**
     * Where an item stands relative to the middle of the arc: its angle away from the middle in
     * degrees (negative to the left) and whether it is the selected item.
     */
    public static class ItemState {
        float angleFromMiddle;
        boolean selected;
    }

    private static final int MID_OFFSET = 3;
    private static final float ITEM_ANGLE = 30f;
    private static final int MODE_COUNT = 2;

    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hubPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Circle wheel = new Circle();
    private final Circle hub = new Circle();
    /**
     * Scratch objects shared by every position: layoutItem overwrites them, so a caller must
     * finish with one position before laying out the next.
     */
    private final WheelItem item = new WheelItem();
    private final ItemState itemState = new ItemState();
    private final Rect bounds = new Rect();
    private final BoundsProvider boundsProvider = new CircleBoundsProvider();
    private final WheelItemTransformer transformer = new WheelItemTransformer() {
        @Override
        public void transform(ItemState state, Rect destRect) {
            // Items shrink as they move away from the middle, down to half size at the ends.
            float away = Math.min(1f, Math.abs(state.angleFromMiddle) / (ITEM_ANGLE * MID_OFFSET));
            // Example: an item 30 degrees off the middle has away = 30 / 90 = 1/3 and scale 1 -
            // 1/6 ≈ 0.83, times 1.15 if selected. The rect is then resized about its own centre.
            float scale = (state.selected ? 1.15f : 1f) * (1f - 0.5f * away);
            int cx = destRect.centerX();
            int cy = destRect.centerY();
            int halfW = Math.round(destRect.width() * scale / 2f);
            int halfH = Math.round(destRect.height() * scale / 2f);
            destRect.set(cx - halfW, cy - halfH, cx + halfW, cy + halfH);
        }
    };
    private final GestureDetector gestureDetector;

    private WheelAdapter adapter;
    private OnWheelItemChangedListener listener;
    private boolean immovable;
    private int totalItems;
    /**
     * -1 means no selection; no position ever matches it in layoutItem.
     */
    private int selectedItem = -1;
    private int currentMode = 0;
    private float rotationAngle = 0f;
    /**
     * How far the wheel is turned, in items: the item at the middle of the arc is at this index.
     */
    private float offset = 0f;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(11 * density);
        selectionPaint.setColor(Color.WHITE);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(2 * density);
        hubPaint.setColor(Color.DKGRAY);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true for it, so the view goes
                // on receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (immovable || adapter == null) {
                    return false;
                }
                // distanceX and distanceY are the previous point minus the current one, so adding
                // them back gives the finger's previous position. The angle swept between the two
                // points, divided by ITEM_ANGLE, is the turn in items.
                float before = wheel.angleDegreesTo(e2.getX() + distanceX, e2.getY() + distanceY);
                float after = wheel.angleDegreesTo(e2.getX(), e2.getY());
                // Turning the arc counterclockwise brings later items to the middle.
                setOffset(offset + Circle.shortestAngleDelta(after, before) / ITEM_ANGLE);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The hub is tested first, so a tap on it never selects an item.
                if (hub.containsPoint(e.getX(), e.getY())) {
                    setCurrentMode((currentMode + 1) % MODE_COUNT);
                    return true;
                }
                int position = itemAt(e.getX(), e.getY());
                if (position >= 0) {
                    // Unlike setSelectedItem, a tap marks the item without turning the wheel.
                    selectedItem = position;
                    invalidate();
                    if (listener != null) {
                        listener.onWheelItemClicked(position);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnWheelItemChangedListener(OnWheelItemChangedListener l) {
        listener = l;
    }

    public void setAdapter(WheelAdapter wheelAdapter) {
        adapter = wheelAdapter;
        // A new adapter starts at its first item, or centred on an immovable wheel.
        setOffset(0f);
    }

    public void setImmovableWheel(boolean isImmovable) {
        immovable = isImmovable;
        // Run again so the current offset is recentred or clamped under the new rule.
        setOffset(offset);
    }

    /**
     * The number of real items, the empty padding slots left out: the wheel turns no further than
     * to bring the last of them to the middle.
     */
    public void setTotalItems(int count) {
        totalItems = count;
        setOffset(offset);
    }

    /**
     * Marks position as selected and, on a wheel that turns, brings it to the middle.
     */
    public void setSelectedItem(int position) {
        selectedItem = position;
        // An immovable wheel only marks the position and keeps its centred offset; on a turning
        // wheel setOffset clamps the position to the real items.
        if (!immovable && position >= 0) {
            setOffset(position);
        }
        invalidate();
    }

    public void clearSelection() {
        selectedItem = -1;
        invalidate();
    }

    public int getWheelMidOffset() {
        return MID_OFFSET;
    }

    /**
     * Switches to mode (0 video, 1 audio) and reports it, so the owner can set that mode's adapter.
     */
    public void setCurrentMode(int mode) {
        // The mode is stored and reported as given; the tap path only ever passes 0 or 1.
        currentMode = mode;
        invalidate();
        if (listener != null) {
            listener.onWheelModeChanged(mode);
        }
    }

    /**
     * The angle the wheel view is turned by on screen; icons and labels are turned back by it so
     * that they stay upright.
     */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // On release or cancel the wheel settles on the nearest whole item: 2.4 goes to 2, while
        // 2.5 and 2.6 go to 3.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setOffset(Math.round(offset));
        }
        return handled || super.onTouchEvent(event);
    }

    private void setOffset(float value) {
        // With no adapter the count is 0, so the offset ends at 0.
        int count = adapter != null ? adapter.getCount() : 0;
        if (immovable) {
            // A wheel that does not turn keeps its items centred on the middle of the arc.
            int real = totalItems > 0 ? Math.min(totalItems, count) : count;
            // Example: three real items at 0, 1 and 2 give offset 1. Four items give 1.5, so the
            // middle of the arc falls between two items.
            offset = Math.max(0, real - 1) / 2f;
        } else {
            // A turning wheel's list starts with an empty slot, so its last real item is at
            // index totalItems.
            int last = Math.max(0, totalItems > 0 ? Math.min(totalItems, count - 1) : count - 1);
            offset = Math.max(0f, Math.min(last, value));
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The wheel is centred on the middle of the bottom edge. A radius of 0.8 times the smaller
        // of half the width and the full height keeps the arc inside the view. The hub shares that
        // centre.
        wheel.x = w / 2f;
        wheel.y = h;
        wheel.radius = Math.min(w / 2f, h) * 0.8f;
        hub.x = wheel.x;
        hub.y = wheel.y;
        hub.radius = wheel.radius * 0.35f;
    }

    /**
     * Lays item out at position; false when it falls outside the visible arc.
     */
    private boolean layoutItem(int position) {
        // Later positions get positive angles and are placed to the right of the middle.
        float angleFromMiddle = (position - offset) * ITEM_ANGLE;
        // Items more than 2.5 steps (75 degrees) from the offset are skipped; with a whole offset,
        // that keeps offset - 2 to offset + 2 on screen.
        if (Math.abs(angleFromMiddle) > ITEM_ANGLE * (MID_OFFSET - 0.5f)) {
            return false;
        }
        // 90 - angle measures from the horizontal, so angle 0 lies straight above the centre; y is
        // subtracted because screen y grows downward. Example: 30 degrees becomes 60, placing the
        // item right of the top and lower on the arc.
        double radians = Math.toRadians(90 - angleFromMiddle);
        Circle circle = item.getCircle();
        circle.x = wheel.x + (float) (wheel.radius * Math.cos(radians));
        circle.y = wheel.y - (float) (wheel.radius * Math.sin(radians));
        circle.radius = wheel.radius * 0.22f;
        itemState.angleFromMiddle = angleFromMiddle;
        itemState.selected = position == selectedItem;
        return true;
    }

    private int itemAt(float x, float y) {
        if (adapter == null) {
            return -1;
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            // Slots with no label cannot be hit; the first laid-out item whose circle holds the
            // point wins.
            if (layoutItem(position) && item.getCircle().containsPoint(x, y)
                    && (adapter.getLabel(position) != null && !adapter.getLabel(position).isEmpty())) {
                return position;
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(hub.x, hub.y, hub.radius, hubPaint);
        canvas.save();
        // Turns the mode label back by the view's rotation about its own anchor; save and restore
        // keep this rotation from reaching the items.
        canvas.rotate(-rotationAngle, hub.x, hub.y - hub.radius / 2f);
        canvas.drawText(currentMode == 0 ? "FX" : "SFX", hub.x, hub.y - hub.radius / 2f, labelPaint);
        canvas.restore();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getCount(); position++) {
            if (!layoutItem(position)) {
                continue;
            }
            // computeBounds fills bounds for the laid-out item, and the transformer then scales it
            // about its centre.
            boundsProvider.computeBounds(item, bounds);
            transformer.transform(itemState, bounds);
            canvas.save();
            // Each item is turned back about its own centre, so the icon, the selection ring and
            // the label stay upright.
            canvas.rotate(-rotationAngle, bounds.centerX(), bounds.centerY());
            Drawable icon = adapter.getDrawable(position);
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            }
            if (itemState.selected) {
                canvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() / 2f, selectionPaint);
            }
            String label = adapter.getLabel(position);
            if (label != null && !label.isEmpty()) {
                // The label's baseline sits one text size below the icon's rect.
                canvas.drawText(label, bounds.centerX(), bounds.bottom + labelPaint.getTextSize(), labelPaint);
            }
            canvas.restore();
        }
    }
}
