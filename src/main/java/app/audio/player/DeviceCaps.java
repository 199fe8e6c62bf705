/*
 * Decides whether a video file can be played on this device by probing a decoder and checking the
 * video's size against caps that shrink when certain integer codes appear in a caller-supplied
 * list. canDecodeVideo opens the file with MediaExtractor, briefly starts a decoder for its first
 * video track, then checks the track size. classifyFile reads the size through
 * MediaMetadataRetriever instead and returns a new list of codes explaining why the file falls
 * short. Every cap check compares the longer side with the first array entry and the shorter side
 * with the second, so orientation does not matter.
 */
package app.audio.player;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.view.Surface;

import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.effectplayer.MediaCodecFactory;

import java.util.ArrayList;

public class DeviceCaps
{
	/**
	 * Each array is {longer side, shorter side}; with 1088 as the limit, a 1920x1080 clip in
	 * either orientation fits.
	 */
	private static final int[] SD_RESOLUTION = { 640, 480 };
	private static final int[] HD_RESOLUTION = { 1280, 720 };
	private static final int[] FULL_HD_RESOLUTION = { 1920, 1088 };

	/**
	 * A null reasons list makes contains throw a NullPointerException, which is caught here and
	 * reported as not fitting.
	 */
	private static boolean fitsWithinSecondaryLimit(
			int width,
			int height,
			ArrayList<Integer> unsupportedReasons)
	{
		int maxDim;
		int minDim;

		maxDim = width > height ? width : height;
		minDim = width < height ? width : height;

		try
		{
			final int[] max = getSecondaryResolutionLimit(unsupportedReasons);
			return maxDim <= max[0] && minDim <= max[1];

		}
		catch (NullPointerException ex)
		{
			return false;
		}

	}

	/**
	 * Example: a 720x1280 portrait clip gives maxDim 1280 and minDim 720, which exactly fits the
	 * HD cap.
	 */
	private static boolean fitsWithinPrimaryLimit(
			int width,
			int height,
			ArrayList<Integer> unsupportedReasons)
	{
		int maxDim;
		int minDim;

		maxDim = width > height ? width : height;
		minDim = width < height ? width : height;

		try
		{
			final int[] max = getMaxResolution(unsupportedReasons);
			return maxDim <= max[0] && minDim <= max[1];

		}
		catch (NullPointerException ex)
		{
			return false;
		}

	}

    private static boolean fitsWithinPrimaryLimitByTrack(
            int width,
            int height,
            ArrayList<Integer> unsupportedReasons)
    {
        int maxDim;
        int minDim;

        maxDim = width > height ? width : height;
        minDim = width < height ? width : height;

        try
        {
            final int[] max = getMaxResolution(unsupportedReasons);
            return maxDim <= max[0] && minDim <= max[1];

        }
        catch (NullPointerException ex)
        {
            return false;
        }

    }

