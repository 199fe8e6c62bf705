/*
 * Chooses the output frame size for a timeline. A size already stored in the timeline is reused.
 * Otherwise the clip orientation with more total duration wins, and the largest clip of that
 * orientation gives the size. That size is rounded up to multiples of 16 and clamped to the
 * device's maximum resolution, then stored back in the timeline. Clip metadata is read through
 * MediaMetadataRetriever, and unreadable values are treated as 0.
 */
package app.audio.player;

import android.media.MediaMetadataRetriever;

import app.timeline.Timeline;

import com.obnevex.vizmato.activity.DZDazzleApplication;

public class VideoSizer {


    private int width, height;

    /**
     * Compares the long side with res[0] and the short side with res[1]. If either is too large,
     * the size becomes the maximum itself in the clip's orientation, without keeping the aspect
     * ratio: 3840x2160 against 1920x1080 becomes 1920x1080, and portrait 2160x3840 becomes
     * 1080x1920. A square size is treated as portrait.
     */
    private SizeInfo fitToSupported(SizeInfo size) {
        boolean landscape = size.width > size.height;
        int x = size.width;
        int y = size.height;
        if (!landscape) {
            x = size.height;
            y = size.width;
        }
        int[] res = DeviceCaps.getMaxResolution(DZDazzleApplication.getUnSupportedFeatures());
        if (x > res[0] || y > res[1]) {
            // Not supported
            SizeInfo newSize = new SizeInfo();
            if (landscape) {
                newSize.width = res[0];
                newSize.height = res[1];
            } else {
                newSize.width = res[1];
                newSize.height = res[0];
            }
            // Duration and rotation carry over to the replacement size.
            newSize.durationMs = size.durationMs;
            newSize.rotation = size.rotation;
            return newSize;
        }

        return size;
    }

    /**
     * Reads duration, size and orientation of a video file
     *
     * @param filePath path of the file to scan
     * @return scanned file's dimension as SizeInfo, rotation is 1 for portrait
     */

    private SizeInfo readVideoInfo(String filePath) {
        SizeInfo info = new SizeInfo();
        try {
            MediaMetadataRetriever metaDataSource = new MediaMetadataRetriever();
            metaDataSource.setDataSource(filePath);
            info.durationMs = parseLongOrZero(metaDataSource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int tempHeight = parseIntOrZero(
                    metaDataSource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int tempWidth = parseIntOrZero(
                    metaDataSource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int orienatation = parseIntOrZero(metaDataSource.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // A 90 or 270 degree rotation swaps the stored sides, so width and height describe the
            // displayed frame.
            if (orienatation == 90 || orienatation == 270) {
                info.height = tempWidth;
                info.width = tempHeight;
                info.rotation = 1;
            } else {
                info.height = tempHeight;
                info.width = tempWidth;
                info.rotation = 0;
            }
            // A frame narrower than it is tall counts as portrait even without rotation metadata;
            // a failed read leaves every field at 0.
            if (info.width < info.height) info.rotation = 1;
            metaDataSource.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Rounds each side up to the next multiple of 16 in place, so 1080 becomes 1088 and 1920 is
     * unchanged.
     */
    private SizeInfo alignTo16(SizeInfo size) {
        if (size.width % 16 != 0) {
            size.width += 16 - size.width % 16;
        }
        if (size.height % 16 != 0)
            size.height += 16 - size.height % 16;
        return size;
    }

    /**
     * Sums durations per orientation and keeps, per orientation, the latest clip that is at least
     * as large in both sides as the current best. The orientation with more total time wins, and
     * ties go to portrait. With no clips the result is 0x0.
     */
    private SizeInfo pickBestTrack(Timeline movie) {
        int trackCount = movie.getClipCount();
        SizeInfo nonPortraitGiantBase = new SizeInfo(), portraitgiantBase = new SizeInfo();
        long landTime = 0, portraitTime = 0;

        for (int i = 0; i < trackCount; i++) {
            try {
                SizeInfo info = readVideoInfo(movie.getClipAt(i).getPath());
                if (info.rotation == 0) {
                    // landscape
                    landTime += info.durationMs;

                    // A clip larger in only one side does not replace the current best, so
                    // 1920x800 after 1280x1080 keeps 1280x1080.
                    if (info.width >= nonPortraitGiantBase.width && info.height >= nonPortraitGiantBase.height) {
                        nonPortraitGiantBase = info;
                    }
                } else {
                    portraitTime += info.durationMs;

                    if (info.width >= portraitgiantBase.width && info.height >= portraitgiantBase.height) {
                        portraitgiantBase = info;
                    }
                }
            } catch (IndexOutOfBoundsException | NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return landTime > portraitTime ? nonPortraitGiantBase : portraitgiantBase;
    }

    /**
     * A null or non-numeric value, as missing metadata gives, yields 0.
     */
    private int parseIntOrZero(String data) {
        try {
            return Integer.parseInt(data);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    private long parseLongOrZero(String data) {
        try {
            return Long.parseLong(data);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * A stored timeline size is returned without scanning clips. Otherwise the computed size is
     * saved into the timeline so that later calls reuse it.
     */
    public void measure(Timeline timeline) {
        if (timeline.hasSize()) {
            width = timeline.getHeight();
            height = timeline.getWidth();
            return;
        }
        SizeInfo sizeInfo = pickBestTrack(timeline);
        sizeInfo = alignTo16(sizeInfo);
        sizeInfo = fitToSupported(sizeInfo);
        width = sizeInfo.width;
        height = sizeInfo.height;

        timeline.setSize(width, height);
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /*---------------------------------------------------------------------------------------*/
    private static final class SizeInfo {
        /**
         * rotation is 0 for landscape and 1 for portrait, as set in readVideoInfo.
         */
        int width, height, rotation;
        long durationMs;
    }
    /*---------------------------------------------------------------------------------------*/
}
