/*
 * Fills a caller-supplied Rect with the bounds of one wheel item instead of returning a new one.
 */
package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.Rect;

public interface BoundsProvider
{
	void computeBounds(WheelView.WheelItem item, Rect r);
}
