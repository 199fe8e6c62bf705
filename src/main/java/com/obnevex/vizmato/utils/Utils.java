/*
 * Static helpers used across the app: paths under the app folder on external storage, and creation
 * of its temp, thumbnail and numbered output files; MediaStore lookups that turn file paths into
 * content URIs or ids; conversion and scaling of audio samples; time, unit and locale helpers; and
 * the share flow. Each share chooser resolves a URI for the file and lists the matching apps in a
 * horizontal RecyclerView. On a tap it either opens the Facebook share dialog or launches the
 * chosen app's activity, then logs the share to analytics. The share methods coordinate through
 * the static shareInProgress flag. Several helpers read the application context from
 * DZDazzleApplication, so that context must exist before they run.
 */
package com.obnevex.vizmato.utils;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.adapters.ShareAppsAdapter;

import app.analytics.Analytics;
import app.audio.EffectsPlayer;
import app.capability.DeviceCapability;
import app.timeline.Timeline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Every helper and constant is a static member, so the mutable public static fields act as
 * settings shared across the whole process.
 */
public class Utils {
    public static final String logTag = Utils.class.getSimpleName();

    public static String musicNameKey = "music_name";

    /**
     * Set to true when the Facebook share dialog opens and reset to false each time a chooser is
     * shown; other code reads it through getShareInProgress.
     */
    private static boolean shareInProgress = false;

    /**
     * Builds a new map on every call, so a caller can change its entries without affecting later
     * calls. EDIT_FLAVOUR_AUDIO_FX holds an int array and FLAVOUR_NAME_STRING a string resource
     * id; the other entries are fixed strings, booleans and ints.
     */
    public static HashMap<String, Object> getDefaultFlavourMap()
    {
        HashMap<String, Object> flavour = new HashMap<>();
        flavour.put("FLAVOUR_NAME", "ORIGINAL");
        flavour.put("FLAVOUR_NAME_STRING", R.string.theme_name_original);
        flavour.put("FLAVOUR_IMAGE", "path");
        flavour.put("FILTER_SELECTED", true);
        flavour.put("FLAVOUR_ID", 0);
        flavour.put("default_filter_id", 100);
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        flavour.put("SEEK_VALUE", 50);
        flavour.put("FILTER_VIDEO_EFFECT", 500);
        flavour.put("EDIT_FLAVOUR_AUDIO_FX", new int[]{105, 102, 106, 101, 113, 110, 111, 107, 108, 114, 112, 109});
        return flavour;
    }

    /**
     * Writes a fixed audio path and seek value into the first entry of
     * EffectCatalog.getFlavourList() and returns that same map object, so any other holder of that
     * map sees the change. Fails with an index exception if the list is empty.
     */
    public static HashMap<String, Object> getFirstFlavourMap()
    {
        HashMap<String, Object> flavour = EffectCatalog.getFlavourList().get(0);
        flavour.put("FLAVOUR_AUDIO_PATH", -1);
        flavour.put("SEEK_VALUE", 50);
        return flavour;
    }

    public static int[] audioFxResourceIds = new int[]{107, 108, 111, 118, 117, 110, 109, 112, 115, 116, 113, 114};


    public static final String[] competitorPackages = new String[]{"com.videoshop", "com.mobivio", "com.camerasideas", "com.wevideo",
        "com.alivestory", "video.vue", "com.wondershare", "co.triller", "net.zentertain", "com.adobe", "com.videoeffects", "com.videofx", "com.cyberlink",
        "com.goseet", "com.quvideo", "com.quvideo", "com.xvideostudio", "com.stupeflix.replay", "com.magisto", "com.nexstreaming", "com.avcrbt.funimate"};

    /**
     * The thumbnail folders are built once, when the class loads, from the external storage root.
     * The leading dot in .thumbs hides the folder from most file browsers.
     */
    public static final String thumbImagesDir = Environment
            .getExternalStorageDirectory()
            + File.separator
            + "Vizmato" + File.separator + ".thumbs/image_thumbs/";

    public static final String sdThumbsDir = Environment.getExternalStorageDirectory() + File.separator + "Vizmato" + File.separator + ".thumbs/sd/";
    public static final String hdThumbsDir = Environment.getExternalStorageDirectory() + File.separator + "Vizmato" + File.separator + ".thumbs/hd/";
    public static final String recommendedVideosDir = Environment.getExternalStorageDirectory( ) + File.separator + "Vizmato" + File.separator + ".RecommendedVideos/";

    /**
     * Rooted at MediaAssetManager.getStorageRoot() rather than at the external storage path that
     * the folders above use.
     */
    public static final String slideshowResourcesDir = MediaAssetManager.getStorageRoot() + "/slideshowResources";
    /**
     * These two are relative paths with no storage root; preLoadedViztunesJsonPath is
     * preLoadedViztunesDir plus the json file name.
     */
    public static final String preLoadedViztunesDir = "pre_loaded_json" + File.separator + "Viztunes";
    public static final String preLoadedViztunesJsonPath = preLoadedViztunesDir + File.separator + "pre-loaded-viztunes.json";

    public enum MediaType {
        IMAGE,
        VIDEO,
        ALL
    }
    private static String baseUrl = "https://api.example/";

    /**
     * buildApiQuery appends every query string to this endpoint.
     */
    public static String apiUrl = baseUrl + "api_2_0.php";

    /**
     * The language code is read once, when the class loads, so a locale change while the process
     * runs does not update this string or the two query constants below.
     */
    public static String inAppsRewardQuery = "inapps_reward&language=" + Locale.getDefault().getLanguage();
    /**
     * Queries for the store's products and its categories.
     */
    public static final String QUERY_INAPP = "inapps&language=" + Locale.getDefault().getLanguage();
    public static final String QUERY_CATEGORY = "inapps_category&language=" + Locale.getDefault().getLanguage();

