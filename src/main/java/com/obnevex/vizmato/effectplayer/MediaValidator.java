/*
 * Checks whether a video file can be edited, first by its extension and then by its width and
 * height, which are read with MediaMetadataRetriever and compared against a size ceiling. The
 * ceiling is chosen from a list of integer feature ids: each id present rules out the next larger
 * size, stepping down to an SD floor. checkFileValidityOnStats runs the checks in order
 * (extension, metadata, size) and reports the first failure as an ERR_ code in the returned list.
 * When the file passes, the list is empty. Sizes are held as {long side, short side}, so portrait
 * and landscape inputs compare the same way.
 */
package com.obnevex.vizmato.effectplayer;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.obnevex.vizmato.utils.Utils;

import java.util.ArrayList;

public class MediaValidator {

    /**
     * Codes placed in the list returned by checkFileValidityOnStats; each is a distinct small int,
     * so callers compare by value.
     */
    public static final int ERR_AUDIO_SAMPLE_RATE = 0;
    public static final int ERR_VIDEO_RESOLUTION = 1;
    public static final int ERR_INVALID_FILE_FORMAT = 2;
    public static final int ERR_UN_SUPPORTED_RESOLUTION = 3;
    public static final int ERR_UNKNOWN = 4;
    public static final int ERR_VIDEO_THUMBNAIL = 5;

    private static final String TAG = "MediaValidator";
    private static final boolean VERBOSE = true;

    /**
     * Each pair is {long side, short side}. FHD uses 1088, a multiple of 16, which matches the
     * 16-row rounding in compareResolution. The getters return these arrays themselves, not
     * copies.
     */
    private static final int[] VIDEO_SD = {640, 480};
    private static final int[] VIDEO_HD = {1280, 720};
    private static final int[] VIDEO_FHD = {1920, 1088};
    private static final int[] VIDEO_4K = {3840, 2160};

    private static boolean canEdit(int inputWidth, int inputHeight, ArrayList<Integer> features){
        Log.d(TAG, "canEdit()[" + inputWidth + "X" + inputHeight);
        // Sorting the sides lets a 1080x1920 portrait clip pass the same check as 1920x1080. With
        // feature 8 absent the ceiling is {1920,1088}, and 1920<=1920 and 1080<=1088 give true.
        int max = (inputWidth > inputHeight) ? inputWidth : inputHeight;
        int min = (inputWidth < inputHeight) ? inputWidth : inputHeight;
        try {
            int[] supportedRes = getThumbnailSupportedResolution(features);
            return max <= supportedRes[0] && min <= supportedRes[1];
        } catch (NullPointerException npe) {
            Log.e(TAG, "canEdit: supported features are null");
        }
        return false;
    }

    private static boolean canEditAndSave(int inputWidth, int inputHeight,ArrayList<Integer> features){
        Log.d(TAG, "canEditAndSave()[" + inputWidth + "X" + inputHeight);
        int max = (inputWidth > inputHeight) ? inputWidth : inputHeight;
        int min = (inputWidth < inputHeight) ? inputWidth : inputHeight;
        try {
            // Example: 3840x2160 with feature 10 absent gets the 4K ceiling and passes. With 10
            // present and 4 absent, the ceiling is {1920,1088}, and 3840>1920 gives false.
            int[] supportedRes = getSupportedResolution(features);
            return max <= supportedRes[0] && min <= supportedRes[1];
        } catch (NullPointerException npe) {
            Log.e(TAG, "canEditAndSave: supported features are null");
        }
        return false;
    }


