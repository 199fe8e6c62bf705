/*
 * Draws the frame and sets the integer uniform cOrientation to 0 or 1, recomputed on every draw
 * from the orientation and the helper's transform state. prepare must run first to resolve the
 * uniform location. applyUniforms runs between drawFrame and the element draw.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.Orientation;

import java.nio.FloatBuffer;

class OrientationFilter extends AbstractFilter {

    private int orientationLocation;

    OrientationFilter(GlHelper helper) {
        super(helper, 16, 14, OverlayType.PRE_DRAW);
    }

    /**
     * Without a transform, the result is 1 for a real landscape orientation and 0 otherwise. With
     * a transform, the result is 1 when the orientation's angle equals that of ANGLE_0, and a
     * non-zero angle field flips it. For example, ANGLE_0 gives 1 when angle is 0 and 0 when angle
     * is non-zero.
     */
    private int computeOrientation() {
        int realOrientation = orientation.isRealLandscape() ? 1 : 0;
        if (glHelper.isTransformed()) {
            realOrientation = orientation.getAngleRadians() == Orientation.ANGLE_0.getAngleRadians() ? 1 : 0;
            if (angle != (float) 0) realOrientation = 1 - realOrientation;
        }

        return realOrientation;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        applyUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean update) throws GlException {
        super.prepare(update);
        findOrientationLocation();
    }

    @Override
    protected void applyUniforms() throws GlException {
        GlUtils.setUniformInt(orientationLocation, computeOrientation());
    }

    /**
     * Reads program.programHandle, so it has to run after super.prepare.
     */
    protected void findOrientationLocation() throws GlException {
        orientationLocation = GlUtils.getUniformLocation(program.programHandle, "cOrientation");
    }
}
