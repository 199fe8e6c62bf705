package com.obnevex.vizmato.opengl;

import android.graphics.Rect;

import com.obnevex.vizmato.videoEffect.Orientation;

/**
 * Places an overlay image on the frame. From the frame size it works out the overlay matrix
 * scale (frame texture coordinates to overlay texture coordinates, so 2 means the overlay covers
 * half the axis) and the offset to add to a frame coordinate before scaling.
 */
public abstract class OrientationHelper {
    protected float scaleX = 1f;
    protected float scaleY = 1f;
    protected float offsetX;
    protected float offsetY;

    /**
     * Sets the scale and offset for an overlay taking widthFraction of the frame's width, with
     * the given width-over-height ratio of its own, at the given vertical place (0 bottom, 0.5
     * centre, 1 top) and centred across. An overlay taller than the frame is fitted to the height.
     */
    protected void place(float frameWidth, float frameHeight, float widthFraction, float overlayAspect, float verticalPlace) {
        if (frameWidth <= 0 || frameHeight <= 0) {
            return;
        }
        float wf = widthFraction;
        float hf = wf * frameWidth / (overlayAspect * frameHeight);
        if (hf > 1f) {
            wf /= hf;
            hf = 1f;
        }
        scaleX = 1f / wf;
        scaleY = 1f / hf;
        offsetX = -(1f - wf) / 2f;
        offsetY = -(1f - hf) * verticalPlace;
    }

    protected abstract void compute(float frameWidth, float frameHeight);

    /** Measures the viewport rect; a landscape orientation has its sides exchanged. */
    public void computeForRect(Rect rect, Orientation orientation) {
        if (orientation.isLandscape()) {
            compute(rect.height(), rect.width());
        } else {
            compute(rect.width(), rect.height());
        }
    }

    /** Measures the video frame; a landscape orientation has its sides exchanged. */
    public void computeForBounds(Rect bounds, Orientation orientation) {
        computeForRect(bounds, orientation);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }
}
