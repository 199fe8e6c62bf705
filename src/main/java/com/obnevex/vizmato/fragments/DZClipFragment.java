/*
 * Runs the clip-editing screen: a draggable, swipeable list of clips with cut tracks, a name list
 * that follows its scrolling, a segmented seek bar and a toolbar, all kept in step with a player
 * reached through DZPlayerCallback. onPermissionsGranted builds the timeline model, thumbnail
 * cache and wrapped adapter, and onCreateView builds the views and the entrance and exit animators
 * that the host runs. During playback onSeekVideo compares each position with the start of the
 * next cut segment cached by updateCache. When playback reaches that start, the player is paused,
 * seeked to the segment end and resumed, with atomic flags carrying this across the onMediaPaused
 * and onMediaSeek callbacks.
 */
package com.obnevex.vizmato.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.analytics.Analytics;
import app.thumbnail.FrameItem;
import app.thumbnail.ThumbnailCache;
import app.timeline.CutSegment;
import app.timeline.Timeline;
import app.timeline.VideoClip;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.CoachMarkDisappearListener;
import com.obnevex.vizmato.ToolTip.CoachMarkTip;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.ClipNameAdapter;
import com.obnevex.vizmato.adapters.CutTrackAdapter;
import com.obnevex.vizmato.customui.customSeekBar.CustomSeekBar;
import com.obnevex.vizmato.customui.customSeekBar.ProgressItem;
import com.obnevex.vizmato.customui.player.PlayerEventListener;
import com.obnevex.vizmato.model.MediaList;
import com.obnevex.vizmato.model.MediaListHolder;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DurationTextUpdater;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videocreation.VideoFrameExtractor;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements several callback interfaces, so the host, the frame extractor, the layout observer,
 * the confirm dialog and the coach mark all call into this one instance; most of these callbacks
 * read or change the shared playback flags declared below.
 */
public class DZClipFragment extends Fragment implements DZClipModeHelper, View.OnClickListener, PlayerEventListener, VideoFrameExtractor.ExtractorListener, ViewTreeObserver.OnGlobalLayoutListener, DialogUtils.PositiveClickListener, CoachMarkDisappearListener{
    private static final String TAG = DZClipFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * How many frames down the current thread's stack getMethodInfo reads.
     */
    private static final int STACK_DEEP = 4;
    /**
     * Pixels that updateList scrolls the name list by; the negative value scrolls it toward its
     * start.
     */
    private static final int SCROLL_OFFSET = -40;
    CustomSeekBar mSeekBar;
    TextView mCurrentTime;
    TextView mTotalTime;
    /**
     * Next cut segment that playback must jump over, or mEmptySegment when findCutAt returns none;
     * its source end is the seek target of a skip.
     */
    private CutSegment mNextClippedSegment;
    /**
     * Cached source start of mNextClippedSegment; onSeekVideo begins a skip once the playback
     * position reaches it.
     */
    private long mNextClippedSegmentTimeStamp;

