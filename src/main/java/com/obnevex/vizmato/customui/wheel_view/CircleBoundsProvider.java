/*
 * Bounds a wheel item by the square that encloses its circle, rounding each edge; a circle at (50,
 * 50) with radius 10.4 gives (40, 40, 60, 60).
 */
package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.Rect;

public class CircleBoundsProvider implements BoundsProvider
{

	@Override
	public void computeBounds(WheelView.WheelItem item, Rect r) {
		final Circle circle  = item.getCircle();
		final float radius = circle.getRadius();
		final float x = circle.getX();
		final float y = circle.getY();
		r.set(Math.round(x-radius), Math.round(y-radius), Math.round(x+radius), Math.round(y+radius));
	}
}
