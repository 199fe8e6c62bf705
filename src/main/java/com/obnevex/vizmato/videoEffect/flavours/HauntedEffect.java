/*
 * Renders a video effect that composites two overlay images and a third texture over each frame,
 * using the shader program held in overlayFrame. prepare builds the base state, then loads the
 * three drawables and looks up their sampler and opacity uniforms. render reads those cached
 * values on every frame, and release frees the three textures after the base release. The very
 * first render only draws through the filter. Later calls run the filter pass and the overlay
 * program in an order that depends on whether the frame is video.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class HauntedEffect extends FlavourBase {

    /**
     * Texture names returned by loadResourceTexture; they are kept from prepare until release
     * deletes them.
     */
    private int overlayTexture2;
    private int overlay2Texture;
    private int tmapTexture;

    /**
     * Uniform locations in overlayFrame's program; they are valid only after updateMatrices has
     * run against the current program.
     */
    private int tmapLocation;
    private int texture0Location;
    private int texture00Location;
    private int overlayOpacityLocation;

    HauntedEffect(GlHelper glHelper) {
        super(402, glHelper);
    }

    /**
     * Loads the three textures and caches the uniform locations. It reads overlayFrame.programId,
     * so it must follow a successful super.prepare().
     */
    private void updateMatrices() throws GlException {
        overlayTexture2 = GlUtils.loadResourceTexture(R.drawable.haunted1_overlay);
        overlay2Texture = GlUtils.loadResourceTexture(R.drawable.haunted2_overlay);
        tmapTexture = GlUtils.loadResourceTexture(R.drawable.haunted_tmap);

        tmapLocation = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTM");
        texture0Location = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture0");
        texture00Location = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture00");

        overlayOpacityLocation = GlUtils.getUniformLocation(overlayFrame.programId, "cOverlayOpacity");
    }


    private void loadFrameTexture() throws GlException{
        GlUtils.bindTexture(2, texture0Location, overlayTexture2, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.bindTexture(3, texture00Location, overlay2Texture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlUtils.bindTexture(4, tmapLocation, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        // The overlay opacity is a fixed 0.25 and is written again on every call.
        GlUtils.setUniformFloat(overlayOpacityLocation, .25f);
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride, boolean isVideoFrame) throws GlException {
        // The first frame is only drawn through the filter to prime the offscreen target.
        if(!initialized) {
            initialized = true;
            // Only quarter turns set the flag: 90 and 270 give true, while 0 or 180 give false.
            boolean needsRotate = (rotation == 90 || rotation == 270);
            glHelper.setupOffscreen(true, needsRotate);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            return;
        }

        // For video frames, the filter draws into the offscreen target first and the overlay
        // program draws after activateRendering. Other frames reverse this order.
        if(isVideoFrame) {
            boolean needsRotate = (rotation == 90 || rotation == 270);
            glHelper.setupOffscreen(true, needsRotate);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();

            // setupTexture and releaseFramebuffer sit behind the same overlayTexture check, so
            // each setup is paired with a release.
            if(overlayTexture > -1) {
                boolean needsRotate90 = (rotation == 90 || rotation == 270);
                glHelper.setupTexture(overlayTexture, needsRotate90);
            }

            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            // Samplers and opacity are set after drawWithBuffers and just before the indexed draw
            // that uses them.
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
        // Returns false without loading any textures if the base prepare fails. A GlException
        // during loading also yields false.
        if(super.prepare()) {
            try {
                updateMatrices();
                return true;
            } catch (GlException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public void release() {
        // Base state is released first, then the three effect textures are deleted.
        super.release();
        GlUtils.deleteTexture(overlayTexture2);
        GlUtils.deleteTexture(overlay2Texture);
        GlUtils.deleteTexture(tmapTexture);
    }


}
