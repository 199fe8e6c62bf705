/*
 * Sizes and orients bitmaps for thumbnails. The sample-size helpers pick a power-of-two
 * downsampling factor from a bounds-only decode, and loadBitmap decodes with that factor and turns
 * the result upright from its EXIF tag. cropThumbnail scales a bitmap to the largest
 * aspect-preserving size inside a target rectangle, which getActualRect and AspectFitSize compute.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class VZThumbnailCreator {

    private final static String TAG = "VZThumbnailCreator";
    private final static boolean VERBOSE = true;

    /**
     * Mutates and returns sourceSize: both sides are scaled by the smaller of the two target
     * ratios, then floored, so 4000x3000 into 400x400 uses scale 0.1 and gives 400x300.
     */
    private static PointF AspectFitSize(PointF sourceSize, PointF targetSize){
        float scale = Math.min(targetSize.x/sourceSize.x , targetSize.y/sourceSize.y);
        if(VERBOSE)Log.d(TAG,"AspectFitSize:newScale "+scale);
        sourceSize.x *=scale;
        sourceSize.y *=scale;
        sourceSize.x = (float)Math.floor(sourceSize.x);
        sourceSize.y = (float)Math.floor(sourceSize.y);
        return sourceSize;
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // reqWidth and reqHeight only decide whether to downsample at all. The loop doubles while
        // both halved sides still reach 1280, so 6000x4000 stops at 2 because 2000/2 is below
        // 1280.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= 1280&& (halfWidth / inSampleSize) >= 1280) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    /**
     * Scales the whole bitmap to the fitted size without removing any pixels. Any exception
     * returns null, such as a null source or a zero-size target that makes the width 0.
     */
    static Bitmap cropThumbnail(Bitmap source, Rect targetRect){
        Bitmap result = null;
        try {
            Rect sourceRect = new Rect(0, 0, source.getWidth(), source.getHeight());
            Rect actualRect = getActualRect(sourceRect, targetRect);
            result = Bitmap.createScaledBitmap(source, actualRect.width(), actualRect.height(), false);
        }catch (Exception e){

        }
        return result;
    }

    private static Rect getActualRect(Rect sourceRect, Rect targetRect){
        PointF fit = AspectFitSize(new PointF(sourceRect.width(), sourceRect.height()), new PointF(targetRect.width(), targetRect.height()));
        fit.x = (float)Math.floor(fit.x);
        fit.y = (float)Math.floor(fit.y);

        // Centres the fitted size in the target: 400x300 inside 400x400 gives left 0, top 50,
        // right 400 and bottom 350. cropThumbnail uses only its width and height.
        Rect actualRect = new Rect(0, 0, 0, 0);
        actualRect.left = (int)((targetRect.width() - fit.x)/2);
        actualRect.top = (int)((targetRect.height() - fit.y)/2);
        actualRect.right = actualRect.left + (int)fit.x;
        actualRect.bottom = actualRect.top + (int)fit.y;
        return actualRect;
    }


   static int calculateInSampleSize(
            BitmapFactory.Options options) {

        final int MAX_SIZE = 1280;

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Either side is enough to keep doubling, so 6000x4000 halves to 3000x2000, doubles to 2
        // and then 4, and decodes at 1500x1000.
        if (height > MAX_SIZE || width > MAX_SIZE) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double inSampleSize until both halved dimensions fall below MAX_SIZE.
            while ((halfHeight / inSampleSize) >= MAX_SIZE
                    || (halfWidth / inSampleSize) >= MAX_SIZE) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap loadBitmap(String mediaPath, int reqWidth, int reqHeight) {
        Bitmap result = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass fills outWidth and outHeight without allocating pixels; calculateInSampleSize
        // reads them.
        BitmapFactory.decodeFile(mediaPath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap mBitmap = BitmapFactory.decodeFile(mediaPath, options);

        String orientation = null;
        try {
            ExifInterface exif = new ExifInterface(mediaPath);
            orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only the three pure rotation values turn the image; a missing tag or a failed EXIF read
        // leaves 0.
        int degrees = 0;
        if(orientation != null){
            int exifOrientation = Integer.parseInt(orientation);
            if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
                degrees = 90;
            else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
                degrees = 180;
            else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
                degrees = 270;
        }

        // If the rotated copy cannot be made, for example because decoding returned null, the
        // unrotated (possibly null) bitmap is returned instead.
        if(degrees != 0) {
            try {
                Matrix matrix = new Matrix();
                matrix.postRotate(degrees);
                Bitmap resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
                result = resizedBitmap;
            }catch (Exception e){
                result = mBitmap;
            }

        }else
            result = mBitmap;
        return result;
    }
}
