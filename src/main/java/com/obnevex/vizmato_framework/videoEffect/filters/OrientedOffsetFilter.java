/*
 * Base for sequence filters whose overlay is placed at an offset; it replaces SequenceFilter's
 * updateMatrix, which onBind calls on each draw. The matrix scales the overlay's y by intensity
 * against the aspect ratio and pulls the offsets in by the scale. It then applies the helper's
 * sizer dimensions and mirrors for the front camera outside real landscape. Finally it composes
 * translation, scale and a Z rotation by the orientation angle.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import android.graphics.Rect;

import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.MatrixUtils;

abstract class OrientedOffsetFilter extends SequenceFilter {

	protected float offsetX = 0.0f;
    protected float offsetY = 0.0f;

    /**
     * Fixed at construction: true when the full rect's right edge is less than its bottom, that
     * is, taller than wide.
     */
    private final boolean landscape;

    private final float[] translationMatrix = new float[16];
    private final float[] scaleMatrix       = new float[16];
    private final float[] vector            = new float[3];

	OrientedOffsetFilter(GlHelper glHelper, int vizId ) {
		super(glHelper, vizId);
        Rect rect = glHelper.getFullRect();
        landscape = (rect.right < rect.bottom);
	}

	@Override
    protected void updateMatrix() {
        float aspectRatio = (glHelper.getAspectRatio());
        MatrixUtils.setIdentityMatrix(mvpMatrix);
        MatrixUtils.setIdentityMatrix(translationMatrix);
        MatrixUtils.setIdentityMatrix(scaleMatrix);

        // Only y depends on intensity, and x is 1 in every branch. Example: intensity 1 and aspect
        // 1.5 in a dividing branch give a y scale of about 0.667.
        if(glHelper.isFlipped()) {
            if (!landscape) {
                vector[0] = 1.0f;
                vector[1] = 1.0f * intensity / aspectRatio;
                vector[2] = 1.0f;
            } else {
                vector[0] = 1.0f;
                vector[1] = 1.0f * intensity * aspectRatio;
                vector[2] = 1.0f;
            }
        }
        else if(orientation.isRealLandscape()) {
            vector[0] = 1.0f;
            vector[1] = 1.0f * intensity / aspectRatio;
            vector[2] = 1.0f;
        }
        else {
            vector[0] = 1.0f;
            vector[1] = 1.0f * intensity * aspectRatio;
            vector[2] = 1.0f;
        }

        // A nonzero offset is moved toward the opposite side by the unsized scale: offsetX 0.5
        // with x scale 1 becomes -0.5, and -0.3 becomes 0.7. Zero stays zero.
        float  offsetXFinal = (offsetX == 0.0f) ? 0.0f : ( ((offsetX > 0.0f) ? (offsetX - vector[0]) : (offsetX + vector[0])) );
        float  offsetYFinal = (offsetY == 0.0f) ? 0.0f : ( ((offsetY > 0.0f) ? (offsetY - vector[1]) : (offsetY + vector[1])) );
        vector[0] *= glHelper.getSizerWidth();
        vector[1] *= glHelper.getSizerHeight();

        // Negating both axes mirrors the overlay both ways for an unflipped front camera outside
        // real landscape.
        if(!glHelper.isFlipped() && orientation.isFrontCamera() && !orientation.isRealLandscape()) {
            vector[0] *= -1.0f;
            vector[1] *= -1.0f;
        }
        MatrixUtils.applyTranslation(translationMatrix, mvpMatrix, offsetXFinal, offsetYFinal);

        MatrixUtils.setScaleMatrix(vector, scaleMatrix);
        MatrixUtils.multiplyMatrices(mvpMatrix, scaleMatrix, translationMatrix);
        MatrixUtils.setRotateZMatrix(orientation.getAngle(), scaleMatrix);
        MatrixUtils.multiplyMatrices(translationMatrix, scaleMatrix, mvpMatrix);
    }

}
