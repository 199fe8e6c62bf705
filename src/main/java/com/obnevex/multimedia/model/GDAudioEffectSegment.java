package com.obnevex.multimedia.model;

public class GDAudioEffectSegment extends GDEffectTrackSegment {
    public GDAudioEffectSegment() {
    }


    /**
     * Only forwards to the superclass, so behaviour matches GDEffectTrackSegment.
     */
    @Override
    public void startSegment(long clipStartTime, long duration, boolean isOpen,
            int effectId, String fxName) {
        super.startSegment(clipStartTime, duration, isOpen, effectId, fxName);
    }
}
