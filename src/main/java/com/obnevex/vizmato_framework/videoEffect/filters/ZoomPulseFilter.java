/*
 * Base for post-draw overlays that draw a texture over the frame with a zoom that animates once.
 * The zoom starts at 100, shrinks quickly to 1.6, then grows until it passes 2.4 and stops.
 * Subclasses supply the texture, and optionally overlayRatio, through loadOverlayTexture. prepare
 * looks up uniforms, loads the texture and resets the animation; release deletes the texture. Each
 * draw sets the overlay aspect, uploads alpha, texture and zoom matrix, draws, and only then
 * advances the zoom, so the first frame after prepare shows zoom 100.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;

abstract class ZoomPulseFilter extends AbstractFilter {

    private final float[] mvpMatrix = new float[16];
    private final FrameTimer frameTimer;
    private float zoom;
    /**
     * Divisor for the zoom-in phase; it drops by 0.01 per step while above 1.05.
     */
    private float zoomStep = 1.7f;
    /**
     * Becomes false once zoom-out passes 2.4; updateZoom then does nothing until resetZoom.
     */
    private boolean animating;
    private boolean zoomingIn;

    protected float overlayRatio = 1.0f;
    protected int overlayTexture;

    private int textureLocation;
    private int mvpLocation;
    private int alphaLocation;

	ZoomPulseFilter(GlHelper glHelper, int viz_id, int shaderId) {
		super(glHelper, viz_id, shaderId, OverlayType.POST_DRAW);
        this.frameTimer = FrameTimer.fromFps(60);
	}

    /**
     * Builds the overlay matrix from the current zoom and orientation, then uploads it with a
     * fixed alpha of 0.8 and the texture on unit 1.
     */
    private void drawOverlay(float[] matrix) throws GlException {
        glHelper.computeTransform(zoom, orientation, mvpMatrix);
        GlTextureHelper.setUniform1f(alphaLocation, 0.8f);
        GlTextureHelper.bindTextureUnit(1, textureLocation, overlayTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.setUniformMatrix4(mvpLocation, 1, false, mvpMatrix, 0);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride) throws GlException {
        applyTransform(mvpMatrix);

        glHelper.drawWithProgram(program, transformMatrix, vertexBuffer, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);

        glHelper.setOverlayAspect(overlayRatio);
        drawOverlay(texMatrix);

        glHelper.drawIndexedAndClear(program, geometry.vertexCount, geometry.indexBuffer);

        updateZoom();
    }

    @Override
    public void prepare(boolean oes) throws GlException {
        super.prepare(oes);

        lookupUniforms();

        loadOverlayTexture();

        resetZoom();
    }

    @Override
    public void release() {
        super.release();
        GlTextureHelper.deleteTexture(overlayTexture);
    }

    protected void resetZoom() {
        zoom = 100.0f;
        zoomStep = 1.7f;
        zoomingIn = true;
        animating = true;
    }

    protected void lookupUniforms() throws GlException {
        alphaLocation   = GlTextureHelper.getUniformLocation(program.programId, "cValue");
        textureLocation = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        mvpLocation     = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMVPMatrix");
    }

    /**
     * Takes one step per frame counted by the 60 fps timer, capped at three per draw so a long gap
     * cannot skip most of the animation. Zoom-in example: 100 / 1.7 ≈ 58.8, then / 1.69 ≈ 34.8.
     * Zoom-out from 1.6 at 1.05 per step passes 2.4 on the ninth step (1.6 × 1.05^9 ≈ 2.48), where
     * animating ends.
     */
    protected void updateZoom() {
        if(!animating)
            return;
        int frameCnt = frameTimer.consumeFrames(false);
        if(frameCnt > 3)
            frameCnt = 3;
        for(int i=0; i<frameCnt; i++) {
            if(zoomingIn) {
                zoom /= zoomStep;
                if(zoomStep > 1.05f)
                    zoomStep -= 0.01f;
                // Clamping to 1.6 gives the zoom-out phase a fixed starting point.
                if (zoom < 1.6f) {
                    zoom = 1.6f;
                    zoomingIn = false;
                }
            }
            else {
                zoom *= 1.05f;
                if (zoom > 2.4f) {
                    animating = false;
                }
            }
        }
    }

    /**
     * Must set overlayTexture, and may also set overlayRatio, which draw passes to
     * setOverlayAspect.
     */
    protected abstract void loadOverlayTexture() throws GlException;
}
