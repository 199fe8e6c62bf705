/*
 * Draws three snowfall texture layers plus a tmap texture together with a wrapped filter. Each
 * layer has a horizontal drift fixed at construction and a vertical fall offset that grows by its
 * own speed whenever a FrameTimer made with fromFps(30) ticks. On each overlay draw, one of four
 * builders turns scale, drift, offset and orientation into one matrix per layer. The builder is
 * chosen by pre-draw versus not and by glHelper.isFlipped(). uploadFlakes then advances the
 * offsets and sends the textures and the three matrices to the shader before the quad is drawn.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import android.graphics.Rect;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.opengl.MatrixUtils;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;
import com.obnevex.vizmato_framework.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class SnowfallEffect extends OverlayEffect {
    /**
     * Locations of uOverlayMatrix1 to uOverlayMatrix3, indexed like the layers.
     */
    private int[] overlayMatrixHandles;
    private int sampler1Handle;
    private int sampler2Handle;
    private int sampler3Handle;
    private int textureTMHandle;
    private int snowfallTexture1;
    private int snowfallTexture2;
    private int snowfallTexture3;
    private int christmasTmapTexture;

    /**
     * One 4x4 matrix per layer, rebuilt on each overlay draw and uploaded by uploadFlakes.
     */
    private final float[][] flakeMatrices;
    private final Random random = new Random();
    /**
     * Per-layer horizontal shift, -1 or 0, set once in initFlakes.
     */
    private final float[] drift = new float[3];
    /**
     * Per-layer vertical shift. It starts at -1 and only grows, since nothing resets it after
     * construction.
     */
    private final float[] fallOffset = new float[3];
    /**
     * Step per tick; each is half the one before, so layer 0 falls four times as fast as layer 2.
     */
    private final float[] fallSpeed = new float[] {0.144f, 0.072f, 0.036f};
    /**
     * tempMatrix, baseMatrix and rotatedMatrix are scratch space reused and overwritten by every
     * builder.
     */
    private final float[] tempMatrix = new float[16];
    private final float[] baseMatrix = new float[16];
    private final float[] rotatedMatrix = new float[16];

    private final FrameTimer frameThrottle = FrameTimer.fromFps(30);

    SnowfallEffect(GlHelper glHelper) {
        super(518, glHelper);
        overlayMatrixHandles = new int[3];
        flakeMatrices = new float[3][16];
        initFlakes();
    }

    /**
     * After 5 advances layer 0 sits at -1 + 5*0.144 = -0.28 and layer 2 at -1 + 5*0.036 = -0.82.
     */
    private void advanceFlakes() {
        for (int i=0; i<3; ++i) {
            fallOffset[i] += fallSpeed[i];
        }
    }

    private void initFlakes() {
        for (int i=0; i<3; ++i) {
            fallOffset[i] = -1.0f;
            // nextInt(2) is 0 or 1, so drift is -1 or 0.
            drift[i] = random.nextInt(2) - 1;
        }
    }

    /**
     * Needs program from super.init(). The ids returned by loadMappedResourceId are bound as
     * textures in uploadFlakes and deleted in release.
     */
    private void loadResources() throws GlException {
        snowfallTexture1 = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(), VZResourceMapping.GL_SNOWFALL1);
        snowfallTexture2 = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(), VZResourceMapping.GL_SNOWFALL2);
        snowfallTexture3 = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(), VZResourceMapping.GL_SNOWFALL3);
        christmasTmapTexture = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(), VZResourceMapping.GL_CHRISTMAS_TMAP);

        textureTMHandle = GlTextureHelper.getUniformLocation(program.programId, "sTextureTM");
        sampler1Handle = GlTextureHelper.getUniformLocation(program.programId, "sTexture1");
        sampler2Handle = GlTextureHelper.getUniformLocation(program.programId, "sTexture2");
        sampler3Handle = GlTextureHelper.getUniformLocation(program.programId, "sTexture3");
        overlayMatrixHandles[0] = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMatrix1");
        overlayMatrixHandles[1] = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMatrix2");
        overlayMatrixHandles[2] = GlTextureHelper.getUniformLocation(program.programId, "uOverlayMatrix3");
    }

    /**
     * Non-pre-draw path.
     */
    private void selectFlakeMatrices() {
        if (glHelper.isFlipped()) {
            buildFlakeMatricesRotated();
        } else {
            buildFlakeMatricesMirrored();
        }
    }

    private void buildFlakeMatricesRotated() {
        MatrixUtils.setIdentityMatrix(tempMatrix);
        Rect bounds = glHelper.getFullRect();
        int width = bounds.width();
        int height = bounds.height();
        // A wider-than-tall rect shrinks y by the aspect ratio, otherwise x is shrunk. Aspect
        // ratio 2 on a wide rect gives (0.5, 0.25, 1). A square rect takes the second form.
        float[] scale = (width > height) ? new float[]{ .5f, .5f / glHelper.getAspectRatio(), 1f } : new float[]{ .5f / glHelper.getAspectRatio(), .5f, 1f };

        MatrixUtils.setScaleMatrix(scale, baseMatrix);

        for (int i=0; i<3; ++i) {
            // The result is copied out so tempMatrix can serve as scratch for the rotations below.
            MatrixUtils.applyTranslation(baseMatrix, tempMatrix, drift[i], fallOffset[i]);
            MatrixUtils.copyMatrix(tempMatrix, flakeMatrices[i]);
            // Rotates by the orientation angle only when landscape. It then rotates about 90
            // degrees (1.570795 rad) more when the filter's flip value is non-zero.
            if (orientation.isLandscape()) {
                MatrixUtils.applyRotation(flakeMatrices[i], tempMatrix, orientation.getAngle());
                MatrixUtils.copyMatrix(tempMatrix, flakeMatrices[i]);
            }
            if (filter.getFlip() != 0f) {
                MatrixUtils.applyRotation(flakeMatrices[i], tempMatrix, 1.570795f);
                MatrixUtils.copyMatrix(tempMatrix, flakeMatrices[i]);
            }
        }
    }

    private void buildFlakeMatricesMirrored() {
        MatrixUtils.setIdentityMatrix(rotatedMatrix);
        // Chooses the shrunk axis from the orientation, not from the rect as the flipped builders
        // do.
        if (orientation.isRealLandscape()) {
            MatrixUtils.applyScale(rotatedMatrix, baseMatrix, .5f, .5f / glHelper.getAspectRatio());
        } else {
            MatrixUtils.applyScale(rotatedMatrix, baseMatrix, .5f / glHelper.getAspectRatio(), .5f);
        }

        for (int i=0; i<3; ++i) {
            if (orientation.isRealLandscape()) {
                // Drift and offset are negated and scaled by the sizer size, with width and height
                // swapped when not real-landscape. Drift -1 with sizer width 2 gives an x shift of
                // 2.
                MatrixUtils.applyTranslation(baseMatrix, tempMatrix, -drift[i] * glHelper.getSizerWidth(), -fallOffset[i] * glHelper.getSizerHeight());
            } else {
                MatrixUtils.applyTranslation(baseMatrix, tempMatrix, -drift[i] * glHelper.getSizerHeight(), -fallOffset[i] * glHelper.getSizerWidth());
            }
            // Rotates by the orientation angle minus 3.14159 rad, about half a turn. Reusing
            // rotatedMatrix is fine here because baseMatrix was built before the loop.
            MatrixUtils.applyRotation(tempMatrix, rotatedMatrix, orientation.getAngle() - 3.14159f);
            MatrixUtils.copyMatrix(rotatedMatrix, flakeMatrices[i]);
        }
    }

    /**
     * Pre-draw builder for flipped output. It uses the same scale as buildFlakeMatricesRotated but
     * a negated drift and offset, and applies no orientation or flip rotation.
     */
    private void buildInverseFlakeMatricesRotated() {
        MatrixUtils.setIdentityMatrix(tempMatrix);
        Rect bounds = glHelper.getFullRect();
        int width = bounds.width();
        int height = bounds.height();

        float[] scale = (width > height) ? new float[]{ .5f, .5f / glHelper.getAspectRatio(), 1f } : new float[]{ .5f / glHelper.getAspectRatio(), .5f, 1f };

        MatrixUtils.setScaleMatrix(scale, baseMatrix);

        for (int i=0; i<3; ++i) {
            MatrixUtils.applyTranslation(baseMatrix, tempMatrix, -drift[i], -fallOffset[i]);
            MatrixUtils.copyMatrix(tempMatrix, flakeMatrices[i]);
        }
    }

    /**
     * Pre-draw builder for non-flipped output. It is like buildFlakeMatricesMirrored, but rotates
     * by the plain orientation angle with no half-turn subtracted.
     */
    private void buildInverseFlakeMatricesDirect() {
        MatrixUtils.setIdentityMatrix(tempMatrix);

        if (orientation.isRealLandscape()) {
            MatrixUtils.applyScale(tempMatrix, baseMatrix, .5f, .5f / glHelper.getAspectRatio());
        } else {
            MatrixUtils.applyScale(tempMatrix, baseMatrix, .5f / glHelper.getAspectRatio(), .5f);
        }

        for (int i=0; i<3; ++i) {
            if (orientation.isRealLandscape()) {
                MatrixUtils.applyTranslation(baseMatrix, tempMatrix, -drift[i] * glHelper.getSizerWidth(), -fallOffset[i] * glHelper.getSizerHeight());
            } else {
                MatrixUtils.applyTranslation(baseMatrix, tempMatrix, -drift[i] * glHelper.getSizerHeight(), -fallOffset[i] * glHelper.getSizerWidth());
            }
            MatrixUtils.applyRotation(tempMatrix, rotatedMatrix, orientation.getAngle());
            MatrixUtils.copyMatrix(rotatedMatrix, flakeMatrices[i]);
        }
    }

    /**
     * Pre-draw path.
     */
    private void selectInverseFlakeMatrices() {
        if (glHelper.isFlipped()) {
            buildInverseFlakeMatricesRotated();
        } else {
            buildInverseFlakeMatricesDirect();
        }
    }

    /**
     * Offsets advance here, after draw has already built this frame's matrices, so a step appears
     * in the next frame's matrices.
     */
    private void uploadFlakes() throws GlException {
        advanceFlakesThrottled();

        GlTextureHelper.bindTextureUnit(2, sampler1Handle, snowfallTexture1, GlHelper.TextureType.REPEAT);
        GlTextureHelper.bindTextureUnit(3, sampler2Handle, snowfallTexture2, GlHelper.TextureType.REPEAT);
        GlTextureHelper.bindTextureUnit(4, sampler3Handle, snowfallTexture3, GlHelper.TextureType.REPEAT);
        GlTextureHelper.bindTextureUnit(5, textureTMHandle, christmasTmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

        for (int i=0; i<3; ++i) {
            GlTextureHelper.setUniformMatrix4(overlayMatrixHandles[i], 1, false, flakeMatrices[i], 0);
        }
    }

    private void advanceFlakesThrottled() {
        if (frameThrottle.tick()) advanceFlakes();
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean isPreDraw) throws GlException {
        // preDraw starts as the filter's PRE_DRAW flag. When false, the first call sets it,
        // renders only the filter with no snow and always returns; later calls take the branches
        // below.
        if (!preDraw) {
            preDraw = true;
            // The second argument is true only for rotation 90 or 270.
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);

            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            return;
        }

        if (isPreDraw) {
            // Pre-draw uses the inverse matrices and draws the filter before the overlay. The
            // other branch draws the overlay first.
            selectInverseFlakeMatrices();
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);

            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            // A set aux texture (not -1) is prepared before the snow quad and released after it.
            if (auxTexture > -1) glHelper.prepareTexture(auxTexture, rotation == 90 || rotation == 270);

            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            // Uniforms are set between the buffer setup and the indexed draw.
            uploadFlakes();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.vertexCount);
            if (auxTexture > -1) glHelper.releaseFramebuffer();
        } else {
            selectFlakeMatrices();
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);

            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            uploadFlakes();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.vertexCount);
            // In this branch the viewport is activated after the snow quad and before the filter.
            glHelper.activateViewport();

            if (auxTexture > -1) glHelper.prepareTexture(auxTexture, rotation == 90 || rotation == 270);

            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            if (auxTexture > -1) glHelper.releaseFramebuffer();
        }
    }

    @Override
    public boolean init() {
        // super.init() calls release() first, and the override below also deletes the old snowfall
        // textures before reloading. A GlException from loading is printed and init returns false.
        if (super.init()){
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
        // The program is deleted first, then the four texture ids.
        super.release();
        GlTextureHelper.deleteTexture(snowfallTexture1);
        GlTextureHelper.deleteTexture(snowfallTexture2);
        GlTextureHelper.deleteTexture(snowfallTexture3);
        GlTextureHelper.deleteTexture(christmasTmapTexture);
    }
}
