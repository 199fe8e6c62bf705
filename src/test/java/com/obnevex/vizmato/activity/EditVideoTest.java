package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.audio.EffectsPlayer;
import app.audio.PlayerListener;
import app.audio.VideoSizeResolver;
import app.audio.player.VideoSizer;
import app.player.control.MoviePlayer;
import app.thumbnail.FrameItem;
import app.thumbnail.ThumbnailCache;
import app.timeline.TextData;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.CutTrackAdapter;
import com.obnevex.vizmato.customui.player.PlayerEventListener;
import com.obnevex.vizmato.fragments.DZEffectsPlayerFragment;
import com.obnevex.vizmato.fragments.DZExportFragment;
import com.obnevex.vizmato.fragments.DZTextFragment;
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.model.MediaList;
import com.obnevex.vizmato.model.MediaListHolder;
import com.obnevex.vizmato.utils.MovieValidationTask;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videocreation.VideoFrameExtractor;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Edit a video: a video picked in My Videos is put on the movie by the program's validation task,
 * the edit screen opens on it, and a track chosen with the music tool is set on the movie.
 */
@RunWith(RobolectricTestRunner.class)
public class EditVideoTest {

    /** My Videos: the picked video is validated onto the movie, then the edit screen opens on it. */
    private static DZEditActivity openOnPickedVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File video = File.createTempFile("picked", ".mp4");
        String path = video.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");

        // My Videos: the picked video is validated onto the movie, then the edit screen opens.
        DZDazzleApplication.getMovie().reset();
        DZDazzleApplication.addSelectedMedia(path, "My Studio", "My Studio");
        final boolean[] valid = new boolean[1];
        new MovieValidationTask(new MovieValidationTask.MovieValidationListener() {
            @Override
            public void onInvalidMovie(int error) {
            }

            @Override
            public void onValidMovie(boolean hasDifferentMedia, ArrayList<String> mediaError,
                    ArrayList<Boolean> pendingError, ArrayList<Boolean> mediaErrors) {
                valid[0] = true;
            }

            @Override
            public void onStarted() {
            }
        }).execute().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("picked video refused", valid[0]);
        DZDazzleApplication.setmActiveFlavourInfo(Utils.getFirstFlavourMap());
        Intent editIntent = new Intent(app, DZEditActivity.class).setAction("ACTION_MY_STUDIO_EDIT");
        DZEditActivity edit = Robolectric.buildActivity(DZEditActivity.class, editIntent).setup().get();
        assertFalse("edit screen closed itself", edit.isFinishing());
        assertEquals(path, DZDazzleApplication.getMovie().getClipAt(0).getPath());

