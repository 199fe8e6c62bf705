/*
 * Subclass of GDEffectTrackSegment whose startSegment override just passes every argument
 * unchanged to the superclass.
 */
package com.obnevex.multimedia.model;

public class GDAudioEffectSegment extends GDEffectTrackSegment {
    public GDAudioEffectSegment() {
    }


    @Override
    public void startSegment(long startTimeInClip, long endTimeInClip, boolean open,
            int effectId, String color) {
        super.startSegment(startTimeInClip, endTimeInClip, open, effectId, color);
    }
}
