/*
 * Shows a horizontal editing strip as a RecyclerView: one row per clip of a MediaList, then one
 * trailing footer row that asks for a new clip. Only the row at selectedIndex shows a cut header,
 * whose left margin maps to a time inside that clip; onPlayheadChanged moves it, and dragging it
 * reports times back through PlayerEventListener. Tapping the header opens or closes a cut
 * segment, or removes the segment under it, through CutSegmentListener. Rows can be reordered by
 * dragging and swiped sideways, and swipedIndex and swipedRight carry the swipe state into
 * onBindViewHolder. The selection state (selectedIndex, activeHolder, playheadTime) is shared by
 * all these paths, and onDestroy cancels pending work and drops the listener and context.
 */
package com.obnevex.vizmato.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.player.control.CutObserver.CutConflictListener;
import app.thumbnail.FrameItem;
import app.thumbnail.ThumbnailCache;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkTip;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.customui.DZRecyclerOverlay;
import com.obnevex.vizmato.customui.player.PlayerEventListener;
import com.obnevex.vizmato.model.MediaList;
import com.obnevex.vizmato.model.MediaListHolder;
import com.obnevex.vizmato.utils.SelectorDrawables;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.ViewTouchUtils;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import java.util.ArrayList;
import java.util.Calendar;

public class CutTrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DraggableItemAdapter<CutTrackAdapter.ClipViewHolder>, SwipeableItemAdapter<CutTrackAdapter.ClipViewHolder>, CutConflictListener {
    private static final String TAG = "CutTrackAdapter";
    /**
     * Horizontal position of the cut header as a percentage of the row width. positionCutHeader
     * updates it, and the coach mark uses it to place its arrow.
     */
    private float tooltipPercent = 0;
    /**
     * Set when the footer is tapped and onAddClip is requested. While it is true,
     * itemClickListener ignores every click until clearAddClipPending is called.
     */
    private boolean addClipPending = false;
    public CoachMarkTip tooltip;
    /**
     * Posted 3 s after a cut segment is opened to create and show the coach mark. onCutConflict
     * and onDestroy cancel it.
     */
    public Runnable tooltipRunnable;

    /**
     * Holds the views of one clip row. The adapter-wide listeners find this holder through the
     * view tags set in onBindViewHolder, so the tags must be set before any event arrives.
     */
    class ClipViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        View containerView;
        ImageView cutButton;
        ImageButton deleteLeftButton;
        ImageButton deleteRightButton;
        ImageView deleteButton;
        View knobSlider;
        DZRecyclerOverlay overlay;
        View rootView;
        /**
         * Pixel span that represents the whole clip duration. It is computed once per holder from
         * the real screen width, so rows never depend on their own measured width for time
         * mapping.
         */
        float timelineWidth;
        View mainView;
        ArrayList<ImageView> thumbnailViews;
        LinearLayout thumbnailContainer;
        FrameLayout cutHeader;
        public float clipMargin;
        /**
         * Gap between the finger's raw X and the header's left margin at ACTION_DOWN. Each move
         * subtracts it so the header keeps its offset under the finger.
         */
        float dragStartX;
        /**
         * Row position as of the last bind. Most adapter methods read this instead of
         * getAdapterPosition, which is why moves and removals rebind the shifted rows.
         */
        int adapterPosition;

        @Override
        public View getSwipeableContainerView() {
            return this.mainView;
        }