        // The player reports it is set up; the screen enters its player mode.
        ((DZEffectsPlayerFragment) edit.getSupportFragmentManager().findFragmentById(R.id.video_preview))
                .onPlayerSetUp();
        shadowOf(Looper.getMainLooper()).idle();
        return edit;
    }

    @Test
    public void musicChosenOnTheEditScreenIsSetOnTheMovie() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DZEditActivity edit = openOnPickedVideo();
        Timeline movie = DZDazzleApplication.getMovie();

        // The music tool opens the music picker for a result.
        edit.findViewById(R.id.music_fab).performClick();
        ShadowActivity.IntentForResult request = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(DZMusicSelectionActivity.class.getName(), request.intent.getComponent().getClassName());

        // A bundled track is chosen in the picker and the picker is left.
        DZMusicSelectionActivity picker = Robolectric.buildActivity(DZMusicSelectionActivity.class, request.intent)
                .setup().get();
        Uri track = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.applause);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, track), new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaInfo item = new MediaInfo();
        item.setName("Applause");
        item.setPath(track.toString());
        assertTrue("track refused", picker.onAudioSelected(item));
        picker.onBackPressed();
        ShadowActivity pickerShadow = shadowOf(picker);
        shadowOf(edit).receiveResult(request.intent, pickerShadow.getResultCode(), pickerShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Applause", movie.getLabel());
        assertEquals(R.raw.applause, DZDazzleApplication.getmActiveFlavourInfo().get("FLAVOUR_AUDIO_PATH"));
    }

    @Test
    public void textToolOpensAndItsDoneReturnsToThePlayer() throws Exception {
        DZEditActivity edit = openOnPickedVideo();
        edit.findViewById(R.id.text_fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment text = edit.getSupportFragmentManager().findFragmentById(R.id.secondary_fragment_overlay);
        assertTrue("no text tool", text instanceof DZTextFragment);
        // A text is started at the playhead, in the default colour, and closed again.
        edit.findViewById(R.id.thumbnail_text_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.thumbnail_text_indicator).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        text.getView().findViewById(R.id.done_button_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse("text tool still shown", edit.getSupportFragmentManager()
                .findFragmentById(R.id.secondary_fragment_overlay) instanceof DZTextFragment);
    }

    /** The text tool's discard puts back the texts it kept: a text of the second clip stays on it. */
    @Test
    public void textsPutBackByTheTextToolStayOnTheirClips() throws Exception {
        DZEditActivity edit = openOnPickedVideo();
        Timeline movie = DZDazzleApplication.getMovie();
        movie.insertClip(new VideoClip(movie.getClipAt(0).getPath(), 4_000_000), 1);
        // a text from 5 s to 6 s of the movie, 1 s into the second clip
        movie.updateAudioAt(5_000_000, 6_000_000, false, 201, new TextData());

        edit.updateTextTracks(edit.getDuplicateTracks(), edit.getTextDataArray());
        assertEquals(0, movie.getClipAt(0).getTextEffects().getTracks().size());
        assertEquals(1, movie.getClipAt(1).getTextEffects().getTracks().size());
    }

    @Test
    public void slideshowMovieMakerStopsAtTheLicenceCheck() {
        try {
            Robolectric.buildActivity(DZMakeMovieActivity.class).setup();
            fail("the licence library is absent here: the check must not pass");
        } catch (LinkageError expected) {
            // the native check of the movie maker's utilities: the screen does not open
        }
    }

    @Test
    public void editScreenOpensWhileStoragePermissionIsStillToBeGranted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        openOnPickedVideo().finish();
        // The storage permission is taken back before the edit screen opens again: it asks for it,
        // and its player is made only once the permission is granted.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent editIntent = new Intent(app, DZEditActivity.class).setAction("ACTION_MY_STUDIO_EDIT");
        DZEditActivity edit = Robolectric.buildActivity(DZEditActivity.class, editIntent).setup().get();
        assertFalse("edit screen closed itself", edit.isFinishing());
    }

    @Test
    public void textToolOpenedBeforeThePlayersFirstTipIsDueStaysUsable() throws Exception {
        DZEditActivity edit = openOnPickedVideo();
        // The player's first tip is due 2 s after it opens; the text tool replaces it before then.
        edit.findViewById(R.id.text_fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue("no text tool", edit.getSupportFragmentManager()
                .findFragmentById(R.id.secondary_fragment_overlay) instanceof DZTextFragment);
    }

    @Test
    public void aSecondSizingOfTheEditedMovieKeepsItsWidthAndHeight() throws Exception {
        openOnPickedVideo();
        Timeline movie = DZDazzleApplication.getMovie();
        assertTrue("the edit screen sized the movie", movie.hasSize());
        // the export and the other player engine size the movie again from what was stored
        VideoSizeResolver resolver = new VideoSizeResolver();
        resolver.applyOutputSize(movie);
        VideoSizer sizer = new VideoSizer();
        sizer.measure(movie);
        assertEquals(640, resolver.getWidth());
        assertEquals(368, resolver.getHeight());
        assertEquals(640, sizer.getWidth());
        assertEquals(368, sizer.getHeight());
    }

    @Test
    public void anUnrotatedVideoIsMeasuredAsWideAsItIsStored() throws Exception {
        String path = File.createTempFile("wide", ".mp4").getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        assertEquals(640, EffectsPlayer.getDisplayWidth(path));
        assertEquals(360, EffectsPlayer.getDisplayHeight(path));
    }

    @Test
    public void exportScreenLeftBeforeItsFirstTipIsDueClosesCleanly() throws Exception {
        DZEditActivity edit = openOnPickedVideo();
        // The save button opens the export screen; its first tip is due 500 ms later.
        edit.exportVideo();
        edit.getSupportFragmentManager().executePendingTransactions();
        Fragment export = edit.getSupportFragmentManager().findFragmentById(R.id.secondary_fragment_overlay);
        assertTrue("no export screen", export instanceof DZExportFragment);
        // Its back button is tapped at once, and the screen closes before the tip is due.
        export.getView().findViewById(R.id.back_button_text).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("export screen still attached", export.isAdded());
        assertFalse("edit screen closed itself", edit.isFinishing());
    }

    @Test
    public void timelineThumbnailWorkerEndsWhenAFrameNeverDecodes() throws Exception {
        // A clip whose decoder takes its samples but never draws a picture: no try gives a bitmap.
        String path = File.createTempFile("undecodable", ".mp4").getPath();
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat("video/avc", 64, 48), new byte[1000]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(100, 100, (in, out) -> out.put(in)));
        Timeline movie = new Timeline();
        movie.insertClip(new VideoClip(path, 1_000_000), 0);

        // The timeline strip's thumbnails, loaded as ThumbnailFragment loads them, for one visible frame.
        AtomicReference<Thread> worker = new AtomicReference<>();
        ThumbnailCache thumbnails = new ThumbnailCache(new VideoFrameExtractor.ExtractorListener() {
            @Override
            public void onFrameReceived(Bitmap bitmap, String filename, int frameNo) {
            }

            @Override
            public void onFrameGenerationError() {
            }

            @Override
            public void releaseExtractor() {
            }

            @Override
            public boolean checkForFrameVisibility(long time) {
                worker.set(Thread.currentThread());
                return true;
            }
        }, 1);
        FrameItem frame = new FrameItem();
        frame.setTimeMs(500);
        ArrayList<FrameItem> frames = new ArrayList<>();
        frames.add(frame);
        thumbnails.load(movie, frames, false);
        for (int i = 0; i < 1000 && worker.get() == null; i++) {
            Thread.sleep(10);
        }
        // Each try waits 2.5 s for a picture: the frame is tried once more, then the worker ends.
        worker.get().join(10_000);
        assertFalse("thumbnail worker still retrying the frame", worker.get().isAlive());
    }

    /** The player of the edit screen: a seek whose answer is not in within 75 ms still ends on the main thread. */
    @Test
    public void aSeekAnsweredLateStillEndsOnTheMainThread() throws Exception {
        openOnPickedVideo();
        AtomicReference<Thread> seekEnd = new AtomicReference<>();
        PlayerListener listener = (PlayerListener) Proxy.newProxyInstance(PlayerListener.class.getClassLoader(),
                new Class<?>[] {PlayerListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onMediaSeek")) seekEnd.compareAndSet(null, Thread.currentThread());
                    return null;
                });
        MoviePlayer player = new MoviePlayer(DZDazzleApplication.getMovie(), DZDazzleApplication.getmActiveFlavourInfo(), listener);
        // The engine reports it is set up; the player is paused.
        player.getSession().onPlayerSetUp();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // A seek while paused; the main thread is busy for longer than the 75 ms wait.
        player.seekLogged(1_000_000);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Looper.getMainLooper().getThread(), seekEnd.get());
    }

    /** The clip editor's list of movie's clips, laid out; a cut opened on a row is stored in cutStart. */
    private static RecyclerView clipList(Timeline movie, long[] cutStart) {
        Application app = RuntimeEnvironment.getApplication();
        CutTrackAdapter adapter = new CutTrackAdapter(app, new PlayerEventListener() {
            public void onCutHeaderMove(long position) { }
            public void onCutHeaderDragUp(long position) { }
            public void pausePlayer() { }
        }, new ArrayList<>(), new ThumbnailCache(null, 0), new MediaListHolder(new MediaList(movie)));
        adapter.setListener(new CutTrackAdapter.CutSegmentListener() {
            public void addCutSegment(long start, long end) { cutStart[0] = start; }
            public void endOpenCutSegment(long end) { }
            public void onAddClip() { }
            public void onCutSegmentVisible(boolean visible) { }
            public void onItemMoved(int fromPosition, int toPosition) { }
            public void onItemRemoved(int position) { }
            public void onItemSwipe() { }
            public void onSwipeCancel() { }
            public void openNewCutSegment() { }
            public void removeCutSegment(long time) { }
        });
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(adapter);
        layOut(list);
        return list;
    }

    /** The clip editor's list: a row that moved up when a clip above it was deleted acts on its own clip. */
    @Test
    public void aCutOnTheClipLeftBelowADeletedOneIsMadeOnThatClip() {
        Timeline movie = new Timeline();
        movie.insertClip(new VideoClip("/first.mp4", 4000), 0);
        VideoClip second = new VideoClip("/second.mp4", 2000);
        movie.insertClip(second, 1);
        final long[] cutStart = {-1};
        RecyclerView list = clipList(movie, cutStart);

        // The second clip is picked, then the first is deleted.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.delete_clip_left).performClick();
        layOut(list);

        // A tap on the cut button of the row left opens a cut on the second clip.
        View header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cut_header);
        long now = SystemClock.uptimeMillis();
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue("cut at " + cutStart[0], cutStart[0] >= second.getStartTime() && cutStart[0] <= second.getEndTime());
    }

    /** The clip editor's list: a clip dragged past the picked one leaves that clip picked. */
    @Test
    public void aCutAfterAClipIsDraggedPastThePickedOneIsMadeOnThePickedClip() {
        Timeline movie = new Timeline();
        movie.insertClip(new VideoClip("/first.mp4", 4000), 0);
        VideoClip second = new VideoClip("/second.mp4", 2000);
        movie.insertClip(second, 1);
        movie.insertClip(new VideoClip("/third.mp4", 3000), 2);
        final long[] cutStart = {-1};
        RecyclerView list = clipList(movie, cutStart);

        // The second clip is picked, then the first is dragged to the end, past it.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.parent_container).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        layOut(list);
        ((CutTrackAdapter) list.getAdapter()).onMoveItem(0, 2);
        layOut(list);

        // The second clip, now the top row, keeps the cut button, and a tap on it opens a cut on it.
        View header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cut_header);
        assertEquals(View.VISIBLE, header.getVisibility());
        long now = SystemClock.uptimeMillis();
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        header.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue("cut at " + cutStart[0], cutStart[0] >= second.getStartTime() && cutStart[0] < second.getEndTime());
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
