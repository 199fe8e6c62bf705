/*
 * Picks an output frame size for a Timeline and stores it back on the timeline. Unless the
 * timeline already has a size, each clip's metadata is probed, and clips are split into rotated
 * and non-rotated groups. The largest size in the group with more total duration is taken, rounded
 * up to multiples of 16 and capped to the maximum from ResolutionChecker. getWidth and getHeight
 * return the result after applyOutputSize.
 */
package app.audio;

import android.media.MediaMetadataRetriever;

import app.timeline.Timeline;

import com.obnevex.vizmato.activity.DZDazzleApplication;

public class VideoSizeResolver {

    private static final class SizeInfo {
        int width;
        int height;
        /**
         * 1 when the rotation metadata is 90 or 270, or when the displayed frame is taller than
         * wide.
         */
        int rotated;
        long durationMs;
    }

    private SizeInfo fitToSupportedSize(SizeInfo sizeInfo) {
        // The long side is checked against maxRes[0] and the short side against maxRes[1]; if
        // either is over, both sides take the maximum outright rather than being scaled. E.g. with
        // a maximum of 1920x1080, an aligned 1088x1920 portrait size is over on the short side and
        // becomes 1080x1920.
        boolean isLandscape = sizeInfo.width > sizeInfo.height;
        int width, height;
        if (isLandscape) {
            width = sizeInfo.width;
            height = sizeInfo.height;
        } else {
            width = sizeInfo.height;
            height = sizeInfo.width;
        }

        int[] maxRes = ResolutionChecker.getMaxResolution(DZDazzleApplication.getUnSupportedFeatures());
        if (width <= maxRes[0] && height <= maxRes[1]) {
            return sizeInfo;
        }

        SizeInfo resizedSizeInfo = new SizeInfo();
        if (isLandscape) {
            resizedSizeInfo.width = maxRes[0];
            resizedSizeInfo.height = maxRes[1];
        } else {
            resizedSizeInfo.width = maxRes[1];
            resizedSizeInfo.height = maxRes[0];
        }
        resizedSizeInfo.durationMs = sizeInfo.durationMs;
        resizedSizeInfo.rotated = sizeInfo.rotated;

        return resizedSizeInfo;
    }

    private SizeInfo probeMetadata(String fileName) {
        SizeInfo res = new SizeInfo();

        try {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(fileName);
            res.durationMs = parseLongOrZero(metaRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int mHeight = parseIntOrZero(metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int mWidth = parseIntOrZero(metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int rotate = parseIntOrZero(metaRetriever.extractMetadata(
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

            // Quarter-turn rotations swap the stored dimensions so width and height describe the
            // displayed frame; e.g. a 1920x1080 stream with rotation 90 gives width 1080, height
            // 1920.
            if (rotate == 90 || rotate == 270) {
                res.height = mWidth;
                res.width = mHeight;
                res.rotated = 1;
            } else {
                res.height = mHeight;
                res.width = mWidth;
                res.rotated = 0;
            }

            if (res.width < res.height) {
                res.rotated = 1;
            }

            metaRetriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    private SizeInfo alignTo16(SizeInfo sizeInfo) {
        // Rounds each side up to a multiple of 16 in place; e.g. 1080 becomes 1088 and 1920 is
        // kept.
        if (sizeInfo.width % 16 != 0) {
            sizeInfo.width = sizeInfo.width + (16 - (sizeInfo.width % 16));
        }

        if (sizeInfo.height % 16 != 0) {
            sizeInfo.height = sizeInfo.height + (16 - (sizeInfo.height % 16));
        }

        return sizeInfo;
    }

    private SizeInfo pickBestSize(Timeline project) {
        int count = project.getClipCount();

        SizeInfo nonRotatedSize = new SizeInfo();
        SizeInfo rotatedSize = new SizeInfo();

        long rotatedDuration = 0, nonRotatedDuration = 0;

        for (int i = 0; i < count; i++) {
            try {
                String fileName = project.getClipAt(i).getPath();

                SizeInfo sizeInfo = probeMetadata(fileName);
                if (sizeInfo.rotated == 0) {
                    nonRotatedDuration += sizeInfo.durationMs;
                    // A size replaces its group's best only when neither side is smaller, so a
                    // wider but shorter clip does not displace it.
                    if (sizeInfo.width >= nonRotatedSize.width
                            && sizeInfo.height >= nonRotatedSize.height) {
                        nonRotatedSize = sizeInfo;
                    }
                } else {
                    rotatedDuration += sizeInfo.durationMs;
                    if (sizeInfo.width >= rotatedSize.width
                            && sizeInfo.height >= rotatedSize.height) {
                        rotatedSize = sizeInfo;
                    }
                }
            } catch (IndexOutOfBoundsException | NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        // Ties go to the rotated group; with no clips, both sizes stay at 0x0.
        if (nonRotatedDuration > rotatedDuration) {
            return nonRotatedSize;
        }
        return rotatedSize;
    }

    private int width, height;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Missing metadata makes extractMetadata return null, which parseInt rejects with
     * NumberFormatException, so the value reads as 0.
     */
    private int parseIntOrZero(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    private long parseLongOrZero(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    public void applyOutputSize(Timeline project) {
        // An existing timeline size skips all probing.
        if (project.hasSize()) {
            width = project.getHeight();
            height = project.getWidth();
            return;
        }
        SizeInfo bestSize = alignTo16(pickBestSize(project));
        SizeInfo fitSize = fitToSupportedSize(bestSize);
        // The capped size is written both to the timeline and to the width and height fields.
        project.setSize(width = fitSize.width, height = fitSize.height);
    }
}
