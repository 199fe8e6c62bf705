/*
 * Drives the clip timeline of a video editor as a RecyclerView adapter: one row per clip, then a
 * footer row that adds a clip. Each row shows a strip of thumbnails and an overlay path of cut
 * segments. The selected row also shows a draggable cut header. Touches on the header become a
 * left margin, then a clip-local time, then a movie-wide time that goes to the listeners. Playback
 * moves the header back through refreshCutHeaderPosition. Drag, swipe and delete keep
 * mSelectedPos, mTimestamp and mSelectedItemHolder pointing at the same clip, and rebinding turns
 * that shared state back into views.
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

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.GDMovieClip;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkWindow;
import com.obnevex.vizmato.ToolTip.Preferences;
import com.obnevex.vizmato.customui.DZRecyclerOverlay;
import com.obnevex.vizmato.customui.helper.OnStartDragListener;
import com.obnevex.vizmato.model.DZMovieWrapperObject;
import com.obnevex.vizmato.model.GDVideoEditor;
import com.obnevex.vizmato.movieplayer.CutObserver;
import com.obnevex.vizmato.thumbnailgeneratorfragment.DZFrameGenerator;
import com.obnevex.vizmato.thumbnailgeneratorfragment.DZFrameObject;
import com.obnevex.vizmato.utils.SelectorUtil;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.utils.ViewUtils;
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

/**
 * Besides binding rows, it answers the drag library (reordering), the swipe library (sliding a row
 * open by a fixed fraction) and the cut observer (resetting the cut button on a conflict).
 */
public class DZClipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DraggableItemAdapter<DZClipAdapter.ClipViewHolder>, SwipeableItemAdapter<DZClipAdapter.ClipViewHolder>, CutObserver.ICutObserverCallback {

    private static final String TAG = DZClipAdapter.class.getSimpleName();
    private static final boolean VERBOSE = false;

    private EventListener mEventListener;
    private Context mContext;
    /**
     * Index of the clip whose row shows the cut header. Starts at the first clip and has to be
     * shifted whenever rows are removed or moved, so the selection stays on the same clip.
     */
    private int mSelectedPos = 0;
    private DZMovieWrapperObject mMovie;
    private final OnStartDragListener mDragStartListener;
    /**
     * Holder currently bound at mSelectedPos, assigned in onBindViewHolder. It is cleared whenever
     * the selection changes, so updates fall back to notifyItemChanged instead of touching a
     * holder that may have been recycled for another row.
     */
    private ClipViewHolder mSelectedItemHolder;
    private final DZFrameGenerator mGenerator;
    /**
     * Flat list of thumbnail frames. Row p reads the entries from p times the row's frame count
     * onward.
     */
    private ArrayList<DZFrameObject> mFrameObjects;

    /**
     * Movie-wide time of the cut header. Rows subtract their clip's start timestamp from it to get
     * a clip-local offset.
     */
    private long mTimestamp;

    /**
     * Row currently slid open by a swipe, or -1 when none is. onBindViewHolder reads it to apply
     * the slide.
     */
    private int mSwipedPosition = -1;
    /**
     * Value of mSwipedPosition saved when a new swipe begins, so onSwipeItem can tell a swipe on
     * the row that is already open.
     */
    private int mPreviousSwipedPosition = -1;
    /**
     * Direction of the open swipe: true gives a slide of -0.3, false gives +0.3.
     */
    private boolean mSwipedLeft = false;

    public CoachMarkWindow coachMarkWindow;
    public Handler mCoachMarkHandler = new Handler();
    Handler handler;
    public Runnable runnable;
    /**
     * Percentage along the row where the header sits, as computed in decideCutHeaderPosition. It
     * is handed to the coach mark when that is created.
     */
    private float coachMarkProgress = 0;
    private GDVideoEditor mEditor;
    /**
     * Set when the footer is clicked to add a clip. Item clicks are then ignored until reset()
     * clears it.
     */
    private boolean handleClick = false;
    /**
     * clip_margin in pixels. The header's left margin is offset by this amount, so a margin of
     * -margin means the clip's first frame.
     */
    private int margin;
    /**
     * Set by disableCutRefresh. Once true, refreshCutHeaderPosition does nothing, and no code here
     * sets it back.
     */
    private boolean mBlockView;

    /**
     * Stable ids come from getItemId, so reorders and removals animate per clip. The shared
     * preferences are kept only to decide whether to show the stop coach mark.
     */
    public DZClipAdapter(Context context, OnStartDragListener dragLoadListener, ArrayList<DZFrameObject> mFrameObjects, DZFrameGenerator generator, GDVideoEditor editor) {
        setHasStableIds(true);
        mIsFinishMode=false;
        mDragStartListener = dragLoadListener;
        mContext = context;
        this.mEditor = editor;
        this.mFrameObjects = mFrameObjects;
        mGenerator = generator;
        mMovie = editor.getMOVIE_CLIP_LIST();
        // getDimension returns pixels as a float, and the cast truncates it.
        margin = (int) mContext.getResources().getDimension(R.dimen.clip_margin);
        mBlockView = false;
        sharedPreferences = Utils.getVizmatoSharedPreferences(context.getApplicationContext());
    }

