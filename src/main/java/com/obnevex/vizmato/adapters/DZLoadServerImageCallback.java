/*
 * Receives a loaded server image with its file path, or an error code.
 */
package com.obnevex.vizmato.adapters;

import android.graphics.Bitmap;

public interface DZLoadServerImageCallback {
    void onError(int errorCode);
    void onImageLoaded(Bitmap bitmap, String filepath);

}
