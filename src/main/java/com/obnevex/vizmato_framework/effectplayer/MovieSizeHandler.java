/*
 * Works out the pixel size of a movie's output surface and stores it on the GDMovie so that later
 * calls reuse it. For each clip it reads duration, size and rotation, groups the clips by a 0/1
 * rotation flag and takes the group with the longer total duration. Within that group it uses the
 * clip that is at least as large in both dimensions as every earlier pick. That size is rounded up
 * to multiples of 16 and then replaced by the MediaValidator limit if it exceeds it. getWidth and
 * getHeight read the result of the last calculateSurfaceSize call.
 */
package com.obnevex.vizmato_framework.effectplayer;

import android.media.MediaMetadataRetriever;

import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.vizmato.activity.DZDazzleApplication;

public class MovieSizeHandler {
    private static final boolean VERBOSE = false;
    private static final String TAG = "MovieSizeHandler";

    /**
     * Remain 0 until calculateSurfaceSize has run.
     */
    private int width;
    private int height;

    /**
     * clipWidth and clipHeight are display dimensions with rotation already applied; rotation is a
     * flag that getClip sets to 1 when the display width is smaller than the display height.
     */
    private static final class ClipParams {
        long duration;
        int rotation;
        int clipWidth;
        int clipHeight;
    }

    /**
     * Returns the same object when it fits within the limit. Otherwise it returns a new one whose
     * sides are exactly the limit, ignoring the source aspect ratio. For example, 3840x2160 with
     * no constraint codes becomes 1920x1088.
     */
    private ClipParams adjustToSupportedResolution(ClipParams clip) {

        int sourceLargerDim = clip.clipWidth;
        int sourceSmallerDim = clip.clipHeight;

        // True when width exceeds height; in that case width receives the larger limit value.
        boolean sourceIsPotrait = (clip.clipWidth > clip.clipHeight);
        if (!sourceIsPotrait) {
            sourceLargerDim = clip.clipHeight;
            sourceSmallerDim = clip.clipWidth;
        }

        int[] maxSupportedRes = MediaValidator.getSupportedResolution(DZDazzleApplication.getUnSupportedFeatures());

        if (sourceLargerDim <= maxSupportedRes[0] && sourceSmallerDim <= maxSupportedRes[1]) {
            return clip;
        }

        ClipParams adjustedClip = new ClipParams();

        if (sourceIsPotrait) {
            adjustedClip.clipWidth = maxSupportedRes[0];
            adjustedClip.clipHeight = maxSupportedRes[1];
        } else {
            adjustedClip.clipWidth = maxSupportedRes[1];
            adjustedClip.clipHeight = maxSupportedRes[0];
        }
        adjustedClip.duration = clip.duration;
        adjustedClip.rotation = clip.rotation;

        return adjustedClip;
    }

    /**
     * Any exception during retrieval leaves the remaining fields at 0, so a failed clip has zero
     * size and duration. The retriever is released only on the success path.
     */
    private ClipParams getClip(String path) {
        ClipParams clip = new ClipParams();
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            clip.duration = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String sourceHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String sourceWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // For a 90 or 270 degree rotation the stored sides are swapped, so width and height
            // describe the image as it is displayed.
            if (rotation == 90 || rotation == 270) {
                clip.clipWidth = parseInt(sourceHeight);
                clip.clipHeight = parseInt(sourceWidth);
                clip.rotation = 1;
            } else {
                clip.clipWidth = parseInt(sourceWidth);
                clip.clipHeight = parseInt(sourceHeight);
                clip.rotation = 0;
            }

            // The flag also becomes 1 for a clip that is taller than wide without rotation, so
            // rotation 0 means width is at least height.
            if (clip.clipWidth < clip.clipHeight) {
                clip.rotation = 1;
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clip;
    }

    private long parseLong(String val) {
        long retVal = 0;
        try {
            retVal = Long.parseLong(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    private int parseInt(String val) {
        int retVal = 0;
        try {
            retVal = Integer.parseInt(val);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return retVal;
    }

    /**
     * Changes the passed object in place and returns it. Each side is rounded up to the next
     * multiple of 16: 1080 has remainder 8 and becomes 1088, while 720 is left unchanged.
     */
    private ClipParams getClosest16MultipleResolution(ClipParams inputClip) {
        ClipParams clip = inputClip;
        if (inputClip.clipWidth % 16 != 0) {
            clip.clipWidth = inputClip.clipWidth + (16 - inputClip.clipWidth % 16);
        }
        if (inputClip.clipHeight % 16 != 0) {
            clip.clipHeight = inputClip.clipHeight + (16 - inputClip.clipHeight % 16);
        }
        return clip;
    }

    /**
     * A clip replaces the group's pick only when it is no smaller in both width and height, so one
     * that is wider but shorter is skipped. On equal total durations the rotation 1 group wins. A
     * group with no clips yields a ClipParams with every field 0.
     */
    private ClipParams getFinalMovieSize(GDMovie movie) {
        ClipParams forePortrait = new ClipParams();
        ClipParams foreLandscape = new ClipParams();
        long forePotraitDuration = 0, foreLandscapeDuration = 0;
        int numOfClips = movie.getClipCount();
        for (int i = 0; i < numOfClips; i++) {
            try {
                ClipParams clip = getClip(movie.getClip(i).getMediaPath());
                if (clip.rotation == 0) {
                    forePotraitDuration += clip.duration;
                    if (clip.clipWidth >= forePortrait.clipWidth && clip.clipHeight >= forePortrait.clipHeight){
                        forePortrait = clip;
                    }
                } else {
                    foreLandscapeDuration += clip.duration;
                    if (clip.clipWidth >= foreLandscape.clipWidth && clip.clipHeight >= foreLandscape.clipHeight){
                        foreLandscape = clip;
                    }
                }
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                e.printStackTrace();
            }
        }
        ClipParams selectedClip;
        if (forePotraitDuration > foreLandscapeDuration) {
            selectedClip = forePortrait;
        } else {
            selectedClip = foreLandscape;
        }
        return selectedClip;
    }

    /**
     * An already stored movie resolution is used as is. Otherwise the size is rounded to multiples
     * of 16 before clamping, so a clamped result is exactly the limit, and the result is written
     * back to the movie.
     */
    public void calculateSurfaceSize(GDMovie movie) {
        if (movie.isResolutionSet()) {
            width = movie.getMovieWidth();
            height = movie.getMovieHeight();
            return;
        }

        ClipParams preClip = getFinalMovieSize(movie);
        ClipParams finalClip = adjustToSupportedResolution(getClosest16MultipleResolution(preClip));
        width = finalClip.clipWidth;
        height = finalClip.clipHeight;

        movie.setMovieResolution(width, height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
