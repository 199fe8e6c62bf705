package com.obnevex.vizmato_framework.utils;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.HashMap;

public class Utils {
    public static final String TRACK_START_POSITION = "track_start_position";

    public static final String TEMPORARY_FILE_NAME = "VIZMATO_TEMPORARY_";
    public static final String TEMPORARY_DIRECTORY_NAME = "Vizmato Cached Files";
    public static final String DEFAULT_FILTER_ID = "default_filter_id";
    public static final String THUMBNAIL_DIRECTORY = "/.thumbnailDirectory";

    public static int BACKGROUND_MUSIC_ID[] = {107, 108, 111, 118, 117, 110, 109, 112, 115, 116, 113, 114};

    /**
     * Scales every sample by the given percentage (100 keeps the level unchanged).
     *
     * @param shorts     audio samples, processed two at a time
     * @param percentage amplification in percent
     * @return the same array, amplified in place
     */
    public static short[] amplifyAudioData(short[] shorts, int percentage) {
        // 100 gives a factor of 1.0, 150 gives 1.5 and 50 gives 0.5.
        float ampFactor = percentage / 100.0f;
        int length = shorts.length;
        // Samples are taken in pairs, so the array length must be even; an odd length throws
        // ArrayIndexOutOfBoundsException on the last pair.
        for (int index = 0; index < length; index += 2) {
            // Results are not clamped: the float is narrowed to int and then to short, so 20000 at
            // 200% gives 40000, which wraps to -25536.
            shorts[index] = (short) (shorts[index] * ampFactor);
            shorts[index + 1] = (short) (shorts[index + 1] * ampFactor);
        }
        return shorts;
    }

    /**
     * This function amplifies the audio signal (changes the volume level for the
     * track). It applies the factor on each index of the array.
     *
     * @param shorts    audio samples, processed two at a time
     * @param ampFactor Amplification factor eg. Value of 0.5f will decrease the audio
     *                  level by half while Value of 2.0f will increase the audio
     *                  level by two times
     * @return the same array, amplified in place
     */
    public static short[] amplifyAudioData(final short[] shorts, float ampFactor) {

        // Same pairing rule as above: the length must be even, and products outside the short
        // range wrap instead of saturating.
        int length = shorts.length;

        for (int index = 0; index < length; index += 2) {
            shorts[index] = (short) (shorts[index] * ampFactor);
            shorts[index + 1] = (short) (shorts[index + 1] * ampFactor);
        }
        return shorts;
    }

    /*
     * Return null for invalid input
     */
    public static short[] byteToShort(byte[] audioData, short sShort[]) {
        // Null audio gives null; otherwise the caller's sShort array is filled and returned, not a
        // new array.
        if (audioData != null) {
            // Little-endian, so bytes {0x34, 0x12} become 0x1234. audioData must hold at least 2 *
            // sShort.length bytes, or get throws BufferUnderflowException.
            ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(sShort);
            return sShort;
        } else {
            return null;
        }
    }

    /**
     * Screen Dimensions for the Camera
     */
    public static final int CAMERA_WIDTH = 1920;
    public static final int CAMERA_HEIGHT = 1080;
    /**
     * 8 * 1024 * 1024.
     */
    public static final int CAMERA_BIT_RATE = 8388608;

    /**
     * Time between i frames
     */
    public static final long I_FRAME_TIME = 1000;

    /**
     * Tag for the presentation time
     */
    public static final String PRESENTATION_TIME = "presentationTime";

    /**
     * Tag for the EXTERNAL MUSIC used in Loading the external music
     */
    public static final String EXTERNAL_MUSIC = "EXTERNAL_MUSIC";
    public static final String FILTER_TYPE = "FILTER_TYPE";

