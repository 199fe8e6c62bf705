/*
 * Haunted effect with id 402. It blends two overlay images and a tone-map image through the
 * parent's shader program at a fixed overlay opacity. init loads all three images and four uniform
 * locations once the parent program exists. Each draw binds them between attribute setup and the
 * indexed draw, and release deletes the three textures. Unlike the dual-overlay base, every image
 * is always loaded and bound, and every sampler uses CLAMP_TO_EDGE.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

class HauntedFilter extends OverlayEffect {
    /**
     * Texture names from loadTextures, bound to units 2, 3 and 4 in that order.
     */
    private int overlay1Texture;
    private int overlay2Texture;
    private int tmapTexture;

    /**
     * Locations in the parent's program, filled in by loadTextures.
     */
    private int tmapLocation;
    private int texture0Location;
    private int texture00Location;
    private int opacityLocation;

    HauntedFilter(GlHelper glHelper) {
        super(402, glHelper);
    }

    /**
     * If any load throws, the rest of this method is skipped, the later textures and locations
     * stay unset, and init returns false.
     */
    private void loadTextures() throws GlException {
        overlay1Texture = GlTextureHelper.loadTextureFromAppResource(R.drawable.haunted1_overlay);
        overlay2Texture = GlTextureHelper.loadTextureFromAppResource(R.drawable.haunted2_overlay);
        tmapTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.haunted_tmap);
        tmapLocation = GlTextureHelper.getUniformLocation(program.programId, "sTextureTM");
        texture0Location = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        texture00Location = GlTextureHelper.getUniformLocation(program.programId, "sTexture00");
        opacityLocation = GlTextureHelper.getUniformLocation(program.programId, "cOverlayOpacity");
    }

    private void bindTextures() throws GlException {
        GlTextureHelper.bindTextureUnit(2, texture0Location, overlay1Texture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.bindTextureUnit(3, texture00Location, overlay2Texture, GlHelper.TextureType.CLAMP_TO_EDGE);
        GlTextureHelper.bindTextureUnit(4, tmapLocation, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
        // Opacity is set to the constant 0.25 on every bind; nothing else in this class writes
        // cOverlayOpacity.
        GlTextureHelper.setUniform1f(opacityLocation, 0.25f);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean isPreDraw) throws GlException {
        // The first call renders the source once and sets the shared preDraw flag. When the helper
        // is not flipped, it returns before any overlay pass.
        if(!preDraw) {
            preDraw = true;
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            if(!glHelper.isFlipped())
                return;
        }

        // isPreDraw draws the source before the overlay program; the other branch reverses that
        // order.
        if(isPreDraw) {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            if(auxTexture > -1)
                glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            // Textures and opacity are bound after attribute setup and before the indexed draw
            // that reads them.
            bindTextures();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.numberOfVertices);
            if(auxTexture > -1)
                glHelper.releaseFramebuffer();
        } else {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            bindTextures();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.numberOfVertices);
            // The viewport is switched only after the overlay pass, so that pass stays on the
            // render target.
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
        // The parent is released first, then the three textures loaded in init are deleted.
        super.release();
        GlTextureHelper.deleteTexture(overlay1Texture);
        GlTextureHelper.deleteTexture(overlay2Texture);
        GlTextureHelper.deleteTexture(tmapTexture);
    }
}
