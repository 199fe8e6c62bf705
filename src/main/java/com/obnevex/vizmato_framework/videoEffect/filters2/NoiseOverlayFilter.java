/*
 * Film-noise effect with id 403. It layers a rotated noise texture, one of three overlay images, a
 * vignette and a tone map over the source through the parent's shader program. Random noise values
 * are refreshed whenever a timer built for 10 fps ticks: a rotation, two values in [-1, 1), an
 * overlay index and an opacity. These values, plus a matrix rotated by the current orientation,
 * are pushed as uniforms on every draw. init loads six textures and ten uniform locations once the
 * parent program exists. draw uses the same first-frame setup and two pass orders as the other
 * overlay effects, and release deletes the textures.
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

class NoiseOverlayFilter extends OverlayEffect {
    /**
     * Shared across draws; only randomizeNoise draws from it.
     */
    private final Random random = new Random();
    /**
     * Z rotation for the noise texture, rebuilt on each timer tick and reused until the next one.
     */
    private final float[] noiseMatrix = new float[16];
    /**
     * Range [-1, 1): nextFloat gives [0, 1), which is doubled and then reduced by 1.
     */
    private float cValueHorizontal;
    private float cValueVertical;
    /**
     * 0, 1 or 2. It picks which of overlayTextures goes on unit 2 and is also passed to the shader
     * as noiseIndex.
     */
    private int noiseIndex;
    /**
     * Range [0, 0.5).
     */
    private float noiseOpacity;

    private int noiseTexture;
    /**
     * Three overlay texture names indexed by noiseIndex and deleted together in release.
     */
    private final int[] overlayTextures = new int[3];
    private int vignetteTexture;
    private int tmapTexture;

    private int tmapLocation;
    private int noiseTextureLocation;
    private int noiseOpacityLocation;
    private int noiseOverlayMatrixLocation;
    private int noiseIndexLocation;
    private int cValueHLocation;
    private int cValueVLocation;
    private int texture0Location;
    private int texture00Location;
    private int overlay1MatrixLocation;

    /**
     * Work matrices reset to identity on every bindUniforms call before the orientation rotation
     * is applied.
     */
    private final float[] overlayMatrix = new float[16];
    private final float[] baseMatrix = new float[16];

    /**
     * Decides when randomizeNoise picks new values. Until it first ticks, the noise fields keep
     * their Java defaults of zero.
     */
    private final FrameTimer tickTimer = FrameTimer.fromFps(10);

    NoiseOverlayFilter(GlHelper glHelper) {
        super(403, glHelper);
    }

    /**
     * Six loads, then ten lookups. A GlException at any step stops the rest and makes init return
     * false.
     */
    private void loadTextures() throws GlException {
        noiseTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_chaplin_noise);
        overlayTextures[0] = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_8mm_overlay1);
        overlayTextures[1] = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_8mm_overlay2);
        overlayTextures[2] = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_8mm_overlay3);
        vignetteTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.metal_8mm_vignette);
        tmapTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.eightmm_tmap);

        tmapLocation = GlTextureHelper.getUniformLocation(program.programId, "sTextureTM");
        noiseTextureLocation = GlTextureHelper.getUniformLocation(program.programId, "noiseTexture");
        noiseOpacityLocation = GlTextureHelper.getUniformLocation(program.programId, "noiseOpacity");
        noiseOverlayMatrixLocation = GlTextureHelper.getUniformLocation(program.programId, "noiseOverlayMatrix");
        noiseIndexLocation = GlTextureHelper.getUniformLocation(program.programId, "noiseIndex");
        cValueHLocation = GlTextureHelper.getUniformLocation(program.programId, "cValueH");
        cValueVLocation = GlTextureHelper.getUniformLocation(program.programId, "cValueV");
        texture0Location = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        texture00Location = GlTextureHelper.getUniformLocation(program.programId, "sTexture00");
        overlay1MatrixLocation = GlTextureHelper.getUniformLocation(program.programId, "uOverlay1TextureMatrix");
    }

    /**
     * Runs between attribute setup and the indexed draw. randomizeNoise goes first so the matrix,
     * index and opacity set below all come from the same tick.
     */
    private void bindUniforms() throws GlException {
        randomizeNoise();
        GlTextureHelper.setUniformMatrix4(noiseOverlayMatrixLocation, 1, false, noiseMatrix, 0);
        GlTextureHelper.bindTextureUnit(5, noiseTextureLocation, noiseTexture, GlHelper.TextureType.LINEAR);
        // noiseIndex selects the overlay; for example, 2 binds overlayTextures[2]. Wrap modes:
        // REPEAT for the overlay, LINEAR for noise, CLAMP_TO_EDGE for the vignette and tone map.
        GlTextureHelper.bindTextureUnit(2, texture0Location, overlayTextures[noiseIndex], GlHelper.TextureType.REPEAT);
        GlTextureHelper.bindTextureUnit(3, texture00Location, vignetteTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.bindTextureUnit(4, tmapLocation, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.setUniform1f(noiseOpacityLocation, noiseOpacity);
        GlTextureHelper.setUniform1i(noiseIndexLocation, noiseIndex);
        GlTextureHelper.setUniform1f(cValueHLocation, cValueHorizontal);
        GlTextureHelper.setUniform1f(cValueVLocation, cValueVertical);
        // Both matrices are reset to identity here, then applyRotation fills overlayMatrix from
        // the current orientation angle.
        MatrixUtils.setIdentityMatrix(baseMatrix);
        MatrixUtils.setIdentityMatrix(overlayMatrix);
        MatrixUtils.applyRotation(baseMatrix, overlayMatrix, orientation.getAngle());
        GlTextureHelper.setUniformMatrix4(overlay1MatrixLocation, 1, false, overlayMatrix, 0);
    }

    // Picks new random noise parameters whenever the timer ticks
    private void randomizeNoise() {
        if(tickTimer.tick()) {
            // Reset to identity before the new Z rotation is written into it.
            MatrixUtils.setIdentityMatrix(noiseMatrix);
            // Whole degrees from 0 to 359 are converted to radians; for example, 90 becomes about
            // 1.571.
            MatrixUtils.setRotateZMatrix((float) (random.nextInt(360) * Math.PI / 180), noiseMatrix);
            cValueHorizontal = (random.nextFloat() * 2 - 1);
            cValueVertical = (random.nextFloat() * 2 - 1);
            // nextInt(3) keeps the index inside the three-entry overlayTextures array.
            noiseIndex = random.nextInt(3);
            // Halved, so the opacity stays below 0.5.
            noiseOpacity = random.nextFloat() / 2;
        }
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean isPreDraw) throws GlException {
        // The first call renders the source once and sets the shared preDraw flag. Unless the
        // helper is flipped, it returns before any noise pass.
        if(!preDraw) {
            preDraw = true;
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            if(!glHelper.isFlipped())
                return;
        }

        if(isPreDraw) {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            // auxTexture above -1 is prepared before the pass, and its framebuffer is released
            // after the pass.
            if(auxTexture > -1)
                glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            // Noise values change here on any draw where the timer ticks.
            bindUniforms();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.numberOfVertices);
            if(auxTexture > -1)
                glHelper.releaseFramebuffer();
        } else {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            bindUniforms();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.numberOfVertices);
            // The viewport switch follows the noise pass so that pass stays on the render target.
            glHelper.activateViewport();
            if (auxTexture > -1)
                glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            if(auxTexture > -1)
                glHelper.releaseFramebuffer();
        }
    }

    @Override
    public boolean init() {
        if(super.init()) {
            try {
                loadTextures();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void release() {
        super.release();
        GlTextureHelper.deleteTexture(noiseTexture);
        // Deletes all three overlay names, starting at index 0.
        GlTextureHelper.deleteTextures(overlayTextures, 0, 3);
        GlTextureHelper.deleteTexture(vignetteTexture);
        GlTextureHelper.deleteTexture(tmapTexture);
    }
}
