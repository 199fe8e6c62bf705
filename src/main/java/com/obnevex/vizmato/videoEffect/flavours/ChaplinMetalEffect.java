/*
 * Draws a video frame together with an overlay quad whose noise layer changes only on frames where
 * the 10 fps frame timer reports a tick. prepare() loads five drawable textures and the uniform
 * locations of overlayFrame's program, then starts the timer. render() draws the source through
 * filter and the overlay quad; between the quad's buffer setup and its indexed draw,
 * drawNoiseLayers uploads the animation uniforms and binds the textures. release() deletes the
 * five textures after the base release.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class ChaplinMetalEffect extends FlavourBase {
    // Texture ids and uniform handles
    private int noiseTextureId;
    private int overlay1TextureId;
    private int overlay2TextureId;
    private int overlay3TextureId;
    private int tmapTextureId;
    private int translateValueHandle;
    private int noiseOpacityHandle;
    private int noiseOverlayMatrixHandle;
    private int scaleOverlayMatrixHandle;
    private int sourceTextureHandle;
    private int overlay1TextureHandle;
    private int overlay2TextureHandle;
    private int overlay3TextureHandle;
    private int tmapTextureHandle;

    // Animation state
    private final Random random = new Random();
    /**
     * Kept between timer ticks, so frames without a tick reuse the last value; it is set from
     * nextFloat() / 2, so it lies in [0, 0.5).
     */
    private float noiseOpacity;
    /**
     * Set from nextFloat() * 2 - 1, so it lies in [-1, 1); for example 0.25 gives -0.5.
     */
    private float translateValue;
    private final float[] noiseOverlayMatrix = new float[16];
    private final float[] scaleOverlayMatrix = new float[16];
    private final float[] scratchMatrixA = new float[16];
    private final float[] scratchMatrixB = new float[16];

    // Frame timer
    private final FrameTimer frameTimer = FrameTimer.fromFps(10);


    ChaplinMetalEffect(GlHelper glHelper) {
        super(401, glHelper);
    }

    /**
     * Despite its name, loads the five textures and looks up the uniform locations. prepare()
     * calls it only after super.prepare() returns true, and any GlException makes prepare() return
     * false.
     */
    private void updateMatrices() throws GlException {
        noiseTextureId = GlUtils.loadTexture(R.drawable.metal_chaplin_noise);
        overlay1TextureId = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay1);
        overlay2TextureId = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay2);
        overlay3TextureId = GlUtils.loadTexture(R.drawable.metal_chaplin_overlay3);
        tmapTextureId = GlUtils.loadTexture(R.drawable.metal_chaplin_tmap);

        translateValueHandle = GlUtils.getUniformLocation(overlayFrame.programId, "translateValue");
        noiseOpacityHandle = GlUtils.getUniformLocation(overlayFrame.programId, "noiseOpacity");
        noiseOverlayMatrixHandle = GlUtils.getUniformLocation(overlayFrame.programId, "noiseOverlayMatrix");
        scaleOverlayMatrixHandle = GlUtils.getUniformLocation(overlayFrame.programId, "scaleOverlayMatrix");
        tmapTextureHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTM");
        sourceTextureHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture0");
        overlay1TextureHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture00");
        overlay2TextureHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture02");
        overlay3TextureHandle = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture03");
    }

    /**
     * render() calls this after drawWithBuffers and before drawElementsWithTexture, so the indexed
     * draw sees these uniforms and textures; firstPass is true on the strict path and false
     * otherwise.
     */
    private void drawNoiseLayers(boolean firstPass) throws GlException {
        randomizeNoiseTransform(firstPass);

        GlUtils.setUniform1f(translateValueHandle, translateValue);
        GlUtils.setUniform1f(noiseOpacityHandle, noiseOpacity);
        GlUtils.setUniformMatrix(noiseOverlayMatrixHandle, 1, false, noiseOverlayMatrix, 0);
        GlUtils.setUniformMatrix(scaleOverlayMatrixHandle, 1, false, scaleOverlayMatrix, 0);

        // Uses texture units 2 to 6, with the tmap on unit 4 bound last; units 0 and 1 are not
        // touched here. Only overlay1 uses REPEAT, so its coordinates may go past 0..1 and tile.
        GlUtils.bindTexture(2, sourceTextureHandle, noiseTextureId, GlHelper.TextureType.LINEAR);
        GlUtils.bindTexture(3, overlay1TextureHandle, overlay1TextureId, GlHelper.TextureType.REPEAT);
        GlUtils.bindTexture(5, overlay2TextureHandle, overlay2TextureId, GlHelper.TextureType.LINEAR);
        GlUtils.bindTexture(6, overlay3TextureHandle, overlay3TextureId, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapTextureHandle, tmapTextureId, GlHelper.TextureType.CLAMP_TO_EDGE);
    }

    // Picks a new random noise rotation, opacity and offset on each timer tick
    private void randomizeNoiseTransform(boolean firstPass) {
        // With no pending ticks, every matrix, the opacity and the offset keep their previous
        // values, so the noise holds still between ticks.
        if (frameTimer.consumeTicks(false) > 0) {
            GlMatrix.setIdentity(noiseOverlayMatrix);
            GlMatrix.setIdentity(scratchMatrixA);
            GlMatrix.setIdentity(scratchMatrixB);

            // nextInt(360) gives a whole number of degrees from 0 to 359, converted to radians;
            // for example 90 gives about 1.5708.
            GlMatrix.setRotationZ(
                    (float) ((random.nextInt(360) * Math.PI) / 180.0D),
                    noiseOverlayMatrix);

            noiseOpacity = random.nextFloat() / 2.0f;
            translateValue = (random.nextFloat() * 2.0f) - 1.0f;

            // Non-first passes rotate by 1.570795 (about π/2) before translating, so the offset
            // goes along the translate call's second axis instead of its first.
            if (!firstPass) {
                GlMatrix.rotateX(scratchMatrixA, scratchMatrixB, 1.570795f);
            }

            if (firstPass) {
                GlMatrix.translate(scratchMatrixB, scratchMatrixA, translateValue, 0);
            } else {
                GlMatrix.translate(scratchMatrixB, scratchMatrixA, 0, translateValue);
                // The second rotation goes into scaleOverlayMatrix and is copied back into
                // scratchMatrixA, so both branches leave their result in scratchMatrixA for the
                // final step.
                GlMatrix.rotateX(scratchMatrixA, scaleOverlayMatrix, 1.570795f);
                GlMatrix.copy(scaleOverlayMatrix, scratchMatrixA);
            }

            // Last step for both passes: scratchMatrixA rotated by the current orientation angle
            // becomes the uploaded scaleOverlayMatrix.
            GlMatrix.rotateX(scratchMatrixA, scaleOverlayMatrix, orientation.getAngleRadians());
        }
    }

    /**
     * The first call only draws the source through filter and returns, so that frame gets no
     * overlay. On later calls strict draws the source first and the overlay quad after it, while
     * non-strict draws the quad first, then activates rendering and draws the source.
     */
    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                       float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                       boolean strict) throws GlException {
        if (!initialized) {
            initialized = true;
            glHelper.setupOffscreen(true, (rotation == 90 || rotation == 270));
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            return;
        }

        if (strict) {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            // An overlayTexture of -1 means none; setupTexture and releaseFramebuffer share this
            // check, so they run as a pair.
            if (overlayTexture > -1)
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            drawNoiseLayers(true);
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);
            if (overlayTexture > -1)
                glHelper.releaseFramebuffer();

        } else {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            drawNoiseLayers(false);
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);
            glHelper.activateRendering();
            if (overlayTexture > -1)
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            if (overlayTexture > -1)
                glHelper.releaseFramebuffer();
        }
    }

    @Override
    public boolean prepare() {
        // Returns false if the base prepare fails or loading throws; the exception is printed and
        // not rethrown, and the timer starts only after everything has loaded.
        if (super.prepare()) {
            try {
                updateMatrices();
                frameTimer.start();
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
        GlUtils.deleteTexture(overlay1TextureId);
        GlUtils.deleteTexture(overlay2TextureId);
        GlUtils.deleteTexture(overlay3TextureId);
        GlUtils.deleteTexture(tmapTextureId);
        GlUtils.deleteTexture(noiseTextureId);
    }
}
