/*
 * Builds a VZPhotoDescription for one image file. The instance path decodes a downsampled copy,
 * turns it upright from its EXIF orientation, scales it to fit mRect and writes it as a PNG into
 * the thumbnail directory. The static path only reads the stored dimensions and reuses the
 * original file as the preview. Both paths keep the original path in mLocation and swallow decode
 * errors, returning a partly filled description. mRect and mMediaLocation come from the
 * constructor, and fitPreviewToRect and setMediaLocation can replace them before the next build
 * call.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

class VZPhotoDescriptionBuilder extends VZMediaDescriptionBuilder {
    private static final String TAG = "VZPhotoDescriptionBuilder";

    private static final boolean VERBOSE = false;

    private Rect mRect;
    private String mMediaLocation;

    VZPhotoDescriptionBuilder(VZThumbnailProperty vzThumbnailProperty, Rect previewRect, String mediaLocation) {
        super(vzThumbnailProperty);
        this.mRect = previewRect;
        this.mMediaLocation = mediaLocation;
    }

    /*
     Rotating photo to portrait according to the exif data of photo.
    */
    private Bitmap getRotatedBitmap(Bitmap source){

        // A missing orientation tag yields ORIENTATION_NORMAL and a failed EXIF read leaves 0;
        // exifToDegrees maps both to 0 degrees, so no turn is applied.
        int rotation = 0;
        try {
            ExifInterface exif = new ExifInterface(mMediaLocation);
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(exifToDegrees(rotation));
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void fitPreviewToRect(Rect dstRect) {
        this.mRect= dstRect;
    }

    public VZPhotoDescription getVZPhotoDescription() {


        VZPhotoDescription photo = new VZPhotoDescription();
        //always update the photo original path if possible
        photo.mLocation = mMediaLocation;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(mMediaLocation, options);
            // The bounds-only decode fills outWidth and outHeight, so the sample size is chosen
            // before any pixels load; for example, a 6000x4000 photo gets inSampleSize 4 and
            // decodes at 1500x1000.
            options.inSampleSize = VZThumbnailCreator.calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            Bitmap res = BitmapFactory.decodeFile(mMediaLocation, options);

            // Multiplying back gives an approximate full size from the sampled bitmap, so
            // 1500x1000 times 4 gives 6000x4000; these are the stored dimensions before the EXIF
            // turn.
            photo.mHeight = res.getHeight() * options.inSampleSize;
            photo.mWidth = res.getWidth() * options.inSampleSize;

            Bitmap bitmap = getRotatedBitmap(res);

            Bitmap cropped = VZThumbnailCreator.cropThumbnail(bitmap, mRect);
            // The preview path is assigned before the size reads and the PNG write, so any later
            // failure leaves it set. The fallback below only covers exceptions thrown before this
            // line, such as a null decode result.
            photo.mPreviewLocation = mThumbnailProperty.THUMBNAIL_DIRECTORY + System.currentTimeMillis() + ".png";
            photo.mPreviewWidth = cropped.getWidth();
            photo.mPreviewHeight = cropped.getHeight();
            FileOutputStream ostream = null;
            try {
                VZIoHelper.createDirectoryIfNotExists(mThumbnailProperty.THUMBNAIL_DIRECTORY);
                ostream = new FileOutputStream(photo.mPreviewLocation);
                cropped.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            }catch(Exception e){
                e.printStackTrace();
            }
            finally{
                try{
                    if(ostream != null)
                        ostream.close();
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
            }
            cropped.recycle();
            bitmap.recycle();
            res.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            //nothing to do
        }
        // A null preview path here means decoding or rotating threw, so the original file serves
        // as its own preview, and the preview sizes keep their defaults.
        if (photo.mPreviewLocation == null) {
            photo.mPreviewLocation = photo.mLocation; //fallback
        }
        return photo;
    }

    @Override
    public void setMediaLocation(String mediaPath) {
        this.mMediaLocation = mediaPath;
    }

    /**
     * Decodes the whole file without sampling or EXIF rotation, so the size is the stored one, and
     * the preview fields simply mirror the original path and size.
     */
    static VZPhotoDescription getVZPhotoDescription(String mMediaLocation) {
        VZPhotoDescription photo = new VZPhotoDescription();
        //always update the photo original path if possible
        photo.mLocation = mMediaLocation;
        photo.mPreviewLocation = mMediaLocation;

        try {
            Bitmap res = BitmapFactory.decodeFile(mMediaLocation);
            photo.mHeight = res.getHeight();
            photo.mWidth = res.getWidth();
            photo.mPreviewHeight = photo.mHeight;
            photo.mPreviewWidth = photo.mWidth;
            if (res != null) {
                res.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return photo;
    }

    /**
     * Only the three pure rotation values map to degrees; every other orientation, including the
     * mirrored ones, gives 0.
     */
    private static float exifToDegrees(int exifOrientation){
        if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_90)
            return 90;
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_180)
            return 180;
        else if(exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
            return 270;
        return 0;
    }
}
