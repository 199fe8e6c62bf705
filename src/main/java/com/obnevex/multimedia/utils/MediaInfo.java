/*
 * Reads a video file's bitrate from its metadata and picks a target bitrate from a resolution
 * bucket; the two static methods are independent.
 */
package com.obnevex.multimedia.utils;

import android.media.MediaMetadataRetriever;

public class MediaInfo {

	public static int getBitrate(String videoPath) {
        // Stays 0 when the source cannot be opened, when the bitrate key is absent (parseInt fails
        // on null) or when the value is not an integer.
        int bitrate = 0;

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            retriever.release();

            bitrate = Integer.parseInt(value);
        }catch (NumberFormatException ex) {
       } catch (Exception ex) {
        }

        return bitrate;
	}

	public static int getBitrateForResolution(int maxWidth, int maxHeight) {
        // The shorter side picks the bucket, so 1920x1080 and 1080x1920 both give res 1080 and
        // return 8388621.
        int res = (maxWidth < maxHeight) ? maxWidth : maxHeight;

        if (res >= 2160) { //4K
            return 16*1024*1024;
        } else if (res >= 1080) { // HD
            return 8388621;
        } else if (res >= 720) { // 720p
            return 5242896;
        } else { // low-res
            return 2621446;
        }
    }
}
