/*
 * Removes a media file from the MediaStore and then from disk. GIF paths use an image URI; other
 * paths use a video id appended to the external video URI. Each step swallows its own exceptions,
 * so the file is still deleted when the resolver step fails.
 */
package com.obnevex.vizmato.utils;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class MediaFileDeleter {
    public static void deleteMediaFile(String mediaPath, Context context) {
        try {
            Uri mediaUri;
            if (Utils.isGif(mediaPath)) {
                mediaUri = Utils.getImageUriForPath(mediaPath, context);
            } else {
                int mediaId = Utils.getVideoIdForPath(mediaPath, context);
                mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
            }
            if (mediaUri != null)
                context.getContentResolver().delete(mediaUri, null, null);
        } catch (Exception e) {
        }

        try {
            File originalFile = new File(mediaPath);
            originalFile.delete();
        } catch (Exception e) {
        }
    }
}
