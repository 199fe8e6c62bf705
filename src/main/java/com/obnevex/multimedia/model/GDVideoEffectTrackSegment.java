package com.obnevex.multimedia.model;

/**
 * The override only widens startSegment to public and delegates.
 */
public class GDVideoEffectTrackSegment extends GDEffectTrackSegment{

	@Override
	public void startSegment(long time, long endtime, boolean enable,
			int effectId, String path) {
		super.startSegment(time, endtime, enable, effectId, path);
		
	}
}
