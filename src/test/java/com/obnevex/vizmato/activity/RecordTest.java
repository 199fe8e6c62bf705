/*
 * Robolectric tests that press the record buttons of the camera screen and of the screen opened
 * from home, then check the recording flag, the button's selected state and the .mp4 files that
 * appear. Before opening a camera screen, addBackCamera registers a back-facing camera and a
 * low-quality camcorder profile through Robolectric shadows. Time is moved forward with idleFor on
 * the main looper, which runs any stop that was posted with a delay. The audio test replaces the
 * native calls of AudioRecord with MicWithoutRecorder and reads back which recorder was started.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import app.audio2.AudioMixer;
import com.obnevex.vizmato.utils.Utils;
import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Holding the record button of the camera screen records into a new clip file; releasing
 * it early keeps recording up to the two-second minimum, then stops. A tap on record in the camera
 * that home's record button opens starts recording into a new clip file. Where the microphone
 * gives no recorder, the sound is still recorded in the encoder's format.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /** A device whose microphone source gives no recorder; the default source gives any. */
    @Implements(AudioRecord.class)
    public static class MicWithoutRecorder {
        /**
         * Holds the last AudioRecord whose native_start ran. It is static so the test can read it
         * after the mixer has stopped.
         */
        static AudioRecord started;
        /**
         * Robolectric injects the AudioRecord this shadow belongs to, so native_start can store
         * it.
         */
        @RealObject AudioRecord recorder;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // A fixed, positive minimum buffer size lets the buffer-size query pass for any sample
            // rate, channel count and format.
            return 4096;
        }

        @Implementation
        protected int native_setup(Object self, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int audioFormat, int bufferSize, int[] session, Parcel source,
                long nativeRecord, int sharedHistoryMs, int halInputFlags) {
            // Setup fails with -1 only when the attributes ask for the MIC capture preset. Every
            // other source returns 0, so only a recorder opened on a non-MIC source reaches
            // native_start.
            return ((AudioAttributes) attributes).getCapturePreset() == MediaRecorder.AudioSource.MIC ? -1 : 0;
        }

        @Implementation
        protected int native_start(int syncEvent, int sessionId) {
            started = recorder;
            return 0;
        }
    }

    @Test
    public void holdingRecordWritesAClip() {
        GifCameraActivity camera = openCamera();
        View record = camera.findViewById(com.obnevex.vizmato.R.id.record_button);

        // ACTION_DOWN starts recording at once, and exactly one videocapture*.mp4 file must then
        // exist in external storage.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(camera.recording);
        File[] clips = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.startsWith("videocapture") && name.endsWith(".mp4"));
        assertEquals(1, clips.length);

        // This release comes well before two seconds, so the flag stays true. Advancing the looper
        // by 2 s runs the delayed stop.
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue("a short press records on to the minimum", camera.recording);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(camera.recording);
    }

    @Test
    public void releaseAfterTheMinimumStopsAtOnce() {
        GifCameraActivity camera = openCamera();
        View record = camera.findViewById(com.obnevex.vizmato.R.id.record_button);

        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Holding for 3 s passes the two-second minimum, so the ACTION_UP below must clear the
        // flag without any more looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(camera.recording);
        record.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        assertFalse(camera.recording);
    }

    @Test
    public void recordTapFromHomeStartsRecording() {
        addBackCamera();
        // Reports 1,000,000 blocks for the app directory, with 500,000 of them free and 500,000
        // available, so a free-space query there finds room.
        ShadowStatFs.registerStats(Utils.getOrCreateAppDir(), 1_000_000, 500_000, 500_000);
        Intent home = new Intent(RuntimeEnvironment.getApplication(), DZVideoEditingActivity.class)
                .putExtra("xvalue", 100f).putExtra("yvalue", 200f).putExtra("parent_context", "main_screen")
                .putExtra("gif_mode", false).putExtra("key_show_library", false)
                .putExtra("is_slideshow", false).putExtra("save_selections", false);
        DZVideoEditingActivity editing = Robolectric.buildActivity(DZVideoEditingActivity.class, home).setup().get();
        View record = editing.findViewById(com.obnevex.vizmato.R.id.record_button);

        // A click starts recording. It shows as the button's selected state, and the new .mp4 goes
        // into the temp folder of the app directory.
        record.performClick();
        assertTrue(record.isSelected());
        File[] clips = new File(Utils.getOrCreateAppDir(), "temp").listFiles((dir, name) -> name.endsWith(".mp4"));
        assertEquals(1, clips.length);
    }

    @Test
    @Config(shadows = MicWithoutRecorder.class)
    public void withoutTheMicRecorderTheAudioIsStillRecorded16BitStereoAt44100() {
        HashMap<String, Object> noTrack = new HashMap<>();
        // The mixer is built with a null first argument and a flavour map whose FLAVOUR_AUDIO_PATH
        // is -1.
        noTrack.put("FLAVOUR_AUDIO_PATH", -1);
        AudioMixer mixer = new AudioMixer(null, noTrack);
        // The started recorder is read only after stopAndJoin returns.
        mixer.start();
        mixer.stopAndJoin();

        // These values are read from the recorder that did start, which is never the one refused
        // on MIC.
        assertEquals(44100, MicWithoutRecorder.started.getSampleRate());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, MicWithoutRecorder.started.getAudioFormat());
        assertEquals(2, MicWithoutRecorder.started.getChannelCount());
    }

    private static GifCameraActivity openCamera() {
        addBackCamera();
        return Robolectric.buildActivity(GifCameraActivity.class).setup().get();
    }

    private static void addBackCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registered as camera id 0, facing back, with a sensor orientation of 90 degrees.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // A QUALITY_LOW profile for camera 0: 176x144 video at 30 fps and 192000 bit/s, with 8000
        // Hz mono audio at 12200 bit/s.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 30, 176, 144, 3, 12200, 8000, 1));
    }
}
