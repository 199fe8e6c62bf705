/*
 * Checks the media library three ways against a fake media store that setUp fills, through
 * MediaRows, with one DCIM video. The first test opens the library screen with the editor's
 * extras. The second runs a SingleSource load and reads back the paths of its grouper's sections.
 * The third picks photos of a collapsed AlbumItem through the application's selection. The update
 * and setDateAdded helpers rewrite store rows matched by file path, so a test can change a row's
 * date or duration before gathering.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import app.camera.library.loader.MediaGrouper;
import app.camera.library.loader.SingleSource;
import com.obnevex.vizmato.MediaRows;
import com.obnevex.vizmato.ToolTip.ToolTipKeys;
import com.obnevex.vizmato.model.AlbumItem;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.model.LibraryAlbum;
import com.obnevex.vizmato.model.MediaSection;
import com.obnevex.vizmato.utils.Utils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library opened from the editor gathers the device's media, and its grid stops at the
 * trial check (native licence library absent); the gathering it shows is tested behind it.
 */
@RunWith(RobolectricTestRunner.class)
public class PickMediaTest {
    /**
     * The video every test starts with. Because gathering is newest first, the ordering assertions
     * expect its default date to fall between the photo's 1600000000 and older's 1400000000.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        MediaRows.install();
        // Created before every test, so each gathered list includes this path unless a test
        // removes it.
        clip = MediaRows.video("DCIM", "holiday.mp4");
        // a user who has seen the first-run tips
        Utils.getVizmatoPrefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(ToolTipKeys.coachMarkOverlayKey, true).commit();
    }

    @Test
    public void libraryWithMediaStopsAtTheTrialCheck() {
        // as DZEditActivity.addClipsFromLibrary opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VizmatoLibrary.class);
        // Extras as the editor passes them; "parent_context" is the same value that the selection
        // test uses when it adds photos.
        intent.putExtra("update_movie", true);
        intent.putExtra("parent_context", "main_screen");

        // The lambda covers both building the screen and draining the work it posted. A
        // LinkageError from either step passes, so the check may fail during setup or during the
        // idle.
        assertThrows(LinkageError.class, () -> {
            Robolectric.buildActivity(VizmatoLibrary.class, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
        });
    }

    @Test
    public void videosAreGatheredNewestFirstAndUnplayableOnesLeftOut() throws Exception {
        // Dated 1400000000 seconds, older than every other row, so it must come last in both
        // gatherings.
        File older = MediaRows.video("Movies", "older.mp4");
        setDateAdded(older, 1400000000);
        // A .avi row and, below, an .mp4 whose duration is set to 0 are the two videos the
        // gathering must leave out.
        File avi = MediaRows.video("Movies", "clip.avi");
        File empty = MediaRows.video("Movies", "empty.mp4");
        ContentValues noLength = new ContentValues();
        noLength.put(MediaStore.Video.Media.DURATION, 0);
        update(empty, noLength);
        // An image row dated 1600000000, newer than the videos, goes through the image table
        // rather than the video helpers, because update only touches video rows.
        File photo = MediaRows.copy("photo.png", "DCIM", "photo.png");
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, photo.getPath());
        image.put(MediaStore.Images.Media.DATE_ADDED, 1600000000);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);

        // VIDEO keeps two of the four video rows: clip.avi and the zero-length empty.mp4 are
        // dropped, and clip comes before older.
        assertEquals(List.of(clip.getPath(), older.getPath()), gather(Utils.MediaType.VIDEO));
        // ALL merges the image into the same newest-first order, so the photo dated 1600000000
        // leads the two videos.
        assertEquals(List.of(photo.getPath(), clip.getPath(), older.getPath()), gather(Utils.MediaType.ALL));
    }

    @Test
    public void aCollapsedAlbumWithOnlyItsShownPhotosPickedIsNotAllSelected() {
        ArrayList<DZMedia> photos = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            photos.add(new DZMedia("/sdcard/DCIM/photo" + i + ".png", DZMedia.MediaType.IMAGE, 1600000000000L, 0, i, false));
        }
        // Five photos in a collapsed album; only three are picked below, so two stay unpicked.
        AlbumItem album = new AlbumItem();
        album.setMedia(photos);
        album.setState(LibraryAlbum.ItemState.COLLAPSED);

        // the three photos the collapsed album shows are picked one by one
        for (int i = 0; i < 3; i++) {
            // The selection is held by the application and keyed by path; updateSelectionState
            // runs after each pick so the album recomputes from it every time.
            DZDazzleApplication.addSelectedMedia(photos.get(i).getPath(), "main_screen", "");
            album.updateSelectionState();
        }

        // Three of five picked is not all selected, even when the picked ones are all that a
        // collapsed album shows.
        assertFalse(album.isAllSelected());
    }

    /**
     * Loads one media type through a fresh SingleSource with an empty callback, idles the main
     * looper so work the load posted there runs, then flattens every section of the first item's
     * grouper into paths in section order.
     */
    private static List<String> gather(Utils.MediaType type) {
        SingleSource source = new SingleSource();
        source.load(type, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is cast to MediaSection; if the load put anything else first, this throws
        // ClassCastException.
        MediaGrouper grouper = ((MediaSection) source.getItem(0)).getGrouper();
        List<String> paths = new ArrayList<>();
        for (int section = 0; section < grouper.getSectionCount(); section++) {
            for (DZMedia media : grouper.getMediaAt(section)) paths.add(media.getPath());
        }
        return paths;
    }

    /**
     * DATE_ADDED is kept in seconds, so the values used here are seconds since the epoch, not
     * milliseconds.
     */
    private static void setDateAdded(File file, int seconds) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATE_ADDED, seconds);
        update(file, values);
    }

    /**
     * Matches rows by their DATA column equal to the file's path, and only in the external video
     * table. A path with no row updates nothing, and no error is raised.
     */
    private static void update(File file, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                values, MediaStore.Video.Media.DATA + "=?", new String[]{file.getPath()});
    }
}
