/*
 * Extends DZLoadServerImageTask only to choose whether the cache is used and to route results. The
 * constructor installs a listener that forwards each image or failure to the BitmapCallback set
 * later through setCallback.
 */
package com.obnevex.vizmato.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.obnevex.vizmato.adapters.BitmapCallback;
import com.obnevex.vizmato.adapters.DZLoadServerImageCallback;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;

/**
 * Downloads a server image for ThumbnailManager and hands it to a BitmapCallback with its URL; a
 * failure hands on null. With lazyLoad a copy cached on disk is used when there is one; without
 * it the image is fetched again. The download and the disk cache are DZLoadServerImageTask's.
 */
public class ServerImageLoadTask extends DZLoadServerImageTask {
    private final boolean mLazyLoad;
    private BitmapCallback mCallback;
    /**
     * Saved in doInBackground so that onError, which gets only an error code, can still report
     * which URL failed.
     */
    private String mRequestedUrl;

    public ServerImageLoadTask(Context context, boolean lazyLoad) {
        super(context);
        mLazyLoad = lazyLoad;
        setmListener(new DZLoadServerImageCallback() {
            @Override
            public void onImageLoaded(Bitmap bitmap, String url) {
                // With no callback set, the result is dropped.
                if (mCallback != null)
                    mCallback.onBitmapReady(bitmap, url);
            }

            @Override
            public void onError(int errorCode) {
                if (mCallback != null)
                    mCallback.onBitmapReady(null, mRequestedUrl);
            }
        });
    }

    public void setCallback(BitmapCallback callback) {
        mCallback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        mRequestedUrl = strings[0];
        // Deletes the cached file so that the parent finds no copy and downloads again; the file
        // name is the URL's last path part, e.g. a.png for a URL ending in /img/a.png.
        if (!mLazyLoad && mRequestedUrl != null) {
            File cached = new File(Utils.getVideoThumbnailDirectory(2),
                    mRequestedUrl.substring(mRequestedUrl.lastIndexOf("/") + 1));
            if (cached.exists())
                cached.delete();
        }
        return super.doInBackground(strings);
    }
}