    /**
     * Thumbnail loader for mFrameObjects; this fragment is its listener and gets each finished
     * frame in onFrameReceived.
     */
    private ThumbnailCache mGenerator;
    private RecyclerView mClipList;
    private RecyclerView mClipNameRecyclerView;
    /**
     * One reusable runnable; updateSeekUI changes its timestamp and posts it again for each
     * position.
     */
    private TimelineUpdater mTimelineUpdater;
    private ThumbnailUpdater mThumbnailUpdater;
    private Timeline mMovie;
    private CutTrackAdapter mClipListAdapter;
    private ClipNameAdapter mClipNameAdapter;
    private GestureDetector gestureDetector;
    private DurationTextUpdater mVideoTimeUpdater;
    private MediaListHolder mEditor;
    /**
     * Last position sent to the player by a seek, in movie units; resumePlayer checks whether it
     * falls inside the next cut and sets it to -1 after jumping past one.
     */
    private long mLastSeekPoint;
    /**
     * Passed as the second argument of findCutAt; it is set true after user seeks, restarts and
     * end of stream, and false when a skip completes or a cut is removed.
     */
    private boolean mCheckForOnGoingSegment;
    /**
     * Sentinel segment placed 2000 units past the movie length, so for a length of 10,000,000 both
     * its ends are 10,002,000, beyond every position inside the movie.
     */
    private CutSegment mEmptySegment;
    /**
     * Set when the library is opened from here; on leaving, the app-wide library status is set
     * again from it.
     */
    private boolean mLibraryStatus = false;
    /**
     * Copy of the cut tracks taken at setup; showCloseDialog compares against it, and
     * onPositiveClicked restores it.
     */
    private ArrayList<CutSegment> mBackupCutSegment;
    /**
     * Animators handed to the host through getStartAnimators and getEndAnimators; setupToolbar and
     * setUpClipList each add one to both lists.
     */
    private ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private ArrayList<Animator> mEndAnimators = new ArrayList<>();
    private View mClipVideoHolder;
    private View mClipParentLayout;
    /**
     * First-layout flag that onGlobalLayout clears.
     */
    private boolean start = true;
    private com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
    private RecyclerView.Adapter mWrappedAdapter;
    long mMovieLengthMill;
    /**
     * One entry per timeline thumbnail; the same list is shared by the thumbnail cache and the
     * clip adapter.
     */
    private ArrayList<FrameItem> mFrameObjects;
    /**
     * Set when a swipe paused playback, so that onMediaPaused disables the play/pause button only
     * after the pause has taken effect.
     */
    boolean mOnItemSwipe = false;
    /**
     * Main-thread handler that gets the seek bar and thumbnail updates from callbacks.
     */
    private final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Step flags of the exit sequence begun by finish: a pause that must end in a restart, and a
     * restart that must end the mode.
     */
    private boolean mWaitPauseFinish = false;
    private boolean mWaitRestartFinish = false;
    /**
     * Preview height read at the end of onCreateView; the exit animation never grows the preview
     * beyond it. It is -1 until then.
     */
    private int mPreviewFullHeight = -1;
    /**
     * Ten greys from light to dark, given to the clips' seek bar segments in turn, so the eleventh
     * clip uses the first grey again.
     */
    int[] Colors = new int[]{Color.argb(255, 211, 211, 211), Color.argb(255, 195, 195, 195), Color.argb(255, 187, 187, 187), Color.argb(255, 158, 158, 158), Color.argb(255, 132, 132, 132), Color.argb(255, 109, 109, 109), Color.argb(255, 81, 81, 81), Color.argb(255, 61, 61, 61), Color.argb(255, 46, 46, 46), Color.argb(255, 29, 29, 29)};
    private ImageView mPullView;
    /**
     * Limits updateList to one name-list offset while more than six clips are fully visible;
     * onResume and large scroll steps clear it.
     */
    private boolean mAlreadyScrolled = false;
    /**
     * Converts between seek-bar progress and movie time by a factor of 1000; for example, progress
     * 4500 becomes position 4,500,000.
     */
    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            // Only user drags are handled; the setProgress calls from TimelineUpdater and the cut
            // header callbacks pass false here and are ignored.
            if (b ) {
                // While a skip is in flight the thumb is held at the segment end, divided by 1000
                // into seek-bar units, so a drag cannot break into the pause, seek and play
                // sequence.
                if (IS_SKIPPING.get()) {
                    seekBar.setProgress((int) (mNextClippedSegment.getSourceEnd() / 1000));
                    return;
                }
                // The cache is refreshed before the seek, so onSeekVideo then compares against the
                // cut that follows the new point.
                mCheckForOnGoingSegment = true;
                updateCache(progress * 1000L);
                mLastSeekPoint = progress * 1000L;
                mPlayerCallback.seekTo(mLastSeekPoint);
                long pos = progress * 1000L;
                updateCurrentTime(pos);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (IS_SKIPPING.get()) {
                return;
            }
            mCurrentTime.setVisibility(View.VISIBLE);
            // Clearing both flags drops any resume waiting behind a pause in progress, so the
            // pause below holds while the user drags.
            mStatePausing = false;
            mStateResume = false;
            mPlayerCallback.pausePlayer();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mCurrentTime.setVisibility(View.INVISIBLE);
            if (IS_SKIPPING.get()) {
                seekBar.setProgress((int) (mNextClippedSegment.getSourceEnd() / 1000));
                return;
            }

            // Repeats the seek to the final thumb position, then plays and moves the list
            // playhead; updateRecyclerView does the scaling by 1000 itself.
            updateCache(seekBar.getProgress() * 1000L);
            mLastSeekPoint = seekBar.getProgress() * 1000L;
            mPlayerCallback.seekTo(mLastSeekPoint);
            mPlayerCallback.playPlayer();
            updateRecyclerView(seekBar.getProgress());
        }
    };
    /**
     * Drag handler for the pull handle: it moves the clip holder between fixed bounds, resizes the
     * preview to follow it, and fits the list heights when the finger lifts.
     */
    private View.OnTouchListener mListener = new View.OnTouchListener() {
        private int[] startLoc = new int[2];
        private float mOffset;
        private float mRawDiff;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mPullView.setSelected(true);
                    mPullView.getBackground().setAlpha(255);

                    v.getLocationOnScreen(startLoc);
                    // mOffset is the finger's distance below the handle's top, and mRawDiff is the
                    // gap between the handle's screen top and the holder's Y, so later moves keep
                    // the holder in the same place under the finger.
                    mOffset = event.getRawY() - startLoc[1];
                    mRawDiff = startLoc[1] - mClipVideoHolder.getY();
                    // Both lists take the full parent height during the drag; updateList shrinks
                    // them again on release.
                    resetList();
                    break;
                // Java matches case labels in any order, so this default branch handles
                // ACTION_MOVE and every other action not listed, and its break keeps it from
                // falling into the ACTION_UP case.
                default:
                    int totalHeight = mClipParentLayout.getHeight();
                    // With a parent 1600 high, a maximum list height of 800, a minimum of 200 and
                    // an item height of 100, the holder's Y is held between 800 and 1300; a larger
                    // Y leaves less room for the list.
                    float min = (float) totalHeight - getResources().getDimension(R.dimen.clip_max_list_height);
                    float max = (float) totalHeight - getResources().getDimension(R.dimen.clip_min_list_height) - getResources().getDimension(R.dimen.clip_items_height);
                    float locationToMove = event.getRawY() - mOffset - mRawDiff;

                    if (locationToMove < min) {
                        locationToMove = (float) totalHeight - getResources().getDimension(R.dimen.clip_max_list_height);
                    }
                    if (locationToMove > max) {
                        locationToMove = (float) totalHeight - getResources().getDimension(R.dimen.clip_min_list_height) - getResources().getDimension(R.dimen.clip_items_height);
                    }
                    mClipVideoHolder.setY(locationToMove);
                    // The preview's bottom follows the holder's top plus one item height.
                    mPlayerCallback.resizePreviewHeight((int) (mClipVideoHolder.getY() + getResources().getDimension(R.dimen.clip_items_height)));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mPullView.setSelected(false);
                    mPullView.getBackground().setAlpha(178);
                    updateList();
                    break;
            }
            // Returning false leaves each event to the view's own handling.
            return false;
        }
    };
    /**
     * When true, the next onSeekVideo refreshes the cut cache before comparing; skips, end of
     * stream, resume jumps and movie changes set it.
     */
    private final AtomicBoolean mUpdateClippedSegments = new AtomicBoolean(false);
    /**
     * mStatePausing spans willPlayerPause to didPlayerPause; a resume asked for in that span sets
     * mStateResume and runs once the pause completes.
     */
    boolean mStateResume = false;
    boolean mStatePausing = false;
    /**
     * Set by onSeekVideo when a cut is reached and taken by onMediaPaused, which then seeks past
     * the cut.
     */
    private final AtomicBoolean HAS_PENDING_SEEK = new AtomicBoolean(false);
    /**
     * Set by onMediaPaused before its skip seek and taken by onMediaSeek, which then plays again.
     */
    private final AtomicBoolean HAS_PENDING_RESUME = new AtomicBoolean(false);
    /**
     * True from the moment onSeekVideo meets a cut until onMediaSeek resumes; seeks, pauses and
     * resumes made in that time are ignored.
     */
    private final AtomicBoolean IS_SKIPPING = new AtomicBoolean(false);

    DZPlayerCallback mPlayerCallback;
    private CoachMarkTip coachMarkWindow;
    private Runnable mCoachMarkRunnable;
    private SharedPreferences sharedPreferences;

    /**
     * Fades a view in over 300 ms or out over 400 ms; for a fade-out the visibility passed in is
     * applied only once the fade ends.
     */
    public static void animateViewVisibility(final View v, final int visibility) {
        v.animate().cancel();
        // The view's animator keeps its listener from one animation to the next, so clearing it
        // stops a fade-in from ending with an older fade-out's hide call.
        v.animate().setListener(null);

        if (visibility == View.VISIBLE) {
            v.animate()
                    .alpha(1)
                    .setDuration(300)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
            // The view is made visible at once so the fade-in can be seen.
            v.setVisibility(View.VISIBLE);
        } else {
            v.animate()
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            v.setVisibility(visibility);
                        }
                    })
                    .alpha(0)
                    .setDuration(400)
                    .setInterpolator(new AccelerateInterpolator())
                    .start();
        }
    }

    /**
     * Returns the method name and source position of the stack frame STACK_DEEP entries down the
     * current thread's stack.
     */
    private static String getMethodInfo() {
        return Thread.currentThread().getStackTrace()[STACK_DEEP].getMethodName() + " -> "
                + Thread.currentThread().getStackTrace()[STACK_DEEP].getLineNumber();
    }

    private int calculateNoOfThumbnailNeeded() {
        // Thumbnails per clip; generateFrameObjects divides each clip's duration by this count.
        return Utils.getTimelineImageCount(getContext());
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }

    /**
     * Cancels the pending coach mark post and the adapter's pending tooltip, then dismisses
     * whichever tip windows are open.
     */
    private void closeCoachMarkWindow() {
        if (mClipList != null && mCoachMarkRunnable != null) {
            mClipList.removeCallbacks(mCoachMarkRunnable);
        }
        if(mClipListAdapter != null) {
            Handler handler = mClipListAdapter.tooltipHandler;
            if(handler != null) {
                if(mClipListAdapter.tooltipRunnable != null) {
                    handler.removeCallbacks(mClipListAdapter.tooltipRunnable);
                    // Nulling the handler and runnable keeps a later call from cancelling them
                    // again.
                    mClipListAdapter.tooltipHandler = null;
                    mClipListAdapter.tooltipRunnable = null;
                }
            }
            if(mClipListAdapter.tooltip != null) {
                mClipListAdapter.tooltip.dismiss();
            }
        }
        if(coachMarkWindow != null)
            coachMarkWindow.dismiss();
        coachMarkWindow = null;
    }

    private void disablePlayPauseButton() {
        // Goes through runOnUIThread because callers such as onMediaPaused can run off the main
        // thread.
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.showClipPPButton(false);
            }
        });
    }

    private void enablePlayPauseButton() {
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mPlayerCallback.showClipPPButton(true);
            }
        });
    }

    /**
     * Begins leaving the screen. A paused player is restarted at once; a playing one is first
     * paused, then onMediaPaused restarts it, and onPlayerRestart ends the mode once
     * mWaitRestartFinish is set.
     */
    private void finish() {
        DZDazzleApplication.getMovie().recalculateTimes();
        // With nothing left to play, a toast is shown and the screen stays open.
        if (!DZDazzleApplication.getMovie().hasContent()) {
            Toast.makeText(DZDazzleApplication.getAppContext(), "nothing to play", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!mPlayerCallback.isPlaying()) {
            mWaitRestartFinish = true;
            mPlayerCallback.restartPlayer();
        } else {
            mWaitPauseFinish = true;
            mPlayerCallback.pausePlayer();
        }
    }

    /**
     * Rebuilds mFrameObjects with evenly spaced sample times for every clip. A clip starting at 0
     * with duration 10,000,000 and a count of 10 gets a step of 1,000,000 and times from 1,000,000
     * up to its end time inclusive, tagged with that clip's index.
     */
    private void generateFrameObjects() {
        mFrameObjects.clear();
        int mNoOfThumbnailsNeeded = calculateNoOfThumbnailNeeded();
        for (int movieClipIndex = 0; movieClipIndex < mMovie.getClipCount(); movieClipIndex++) {
            VideoClip clip = mMovie.getClipAt(movieClipIndex);
            final long increment = clip.duration / mNoOfThumbnailsNeeded;
            for (long clipTrace = clip.getStartTime() + increment; clipTrace <= clip.getEndTime(); clipTrace += increment) {
                FrameItem frameItem = new FrameItem();
                // The stored time is the trace divided by 1000, less 500; a trace of 3,000,000
                // gives 2500.
                frameItem.setTimeMs((clipTrace / 1000) - 500);
                frameItem.index = movieClipIndex;
                mFrameObjects.add(frameItem);
            }
        }
    }

    /**
     * Sets the seek bar maximum to the movie length divided by 1000 and gives each clip a shaded
     * segment sized by its share of that length.
     */
    private void generateSeekbar() {
        // SeekBar Time Points Generation
        ArrayList<ProgressItem> segments = new ArrayList<>();
        mMovieLengthMill = mMovie.getTotalLength() / 1000;
        mSeekBar.setMax((int) mMovieLengthMill);
        try {
            int randomColor = 0;
            for (VideoClip videoClip : mMovie.getClips()) {
                ProgressItem seekBarSegment = new ProgressItem();
                seekBarSegment.color = Colors[randomColor];
                ++randomColor;
                if (randomColor >= Colors.length) {
                    randomColor = 0;
                }
                // A clip of 4,000,000 in a movie of 10,000,000 gives 4000 / 10000 * 100, so 40
                // percent.
                seekBarSegment.progressItemPercentage = (float) (((double) (videoClip.duration / 1000)) / ((double) (mMovieLengthMill)) * 100);
                segments.add(seekBarSegment);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        mSeekBar.setSegments(segments);
        mSeekBar.invalidate();
    }

    /**
     * Records that the library was opened, pauses playback if needed, and has the host add clips.
     */
    private void openLibraryActivity() {
        mLibraryStatus = true;
        DZDazzleApplication.setLibraryStatus(true);
        if (mPlayerCallback.isPlaying()) {
            mPlayerCallback.pausePlayer();
        }
        mPlayerCallback.addClipsFromLibrary();
    }

    final void previewVideoFrame(long position) {
        // Shows the frame at the position without playing; the false flag is passed on to the host
        // unchanged.
        mPlayerCallback.previewVideoFrame(position, false);
    }

    /**
     * Rebuilds everything after the movie changed: the sentinel and cache flag, the seek bar
     * segments, the total time, both adapters and the thumbnails, then pauses and moves the
     * playhead to the player's position.
     */
    private void refreshPlayer() {
        updateMovie();
        generateSeekbar();

        mTotalTime.setText(Utils.formatTime(DZDazzleApplication.getMovie().getTotalLength() / 1000));
        mClipListAdapter.setClipListData(DZDazzleApplication.getMovie());
        mClipNameAdapter.setModel(DZDazzleApplication.getMovie());
        refreshTimeline();

        if (mPlayerCallback.isPlaying()) {
            pausePlayer();
        }
        mClipListAdapter.onPlayheadChanged(mPlayerCallback.getCurrentTimestamp());

        // Put Seekbar to Playing position
        mSeekBar.updatePlayhead(mPlayerCallback.getCurrentTimestamp());
    }

    /**
     * Drops cached thumbnails, rebuilds the frame list for the current movie, and starts loading
     * it before the adapter redraws.
     */
    private void refreshTimeline() {
        mGenerator.reset();
        generateFrameObjects();
        mGenerator.load(DZDazzleApplication.getMovie(), mFrameObjects, false);
        mClipListAdapter.setThumbnails(mFrameObjects);
        mClipListAdapter.notifyDataSetChanged();
    }

    /**
     * Gives both lists the full parent height so no gap opens under them while the holder is
     * dragged.
     */
    private void resetList() {
        int totalHeight = mClipParentLayout.getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mClipList.getLayoutParams();
        layoutParams.height = totalHeight;
        mClipList.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams LayoutParams = (RelativeLayout.LayoutParams) mClipNameRecyclerView.getLayoutParams();
        LayoutParams.height = totalHeight;
        mClipNameRecyclerView.setLayoutParams(LayoutParams);
    }

    /**
     * Seeks unless a skip is in flight, refreshing the next-cut cache first so playback will stop
     * at the cut after this position.
     */
    final void seekTo(long position) {
        if (IS_SKIPPING.get()) {
            return;
        }
        mCheckForOnGoingSegment = true;
        updateCache(position);
        mLastSeekPoint = position;
        mPlayerCallback.seekTo(position);
    }

    /**
     * Binds the clip list and builds the holder's slide animators. The adapter is attached here
     * only if onPermissionsGranted ran first; otherwise onPermissionsGranted attaches it later.
     * mPlayerCallback must already be set.
     */
    private void setUpClipList(View layout) {
        mClipVideoHolder = layout.findViewById(R.id.clip_video_holder);
        mClipParentLayout = layout.findViewById(R.id.clip_parent_layout);
        mClipList = (RecyclerView) layout.findViewById(R.id.clip_video_list);
        mClipList.setHasFixedSize(true);
        setUpScrollListener();
        if (mWrappedAdapter != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            mClipList.setLayoutManager(layoutManager);
            mClipList.setAdapter(mWrappedAdapter);
            mRecyclerViewTouchActionGuardManager.attachRecyclerView(mClipList);
            mRecyclerViewSwipeManager.attachRecyclerView(mClipList);
            mRecyclerViewDragDropManager.attachRecyclerView(mClipList);

            mClipListAdapter.notifyDataSetChanged();
            mTimelineUpdater = new TimelineUpdater(mSeekBar, mClipListAdapter);
            mThumbnailUpdater = new ThumbnailUpdater(mClipListAdapter);
        }
        SimpleItemAnimator itemAnimator = new DraggableItemAnimator();
        itemAnimator.setSupportsChangeAnimations(false);
        mClipList.setItemAnimator(itemAnimator);
        mClipList.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));

        // Resting Y of the holder: the layout height less the status bar, the minimum list height
        // and one item height.
        final float rootPosition = (int) (getResources().getDimension(R.dimen.layout_height) - Utils.getStatusBarHeight(getContext())) - getResources().getDimension(R.dimen.clip_min_list_height) - getResources().getDimension(R.dimen.clip_items_height);
        // The holder starts at the bottom of the screen, so the entrance animation slides it up.
        mClipVideoHolder.setY(mPlayerCallback.getScreenHeight());

        Path startPath = new Path();
        startPath.moveTo(0,mPlayerCallback.getScreenHeight()); // used for first point
        startPath.lineTo(0,rootPosition); // used for second point

        ValueAnimator startAnimator = ObjectAnimator.ofFloat(0,1);
        final float extraPadding = getResources().getDimension(R.dimen.clip_items_height);
        startAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            float[] point = new float[2];
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // Animated fraction times path length gives the point reached along the straight
                // path from the screen bottom to the resting Y.
                PathMeasure measure = new PathMeasure(startPath, false);
                measure.getPosTan(measure.getLength() * value, point, null);
                float nextPoint = (point[1]);
                int previewHeight = mPlayerCallback.getPreviewHeight();
                // The expression reduces to nextPoint plus extraPadding, so the preview only
                // shrinks, to the holder's top plus one item height; with a preview of 1200, a
                // point at 900 and padding of 100 it becomes 1000.
                if((nextPoint+extraPadding) < (float)previewHeight) {
                    mPlayerCallback.resizePreviewHeight((int) ((float)previewHeight -((float)previewHeight - (nextPoint+extraPadding))));
                }
                mClipVideoHolder.setY(point[1]);
            }
        });
        startAnimator.setDuration(500);
        startAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Sizes the lists to the space left once the holder has come to rest.
                updateList();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mStartAnimators.add(startAnimator);
        ValueAnimator endAnimator = ObjectAnimator.ofFloat(0,1);
        endAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            Path endPath = null;
            float[] point = new float[2];
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = animation.getAnimatedFraction();
                // The path is built on the first frame from the holder's current Y, so the exit
                // starts wherever the user left the holder.
                if(endPath == null) {
                    endPath = new Path();
                    endPath.moveTo(0, mClipVideoHolder.getY()); // used for first point
                    endPath.lineTo(0,mPlayerCallback.getScreenHeight()); // used for second point
                }
                PathMeasure measure = new PathMeasure(endPath, false);
                measure.getPosTan(measure.getLength() * value, point, null);
                float nextPoint = (point[1]);
                int previewHeight = mPlayerCallback.getPreviewHeight();
                // The preview grows with the holder and is held at mPreviewFullHeight once it
                // reaches that height; a resize to the full height is only asked for when the
                // preview is not already at it.
                if((nextPoint+extraPadding) > (float)previewHeight) {
                    int destHeight = (int) ((float)previewHeight + ((nextPoint+extraPadding) - (float)previewHeight));
                    if(destHeight < mPreviewFullHeight)
                        mPlayerCallback.resizePreviewHeight(destHeight);
                    else if(mPlayerCallback.getPreviewHeight() != mPreviewFullHeight)
                        mPlayerCallback.resizePreviewHeight(mPreviewFullHeight);
                }
                mClipVideoHolder.setY(point[1]);
            }
        });
        endAnimator.setDuration(500);
        endAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mEndAnimators.add(endAnimator);
        sharedPreferences = Utils.getVizmatoPrefs(getActivity());
        // The cut tip is shown only when the overlay setting is on and this tip has not been shown
        // before; the counter is raised when it appears.
        if (sharedPreferences.getBoolean(ToolTipKeys.coachMarkOverlayKey, false)
                && sharedPreferences.getInt(ToolTipKeys.clipEditorStartKey, 0) < 1) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // The clip screen may have been left before the tip was due; then no tip is
                    // shown.
                    if (!isAdded()) {
                        return;
                    }
                    sharedPreferences.edit().putInt(ToolTipKeys.clipEditorStartKey, (sharedPreferences.getInt(ToolTipKeys.clipEditorStartKey, 0)+1)).apply();
                    coachMarkWindow = new CoachMarkTip(getContext(), 3, getString(R.string.coach_mark_cut_clip), ToolTipKeys.clipEditorStartKey, ToolTipKeys.clipEditorStartKey,null);
                    coachMarkWindow.setOutsideTouchable(false);
                    coachMarkWindow.showAtPercent(mClipList.getChildAt(0), 0);
                }
            };
            // Posted 500 ms later so the list has a first child to anchor to; the runnable is kept
            // so closeCoachMarkWindow can cancel it.
            mClipList.postDelayed(runnable, 500);
            mCoachMarkRunnable = runnable;
        }
    }

    /**
     * Copies the clip list's vertical scrolling onto the name list so the rows stay lined up.
     */
    private void setUpScrollListener() {
        mClipList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any single scroll step larger than 100 pixels either way lets updateList apply
                // its offset again.
                if (dy > 100 || dy < -100) {
                    mAlreadyScrolled = false;
                }
                mClipNameRecyclerView.scrollBy(0, dy);
            }
        });
    }

    /**
     * Builds the name list on mEditor's media list, so onPermissionsGranted must have created
     * mEditor before the view is built.
     */
    private void setupClipNameList(View layout) {
        mClipNameRecyclerView = (RecyclerView) layout.findViewById(R.id.rv_clip_name);
        mClipNameRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mClipNameRecyclerView.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_h), true));
        mClipNameAdapter = new ClipNameAdapter(mEditor.getMediaList());
        mClipNameRecyclerView.setAdapter(mClipNameAdapter);
        //Neglect touch event for Clip Name RecyclerView
        mClipNameRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Intercepting every event keeps the name list from scrolling on its own; it moves
                // only through the copied scrolls.
                return true;
            }
        });
    }

    /**
     * Must run before the adapter is created in onPermissionsGranted, which takes mFrameObjects
     * and mGenerator; the fragment is passed as the cache's listener.
     */
    private void setupFrameGenerator() {
        mFrameObjects = new ArrayList<>();
        mGenerator = new ThumbnailCache(this, 0);
        generateFrameObjects();
        mGenerator.load(mMovie, mFrameObjects, false);
    }

    /**
     * Wires the done and back buttons and builds toolbar animators that slide it down from one
     * toolbar height above its place, and back up on exit.
     */
    private void setupToolbar(View viewLayout) {
        TextView header = (TextView) viewLayout.findViewById(R.id.toolbar_title_clip);
        header.setTypeface(DZDazzleApplication.getLibraryTypeface());

        ImageButton backButton = (ImageButton) viewLayout.findViewById(R.id.back_clip);
        // The back arrow flips in right-to-left layouts.
        backButton.getDrawable().setAutoMirrored(true);

        viewLayout.findViewById(R.id.done_clip).setOnClickListener(this);
        backButton.setOnClickListener(this);

        ViewGroup layout = (ViewGroup) viewLayout.findViewById(R.id.toolbar_clip);
        layout.setY(-getResources().getDimension(R.dimen.toolbar_height));
        ObjectAnimator startAnimator = ObjectAnimator.ofFloat(layout, "y", 0);
        startAnimator.setDuration(200);
        startAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Tells the host the entrance has finished once the toolbar is in place.
                mPlayerCallback.onAnimationFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mStartAnimators.add(startAnimator);
        ObjectAnimator exitAnimator = ObjectAnimator.ofFloat(layout, "y", -getResources().getDimension(R.dimen.toolbar_height));
        exitAnimator.setDuration(200);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mEndAnimators.add(exitAnimator);
    }

    private void setupViews(View viewLayout) {
        // The whole pull layout receives the drag, while mPullView only shows the pressed state.
        viewLayout.findViewById(R.id.pull_layout).setOnTouchListener(mListener);
        mPullView = (ImageView) viewLayout.findViewById(R.id.pull_button);
        mSeekBar = (CustomSeekBar) viewLayout.findViewById(R.id.seek_bar_clip);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        mTotalTime = (TextView) viewLayout.findViewById(R.id.player_total_time_textview);
        mCurrentTime = (TextView) viewLayout.findViewById(R.id.player_current_time_textview);

        // Writes the current time label; updateCurrentTime posts it to the UI thread.
        mVideoTimeUpdater = new DurationTextUpdater(mCurrentTime);
        if (mMovie != null) {
            mTotalTime.setText(Utils.formatTimeRounded((mMovie.getTotalLength() / 1000)));
        }
        mTotalTime.setTypeface(DZDazzleApplication.getAppTypeface());
        mCurrentTime.setTypeface(DZDazzleApplication.getAppTypeface());
    }

    /**
     * Finds the next cut at or after a position. At or beyond the movie length, or when findCutAt
     * returns null, the sentinel is used, so with length 10,000,000 the skip point becomes
     * 10,002,000.
     */
    private void updateCache(long position) {
        if (position >= mMovie.getTotalLength()) {
            mNextClippedSegment = mEmptySegment;
            mNextClippedSegmentTimeStamp = mEmptySegment.getSourceStart();
        } else {
            mNextClippedSegment = mMovie.findCutAt(position, mCheckForOnGoingSegment);
            if (mNextClippedSegment == null) {
                mNextClippedSegment = mEmptySegment;
            }
            mNextClippedSegmentTimeStamp = mNextClippedSegment.getSourceStart();
        }
    }

    /**
     * Fits the lists below the holder: with a parent 1600 high, the holder at 900 and item height
     * 100, the clip list gets 600 and the name list 650, since only the item height is halved for
     * it.
     */
    private void updateList() {
        int totalHeight = mClipParentLayout.getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mClipList.getLayoutParams();
        layoutParams.height = (int) ((totalHeight - ((int) mClipVideoHolder.getY())) - getResources().getDimension(R.dimen.clip_items_height));
        mClipList.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams outParams = (RelativeLayout.LayoutParams) mClipNameRecyclerView.getLayoutParams();
        outParams.height = (int) ((totalHeight - ((int) mClipVideoHolder.getY())) - getResources().getDimension(R.dimen.clip_items_height) /2);
        mClipNameRecyclerView.setLayoutParams(outParams);
        // With more than six clips fully visible the offset is applied once until re-armed; with
        // fewer it is applied on every call.
        if (((LinearLayoutManager) mClipList.getLayoutManager()).findLastCompletelyVisibleItemPosition() > ((5))) {
            if (!mAlreadyScrolled) {
                mClipNameRecyclerView.scrollBy(0, SCROLL_OFFSET);
                mAlreadyScrolled = true;
            }
        } else {
            mClipNameRecyclerView.scrollBy(0, SCROLL_OFFSET);
        }
    }

    /**
     * Takes a time in seek-bar units and moves the adapter and seek bar playheads to it times
     * 1000; any exception is swallowed, such as a call after onDestroyView has cleared the
     * adapter.
     */
    final void updateRecyclerView(long timestamp) {
        try {
            mClipListAdapter.onPlayheadChanged(timestamp * 1000);
            if (mSeekBar != null) {
                mSeekBar.updatePlayhead(timestamp * 1000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Takes a time in seek-bar units and hands it to the main thread through the shared
     * TimelineUpdater.
     */
    private void updateSeekUI(long position) {
        mTimelineUpdater.timestamp = position;
        UI_HANDLER.post(mTimelineUpdater);
    }

    @Override
    public void blockCutSlider() {
        mClipListAdapter.onReset();
    }

    @Override
    public void coachMarkDidDisappeared(Context context, String identifier, String holderId) {
        // Clearing the reference keeps closeCoachMarkWindow from dismissing a tip that has already
        // gone.
        coachMarkWindow = null;
    }

    @Override
    public void didPlayerLoad() {
        if (mClipListAdapter != null) {
            // The player timestamp is divided by 1000 because updateRecyclerView multiplies it
            // back.
            updateRecyclerView(mPlayerCallback.getCurrentTimestamp()/1000);
        }
    }

    /**
     * Ends the pausing span; a resume that was asked for during it runs now.
     */
    @Override
    public void didPlayerPause() {
        mStatePausing = false;
        if (mStateResume) {
            resumePlayer();
            mStateResume = false;
        }
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public void onBackPressed() {
        // Any tip is closed first so it does not stay over the discard dialog.
        closeCoachMarkWindow();
        showCloseDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.done_clip:
                // Done button: any open cut is closed before checking that something remains to
                // play.
                mSeekBar.reset();
                mClipListAdapter.markReleased();
                mPlayerCallback.closeOpenCut();
                // If nothing is flagged, a toast is shown and the screen stays open.
                if (!DZDazzleApplication.getMovie().hasAnyFlagged()) {
                    Toast.makeText(getContext(), R.string.err_nothing_to_play, Toast.LENGTH_SHORT).show();
                    return;
                }
                mPlayerCallback.onCutSegment(false);
                // The button is disabled and hidden so a second tap cannot start the exit sequence
                // twice.
                view.setEnabled(false);
                view.setVisibility(View.GONE);
                if(mLibraryStatus) {
                    DZDazzleApplication.setLibraryStatus(true);
                }
                Analytics.from(getContext()).logCancel();
                finish();
                break;
            case R.id.back_clip:
                // Back button: cut mode is switched off, then the discard check runs.
                mPlayerCallback.onCutSegment(false);
                onBackPressed();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLibraryStatus = false;
        View viewLayout = inflater.inflate(R.layout.fragment_clip, container, false);
        gestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());
        setupToolbar(viewLayout);
        setupViews(viewLayout);
        setupClipNameList(viewLayout);
        setUpClipList(viewLayout);
        mPlayerCallback.onFragmentCreated();
        mPlayerCallback.refreshFrame();
        mClipVideoHolder.getViewTreeObserver().addOnGlobalLayoutListener(this);
        if (mMovie != null) {
            generateSeekbar();
            willPlayerLoad();
        }
        // Read last, once setup is done, as the full preview height that the exit animation
        // restores.
        mPreviewFullHeight = mPlayerCallback.getPreviewHeight();
        return viewLayout;
    }

    @Override
    public void onCutConflict() {
        mClipListAdapter.onCutConflict();
    }

    @Override
    public void onCutHeaderDragUp(final long pos) {
        long sec = pos / 1000;
        updateCurrentTime(sec);
        mSeekBar.setProgress((int) sec);
        seekTo(pos);
        mSeekBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                    seekTo(pos);
            }
        }, 250);
    }

    @Override
    public void onCutHeaderMove(final long position) {
        long sec = position / 1000;
        updateCurrentTime(sec);
        mSeekBar.setProgress((int) sec);
        if(mPlayerCallback.isPaused())
            previewVideoFrame(position);
    }

    @Override
    public void onDestroyView() {
        // The adapter is released and nulled, so calls made later must check it for null.
        mClipListAdapter.onDestroy();
        mClipListAdapter = null;
        if (mGenerator != null) {
            mGenerator.clearCache();
            mGenerator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onEosReached() {
        mCheckForOnGoingSegment = true;
        mUpdateClippedSegments.set(true);
        updateSeekUI(0);
    }

    @Override
    public void onFrameReceived(Bitmap bitmap, String filename, int position) {
        // May arrive off the main thread, so the row redraw is posted to the main handler; a null
        // bitmap changes nothing.
        if (bitmap != null) {
            mThumbnailUpdater.setParams(position);
            UI_HANDLER.post(mThumbnailUpdater);
        }
    }

    @Override
    public void onGlobalLayout() {
        // Only the first layout pass clears the flag; later passes do nothing.
        if (start) {
            start = false;

        }
    }

    @Override
    public void onMediaPaused() {
        if (mWaitPauseFinish) {
            mWaitRestartFinish = true;
            mPlayerCallback.restartPlayer();
            return;
        }
        if (HAS_PENDING_SEEK.compareAndSet(true, false)) {
            // mNextClippedSegment is the cut that onSeekVideo reached; HAS_PENDING_RESUME is set
            // before the seek so onMediaSeek resumes playback.
            long skip = mNextClippedSegment.getSourceEnd();
            HAS_PENDING_RESUME.set(true);
            mPlayerCallback.seekTo(skip);
        } else {
            mStatePausing = false;
            setPlaying(mPlayerCallback.isPlaying());
            // A pause caused by a swipe also hides the play/pause button until the swipe ends.
            if (mOnItemSwipe) {
                disablePlayPauseButton();
                mOnItemSwipe = false;
            }
        }
    }

    @Override
    public void onMediaSeek() {
        // Finishes a skip: the cache is marked stale so the next cut is looked up, playback
        // resumes, and IS_SKIPPING is cleared last.
        if (HAS_PENDING_RESUME.compareAndSet(true, false)) {
            mCheckForOnGoingSegment = false;
            mUpdateClippedSegments.set(true);
            mPlayerCallback.playPlayer();
            IS_SKIPPING.set(false);
        }
    }

    @Override
    public void onMovieUpdated() {
        refreshPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPermissionsGranted() {
        mBackupCutSegment = mPlayerCallback.getDuplicateCutTracks();
        mMovie = DZDazzleApplication.getMovie();
        mEmptySegment = new CutSegment(mMovie.getTotalLength() + 2000, mMovie.getTotalLength() + 2000);

        setupFrameGenerator();

        if (mTotalTime != null) {
            mTotalTime.setText(Utils.formatTimeRounded((mMovie.getTotalLength() / 1000)));
        }

        mEditor = new MediaListHolder(new MediaList(mMovie));
        mGenerator.setModel(mEditor);
        // The adapter shares mFrameObjects and mGenerator, so setupFrameGenerator must run first.
        mClipListAdapter = new CutTrackAdapter(getContext(), this, mFrameObjects, mGenerator, mEditor);
        mClipListAdapter.setListener(new CutTrackAdapter.CutSegmentListener() {
            @Override
            public void addCutSegment(long start, long end) {
                // Adding or ending a cut resumes a paused player before the host records it.
                if (!mPlayerCallback.isPlaying()) {
                    resumePlayer();
                }
                mPlayerCallback.addCutSegment(start, end);
                Analytics.from(getContext()).logTimer();
            }

            @Override
            public void endOpenCutSegment(long position) {
                if (!mPlayerCallback.isPlaying()) {
                    resumePlayer();
                }
                mPlayerCallback.endOpenCutSegment(position);
            }

            @Override
            public void onAddClip() {
                Analytics.from(getContext()).syncEvents();
                openLibraryActivity();
            }

            @Override
            public void onCutSegmentVisible(boolean visible) {
                mPlayerCallback.onCutSegment(visible);
            }

            // Keeps at least one clip: deleting the last one only shows a toast; otherwise the
            // clip is removed and thumbnails, total time and seek bar are rebuilt.
            public void onDeleteMovieClip(int movieIndex) {
                enablePlayPauseButton();
                if (mMovie.getClipCount() <= 1) {
                    Toast.makeText(getContext(), R.string.toast_last_video_delete, Toast.LENGTH_SHORT).show();
                } else {
                    mPlayerCallback.deleteClip(movieIndex);
                    refreshTimeline();
                    mTotalTime.setText(Utils.formatTime(DZDazzleApplication.getMovie().getTotalLength() / 1000));
                    generateSeekbar();
                }
            }

            @Override
            public void onItemMoved(int from, int to) {
                onShiftMovieClip(from, to);
            }

            public void onItemPinned(int position) {
            }

            @Override
            public void onItemRemoved(int pos) {
                onDeleteMovieClip(pos);
                // The name list is refreshed from the app's movie after any delete attempt.
                mClipNameAdapter.setModel(DZDazzleApplication.getMovie());
            }

            @Override
            public void onItemSwipe() {
                // A swipe pauses playback and lets onMediaPaused disable the button, or disables
                // it at once when already paused.
                if (mPlayerCallback.isPlaying()) {
                    pausePlayer();
                    mOnItemSwipe = true;
                } else {
                    disablePlayPauseButton();
                }
            }

            public void onItemViewClicked(View v, boolean pinned, long lastClickPosition) {
                pausePlayer();
                previewVideoFrame(lastClickPosition);
            }

            public void onShiftMovieClip(int from, int to) {
                // Dropping an item where it started changes nothing; any real move rebuilds
                // thumbnails and seek bar segments for the new order.
                if(from != to) {
                    Analytics.from(getActivity()).logPurgeEvent();
                    mPlayerCallback.repositionClip(from, to);

                    refreshTimeline();
                    generateSeekbar();
                }
            }

            @Override
            public void onSwipeCancel() {
                enablePlayPauseButton();
            }

            @Override
            public void openNewCutSegment() {
            }

            @Override
            public void removeCutSegment(long start) {
                // After removing a cut, the next cut is looked up again from its start, so
                // playback no longer stops there.
                mPlayerCallback.removeCutSegment(start);
                mCheckForOnGoingSegment = false;
                updateCache(start);
                mSeekBar.updatePlayhead(start);
                mPlayerCallback.onCutSegment(false);
            }
        });
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Vertical scrolls are blocked while item animations run.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // Dragging starts only on a long press, not on movement.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                // The name list fades out during a drag, since it does not follow the reordering,
                // and fades back in when the drag ends.
                animateViewVisibility(mClipNameRecyclerView, View.INVISIBLE);
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {
            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                animateViewVisibility(mClipNameRecyclerView, View.VISIBLE);
            }
        });

        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        // The adapter is wrapped for drag first and then for swipe; the order in which the
        // managers are attached below decides which one handles a touch first.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mClipListAdapter);
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);

        // Attaches the adapter now if the view already exists; otherwise setUpClipList does it
        // later.
        if (mClipList != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            mClipList.setLayoutManager(layoutManager);
            mClipList.setAdapter(mWrappedAdapter);
            mRecyclerViewTouchActionGuardManager.attachRecyclerView(mClipList);
            mRecyclerViewSwipeManager.attachRecyclerView(mClipList);
            mRecyclerViewDragDropManager.attachRecyclerView(mClipList);
            mClipListAdapter.notifyDataSetChanged();
        }

        if (mSeekBar != null) {
            generateSeekbar();
            mTimelineUpdater = new TimelineUpdater(mSeekBar, mClipListAdapter);
        }
        mThumbnailUpdater = new ThumbnailUpdater(mClipListAdapter);
        // Loads the first cut from the start and syncs the playhead to where the player is now.
        willPlayerLoad();
        updateRecyclerView(mPlayerCallback.getCurrentTimestamp()/1000);
    }

    @Override
    public boolean checkForFrameVisibility(long timeStamp) {
        // Always answers false, whatever the timestamp.
        return false;
    }

    @Override
    public void onPlayerRestart() {
        mCheckForOnGoingSegment = true;
        updateCache(0);
        if(mWaitRestartFinish) {
            if(mGenerator != null)
                mGenerator.reset();
            mPlayerCallback.finishCurrentMode();
        }
    }

    @Override
    public void onPositiveClicked() {
        if(mLibraryStatus){
            DZDazzleApplication.setLibraryStatus(true);
        }

        mSeekBar.reset();
        if (mClipListAdapter != null) {
            mClipListAdapter.markReleased();
        }
        mPlayerCallback.updateCutSegment(mBackupCutSegment);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the adapter's pending add-clip state on return, for example from the library, and
        // allows one more name-list offset.
        mClipListAdapter.clearAddClipPending();
        mAlreadyScrolled = false;
    }

    @Override
    public void onSeekVideo(long position) {
        if (IS_SKIPPING.get()) {
            return;
        }
        // Scaled by 1000 to movie units before comparing; with a cut starting at 3,000,000,
        // position 3000 starts a skip and 2999 only updates the UI.
        position *= 1000;
        if (mUpdateClippedSegments.compareAndSet(true, false)) {
            updateCache(position);
        }

        if (position >= mNextClippedSegmentTimeStamp) {
            IS_SKIPPING.set(true);
            HAS_PENDING_SEEK.set(true);
            mPlayerCallback.pausePlayer();
        } else {
            updateSeekUI(position / 1000);
        }
    }

    /**
     * Every touch on the preview is consumed; a confirmed single tap toggles play and pause.
     */
    @Override
    public boolean onTouchPreview(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            mPlayerCallback.togglePlayer();
        }
        return true;
    }

    @Override
    public void onEffectConflict() {
    }

    public void onViewReposition(int pos) {
        // Pauses and has the host select the clip at the given position.
        pausePlayer();
        mPlayerCallback.selectClip(pos);
    }

    @Override
    public void onFrameGenerationError() {

    }

    @Override
    public void onSizeUpdated(int width, int height) {
    }

    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public void pausePlayer() {
        if (IS_SKIPPING.get()) {
            return;
        }
        if (mPlayerCallback.isPlaying()) {
            mPlayerCallback.pausePlayer();
        }
    }

    @Override
    public void release() {
        // Removes this fragment only while it is attached to an activity.
        if(getActivity() != null) {
            FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            trans.remove(this);
            trans.commit();
        }
    }

    @Override
    public void releaseExtractor() {
    }

    /**
     * Plays from the current point, jumping first to the end of the next cut if the last seek
     * landed inside it. During a pause in progress the resume is kept for didPlayerPause to run,
     * and during a skip it is ignored.
     */
    public void resumePlayer() {
        if (mStatePausing) {
            mStateResume = true;
            return;
        }
        if (IS_SKIPPING.get()) {
            return;
        }
        // With a cut from 3,000,000 to 5,000,000 and a last seek at 4,000,000, playback restarts
        // at 5,000,000; setting mLastSeekPoint to -1 keeps the jump from repeating.
        if(mLastSeekPoint >= mNextClippedSegmentTimeStamp && mLastSeekPoint < mNextClippedSegment.getSourceEnd()) {
            mLastSeekPoint = -1;
            mCheckForOnGoingSegment = false;
            mUpdateClippedSegments.set(true);
            mPlayerCallback.seekTo(mNextClippedSegment.getSourceEnd());
            mPlayerCallback.playPlayer();
            setPlaying(mPlayerCallback.isPlaying());
        } else {
            mPlayerCallback.playPlayer();
            setPlaying(mPlayerCallback.isPlaying());
        }
    }

    @Override
    public void setPausing(boolean pausing) {
    }

    @Override
    public void setPlaying(boolean playing) {
        // The clip play/pause button is shown only while the player is not playing.
        mPlayerCallback.showClipPPButton(!playing);
    }

    @Override
    public void showCloseDialog() {
        // Asks before discarding when the cut tracks differ from the backup; with no changes it
        // leaves at once.
        if(mPlayerCallback.checkChangeInClip(mBackupCutSegment)) {
            mPlayerCallback.pausePlayer();
            DialogUtils.showDefaultConfirmDialog(getActivity(), R.string.discard_changes_text, this);
        } else {
            onPositiveClicked();
        }
    }

    public void updateCurrentTime(long time) {
        // Divides the time by 1000 for the label and posts the update to the UI thread.
        mVideoTimeUpdater.updateDuration(time / 1000);
        mPlayerCallback.runOnUIThread(mVideoTimeUpdater);
    }

    public void updateMovie() {
        // Rebuilds the sentinel for the current movie length and marks the cache stale; mMovie
        // itself is not replaced here.
        mEmptySegment = new CutSegment(mMovie.getTotalLength() + 2000, mMovie.getTotalLength() + 2000);
        mUpdateClippedSegments.set(true);
    }

    @Override
    public void willPlayerLoad() {
        // Looks up the first cut from the start before playback begins.
        mCheckForOnGoingSegment = true;
        updateCache(0);
    }

    @Override
    public void willPlayerPause() {
        mStatePausing = true;
    }

    /**
     * Reports every single tap as handled, so the detector in onTouchPreview returns true for it.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Redraws the adapter row last given to setParams; it is run on the main thread through
     * UI_HANDLER.
     */
    private static class ThumbnailUpdater implements Runnable {
        private int mCurrentPosition;
        private final CutTrackAdapter mAdapter;

        ThumbnailUpdater(CutTrackAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public void run() {
            mAdapter.notifyItemChanged(mCurrentPosition);
        }

        public void setParams(int position) {
            mCurrentPosition = position;
        }
    }

    /**
     * Moves the seek bar thumb to timestamp, in seek-bar units, and both playheads to timestamp
     * times 1000.
     */
    private static class TimelineUpdater implements Runnable {
        private final CustomSeekBar SEEK_BAR;
        private final CutTrackAdapter CLIP_LIST_ADAPTER;
        long timestamp;

        TimelineUpdater(CustomSeekBar seekBar, CutTrackAdapter clipListAdapter) {
            SEEK_BAR = seekBar;
            CLIP_LIST_ADAPTER = clipListAdapter;
        }

        @Override
        public void run() {
            SEEK_BAR.setProgress((int) timestamp);
            CLIP_LIST_ADAPTER.onPlayheadChanged(timestamp * 1000);
            SEEK_BAR.updatePlayhead(timestamp * 1000);
        }
    }
}
