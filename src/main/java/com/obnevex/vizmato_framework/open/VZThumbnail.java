/*
 * A thumbnail image paired with its long time value.
 */
package com.obnevex.vizmato_framework.open;

import android.graphics.Bitmap;

public interface VZThumbnail {
    Bitmap getThumbnailImage();
    long getTime();
}
