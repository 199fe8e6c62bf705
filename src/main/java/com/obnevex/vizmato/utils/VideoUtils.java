package com.obnevex.vizmato.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class VideoUtils {
    /**
     * Removes the entry from the media content provider, then the file itself. Every failure is
     * ignored.
     */
    public static void deleteVideoAtPath(String path, Context context){
        try {
            Uri videoUri = null;
            // Gifs are looked up as images in the content provider.
            if (Utils.isGif(path)) {
                // GIFs are looked up as images, and the lookup may yield null, so the provider
                // delete is skipped.
                videoUri = Utils.getImageUriForPath(path, context);
            } else {
                // Look up the video in the content provider, then delete it there and from the file system
                int id = Utils.getVideoIdForPath(path, context);
                videoUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
            }
            // Delete video from the content provider
            if (videoUri != null) {
                context.getContentResolver().delete(videoUri, null, null);
            }
        } catch(Exception ex) {
        }
        // Delete video from file system
        try {
            File file = new File(path);
            file.delete();
        } catch(Exception ex) {
        }
    }
}
