/*
 * Composites frames with a shader overlay pass fed by several inputs: a noise texture, one of
 * three overlay textures, a vignette and a tone map. Random parameters are refreshed at up to 10
 * fps: a noise rotation, horizontal and vertical offsets in [-1, 1), an overlay index from 0 to 2,
 * and a noise opacity in [0, 0.5). prepare loads the textures and uniform locations and starts the
 * timer. After the first frame, each render calls loadFrameTexture between drawWithBuffers and
 * drawElementsWithTexture. That call refreshes the random values if the timer ticked, binds every
 * texture and uniform, and uploads an overlay matrix rotated by the current orientation.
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

class EightMmFlavour extends FlavourBase {
    private final Random random;
    /**
     * Random noise rotation uploaded as noiseOverlayMatrix; it stays all zeros until the first
     * timer tick.
     */
    private final float[] noiseMatrix = new float[16];
    /**
     * Three overlay texture ids; overlayIndex selects which one is bound and is also sent to the
     * shader as noiseIndex.
     */
    private final int[] overlayTextures = new int[3];
    /**
     * Reset to identity on every loadFrameTexture call, then filled by rotateInto and uploaded as
     * uOverlay1TextureMatrix.
     */
    private final float[] overlayMatrix = new float[16];
    private final float[] rotationMatrix = new float[16];
    private int vignetteTexture;
    private int texture0Location;
    private int texture00Location;
    private final FrameTimer timer;
    private int cValueHLocation;
    private int cValueVLocation;
    private int noiseTexture;
    /**
     * offsetX and offsetY each lie in [-1, 1) after a tick; before the first tick they are 0.
     */
    private float offsetX;
    private float offsetY;
    /**
     * Defaults to 0, so overlayTextures[0] is used until the first tick.
     */
    private int overlayIndex;
    /**
     * Lies in [0, 0.5) after a tick and 0 before it.
     */
    private float noiseOpacity;
    private int noiseTextureLocation;
    private int noiseOpacityLocation;
    private int noiseOverlayMatrixLocation;
    private int noiseIndexLocation;
    private int overlayMatrixLocation;
    private int tmapTexture;
    private int tmapLocation;

    EightMmFlavour(GlHelper glHelper) {
        // 403 is the id FlavourFactory maps to this class; the timer runs at 10 fps.
        super(403, glHelper);
        this.random = new Random();
        timer = FrameTimer.fromFps(10);
    }

    /**
     * Needs overlayFrame from super.prepare. It loads six textures and looks up ten uniform
     * locations, and any GlException reaches prepare.
     */
    private void updateMatrices() throws GlException {
        this.noiseTexture = GlUtils.loadTexture(R.drawable.metal_chaplin_noise);
        overlayTextures[0] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay1);
        overlayTextures[1] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay2);
        overlayTextures[2] = GlUtils.loadTexture(R.drawable.metal_8mm_overlay3);
        vignetteTexture = GlUtils.loadTexture(R.drawable.metal_8mm_vignette);
        tmapTexture = GlUtils.loadTexture(R.drawable.eightmm_tmap);
        tmapLocation = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTM");
        this.noiseTextureLocation = GlUtils.getUniformLocation(overlayFrame.programId, "noiseTexture");
        this.noiseOpacityLocation = GlUtils.getUniformLocation(overlayFrame.programId, "noiseOpacity");
        this.noiseOverlayMatrixLocation = GlUtils.getUniformLocation(overlayFrame.programId, "noiseOverlayMatrix");
        this.noiseIndexLocation = GlUtils.getUniformLocation(overlayFrame.programId, "noiseIndex");
        this.cValueHLocation = GlUtils.getUniformLocation(overlayFrame.programId, "cValueH");
        this.cValueVLocation = GlUtils.getUniformLocation(overlayFrame.programId, "cValueV");
        this.texture0Location = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture0");
        this.texture00Location = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture00");
        this.overlayMatrixLocation = GlUtils.getUniformLocation(overlayFrame.programId, "uOverlay1TextureMatrix");
    }

    /**
     * Refreshes the random state first, so a tick affects the very draw that follows. It then
     * binds units 2–5 and uploads the five scalar and matrix uniforms.
     */
    private void loadFrameTexture() throws GlException {
        updateFade();
        GlUtils.setUniformMatrix(this.noiseOverlayMatrixLocation, 1, false, this.noiseMatrix, 0);
        GlUtils.bindTexture(5,this.noiseTextureLocation,this.noiseTexture, GlHelper.TextureType.LINEAR);
        // REPEAT wrapping applies to the overlay texture only; the vignette and tone map clamp to
        // edge.
        GlUtils.bindTexture(2, this.texture0Location, this.overlayTextures[this.overlayIndex], GlHelper.TextureType.REPEAT);
        GlUtils.bindTexture(3, this.texture00Location, this.vignetteTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLocation,tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);

        GlUtils.setUniform1f(this.noiseOpacityLocation, this.noiseOpacity);
        GlUtils.setUniform1i(this.noiseIndexLocation, this.overlayIndex);
        GlUtils.setUniform1f(this.cValueHLocation, this.offsetX);
        GlUtils.setUniform1f(this.cValueVLocation, this.offsetY);

        // Both matrices are reset to identity on each call before rotateInto builds the overlay
        // matrix from the orientation angle.
        GlMatrix.setIdentity(this.rotationMatrix);
        GlMatrix.setIdentity(this.overlayMatrix);
        // Only an unmirrored portrait orientation adds 1.570795 rad, about 90 degrees. For
        // example, angle 0 in portrait gives 1.570795, while a mirrored or landscape orientation
        // uses the angle alone.
        if (!orientation.isMirrored()) {
            if (orientation.isPortrait()) {
                GlMatrix.rotateInto(this.rotationMatrix, this.overlayMatrix, orientation.getAngleRadians() + 1.570795F);
            }else {
                GlMatrix.rotateInto(this.rotationMatrix, this.overlayMatrix, orientation.getAngleRadians());
            }
        } else {
            GlMatrix.rotateInto(this.rotationMatrix, this.overlayMatrix, orientation.getAngleRadians());
        }
        GlUtils.setUniformMatrix(this.overlayMatrixLocation, 1, false, this.overlayMatrix, 0);
    }

    /**
     * Acts only on a timer tick. Example: nextFloat values of 0.25 and 0.75 give offsetX -0.5 and
     * offsetY 0.5, and 0.8 gives noiseOpacity 0.4.
     */
    private void updateFade() {
        if (timer.hasFrameAdvanced()) {
            GlMatrix.setIdentity(noiseMatrix);
            GlMatrix.setRotate((float) (((double) this.random.nextInt(360)) * 3.141592653589793d / 180), noiseMatrix);
            this.offsetX = (this.random.nextFloat() * 2) - 1;
            this.offsetY = (this.random.nextFloat() * 2) - 1;
            this.overlayIndex = this.random.nextInt(3);
            this.noiseOpacity = this.random.nextFloat() / 2;
        }
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                       float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                       boolean runFilterFirst) throws GlException {
        // The first call draws only the base filter into the offscreen target. The else-if chain
        // skips the overlay pass and the random refresh.
        if (!super.initialized) {
            super.initialized = true;
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            super.filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
        } else if (runFilterFirst) {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            super.filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            this.glHelper.activateRendering();
            if (super.overlayTexture > -1) {
                glHelper.setupTexture(super.overlayTexture,rotation == 90 || rotation == 270);
            }
            glHelper.drawWithBuffers(super.overlayFrame, super.overlayBounds.vertexBuffer, super.overlayBounds.texCoordBuffer, vertexCount, texStride);
            loadFrameTexture();
            glHelper.drawElementsWithTexture(super.overlayFrame, super.overlayBounds.indexBuffer, super.overlayBounds.indexCount);
            // Pairs with setupTexture; both happen only when overlayTexture is valid.
            if (super.overlayTexture > -1) {
                glHelper.releaseFramebuffer();
            }
        } else {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(super.overlayFrame, super.overlayBounds.vertexBuffer, super.overlayBounds.texCoordBuffer, vertexCount, texStride);
            loadFrameTexture();
            glHelper.drawElementsWithTexture(super.overlayFrame, super.overlayBounds.indexBuffer, super.overlayBounds.indexCount);
            glHelper.activateRendering();
            if (super.overlayTexture > -1) {
                glHelper.setupTexture(super.overlayTexture,rotation == 90 || rotation == 270);
            }
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            if (super.overlayTexture > -1) {
                glHelper.releaseFramebuffer();
            }
        }
    }

    @Override
    public boolean prepare() {
        // Returns false if the base prepare fails or a GlException occurs; the timer starts only
        // on success.
        if (super.prepare()) {
            try {
                updateMatrices();
                timer.start();
                return true;
            } catch (GlException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return false;
    }

    @Override
    public void release() {
        // After the base release, deletes all six textures loaded in updateMatrices, with the
        // three overlay ids freed in one call.
        super.release();
        GlUtils.deleteTexture(noiseTexture);
        GlUtils.deleteTextures(overlayTextures, 0, overlayTextures.length);
        GlUtils.deleteTexture(vignetteTexture);
        GlUtils.deleteTexture(tmapTexture);
    }
}
