/*
 * Composites frames through the base filter plus a shader overlay pass whose only extra input is a
 * tone-map texture, bound to unit 4 as sTextureTM. prepare loads that texture and its uniform
 * location after the base prepare succeeds. Each later render draws the filter and overlay in the
 * order runFilterFirst selects, binding the tone map between drawWithBuffers and
 * drawElementsWithTexture. release deletes the texture after the base release.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

class FunnyTalksFlavour extends FlavourBase{

    private int tmapTexture;
    private int tmapLocation;

    FunnyTalksFlavour(GlHelper glHelper) {
        // 404 is the id FlavourFactory maps to this class.
        super(404, glHelper);
    }

    /**
     * Needs overlayFrame.programId, so it runs only after super.prepare succeeds; a GlException
     * propagates to prepare.
     */
    private void updateMatrices() throws GlException {
        tmapTexture = GlUtils.loadTexture(R.drawable.funnytalks_tmap);
        tmapLocation = GlUtils.getUniformLocation(overlayFrame.programId,  "sTextureTM");
    }

    /**
     * Must run after drawWithBuffers and before drawElementsWithTexture, so the tone map is bound
     * for the overlay draw.
     */
    private void loadFrameTexture() throws GlException {
        GlUtils.bindTexture(4, tmapLocation, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount,
                       float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride,
                       boolean runFilterFirst) throws GlException {
        // The first call draws only the base filter into the offscreen target; the else-if chain
        // skips the overlay pass.
        if (!super.initialized) {
            super.initialized = true;
            // The second argument is true only for quarter-turn rotations, 90 or 270.
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
        } else if (runFilterFirst) {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            if (super.overlayTexture > -1) {
                this.glHelper.setupTexture(super.overlayTexture, rotation == 90 || rotation == 270);
            }
            glHelper.drawWithBuffers(super.overlayFrame, super.overlayBounds.vertexBuffer, super.overlayBounds.texCoordBuffer, vertexCount, texStride);
            loadFrameTexture();
            glHelper.drawElementsWithTexture(super.overlayFrame, super.overlayBounds.indexBuffer, super.overlayBounds.indexCount);
            // Pairs with setupTexture above; both happen only when overlayTexture is valid.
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

    /**
     * Returns false if the base prepare fails or loading the tone map throws a GlException.
     */
    @Override
    public boolean prepare() {
        if (super.prepare()) {
            try {
                updateMatrices();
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
        // Base resources are released first, then the tone-map texture loaded in updateMatrices.
        super.release();
        GlUtils.deleteTexture(tmapTexture);
    }
}
