/*
 * Post-draw overlay that draws the frame with the filter's own quad buffers and blends a bundled
 * drawable over it on texture unit 1. Each draw picks a new random alpha and rebuilds an overlay
 * matrix from the current orientation and the helper's aspect ratio. It then uploads alpha,
 * texture and matrix before the indexed draw. prepare loads the texture and the uniform locations,
 * and release deletes both the program and the texture.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.opengl.MatrixUtils;

import java.nio.FloatBuffer;

class LeakAddBlendFilter extends AbstractFilter {

	/**
	 * Overlay matrix built by updateOrientationMatrix and uploaded in onBind; it is not draw's
	 * parameter of the same name.
	 */
	private final float[] mvpMatrix = new float[16];
	private final float[]  scaleMatrix    = new float[16];
	private final float[]  rotationMatrix = new float[16];
    private float alpha = 1.0f;

	private int blendTexture;
	private int textureLocation;
    private int   mvpLocation;
    private int   alphaLocation;
	
	LeakAddBlendFilter(GlHelper h) {
		super(h, 34, 18, OverlayType.POST_DRAW);
	}

	/**
	 * Landscape and portrait use the same angle with opposite signs, then divide x (landscape) or
	 * y (portrait) by the aspect ratio. Example: aspect 2 in landscape gives scale {0.5, 1, 1}.
	 * The result is rotation times scale. orientation must be set before the first draw, since it
	 * is dereferenced here.
	 */
	private void updateOrientationMatrix() {
        MatrixUtils.setIdentityMatrix(rotationMatrix);
        MatrixUtils.setIdentityMatrix(scaleMatrix);
        
        if(orientation.isLandscape()) {
            MatrixUtils.applyRotation(scaleMatrix, rotationMatrix, -1.570795f);
            float aspect = glHelper.getAspectRatio();
            // setScaleMatrix overwrites scaleMatrix after applyRotation has used it.
            MatrixUtils.setScaleMatrix(new float[] {1.0f / aspect, 1.0f, 1.0f}, scaleMatrix);
        }
        else {
            MatrixUtils.applyRotation(scaleMatrix, rotationMatrix,  1.570795f);
            float aspect = glHelper.getAspectRatio();
            MatrixUtils.setScaleMatrix(new float[] {1.0f, 1.0f / aspect,  1.0f}, scaleMatrix);
        }
        MatrixUtils.multiplyMatrices(rotationMatrix, scaleMatrix, mvpMatrix);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {

        // Alpha changes on every draw, not on a timer.
        randomizeAlpha();

        applyTransform(mvpMatrix);
        // The overlay is drawn with the quad's own vertex and texture buffers
        glHelper.drawWithProgram(program, transformMatrix, geometry.vertexBuffer, vertexStride, texMatrix, geometry.texCoordBuffer, coordsPerTex, texStride);

        // Built after drawWithProgram and before onBind, which uploads it.
        updateOrientationMatrix();

        onBind();

        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);
	}

    @Override
    public void prepare(boolean oes) throws GlException {
        super.prepare(oes);
        alphaLocation   = GlTextureHelper.getUniformLocation(program.programId, "cValue");
        textureLocation = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        mvpLocation     = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
        // Texture id from the app's drawable resources, deleted again in release.
        blendTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.leak_add_blend);
    }

    @Override
    public void release() {
        super.release();
        GlTextureHelper.deleteTexture(blendTexture);
    }

    @Override
    protected void onBind() throws GlException {
        GlTextureHelper.setUniform1f(alphaLocation, alpha);
        // Bound on unit 1 with clamp-to-edge wrapping.
        GlTextureHelper.bindTextureUnit(1, textureLocation, blendTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
    }

    /**
     * Math.random in [0, 1) maps to [0.2, 1.0): 0.5 gives 0.6 and 0 gives 0.2.
     */
    protected void randomizeAlpha() {
        alpha = (float) Math.random();
        alpha = alpha * 0.8f + 0.2f;
    }

}