    /**
     * Returns true only when the extension is mp4, mov or 3gp, a decoder starts on the given
     * surface, and the track size fits the primary cap. A file with no video track returns true
     * without these checks, and any exception yields false.
     */
    public static boolean canDecodeVideo(String path, Surface surface, ArrayList<Integer> unsupportedReasons)
    {
        // The same extensions as classifyFile, in any case.
        String extension= Utils.getFileExtension(path);
        if(!(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp")))
            return false;

        MediaExtractor videoExtractor = null;
        MediaFormat videoFormat;
        MediaCodec videoCodec = null;
        boolean isValidCodec= false;

        try {
            videoExtractor = new MediaExtractor();
            videoExtractor.setDataSource(path);

            int videoTrackIndex = findTrackIndex(videoExtractor, "video/");
            // Without a video track there is nothing to decode
            if(videoTrackIndex <= -1)
                return true;
            videoFormat = videoExtractor.getTrackFormat(videoTrackIndex);

            // Creating, starting and stopping the decoder serves only as a probe: a throw here
            // means the format cannot be decoded, and the size check below is skipped.
            videoCodec = MediaCodecFactory.createVideoDecoder(videoFormat, surface);
            videoCodec.start();
            videoCodec.stop();
            videoCodec.release();
            // Already released, must not be released again below
            videoCodec = null;

            int width = videoFormat.getInteger(MediaFormat.KEY_WIDTH);
            int height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT);
            if(fitsWithinPrimaryLimitByTrack(width, height, unsupportedReasons)) isValidCodec = true;
        }
        catch(Exception ex)
        {
            // Any failure means the video cannot be decoded
        }finally {
            if(videoCodec != null)
                videoCodec.release();
            if(videoExtractor != null)
                videoExtractor.release();
        }

        return isValidCodec;
    }

    /**
     * Codes added: 2 for an unaccepted extension or unreadable size, 4 when the retriever throws,
     * 5 when the size exceeds the primary cap but fits the secondary one, and 1 when it exceeds
     * both. An empty list means the size fits the primary cap. The input list only selects the
     * caps.
     */
    public static ArrayList<Integer> classifyFile(String path, ArrayList<Integer> unsupportedReasons)
    {
        boolean isValidVideo = false;
        int width;
        int height;

        final ArrayList<Integer> reasons = new ArrayList<Integer>();

        String extension= Utils.getFileExtension(path);
        if(!(extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp")))
        {
            reasons.add(2);
            return reasons;
        }

        try
        {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(path);

            width = extractIntMetadata(metaRetriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            height = extractIntMetadata(metaRetriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            metaRetriever.release();

            // extractIntMetadata returns 0 for missing fields, so a file without video dimensions
            // also ends up here.
            if(width <= 0 || height <= 0)
            {
                // The width and height could not be read
                reasons.add(2);
            }
            else
            {
                try
                {
                    isValidVideo = fitsWithinPrimaryLimit(width, height, unsupportedReasons);

                    if(!isValidVideo)
                    {
                        // Example: 3840x2160 with an empty input list exceeds 1920x1088 under both
                        // caps, so code 1 is added.
                        if(fitsWithinSecondaryLimit(width, height, unsupportedReasons))
                            reasons.add(5);
                        else
                            reasons.add(1);
                    }
                }
                catch (NullPointerException ex)
                {
                    ex.printStackTrace();
                }
            }

        }
        catch (Exception ex)
        {
            // Error extracting metadata from the video
            ex.printStackTrace();
            reasons.add(4);
        }

        return reasons;
    }

    /**
     * Example: input [4] gives HD, and [4, 5] gives SD. The shared static array is returned, so
     * callers must not change it.
     */
    public static int[] getMaxResolution(ArrayList<Integer> unsupportedReasons)
    {
        if (!unsupportedReasons.contains(4))
            return FULL_HD_RESOLUTION;
        else if(!unsupportedReasons.contains(5))
            return HD_RESOLUTION;
        else
            return SD_RESOLUTION;

    }

    private static int[] getSecondaryResolutionLimit(ArrayList<Integer> unsupportedReasons)
    {
        if (!unsupportedReasons.contains(8))
            return FULL_HD_RESOLUTION;
        else if (!unsupportedReasons.contains(9))
            return HD_RESOLUTION;
        else
            return SD_RESOLUTION;
    }

    /**
     * Falls back to 0 when the field is absent or not numeric, because parseInt throws on null and
     * on non-digit text.
     */
    private static int extractIntMetadata(MediaMetadataRetriever metaRetriever, int field)
    {
        int x;

        try
        {
            x = Integer.parseInt(metaRetriever.extractMetadata(field));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            x = 0;
        }

        return x;
    }

    /**
     * Returns the first track whose MIME type starts with the prefix, or -1. A track with no MIME
     * string makes startsWith throw.
     */
    private static int findTrackIndex(MediaExtractor extractor, String mimeType)
    {
        int numTracks = extractor.getTrackCount();
        for (int i = 0; i < numTracks; i++)
        {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.getString(MediaFormat.KEY_MIME).startsWith(mimeType))
            {
                return i;
            }
        }

        return -1;
    }
}
