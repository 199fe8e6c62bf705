/*
 * Produces a thumbnail bitmap for a media item on a background thread and delivers it to a
 * callback together with the path and a caller-supplied position. doInBackground handles three
 * cases. A drawable resource is decoded directly, and a GIF is decoded from its path. Any other
 * item is first looked for as a cached JPEG named after the media id, in a directory chosen by the
 * HD and image flags, and is otherwise generated from the image or video and written to that same
 * cache. useHDThumbnail and setThumbnailSize must be called before the task executes, because
 * doInBackground reads the fields they set.
 */
package com.obnevex.vizmato.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DZThumbnailFetcher extends AsyncTask<String, Void, Bitmap> {

    /**
     * Upper bound for setThumbnailSize. It is also the size at which a non-HD video uses the plain
     * generated frame, with no extra square crop.
     */
    static final int DEFAULT_THUMBNAIL_SIZE = 512;
    private static final String TAG = "DZThumbnailFetcher";
    private static final boolean VERBOSE = false;
    boolean isImage;
    private int mMediaId;
    private String mMediaPath;
    private boolean isDrawable;
    private IImageReceiverCallback mCallback;
    private boolean mUseHDThumbnail;
    private int mThumbnailPosition;
    private int mThumbnailSize;

    DZThumbnailFetcher(IImageReceiverCallback callback, int mediaId) {
        isDrawable = false;
        mUseHDThumbnail = false;
        isImage = false;
        mThumbnailPosition = 0;
        mThumbnailSize = DEFAULT_THUMBNAIL_SIZE;
        init(callback, mediaId);
        isDrawable = false;
    }

    DZThumbnailFetcher(IImageReceiverCallback callback, int mediaId, boolean isDrawable) {
        this.isDrawable = false;
        mUseHDThumbnail = false;
        isImage = false;
        mThumbnailPosition = 0;
        mThumbnailSize = DEFAULT_THUMBNAIL_SIZE;
        init(callback, mediaId);
        this.isDrawable = isDrawable;
    }

    /**
     * Worked example: a 4000x3000 image with a 512x512 request gives halves of 2000 and 1500. The
     * factor doubles from 1 to 2 to 4, and stops because 1500/4 = 375 is below 512. The result is
     * 4, so the image decodes at about 1000x750. An image already within the request returns 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int heightRatio;
        int widthRatio;
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Largest power of two that keeps both dimensions at or above the requested size
            while (true) {
                heightRatio = halfHeight / inSampleSize;
                widthRatio = halfWidth / inSampleSize;
                if (heightRatio < reqHeight || widthRatio < reqWidth) {
                    break;
                }
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The directory choice here must match the lookup in doInBackground, or cached files would
     * never be found: HD uses directory 1, otherwise directory 2, and isImage overrides both with
     * directory 3. Any stale file is deleted and the bitmap is written as JPEG at quality 100. A
     * write error is only printed, so the caller still returns the bitmap.
     */
    private void createDirectoryAndSaveFile(Bitmap bitmap, String fileName) {
        File directory = mUseHDThumbnail ? Utils.getVideoThumbnailDirectory(1) : Utils.getVideoThumbnailDirectory(2);
        if (isImage) {
            directory = Utils.getVideoThumbnailDirectory(3);
        }
        if (!directory.exists()) {
            directory.mkdirs();
        }
        File file = new File(directory, fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes in two passes. The first pass reads only the bounds to pick a sample size. The
     * second decodes the subsampled pixels, which are then rotated upright from the EXIF
     * orientation.
     */
    private Bitmap getImageBitmap(String path) {
        int rotate = 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, mThumbnailSize, mThumbnailSize);
        options.inJustDecodeBounds = false;
        Bitmap originalImage = BitmapFactory.decodeFile(path, options);
        String orientation = null;
        try {
            // A missing or unreadable EXIF block leaves orientation null, which is treated as 1
            // (no rotation).
            orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
        }
        int orientationDegree = orientation != null ? Integer.parseInt(orientation) : 1;
        // Only orientation values 8, 3 and 6 rotate, by 270, 180 and 90 degrees. Mirrored or
        // unknown values fall through with rotate 0.
        if (orientationDegree == 8) {
            rotate = 270;
        } else if (orientationDegree == 3) {
            rotate = 180;
        } else if (orientationDegree == 6) {
            rotate = 90;
        }
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate((float) rotate);
        // createBitmap may return the source itself when no transform is needed. After recycling
        // rotatedBMP, originalImage may therefore already be recycled, which is why the isRecycled
        // check below is there.
        Bitmap rotatedBMP = Bitmap.createBitmap(originalImage, 0, 0, width, height, mtx, true);
        Bitmap result = rotatedBMP.copy(Bitmap.Config.RGB_565, false);
        rotatedBMP.recycle();
        if (!originalImage.isRecycled()) {
            originalImage.recycle();
        }
        return result;
    }

    /**
     * Values outside 1..512 are ignored and the previous size is kept.
     */
    void setThumbnailSize(int thumbnailSize) {
        if (thumbnailSize > 0 && thumbnailSize <= DEFAULT_THUMBNAIL_SIZE) {
            mThumbnailSize = thumbnailSize;
        }
    }

    private void init(IImageReceiverCallback callback, int mediaId) {
        mCallback = callback;
        mMediaId = mediaId;
    }

    void useHDThumbnail(boolean useHDThumbnail) {
        mUseHDThumbnail = useHDThumbnail;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bmp = null;
        // params[0] is the media path. params[1] is an optional position; if it is missing or not
        // a number, the parse failure is swallowed and the position stays 0.
        mMediaPath = params[0];
        try {
            mThumbnailPosition = Integer.parseInt(params[1]);
        } catch (Exception e) {
        }
        if (isDrawable) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bitmap = BitmapFactory.decodeResource(DZDazzleApplication.getAppContext().getResources(), mMediaId, options);
            // For a resource, the callback receives the resource id as text in place of a path.
            mMediaPath = String.valueOf(mMediaId);
            return bitmap;
        }
        try {
            File file;
            // A media id of -1 skips the cache and goes straight to the fallback generation below.
            if (mMediaId != -1) {
                if (mMediaPath.endsWith(".gif")) {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inPreferredConfig = Bitmap.Config.RGB_565;
                    bmp = BitmapFactory.decodeFile(mMediaPath, options2);
                } else {
                    if (mUseHDThumbnail) {
                        file = new File(Utils.getVideoThumbnailDirectory(1), String.valueOf(mMediaId));
                    } else {
                        file = new File(Utils.getVideoThumbnailDirectory(2), String.valueOf(mMediaId));
                    }
                    if (isImage) {
                        file = new File(Utils.getVideoThumbnailDirectory(3), String.valueOf(mMediaId));
                    }
                    if (file.exists()) {
                        BitmapFactory.Options options3 = new BitmapFactory.Options();
                        options3.inPreferredConfig = Bitmap.Config.RGB_565;
                        bmp = BitmapFactory.decodeFile(file.getPath(), options3);
                    } else {
                        if (isImage) {
                            bmp = getImageBitmap(params[0]);
                        } else if (this.mUseHDThumbnail) {
                            bmp = ThumbnailUtils.createVideoThumbnail(params[0], 2);
                        } else if (mThumbnailSize != DEFAULT_THUMBNAIL_SIZE) {
                            bmp = ThumbnailUtils.createVideoThumbnail(params[0], 2);
                            bmp = ThumbnailUtils.extractThumbnail(bmp, mThumbnailSize, mThumbnailSize, 2);
                        } else {
                            bmp = ThumbnailUtils.createVideoThumbnail(params[0], 1);
                        }
                        if (bmp != null) {
                            createDirectoryAndSaveFile(bmp, String.valueOf(mMediaId));
                        }
                    }
                }
            }
            // Second attempt, reached when the cache or generation gave null or the id was -1. An
            // HD video with no result stays null here.
            if (bmp != null) {
                return bmp;
            }
            if (isImage) {
                bmp = getImageBitmap(params[0]);
            } else if (!mUseHDThumbnail) {
                bmp = ThumbnailUtils.createVideoThumbnail(params[0], 1);
            }
            if (bmp != null) {
                createDirectoryAndSaveFile(bmp, String.valueOf(mMediaId));
            }
            return bmp;
        } catch (Exception e2) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // Runs on the UI thread. The callback reference is dropped after its single delivery.
        mCallback.onThumbnailReceived(result, mMediaPath, mThumbnailPosition);
        mCallback = null;
    }

    public interface IImageReceiverCallback {
        void onThumbnailReceived(Bitmap bitmap, String mediaPath, int position);
    }
}