        public ClipViewHolder(View view, Context context) {
            super(view);
            this.containerView = this.itemView.findViewById(R.id.parent_container);
            this.mainView = this.itemView.findViewById(R.id.parent_main);
            this.thumbnailContainer = this.itemView.findViewById(R.id.thumbnail_container);
            // The same listener object serves all rows and the footer; it tells them apart by the
            // tag type.
            this.containerView.setOnClickListener(CutTrackAdapter.this.itemClickListener);
            this.cutHeader = this.itemView.findViewById(R.id.cut_header);
            this.cutButton = this.itemView.findViewById(R.id.cut_button);
            this.cutButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(context, R.drawable.cut_deactive, R.drawable.cut_deactive, R.drawable.cut_active));
            this.cutButton.setBackground(SelectorDrawables.createThreeStateDrawable(context, R.drawable.circle_deactive, R.drawable.circle_deactive, R.drawable.circle_active));
            this.deleteLeftButton = this.itemView.findViewById(R.id.delete_clip_left);
            this.deleteRightButton = this.itemView.findViewById(R.id.delete_clip_right);
            this.rootView = view;
            this.deleteRightButton.setOnClickListener(CutTrackAdapter.this.deleteClickListener);
            this.deleteLeftButton.setOnClickListener(CutTrackAdapter.this.deleteClickListener);
            // Selection on the cut button means a cut segment is open. toggleCutSegment flips it,
            // and onCutConflict clears it.
            this.cutButton.setSelected(false);
            this.knobSlider = this.itemView.findViewById(R.id.knob_slider);
            this.deleteButton = this.itemView.findViewById(R.id.delete_button);
            this.deleteButton.setBackground(SelectorDrawables.createThreeStateDrawable(context, R.drawable.circle_active, R.drawable.circle_deactive, R.drawable.circle_deactive));
            this.overlay = this.itemView.findViewById(R.id.overlay);
            this.thumbnailViews = new ArrayList<>();
            setupThumbnails(context);
            this.cutHeader.setOnTouchListener(CutTrackAdapter.this.cutHeaderTouchListener);
            // Row margin in pixels. Subtracting it from the item width gives the width the tooltip
            // percentage is measured against.
            this.clipMargin = context.getResources().getDimension(R.dimen.clip_margin);
        }

        private void addThumbnail(int index, Context context) {
            ImageView imageView = new ImageView(context);
            // Each thumbnail is a square whose side is margin_cut_time_single_image, centred
            // vertically in the strip.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.margin_cut_time_single_image), (int) context.getResources().getDimension(R.dimen.margin_cut_time_single_image));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(layoutParams);
            this.thumbnailViews.add(imageView);
            this.thumbnailContainer.addView(imageView);
        }

        /**
         * The width is the real screen width minus 2 and then 3 times margin_cut_timeline, each
         * product cut to int. The thumbnail count is that width divided by the image size, rounded
         * up. For example, a 1080 px screen with a 16 px margin gives 1080 − 32 − 48 = 1000. With
         * 48 px images, 1000 / 48 gives 20 with 40 left over, so 21 views are added.
         */
        private void setupThumbnails(Context context) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
            this.timelineWidth = (float) ((displayMetrics.widthPixels - ((int) (context.getResources().getDimension(R.dimen.margin_cut_timeline) * 2.0f))) - ((int) (context.getResources().getDimension(R.dimen.margin_cut_timeline) * 3.0f)));
            int thumbnailCount = (int) (this.timelineWidth / context.getResources().getDimension(R.dimen.margin_cut_time_single_image));
            if (this.timelineWidth % context.getResources().getDimension(R.dimen.margin_cut_time_single_image) != 0.0f) {
                thumbnailCount++;
            }
            int index = 0;
            while (index < thumbnailCount) {
                addThumbnail(index, context);
                index++;
            }
        }
    }

    /**
     * Footer row at index cutTrack.size(), stretched to the full parent width. A tap on it reaches
     * onClipItemClick, which sees the FooterViewHolder tag and may request a new clip.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        FrameLayout itemFrame;

        public FooterViewHolder(View view) {
            super(view);
            ((RecyclerView.LayoutParams) view.getLayoutParams()).width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.itemFrame = view.findViewById(R.id.item);
            this.itemFrame.setOnClickListener(CutTrackAdapter.this.itemClickListener);
        }
    }

    /**
     * Used for a left swipe. It marks this row as swiped with swipedRight true and rebinds it, so
     * onBindViewHolder holds the row slid by −0.3 of its width, then it tells the listener.
     */
    private class MoveSwipeResult extends SwipeResultActionMoveToSwipedDirection {
        private final int position;

        MoveSwipeResult(CutTrackAdapter cutTrackAdapter, int position) {
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            swipedIndex = this.position;
            swipedRight = true;
            notifyItemChanged(this.position);
            listener.onItemSwipe();
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
        }
    }

    /**
     * Returned when the same row is swiped again, or for a result that is neither left nor right.
     * It adds nothing to the library's default action, and swipedIndex stays −1, so the next bind
     * sets the slide back to 0.
     */
    private static class NoOpSwipeResult extends SwipeResultActionDefault {
        NoOpSwipeResult(CutTrackAdapter cutTrackAdapter, int position) {
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
        }
    }

    /**
     * Used for a right swipe. It changes nothing in cutTrack; it records swipedRight false, so the
     * rebind holds the row slid by +0.3, then it tells the listener.
     */
    private class RemoveSwipeResult extends SwipeResultActionRemoveItem {
        private final int position;

        RemoveSwipeResult(CutTrackAdapter cutTrackAdapter, int position) {
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            swipedIndex = this.position;
            swipedRight = false;
            notifyItemChanged(this.position);
            listener.onItemSwipe();
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
        }
    }

    /**
     * Here time is an absolute timeline time, not an offset in the clip. A non-null result from
     * timeline.getClip swaps the cut button for the delete button and reports the segment as
     * visible. Any exception leaves both buttons as they were.
     */
    private void updateCutButtons(ClipViewHolder clipViewHolder, long time) {
        try {
            if (this.timeline.getClip(time) != null) {
                clipViewHolder.cutButton.setVisibility(View.GONE);
                clipViewHolder.deleteButton.setVisibility(View.VISIBLE);
                if (this.listener != null) {
                    this.listener.onCutSegmentVisible(true);
                }
            } else {
                clipViewHolder.cutButton.setVisibility(View.VISIBLE);
                clipViewHolder.deleteButton.setVisibility(View.GONE);
                if (this.listener != null) {
                    this.listener.onCutSegmentVisible(false);
                }
            }
        } catch (Exception unused) {
        }
    }

    private void removeCutSegmentAt(View view) {
        ClipViewHolder clipViewHolder = (ClipViewHolder) view.getTag();
        // The header offset is relative to the clip, so the clip's start time is added to get the
        // absolute time the listener expects.
        long currentPin = computeCutTime(clipViewHolder) + this.cutTrack.getItem(clipViewHolder.adapterPosition).getClip().getStartTime();
        this.listener.removeCutSegment(currentPin);
        clipViewHolder.overlay.updateSegments(this.cutTrack.getItem(clipViewHolder.adapterPosition).getClip(), clipViewHolder.timelineWidth);
        // The view is the tagged delete button. It is hidden here and the cut button comes back,
        // without waiting for updateCutButtons.
        view.setVisibility(View.GONE);
        clipViewHolder.cutButton.setVisibility(View.VISIBLE);
    }

    /**
     * The footer sits just past the last clip. With 3 clips it is position 3; with none it is
     * position 0, the only row.
     */
    private boolean isAddFooterPosition(int position) {
        return position == this.cutTrack.size();
    }

    /**
     * The player is paused first. If timeline.isAvailable(selectedIndex) is false, a footer tap
     * starts the add-clip flow and a clip tap selects that row after a short delay. Otherwise the
     * selection is left alone and only the selected row's cut button pulses.
     */
    private void onClipItemClick(View view) {
        try {
            pausePlayer();
            if (!this.timeline.isAvailable(this.selectedIndex)) {
                if (view.getTag() instanceof FooterViewHolder) {
                    this.addClipPending = true;
                    this.listener.onAddClip();
                    return;
                }
                selectClipDelayed((ClipViewHolder) view.getTag());
                return;
            }
            Animation loadAnimation = AnimationUtils.loadAnimation(this.context, R.anim.pulse_anim);
            this.activeHolder.cutButton.startAnimation(loadAnimation);
        } catch (Exception unused) {
        }
    }

    /**
     * Toggles an open cut segment at the header's time. Opening calls addCutSegment with end −1
     * and marks the button, and it may schedule the stop coach mark. Closing passes the same
     * absolute time to endOpenCutSegment and cancels a pending tip. Both branches then redraw the
     * overlay and call openNewCutSegment.
     */
    private void toggleCutSegment(View view) {
        ClipViewHolder clipViewHolder = (ClipViewHolder) view.getTag();
        long currentPin = computeCutTime(clipViewHolder);
        ImageView imageView = (ImageView) view;
        if (!imageView.isSelected()) {
            this.listener.addCutSegment(this.cutTrack.getItem(clipViewHolder.adapterPosition).getClip().getStartTime() + currentPin, -1);
            imageView.setSelected(true);
            clipViewHolder.knobSlider.setBackgroundColor(Color.parseColor("#fd3e3e"));
            // The tip is scheduled only while the stored count under clipEditorStopKey is below 1.
            if (this.prefs.getInt(ToolTipKeys.clipEditorStopKey, 0) < 1) {
                this.tooltipRunnable = new Runnable() {
                    @Override
                    public void run() {
                        tooltip = new CoachMarkTip(context, 3, context.getString(R.string.coachmarker_stop), ToolTipKeys.clipEditorStopKey, ToolTipKeys.clipEditorStopKey, null);
                        tooltip.setOutsideTouchable(false);
                        tooltip.showAtPercent(clipViewHolder.itemView, tooltipPercent);
                    }
                };
                // onCutConflict and onDestroy can set the handler to null, so it is made again
                // here. new Handler() binds to the calling thread's looper, the UI thread for a
                // touch callback.
                if (this.tooltipHandler == null) {
                    this.tooltipHandler = new Handler();
                }
                this.tooltipHandler.postDelayed(this.tooltipRunnable, 3000);
            }
        } else {
            this.listener.endOpenCutSegment(this.cutTrack.getItem(clipViewHolder.adapterPosition).getClip().getStartTime() + currentPin);
            imageView.setSelected(false);
            clipViewHolder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
            if (!(this.tooltipHandler == null || this.tooltipRunnable == null)) {
                this.tooltipHandler.removeCallbacks(this.tooltipRunnable);
            }
        }
        clipViewHolder.overlay.refreshSegments((int) clipViewHolder.timelineWidth, this.cutTrack.getItem(clipViewHolder.adapterPosition).getClip(), currentPin);
        this.listener.openNewCutSegment();
    }

    /**
     * refreshCutTime also redraws the overlay and the buttons before the absolute time is passed
     * on.
     */
    private void notifyCutHeaderMove(ClipViewHolder clipViewHolder) {
        this.timelineListener.onCutHeaderMove(refreshCutTime(clipViewHolder));
    }

    private void notifyCutHeaderDragUp(long time) {
        this.timelineListener.onCutHeaderDragUp(time);
    }

    private void notifyCutHeaderDragEnd(ClipViewHolder clipViewHolder) {
        notifyCutHeaderDragUp(refreshCutTime(clipViewHolder));
    }

    /**
     * The left margin is timelineWidth × (playheadTime − clip start) / duration − clipMargin,
     * clamped to [−clipMargin, timelineWidth − clipMargin]. For example, width 1000, start 2000,
     * duration 10000, playhead 4500 and margin 12 give 1000 × 0.25 − 12 = 238. computeCutTime
     * reverses this mapping.
     */
    private void positionCutHeader(ClipViewHolder clipViewHolder, int position) {
        VideoClip clip = this.cutTrack.getItem(clipViewHolder.adapterPosition).getClip();
        float f = (clipViewHolder.timelineWidth * (((float) (this.playheadTime - clip.getStartTime())) / ((float) clip.duration))) - ((float) getClipMargin());
        if (f < ((float) (-getClipMargin()))) {
            f = (float) (-getClipMargin());
        } else if (f > clipViewHolder.timelineWidth - ((float) getClipMargin())) {
            f = (float) ((int) clipViewHolder.timelineWidth - getClipMargin());
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) clipViewHolder.cutHeader.getLayoutParams();
        layoutParams.leftMargin = (int) f;
        clipViewHolder.cutHeader.setLayoutParams(layoutParams);
        clipViewHolder.cutHeader.invalidate();

        // The tooltip percentage is (margin + clip_margin_from_clip_name) / (item width −
        // clipMargin) × 100. For example, (238 + 20) / (1080 − 12) gives about 24.2.
        if (tooltip != null && context != null) {
            f =  f+ Utils.getDimension2(context, R.dimen.clip_margin_from_clip_name);
            float width = clipViewHolder.itemView.getWidth() - clipViewHolder.clipMargin;
            float v = f / width;
            tooltipPercent = v * 100;
            tooltip.updateArrowPosition(tooltipPercent);
        }

    }

    public int getClipMargin() {
        return this.clipMarginPx;
    }

    /**
     * True after a left swipe (MoveSwipeResult) and false after a right swipe (RemoveSwipeResult).
     * It is read only for the row at swipedIndex.
     */
    private boolean swipedRight = false;
    public Handler tooltipHandler = new Handler();
    /**
     * Handler from the latest selectClipDelayed call. onDestroy removes its pending callbacks.
     */
    Handler delayHandler;

    /**
     * Row currently held slid open, or −1 for none.
     */
    private int swipedIndex = -1;
    /**
     * swipedIndex as it was when the current gesture began. onSwipeItem compares it to the swiped
     * row, so swiping an open row again closes it.
     */
    private int lastSwipedIndex = -1;

    /**
     * Absolute playhead time, in the same units as clip start times and durations.
     */
    private long playheadTime;
    private CutSegmentListener listener;
    private Context context;
    /**
     * Row that shows the cut header. It starts at the first clip.
     */
    private int selectedIndex = 0;
    private MediaListHolder timeline;
    private boolean released;
    private MediaList cutTrack;
    /**
     * Holder bound at selectedIndex, or null while a rebind is pending. It is cleared whenever the
     * selection moves, so the next bind of the new row sets it.
     */
    private ClipViewHolder activeHolder;
    /**
     * Package-visible. While it is true, onBindViewHolder skips redrawing the segment overlays.
     */
    boolean bindPaused = false;
    private int clipMarginPx;
    private final ThumbnailCache thumbnailLoader;
    private final PlayerEventListener timelineListener;
    private final SharedPreferences prefs;

    private ArrayList<FrameItem> thumbnails;

    /**
     * Stable ids come from clip ids through getItemId. The media list is taken from the holder,
     * and setClipListData later replaces it in both places.
     */
    public CutTrackAdapter(Context context, PlayerEventListener playerEventListener, ArrayList<FrameItem> thumbnails, ThumbnailCache thumbnailCache, MediaListHolder mediaListHolder) {
        setHasStableIds(true);
        this.bindPaused = false;
        this.timelineListener = playerEventListener;
        this.context = context;
        this.timeline = mediaListHolder;
        this.thumbnails = thumbnails;
        this.thumbnailLoader = thumbnailCache;
        this.cutTrack = mediaListHolder.getMediaList();
        this.clipMarginPx = (int) this.context.getResources().getDimension(R.dimen.clip_margin);
        this.released = false;

        prefs = Utils.getVizmatoPrefs(context.getApplicationContext());
    }

    /**
     * offset = duration × (leftMargin + clipMargin) / timelineWidth, relative to the clip start.
     * For example, margin 238 + 12 over a width of 1000 with duration 10000 gives 2500. The header
     * clamp keeps the result between 0 and duration.
     */
    private long computeCutTime(ClipViewHolder clipViewHolder) {
        return (long) (((float) this.cutTrack.getItem(clipViewHolder.adapterPosition).getClip().duration) * (((float) (((FrameLayout.LayoutParams) clipViewHolder.cutHeader.getLayoutParams()).leftMargin + getClipMargin())) / clipViewHolder.timelineWidth));
    }

    private void pausePlayer() {
        if (this.timelineListener != null) {
            this.timelineListener.pausePlayer();
        }
    }

    /**
     * Does nothing until a listener is set. After 50 ms on the main looper, a tap on another row
     * moves the selection there and sets the playhead to that clip's start. It reports that time
     * as a drag end and rebinds the old and new rows, and the bind of the new row sets
     * activeHolder again.
     */
    private void selectClipDelayed(final ClipViewHolder clipViewHolder) {
        if (this.listener != null) {
            this.delayHandler = new Handler(Looper.getMainLooper());
            this.delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For the already selected row this only refreshes activeHolder to the tapped
                    // holder.
                    activeHolder = clipViewHolder;
                    int previousIndex = selectedIndex;
                    if (clipViewHolder.adapterPosition != selectedIndex) {
                        activeHolder = null;
                        selectedIndex = clipViewHolder.adapterPosition;
                        try {
                            playheadTime = cutTrack.getItem(selectedIndex).getClip().getStartTime();
                        } catch (IndexOutOfBoundsException e) {
                            Log.e(TAG, "updateCutTrack: invalid clip handle this");
                            e.printStackTrace();
                            return;
                        }
                        notifyCutHeaderDragUp(playheadTime);
                        notifyItemChanged(previousIndex);

                        notifyItemChanged(selectedIndex);

                    }
                }
            }, 50);
        }
    }

    /**
     * After this call onPlayheadChanged does nothing.
     */
    public void markReleased() {
        this.released = true;
    }

    /**
     * Returns the absolute time under the header. On the way it redraws the overlay with the
     * offset relative to the clip and updates the cut and delete buttons for that time.
     */
    public long refreshCutTime(ClipViewHolder clipViewHolder) {
        long computeCutTime = computeCutTime(clipViewHolder);
        VideoClip clip = this.cutTrack.getItem(clipViewHolder.adapterPosition).getClip();
        clipViewHolder.overlay.refreshSegments((int) clipViewHolder.timelineWidth, clip, computeCutTime);
        updateCutButtons(clipViewHolder, clip.getStartTime() + computeCutTime);
        return computeCutTime + clip.getStartTime();
    }

    @Override
    public boolean onCheckCanStartDrag(ClipViewHolder clipViewHolder, int position, int x, int y) {
        View view = clipViewHolder.containerView;
        // The touch point is moved into the container's coordinates by subtracting its left and
        // top plus its rounded translation. A drag can start only inside the segment overlay.
        if (!ViewTouchUtils.isPointInView(clipViewHolder.overlay, x - (view.getLeft() + ((int) (ViewCompat.getTranslationX(view) + 0.5f))), y - (view.getTop() + ((int) (ViewCompat.getTranslationY(view) + 0.5f))))) {
            return false;
        }
        // Dragging is refused under the same condition that makes a tap pulse the cut button
        // instead of selecting.
        if (this.timeline.isAvailable(this.selectedIndex)) {
            return false;
        }
        pausePlayer();
        selectClipDelayed(clipViewHolder);
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(ClipViewHolder clipViewHolder, int position) {
        // A null range puts no limit on where the row can move; onCheckCanDrop also accepts every
        // drop.
        return null;
    }

    /**
     * Runs at the start of each swipe gesture. The row left open by the last swipe is remembered
     * and cleared, and if there was one the listener gets onSwipeCancel.
     */
    @Override
    public int onGetSwipeReactionType(ClipViewHolder clipViewHolder, int position, int x, int y) {
        this.lastSwipedIndex = this.swipedIndex;
        this.swipedIndex = -1;
        if (this.lastSwipedIndex != -1) {
            this.listener.onSwipeCancel();
        }
        return RecyclerViewSwipeManager.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public void onSetSwipeBackground(ClipViewHolder clipViewHolder, int position, int type) {
    }

    @Override
    public SwipeResultAction onSwipeItem(ClipViewHolder clipViewHolder, int position, int result) {
        switch (result) {
            case RecyclerViewSwipeManager.RESULT_SWIPED_LEFT:
                // A left swipe on the row that was already open closes it; otherwise the row is
                // held open to the left.
                return this.lastSwipedIndex == position ? new NoOpSwipeResult(this, position) : new MoveSwipeResult(this, position);
            case RecyclerViewSwipeManager.RESULT_SWIPED_RIGHT:
                return this.lastSwipedIndex == position ? new NoOpSwipeResult(this, position) : new RemoveSwipeResult(this, position);
            default:
                // Other results, such as a cancelled swipe, get the no-op action, or null when the
                // position is −1.
                return position != -1 ? new NoOpSwipeResult(this, position) : null;
        }
    }

    public void onPlayheadChanged(long time) {
        try {
            if (!this.released) {
                // This finds the row whose clip contains the given time. When that row changes, the old
                // row is rebound to hide its header. The new row is rebound at the bottom because
                // activeHolder was cleared. Calls are ignored after markReleased.
                int index = cutTrack.indexOf(this.timeline.getEntry(time));
                int previousIndex = this.selectedIndex;
                if (index != previousIndex) {
                    this.activeHolder = null;
                    this.selectedIndex = index;
                    notifyItemChanged(previousIndex);
                }
                // If the selected row is bound, it is updated in place: header position, overlay
                // with the time relative to the clip start, and buttons. Otherwise the row is
                // rebound. Any exception stops the update.
                this.playheadTime = time;
                ClipViewHolder clipViewHolder = this.activeHolder;
                if (clipViewHolder != null) {
                    positionCutHeader(clipViewHolder, this.selectedIndex);
                    this.activeHolder.cutHeader.invalidate();
                    clipViewHolder = this.activeHolder;
                    clipViewHolder.overlay.refreshSegments((int) clipViewHolder.timelineWidth, cutTrack.getItem(clipViewHolder.adapterPosition).getClip(), this.playheadTime - this.cutTrack.getItem(this.activeHolder.adapterPosition).getClip().getStartTime());
                    updateCutButtons(this.activeHolder, this.playheadTime);
                    return;
                }
                notifyItemChanged(this.selectedIndex);
            }
        } catch (Exception unused) {
        }
    }

    /**
     * Must be called when the add-clip flow ends; until then clip and footer taps stay ignored.
     */
    public void clearAddClipPending() {
        this.addClipPending = false;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!addClipPending) {
                CutTrackAdapter.this.onClipItemClick(view);
            }
        }
    };

    /**
     * Position comes from getAdapterPosition. A clip is removed only while more than one remains,
     * but onItemRemoved is called either way. For example, with 5 clips and row 3 selected,
     * removing row 1 moves the selection to 2. Removing row 3 itself keeps index 3, now the clip
     * that moved up, and rebinds it.
     */
    View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                ClipViewHolder clipViewHolder = (ClipViewHolder) view.getTag();
                int removed = clipViewHolder.getAdapterPosition();
                if (cutTrack.size() > 1) {
                    cutTrack.removeAt(removed);
                    notifyItemRemoved(removed);
                    // The rows below move up one: rebinding them stores their new positions.
                    notifyItemRangeChanged(removed, cutTrack.size() - removed);
                    if (removed < selectedIndex) {
                        selectedIndex--;
                    } else if (removed == selectedIndex) {
                        activeHolder = null;
                        selectedIndex = Math.min(selectedIndex, cutTrack.size() - 1);
                        notifyItemChanged(selectedIndex);
                    }
                }
                listener.onItemRemoved(removed);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    };

    /**
     * Drags the cut header along the strip. The parent is told not to intercept, so the list
     * neither scrolls nor swipes during the touch. For example, a down at raw X 400 with margin
     * 238 stores 162, and a move to 500 sets the margin to 338.
     */
    public View.OnTouchListener cutHeaderTouchListener = new View.OnTouchListener() {
        private long touchDownTime;
        private boolean longPressFired = false;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            int rawX = (int) motionEvent.getRawX();
            view.getParent().requestDisallowInterceptTouchEvent(true);
            ClipViewHolder clipViewHolder = (ClipViewHolder) view.getTag();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.touchDownTime = Calendar.getInstance().getTimeInMillis();
                    clipViewHolder.dragStartX = (float) (rawX - layoutParams.leftMargin);
                    this.longPressFired = false;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // a touch shorter than 200 ms counts as a tap on the cut/delete button
                    if (Calendar.getInstance().getTimeInMillis() - this.touchDownTime < 200) {
                        CutTrackAdapter.this.handleCutTap(clipViewHolder);
                        break;
                    }
                    CutTrackAdapter.this.notifyCutHeaderDragEnd(clipViewHolder);
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX -= (int) clipViewHolder.dragStartX;
                    // Same clamp as positionCutHeader, so computeCutTime stays between 0 and the
                    // clip duration.
                    if (((float) rawX) < (-CutTrackAdapter.this.getClipMargin())) {
                        rawX = -CutTrackAdapter.this.getClipMargin();
                    } else if (((float) rawX) > clipViewHolder.timelineWidth - ((float) CutTrackAdapter.this.getClipMargin())) {
                        rawX = (int) (clipViewHolder.timelineWidth - ((float) CutTrackAdapter.this.getClipMargin()));
                    }
                    layoutParams.leftMargin = rawX;
                    view.setLayoutParams(layoutParams);
                    // The player is paused once per touch, on the first move after 200 ms.
                    if (Calendar.getInstance().getTimeInMillis() - this.touchDownTime > 200 && !this.longPressFired) {
                        CutTrackAdapter.this.pausePlayer();
                        this.longPressFired = true;
                    }
                    CutTrackAdapter.this.notifyCutHeaderMove(clipViewHolder);
                    break;
                default:
                    break;
            }
            view.invalidate();
            return true;
        }
    };

    /**
     * Replaces the media list, gives it to the holder, and rebinds everything. selectedIndex is
     * kept as it was. Any exception leaves the old list in place.
     */
    public void setClipListData(Timeline clipTimeline) {
        try {
            this.cutTrack = new MediaList(clipTimeline);
            this.timeline.setMediaList(this.cutTrack);
            notifyDataSetChanged();
        } catch (Exception unused) {
        }
    }

    /**
     * A visible cut button opens or closes a segment, but only when a listener is set; a visible
     * delete button removes the segment under the header.
     */
    private void handleCutTap(ClipViewHolder clipViewHolder) {
        if (clipViewHolder.cutButton.getVisibility() != View.VISIBLE) {
            if (clipViewHolder.deleteButton.getVisibility() == View.VISIBLE) {
                removeCutSegmentAt(clipViewHolder.deleteButton);
            }
        } else if (this.listener != null) {
            toggleCutSegment(clipViewHolder.cutButton);
        }
    }

    /**
     * Stores the position and tags every interactive view with this holder. The selected row
     * becomes activeHolder, shows and positions the header, and gets the white background. Its
     * delete button is hidden and the listener told no segment, and then updateCutButtons decides
     * from the playhead.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ClipViewHolder) {
            ClipViewHolder clipViewHolder = (ClipViewHolder) viewHolder;
            clipViewHolder.adapterPosition = position;
            clipViewHolder.cutHeader.setTag(clipViewHolder);
            clipViewHolder.cutButton.setTag(clipViewHolder);
            clipViewHolder.deleteButton.setTag(clipViewHolder);
            clipViewHolder.deleteLeftButton.setTag(clipViewHolder);
            clipViewHolder.deleteRightButton.setTag(clipViewHolder);
            clipViewHolder.containerView.setTag(clipViewHolder);
            if(selectedIndex == position) {

                activeHolder = clipViewHolder;
                clipViewHolder.cutHeader.setVisibility(View.VISIBLE);
                positionCutHeader(clipViewHolder, position);
                clipViewHolder.containerView.setBackgroundResource(R.drawable.white_background);
                clipViewHolder.deleteButton.setVisibility(View.GONE);
                if(listener != null) {
                    listener.onCutSegmentVisible(false);
                }
                if(!bindPaused) {
                    clipViewHolder.overlay.refreshSegments((int) clipViewHolder.timelineWidth, cutTrack.getItem(clipViewHolder.adapterPosition).getClip(), this.playheadTime - cutTrack.getItem(clipViewHolder.adapterPosition).getClip().getStartTime());
                }
                updateCutButtons(activeHolder, playheadTime);
            }
            else {
                clipViewHolder.cutHeader.setVisibility(View.GONE);
                if(!bindPaused) {
                    clipViewHolder.overlay.refreshSegments((int) clipViewHolder.timelineWidth, cutTrack.getItem(clipViewHolder.adapterPosition).getClip(), this.playheadTime - cutTrack.getItem(clipViewHolder.adapterPosition).getClip().getStartTime());
                }
                clipViewHolder.containerView.setBackgroundResource(0);
            }
            // A row with n views takes thumbnails n×position up to n×position + n − 1 from the
            // shared list. For example, with 21 views row 2 uses indices 42 to 62. Indices past
            // the list end clear the image and leave the grey background.
            int index = 0;
            while (index < clipViewHolder.thumbnailViews.size()) {
                clipViewHolder.thumbnailViews.get(index).setBackgroundColor(Color.parseColor("#575757"));
                Bitmap bitmap = null;
                if (this.thumbnails.size() > clipViewHolder.thumbnailViews.size() * position + index) {
                    bitmap = this.thumbnailLoader.getThumbnail(this.thumbnails.get((clipViewHolder.thumbnailViews.size() * position) + index).getTimeMs());
                }
                if (bitmap == null) {
                    clipViewHolder.thumbnailViews.get(index).setImageBitmap(bitmap);
                } else {
                    clipViewHolder.thumbnailViews.get(index).setImageBitmap(bitmap);
                }
                index++;
            }
            // Rows held open after a swipe are kept slid by 30 % of their width. Every other row
            // is reset to 0, which also closes reused holders.
            if (swipedIndex == position) {
                if(swipedRight) {
                    clipViewHolder.setSwipeItemHorizontalSlideAmount(-0.3f);
                } else {
                    clipViewHolder.setSwipeItemHorizontalSlideAmount(0.3f);
                }
            } else  {
                clipViewHolder.setSwipeItemHorizontalSlideAmount(0f);
            }
        } else {
            FooterViewHolder footerViewHolder = (FooterViewHolder) viewHolder;
            footerViewHolder.itemFrame.setTag(footerViewHolder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 1 is a clip row; any other type, the 2 from getItemViewType, gets the footer
        // layout.
        if (viewType == 1) {
            return new ClipViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_main, viewGroup, false), this.context);
        }
        return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cu_join_footer, viewGroup, false));
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition != toPosition) {
            this.cutTrack.move(fromPosition, toPosition);
            this.listener.onItemMoved(fromPosition, toPosition);
            // When the moved row was the selected one, the selection and playhead follow it to its
            // new start. A row moved past the selected one shifts the selection by one, so it stays
            // on its clip.
            if (this.selectedIndex == fromPosition) {
                this.selectedIndex = toPosition;
                Log.e(TAG, " move item timestamp " + this.cutTrack.getItem(this.selectedIndex).getClip().getStartTime());
                this.playheadTime = this.cutTrack.getItem(this.selectedIndex).getClip().getStartTime();
                onPlayheadChanged(this.playheadTime);
            } else if (fromPosition < this.selectedIndex && toPosition >= this.selectedIndex) {
                this.selectedIndex--;
            } else if (fromPosition > this.selectedIndex && toPosition <= this.selectedIndex) {
                this.selectedIndex++;
            }
            notifyItemMoved(fromPosition, toPosition);
            // The rows from one end of the move to the other change places: rebinding them stores
            // their new positions.
            notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    @Override
    public void onSwipeItemStarted(ClipViewHolder clipViewHolder, int position) {
    }

    public void onReset() {
    }

    @Override
    public long getItemId(int position) {
        // The footer gets the fixed id Integer.MAX_VALUE; clip rows use their clip's id.
        return isAddFooterPosition(position) ? Integer.MAX_VALUE : (long) this.cutTrack.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        return isAddFooterPosition(position) ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        // With no list there are no rows; otherwise there is one row per clip plus the footer, so
        // an empty list still shows the footer.
        if (this.cutTrack == null) {
            return 0;
        }
        if (this.cutTrack.size() == 0) {
            return 1;
        }
        return this.cutTrack.size() + 1;
    }

    /**
     * Closes the cut button state on the active row without calling the listener, and dismisses
     * any tip. A pending tip is cancelled and the handler is dropped, so the next opened segment
     * makes a new one.
     */
    @Override
    public void onCutConflict() {
        if (this.activeHolder != null) {
            this.activeHolder.cutButton.setSelected(false);
            this.activeHolder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (this.tooltip != null) {
            this.tooltip.dismiss();
        }
        if (!(this.tooltipHandler == null || this.tooltipRunnable == null)) {
            this.tooltipHandler.removeCallbacks(this.tooltipRunnable);
            this.tooltipHandler = null;
            this.tooltipRunnable = null;
        }

    }

    public void setListener(CutSegmentListener cutSegmentListener) {
        this.listener = cutSegmentListener;
    }

    public void setThumbnails(ArrayList<FrameItem> thumbnails) {
        this.thumbnails = thumbnails;
    }

    /**
     * Cancels the delayed selection and the tooltip work, then drops the listener, the context and
     * the adapter's listener fields. The adapter should not receive events or binds after this.
     */
    public void onDestroy() {
        if (this.delayHandler != null) {
            this.delayHandler.removeCallbacksAndMessages(null);
        }

        if (tooltip != null) {
            tooltip.dismiss();
        }

        if(tooltipHandler != null && tooltipRunnable != null){
            tooltipHandler.removeCallbacks(tooltipRunnable);
        }
        tooltipHandler = null;
        tooltipRunnable = null;
        tooltip = null;
        delayHandler = null;

        listener = null;
        context = null;
        itemClickListener = null;
        cutHeaderTouchListener = null;
        deleteClickListener = null;
    }

    /**
     * Times passed here are absolute timeline times. addCutSegment with end −1 opens a segment
     * that a later endOpenCutSegment closes.
     */
    public interface CutSegmentListener {
        void addCutSegment(long start, long end);

        void endOpenCutSegment(long end);

        void onAddClip();

        void onCutSegmentVisible(boolean visible);

        void onItemMoved(int fromPosition, int toPosition);

        void onItemRemoved(int position);

        void onItemSwipe();

        void onSwipeCancel();

        void openNewCutSegment();

        void removeCutSegment(long time);
    }
}
