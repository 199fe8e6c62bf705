/*
 * Tone-map-only effect with id 404. init loads one tone-map image after the parent program is
 * ready and looks up its sTextureTM sampler. draw renders the source through the wrapped filter
 * and the geometry through the program with that texture on unit 4. release deletes the texture.
 * The draw uses the same first-frame setup and the same two pass orders as the dual-overlay
 * effect; only the texture binding differs.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

class FunnyTalksFilter extends OverlayEffect {
    private int tmapTexture;
    private int tmapLocation;

    FunnyTalksFilter(GlHelper glHelper) {
        super(404, glHelper);
    }

    /**
     * This needs program to exist, so it is only called from init after super.init succeeds. A
     * GlException here makes init return false.
     */
    private void loadTextures() throws GlException {
        tmapTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.funnytalks_tmap);
        tmapLocation = GlTextureHelper.getUniformLocation(program.programId, "sTextureTM");
    }

    private void bindTextures() throws GlException {
        // Binds the tone map to unit 4 with CLAMP_TO_EDGE.
        GlTextureHelper.bindTextureUnit(4, tmapLocation, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
    }


    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean isPreDraw) throws GlException {
        // The first call renders the source once and sets the shared preDraw flag. Unless the
        // helper reports a flip, it then returns without running the tone-map pass.
        if(!preDraw) {
            preDraw = true;
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            if(!glHelper.isFlipped())
                return;
        }

        // isPreDraw draws the source before the tone-map program; the other branch draws the
        // tone-map program first and the source last.
        if(isPreDraw) {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            // When auxTexture is above -1, the pass is wrapped in prepareTexture and
            // releaseFramebuffer.
            if(auxTexture > -1)
                glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            // The sampler is bound between attribute setup and the indexed draw, so it is in place
            // for that draw.
            bindTextures();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.numberOfVertices);
            if(auxTexture > -1)
                glHelper.releaseFramebuffer();
        } else {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            bindTextures();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.numberOfVertices);
            // The viewport switch waits until the program pass has drawn onto the render target.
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
        // Only the texture loaded here is deleted; the program is handled by the parent's release.
        GlTextureHelper.deleteTexture(tmapTexture);
    }
}
