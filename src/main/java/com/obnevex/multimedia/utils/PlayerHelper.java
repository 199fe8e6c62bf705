package com.obnevex.multimedia.utils;

import android.media.MediaMetadataRetriever;

public class PlayerHelper {
    public static final int MIN_BIT_RATE = 350594;

    private static final int BITRATE_4K = 16777216;
    private static final int BITRATE_1080P = 8388621;
    private static final int BITRATE_720P = 5242896;
    private static final int BITRATE_480P = 2621446;


    /**
     * Function to try retrieving the bit rate of the media at the given path.
     * <p>
     * Returns 0 in case something unexpected happens and the
     * bit rate data isn't available.
     */
    public static int getMediaBitrate(String path) {
        int bitRate = 0;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String bitRateString = retriever.extractMetadata(20);
            retriever.release();
            bitRate = Integer.parseInt(bitRateString);
        } catch (NumberFormatException nfe) {
            // no usable bit rate in the metadata: fall back to the default
        } catch (Exception e) {
            // metadata could not be read: fall back to the default
        }
        return bitRate;
    }


    public static int getVideoBitrate(int vH, int maxVideoHeight) {
        vH = vH < maxVideoHeight ? vH : maxVideoHeight;
        // pick the target bit rate from the smaller of the two heights
        if (vH >= 2160)
            return BITRATE_4K;

        if (vH >= 1080)
            return BITRATE_1080P;

        if (vH >= 720)
            return BITRATE_720P;

        return BITRATE_480P;
    }

}
