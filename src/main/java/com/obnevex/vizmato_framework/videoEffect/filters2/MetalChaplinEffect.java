/*
 * Draws a noise-and-overlay shader pass on a quad mesh together with a wrapped filter. init builds
 * the base program and prepares the filter, then loads five textures and looks up the uniforms.
 * draw renders the filter and the quad in an order set by the pre-draw flag, uploading uniforms
 * and binding the textures just before each quad draw. The random rotation, opacity and offset
 * that drive the noise are rerolled only when a 10 fps frame timer ticks, so frames between ticks
 * reuse the last values. release frees the program and the five textures.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.opengl.MatrixUtils;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class MetalChaplinEffect extends OverlayEffect {
    private int noiseOpacityHandle;
    private int texture0Handle;
    private int texture00Handle;
    private int texture02Handle;
    private int texture03Handle;
    private int textureTMHandle;
    private int translateHandle;
    private int noiseOverlayMatrixHandle;
    private int scaleOverlayMatrixHandle;
    private int noiseTexture;
    private int overlay1Texture;
    private int overlay2Texture;
    private int overlay3Texture;
    private int tmapTexture;

    private float noiseOpacity;
    private float translateValue;
    private final Random random = new Random();
    /**
     * Random Z rotation, uploaded as noiseOverlayMatrix.
     */
    private final float[] rotationMatrix = new float[16];
    /**
     * End of the translate/rotate chain in updateMatrices, uploaded as scaleOverlayMatrix.
     */
    private final float[] orientMatrix = new float[16];
    /**
     * tempMatrix and noiseMatrix are scratch space for that chain and are reset to identity on
     * each tick.
     */
    private final float[] tempMatrix = new float[16];
    private final float[] noiseMatrix = new float[16];
    /**
     * updateMatrices recomputes anything only on calls where tick() returns true.
     */
    private final FrameTimer frameThrottle = FrameTimer.fromFps(10);

    MetalChaplinEffect(GlHelper glHelper) {
        super(401, glHelper);
    }

    /**
     * Needs program from super.init(). The texture ids stored here are bound in uploadUniforms and
     * deleted in release.
     */
    private void loadResources() throws GlException {
        noiseTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_chaplin_noise);
        overlay1Texture = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_chaplin_overlay1);
        overlay2Texture = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_chaplin_overlay2);
        overlay3Texture = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_chaplin_overlay3);
        tmapTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_chaplin_tmap);

        translateHandle = GlTextureHelper.getUniformLocation(program.programId, "translateValue");
        noiseOpacityHandle = GlTextureHelper.getUniformLocation(program.programId, "noiseOpacity");
        noiseOverlayMatrixHandle = GlTextureHelper.getUniformLocation(program.programId, "noiseOverlayMatrix");
        scaleOverlayMatrixHandle = GlTextureHelper.getUniformLocation(program.programId, "scaleOverlayMatrix");
        textureTMHandle = GlTextureHelper.getUniformLocation(program.programId, "sTextureTM");
        texture0Handle = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        texture00Handle = GlTextureHelper.getUniformLocation(program.programId, "sTexture00");
        texture02Handle = GlTextureHelper.getUniformLocation(program.programId, "sTexture02");
        texture03Handle = GlTextureHelper.getUniformLocation(program.programId, "sTexture03");
    }

    /**
     * Binds units 2 to 6 and leaves units 0 and 1 alone. draw calls it after
     * drawWithExtendedBuffers and before drawIndexedExtended, so the values are set before the
     * indexed draw.
     */
    private void uploadUniforms(boolean reverse) throws GlException {
        updateMatrices(reverse);

        GlTextureHelper.setUniform1f(translateHandle, translateValue);
        GlTextureHelper.setUniform1f(noiseOpacityHandle, noiseOpacity);
        GlTextureHelper.setUniformMatrix4(noiseOverlayMatrixHandle, 1, false, rotationMatrix, 0);
        GlTextureHelper.setUniformMatrix4(scaleOverlayMatrixHandle, 1, false, orientMatrix, 0);

        GlTextureHelper.bindTextureUnit(2, texture0Handle, noiseTexture, GlHelper.TextureType.LINEAR);
        GlTextureHelper.bindTextureUnit(3, texture00Handle, overlay1Texture, GlHelper.TextureType.REPEAT);
        GlTextureHelper.bindTextureUnit(5, texture02Handle, overlay2Texture, GlHelper.TextureType.LINEAR);
        GlTextureHelper.bindTextureUnit(6, texture03Handle, overlay3Texture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.bindTextureUnit(4, textureTMHandle, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
    }

    /**
     * reverse is true on the pre-draw path. The matrices only change on ticking calls, so the flag
     * has no effect between ticks.
     */
    private void updateMatrices(boolean reverse) {
        if (frameThrottle.tick()) {
            MatrixUtils.setIdentityMatrix(rotationMatrix);
            MatrixUtils.setIdentityMatrix(tempMatrix);
            MatrixUtils.setIdentityMatrix(noiseMatrix);

            // Whole degrees 0 to 359 converted to radians; 90 gives 90*π/180 ≈ 1.5708.
            MatrixUtils.setRotateZMatrix((float) (random.nextInt(360) * Math.PI / 180.0), rotationMatrix);
            // Range is [0, 0.5); a nextFloat of 0.8 gives 0.4.
            noiseOpacity = random.nextFloat() / 2.0f;
            // Range is [-1, 1); a nextFloat of 0.25 gives -0.5.
            translateValue = random.nextFloat() * 2.0f - 1f;

            // 1.570795 rad is about 90 degrees. Only the non-reverse chain starts from a
            // quarter-turned noiseMatrix; reverse keeps it at identity.
            if (!reverse) MatrixUtils.applyRotation(tempMatrix, noiseMatrix, 1.570795f);

            if (reverse) {
                // Reverse shifts along x. The other path shifts along y, turns another quarter,
                // and copies the result back into tempMatrix so the final orientation rotation
                // starts from it.
                MatrixUtils.applyTranslation(noiseMatrix, tempMatrix, translateValue, 0f);
            } else {
                MatrixUtils.applyTranslation(noiseMatrix, tempMatrix, 0f, translateValue);
                MatrixUtils.applyRotation(tempMatrix, orientMatrix, 1.570795f);
                MatrixUtils.copyMatrix(orientMatrix, tempMatrix);
            }
            MatrixUtils.applyRotation(tempMatrix, orientMatrix, orientation.getAngle());
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean isPreDraw) throws GlException {
        // preDraw starts as the filter's PRE_DRAW flag from init. When false, the first call sets
        // it and renders only the filter, then returns unless glHelper.isFlipped(); if flipped, it
        // continues into the branches below in the same call.
        if (!preDraw) {
            preDraw = true;
            // The second argument is true only for rotation 90 or 270; 0 and 180 give false.
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            if (!glHelper.isFlipped()) return;
        }

        // Pre-draw draws the filter, then the overlay with reversed matrices. The other branch
        // draws the overlay first, then the filter.
        if (isPreDraw) {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);

            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            // auxTexture of -1 means none is set. Otherwise it is prepared before the quad draw
            // and released after it.
            if (auxTexture > -1) glHelper.prepareTexture(auxTexture, rotation == 90 || rotation == 270);

            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            uploadUniforms(true);
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.vertexCount);
            if (auxTexture > -1) glHelper.releaseFramebuffer();
        } else {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            uploadUniforms(false);
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.vertexCount);
            glHelper.activateViewport();

            if (auxTexture > -1) glHelper.prepareTexture(auxTexture, rotation == 90 || rotation == 270);

            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            if (auxTexture > -1) glHelper.releaseFramebuffer();
        }
    }

    @Override
    public boolean init() {
        // super.init() starts by calling release(), which dispatches here and frees the old
        // textures before new ones load. Any GlException is printed and init returns false.
        if (super.init()) {
            try {
                loadResources();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        GlTextureHelper.deleteTexture(noiseTexture);
        GlTextureHelper.deleteTexture(overlay1Texture);
        GlTextureHelper.deleteTexture(overlay2Texture);
        GlTextureHelper.deleteTexture(overlay3Texture);
        GlTextureHelper.deleteTexture(tmapTexture);
    }
}
