/*
 * Video effect segment whose startSegment delegates unchanged to the base segment.
 */
package com.obnevex.multimedia.model;

public class GDVideoEffectTrackSegment extends GDEffectTrackSegment{

	@Override
	public void startSegment(long startTimeInClip, long endTimeInClip, boolean open,
			int effectId, String color) {
		super.startSegment(startTimeInClip, endTimeInClip, open, effectId, color);
		
	}
}
