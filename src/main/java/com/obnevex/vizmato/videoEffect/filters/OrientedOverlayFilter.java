/*
 * Builds the overlay matrix for SequenceFilter frames from the image aspect ratio, the sequence's
 * frameScale, the orientation, and offsetX and offsetY. SequenceFilter.applyUniforms calls
 * updateMatrix on every draw, so this replaces the fixed 1.5 scaling defined there. The
 * translation by (X, Y), the scale and the rotation are multiplied in that order, with scaleMatrix
 * reused to hold the rotation.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Rect;

import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;

abstract class OrientedOverlayFilter extends SequenceFilter {

    protected float offsetX = 0.f;
    protected float offsetY = 0.f;
    private final float[] translateMatrix = new float[16];
    private final float[] scaleMatrix = new float[16];
    private final float[] scaleVector = new float[3];
    private final boolean isPortrait;

    OrientedOverlayFilter(GlHelper glHelper, int filterId) {
       super(glHelper, filterId);
        Rect rect = glHelper.getFullRect();
        // Decided once from the full rect at construction; a square rect counts as not portrait.
        isPortrait = rect.right < rect.bottom;
    }

    @Override
    protected void updateMatrix() {
        float imageRatio = glHelper.getAspectRatio();
        GlMatrix.setIdentity(overlayMatrix);
        GlMatrix.setIdentity(translateMatrix);
        GlMatrix.setIdentity(scaleMatrix);
        if(glHelper.isTransformed()) {
            if (!isPortrait) {
                scaleVector[0] = 1.0f;
                // Example: frameScale 1.5 and an aspect ratio of 1.5 give a y scale of 1.0 here,
                // and 2.25 in the branches that multiply.
                scaleVector[1] = frameScale / imageRatio;
                scaleVector[2] = 1.0f;
            } else {
                scaleVector[0] = 1.0f;
                scaleVector[1] = frameScale * imageRatio;
                scaleVector[2] = 1.0f;
            }
        } else if(orientation.isInverted()) {
            scaleVector[0] = 1.0f;
            scaleVector[1] = frameScale / imageRatio;
            scaleVector[2] = 1.0f;
        } else {
            scaleVector[0] = 1.0f;
            scaleVector[1] = frameScale * imageRatio;
            scaleVector[2] = 1.0f;
        }

        // Offsets push the overlay towards the edge, keeping it inside by its own size
        float X = 0.f;
        if(offsetX != 0.f) {
            // Uses the size before the glHelper scales below: offsetX -0.1 with an x scale of 1.0
            // gives X 0.9, and offsetY -0.2 with a y scale of 2.25 gives Y 2.05.
            X = (offsetX > 0.0f)? (offsetX - scaleVector[0]): (offsetX + scaleVector[0]);
        }
        float Y = 0.f;
        if(offsetY != 0.f) {
            Y = (offsetY > 0.0f)? (offsetY - scaleVector[1]): (offsetY + scaleVector[1]);
        }

        scaleVector[0] *= glHelper.getScaleX();
        scaleVector[1] *= glHelper.getScaleY();

        if(!glHelper.isTransformed() && orientation.isMirrored() && !orientation.isInverted()) {
            scaleVector[0] *= -1.f;
            scaleVector[1] *= -1.f;
        }

        GlMatrix.translate(translateMatrix, overlayMatrix, X, Y);
        GlMatrix.setScaleMatrix(scaleVector, scaleMatrix);
        GlMatrix.multiply(overlayMatrix, scaleMatrix, translateMatrix);

        GlMatrix.setRotation(orientation.getRotation(), scaleMatrix);
        GlMatrix.multiply(translateMatrix, scaleMatrix, overlayMatrix);
    }

}
