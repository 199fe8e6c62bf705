/*
 * Decides which output resolutions a video can be edited and saved at. A caller-supplied list of
 * integer flags rules out size tiers. checkFileValidity accepts only mp4, mov and 3gp files, reads
 * the width and height with MediaMetadataRetriever, and compares them against the largest allowed
 * tier from getMaxResolution. It returns error codes in a new list. getBestResolution picks the
 * largest of full HD, HD or SD whose adjusted height still fits.
 */
package app.audio;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

/**
 * <h1>Resolutionchecker</h1>
 * Check whether resolution of video is supported
 * for edit/save
 */
public class ResolutionChecker {

    private static final String TAG = "ResolutionChecker";
    private static final int[] SIZE_SD = new int[]{640, 480};
    private static final int[] SIZE_HD = {1280, 720};
    private static final int[] SIZE_FULL_HD = new int[]{1920, 1088};
    private static final int[] SIZE_4K = new int[]{3840, 2160};

    /**
     * Orientation is ignored: the longer side is compared with the tier's first value and the
     * shorter side with its second. Example: a 1080 by 1920 portrait clip becomes 1920 by 1080 and
     * fits the 4K tier.
     */
    private static boolean canEditAndSave2(int videoHeight, int videoWidth, ArrayList<Integer> error) {
        Log.d(TAG, "canEditAndSave()[" + videoHeight + "X" + videoWidth);
        boolean status = true;
        // keep the larger side in videoWidth
        if(videoHeight>videoWidth){
            int tmp = videoHeight;
            videoHeight = videoWidth;
            videoWidth = tmp;
        }
        try {
            int[] supported = getMaxResolution(error);
            if (videoWidth > supported[0] || videoHeight > supported[1]) {
                status =  false;
            }
        } catch (NullPointerException e) {
            Log.e(TAG, "canEditAndSave: supported features are null");
            return false;
        }
        return status;
    }

    /**
     * perform metadata based check for specified file check if
     * it is not a valid file
     *
     * @param filePath to be used
     */
    static ArrayList<Integer> checkFileValidity(String filePath, ArrayList<Integer> error) {

        Log.d(TAG, "+++checkFileValidityOnStats: " + filePath);

        // The error argument only selects tiers. Results go into this new list: 1 when the video
        // is too large, 2 for a zero size or an unsupported extension, and 4 when reading metadata
        // throws.
        ArrayList<Integer> errorCode = new ArrayList<>();

        String extension = Utils.getFileExtension(filePath);
        if (extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("3gp")) {


            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(filePath);
                int videoWidth = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                int videoHeight = extractIntMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                retriever.release();
                Log.v(TAG, "checkFileValidityOnStats: " + videoWidth + "X" + videoHeight);
                if (videoWidth > 0 && videoHeight > 0) {
                    try {
                        if (!canEditAndSave2(videoWidth, videoHeight, error)) {
                            Log.e(TAG, "checkFileValidityOnStats: Not supported");
                            errorCode.add(1);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    errorCode.add(2);
                }

            } catch (Exception e) {
                e.printStackTrace();
                errorCode.add(Integer.valueOf(4));
            }
        } else {
            Log.w(TAG, "isValidMediaFile: invalid file format");
            errorCode.add(Integer.valueOf(2));
        }

        return errorCode;
    }

   /**
    * Scales the shorter side by the ratio of the longer side to the tier's longer side. When the
    * result is not divisible by 16, it subtracts 16 minus the remainder, then checks the result
    * against the tier's shorter side. Example: 1920 by 1080 against HD gives a ratio of 1.5 and
    * 1080 / 1.5 = 720, which fits. The scaled value is written back into supported, so a later
    * call receives the already scaled height.
    */
   private static boolean fitsAspect(int[] max, int[] supported){

        float ratio = (float)supported[0]/(float)max[0];
        supported[1] = (int)(supported[1]/ratio);
        //adjust equal aspect
        if(supported[1]%16!=0){
            supported[1] -= (16 - (supported[1]%16));
        }

        return max[1]>=supported[1];
    }

    /**
     * Tiers are tried from full HD to HD, and SD is the unchecked fallback. Flags 4 and 5 exclude
     * the first two.
     */
    public static int[] getBestResolution(int videoHeight, int videoWidth, ArrayList<Integer> error){
        int[] supported = new int[]{videoHeight, videoWidth};
        if (videoHeight>videoWidth) {
            supported[0] = videoHeight;
            supported[1] = videoWidth;
        }else {
            supported[0] = videoWidth;
            supported[1] = videoHeight;
        }

        if(!error.contains(4) && fitsAspect(SIZE_FULL_HD, supported)) return SIZE_FULL_HD;
        if(!error.contains(5) && fitsAspect(SIZE_HD, supported)) return SIZE_HD;

        return SIZE_SD;
    }



    /**
     * Flags 10, 4 and 5 each rule out one tier, checked from 4K down. SD is returned when all
     * three are present.
     */
    public static int[] getMaxResolution(ArrayList<Integer> error){
        if(!error.contains(10)) return SIZE_4K;
        if(!error.contains(4)) return SIZE_FULL_HD;
        if(!error.contains(5)) return SIZE_HD;
        return SIZE_SD;
    }

    /**
     * Missing or non-numeric metadata gives 0, which checkFileValidity reports as code 2.
     */
    private static int extractIntMetadata(MediaMetadataRetriever retriever, int key) {
        try {
            return Integer.parseInt(retriever.extractMetadata(key));
        } catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

}
