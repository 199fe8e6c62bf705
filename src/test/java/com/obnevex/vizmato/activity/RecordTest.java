/*
 * Exercises recording on two screens with a fake back camera. GifCameraActivity's record button is
 * driven by raw touch events, and DZVideoEditingActivity's by a click. Every test registers camera
 * 0 and a low-quality camcorder profile through addBackCamera before building the screen. Results
 * are read from the activity's recording flag, the button's selected state and the mp4 files that
 * appear. The two-second minimum is tested by advancing the main looper's clock instead of waiting
 * in real time.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.obnevex.vizmato.utils.Utils;
import java.io.File;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Holding the record button of the camera screen records into a new clip file; releasing
 * it early keeps recording up to the two-second minimum, then stops. A tap on record in the camera
 * that home's record button opens starts recording into a new clip file.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void holdingRecordWritesAClip() {
        GifCameraActivity camera = openCamera();
        View record = camera.findViewById(com.obnevex.vizmato.R.id.record_button);

        // ACTION_DOWN alone starts recording and creates its file; the flag and the file count are
        // checked before any idling.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(camera.recording);
        // The camera screen writes to the root of external storage; the filter counts only
        // videocapture*.mp4 files, so exactly one press made exactly one file.
        File[] clips = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("videocapture") && name.endsWith(".mp4"));
        assertEquals(1, clips.length);

        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue("a short press records on to the minimum", camera.recording);
        // After an immediate release, the stop only happens once two seconds of looper time run
        // the pending work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(camera.recording);
    }

    @Test
    public void releaseAfterTheMinimumStopsAtOnce() {
        GifCameraActivity camera = openCamera();
        View record = camera.findViewById(com.obnevex.vizmato.R.id.record_button);

        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Three seconds held passes the two-second minimum, so the release that follows must stop
        // recording with no idling at all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(camera.recording);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(camera.recording);
    }

    @Test
    public void recordTapFromHomeStartsRecording() {
        addBackCamera();
        // Registers 500,000 free and available blocks of 1,000,000 for the app directory before
        // the screen is built, as the clip is written under it.
        ShadowStatFs.registerStats(Utils.getOrCreateAppDir(), 1_000_000, 500_000, 500_000);
        // Extras as home's record button passes them. xvalue and yvalue go in as floats, so
        // reading them back as another type would not find them.
        Intent home = new Intent(RuntimeEnvironment.getApplication(), DZVideoEditingActivity.class)
                .putExtra("xvalue", 100f).putExtra("yvalue", 200f).putExtra("parent_context", "main_screen")
                .putExtra("gif_mode", false).putExtra("key_show_library", false)
                .putExtra("is_slideshow", false).putExtra("save_selections", false);
        DZVideoEditingActivity editing = Robolectric.buildActivity(DZVideoEditingActivity.class, home).setup().get();
        View record = editing.findViewById(com.obnevex.vizmato.R.id.record_button);

        record.performClick();
        // The selected state is how the editing screen shows that recording is on.
        assertTrue(record.isSelected());
        // Unlike the camera screen, this screen writes its clip into the temp folder of the app
        // directory.
        File[] clips = new File(Utils.getOrCreateAppDir(), "temp").listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, clips.length);
    }

    private static GifCameraActivity openCamera() {
        addBackCamera();
        return Robolectric.buildActivity(GifCameraActivity.class).setup().get();
    }

    /**
     * Registers camera id 0 facing back with orientation 90, and a QUALITY_LOW camcorder profile
     * for the same id, so each screen finds a usable back camera.
     */
    private static void addBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 30, 176, 144, 3, 12200, 8000, 1));
    }
}
