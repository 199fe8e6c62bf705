/*
 * Single-method hook through which a WheelView item's state is turned into a placement in a Rect.
 */
package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.Rect;

public  interface WheelItemTransformer {
    public void transform(WheelView.ItemState state, Rect destRect);
}
