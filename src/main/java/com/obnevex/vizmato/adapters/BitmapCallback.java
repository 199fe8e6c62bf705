/*
 * Callback that receives a finished bitmap with its identifier, and progress updates.
 */
package com.obnevex.vizmato.adapters;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap, String id);
    void onProgressChanged(int progress);
}