    static ArrayList<Integer> checkFileValidityOnStats(String filePath, ArrayList<Integer> features) {
        Log.d(TAG, "+++checkFileValidityOnStats: " + filePath);
        ArrayList<Integer> errors = new ArrayList<>();

        String fileExt = Utils.getFileExtension(filePath);
        // The extension test runs before the file is opened, so a wrong suffix returns
        // ERR_INVALID_FILE_FORMAT alone without reading metadata. Matching ignores case, so MOV
        // passes.
        if(!(fileExt.equalsIgnoreCase("mp4") || fileExt.equalsIgnoreCase("mov") || fileExt.equalsIgnoreCase("3gp"))){
            Log.w(TAG, "isValidMediaFile: invalid file format");
            errors.add(ERR_INVALID_FILE_FORMAT);
            return errors;
        }
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            int videoWidth = getVideoProperty(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int videoHeight = getVideoProperty(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            retriever.release();

            Log.v(TAG, "checkFileValidityOnStats: " + videoWidth + "X" + videoHeight);
            try {
                // getVideoProperty yields 0 when a key is missing or unparsable, so a file without
                // video dimensions is reported as an invalid format rather than as a size problem.
                if (videoWidth <= 0 || videoHeight <= 0) {
                    errors.add(ERR_INVALID_FILE_FORMAT);
                } else if (!canEditAndSave(videoWidth, videoHeight, features)) {
                    Log.e(TAG, "checkFileValidityOnStats: Not supported");
                    errors.add(ERR_VIDEO_RESOLUTION);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while opening or reading the file, such as setDataSource rejecting the
            // path, becomes ERR_UNKNOWN, and the list then holds that one code.
            errors.add(ERR_UNKNOWN);
        }

        return errors;
    }

    // Each listed feature id rules out the next higher resolution.
    private static int[] getThumbnailSupportedResolution(ArrayList<Integer> features){
        // A null list throws NullPointerException here, which canEdit catches.
        if(!features.contains(8)){
            return VIDEO_FHD;
        } else if (!features.contains(9)){
            return VIDEO_HD;
        } else {
            return VIDEO_SD;
        }
    }

    private static boolean compareResolution(int[] supportedRes, int[] inputRes){
        // Scales the input so its long side equals the supported long side, then checks that the
        // scaled short side fits. Against FHD, input {3840,2160} gives scale 2.0 and a height of
        // 1080, which is rounded down to 1072 (1080 % 16 = 8); 1088 >= 1072 is true. A square
        // {1440,1440} gives scale 0.75 and a height of 1920, which fails.
        float scale = inputRes[0]/(float)supportedRes[0];
        inputRes[1] = (int)(inputRes[1]/scale);
        // Rounds the scaled height down to the nearest multiple of 16 before comparing.
        if(inputRes[1] % 16 != 0){
            inputRes[1] -= (16 - inputRes[1] % 16);
        }

        return supportedRes[1] >= inputRes[1];
    }

    public static int[] getSupportedResolution(int inputWidth, int inputHeight, ArrayList<Integer> features){
        // Orders the pair as long side, then short side, so portrait and landscape compare alike.
        // compareResolution writes the scaled height back into its array, so the FHD check works on
        // a copy and the HD check sees the original height.
        int[] inputRes = {(inputWidth > inputHeight)? inputWidth:inputHeight,
                (inputWidth > inputHeight)? inputHeight:inputWidth};

        // FHD is chosen only when feature 4 is absent and the aspect fits. Otherwise HD is tried
        // under feature 5. SD is the fallback, returned without any fit check, and this overload
        // never returns 4K.
        if(!features.contains(4)
                && compareResolution(VIDEO_FHD, inputRes.clone())){
            return VIDEO_FHD;
        } else if(!features.contains(5)
                && compareResolution(VIDEO_HD, inputRes)){
            return VIDEO_HD;
        } else {
            return VIDEO_SD;
        }
    }


    // Each listed feature id rules out the next higher resolution.
    public static int[] getSupportedResolution(ArrayList<Integer> features){
        // An empty list gives 4K. For example, [10, 4] skips 4K and FHD and returns HD.
        if(!features.contains(10)){
            return VIDEO_4K;
        } else if(!features.contains(4)){
            return VIDEO_FHD;
        } else if(!features.contains(5)){
            return VIDEO_HD;
        } else {
            return VIDEO_SD;
        }
    }

    private static int getVideoProperty(MediaMetadataRetriever retriever, int key){
        try{
            // extractMetadata returns null for an absent key, and Integer.parseInt(null) throws
            // NumberFormatException, so missing metadata becomes 0 here.
            return Integer.parseInt(retriever.extractMetadata(key));
        } catch (Exception e){
            e.printStackTrace();
            return 0;
        }
    }
}
