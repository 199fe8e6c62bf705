/*
 * Fragment that shows a scrollable strip of thumbnails for the app's current movie, with a
 * scrubber and a filter overlay. When storage permission is granted, the view setup builds one
 * frame object per second and starts a type-1 generator, so frames are keyed by plain time
 * strings; otherwise onPermissionsGranted or startTimeline do this later. The generator reports
 * frames back through onFrameReceived, which posts a ThumbnailUpdater to the main thread to rebind
 * the matching visible child. Playback position moves the strip through seekTimeline and
 * TimelineSeeker. Scroll and selection events from the strip are forwarded to the host activity.
 */
package com.obnevex.vizmato.thumbnailgeneratorfragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DZFilterOverlayView;
import com.obnevex.vizmato.customui.HorizontalList;
import com.obnevex.vizmato.utils.DZPermissionUtility;
import com.obnevex.vizmato.videocreation.DZExtractMpegFramesWrapper;

import java.util.ArrayList;
import java.util.HashMap;

public class DZTimelineController extends Fragment implements
        DZExtractMpegFramesWrapper.FrameManagerCallback, HorizontalList.IFrameSelectionCallback {

    private static final boolean VERBOSE = false;
    private static final String TAG = DZTimelineController.class.getSimpleName();

    private HorizontalList mTimeLine;
    private ThumbnailAdapter mAdapter;
    private ImageView mScrubber;

    /**
     * One entry per second of video, shared with the adapter and the generator, so clearing it
     * empties what both see.
     */
    private ArrayList<DZFrameObject> mFrameObjects;
    private TimelineSeeker mTimeLineSeeker;
    private ThumbnailUpdater mThumbnailUpdater;
    private HorizontalList.IFrameSelectionCallback mCallback;
    /**
     * Starts different from Color.WHITE, so the first setScrubberColor call applies the tint.
     */
    private int mCurrentColor = 0x000000;
    private boolean pausePlayback;
    private DZFrameGenerator mGenerator;
    private final Handler UI_HANDLER = new Handler(Looper.getMainLooper());
    private int mThumbnailCount;
    private boolean enableVideoFilterOverlay = true;
    private DZFilterOverlayView DZFilterOverlayView;
    private String[] mStoragePermission;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement IFrameSelectionCallback or this cast throws.
        mCallback = (HorizontalList.IFrameSelectionCallback) getActivity();
    }

    /**
     * Adds times 0, 1000, 2000 and so on while they stay below length - 1000. A 4500 ms movie gets
     * 0, 1000, 2000 and 3000, so four objects and a count of 3. Movies of 1000 ms or less get
     * none, and the count becomes -1.
     */
    private void generateFrames(long videoLength) {
        mFrameObjects.clear();
        long time = 0;
        while (time < videoLength-1000) {
            DZFrameObject frameObject = new DZFrameObject();
            frameObject.setFrameTime(time);
            mFrameObjects.add(frameObject);
            time += 1000;
        }
        mThumbnailCount = mFrameObjects.size()-1;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameObjects = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.thumbnail_layout_fragment, container, false);

        // Android 13 and later use the per-media read permissions, Android 10 to 12 only read
        // access, and older versions write and read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            mStoragePermission = new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mStoragePermission = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        } else {
           mStoragePermission = new String[]{
                   Manifest.permission.WRITE_EXTERNAL_STORAGE,
                   Manifest.permission.READ_EXTERNAL_STORAGE
           };
        }

        boolean permissionsGranted = DZPermissionUtility.checkForPermission(getContext(), mStoragePermission);
        if (permissionsGranted) {
            generateFrames(DZDazzleApplication.getMovie().getMovieLengthMillis());
        }
        // Created before setupViews because createAdapter, run from there, hands frames to this
        // generator.
        mGenerator = new DZFrameGenerator(this, 1);
        try {
            setupViews(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without permission the seeker stays null, so seekTimeline fails inside its catch until a
        // later start.
        if (permissionsGranted) {
            mTimeLineSeeker = new TimelineSeeker(mTimeLine, DZDazzleApplication.getMovie().getMovieLengthMillis());
        }
        mScrubber = (ImageView) rootView.findViewById(R.id.timeline_scrubber);
        setScrubberColor(Color.WHITE);

        return rootView;
    }

    private void setupViews(View view) {
        mTimeLine = (HorizontalList) view.findViewById(R.id.custom_list);
        DZFilterOverlayView = (DZFilterOverlayView) view.findViewById(R.id.overlay);
        if (DZPermissionUtility.checkForPermission(getContext(), mStoragePermission)) {
            createAdapter();
        }
    }



    /**
     * Called by the generator. It checks only the positions currently on screen for an exact
     * frame-time match.
     */
    @Override
    public boolean checkForFrameVisibility(long offsetTime) {
        boolean frameFound = false;
        if(mTimeLine!=null) {
            int numOfDisplayedViews = mTimeLine.getChildCount();
            int firstFrameVisible = mTimeLine.getFirstVisiblePosition();
            for (int i = firstFrameVisible; i < firstFrameVisible + numOfDisplayedViews && i<mFrameObjects.size(); i++) {
                if (mFrameObjects.get(i).getFrameTime() == offsetTime) {
                    frameFound = true;
                    break;
                }
            }
        }
        return frameFound;
    }

    public void cleanUp() {
        stop();
        mThumbnailUpdater = null;
        mTimeLineSeeker = null;
    }

    /**
     * Starts frame generation before building the adapter that reads from the same generator. The
     * overlay width is floor(dimension × getMovieLength() / 1,000,000), so 100 px and 30,000,000
     * give 3000.
     */
    public void createAdapter() {
        mTimeLine.setmVideoLength(DZDazzleApplication.getMovie().getMovieLengthMillis());
        mTimeLine.setScrollListener(this);
        GDMovie movie = DZDazzleApplication.getMovie();
        mGenerator.startFrameGeneration(movie, mFrameObjects,false);
        mAdapter = new ThumbnailAdapter(getActivity(),
                mFrameObjects, mGenerator);
        mTimeLine.setAdapter(mAdapter);
        mTimeLine.setOverlay(DZFilterOverlayView);
        mThumbnailUpdater = new ThumbnailUpdater(mAdapter);
        float dpi = getActivity().getResources().getDimension(R.dimen.player_timeline_size);
        float videoLengthInSec = DZDazzleApplication.getMovie().getMovieLength() / 1000f;
        int width = (int) Math.floor(dpi * videoLengthInSec / 1000);
        DZFilterOverlayView.setViewWidthAndVideoLength(width,DZDazzleApplication.getMovie().getMovieLength());
        DZFilterOverlayView.changeOverlay(true,enableVideoFilterOverlay);
    }

    @Override
    public void disableRecyclerView() {
        mCallback.disableRecyclerView();
    }

    public boolean isVideoFilterOverlayVisible() {
        return enableVideoFilterOverlay;
    }


    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
    }


    /**
     * Stops and empties the generator here, so later stopTimeline calls reach a null generator and
     * land in its catch.
     */
    @Override
    public void onDestroyView() {
        if(mGenerator != null) {
            mGenerator.cleanThumbnails();
            mGenerator.releaseBitmap();
            mGenerator = null;
        }
        super.onDestroyView();
    }

    public boolean onFlingInTimeline() {
        return mTimeLine.endFling();
    }

    @Override
    public void onFrameGenerationError() {

    }

    /**
     * The time is the generator's key, which is a plain time string for type 1. Indexes stop below
     * mThumbnailCount, so the last frame object is not matched here. The one updater is reused, so
     * a posted run uses the target set last. A NullPointerException from a cleared timeline or
     * updater is caught.
     */
    @Override
    public void onFrameReceived(Bitmap frame, String time, int timeInMillis) {
        try {
            int numOfDisplayedViews = mTimeLine.getChildCount();
            int firstFrameVisible = mTimeLine.getFirstVisiblePosition();
            for (int i = firstFrameVisible; i < firstFrameVisible + numOfDisplayedViews && i<mThumbnailCount; i++) {
                if (mFrameObjects.size() > 0 && mFrameObjects.get(i).getFrameTime() == Long.parseLong(time)) {
                    mThumbnailUpdater.setTarget(i, mTimeLine.getChildAt(i - firstFrameVisible));
                    UI_HANDLER.post(mThumbnailUpdater);
                }
            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        mTimeLine.pause();
        super.onPause();
    }

    /**
     * Repeats the permitted path of onCreateView once access is granted: frames, adapter, then
     * seeker.
     */
    public void onPermissionsGranted() {
        generateFrames(DZDazzleApplication.getMovie().getMovieLengthMillis());
        createAdapter();
        mTimeLineSeeker = new TimelineSeeker(mTimeLine, DZDazzleApplication.getMovie().getMovieLengthMillis());
    }

    @Override
    public void onTimeLineScrolled(long time, boolean isScrolled) {
        mCallback.onTimeLineScrolled(time, isScrolled);
    }

    /**
     * Tells the host to pause and marks playback as paused for the next overlay refresh.
     */
    @Override
    public void pausePlayback() {
        mCallback.pausePlayback();
        pausePlayback = true;
    }

    public void pausePlayer() {
        pausePlayback = true;
    }

    /**
     * Item 0 turns the video filter overlay on here, while selectFilter turns it off for item 0.
     */
    public void refreshOverlay(int selectedItem){
        pausePlayback = true;
        enableVideoFilterOverlay =selectedItem==0;
        refreshOverlay();
    }



    public void refreshTextOverlay() {
        mTimeLine.refreshTextOverlay();
    }

    @Override
    public void releaseExtractor() {
    }

    public void removeTimelineViews() {
        if (mAdapter != null)
            mAdapter.clearViews();
    }

    public void resumePlayer() {
        pausePlayback = false;
    }

    public void seekTimeLineToStart() {
        mTimeLine.scrollToBegining();
    }

    /**
     * The first call works out the strip width from the first child, for example 30,000 ms × 120
     * px / 1000 = 3600 px, giving 0.12 px per ms for the overlay. The scroll is posted only when
     * the seeker reports a move.
     */
    public void seekTimeline(long millis) {
        try {
            if(mTimeLineSeeker.timelineWidth < 0) {
                long videoLength = DZDazzleApplication.getMovie().getMovieLengthMillis();
                mTimeLineSeeker.timelineWidth = (int) (videoLength * mTimeLine.getChildAt(0).getWidth() / 1000.0f);
                float px_to_duration = mTimeLineSeeker.timelineWidth;
                px_to_duration /= videoLength;
                DZFilterOverlayView.setPixelPerDuration(px_to_duration);
            }
            if (mTimeLineSeeker.seekIfMoved(millis)) {
                UI_HANDLER.post(mTimeLineSeeker);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Errors from the host are ignored.
     */
    @Override
    public void seekToFrame(long timeinMills) {
        try {
            mCallback.seekToFrame(timeinMills);
        } catch (Exception ex) {
        }
    }

    public void selectFilter(HashMap<String, Object> metaData) {
        int selectedItem = (int) metaData.get("FILTER_TYPE");
        enableVideoFilterOverlay = selectedItem != 0;
    }

    /**
     * Repeated calls with the same colour do nothing. The colour multiplies the icon's pixels.
     */
    public void setScrubberColor(int color) {
        if (mCurrentColor != color) {
            mCurrentColor = color;
            Drawable icon = mScrubber.getDrawable();
            mScrubber.setColorFilter(new PorterDuffColorFilter(color,
                    PorterDuff.Mode.MULTIPLY));
            mScrubber.setImageDrawable(icon);
        }
    }

    public void setTextMode(boolean isActive) {
        try {
            DZFilterOverlayView.setTextMode(isActive);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }

    public void startTimeline() {
        generateFrames(DZDazzleApplication.getMovie().getMovieLengthMillis());
        createAdapter();
        mTimeLineSeeker = new TimelineSeeker(mTimeLine, DZDazzleApplication.getMovie().getMovieLengthMillis());
    }

    /**
     * Nulls the views, the callback and the frame list, so the fragment cannot be reused after
     * this.
     */
    public void stop() {
        if (mAdapter != null) {
            mAdapter.clearViews();
        }
        if(DZFilterOverlayView!=null) {
            DZFilterOverlayView.cleanup();
        }
        mScrubber.setImageResource(android.R.color.transparent);
        mScrubber = null;
        mTimeLine = null;
        mCallback = null;
        mFrameObjects.clear();
        mFrameObjects = null;
    }

    /**
     * Unlike stop, this keeps the fragment reusable: startTimeline can rebuild the frames, adapter
     * and seeker afterwards. A NullPointerException from any already-released part is caught.
     */
    public void stopTimeline() {
        if (mAdapter != null) {
            mAdapter.clearViews();
            mAdapter = null;
        }
        try {
            mTimeLine.cleanUp();
            mTimeLineSeeker = null;
            mGenerator.cleanThumbnails();
            mGenerator.releaseBitmap();
            mFrameObjects.clear();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void translateView(long millis) {

    }

    public void updateTextOverlay(boolean showOnlyPlacement, long millis) {
        try {
            mTimeLine.updateTextOverlay(showOnlyPlacement, millis);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

    }



      /**
       * Applies the current paused and filter flags to the overlay and shows it.
       */
      public void refreshOverlay() {
        try {
            DZFilterOverlayView.changeOverlay(pausePlayback,enableVideoFilterOverlay);
            DZFilterOverlayView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFilterOverlayChange(boolean show) {
    }


    /**
     * Runnable that is retargeted before each post and redraws one visible thumbnail on the main
     * thread.
     */
    private static class ThumbnailUpdater implements Runnable {

        private View view;
        private int position;
        private final ThumbnailAdapter adapter;

        ThumbnailUpdater(ThumbnailAdapter adapter) {
            this.adapter = adapter;
        }

        void setTarget(int position, View view) {

            this.position = position;
            this.view = view;
        }

        @Override
        public void run() {

            // Calls the adapter's getView on the existing child, so it is rebound in place with
            // the now-cached bitmap.
            adapter.getView(position, view, null);
        }
    }

    /**
     * Runnable that scrolls the strip to the last recorded playback time on the main thread.
     */
    private static class TimelineSeeker implements Runnable {

        private final HorizontalList timeLine;
        private final long videoLength;
        private long lastSeekMillis;
        /**
         * -1 means not yet measured; seekTimeline fills it in on first use.
         */
        int timelineWidth = -1;

        TimelineSeeker(HorizontalList timeLine, long videoLength) {
            this.timeLine = timeLine;
            this.videoLength = videoLength;
        }

        // Records the new position only when it moved more than 20 ms
        boolean seekIfMoved(long millis) {
            // lastSeekMillis starts at 0, so a first seek to 15 ms is not recorded.
            if (Math.abs(lastSeekMillis - millis) > 20) {
                lastSeekMillis = millis;
                return true;
            }
            return false;
        }

        @Override
        public void run() {
            try {
                // Errors while scrolling are ignored.
                timeLine.scrollToPosition(lastSeekMillis, videoLength, timelineWidth);
            } catch (Exception ex) {

            }
        }
    }
}
