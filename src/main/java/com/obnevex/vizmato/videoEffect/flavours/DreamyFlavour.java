/*
 * Composites each video frame by combining the base filter with a shader overlay pass. The overlay
 * pass samples four textures: a static noise texture, a vignette, a tone-map texture and one image
 * from a sequence loaded from the themes path. prepare loads the textures and uniform locations
 * and starts two 5 fps timers. Each later render draws the two passes in the order runFilterFirst
 * selects, then calls loadWishTexture. When the rotation timer has ticked, that call picks a new
 * random noise rotation and swaps in the next sequence image. isReady only polls the second timer.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlMatrix;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

class DreamyFlavour extends FlavourBase {
    private final Random random;
    /**
     * Rebuilt on each rotation-timer tick as a rotation by a random whole-degree angle, and
     * uploaded as noiseOverlayMatrix; it stays all zeros until the first tick.
     */
    private final float[] rotationMatrix;
    private int noiseTexture;
    private int noiseTextureLocation;
    private int vignetteTexture;
    private int texture0Location;
    private int texture00Location;
    private ArrayList<String> textureNames;
    /**
     * -1 means no sequence texture is held; it is set after a failed load and after the old
     * texture is deleted.
     */
    private int noiseSequenceTexture;
    private final FrameTimer rotationTimer;
    /**
     * Index into textureNames; loadWishTexture wraps it from 124 back to 0, so 125 entries are
     * cycled.
     */
    private int sequenceIndex;
    private int tmapTexture;
    private int tmapLocation;
    private final FrameTimer readyTimer;
    private int noiseOverlayMatrixLocation;

    DreamyFlavour(GlHelper glHelper) {
        // 409 is the id FlavourFactory maps to this class.
        super(409, glHelper);
        noiseSequenceTexture = -1;
        random = new Random();
        rotationMatrix = new float[16];
        // Kept separate from readyTimer, so the rotation step and isReady poll different timers.
        rotationTimer = FrameTimer.fromFps(5);
        sequenceIndex = 0;
        readyTimer = FrameTimer.fromFps(5);
    }

    /**
     * Needs overlayFrame.programId, so it runs only after super.prepare succeeds. It loads three
     * drawables, looks up five uniform locations and loads the sequence image at sequenceIndex,
     * which is 0 on the first prepare. A GlException propagates to prepare.
     */
    private void updateMatrices() throws GlException {
        tmapTexture = GlUtils.loadTexture(R.drawable.dreamy_tmap);
        this.noiseTexture = GlUtils.loadTexture(R.drawable.metal_dreamy_noise);
        this.vignetteTexture = GlUtils.loadTexture(R.drawable.dreamy_vignette);
        tmapLocation = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTM");
        this.noiseTextureLocation = GlUtils.getUniformLocation(overlayFrame.programId, "noiseTexture");
        this.texture00Location = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture00");
        this.noiseOverlayMatrixLocation = GlUtils.getUniformLocation(overlayFrame.programId, "noiseOverlayMatrix");
        this.texture0Location = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture0");
        this.textureNames = VZSequenceResource.DREAMY.getFileNames();
        loadFrameTexture();
    }

    /**
     * Any exception is printed rather than thrown, leaving -1, so rendering continues without a
     * sequence image. This includes an index past the end of textureNames.
     */
    private void loadFrameTexture() {
        try {
            this.noiseSequenceTexture = ResourceLoader.loadIdFromPath(ResourceLoader.getThemesPath(), this.textureNames.get(this.sequenceIndex));
        } catch (Exception e) {
            e.printStackTrace();
            this.noiseSequenceTexture = -1;
        }
    }

    /**
     * Called after drawWithBuffers and before drawElementsWithTexture, so these uniforms and
     * texture units 2–5 apply to the overlay draw. Only the noise texture uses LINEAR; the others
     * clamp to edge.
     */
    private void updateFade() throws GlException {
        GlUtils.setUniformMatrix(this.noiseOverlayMatrixLocation, 1, false, this.rotationMatrix, 0);
        GlUtils.bindTexture(4, this.noiseTextureLocation, this.noiseTexture, GlHelper.TextureType.LINEAR);
        GlUtils.bindTexture(5, this.texture00Location, this.vignetteTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.bindTexture(2, this.texture0Location, this.noiseSequenceTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, tmapLocation, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
    }

    /**
     * Acts only on a rotation-timer tick. The angle is 0–359 degrees converted to radians, for
     * example 90 gives about 1.5708.
     */
    private void loadWishTexture() {
        if (this.rotationTimer.hasFrameAdvanced()) {
            GlMatrix.setIdentity(this.rotationMatrix);
            int angle = this.random.nextInt(360);
            GlMatrix.setRotate((float) (((double) angle) * 3.141592653589793d / 180), this.rotationMatrix);
            this.sequenceIndex++;
            if (this.sequenceIndex > 124) {
                this.sequenceIndex = 0;
            }
            // The previous sequence texture is deleted before the next is loaded, so at most one
            // is held at a time.
            if (this.noiseSequenceTexture != -1) {
                GlUtils.deleteTexture(this.noiseSequenceTexture);
                this.noiseSequenceTexture = -1;
            }
            loadFrameTexture();
        }
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                       float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                       boolean runFilterFirst) throws GlException {
        // On the very first call only the base filter draws into the offscreen target, and the
        // method returns early. No overlay is drawn and the sequence does not advance.
        if (!super.initialized) {
            super.initialized = true;
            // The second argument is true only for quarter-turn rotations, 90 or 270.
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            super.filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            this.glHelper.activateRendering();
            return;
        }
        // When true, the filter draws offscreen first and the overlay pass follows, reading
        // overlayTexture when one exists. Otherwise the overlay is drawn offscreen first and the
        // filter draws after it.
        if (runFilterFirst) {
            glHelper.setupOffscreen(true, this.rotation == 90 || this.rotation == 270);
            super.filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            if (super.overlayTexture > -1) {
                glHelper.setupTexture(super.overlayTexture, rotation == 90 || rotation == 270);
            }
            glHelper.drawWithBuffers(super.overlayFrame, super.overlayBounds.vertexBuffer, super.overlayBounds.texCoordBuffer, vertexCount, texStride);
            updateFade();
            glHelper.drawElementsWithTexture(super.overlayFrame, super.overlayBounds.indexBuffer, super.overlayBounds.indexCount);
            // Pairs with the setupTexture call above; both happen only when overlayTexture is
            // valid.
            if (super.overlayTexture > -1) {
                glHelper.releaseFramebuffer();
            }
        } else {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(super.overlayFrame, super.overlayBounds.vertexBuffer, super.overlayBounds.texCoordBuffer, vertexCount, texStride);
            updateFade();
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
        // Runs after drawing, so a tick changes the rotation and sequence image used by the next
        // render call, not this one.
        loadWishTexture();
    }

    /**
     * Returns false if the base prepare fails or a GlException occurs; the timers start only on
     * success.
     */
    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                updateMatrices();
                rotationTimer.start();
                readyTimer.start();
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
        // Base resources are released first, then the three drawable textures loaded in
        // updateMatrices.
        super.release();
        GlUtils.deleteTexture(noiseTexture);
        GlUtils.deleteTexture(vignetteTexture);
        GlUtils.deleteTexture(tmapTexture);
    }

    @Override
    public boolean isReady() {
        return readyTimer.hasFrameAdvanced();
    }
}
