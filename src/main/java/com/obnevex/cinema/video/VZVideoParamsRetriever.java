/*
 * Reads a video file's width, height and rotation through MediaMetadataRetriever and returns them
 * as a three-element int array. getMetadataParams does the extraction and can return null, and
 * getVideoParams turns null into zeros so that callers always get three values.
 */
package com.obnevex.cinema.video;

import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class VZVideoParamsRetriever {
    private static final boolean VERBOSE = false;
    private static final String TAG = "VZVideoParamsRetriever";

    /**
     * The result is laid out as [width, height, rotation], with width and height oriented for
     * display. A missing or non-numeric key makes parseInt throw, and that yields null.
     */
    private static int[] getMetadataParams(String absoluteFilePath) {
        int[] metadataParams = new int[3];
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            new File(absoluteFilePath).exists();

            FileInputStream fis = new FileInputStream(new File(absoluteFilePath));

            // The retriever is given the stream's file descriptor before the stream is closed.
            mediaMetadataRetriever.setDataSource(fis.getFD());
            fis.close();
            try {
                metadataParams[0] = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                metadataParams[1] = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int rotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                metadataParams[2] = rotation;

                // Swap width and height for portrait rotations
                if(rotation == 90 || rotation == 270) {
                    // For example, a 1920x1080 recording with rotation 90 comes back as [1080,
                    // 1920, 90].
                    int temp;
                    temp = metadataParams[0];
                    metadataParams[0] = metadataParams[1];
                    metadataParams[1] = temp;
                }
            } catch (NumberFormatException ex) {
                ex.printStackTrace();
                return null;
            }
            mediaMetadataRetriever.release();
        } catch (IllegalArgumentException exception) {
            exception.printStackTrace();
            return null;
        } catch (IOException ioException) {
            ioException.printStackTrace();
            // An I/O failure returns the array as filled so far rather than null.
            return metadataParams;
        }
        return metadataParams;
    }

    public static int[] getVideoParams(String path) {
        int[] videoParams = getMetadataParams(path);
        // A null result becomes [0, 0, 0].
        if(videoParams == null) videoParams = new int[3];
        return videoParams;

    }
}