    /**
     * Tags for live trendz filter related data
     */
    public static final String FILTER_NAME = "FILTER_NAME";
    public static final String FILTER_IMAGE = "FILTER_IMAGE";
    public static final String FILTER_ID = "FILTER_ID";
    public static final String SEEK_VALUE = "SEEK_VALUE";
    public static final String FLAVOUR_VIDEO_EFFECT = "FILTER_VIDEO_EFFECT";
    public static final String LIVE_FLAVOUR_VIDEO_FX = "LIVE_FLAVOUR_VIDEO_FX";
    public static final String LIVE_FLAVOUR_PREMIUM_FX = "LIVE_FLAVOUR_PREMIUM_FX";
    public static final String LIVE_FLAVOUR_AUDIO_FX = "LIVE_FLAVOUR_AUDIO_FX";
    public static final String EDIT_FLAVOUR_VIDEO_FX = "EDIT_FLAVOUR_VIDEO_FX";
    public static final String EDIT_FLAVOUR_PREMIUM_FX = "EDIT_FLAVOUR_PREMIUM_FX";
    public static final String EDIT_FLAVOUR_AUDIO_FX = "EDIT_FLAVOUR_AUDIO_FX";
    public static final String FLAVOUR_ACTIONS_FX = "FLAVOUR_ACTIONS_FX";
    public static final String ECHO = "ECHO";
    public static final String APPLY_PITCH = "APPLY_PITCH";
    /**
     * Tag for live Filter ID
     */
    public static final int FILTER_NONE = 0;
    public static final int FILTER_COLOUR_FLIKER = 6;
    public static final int FILTER_INVERT = 7;
    public static final String TAG = "Utils";
    public static final String PITCH_VALUE_IN_PERCENTAGE = "PITCH_VALUE";
    /**
     * These are the natives modules' names
     */
    private static final String NATIVELIB_NAME = "Voicesmith";
    private static final String KISSFFT_NAME = "KissFFT-Module";
    private static final String MATH_MODULE_NAME = "Math-Module";
    /**
     * Variables for debugging
     */
    private static final boolean VERBOSE = false;
    /**
     * Logcat tag
     */
    private static final String LOGCAT_TAG = "Voicesmith";
    public static final String FLAVOUR_ID = "FLAVOUR_ID";
    public static final String FLAVOUR_IMAGE = "FLAVOUR_IMAGE";
    public static final String FLAVOUR_NAME = "FLAVOUR_NAME";
    public static final String FLAVOUR_SELECTED = "FILTER_SELECTED";

    /**
     * Calculates the Pitch Value according to Given Percentage
     *
     * @param percentage has the value of Given Percentage value which will be used to
     *                   calculate the pitch value
     * @return
     */
    public static float calculatePitchValue(int percentage) {
        // The pitch ratio doubles per 100 percent: 0 gives 1.0, 100 gives 2.0, -100 gives 0.5 and
        // 50 about 1.414.
        return (float) Math.pow(2, (percentage / 100.0f));
    }

    /**
     * Delete Folder
     */
    public static void deleteFolder(File folderToRemove) {
        // The folder is renamed with a timestamp suffix before its contents go, which frees the
        // original path at once. If the rename fails, listFiles on the new path returns null and
        // the final delete also fails, so nothing is removed.
        File currentFolderPath = new File(folderToRemove.getAbsolutePath() + System.currentTimeMillis());
        folderToRemove.renameTo(currentFolderPath);
        File files[] = currentFolderPath.listFiles();
        if (files != null) {
            for (File currentFile : files) {
                // Subfolders go through the same rename-then-delete pass with their own timestamp
                // suffix.
                if (currentFile.isDirectory())
                    deleteFolder(currentFile);
                else {
                    File tempFile = new File(currentFile.getAbsolutePath() + System.currentTimeMillis());
                    currentFile.renameTo(tempFile);
                    tempFile.delete();
                }
            }
        }
        // File.delete removes only an empty directory, so this succeeds only if every child above
        // was deleted.
        currentFolderPath.delete();
    }

    /*
    * Default Filter.
    */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> getDefaultFlavourInfo() {
        // The first flavour entry serves as the default; external music is cleared and the seek
        // value set to 50.
        HashMap<String, Object> info = (HashMap<String, Object>) com.obnevex.vizmato.utils.DZDataProvider.createFlavourInfoHashMapIfNeeded().get(0);
        info.put(EXTERNAL_MUSIC, null);
        info.put(SEEK_VALUE, 50);
        return info;
    }

    /**
     * Returns the the media duration of the media File
     *
     * @param mediaPath String value of input video file
     * @return duration in microseconds, or 0 on failure
     */
    public static long getMediaDuration(String mediaPath) {
        long mediaDuration = 0;
        try {
            MediaMetadataRetriever mMetadataRetriever = new MediaMetadataRetriever();
            mMetadataRetriever.setDataSource(mediaPath);
            // The duration comes back in milliseconds, or null when absent; null makes parseLong
            // throw NumberFormatException, giving 0.
            String duration = mMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mMetadataRetriever.release();
            try {
                mediaDuration = Long.parseLong(duration);
                /*
                    * Converting the duration into microseconds
                    */
                mediaDuration = mediaDuration * 1000;
            } catch (NumberFormatException ne) {
                mediaDuration = 0;
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable path in setDataSource, also gives 0.
            mediaDuration = 0;
        }
        return mediaDuration;
    }

    public static String getThumbnailDirectory() {

        Calendar.getInstance();


        // mkdirs also creates missing parents; before init the default data directory is used.
        File folder = new File(VZInitializerInternal.getDataDirectory() + THUMBNAIL_DIRECTORY);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    public interface IMusicSource {

    }

}
