/*
 * Builds a VZVideoDescription for one video file. updateVideoDescription first reads the size,
 * duration and a frame at the description's start time through ThumbnailGenerator. On any
 * exception or a null frame, updateThumbnailFallback repeats those reads with
 * MediaMetadataRetriever. The frame is then scaled to fit mRect and written as a PNG, named by the
 * current time, into the thumbnail directory, and its size becomes the preview size.
 * getVZVideoDescription runs this on a new description and returns null when no preview was kept.
 */
package com.obnevex.cinema.mediaDescriptor;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.obnevex.cinema.mediaprocess.ThumbnailGenerator;

import java.io.FileOutputStream;
import java.io.IOException;

class VZVideoDescriptionBuilder extends VZMediaDescriptionBuilder {
    private String mMediaLocation;
    private Rect mRect;

    VZVideoDescriptionBuilder(VZThumbnailProperty iVZThumbnailProperty, Rect previewRect, String mediaLocation) {
        super(iVZThumbnailProperty);
        this.mMediaLocation = mediaLocation;
        this.mRect = previewRect;
    }

    //****************** PRIVATE METHOD *****************

    /*
 Get A bitmap of video and store it to local directory
*/
    private String getPrviewBitmap(String videoPath){
        // Returns the written PNG path, or null when opening the source, grabbing the frame at
        // time 0, scaling or writing fails. A write failure is rethrown so the outer catch clears
        // the path.
        String path=null;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoPath);
            Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime(0);
            //scale the frame to fit the preview rect
            Bitmap scaledBitmap = VZThumbnailCreator.cropThumbnail(bitmap,mRect);
            path = mThumbnailProperty.THUMBNAIL_DIRECTORY + String.valueOf(System.currentTimeMillis()) + ".png";
            FileOutputStream ostream = null;
            try {
                VZIoHelper.createDirectoryIfNotExists(mThumbnailProperty.THUMBNAIL_DIRECTORY);
                ostream = new FileOutputStream(path);
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            }catch (Exception e) {
                e.printStackTrace();
                throw new IllegalArgumentException("invalid pic");
            }
            finally{
                try{
                    if(ostream != null)
                        ostream.close();
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
            }
            scaledBitmap.recycle();
            bitmap.recycle();
        }catch (Exception exception){
            exception.printStackTrace();
            path = null;
        }
        return path;
    }

    /**
     * A missing key makes extractMetadata return null, and Integer.parseInt(null) throws
     * NumberFormatException, so absent properties read as 0.
     */
    private static int getVideoProperty(MediaMetadataRetriever mmr, int metadataKey) {
        try {
            return Integer.parseInt(mmr.extractMetadata(metadataKey));
        }catch (NumberFormatException e){
            e.printStackTrace();
            return 0;
        }
    }

    private Bitmap updateThumbnailFallback(VZVideoDescription video) {
        Bitmap originalBitmap = null;
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(mMediaLocation);
            int videoHeight = getVideoProperty(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            int videoWidth = getVideoProperty(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int rotation = getVideoProperty(mediaMetadataRetriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Sizes are swapped for quarter turns so they describe the picture as shown; for
            // example, 1920x1080 with rotation 90 becomes width 1080 and height 1920.
            if(rotation == 90 || rotation == 270){
                video.mWidth = videoHeight;
                video.mHeight = videoWidth;
            }else {
                video.mWidth = videoWidth;
                video.mHeight = videoHeight;
            }

            try {
                // Metadata duration is in milliseconds and is stored as is. For example, 12500
                // stays 12500.
                video.mDuration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (NumberFormatException e) {
                // A missing duration also lands here, because Long.parseLong(null) throws
                // NumberFormatException.
                video.mDuration = 0;
                e.printStackTrace();
            }
            // Uses the same start time as the ThumbnailGenerator path, so both routes grab the
            // same moment of the clip.
            long timeProvided = video.getVideoStartTime();
            originalBitmap = mediaMetadataRetriever.getFrameAtTime(timeProvided);
            mediaMetadataRetriever.release();
            return originalBitmap;
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public void fitPreviewToRect(Rect dstRect) {
        this.mRect = dstRect;
    }

    VZVideoDescription getVZVideoDescription(){
        VZVideoDescription videoDescription = new VZVideoDescription();
        updateVideoDescription(videoDescription);

        // A null result means no preview path is kept, i.e. building or writing the PNG
        // failed.
        return (videoDescription.mPreviewLocation == null) ? null : videoDescription;
    }


    @Override
    public void setMediaLocation(String mediaPath) {
        this.mMediaLocation=mediaPath;
    }

    void updateVideoDescription(VZVideoDescription videoDescription){
        //always update the media path when call this method

        Bitmap originalBitmap = null;
        // mLocation is set first, so even a description whose preview fails still names its source
        // file.
        videoDescription.mLocation = mMediaLocation;
        /*
         * Read the video properties with ThumbnailGenerator; fall back to MediaMetadataRetriever on failure.
         */
        try {
            ThumbnailGenerator mediaMetadataRetriever = new ThumbnailGenerator();
            mediaMetadataRetriever.setupCodec(mMediaLocation);
            videoDescription.mWidth = mediaMetadataRetriever.getVideoWidth();
            videoDescription.mHeight = mediaMetadataRetriever.getVideoHeight();
            // Milliseconds: the track's microseconds divided by 1000. For example, 12,500,000
            // becomes 12500.
            videoDescription.mDuration = mediaMetadataRetriever.getVideoDuration();
            long timeProvided = videoDescription.getVideoStartTime();
            originalBitmap = mediaMetadataRetriever.extractFrames(timeProvided);
            mediaMetadataRetriever.release();
            // A null frame is turned into an exception so it takes the same fallback route as a
            // codec failure. The fallback then overwrites the width, height and duration read
            // above.
            if(originalBitmap == null) // fall back when no frame was decoded
                throw new NullPointerException("Null thumbnail");
        }catch (Exception e){
            originalBitmap = updateThumbnailFallback(videoDescription);
        }

        try {
            // With a null frame, cropThumbnail returns null and the compress call throws inside
            // the inner try, which rethrows as IllegalArgumentException; the outer catch then
            // clears the preview path.
            Bitmap scaledBitmap = VZThumbnailCreator.cropThumbnail(originalBitmap,mRect);
            videoDescription.mPreviewLocation = mThumbnailProperty.THUMBNAIL_DIRECTORY + String.valueOf(System.currentTimeMillis()) + ".png";
            FileOutputStream ostream = null;
            try {
                VZIoHelper.createDirectoryIfNotExists(mThumbnailProperty.THUMBNAIL_DIRECTORY);
                ostream = new FileOutputStream(videoDescription.mPreviewLocation);
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            }catch (Exception e) {
                e.printStackTrace();
                throw new IllegalArgumentException("invalid pic");
            }
            finally{
                try{
                    if(ostream != null)
                        ostream.close();
                }catch(IOException ioe){
                    ioe.printStackTrace();
                }
            }
            // The preview size comes from the scaled bitmap, so it equals the aspect-fit size; for
            // example, a 1280x720 frame in a 320x320 rect uses scale 0.25 and gives 320x180.
            videoDescription.mPreviewHeight=scaledBitmap.getHeight();
            videoDescription.mPreviewWidth=scaledBitmap.getWidth();
            scaledBitmap.recycle();
            if(originalBitmap != null)
                originalBitmap.recycle();
        }catch (Exception e){
            e.printStackTrace();
            // Clearing the path is the failure signal that getVZVideoDescription turns into a null
            // result.
            videoDescription.mPreviewLocation = null;
        }
    }

}
