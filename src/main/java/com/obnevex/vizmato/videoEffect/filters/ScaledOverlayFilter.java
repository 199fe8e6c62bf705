/*
 * Draws the frame with the given buffers, then a texture overlay whose size follows a 60 fps
 * FrameTimer. Subclasses supply overlayTexture through loadTexture, and releaseProgram deletes it.
 * prepare looks up the uniforms, loads the texture and resets the scale, then starts the clock at
 * startTime. On each draw, setOverlayAspect gets rotationValue and updateState picks scaleFactor.
 * The matching matrix, a cValue of 0.8 and the texture are then set before drawElements.
 */
package com.obnevex.vizmato.videoEffect.filters;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

abstract class ScaledOverlayFilter extends AbstractFilter {

    private float scaleFactor;

    private final float[] overlayMatrix = new float[16];
    protected int overlayTexture;
    private int mvpLocation;
    private int textureLocation;
    private int cValueLocation;
    /**
     * Passed to glHelper.setOverlayAspect on every draw; it stays 1 unless a subclass changes it.
     */
    protected float rotationValue = 1;

    private final FrameTimer clock = FrameTimer.fromFps(60);


    ScaledOverlayFilter(GlHelper helper, int filterId, int layerId) {
        super(helper, filterId, layerId, OverlayType.POST_DRAW);
    }

    /**
     * The texture matrix argument is ignored; placement comes only from scaleFactor and
     * orientation.
     */
    private void drawOverlay(float[] _unused) throws GlException {
        updateState();
        glHelper.applyOrientationScaled(scaleFactor, orientation, overlayMatrix);
        GlUtils.setUniformFloat(cValueLocation, 0.8f);
        GlUtils.bindTexture(1, textureLocation, overlayTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.setUniformMatrix(mvpLocation, 1, false, overlayMatrix, 0);
    }


    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                     float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride)
            throws GlException {

        applyTransform(mvpMatrix);

        glHelper.drawFrame(program, this.matrix, vertexBuffer, vertexCount,
                texMatrix, texBuffer, textureId, texStride);
        glHelper.setOverlayAspect(rotationValue);

        drawOverlay(texMatrix);
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);

    }

    @Override
    public void prepare(boolean previewMode) throws GlException {
        super.prepare(previewMode);
        loadUniforms();
        loadTexture();
        resetScale();

        clock.setStartTime(startTime);
    }


    @Override
    public void releaseProgram() {
        super.releaseProgram();
        GlUtils.deleteTexture(overlayTexture);
    }


    // The overlay starts far out and zooms in over the first frames, settling at 2.4
    @Override
    protected void updateState() {
        // Worked values: elapsed 1 gives 10.6, 5 gives 2.6, 10 gives 1.6, 14 gives 2.0, and 18 or
        // more gives 2.4; the pieces meet at 10 and at 18 with no jump.
        float elapsed = clock.getElapsedFrames();
        if(elapsed == 0.f) {
            scaleFactor = 100.f;
        } else if(elapsed < 10.0f) {
            scaleFactor = 0.6f + 10.f / elapsed;
        } else if(elapsed < 18.0f) {
            scaleFactor = 1.6f + (elapsed - 10.f) * 0.1f;
        } else {
            scaleFactor = 2.4f;
        }
    }

    protected void resetScale() {
        // Matches the value that updateState uses at elapsed 0.
        scaleFactor = 100.f;
    }


    protected abstract void loadTexture() throws GlException;

    /**
     * Only looks up the three uniform locations from program.programHandle, so calling it again
     * repeats the same lookups.
     */
    protected void loadUniforms() throws GlException {
        cValueLocation = GlUtils.getUniformLocation(program.programHandle, "cValue");
        textureLocation = GlUtils.getUniformLocation(program.programHandle, "sTexture0");
        mvpLocation = GlUtils.getUniformLocation(program.programHandle, "uOverlayMVPMatrix");
    }



}
