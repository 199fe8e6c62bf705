/*
 * Works out the output frame size for a movie. If no resolution is set yet, it reads each clip's
 * size, duration and rotation from media metadata and groups the clips into portrait and
 * landscape. From the group with the longer total duration it picks the largest clip, rounds its
 * sides up to multiples of 16 and caps them at the device's supported resolution. The result is
 * stored on the movie, and calculateSurfaceSize must run before getWidth and getHeight are read.
 */
package com.obnevex.vizmato.effectplayer;

import android.media.MediaMetadataRetriever;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.activity.DZDazzleApplication;

public class MovieSizeHandler {

    private final static boolean VERBOSE = false;
    private final static String TAG = MovieSizeHandler.class.getSimpleName();

    private int width;
    private int height;

    /**
     * Here rotation is only 0 or 90, and 90 marks a portrait clip.
     */
    private static final class ClipParams {
        long duration;
        int height;
        int width;
        int rotation;
    }

    /**
     * Compares the long side with maxSupportedResolutions[0] and the short side with [1]. A clip
     * that fits is returned as is; otherwise both sides are replaced by those maximums, in the
     * clip's own orientation. A square clip goes down the portrait branch.
     */
    private ClipParams adjustToSupportedResolution(ClipParams clipParam) {

        boolean isLandscape = clipParam.width > clipParam.height;

        int width, height;

        if (isLandscape) {
            width = clipParam.width;
            height = clipParam.height;
        } else {
            width = clipParam.height;
            height = clipParam.width;
        }

        int[] maxSupportedResolutions = MediaValidator.getSupportedResolution(DZDazzleApplication.getUnSupportedFeatures());

        if (width <= maxSupportedResolutions[0] && height <= maxSupportedResolutions[1]) {
            return clipParam;
        } else {
            ClipParams adjustedClipParam = new ClipParams();

            if (isLandscape) {
                adjustedClipParam.width = maxSupportedResolutions[0];
                adjustedClipParam.height = maxSupportedResolutions[1];
            } else {
                adjustedClipParam.width = maxSupportedResolutions[1];
                adjustedClipParam.height = maxSupportedResolutions[0];
            }
            adjustedClipParam.duration = clipParam.duration;
            adjustedClipParam.rotation = clipParam.rotation;
            return adjustedClipParam;
        }
    }

    /**
     * Rounds each side up to a multiple of 16 in place and returns the same object; for example,
     * 1080 has remainder 8, so it becomes 1088, while 1920 is unchanged.
     */
    private ClipParams getClosest16MultipleResolution(ClipParams clip) {
        int widthRemainder = clip.width % 16;
        if (widthRemainder != 0) clip.width += (16 - widthRemainder);
        int heightRemainder = clip.height % 16;
        if (heightRemainder != 0) clip.height += (16 - heightRemainder);
        return clip;
    }

    /**
     * For 90 or 270 degree rotation, width and height are swapped so they describe the frame as
     * displayed. Any clip that ends up taller than wide is marked 90. Missing metadata parses to
     * 0, and on any exception the partly filled params are returned.
     */
    private ClipParams getClipParam(String path) {
        final ClipParams clipParam = new ClipParams();
        try {
            MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            metadataRetriever.setDataSource(path);
            String duration = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            clipParam.duration = parseLong(duration);
            String height = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String width = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String rotation = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            int surfaceRotation = parseInt(rotation);
            int mHeight = parseInt(height);
            int mWidth = parseInt(width);
            if (surfaceRotation == 90 || surfaceRotation == 270) {
                clipParam.height = mWidth;
                clipParam.width = mHeight;
                clipParam.rotation = 90;
            } else {
                clipParam.height = mHeight;
                clipParam.width = mWidth;
                clipParam.rotation = 0;
            }

            if (clipParam.height > clipParam.width) {
                clipParam.rotation = 90;
            }
            metadataRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clipParam;
    }

    /**
     * A clip becomes its group's best only if both of its sides are at least those of the current
     * best: after 1920x1080, a 1280x1440 clip is not taken. Equal durations, including no clips at
     * all, choose the portrait group, whose size is zero if it is empty.
     */
    private ClipParams getFinalMovieSize(GDMovie selectedMovieEffect) {
        int numClips = selectedMovieEffect.getClipCount();
        ClipParams portraitTotalSize = new ClipParams();
        ClipParams landscapeTotalSize = new ClipParams();
        long landScapeDuration = 0;
        long portraitDuration = 0;
        for (int clipIndex = 0; clipIndex < numClips; clipIndex++) {
            try {
                ClipParams clipParam = getClipParam(selectedMovieEffect.getClip(clipIndex).getMediaPath());
                if (clipParam.rotation == 90) {
                    portraitDuration += clipParam.duration;
                    if (clipParam.width >= portraitTotalSize.width
                            && clipParam.height >= portraitTotalSize.height) {
                        portraitTotalSize = clipParam;
                    }
                } else {
                    landScapeDuration += clipParam.duration;
                    if (clipParam.width >= landscapeTotalSize.width
                            && clipParam.height >= landscapeTotalSize.height) {
                        landscapeTotalSize = clipParam;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (landScapeDuration > portraitDuration) {
            return landscapeTotalSize;
        } else {
            return portraitTotalSize;
        }
    }

    /**
     * Returns 0 for null or non-numeric input.
     */
    private long parseLong(String val) {
        try {
            return Long.parseLong(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private int parseInt(String val) {
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A resolution already set on the movie is used without rounding or capping. A computed size
     * is stored on the movie, so later calls take that first branch.
     */
    public void calculateSurfaceSize(GDMovie selectedMovieEffect) {
        if (selectedMovieEffect.isResolutionSet()) {
            width = selectedMovieEffect.getMovieWidth();
            height = selectedMovieEffect.getMovieHeight();
            return;
        }
        ClipParams portraitParam = adjustToSupportedResolution(getClosest16MultipleResolution(getFinalMovieSize(selectedMovieEffect)));
        width = portraitParam.width;
        height = portraitParam.height;
        selectedMovieEffect.setMovieResolution(width, height);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