    /**
     * The 4th July theme's name in the catalogue, the name analytics reports for it, and its
     * theme track.
     */
    public static final String JULY_FOURTH = "4th July";
    public static final String JULY_FOURTH_MODIFIED = "July 4th";
    public static final String JULY_FOURTH_TRACK = "july_4_theme";

    /**
     * Category names are public mutable statics, so any caller can overwrite them for the whole
     * process.
     */
    public static String themesCategory = "Themes";
    public static String musicCategory = "Music";
    public static String visualFxCategory = "Visual FX";
    public static String soundFxCategory = "Sound FX";
    public static String waterMarkCategory = "Water Mark";

    public static String introTitleKey = "intro_title";
    public static String outroTextKey = "outro_text";
    public static String outroModifiedKey = "outro_modified";
    public static String outroPathKey = "outro_path";

    /**
     * Process-wide index kept in a mutable static; it starts at 0.
     */
    public static int selectedIndex = 0;

    /**
     * Thumbnail cache folders: 1 HD video thumbnails, 2 SD video and server thumbnails, 3 image
     * thumbnails, any other value the folder that holds them all.
     */
    public static File getVideoThumbnailDirectory(int kind) {
        // Each call returns a new File for a fixed path and creates nothing on disk.
        switch (kind) {
            case 1:
                return new File(hdThumbsDir);
            case 2:
                return new File(sdThumbsDir);
            case 3:
                return new File(thumbImagesDir);
            default:
                return new File(getVizmatoDirectory(), ".thumbs");
        }
    }

    /**
     * Creates only the app folder itself, with mkdir, which does not create missing parents. Its
     * result is ignored, so the returned File may not exist if creation failed.
     */
    public static File getOrCreateAppDir() {
        File sdDir = new File(Environment.getExternalStorageDirectory(), "Vizmato");
        if (! sdDir.exists()) {
            sdDir.mkdir();
        }
        return sdDir;
    }

    /**
     * Asks the media scanner to index one file. The null MIME type list lets the scanner infer the
     * type from the file, and the empty callback means the caller is never told when the scan
     * ends. The application context is used, so any caller can invoke it.
     */
    public static void scanMediaFile(String fileName)
    {
        MediaScannerConnection.scanFile(DZDazzleApplication.getAppContext(),
                new String[]{fileName}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }



    /**
     * Returns the resolved color int; ContextCompat applies the context theme where the platform
     * supports it.
     */
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    /**
     * Maps the EXIF orientation tag to degrees for Matrix.postRotate. Every other value, including
     * ORIENTATION_NORMAL and the flipped and transposed orientations, gives 0, so mirrored images
     * are left as stored.
     */
    private static float getExifRotationDegrees(int exifOrientation) {
        float rotation;
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            rotation = 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            rotation = 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            rotation = 270;
        } else {
            rotation = 0;
        }
        return rotation;
    }

    /**
     * Takes everything after the last dot: "clip.mp4" gives "mp4" and "a.tar.gz" gives "gz". With
     * no dot, lastIndexOf returns -1, the start becomes 0 and the whole string comes back. Case is
     * kept as written.
     */
    public static String getFileExtension(String file) {
        return file.substring(file.lastIndexOf(".") + 1, file.length());
    }

