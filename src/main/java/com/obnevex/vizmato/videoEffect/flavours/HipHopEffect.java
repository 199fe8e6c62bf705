/*
 * Renders a video effect whose overlay program draws a shapes image and a second texture with a
 * random offset, showing the shapes on only one step of a six-step cycle. Two FrameTimers drive
 * this state: one rerolls the offsets and the other advances frameIndex. prepare starts both
 * timers after the textures and uniforms are loaded. Each overlay draw calls loadFrameTexture,
 * which first updates the state through updateFade and then pushes it to the shader, so the
 * animation advances only as frames are rendered.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;

import java.nio.FloatBuffer;
import java.util.Random;

class HipHopEffect extends FlavourBase {

    /**
     * randomTimer, built at 20 frames per second, paces the offset rerolls. frameTimer, at a 2000
     * ms interval, paces the cycle steps.
     */
    private final FrameTimer randomTimer = FrameTimer.fromFps(20);
    private final FrameTimer frameTimer = FrameTimer.fromIntervalMillis(2000L);

    private int overlayTexture3;
    private int tmapTexture;

    private int texture0Location;
    private int tmapLocation;

    private int hasOverlayLocation;

    private int translateXLocation;
    private int translateYLocation;

    /**
     * Current cycle step, in 0..5. It starts at 0 and prepare does not reset it.
     */
    private int frameIndex = 0;
    /**
     * Offsets passed to the translateX and translateY uniforms; both stay 0 until the first
     * reroll.
     */
    private float translateXValue;
    private float translateYValue;

    HipHopEffect(GlHelper glHelper) {
        super(405, glHelper);
    }

    /**
     * Loads both textures and caches the uniform locations from overlayFrame's program, so it must
     * run after super.prepare().
     */
    private void updateMatrices() throws GlException {
        overlayTexture3 = GlUtils.loadResourceTexture(R.drawable.gl_hip_hop_shapes);
        tmapTexture = GlUtils.loadResourceTexture(R.drawable.hiphop_tmap);

        hasOverlayLocation = GlUtils.getUniformLocation(overlayFrame.programId, "hasOverlay");

        translateXLocation = GlUtils.getUniformLocation(overlayFrame.programId, "translateX");
        translateYLocation = GlUtils.getUniformLocation(overlayFrame.programId, "translateY");

        tmapLocation = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture0");
    }


    private void loadFrameTexture() throws GlException{
        // State is advanced before the uniforms are written, so this draw already uses the new
        // step and offsets.
        updateFade();

        // The shapes overlay is shown only on the last step of the cycle.
        if (frameIndex == 5) {
            GlUtils.setUniformInt(hasOverlayLocation, 1);
        } else {
            GlUtils.setUniformInt(hasOverlayLocation, 0);
        }

        GlUtils.setUniformFloat(translateXLocation, translateXValue);
        GlUtils.setUniformFloat(translateYLocation, translateYValue);

        // The shapes image is bound with LINEAR and the second texture with CLAMP_TO_EDGE.
        GlUtils.bindTexture(2, texture0Location, overlayTexture3, GlHelper.TextureType.LINEAR);
        GlUtils.bindTexture(4, tmapLocation, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
    }


    private void updateFade() {
        // Each reroll creates a new Random. X becomes 0, 1 or 2 and Y becomes 0 or 1, stored as
        // floats.
        if (randomTimer.hasFrameAdvanced()) {
            Random random = new Random();

            translateXValue = (random.nextInt(3));
            translateYValue = (random.nextInt(2));
        }
        // Example: starting from 0, five advances reach 5, where the shapes show; the sixth
        // advance wraps back to 0, so the shapes appear on one step in six.
        if (frameTimer.hasFrameAdvanced()) {
            frameIndex++;
            if (frameIndex > 5) {
                frameIndex = 0;
            }
        }
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride, boolean isVideoFrame) throws GlException {
        // The first frame is only drawn through the filter to prime the offscreen target.
        if(!initialized) {
            initialized = true;
            boolean needsRotate = (rotation == 90 || rotation == 270);
            glHelper.setupOffscreen(true, needsRotate);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            return;
        }

        // For video frames, the filter draws into the offscreen target and the overlay program
        // draws afterwards. Other frames run the overlay program offscreen first and the filter
        // last.
        if(isVideoFrame) {
            boolean needsRotate = (rotation == 90 || rotation == 270);
            glHelper.setupOffscreen(true, needsRotate);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();

            if(overlayTexture > -1) {
                boolean needsRotate90 = (rotation == 90 || rotation == 270);
                glHelper.setupTexture(overlayTexture, needsRotate90);
            }

            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            loadFrameTexture();
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);

            if(overlayTexture > -1) {
                glHelper.releaseFramebuffer();
            }
        } else {
            boolean needsRotate = (rotation == 90 || rotation == 270);
            glHelper.setupOffscreen(true, needsRotate);
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            loadFrameTexture();
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);

            glHelper.activateRendering();

            if(overlayTexture > -1) {
                boolean needsRotate90 = (rotation == 90 || rotation == 270);
                glHelper.setupTexture(overlayTexture, needsRotate90);
            }
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);

            if(overlayTexture > -1) {
                glHelper.releaseFramebuffer();
            }
        }
    }

    @Override
    public boolean prepare() {
        if(super.prepare()) {
            try {
                updateMatrices();
                // The timers are started only once loading has succeeded.
                randomTimer.start();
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
        // Frees base state, then the two textures loaded in updateMatrices.
        super.release();
        GlUtils.deleteTexture(overlayTexture3);
        GlUtils.deleteTexture(tmapTexture);
    }


}