    public int getMargin() {
        return margin;
    }
    public void disableCutRefresh() {
        mBlockView = true;
    }

    /**
     * Every timestamp passed through these callbacks is movie-wide, meaning the clip's start
     * timestamp has already been added.
     */
    public interface EventListener {
        void onItemViewClicked(View v, boolean pinned, long timeStamp);

        void onAddClip();

        void onItemRemoved(int position);

        void onItemPinned(int position);

        void onItemMoved(int fromPosition, int toPosition);

        void addCutSegment(long startTimeStamp, long endTimeStamp);

        void removeCutSegment(long startTimeStamp);

        void openNewCutSegment();

        void endOpenCutSegment(long endTimeStamp);

        void onCutSegmentVisible(boolean isVisible);

        void onSwipeCancel();

        void onItemSwipe();
    }

    /**
     * Shared by the left and right delete buttons of every row. The holder comes from the view tag
     * set in onBindViewHolder.
     */
    View.OnClickListener mDeleteButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                ClipViewHolder holder = (ClipViewHolder) view.getTag();
                int removed = holder.getAdapterPosition();
                // The last remaining clip is never removed, yet onItemRemoved is still called with
                // its position.
                if (mMovie.getCount() > 1) {
                    mMovie.removeItem(removed);
                    DZClipAdapter.this.notifyItemRemoved(removed);
                    // The rows below move up one: rebinding them stores their new positions.
                    DZClipAdapter.this.notifyItemRangeChanged(removed, mMovie.getCount() - removed);
                    // Selection fix-up, for example with four clips and clip 2 selected. Removing
                    // 1 selects index 1, the same clip. Removing 2 keeps index 2, now the next
                    // clip, and moves the time to its start. With clip 3 selected, removing 3
                    // gives min(3, 2) = 2.
                    if (removed < mSelectedPos) {
                        mSelectedPos--;
                    } else if (removed == mSelectedPos) {
                        // Cleared so the rebind below re-assigns the holder for the new selected
                        // row.
                        mSelectedItemHolder = null;
                        mSelectedPos = Math.min(mSelectedPos, mMovie.getCount() - 1);
                        mTimestamp = mMovie.get(mSelectedPos).getMovie().getStartTimeStamp();
                        DZClipAdapter.this.notifyItemChanged(mSelectedPos);
                    }
                }
                mEventListener.onItemRemoved(removed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Re-enables item clicks after a footer click has set handleClick.
     */
    public void reset() {
        handleClick = false;
    }

    /**
     * Turns the header's current margin into a clip-local time and redraws the overlay up to it.
     * Adding the clip start then gives the movie-wide time. The cut/delete buttons are updated for
     * that time, and the movie-wide value is returned to the drag callbacks.
     */
    public long dragHeader(ClipViewHolder holder) {
        long timeStamp = converMarginToTimeStamp(holder);
        GDMovieClip clip = mMovie.get(holder.position).getMovie();
        holder.overlay.drawPath((int) holder.containerWidth, mMovie.get(holder.position).getMovie(), timeStamp);
        timeStamp += clip.getStartTimeStamp();
        checkForCutSegmentAtTime(holder, timeStamp);
        return timeStamp;
    }

    /**
     * Shows the delete button when the time falls inside an existing cut segment, and the cut
     * button otherwise, then reports which one to the listener. Any exception from the editor
     * leaves the buttons as they were.
     */
    private void checkForCutSegmentAtTime(ClipViewHolder holder, long timeStamp) {
        try {
            if (mEditor.getCutSegmentAtTimestamp(timeStamp) != null) {
                holder.cutButton.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.VISIBLE);
                if(mEventListener!=null)
                    mEventListener.onCutSegmentVisible(true);
            } else {
                holder.cutButton.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.GONE);
                if(mEventListener!=null)
                    mEventListener.onCutSegmentVisible(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Header position from the row start is leftMargin plus margin; divided by containerWidth it
     * gives a fraction of the clip. Example: margin 10, leftMargin 190, width 800 gives 0.25, and
     * with mDuration 8000 that is 2000. The touch clamp keeps the fraction between 0 and 1.
     */
    private long converMarginToTimeStamp(ClipViewHolder holder) {
        long timeStamp;
        float marginLeft = ((FrameLayout.LayoutParams) holder.cutHeader.getLayoutParams()).leftMargin + getMargin();
        float progress = marginLeft / holder.containerWidth;
        timeStamp = (long) ((mMovie.get(holder.position).getMovie().mDuration) * progress);
        return timeStamp;
    }

    /**
     * position holds the adapter position stored at bind time. Listeners use it because the holder
     * itself comes from view tags.
     */
    class ClipViewHolder extends AbstractDraggableSwipeableItemViewHolder {
        View rootView;
        View parentContainer;
        View parentMain;
        DZRecyclerOverlay overlay;
        FrameLayout cutHeader;
        ImageView cutButton;
        ImageView deleteButton;
        View knobSlider;
        /**
         * Thumbnail ImageViews in strip order, created once per holder and reused across binds.
         */
        ArrayList frameViews;
        LinearLayout thumbnailContainer;
        /**
         * Pixel width of the thumbnail strip, derived from the screen width. It is the scale for
         * every margin-to-time conversion.
         */
        float containerWidth;
        ImageButton deleteLeftButton;
        ImageButton deleteRightButton;
        public float marginPx;
        /**
         * Distance between the finger's raw X and the header margin at ACTION_DOWN, so dragging
         * moves the header by the finger's movement instead of jumping it under the finger.
         */
        float touchOffset;
        int position;


        /**
         * Every row shares the adapter's listener objects. Those find the row again through the
         * tags that onBindViewHolder sets.
         */
        public ClipViewHolder(View itemView, final Context mContext) {
            super(itemView);
            parentContainer = itemView.findViewById(R.id.parent_container);
            parentContainer.setOnClickListener(mItemViewOnClickListener);
            parentMain = itemView.findViewById(R.id.parent_main);
            cutHeader = (FrameLayout) itemView.findViewById(R.id.cut_header);
            cutButton = (ImageView) itemView.findViewById(R.id.cut_button);
            cutButton.setImageDrawable(SelectorUtil.setImageButtonStateWithActiveState(mContext,
                    R.drawable.cut_deactive, R.drawable.cut_deactive, R.drawable.cut_active));

            cutButton.setBackground(SelectorUtil.setImageButtonStateWithActiveState(mContext,
                    R.drawable.circle_deactive, R.drawable.circle_deactive, R.drawable.circle_active));
            deleteLeftButton = (ImageButton) itemView.findViewById(R.id.delete_clip_left);
            deleteRightButton = (ImageButton) itemView.findViewById(R.id.delete_clip_right);
            deleteRightButton.setOnClickListener(mDeleteButtonClickListener);
            deleteLeftButton.setOnClickListener(mDeleteButtonClickListener);
            cutButton.setSelected(false);
            knobSlider = itemView.findViewById(R.id.knob_slider);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete_button);
            deleteButton.setBackground(SelectorUtil.setImageButtonStateWithActiveState(mContext,
                    R.drawable.circle_active, R.drawable.circle_deactive, R.drawable.circle_deactive));
            rootView = itemView;
            thumbnailContainer = (LinearLayout) itemView.findViewById(R.id.thumbnail_container);
            overlay = (DZRecyclerOverlay) itemView.findViewById(R.id.overlay);
            frameViews = new ArrayList();
            // Builds the thumbnails once here, since the strip width depends only on the screen
            // and not on the clip.
            setupFrameViews(mContext);
            cutHeader.setOnTouchListener(mCutHeaderTouchListener);
            marginPx = mContext.getResources().getDimension(R.dimen.clip_margin);
        }

        private void setupFrameViews(Context mContext) {
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);
            // Screen width minus five times margin_cut_timeline. For example, 1080 - 5 × 24 = 960
            // pixels.
            containerWidth = metrics.widthPixels - (int) (mContext.getResources().getDimension(R.dimen.margin_cut_timeline) * 2) - (int) (mContext.getResources().getDimension(R.dimen.margin_cut_timeline) * 3);
            // Rounds the frame count up so the strip is fully covered. For example, 960 / 100 =
            // 9.6 gives 9, and the non-zero remainder makes it 10; the last frame is partly
            // outside.
            int noOfFrames = (int) (containerWidth / (mContext.getResources().getDimension(R.dimen.margin_cut_time_single_image)));
            if (containerWidth % mContext.getResources().getDimension(R.dimen.margin_cut_time_single_image) != 0) {
                noOfFrames++;
            }
            for (int i = 0; i < noOfFrames; i++) {
                addFrameView(i, mContext);
            }
        }

        /**
         * Each thumbnail is a square of margin_cut_time_single_image pixels, centre-cropped and
         * vertically centred in the strip.
         */
        private void addFrameView(int index, Context mContext) {
            ImageView imageView = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (mContext.getResources().getDimension(R.dimen.margin_cut_time_single_image)),
                    (int) (mContext.getResources().getDimension(R.dimen.margin_cut_time_single_image)));
            lp.gravity = Gravity.CENTER_VERTICAL;
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(lp);
            frameViews.add(imageView);
            thumbnailContainer.addView(imageView);
        }

        /**
         * Only parentMain slides during a swipe, so views outside it stay in place.
         */
        @Override
        public View getSwipeableContainerView() {
            return parentMain;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main, parent, false);
            ClipViewHolder viewHolder = new ClipViewHolder(view, mContext);
            return viewHolder;
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cu_join_footer, parent, false);
            FooterViewHolder viewHolder = new FooterViewHolder(view);
            return viewHolder;
        }
    }

    /**
     * The footer is forced to full width. Its click goes through the same listener as clip rows,
     * and onItemViewClick tells it apart by the holder type in its tag.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout itemFrame;

        public FooterViewHolder(View v) {
            super(v);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) v.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemFrame = (FrameLayout) v.findViewById(R.id.item);
            itemFrame.setOnClickListener(mItemViewOnClickListener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClipViewHolder) {
            ClipViewHolder viewHolder = (ClipViewHolder) holder;

            viewHolder.position = position;
            viewHolder.cutHeader.setTag(viewHolder);
            viewHolder.cutButton.setTag(viewHolder);
            viewHolder.deleteButton.setTag(viewHolder);
            viewHolder.deleteLeftButton.setTag(viewHolder);
            viewHolder.deleteRightButton.setTag(viewHolder);
            viewHolder.parentContainer.setTag(viewHolder);

            // Only the selected row shows the header and the white background. It also becomes
            // mSelectedItemHolder, which lets later refreshes update it in place.
            if (mSelectedPos == position) {
                mSelectedItemHolder = viewHolder;
                viewHolder.cutHeader.setVisibility(View.VISIBLE);
                decideCutHeaderPosition(viewHolder, position);
                viewHolder.parentContainer.setBackgroundResource(R.drawable.white_background);
                viewHolder.deleteButton.setVisibility(View.GONE);
                if(mEventListener!=null)
                    mEventListener.onCutSegmentVisible(false);
                // The offset is clip-local, so for rows other than the current clip it can be
                // negative or beyond the clip's duration.
                if (!mIsFinishMode)
                    viewHolder.overlay.drawPath((int) viewHolder.containerWidth, mMovie.get(viewHolder.position).getMovie(), mTimestamp - mMovie.get(viewHolder.position).getMovie().getStartTimeStamp());
                // Runs after the false report above and may switch to the delete button, reporting
                // true instead.
                checkForCutSegmentAtTime(mSelectedItemHolder, mTimestamp);
            } else {

                viewHolder.cutHeader.setVisibility(View.GONE);
                if (!mIsFinishMode)
                    viewHolder.overlay.drawPath((int) viewHolder.containerWidth, mMovie.get(viewHolder.position).getMovie(), mTimestamp - mMovie.get(viewHolder.position).getMovie().getStartTimeStamp());
                viewHolder.parentContainer.setBackgroundResource(0);
            }
            // Thumbnail index is frames per row × position + i. For example, 10 frames, row 2 and
            // i = 3 read entry 23. When that entry is missing or no bitmap is ready, the image is
            // cleared so a recycled row shows only the grey background and not old frames.
            for (int i = 0; i < viewHolder.frameViews.size(); i++) {
                ((ImageView) viewHolder.frameViews.get(i)).setBackgroundColor(Color.parseColor("#575757"));
                Bitmap image = null;
                if (mFrameObjects.size() > viewHolder.frameViews.size() * position + i) {
                    image = mGenerator.getFrameForVideo(mFrameObjects.get(viewHolder.frameViews.size() * position + i).getFrameTime());
                }
                if (image == null) {
                    ((ImageView) viewHolder.frameViews.get(i)).setImageBitmap(null);
                } else {
                    ((ImageView) viewHolder.frameViews.get(i)).setImageBitmap(image);
                }
            }

            // Re-applies the open swipe on rebind. Every other row is reset to 0 so a recycled
            // holder doesn't stay slid open.
            if (mSwipedPosition == position) {
                if (mSwipedLeft) {
                    viewHolder.setSwipeItemHorizontalSlideAmount(-.3f);
                } else {
                    viewHolder.setSwipeItemHorizontalSlideAmount(.3f);
                }
            } else {
                viewHolder.setSwipeItemHorizontalSlideAmount(0f);
            }
        } else {
            FooterViewHolder viewHolder = (FooterViewHolder) holder;
            viewHolder.itemFrame.setTag(viewHolder);
        }
    }

    /**
     * Moves the header to time 0, and refreshCutHeaderPosition selects whichever clip contains it.
     */
    private void setSelectedPos(final int pos) {

        mTimestamp = 0;
        refreshCutHeaderPosition(mTimestamp);
    }

    /**
     * Handles the cut header by itself: short taps act as the visible cut or delete button, and
     * longer touches drag the header along the clip.
     */
    public View.OnTouchListener mCutHeaderTouchListener = new View.OnTouchListener() {
        private long downTime;
        private boolean longPressHandled = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int raw = (int) event.getRawX();
            // Keeps the RecyclerView and its drag/swipe managers from taking over the gesture
            // while the header is touched.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            ClipViewHolder holder = (ClipViewHolder) v.getTag();
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    downTime = Calendar.getInstance().getTimeInMillis();
                    holder.touchOffset = raw - layoutParams.leftMargin;
                    longPressHandled = false;

                    break;

                // Clamps the margin to the range -margin to containerWidth - margin, which
                // converts to clip time 0 up to the full duration. For example, with width 800 and
                // margin 10, a raw margin of 900 becomes 790.
                case MotionEvent.ACTION_MOVE:
                    int leftMargin = raw - (int) holder.touchOffset;
                    if (leftMargin < -getMargin()) {
                        leftMargin = -getMargin();
                    } else if (leftMargin > holder.containerWidth - getMargin()) {
                        leftMargin = (int) (holder.containerWidth - getMargin());
                    }
                    layoutParams.leftMargin = leftMargin;

                    v.setLayoutParams(layoutParams);
                    long currTime = Calendar.getInstance().getTimeInMillis();
                    long delaySinceLastDown = currTime - downTime;
                    // After 200 ms the touch counts as a drag, and the player is paused once for
                    // each gesture.
                    if (delaySinceLastDown > 200 && longPressHandled == false) {
                        pausePlayer();
                        longPressHandled = true;
                    }
                    cutHeaderDragMove(holder);
                    break;
                // Up or cancel within 200 ms of the down is treated as a tap; otherwise the final
                // position is committed through cutHeaderDragUp.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    currTime = Calendar.getInstance().getTimeInMillis();
                    delaySinceLastDown = currTime - downTime;
                    if (delaySinceLastDown < 200) { //one click
                        onClickCutHeader(holder);
                    } else {
                        cutHeaderDragUp(holder);
                    }

                    break;
            }
            v.invalidate();
            // Returning true consumes the whole gesture so the header keeps receiving move and up
            // events.
            return true;
        }
    };


    /**
     * Nothing is notified here, so rows show the new frames on their next bind.
     */
    public void setFrameObjects(ArrayList<DZFrameObject> mFrameObjects) {
        this.mFrameObjects = mFrameObjects;
    }

    /**
     * Inverse of converMarginToTimeStamp. Example: clip start 4000, mTimestamp 6000, duration 8000
     * gives progress 0.25, and with width 800 and margin 10 that is 0.25 × 800 - 10 = 190. The
     * result is clamped to the same range as a drag, then also sets the coach mark's percentage.
     */
    private void decideCutHeaderPosition(ClipViewHolder holder, int position) {
        DZMovieWrapperObject.GDWrapperMovie wrapperMovie = mMovie.get(holder.position);
        GDMovieClip clip = wrapperMovie.getMovie();
        float progress = (mTimestamp - clip.getStartTimeStamp()) / (float) clip.mDuration;
        float newMargin = progress * (holder.containerWidth) - getMargin();

        if (newMargin < -getMargin()) {
            newMargin = -getMargin();
        } else if (newMargin > holder.containerWidth - getMargin()) {
            newMargin = (int) holder.containerWidth - getMargin();
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) holder.cutHeader.getLayoutParams();
        layoutParams.leftMargin = (int) newMargin;
        holder.cutHeader.setLayoutParams(layoutParams);
        holder.cutHeader.invalidate();
        if (coachMarkWindow != null && mContext != null) {
            float distanceFromLeft = 0;
            // Coach mark percentage is margin plus clip_margin_from_clip_name, divided by the item
            // width less marginPx, times 100.
            distanceFromLeft = (newMargin + Utils.getDimension(mContext, R.dimen.clip_margin_from_clip_name));
            float widthOfContainer = 0;
            widthOfContainer = (holder.itemView.getWidth() - holder.marginPx);
            this.coachMarkProgress = (distanceFromLeft / widthOfContainer) * 100;
            coachMarkWindow.updateCoachMark(coachMarkProgress);

        }
    }


    /**
     * Wraps the new movie, hands it to the editor and rebinds every row. An exception is
     * swallowed; if the editor call fails, mMovie has already been replaced.
     */
    public void updateMovie(GDMovie movie) {
        try {
            mMovie = new DZMovieWrapperObject(movie);
            mEditor.updateMovie(mMovie);
            notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Reports the live movie-wide time on each move event while the header is dragged.
     */
    private void cutHeaderDragMove(ClipViewHolder holder) {
        long timeStamp = dragHeader(holder);
        mDragStartListener.onCutHeaderMove(timeStamp);
    }

    /**
     * Used by clip rows and the footer alike. It is ignored while handleClick is set after a
     * footer click.
     */
    private View.OnClickListener mItemViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(!handleClick)
            onItemViewClick(v);
        }
    };
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    boolean mIsFinishMode = false;

    /**
     * The footer always sits at the index equal to the clip count.
     */
    private boolean isPositionFooter(int position) {
        return position == mMovie.getCount();
    }

    /**
     * Clip ids come from the model, so a moved clip keeps its id. The footer uses
     * Integer.MAX_VALUE as its own id.
     */
    @Override
    public long getItemId(int position) {
        if (isPositionFooter(position))
            return Integer.MAX_VALUE;
        return mMovie.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        if (isPositionFooter(position))
            return TYPE_FOOTER;
        return TYPE_ITEM;
    }

    /**
     * A footer row is always added after the clips, so an empty movie still shows the add-clip
     * row.
     */
    @Override
    public int getItemCount() {
        if (mMovie == null)
            return 0;
        if (mMovie.getCount() == 0)
            return 1;
        return mMovie.getCount() + 1;
    }

    /**
     * Stops any pending coach mark, dismisses the tooltip and drops the context, listener and
     * handler references. Call it last: later callbacks would find these fields null.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacks(null);
        }
        if (coachMarkWindow != null) {
            coachMarkWindow.dismissTooltip();
        }
        if (mCoachMarkHandler != null && runnable != null) {
            mCoachMarkHandler.removeCallbacks(runnable);
        }
        mCoachMarkHandler = null;
        runnable = null;
        coachMarkWindow = null;
        handler = null;
        mEventListener = null;
        mContext = null;
        mItemViewOnClickListener = null;
        mCutHeaderTouchListener = null;
        mDeleteButtonClickListener = null;
    }

    /**
     * Returning no range puts no limit on where a drag can go.
     */
    @Override
    public ItemDraggableRange onGetItemDraggableRange(ClipViewHolder holder, int position) {
        return null;
    }

    /**
     * The model is moved first so the listener and refreshCutHeaderPosition see the new order. A
     * selected clip that moves keeps its selection, and the header jumps to the clip's new start.
     * A clip moved past the selected one shifts the selection by one, so it stays on its clip.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        mMovie.moveItem(fromPosition, toPosition);
        mEventListener.onItemMoved(fromPosition, toPosition);
        if (mSelectedPos == fromPosition) {
            mSelectedPos = toPosition;
            Log.e(TAG, " move item timestamp " + mMovie.get(mSelectedPos).getMovie().getStartTimeStamp());
            mTimestamp = mMovie.get(mSelectedPos).getMovie().getStartTimeStamp();
            refreshCutHeaderPosition(mTimestamp);
        } else if (fromPosition < mSelectedPos && toPosition >= mSelectedPos) {
            mSelectedPos--;
        } else if (fromPosition > mSelectedPos && toPosition <= mSelectedPos) {
            mSelectedPos++;
        }
        notifyItemMoved(fromPosition, toPosition);
        // The rows from one end of the move to the other change places: rebinding them stores
        // their new positions.
        notifyItemRangeChanged(Math.min(fromPosition, toPosition), Math.abs(toPosition - fromPosition) + 1);

    }

    /**
     * Pauses playback first. While the editor reports an open segment for the selected clip,
     * clicks are refused and the cut button pulses instead. Otherwise a footer click asks to add a
     * clip and blocks further clicks, and a clip click selects that clip.
     */
    private void onItemViewClick(View v) {
        try {
            pausePlayer();
            if (!mEditor.isLastSegmentOpen(mSelectedPos))
                if (((RecyclerView.ViewHolder)v.getTag()) instanceof FooterViewHolder) {
                    handleClick = true;
                    mEventListener.onAddClip();
                } else {
                    mOnItemClick = true;
                    selectItem(((ClipViewHolder) v.getTag()));
                }
            else {
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.pulse_anim);
                mSelectedItemHolder.cutButton.startAnimation(animation);
            }
        } catch (Exception e) {

        }
    }

    /**
     * The drag listener also controls the player. It is optional here, unlike the other calls made
     * on it.
     */
    private void pausePlayer() {
        if (mDragStartListener != null) {
            mDragStartListener.pausePlayer();
        }
    }

    /**
     * Commits a movie-wide time to the drag listener; both the end of a header drag and selectItem
     * use it.
     */
    private void cutHeaderDragUp(long timestamp) {
        mDragStartListener.onCutHeaderDragUp(timestamp);

    }

    /**
     * Recomputes the time from the header's final margin, which also refreshes the overlay and
     * buttons, before committing it.
     */
    private void cutHeaderDragUp(ClipViewHolder holder) {
        long timeStamp = dragHeader(holder);

        cutHeaderDragUp(timeStamp);
    }

    /**
     * A tap on the header acts as whichever button is visible: the cut button opens or closes a
     * segment, and the delete button removes the segment under the header.
     */
    private void onClickCutHeader(ClipViewHolder holder) {
        if (holder.cutButton.getVisibility() == View.VISIBLE) {
            if (mEventListener != null)
                openNewCutSegment(holder.cutButton);
        } else if (holder.deleteButton.getVisibility() == View.VISIBLE) {
            deleteCutPortion(holder.deleteButton);
        }
    }

    /**
     * The removed segment is found by the movie-wide time under the header. The overlay is redrawn
     * from the clip and the buttons swap back to cut.
     */
    private void deleteCutPortion(View v) {
        ClipViewHolder holder = (ClipViewHolder) v.getTag();
        final long converMarginToTimeStamp = converMarginToTimeStamp(holder);
        mEventListener.removeCutSegment(converMarginToTimeStamp + mMovie.get(holder.position).getMovie().getStartTimeStamp());
        holder.overlay.refresh(mMovie.get(holder.position).getMovie(), holder.containerWidth);
        v.setVisibility(View.GONE);
        holder.cutButton.setVisibility(View.VISIBLE);
    }

    private final SharedPreferences sharedPreferences;

    /**
     * The selected state of the cut button toggles between opening and closing a segment. Opening
     * starts a segment at the header with no end, turns the knob red and may schedule the stop
     * coach mark. Closing ends it at the header, turns the knob white and cancels that coach mark.
     * Either way the overlay is redrawn and the listener is told.
     */
    private void openNewCutSegment(View v) {
        final ClipViewHolder holder = (ClipViewHolder) v.getTag();
        final long converMarginToTimeStamp = converMarginToTimeStamp(holder);
        ImageView imageView = (ImageView) v;
        if (!imageView.isSelected()) {
            // The end is passed as -1, and endOpenCutSegment later supplies the real end.
            mEventListener.addCutSegment(converMarginToTimeStamp + mMovie.get(holder.position).getMovie().getStartTimeStamp(), -1);
            imageView.setSelected(true);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#fd3e3e"));
            // The stop coach mark is shown only while the stored preference value is below 1, and
            // it appears 3 seconds after the segment opens.
            if(sharedPreferences.getInt(Preferences.PREF_CLIP_EDITOR_STOP,0)<1) {
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        coachMarkWindow = new CoachMarkWindow(mContext, 3, mContext.getString(R.string.coachmarker_stop), Preferences.PREF_CLIP_EDITOR_STOP, Preferences.PREF_CLIP_EDITOR_STOP, null);
                        coachMarkWindow.setAutoDismissBahaviour(true);
                        coachMarkWindow.setUpCoachMark(holder.itemView, coachMarkProgress);

                    }
                };
                // Recreated because onCutConflict and onDestroy set this handler to null.
                if (mCoachMarkHandler == null) {
                    mCoachMarkHandler = new Handler();
                }
                mCoachMarkHandler.postDelayed(runnable, 3000);
            }
        } else {
            mEventListener.endOpenCutSegment(converMarginToTimeStamp + mMovie.get(holder.position).getMovie().getStartTimeStamp());
            imageView.setSelected(false);
            holder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
            if(mCoachMarkHandler!=null) {
                if(runnable!=null) {
                    mCoachMarkHandler.removeCallbacks(runnable);
                }
            }
        }
        holder.overlay.drawPath((int) holder.containerWidth, mMovie.get(holder.position).getMovie(), converMarginToTimeStamp);
        mEventListener.openNewCutSegment();
    }

    boolean mOnItemClick = false;

    /**
     * Waits 50 ms on the main looper before selecting. If the holder is a different clip, it moves
     * the selection and time to that clip's start, commits the time to the drag listener and
     * rebinds the old and new rows. For the same clip it only records the holder.
     */
    private void selectItem(final ClipViewHolder holder) {

        if (mEventListener != null) {
            // Each call replaces the handler field, so onDestroy reaches only the most recent one.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSelectedItemHolder = holder;
                    int i = mSelectedPos;
                    if (holder.position != mSelectedPos) {
                        mSelectedItemHolder = null;
                        mSelectedPos = holder.position;
                        try {
                            mTimestamp = mMovie.get(mSelectedPos).getMovie().getStartTimeStamp();
                        } catch (IndexOutOfBoundsException e) {
                            Log.e(TAG, "updateCutTrack: invalid clip handle this");
                            e.printStackTrace();
                            return;
                        }

                        cutHeaderDragUp(mTimestamp);
                        notifyItemChanged(i);
                        notifyItemChanged(mSelectedPos);
                    }
                }
            }, 50);

        }

    }

    /**
     * Same selection flow as selectItem, but the new start time isn't committed to the drag
     * listener.
     */
    private void selectItemForItemClick(final ClipViewHolder holder) {
        if (mEventListener != null){
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSelectedItemHolder = holder;
                    int i = mSelectedPos;
                    if (holder.position != mSelectedPos) {
                        mSelectedItemHolder = null;
                        mSelectedPos = holder.position;
                        mTimestamp = mMovie.get(mSelectedPos).getMovie().getStartTimeStamp();
                        notifyItemChanged(i);
                        notifyItemChanged(mSelectedPos);
                    }
                }
            }, 50);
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
    public void onSwipeItemStarted(ClipViewHolder holder, int position) {
    }

    /**
     * A drag starts only when the touch lands on the overlay and no cut segment is open. The touch
     * X and Y are made relative to the container using its left and top plus its rounded
     * translation. Starting a drag also pauses playback and selects the dragged clip.
     */
    @Override
    public boolean onCheckCanStartDrag(ClipViewHolder holder, int position, int x, int y) {
        final View containerView = holder.parentContainer;
        final View dragHandle = holder.overlay;
        final int offsetX = containerView.getLeft() + (int) (ViewCompat.getTranslationX(containerView) + 0.5f);
        final int offsetY = containerView.getTop() + (int) (ViewCompat.getTranslationY(containerView) + 0.5f);
        if (ViewUtils.hitTest(dragHandle, x - offsetX, y - offsetY) && !mEditor.isLastSegmentOpen(mSelectedPos)) {
            pausePlayer();
            selectItem(holder);
            return true;
        }
        return false;
    }

    @Override
    public void onSetSwipeBackground(ClipViewHolder holder, int position, int type) {

    }

    /**
     * Leaves the row's swipe state untouched, so the row returns to rest unless a rebind applies
     * mSwipedPosition.
     */
    private static class DefaultSwipeAction extends SwipeResultActionDefault {

        DefaultSwipeAction(DZClipAdapter adapter, int position) {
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
     * Called when a new swipe begins. It saves the open row, clears it, and tells the listener
     * that the earlier swipe was cancelled. Both horizontal directions are allowed.
     */
    @Override
    public int onGetSwipeReactionType(ClipViewHolder holder, int position, int x, int y) {
        mPreviousSwipedPosition = mSwipedPosition;
        mSwipedPosition = -1;
        if (mPreviousSwipedPosition != -1) {
            mEventListener.onSwipeCancel();
        }
        // swipe reaction flags passed to the swipe manager
        return RecyclerViewSwipeManager.REACTION_CAN_SWIPE_BOTH_H;
    }

    /**
     * On a right swipe, marks the row open with a slide of +0.3 and rebinds it so onBindViewHolder
     * applies it. The clip list is not changed here.
     */
    private class RemoveItemSwipeAction extends SwipeResultActionRemoveItem {
        final private int position;

        RemoveItemSwipeAction(DZClipAdapter adapter, int position) {
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            mSwipedPosition = position;
            mSwipedLeft = false;
            notifyItemChanged(position);
            mEventListener.onItemSwipe();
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
     * On a left swipe, marks the row open with a slide of -0.3 and rebinds it so onBindViewHolder
     * applies it.
     */
    private class MoveToSwipedDirectionSwipeAction extends SwipeResultActionMoveToSwipedDirection {
        private final int position;

        MoveToSwipedDirectionSwipeAction(DZClipAdapter adapter, int position) {
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
            mSwipedPosition = position;
            mSwipedLeft = true;
            notifyItemChanged(position);
            mEventListener.onItemSwipe();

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
     * Swiping the row that was already open closes it. Example: row 2 is open and is swiped again;
     * onGetSwipeReactionType has set mSwipedPosition to -1 and saved 2, so the default action
     * leaves it at rest. A swipe on a different row opens that row instead.
     */
    @Override
    public SwipeResultAction onSwipeItem(DZClipAdapter.ClipViewHolder holder, int position, int result) {
        switch (result) {
            case RecyclerViewSwipeManager.RESULT_SWIPED_LEFT:
                if (mPreviousSwipedPosition == position) {
                    return new DefaultSwipeAction(this, position);
                } else {
                    return new MoveToSwipedDirectionSwipeAction(this, position);
                }
            case RecyclerViewSwipeManager.RESULT_SWIPED_RIGHT:
                if (mPreviousSwipedPosition == position) {
                    return new DefaultSwipeAction(this, position);
                } else {
                    return new RemoveItemSwipeAction(this, position);
                }
            case RecyclerViewSwipeManager.RESULT_CANCELED:
            default:
                if (position != -1) {
                    return new DefaultSwipeAction(this, position);
                } else {
                    return null;
                }
        }
    }


    @Override
    public void blockCutSlider() {

    }

    /**
     * Called as playback moves. It finds the clip containing the time; if it differs from the
     * selection, it moves the selection and rebinds the old row. With a known holder, the header,
     * overlay and buttons update in place without a rebind; otherwise the new row is rebound,
     * which assigns the holder. Exceptions are ignored.
     */
    public void refreshCutHeaderPosition(long timeStamp) {
        try {
            if(!mBlockView) {
                DZMovieWrapperObject.GDWrapperMovie wrapperMovie = mEditor.getClipInTimestamp(timeStamp);
                int pos = mMovie.indexOf(wrapperMovie);
                if (pos != mSelectedPos) {
                    mSelectedItemHolder = null;
                    int i = mSelectedPos;
                    mSelectedPos = pos;
                    notifyItemChanged(i);
                }
                mTimestamp = timeStamp;
                if (mSelectedItemHolder != null) {
                    decideCutHeaderPosition(mSelectedItemHolder, mSelectedPos);
                    mSelectedItemHolder.cutHeader.invalidate();
                    mSelectedItemHolder.overlay.drawPath((int) mSelectedItemHolder.containerWidth, mMovie.get(mSelectedItemHolder.position).getMovie(), mTimestamp - mMovie.get(mSelectedItemHolder.position).getMovie().getStartTimeStamp());
                    checkForCutSegmentAtTime(mSelectedItemHolder, mTimestamp);
                } else {
                    notifyItemChanged(mSelectedPos);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Puts the cut button back to its unselected state with a white knob, so the next tap opens a
     * new segment. The tooltip is dismissed, and a pending coach mark is cancelled with its
     * handler dropped; opening a segment creates a new handler.
     */
    @Override
    public void onCutConflict() {
        if (mSelectedItemHolder != null) {
            mSelectedItemHolder.cutButton.setSelected(false);
            mSelectedItemHolder.knobSlider.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (coachMarkWindow != null) {
            coachMarkWindow.dismissTooltip();
        }
        if (mCoachMarkHandler != null) {
            if(runnable != null) {
                mCoachMarkHandler.removeCallbacks(runnable);
                mCoachMarkHandler = null;
                runnable = null;
            }
        }
    }

    /**
     * Delete, move, swipe and cut paths call the listener without a null check, so set it before
     * the user can interact.
     */
    public void setEventListener(EventListener eventListener) {

        mEventListener = eventListener;

    }
}
