/*
 * Holds the item list and returns its size as the count for a WheelAdapter, leaving labels and
 * drawables to subclasses.
 */
package com.obnevex.vizmato.customui.wheel_view;

import java.util.List;

public abstract class BaseWheelAdapter<T> implements WheelAdapter
{
	protected List<T> items;

	public void setItems(final List<T> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}
	
	
}
