/*
 * Pre-draw filter with shader 14 that draws the frame like a pass-through and, through onBind,
 * sets the integer uniform cOrientation to 0 or 1 before the indexed draw. The flag is recomputed
 * on every draw from the orientation, the helper's flipped state and flip. orientation must
 * therefore be set before the first draw.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.Orientation;

import java.nio.FloatBuffer;

class OrientationFilter extends AbstractFilter {

	private int orientationLocation;
	
	OrientationFilter(GlHelper h) {
		super(h, 16, 14, OverlayType.PRE_DRAW);
	}

	/**
	 * When not flipped, the flag is 1 for a real-landscape orientation. When flipped, it is 1 only
	 * when the angle equals ANGLE_0's, and is inverted when flip is nonzero. Example: flipped,
	 * angle 0, flip 1.0 gives 0.
	 */
	private int computeOrientationFlag() {
        
        boolean result = orientation.isRealLandscape();

        if(glHelper.isFlipped()) {
	        if(orientation.getAngle()==Orientation.ANGLE_0.getAngle()) result = true; else result = false;
	        if(flip!=0) result = !result;
        }
        
        return (result?1:0);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {

        applyTransform(mvpMatrix);
        glHelper.drawWithProgram(program, transformMatrix, vertexBuffer, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);

        onBind();

        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
        
    }

    @Override
    public void prepare(boolean oes) throws GlException {
        super.prepare(oes);
        // Must follow super.prepare, since it reads program.programId.
        lookupOrientationUniform();
    }

    @Override
    protected void onBind() throws GlException {
        GlTextureHelper.setUniform1i(orientationLocation, computeOrientationFlag());
    }
    
    protected void lookupOrientationUniform() throws GlException {
    	orientationLocation = GlTextureHelper.getUniformLocation(program.programId, "cOrientation");
    }

}
