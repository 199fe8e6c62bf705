/*
 * Gives a wheel view its item count and the label and drawable for each position.
 */
package com.obnevex.vizmato.customui.wheel_view;

import android.graphics.drawable.Drawable;

public interface WheelAdapter
{
	
	 int getCount();

	 String getLabel(int position);

	 Drawable getDrawable(int position);
}
