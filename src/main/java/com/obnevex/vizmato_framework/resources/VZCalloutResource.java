/*
 * Defines callout overlays. Each constant carries a numeric id, either a single image file or a
 * frame sequence, a scale loaded from its first file, and margins given as fractions of a
 * container. fromId maps a stored id back to a constant, and layoutIn turns the margins into the
 * rectangle the callout occupies.
 */
package com.obnevex.vizmato_framework.resources;

import android.graphics.RectF;

import java.util.ArrayList;

public enum VZCalloutResource {
    /**
     * Ids 500 to 502 must match the cases in fromId.
     */
    CALLOUT_1(500, "callout_1.png", false, 0.14F, 0.115F, 0.11F, 0.21F),
    CALLOUT_2(501, "callout_2.png", false, 0.14F, 0.13F, 0.15F, 0.21F),
    CALLOUT_RAINBOW(502, VZSequenceResource.CALLOUT_RAINBOW, false, 0.17F, 0.41F, 0.18F, 0.14F);

    private int id;
    private String fileName;
    /**
     * Stays 1.0 only until loadScale overwrites it.
     */
    private float scale = 1.0F;
    private float left;
    private float top;
    private float right;
    private float bottom;

    private VZSequenceResource sequence;

    VZCalloutResource(int id, String file, boolean isRetina, float left, float top, float right, float bottom) {
        this.id = id;
        fileName = file;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        sequence = null;
        // The sequence constructor passes an empty name, so for those constants the scale is
        // loaded after the sequence is set, not here.
        if(fileName.length() > 0) {
            loadScale();
        }
    }

    VZCalloutResource(int id, VZSequenceResource resource, boolean isRetina, float left, float top, float right, float bottom) {
        this(id, "", isRetina, left, top, right, bottom);
        sequence = resource;
        loadScale();
    }

    public static VZCalloutResource fromId(int id) {
        switch(id) {
            case 500:
                return CALLOUT_1;
            case 501:
                return CALLOUT_2;
            case 502:
                return CALLOUT_RAINBOW;
        }

        // Unknown ids give null.
        return null;
    }

    private void loadScale() {
        scale = ResourceLoader.loadFloat(getFileNames().get(0));
    }

    /**
     * Returns the sequence's frame names in order, or a one-element list holding the single file
     * name.
     */
    public ArrayList<String> getFileNames() {
        ArrayList fileNames;
        if(this.hasSequence()) {
            fileNames = sequence.getFileNames();
        } else {
            fileNames = new ArrayList();
            fileNames.add(this.fileName);
        }

        return fileNames;
    }

    /**
     * Margins are fractions of the container size; for CALLOUT_1 in a 100x200 container at the
     * origin: left 14, top 23, width 100-25=75, height 200-65=135, giving (14, 23, 89, 158).
     */
    public RectF layoutIn(RectF container) {
        float w = container.width();
        float h = container.height();
        float ml = container.left + this.left * w;
        float mt = container.top + this.top * h;
        w = container.width() - (this.left + this.right) * w;
        h = container.height() - (this.top + this.bottom) * h;
        return new RectF(ml, mt, ml + w, mt + h);
    }

    public int getId() {
        return this.id;
    }

    public float getScale() {
        return this.scale;
    }

    public boolean hasSequence() {
        return sequence != null;
    }
}
