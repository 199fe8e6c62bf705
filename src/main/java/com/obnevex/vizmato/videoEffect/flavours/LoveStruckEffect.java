/*
 * Renders a video effect that plays an image sequence as an overlay during one step of a five-step
 * cycle, along with a second texture loaded through ResourceLoader. prepare loads that texture,
 * the sequence file names and the first sequence image, then starts two timers. Each render draws
 * with the current state and only afterwards calls updateFade, so changes show on the next frame.
 * Only one sequence texture exists at a time: each new image deletes the previous texture before
 * loading, and release deletes whichever one is current.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato_framework.resources.ResourceLoader;
import com.obnevex.vizmato_framework.resources.VZResourceMapping;
import com.obnevex.vizmato_framework.resources.VZSequenceResource;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class LoveStruckEffect extends FlavourBase {

    /**
     * File names of the sequence, read from VZSequenceResource in updateMatrices; overlayIndex
     * selects from this list.
     */
    protected ArrayList<String> overlayNames;
    /**
     * frameTimer, at 25 frames per second, paces the sequence images. sequenceTimer, every 2000
     * ms, paces the cycle steps.
     */
    private final FrameTimer frameTimer = FrameTimer.fromFps(25);
    private final FrameTimer sequenceTimer = FrameTimer.fromIntervalMillis(2000L);
    private int frameIndex;
    /**
     * Texture name of the sequence image on screen, or -1 before any image is loaded.
     */
    private int currentOverlayTexture;
    private int overlayIndex;
    private int tmapTexture;

    private int tmapLocation;
    private int texture0Location;
    private int hasOverlayLocation;

    LoveStruckEffect(GlHelper glHelper) {
        super(407, glHelper);
        // -1 marks that no texture exists yet, so updateFade skips the delete until one does.
        currentOverlayTexture = -1;
        overlayIndex = 0;
    }

    /**
     * Must follow super.prepare() because it reads overlayFrame.programId. It also loads the image
     * at index 0, so the first overlay draw has a texture.
     */
    private void updateMatrices() throws GlException {
        tmapTexture = ResourceLoader.loadMappedResourceId(ResourceLoader.getThemesPath(), VZResourceMapping.GL_LOVESTRUCK_TMAP);

        hasOverlayLocation = GlUtils.getUniformLocation(overlayFrame.programId, "hasOverlay");
        tmapLocation = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture0");

        overlayNames = VZSequenceResource.GL_LOVE_LIGHT_LEAK.getFileNames();
        currentOverlayTexture = ResourceLoader.loadIdFromPath(ResourceLoader.getThemesPath(), overlayNames.get(0));
    }

    private void loadFrameTexture() throws GlException {
        // hasOverlay is 1 only on step 4, the last of steps 0..4.
        if (frameIndex == 4) {
            GlUtils.setUniformInt(hasOverlayLocation, 1);
        } else {
            GlUtils.setUniformInt(hasOverlayLocation, 0);
        }

        GlUtils.bindTexture(2, texture0Location, currentOverlayTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, tmapLocation, tmapTexture,GlHelper.TextureType.CLAMP_TO_EDGE);

    }

    private void updateFade() throws GlException {
        // Example: steps run 0, 1, 2, 3, 4 and then wrap to 0, so the sequence is visible on one
        // step in five.
        if (sequenceTimer.hasFrameAdvanced()) {
            frameIndex++;
            if (frameIndex > 4) {
                frameIndex = 0;
            }
        }


        // While the light leak is visible, step through its frames, replacing the previous texture.
        if (frameTimer.hasFrameAdvanced()) {
            if (frameIndex == 4) {
                // overlayIndex is not reset when the step leaves 4, so the next visible step
                // resumes where the last one stopped. After index 81 it wraps to 0.
                overlayIndex++;
                if (overlayIndex >= 82) {
                    overlayIndex = 0;
                }

                if (currentOverlayTexture != -1) {
                    GlUtils.deleteTexture(currentOverlayTexture);
                }

                currentOverlayTexture = ResourceLoader.loadIdFromPath(ResourceLoader.getThemesPath(), overlayNames.get(overlayIndex));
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

        // Runs after both passes, so a new image or step takes effect on the following render. The
        // first render returns before reaching this line and skips it.
        updateFade();
    }

    @Override
    public boolean prepare() {
        if(super.prepare()) {
            try {
                updateMatrices();
                // The timers are started only once loading has succeeded.
                frameTimer.start();
                sequenceTimer.start();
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
        // Deletes the sequence texture that is current at release time, along with the second
        // texture.
        GlUtils.deleteTexture(currentOverlayTexture);
        GlUtils.deleteTexture(tmapTexture);
    }


}
