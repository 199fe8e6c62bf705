/*
 * Checks whether a media file can be used, judged by its extension, its video resolution and a
 * list of integer feature codes. checkFileValidityOnStats reads width and height with
 * MediaMetadataRetriever and returns a list of ERR_ codes. checkFileValidityForReverse goes
 * further by starting a real video decoder. Resolution limits come from the fixed SD, HD and FHD
 * arrays, picked by which codes the constraint list contains: 4 and 5 for saving, 8 and 9 for
 * thumbnails. getSupportedResolution is also public so that other classes can size output against
 * the same limits.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;

import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class MediaValidator {
    private static final String TAG = "MediaValidator";
    private static final boolean VERBOSE = false;

    private static final String VIDEO_MIME_TYPE = "video/";

    /**
     * Codes placed in the list returned by checkFileValidityOnStats; an empty list means no
     * problem was found.
     */
    public static final int ERR_AUDIO_SAMPLE_RATE = 0;
    public static final int ERR_VIDEO_RESOLUTION = 1;
    public static final int ERR_INVALID_FILE_FORMAT = 2;
    public static final int ERR_UN_SUPPORTED_RESOLUTION =3;
    public static final int ERR_UNKNOWN = 4;
    public static final int ERR_VIDEO_THUMBNAIL = 5;

    /**
     * Puts the larger side first so orientation does not matter. For example, 1080x1920 becomes
     * 1920 and 1080 and passes against FHD 1920x1088. A null constraint makes contains throw, and
     * the catch turns that into false.
     */
    private static boolean canEdit(int width, int height, ArrayList<Integer> constraint) {
        boolean retVal = false;
        int largerDim, smallerDim;
        largerDim = width > height ? width : height;
        smallerDim = width < height ? width : height;
        try {
            int[] supportedResolution = getThumbnailSupportedResolution(constraint);
            if (largerDim <= supportedResolution[0] && smallerDim <= supportedResolution[1]) {
                retVal = true;
            }
        } catch (NullPointerException e) {
        }
        return retVal;
    }

    /**
     * Same orientation-free test as canEdit, but against the save limits chosen by codes 4 and 5
     * rather than the thumbnail codes 8 and 9.
     */
    private static boolean canEditAndSave(int width, int height, ArrayList<Integer> constraint) {
        boolean retVal = false;
        int largerDim, smallerDim;
        largerDim = width > height ? width : height;
        smallerDim = width < height ? width : height;
        try {
            int[] supportedResolution = getSupportedResolution(constraint);
            if (largerDim <= supportedResolution[0] && smallerDim <= supportedResolution[1]) {
                retVal = true;
            }
        } catch (NullPointerException e) {
        }
        return retVal;
    }

    /**
     * Same test as canEditAndSave; checkFileValidityForReverse calls it.
     */
    private static boolean canSupportResolution(int width, int height, ArrayList<Integer> constraint) {
        boolean retVal = false;
        int largerDim, smallerDim;
        largerDim = width > height ? width : height;
        smallerDim = width < height ? width : height;
        try {
            int[] supportedResolution = getSupportedResolution(constraint);
            if (largerDim <= supportedResolution[0] && smallerDim <= supportedResolution[1]) {
                retVal = true;
            }
        } catch (NullPointerException e) {
        }
        return retVal;
    }

    /**
     * Accepts the extensions mp4, mov and 3gp in any case, as checkFileValidityOnStats does. A
     * file with no video track is valid. Otherwise a decoder must be created and started for its
     * format before the resolution check, and any exception gives false.
     */
    public static boolean checkFileValidityForReverse(String path, Surface surface, ArrayList<Integer> constraint) {
        String ext = Utils.getFileExtension(path);
        if (!(ext.equalsIgnoreCase("mp4") || ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("3gp"))) {
            return false;
        }
        MediaExtractor extractor = null;
        MediaCodec videoDecoder = null;

        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            int videoTrackIndex = selectTrack(extractor, VIDEO_MIME_TYPE);
            int width = 0, height = 0;
            MediaFormat videoFormat = null;
            if (videoTrackIndex > -1) {
                videoFormat = extractor.getTrackFormat(videoTrackIndex);
            }

            // A decoder is only built when a video track exists, and a creation failure throws
            // into the catch, which makes the method return false.
            videoDecoder = videoTrackIndex > -1 ? MediaCodecFactory.createVideoDecoder(videoFormat, surface) : null;
            if (videoDecoder != null) {
                // Starting the decoder is what proves the device can actually run this format;
                // stop and release follow immediately.
                videoDecoder.start();
            }

            if (videoTrackIndex > -1) {
                videoDecoder.stop();
                videoDecoder.release();
                // Already released; keep the finally block from releasing it again
                videoDecoder = null;
                // Width and height come from the extractor's track format, not from the decoder,
                // so they are still readable after the release.
                width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
                height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            }

            // A file without a video track counts as valid and skips the resolution check.
            return videoTrackIndex <= -1 || canSupportResolution(width, height, constraint);

        } catch (Exception e) {
        } finally {
            if (videoDecoder != null) {
                videoDecoder.release();
            }
            if (extractor != null) {
                extractor.release();
            }
        }
        // Reached only when something in the try block threw.
        return false;
    }

    /**
     * The checks run in order: extension, then metadata read, then size. Each of the first two
     * failures returns a single code at once. The final step adds at most one code, so the list
     * never holds more than one entry.
     */
    public static ArrayList<Integer> checkFileValidityOnStats(String path, ArrayList<Integer> constraint) {
        ArrayList<Integer> err = new ArrayList<Integer>();

        int width, height;
        // Check if the file extension is supported
        String ext = Utils.getFileExtension(path);
        if (!( ext.equalsIgnoreCase("mp4") ||
                ext.equalsIgnoreCase("mov") ||
                ext.equalsIgnoreCase("3gp"))) {
            err.add(ERR_INVALID_FILE_FORMAT);
            return err;
        }
        // Check if resolution of file is supported
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            width = getVideoProperty(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = getVideoProperty(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
            err.add(ERR_UNKNOWN);
            return err;
        }
        // getVideoProperty yields 0 for missing or non-numeric metadata, so a file without
        // readable video dimensions is reported as an invalid format.
        if (width <= 0 || height <= 0) {
            err = new ArrayList<>();
            err.add(ERR_INVALID_FILE_FORMAT);
            return err;
        } else {
            try {
                // A size over the save limit but within the thumbnail limit gives
                // ERR_VIDEO_THUMBNAIL. For example, with constraint {4}, a 1920x1080 file fails
                // the HD save limit of 1280x720 but fits the FHD thumbnail limit, because code 8
                // is absent.
                if (!canEditAndSave(width, height, constraint)) {
                    if (canEdit(width, height, constraint)){
                        err.add(ERR_VIDEO_THUMBNAIL);
                    } else {
                        err.add(ERR_VIDEO_RESOLUTION);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return err;
    }

    /**
     * Returns 0 when the metadata is null or not a number, because Integer.parseInt throws in both
     * cases and the catch keeps the default.
     */
    private static int getVideoProperty(MediaMetadataRetriever retriever, int constant) {
        int width = 0;
        try {
            width = Integer.parseInt(retriever.extractMetadata(constant));
        } catch (Exception e){
            e.printStackTrace();
        }
        return width;
    }

    /**
     * Returns the index of the first track whose MIME starts with the given prefix, or -1 when
     * none does.
     */
    private static int selectTrack(MediaExtractor extractor, String mimeType) {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith(mimeType)) {
                return i;
            }
        }
        return -1;
    }

    private static final int[] VIDEO_SD = {640, 480};
    private static final int[] VIDEO_HD = {1280, 720};
    /**
     * The height is 1088 rather than 1080; 1088 is 68 times 16.
     */
    private static final int[] VIDEO_FHD = {1920, 1088};

    /**
     * Scales the source height to the supported width, rounds it down to a multiple of 16, and
     * checks that it fits the supported height. For example, source {1920,1080} against FHD gives
     * ratio 1 and 1080, which rounds to 1072 and fits under 1088. It writes the scaled height back
     * into source[1].
     */
    private static boolean compareResolution(int[] supported, int[] source) {
        boolean ret = false;
        float ratio = (float) source[0] / (float) supported[0];
        source[1] = (int) (source[1] / ratio);
        if (source[1] % 16 != 0) {
            source[1] = source[1] - (16 - (source[1] % 16));
        }

        if (supported[1] >= source[1]) {
            ret = true;
        }
        return ret;
    }

    /**
     * Codes are checked from the highest limit down: without 4 the limit is FHD, with 4 but
     * without 5 it is HD, and with both it is SD. The shared static arrays are returned directly,
     * so writing into the result would change every later answer.
     */
    public static int[] getSupportedResolution(ArrayList<Integer> constraint) {
        if (!constraint.contains(4)) {
            return VIDEO_FHD;
        } else if (!constraint.contains(5)) {
            return VIDEO_HD;
        } else {
            return VIDEO_SD;
        }
    }

    private static int[] getThumbnailSupportedResolution(ArrayList<Integer> constraint) {
        if (!constraint.contains(8)) {
            return VIDEO_FHD;
        } else if (!constraint.contains(9)) {
            return VIDEO_HD;
        } else {
            return VIDEO_SD;
        }
    }

    /**
     * Checks aspect ratio as well as size by means of compareResolution, and falls back to SD when
     * neither FHD nor HD is allowed and fits. For example, 1000x1000 scales to a height of about
     * 1920 at FHD width and exactly 1280 at HD width; both are too tall, so the result is SD.
     */
    public static int[] getSupportedResolution(int width, int height, ArrayList<Integer> constraint) {
        int[] src = {(width > height ? width : height), (width > height ? height : width)};

        if (!constraint.contains(4)) {
            if (compareResolution(VIDEO_FHD, src.clone())) {
                return VIDEO_FHD;
            }
        }

        if (!constraint.contains(5)) {
            // The FHD comparison works on a copy, so this step sees the original src[1].
            if (compareResolution(VIDEO_HD, src)) {
                return VIDEO_HD;
            }
        }

        return VIDEO_SD;
    }
}