    public static Uri getVideoUri(Context context, String videoPath) {
        Cursor c = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? ",
                new String[]{videoPath}, null);
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID));
            Uri baseUri = Uri.parse("content://media/external/video/media");
            c.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        }
        return null;

    }

    /**
     * Reads the DATA column for a content URI. If the query returns a null cursor,
     * getColumnIndexOrThrow throws NullPointerException, which is caught and turned into null; an
     * empty result also gives null. The finally block closes any cursor that was opened.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (! cursor.moveToFirst())
                return null;
            return cursor.getString(columnIndex);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads the file's EXIF orientation and returns src drawn through a matching rotation matrix.
     * A 90 degree turn swaps the dimensions, so a 1920 by 1080 source comes back as 1080 by 1920.
     * If the EXIF read fails, rotation stays 0, which maps to 0 degrees, and the bitmap is redrawn
     * unrotated.
     */
    public static Bitmap rotateBitmapByExif(String filePath, Bitmap src)
    {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            rotation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(Utils.getExifRotationDegrees(rotation));
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }



    /**
     * Looks for the id in the HD thumbnail folder first, then in the SD folder, and decodes
     * whichever file exists. Returns null when neither folder has it, and decodeFile also returns
     * null for a file it cannot decode.
     */
    public static Bitmap loadThumbnail(String id) {
        File newFile = new File(hdThumbsDir, id);
        if (! newFile.exists())
            newFile = new File(sdThumbsDir, id);

        if (newFile.exists()) {
            return BitmapFactory.decodeFile(newFile.getPath());

        } else
            return null;
    }

    /**
     * Copies a raw resource into outputFile in 1 KB chunks and overwrites any existing file. Both
     * streams are closed in the finally block, even when a read or write throws. It calls the
     * Fragment's getResources, so the Fragment must be attached.
     */
    public static void copyRawResourceToFile(Fragment context, int resId, String outputFile) throws  IOException {
        int size;
        byte[] buffer = new byte[1024];

        InputStream inputStream = context.getResources().openRawResource(resId);

        FileOutputStream fos = new FileOutputStream(outputFile);

        try {
            // read returns -1 at the end of the stream and a positive count otherwise when the
            // buffer is not empty, so the > 0 test ends the loop at end of data.
            while ((size = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, size);
            }
        } finally {
            inputStream.close();
            fos.close();
        }
    }

    /**
     * The same copy as copyRawResourceToFile, but with a 2 KB buffer and the application context,
     * so no Fragment is needed; the loop runs until read returns -1.
     */
    public static void copyRawResource(File output, int resid) throws  IOException {
        InputStream inputStream = DZDazzleApplication.getAppContext().getResources().openRawResource(resid);
        OutputStream out = new FileOutputStream(output);
        byte buf[] = new byte[2048];
        int len;
        while ((len = inputStream.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.close();
    }

    /**
     * From Lollipop on, the theme-aware overload resolves theme attributes inside the drawable;
     * older versions fall back to the single-argument call, which has no theme. The resources come
     * from res and only the theme comes from context.
     */
    public static Drawable getDrawableCompat(Context context, int resId, Resources res) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = res.getDrawable(resId, context.getTheme());
        } else {
            drawable = res.getDrawable(resId);
        }
        return drawable;
    }

    /**
     * Builds an oval drawable with the given intrinsic width and height, so equal values give a
     * circle, and fills it with the given color int.
     */
    public static ShapeDrawable createCircleDrawable(Context context, int width, int height, int color) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.setIntrinsicHeight(height);
        drawable.setIntrinsicWidth(width);
        drawable.getPaint().setColor(color);
        return drawable;
    }

    /**
     * Decodes a frame near the given second and returns it. The time is converted to microseconds
     * as an int product, so the valid range ends at 2147 seconds. OPTION_CLOSEST_SYNC picks the
     * nearest key frame, which may lie before or after the requested time. Returns null when the
     * source cannot be opened or no frame is found; the finally block always releases the
     * retriever.
     */
    public static Bitmap extractFrame(String videoPath, int seconds) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            metaRetriever.setDataSource(videoPath);
            frame = metaRetriever.getFrameAtTime(1000000 * seconds, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                metaRetriever.release();
            } catch (RuntimeException | java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return frame;
    }

    /**
     * "themes" becomes "THEMES_JSON"; the case conversion follows the default locale.
     */
    public static String toJsonKey(String original)
    {
        return original.toUpperCase()+"_JSON";
    }

    /**
     * "Themes" becomes "themes.json".
     */
    public static String toJsonFileName(String original)
    {
        return original.toLowerCase()+".json";
    }

    /**
     * Returns the app folder path as a string and does not create the folder; getOrCreateAppDir is
     * the variant that creates it.
     */
    public static String getVizmatoDirectory() {
        File file = Environment.getExternalStorageDirectory();
        return file.toString() + File.separator + "Vizmato";
    }

    /**
     * Matches by suffix in any case, so a bare extension such as "JPG" and a whole name such as
     * "a.png" both pass; gif and every other type return false.
     */
    public static boolean isImageFile(String extension) {
        return extension.toLowerCase().endsWith("jpg") || extension.toLowerCase().endsWith("jpeg") || extension.toLowerCase().endsWith("png") || extension.toLowerCase().endsWith("bmp");
    }

    /**
     * Adds up the durations of the non-image entries in microseconds and converts to whole seconds
     * only at the end, so fractions add up: two 1.5 s clips give 3, not 2. The image test is exact
     * lower case and covers only jpg, png and jpeg, so any other name, including "JPG" or "bmp",
     * goes to EffectsPlayer.getDurationUs. A null list gives 0.
     */
    public static long getTotalDurationSeconds(ArrayList<String> filenames) {
        long duration = 0;
        String mediaFx;
        if(filenames != null) {

            for (String headerImage : filenames) {
                mediaFx = Utils.getFileExtension(headerImage);
                if (mediaFx.equals("jpg") || mediaFx.equals("png") || mediaFx.equals("jpeg")) {
                    duration += 0;
                } else
                    duration += EffectsPlayer.getDurationUs(headerImage);
            }
            return duration / 1000000;
        }
        return duration;
    }

    /**
     * Returns whole seconds, truncated, so 2.9 s of media gives 2. A null path returns 0 without
     * calling the player.
     */
    public static long getVideoDurationSeconds(String file) {
        if (file == null)
            return 0;
        return EffectsPlayer.getDurationUs(file) / 1000000;
    }

    /**
     * Counts every entry whose extension, ignoring case, is not jpg, png or jpeg. Any other type,
     * gif included, therefore counts as a video. A null list gives 0.
     */
    public static int countVideoFiles(ArrayList<String> filenames) {
        int videoCount = 0;
        if(filenames != null) {
            for(String headerImage : filenames){
                String mediamFx = getFileExtension(headerImage);
                if(!(mediamFx.equalsIgnoreCase("jpg") || mediamFx.equalsIgnoreCase("png") || mediamFx.equalsIgnoreCase("jpeg")))
                    videoCount++;
            }
        }
        return videoCount;
    }

    /**
     * Creates the app folder, its temp subfolder and an empty .nomedia file inside it as needed,
     * then returns the temp folder. The .nomedia marker keeps the media scanner from indexing the
     * temporary files, and clearTempDirectory leaves it in place.
     */
    public static File getTempDirectory() {
        File sdDir = new File(Environment.getExternalStorageDirectory(), "Vizmato");
        if (! sdDir.exists()) {
            sdDir.mkdir();
        }
        File tempDir = new File(sdDir, "temp");
        if (! tempDir.exists()) {
            tempDir.mkdir();
        }

        File nomedia = new File(tempDir.getAbsolutePath()+"/.nomedia");
        if (! nomedia.exists())
            try {
                nomedia.createNewFile();
            } catch(IOException ex) {
                ex.printStackTrace();
            }
        return tempDir;
    }

    /**
     * Prepares the temp folder the same way as getTempDirectory and returns a File named from the
     * current millisecond time. The file itself is not created, and two calls within the same
     * millisecond get the same name.
     */
    public static File createTempVideoFile() {
        File sdDir = new File(Environment.getExternalStorageDirectory(), "Vizmato");
        if (! sdDir.exists()) {
            sdDir.mkdir();
        }
        File tempDir = new File(sdDir, "temp");
        if (! tempDir.exists()) {
            tempDir.mkdir();
        }

        File nomedia = new File(tempDir.getAbsolutePath()+"/.nomedia");
        if (! nomedia.exists())
            try {
                nomedia.createNewFile();
            } catch(IOException ex) {
                ex.printStackTrace();
            }

        String fileName = "temp" + System.currentTimeMillis() + ".mp4";
        return new File(tempDir.getAbsolutePath(), fileName);
    }



    /**
     * Multiplies every sample by scale in place and returns the same array. Each pass scales
     * entries i and i + 1, so the loop expects an even length. The float result is narrowed
     * through int to short, so values outside the short range wrap: 20000 scaled by 2 gives 40000,
     * which is stored as -25536. A null array is caught and returned as null.
     */
    public static short[] scaleSamples(short[] samples, float scale) {
        try {
            int len = samples.length;
            for (int i = 0; i < len; i += 2) {
                samples[i] = (short) (((float) samples[i]) * scale);
                samples[i + 1] = (short) (((float) samples[i + 1]) * scale);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return samples;
    }

    /**
     * The same in-place scaling, with the factor given as a percent: 50 halves each sample, so
     * 1000 becomes 500, and 150 raises it by half. Exactly 100 returns the array untouched without
     * looping.
     */
    public static short[] scaleSamplesPercent(short[] samples, int intScale) {
        if(intScale == 100)
            return samples;

        float scale = intScale/100.0f;
        try {
            int len = samples.length;
            for (int i = 0; i < len; i += 2) {
                samples[i] = (short) (((float) samples[i]) * scale);
                samples[i + 1] = (short) (((float) samples[i + 1]) * scale);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return samples;
    }

    /**
     * Decodes little-endian 16-bit samples from audioData into shortSamples and returns that
     * array: the bytes 0x34, 0x12 give 0x1234, or 4660. ShortBuffer.get fills the whole
     * destination and throws BufferUnderflowException if audioData holds fewer than
     * shortSamples.length samples, so shortSamples can be at most half as long as the byte count.
     * A null byte array returns null rather than shortSamples.
     */
    public static short[] bytesToShorts(byte[] audioData, short[] shortSamples) {
        if (audioData != null) {
            ByteBuffer.wrap(audioData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortSamples);
            return shortSamples;
        }
        return null;
    }

    public static DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getResources().getDisplayMetrics();

    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when
     * that resource is absent, and the height is then reported as 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Loads a font file from the app assets, given as a path relative to the assets root.
     */
    public static Typeface getTypeface(Context context, String typefaceFile) {
        return Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, typefaceFile));
    }

    /**
     * Reads the isTablet flag from the app's boolean resources.
     */
    public static boolean isTablet(Context context)
    {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * True only for the values 0 and 1; every other value gives false.
     */
    public static boolean isLandscapeOrPortrait(int orientation)
    {
        return orientation == 1 || orientation == 0;
    }

    /**
     * Truncates to whole seconds and leaves out the hours field when it is zero: 3725000 ms gives
     * "01:02:05" and 65999 ms gives "01:05". The digits follow the default locale.
     */
    public static String formatTime(long timeMs) {
        int time = (int) (timeMs / 1000);
        int seconds = time % 60;
        int minutes = (time /= 60) % 60;
        int hours = time / 60;
        return hours > 0 ? String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds)
                : String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds);
    }

    /**
     * Same layout as formatTime, but it adds 500 ms before dividing, so it rounds half up: 1499 ms
     * gives "00:01" and 1500 ms gives "00:02".
     */
    public static String formatTimeRounded(long timeMs) {
        int time = (int) ((timeMs + 500) / 1000);
        int seconds = time % 60;
        int minutes = (time /= 60) % 60;
        int hours = time / 60;
        return hours > 0 ? String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds)
                : String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds);
    }

    /**
     * Returns the MediaStore _ID of the video whose DATA column equals the file name, or 0 when
     * none matches. The Audio column constants name the same columns as their Video counterparts,
     * so the query runs against the video table. If several rows match, the loop keeps the id of
     * the last one in title order.
     */
    public static int getVideoIdForPath(String filename, Context context) {
        int videoId = 0;
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String orderBy = MediaStore.Audio.Media.TITLE + " ASC";
        String selection = MediaStore.Audio.Media.DATA + "=?";

        // Perform query
        Cursor cursor = contentResolver.query(contentUri,          // The content URI of the video table
                new String[]{MediaStore.Video.Media._ID},        // The columns to return for each row
                selection,                    // Selection criteria
                new String[]{filename},  // Selection arguments
                orderBy);                   // The sort order for the returned rows

        if (cursor != null) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                videoId = Integer.parseInt(cursor.getString(index));
            }
            cursor.close();
        }
        return videoId;
    }

    /**
     * Finds an image's content URI by its DATA path, trying external storage first and then
     * internal storage. Each cursor is closed in its finally block, including when the method
     * returns from inside the try. Returns null when neither volume has the file.
     */
    public static Uri getImageUriForPath(String filename, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = MediaStore.Audio.Media.DATA + "=? ";
        // Perform query
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},        // The columns to return for each row
                selection,                    // Selection criteria
                new String[]{filename},  // Selection arguments
                null);                   // The sort order for the returned rows
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int imageId = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media._ID));
                    return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                }
            } finally {
                cursor.close();
            }
        }

        // Not found on external storage, look in internal storage
        cursor = contentResolver.query(
                MediaStore.Images.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filename}, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int imageId = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.Images.Media._ID));
                    return Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, String.valueOf(imageId));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Counts how many thumbnail slots of width margin_cut_time_single_image fit in the physical
     * screen width minus two margin_cut_timeline margins, counting a partial slot as a whole one.
     * With a 1080 px screen, 20 px margins and 100 px slots, 1040 / 100 gives 10 with 40 left
     * over, so the result is 11. The doubled margin is truncated to int before it is subtracted.
     */
    public static int getTimelineImageCount(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics includes the areas taken by system bars, so the count covers the full
        // physical width.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        float width = metrics.widthPixels;
        width = width - (int)(context.getResources().getDimension(R.dimen.margin_cut_timeline) * 2);
        int imageCount = (int)(width/context.getResources().getDimension(R.dimen.margin_cut_time_single_image));
        if(width%context.getResources().getDimension(R.dimen.margin_cut_time_single_image) != 0.0f)
            imageCount++;
        return imageCount;
    }

    /**
     * Gives the navigation bar height as the gap between the physical display height and the
     * height the app can use: a 2340 px display with 2214 px usable gives 126. Returns 0 when
     * there is no gap.
     */
    public static int getNavigationBarHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        int usableHeight = 0;
        int deviceHeight = 0;

        // The same DisplayMetrics object is filled twice, so usableHeight has to be read before
        // the second call overwrites it.
        wm.getDefaultDisplay().getMetrics(dm);

        usableHeight = dm.heightPixels;

        wm.getDefaultDisplay().getRealMetrics(dm);

        deviceHeight = dm.heightPixels;

        int diff = deviceHeight - usableHeight;
        if (deviceHeight > usableHeight) {
            return diff;
        }

        return 0;
    }

    /**
     * Joins the stored cloud base, the high- or low-resolution video path chosen by
     * DeviceCapability.isHdPlaybackSupported, a separator and the file path. On Android
     * File.separator is a slash, so it also works as the URL separator.
     */
    public static String buildResourcePath(Context context, String filePath) {
        if (DeviceCapability.isHdPlaybackSupported()) {
            String path = DazzlePrefs.getInstance(context).getCloudfront()
                    + DazzlePrefs.getInstance(context).getVideoPathHighres()
                    + File.separator + filePath;
            return path;
        } else {
            String lowQualityResourcePath = DazzlePrefs.getInstance(context).getCloudfront()
                    + DazzlePrefs
                    .getInstance(context).getVideoPathLowres()
                    + File.separator + filePath;
            return lowQualityResourcePath;
        }
    }

    /**
     * Custom fonts are allowed only when the default language is English.
     */
    public static boolean canUseCustomFonts()
    {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("en");
    }

    public static boolean isArabicLocale()
    {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ar");
    }

    /**
     * Text alignment that follows the reading direction of the locale: the end of the view for a
     * right-to-left language, its start otherwise.
     */
    public static int getTextAlignment()
    {
        return isArabicLocale() ? View.TEXT_ALIGNMENT_VIEW_END : View.TEXT_ALIGNMENT_VIEW_START;
    }

    public static boolean isRussianLocale()
    {
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ru");
    }

    /**
     * Returns 6 when isArabicLocale holds and 5 for every other language.
     */
    public static int getLocaleMediaId()
    {
        if(isArabicLocale())
            return 6;
        return 5;
    }

    public static float getDimension2(Context context, int id) {
        return context.getResources().getDimension(id);
    }

    /**
     * Example: buildApiQuery(QUERY_CATEGORY) gives apiUrl followed by
     * "?query=inapps_category&language=" and the language code. The argument is appended without
     * encoding, so it must already be a valid query string.
     */
    public static String buildApiQuery(String queryStringQuery) {
        return apiUrl + "?query=" + queryStringQuery;
    }

    /**
     * Scales sp by the display density and the user's font scale, truncates the result to int and
     * logs each value.
     */
    public static int spToPixels(Context context, float sp) {
        int px;

        px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
        Log.d(logTag, "convertSpToPixels: " + px);
        return px;
    }

    /**
     * True only when there is an active network that reports itself connected; no active network
     * gives false.
     */
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo network = cm.getActiveNetworkInfo();
        return (network != null && network.isConnected());

    }

    /**
     * Creates and returns a new folder under .thumbnailDirectory at the external storage root,
     * named "thm" followed by the year, month, day, hour, minute, second and millisecond of the
     * current time. The day field (%te) has no leading zero while the other fields are padded, so
     * names can differ in length. Two calls in the same millisecond return the same folder.
     */
    public static String createThumbnailDirectory()
    {
        Calendar c = Calendar.getInstance();
        String directoryName = String.format(Locale.getDefault(),
                "%2$s%3$s/%4$s%1$tY%1$tm%1$te%1$tH%1$tM%1$tS%1$tL", c,
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                "/.thumbnailDirectory", "thm");
        File rootDirectory = new File(
                Environment.getExternalStorageDirectory()
                        + "/.thumbnailDirectory");
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        File destinationFile = new File(directoryName);
        if (!destinationFile.exists()) {
            destinationFile.mkdirs();
        }
        return directoryName;
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * RGB_565 stores each pixel in 2 bytes instead of 4 and has no alpha channel, so transparent
     * areas decode as opaque. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeRgb565Bitmap(String mFilename) {
        Bitmap mFrame;
        //Creating a bitmap using RGB config
        BitmapFactory.Options options=new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        mFrame = BitmapFactory.decodeFile(mFilename, options);
        return mFrame;
    }

    /**
     * Every call opens the same private "vizmato_prefs" file; createNumberedFile keeps its
     * counters in a different preferences file.
     */
    public static SharedPreferences getVizmatoPrefs(Context context) {
        return context.getSharedPreferences("vizmato_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Runs a circular reveal centred at X, Y for delayTime milliseconds and returns the animator
     * already started. The full radius is 15 percent beyond the longer side, so a 400 by 300 view
     * gives 460. When isFirst is true the circle grows from 0 to that radius; otherwise it shrinks
     * from it to 0. The view must be laid out first, because a width and height of 0 give a radius
     * of 0.
     */
    public static Animator startCircularReveal(boolean isFirst, View view, int X, int Y, Animator.AnimatorListener listener, final int delayTime)
    {
        Animator circularReveal;
        float endRadius = Math.max(view.getWidth(), view.getHeight()) * 1.15f;
        int startRadius = 0;
        
        if(isFirst)
            circularReveal = ViewAnimationUtils.createCircularReveal(view, X, Y, startRadius, endRadius);
        else
            circularReveal = ViewAnimationUtils.createCircularReveal(view, X, Y, endRadius, startRadius);

        circularReveal.setDuration(delayTime);
        circularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
        circularReveal.addListener(listener);
        circularReveal.start();
        return circularReveal;
    }

    /**
     * Clicks the view with its click sound turned off. Afterwards, sound effects are switched on
     * whatever their earlier setting was.
     */
    public static void performSilentClick(View view) {
        view.setSoundEffectsEnabled(false);
        view.performClick();
        view.setSoundEffectsEnabled(true);
    }

    /**
     * Case-sensitive, so ".GIF" returns false.
     */
    public static boolean isGif(String file) {
        return file.endsWith(".gif");
    }

    /**
     * Maps a percent to a power of two: 0 gives 1, 100 gives 2, -100 gives 0.5 and 50 gives about
     * 1.414. Each step of 100 therefore doubles or halves the ratio.
     */
    public static float percentToRatio(int value) {
        float ratio = value / 100f;
        ratio = (float) Math.pow(2, ratio);
        return ratio;
    }

    /**
     * Reads a whole asset as UTF-8 text, sizing the buffer from available() and filling it with a
     * single read. Returns null on any IOException, including a missing asset.
     */
    public static String readAssetAsString(Context context, String assetName) {
        try {
            InputStream is = context.getAssets().open(assetName);
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            return new String(buffer, "UTF-8");

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Converts using densityDpi over the 160 dpi baseline, so at 480 dpi 16 dp gives 48 px. The
     * result stays a float. It uses the application context, so it does not depend on any
     * activity.
     */
    public static float dpToPixels(float dp) {
        Resources resources = DZDazzleApplication.getAppContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * Tells other code whether a Facebook share was started since the last chooser was shown.
     */
    public static boolean getShareInProgress() {
        return shareInProgress;
    }

    private static void setShareInProgress(boolean shareInProgress) {
        Utils.shareInProgress = shareInProgress;
    }

    /**
     * Marks a share as in progress, then opens the Facebook share dialog for the local video file
     * with a fixed title, description and hashtag. The registered callback only logs success,
     * cancel or error, and the CallbackManager exists only inside this method.
     */
    private static void shareToFacebook(Activity activity, String path) {
        setShareInProgress(true);
        CallbackManager callbackManager = CallbackManager.Factory.create();
        Uri videoFileUri = Uri.fromFile(new File(path));
        ShareVideo shareVideo = new ShareVideo.Builder()
                .setLocalUrl(videoFileUri)
                .build();
        ShareVideoContent content = new ShareVideoContent.Builder()
                .setContentTitle("Made with Vizmato")
                .setContentDescription("Desc :Made with Vizmato")
                .setShareHashtag(new ShareHashtag.Builder().setHashtag("#Vizmato").build())
                .setVideo(shareVideo)
                .build();

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(logTag, "onSuccess: " + result.getPostId() + "," + result);
            }

            @Override
            public void onCancel() {
                Log.d(logTag, "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d(logTag, "onError: " + error);
            }
        });
        ShareDialog.show(activity, content);
    }

    /**
     * Pairs colors[i] with states[i] (selected, not selected, pressed), so colors needs three
     * entries in that order. ColorStateList uses the first spec that matches the view's current
     * state.
     */
    public static ColorStateList createColorStateList(int[] colors) {
        int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{-android.R.attr.state_selected};
        states[2] = new int[]{android.R.attr.state_pressed};
        return new ColorStateList(states, colors);
    }

    /**
     * Reads the saved video count from getVizmatoPrefs, adds one and writes it back asynchronously
     * with apply. A missing value counts as 0, so the first call stores 1.
     */
    public static void incrementSavedVideoCount(Context context) {
        SharedPreferences prefs = Utils.getVizmatoPrefs(context);
        int numOfSavedVideos = prefs.getInt("no_of_videos_saved", 0);
        numOfSavedVideos++;
        prefs.edit().putInt("no_of_videos_saved", numOfSavedVideos).apply();
        Log.i(logTag, "videoSaved: " + numOfSavedVideos);
    }

    /**
     * Asks for permanent focus on the music stream with no listener, so later focus losses are not
     * reported here; the result of the request is not checked.
     */
    public static void requestAudioFocus2(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    /**
     * Uses the first clip's video id from getVideoIdForPath as a playlist id and deletes that
     * playlist row. Returns early when there is no movie, when it is disabled or when it has no
     * clips. If the path is not indexed the id is 0, and an IllegalArgumentException for a
     * rejected URI is caught.
     */
    public static void deleteMovieAudioPlaylist(Context context) {
        Timeline movie = DZDazzleApplication.getMovie();
        if (movie == null || ! movie.isEnabled() || movie.getClipCount() <= 0)
            return;

        int playlistId = getVideoIdForPath(movie.getClipAt(0).getFilePath(), context);
        Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
        if (contentUri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(contentUri, null, null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the temp folder but keeps .nomedia, and deletes subfolders with deleteRecursively.
     * Returns quietly when the app folder or the temp folder is missing. Any exception, including
     * one from a null listing, is caught and printed.
     */
    public static void clearTempDirectory() {
        try {
            File sdDir = new File(Environment.getExternalStorageDirectory(), "Vizmato");
            if (! sdDir.exists())
                return;

            File intermidiate = new File(sdDir, "temp");
            if (! intermidiate.exists())
                return;

            File files[] = intermidiate.listFiles();
            for (File file : files) {
                if (file.getName().equals(".nomedia"))
                    continue;
                else if (file.isDirectory())
                    deleteRecursively(file);
                else
                    file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames the target to its own path plus the current millisecond time before deleting it, and
     * does the same for each file inside, so the original name is released at once even if a later
     * delete fails. Subfolders are handled by recursion, the emptied folder is deleted last, and
     * every exception is swallowed.
     */
    public static void deleteRecursively(File deleteFile) {
        try {
            File to = new File(deleteFile.getAbsolutePath() + System.currentTimeMillis());
            deleteFile.renameTo(to);
            File[] files = to.listFiles();
            if (files != null) {
                for (File child : files) {
                    if (child.isDirectory()) {
                        deleteRecursively(child);
                    } else {
                        File file = new File(child.getAbsolutePath() + System.currentTimeMillis());
                        child.renameTo(file);
                        file.delete();
                    }
                }
            }
            to.delete();
        } catch (Exception ex) {
        }
    }

   

    /**
     * Picks the title string by feature name, ignoring case. The chipmunk and colour features have
     * titles of their own, and any other name gets the referral title. A null name throws.
     */
    public static String getNotificationTitle(Context context, String featureName) {
        Log.d(logTag, "notificationTitle: " + featureName);
        String notificationTitle = "";
        if (featureName.equalsIgnoreCase("Chipmunk Sound FX")) {
            notificationTitle = context.getResources().getString(R.string.chipmunk_notification_title);
        } else if (featureName.equalsIgnoreCase("Colour Visual FX")) {
            notificationTitle = context.getResources().getString(R.string.colors_notification_title);
        } else {
            notificationTitle = context.getResources().getString(R.string.notification_title_for_referral);
        }
        return notificationTitle;
    }

    /**
     * Makes the same choice as getNotificationTitle, with one more case: "Both" gets the message
     * for two unlocked features, and any other name gets the second-install message.
     */
    public static String getNotificationMessage(Context context, String featureName) {
        Log.d(logTag, "notificationMessage: " + featureName);
        String notificationMessage = "";
        if (featureName.equalsIgnoreCase("Chipmunk Sound FX")) {
            notificationMessage = context.getResources().getString(R.string.chipmunk_notification_message);
        } else if (featureName.equalsIgnoreCase("Colour Visual FX")) {
            notificationMessage = context.getResources().getString(R.string.colors_notification_message);
        } else {
            boolean both = featureName.equalsIgnoreCase("Both");
            if (both)
                notificationMessage = context.getResources().getString(R.string.notification_when_two_are_unlocked);
            else
                notificationMessage = context.getResources().getString(R.string.notification_message_for_2nd_install);
        }
        return notificationMessage;
    }

    /**
     * A store image's address: the cloud path saved with the store data, then the image name.
     */
    public static String getStoreImageUrl(String imageName, Context context) {
        String cloudPath = DazzlePrefs.getInstance(context).getCloudPath();
        return (cloudPath != null ? cloudPath : "") + imageName;
    }

    /**
     * Joins the cloud base, the recommended thumbnail path and presetPath with no separator in
     * between, so presetPath must carry its own leading slash if one is needed.
     */
    public static String buildFilePath(Context context, String presetPath) {
        String path = DazzlePrefs.getInstance(context).getCloudfront()
                + DazzlePrefs.getInstance(context).getThumbnailPathRecommended()
                + presetPath;
        return path;
    }

    /**
     * Keeps its counter under "gif_number" but uses the same file name prefix as videos.
     */
    public static File createGifFile(Context context)
    {
        return createNumberedFile(context, ".gif", "gif_number");
    }

    public static File createVideoFile(Context context)
    {
       return createNumberedFile(context, ".mp4", "video_number");
    }

    /**
     * Picks the next free numbered name in the app folder. It adds one to the counter stored under
     * preferenceValue and keeps adding while a file with that name exists. With a stored 4 and an
     * existing file numbered 5, it returns number 6 and stores 6. Only the counter is advanced;
     * the file itself is not created.
     */
    public static File createNumberedFile(Context context, String extension, String preferenceValue) {
        SharedPreferences prefs = context.getSharedPreferences("stryke_prefs",
                Context.MODE_PRIVATE);
        Integer storedValue = prefs.getInt(preferenceValue, 0);
        storedValue = storedValue + 1;
        File sdDir = new File(Environment
                .getExternalStorageDirectory(), "Vizmato");
        if (!sdDir.exists()) {
            sdDir.mkdir();
        }

        String filename = "Vizmato_Video_" + storedValue + extension;
        File toSaveFile = new File(sdDir.getAbsolutePath(), filename);
        while (toSaveFile.exists()) {
            storedValue++;
            filename = "Vizmato_Video_" + storedValue + extension;
            toSaveFile = new File(sdDir.getAbsolutePath(), filename);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(preferenceValue, storedValue);
        editor.apply();

        return new File(sdDir.getAbsolutePath(), filename);
    }

    /**
     * Fills listView with the apps that accept the file and handles a tap on one. The stream URI
     * comes from the video index, or from the image index for a GIF, and may be null when the file
     * is not indexed yet. The same Intent is reused for every tap, so extras and flags set for one
     * app stay on it for the next unless overwritten.
     */
    public static void showShareChooser(RecyclerView listView, final Activity activity, final String path) {
        setShareInProgress(false);
        Uri uri = getVideoUri(activity, path);
        final PackageManager pm = activity.getPackageManager();
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (isGif(path)) {
            uri = getImageUriForPath(path, activity);
            shareIntent.setType("image/gif");
        } else {
            shareIntent.setType("video/*");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "share");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lists only apps with activities that accept ACTION_SEND for this MIME type;
        // ShareTargetComparator decides their order.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        Collections.sort(resInfo, new ShareTargetComparator(pm));
        ShareAppsAdapter.ShareAppListener shareAppListener = new ShareAppsAdapter.ShareAppListener() {
            @Override
            public void onSelectingApp(ResolveInfo info, String type) {
                // The package label is needed only for analytics. If the package cannot be found,
                // appInfo stays null and the share is logged as "(unknown)".
                ActivityInfo ai = info.activityInfo;
                PackageManager packMan = activity.getPackageManager();
                ComponentName name = new ComponentName(ai.applicationInfo.packageName, ai.name);
                ApplicationInfo appInfo = null;
                try {
                    appInfo = packMan.getApplicationInfo(name.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                }

                // The Facebook dialog is used only when ShareHelper allows it and the tapped
                // package is a Facebook one. Every other app gets the prepared Intent aimed at its
                // exact component.
                if (ShareHelper.canShowShareDialog() && ShareHelper.isFacebookPackage(info.activityInfo.packageName)) {
                    shareToFacebook(activity, path);
                } else {
                    // Below Lollipop the older task-reset flag is added; from Lollipop on, the
                    // target opens as a separate document in the recents list.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    else
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                    shareIntent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareText(activity, info.activityInfo.packageName));

                    // For most apps the share text goes into EXTRA_TEXT. For a package that
                    // ShareHelper.isYouTubePackage accepts, the title is replaced with
                    // getShareTitle and the text goes into EXTRA_SUBJECT.
                    if (! ShareHelper.isYouTubePackage(info.activityInfo.packageName))
                        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(activity, info.activityInfo.packageName));
                    else {
                        shareIntent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareTitle(activity));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareHelper.getShareText(activity, info.activityInfo.packageName));
                    }

                    shareIntent.setComponent(name);
                    activity.startActivity(shareIntent);
                }
                // Reads the duration from the type string the adapter passes in and truncates it
                // to whole seconds before logging.
                long videoTime = EffectsPlayer.getDurationUs(type) / 1000000;
                String videoApp = "(unknown)";
                if (appInfo != null)
                    videoApp = String.valueOf(packMan.getApplicationLabel(appInfo));
                Analytics.from(activity.getApplicationContext()).logVideoShare(videoApp, videoTime, "My Videos");
            }
        };
        ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(pm, resInfo, path, shareAppListener);
        listView.setAdapter(shareAppsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        listView.setItemAnimator(itemAnimator);

        // This listener never intercepts, so every touch is left to the item views.
        RecyclerView.OnItemTouchListener onClickListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        listView.addOnItemTouchListener(onClickListener);
    }


    /**
     * Shows the same chooser in a full-width dialog anchored to the bottom, with a transparent
     * background. It closes on a tap outside or on back, and it closes itself before any app is
     * launched. Unlike showShareChooser, it always adds FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET, sets
     * the component before the extras and logs the duration of path itself.
     */
    public static void showCustomShareChooser(final Activity activity, final String path) {
        setShareInProgress(false);
        Uri uri = getVideoUri(activity, path);

        final Dialog dlg = new Dialog(activity, R.style.Theme_Dialog);
        // requestWindowFeature must run before setContentView, so the title is removed before the
        // layout is set.
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        WindowManager.LayoutParams wmlp = dlg.getWindow().getAttributes();
        wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dlg.getWindow().setAttributes(wmlp);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(R.layout.library_share);
        dlg.setCancelable(true);

        // The RecyclerView comes from the library_share layout, so it can be found only after
        // setContentView.
        RecyclerView listView = (RecyclerView) dlg.findViewById(R.id.listView1);

        final PackageManager pm = activity.getPackageManager();
        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (isGif(path)) {
            shareIntent.setType("image/gif");
            uri = getImageUriForPath(path, activity);
        } else {
            shareIntent.setType("video/*");
        }
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "share");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        Log.d("customshare", "showCustomShareChooser: "+resInfo.size());
        Collections.sort(resInfo, new ShareTargetComparator(pm));

        ShareAppsAdapter.ShareAppListener shareAppListener = new ShareAppsAdapter.ShareAppListener() {
            @Override
            public void onSelectingApp(ResolveInfo info, String type) {
                // Hides and dismisses the dialog before launching, so it is gone when the target
                // app or the Facebook dialog appears.
                dlg.hide();
                dlg.dismiss();

                ActivityInfo ai = info.activityInfo;
                PackageManager packMan = activity.getPackageManager();
                ComponentName name = new ComponentName(ai.applicationInfo.packageName, ai.name);
                ApplicationInfo appInfo = null;
                try {
                    appInfo = packMan.getApplicationInfo(name.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                }
                if (ShareHelper.isFacebookPackage(info.activityInfo.packageName) && ShareHelper.canShowShareDialog()) {
                    shareToFacebook(activity, path);
                } else {
                    shareIntent.setComponent(name);
                    shareIntent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareText(activity, info.activityInfo.packageName));

                    if (! ShareHelper.isYouTubePackage(info.activityInfo.packageName))
                        shareIntent.putExtra(Intent.EXTRA_TEXT, ShareHelper.getShareText(activity, info.activityInfo.packageName));
                    else {
                        shareIntent.putExtra(Intent.EXTRA_TITLE, ShareHelper.getShareTitle(activity));
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, ShareHelper.getShareText(activity, info.activityInfo.packageName));
                    }

                    activity.startActivity(shareIntent);
                }
                long videoTime = EffectsPlayer.getDurationUs(path) / 1000000;
                String videoApp = "(unknown)";
                if (appInfo != null)
                    videoApp = String.valueOf(packMan.getApplicationLabel(appInfo));
                Analytics.from(activity).logVideoShare(videoApp, videoTime, "My Videos");
            }
        };
        ShareAppsAdapter shareAppsAdapter = new ShareAppsAdapter(pm, resInfo, path, shareAppListener);
        listView.setAdapter(shareAppsAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        listView.setItemAnimator(itemAnimator);
        RecyclerView.OnItemTouchListener onClickListener = new RecyclerView.OnItemTouchListener() {
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                return false;
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        };
        listView.addOnItemTouchListener(onClickListener);
        // Shown only after the adapter and layout manager are in place, so the list appears
        // already filled.
        dlg.show();
    }
}
