/*
 * Shows the movie as a horizontal strip of thumbnails, one slot per second, and relays scroll and
 * seek events from that strip to the host activity. Once storage permissions are present,
 * generateFrames builds the slot list and initTimeline binds it to the HorizontalList through
 * TimelineAdapter and ThumbnailCache. Finished thumbnails come back through onFrameReceived and
 * are redrawn on the main thread by FrameTask. During playback, onPlaybackPosition posts
 * TimelineTask to move the strip, skipping moves of 20 ms or less. The host activity must
 * implement HorizontalList.ScrollListener, since onAttach casts it to one.
 */
package app.thumbnail;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.customui.DZFilterOverlayView;
import com.obnevex.vizmato.customui.HorizontalList;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.videocreation.VideoFrameExtractor;
import app.timeline.Timeline;

import java.util.ArrayList;
import java.util.HashMap;

public class ThumbnailFragment extends Fragment implements
        VideoFrameExtractor.ExtractorListener,
        HorizontalList.ScrollListener {

    /**
     * One FrameItem per second of the movie, in time order; the visibility loops treat a list
     * index as the strip position.
     */
    private ArrayList<FrameItem> frames;
    /**
     * Index of the last slot, for example 4 for five slots; it is -1 when the list is empty.
     */
    private int frameCount;

    private ThumbnailCache extractor;
    private TimelineAdapter adapter;
    private HorizontalList timeline;
    private DZFilterOverlayView overlay;
    private HorizontalList.ScrollListener timelineListener;

    private boolean filterVisible = true;
    private boolean paused;

    /**
     * View updates triggered by onFrameReceived and onPlaybackPosition are posted here so that
     * they run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView scrubber;
    /**
     * Starts at 0, so the first setTint with any nonzero color is applied.
     */
    private int tintColor = 0;
    private FrameTask frameTask;
    private TimelineTask timelineTask;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity does not implement the listener.
        timelineListener = (HorizontalList.ScrollListener) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frames = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.thumbnail_layout_fragment, container, false);

        // Without storage permissions, no slots are built and no TimelineTask exists;
        // onPermissionsGranted does that work later.
        boolean hasPermissions = PermissionUtils.hasAllPermissions(getContext(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (hasPermissions) {
            generateFrames(DZDazzleApplication.getMovie().getTotalMs());
        }

        // Created after generateFrames but before setupViews, because initTimeline loads this
        // cache with the slot list.
        extractor = new ThumbnailCache(this, 1);

        try {
            setupViews(v);
        } catch (Exception ex){
            ex.printStackTrace();
        }
        if (hasPermissions) {
            timelineTask = new TimelineTask(timeline, DZDazzleApplication.getMovie().getTotalMs());
        }


        // Looked up before setTint, which dereferences it.
        scrubber = (ImageView) v.findViewById(R.id.timeline_scrubber);

        setTint(Color.WHITE);

        return v;
    }

    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // The cache goes with the view, while frames and the tasks remain until onDestroy calls
        // cleanUp.
        if (extractor != null) {
            extractor.reset();
            extractor.clearCache();
            extractor = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onFrameReceived(Bitmap bitmap, String time, int index) {

        // time is the slot time in milliseconds as a decimal string, and only slots on screen are
        // checked. With first visible 10 and 6 children, indexes 10 to 15 are checked, and a frame
        // for 12000 ms redraws child 2. A NullPointerException, for example after stop has cleared
        // the views, is logged and the frame is dropped.
        try {
            int itemcount = timeline.getChildCount();
            int first = timeline.getFirstVisiblePosition();
            // Bounded by frames.size(). With no frames nothing matches.
            for (int i = first; i < first + itemcount && i < frames.size(); ++i) {
                if (frames.size() > 0) {
                    if (frames.get(i).getTimeMs() == Long.parseLong(time)) {
                        View child = timeline.getChildAt(i - first);
                        // Each post gets its own task, so queued redraws keep their own target.
                        FrameTask task = new FrameTask(frameTask.adapter);
                        task.setTarget(i, child);
                        handler.post(task);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFrameGenerationError() {
    }

    @Override
    public void releaseExtractor() {
    }

    @Override
    public void onPause() {
        timeline.pauseScroll();
        super.onPause();
    }

    @Override
    public void disableRecyclerView() {
        timelineListener.disableRecyclerView();
    }

    /**
     * Any exception thrown by the host's seek is ignored.
     */
    @Override
    public void seekToFrame(long frameTime) {
        try {
            timelineListener.seekToFrame(frameTime);
        } catch (Exception ex) {
        }
    }

    @Override
    public void pausePlayback() {
        timelineListener.pausePlayback();
        paused = true;
    }

    @Override
    public void onTimeLineScrolled(long timeMs, boolean fromUser) {
        timelineListener.onTimeLineScrolled(timeMs, fromUser);
    }

    /**
     * Uses the same visible-range scan as onFrameReceived; returns false when no timeline view
     * exists.
     */
    @Override
    public boolean checkForFrameVisibility(long time) {
        if (timeline != null) {
            int itemcount = timeline.getChildCount();
            int first = timeline.getFirstVisiblePosition();
            for (int i = first; i < first + itemcount && i < frames.size(); i++) {
                if (frames.get(i).getTimeMs() == time) return true;
            }
        }
        return false;
    }

    /**
     * Slots start at 0 ms and step by 1000 ms while below the duration minus one second. For 5500
     * ms that gives 0 to 4000, five slots, so frameCount is 4; a duration of 1000 ms or less gives
     * no slots.
     */
    private void generateFrames(long duration) {
        frames.clear();
        for (long i = 0; i < duration - 1000; i += 1000) {
            FrameItem fi = new FrameItem();
            fi.setTimeMs(i);
            frames.add(fi);
        }
        frameCount = frames.size() - 1;
    }

    private void setupViews(View v) {
        timeline = (HorizontalList) v.findViewById(R.id.custom_list);
        overlay = (DZFilterOverlayView) v.findViewById(R.id.overlay);

        if (PermissionUtils.hasAllPermissions(getContext(),
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}))
            initTimeline();

    }

    /**
     * Needs extractor and the views to be set. It binds the slot list to the cache and adapter,
     * creates frameTask for onFrameReceived and sizes the overlay. With a dimension of 200 and a
     * total length of 60000, scaleSec is 60 and width is floor(200*60/1000) = 12.
     */
    public void initTimeline() {
        timeline.setmVideoLength(DZDazzleApplication.getMovie().getTotalMs());
        timeline.setScrollListener(this);

        Timeline movie = DZDazzleApplication.getMovie();

        extractor.load(movie, frames, false);
        adapter = new TimelineAdapter(getActivity(), frames, extractor);
        timeline.setAdapter(adapter);
        timeline.setOverlay(overlay);
        frameTask = new FrameTask(adapter);

        float timelineSize = getActivity().getResources().getDimension(R.dimen.player_timeline_size);

        float scaleSec = DZDazzleApplication.getMovie().getTotalLength() / 1000f;

        int width = (int) Math.floor(timelineSize * scaleSec / 1000f);

        overlay.setupTimeline(width, DZDazzleApplication.getMovie().getTotalLength());

        overlay.refresh(true, filterVisible);
    }

    public boolean isFilterVisible() {
        return filterVisible;
    }

    public boolean isScrolling() {
        return timeline.isScrolling();
    }

    /**
     * Repeats the permission-gated setup from onCreateView: the slots, the timeline binding and
     * the playback task.
     */
    public void onPermissionsGranted() {
        generateFrames(DZDazzleApplication.getMovie().getTotalMs());
        initTimeline();
        timelineTask = new TimelineTask(timeline, DZDazzleApplication.getMovie().getTotalMs());
    }

    public void refreshOverlay() {
        try {
            overlay.refresh(paused, filterVisible);
            overlay.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * State 0 shows the filter and any other value hides it; the fragment is marked paused before
     * the overlay is redrawn.
     */
    public void setFilterState(int state) {
        paused = true;
        filterVisible = state == 0;
        refreshOverlay();
    }

    public void setTextMode(boolean isTextMode) {
        try {
            overlay.setTextMode(isTextMode);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Tints the scrubber by multiplying its pixels with the color; calls repeating the current
     * color are skipped.
     */
    public void setTint(int tint) {
        if (tintColor != tint) {
            tintColor = tint;
            Drawable tintdrawable = scrubber.getDrawable();
            scrubber.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY));
            scrubber.setImageDrawable(tintdrawable);
        }
    }

    public void stopScroll() {
        timeline.stopScroll();
    }

    public void releaseAdapter() {
        if (adapter != null) adapter.clearFrames();
    }

    public void startScroll() {
        timeline.startScroll();
    }

    /**
     * Rebuilds the slots from the current movie length, rebinds the adapter and overlay, and
     * replaces the playback task.
     */
    public void reloadFrames() {
        generateFrames(DZDazzleApplication.getMovie().getTotalMs());
        initTimeline();

        timelineTask = new TimelineTask(timeline, DZDazzleApplication.getMovie().getTotalMs());
    }

    /**
     * Empties the adapter, cache and slots but keeps the timeline and extractor references, so
     * reloadFrames can rebuild them.
     */
    public void releaseViews() {
        if (adapter != null) {
            adapter.clearFrames();
            adapter = null;
        }

        try {
            timeline.release();
            timelineTask = null;

            extractor.reset();
            extractor.clearCache();
            frames.clear();
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public void scrollTo(boolean bScroll, long pos) {
        try {
            timeline.scrollToTime(bScroll, pos);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    public void pausePlayer() {
        paused = true;
    }

    public void resumePlayer() {
        paused = false;
    }

    /**
     * Runs from onDestroy through cleanUp. Afterwards frames is null and the scrubber, timeline
     * and listener fields are cleared.
     */
    public void stop() {
        if (adapter != null) adapter.clearFrames();
        if (overlay != null) overlay.reset();

        scrubber.setImageResource(android.R.color.transparent);
        scrubber = null;
        timeline = null;
        timelineListener = null;
        frames.clear();
        frames = null;
    }

    public void cleanUp() {
        stop();
        frameTask = null;
        timelineTask = null;
    }

    /**
     * Takes the playback position in milliseconds; TimelineTask.shouldUpdate filters out moves of
     * 20 ms or less before a scroll is posted.
     */
    public void onPlaybackPosition(long milliSeconds) {
        if (timelineTask != null) {
            if (timelineTask.shouldUpdate(milliSeconds))
                handler.post(timelineTask);
        }
    }

    /**
     * FILTER_TYPE 0 hides the filter and any other value shows it; a missing key throws
     * NullPointerException on unboxing. The overlay changes only on the next refreshOverlay.
     */
    public void applyFilterSettings(HashMap<String, Object> settings) {
        int filter_type = (int) settings.get("FILTER_TYPE");
        filterVisible = (filter_type != 0);
    }

    /**
     * Rebinds one on-screen child by passing it to the adapter's getView as the view to reuse; the
     * return value is ignored.
     */
    private static class FrameTask implements Runnable {

        private int position;
        private View view;
        private final TimelineAdapter adapter;

        FrameTask(TimelineAdapter adapter) {
            this.adapter = adapter;
        }

        void setTarget(int position, View view) {
            this.position = position;
            this.view = view;
        }

        @Override
        public void run() {
            adapter.getView(position, view, null);
        }
    }

    /**
     * Remembers the last position accepted by shouldUpdate, and run scrolls the strip to it.
     */
    private static class TimelineTask implements Runnable {

        private final HorizontalList timeline;
        private final long duration;
        private long lastPosition;

        TimelineTask(HorizontalList timeline, long videoDuration) {
            this.timeline = timeline;
            this.duration = videoDuration;
        }

        /**
         * Accepts and stores a position that differs by more than 20 ms from the last accepted
         * one, in either direction. With a last value of 1000, 1015 is rejected and 1025 is
         * accepted; lastPosition starts at 0.
         */
        boolean shouldUpdate(long milliSeconds) {
            final long player_timeline_scroll_threashold = 20L; // 20 ms
            long delta = Math.abs(lastPosition - milliSeconds);
            if (delta > player_timeline_scroll_threashold) {
                lastPosition = milliSeconds;
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void run() {
            try {
                View v = timeline.getChildAt(0);

                long viewWidth = v.getWidth();
                // The first child's width times the duration in seconds; a 120 px child and 30000
                // ms give 3600. Any exception, including having no child yet, is ignored.
                float scroll = viewWidth * duration / 1000f;

                timeline.updateScrollPosition(lastPosition, duration, (int) scroll);
            } catch (Exception ignore) {
            }
        }
    }
}
