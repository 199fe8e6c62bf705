/*
 * Base for effects that mix the source frame with one or two overlay images and a tone-map image
 * through the shader program held by the parent effect. init loads the images into textures and
 * looks up their sampler uniforms once the parent has set up the program. Each draw renders the
 * source through the wrapped filter and the indexed geometry through that program, and binds the
 * textures just before the indexed draw. A resource id of zero or below means that image is
 * skipped, both when loading and when binding. release runs the parent's release and then deletes
 * the textures.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

import java.nio.FloatBuffer;

abstract class DualOverlayFilter extends OverlayEffect {
    protected final int overlayResId;
    /**
     * Unlike the other two ids this one is not final. The constructor sets it to -1, which means
     * there is no second overlay, so loadTextures reuses the first overlay's texture and
     * bindTextures leaves unit 3 alone.
     */
    protected int overlay2ResId;
    protected final int tmapResId;

    /**
     * GL texture names set by loadTextures. A texture whose resource id is not positive is never
     * loaded, and in that case overlay2Texture takes the first overlay's name.
     */
    private int overlayTexture;
    private int overlay2Texture;
    private int tmapTexture;

    /**
     * Locations of the sTexture0, sTexture00 and sTextureTM samplers in the parent's program,
     * filled in by loadTextures.
     */
    private int texture0Location;
    private int texture00Location;
    private int tmapLocation;

    /**
     * Subclasses pass their filter id and drawable ids. A second overlay is only loaded if a
     * subclass sets overlay2ResId before init runs, because loadTextures reads it there.
     */
    DualOverlayFilter(int filterId, GlHelper glHelper, int overlayResId, int tmapResId) {
        super(filterId, glHelper);
        this.overlayResId = overlayResId;
        this.tmapResId = tmapResId;
        this.overlay2ResId = -1;
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex, int texStride, boolean isPreDraw) throws GlException {
        // First frame: render the source once before any overlay pass
        if(!preDraw) {
            // preDraw is shared with the parent and is set here so this setup pass runs once. If
            // the helper is not flipped, the first call ends after it; otherwise the same call
            // goes on to the passes below.
            preDraw = true;
            // The second argument is true only when rotation is 90 or 270; for example, 0 or 180
            // gives false.
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            if(!glHelper.isFlipped())
                return;
        }

        // Both branches run the same passes in opposite order. isPreDraw draws the source first
        // and the overlay program after it; the other branch draws the overlay program first and
        // the source after the viewport switch.
        if(isPreDraw) {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, coordsPerTex, texStride);
            glHelper.activateViewport();
            // If auxTexture is -1 or below, there is no auxiliary target. Otherwise it is prepared
            // before the program pass and the framebuffer is released afterwards, so prepare and
            // release always come in pairs.
            if(auxTexture > -1)
                glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
            // Attributes are set up first, then bindTextures runs, then the indexed draw, so the
            // samplers are bound when the draw reads them.
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            bindTextures();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.numberOfVertices);
            if(auxTexture > -1)
                glHelper.releaseFramebuffer();
        } else {
            glHelper.setupRenderTarget(true, rotation == 90 || rotation == 270);
            glHelper.drawWithExtendedBuffers(program, geometry.vertexBuffer, geometry.texCoordBuffer, vertexStride, texStride);
            bindTextures();
            glHelper.drawIndexedExtended(program, geometry.indexBuffer, geometry.numberOfVertices);
            // The viewport is switched only after the indexed draw, so the program pass stays on
            // the render target set up above.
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
        // Textures are loaded only after the parent's init succeeds, because the uniform lookups
        // need program.programId. A GlException while loading is printed and turned into false.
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
        GlTextureHelper.deleteTexture(overlayTexture);
        // With no second overlay, overlay2Texture holds the first overlay's name, so that texture
        // is deleted only once.
        if(overlay2ResId > 0)
            GlTextureHelper.deleteTexture(overlay2Texture);
        if(tmapResId > 0)
            GlTextureHelper.deleteTexture(tmapTexture);
    }

    protected void loadTextures() throws GlException {
        if(overlayResId > 0)
            overlayTexture = GlTextureHelper.loadTextureFromAppResource(overlayResId);

        // Example: with overlay2ResId at -1, overlay2Texture equals overlayTexture and no
        // sTexture00 location is looked up.
        if(overlay2ResId > 0)
            overlay2Texture = GlTextureHelper.loadTextureFromAppResource(overlay2ResId);
        else
            overlay2Texture = overlayTexture;

        if(tmapResId > 0)
            tmapTexture = GlTextureHelper.loadTextureFromAppResource(tmapResId);

        // This test is on the texture name, not the resource id, so the lookup runs only when a
        // tone-map texture name was obtained.
        if(tmapTexture > 0)
            tmapLocation = GlTextureHelper.getUniformLocation(program.programId, "sTextureTM");
        if(overlayResId > 0)
            texture0Location = GlTextureHelper.getUniformLocation(program.programId, "sTexture0");
        if(overlay2ResId > 0)
            texture00Location = GlTextureHelper.getUniformLocation(program.programId, "sTexture00");
    }

    protected void bindTextures() throws GlException {
        // Unit numbers are fixed: 2 for the first overlay, 3 for the second, and 4 for the tone
        // map. The overlays use LINEAR and the tone map uses CLAMP_TO_EDGE.
        if(overlayResId > 0)
            GlTextureHelper.bindTextureUnit(2, texture0Location, overlayTexture, GlHelper.TextureType.LINEAR);
        if(overlay2ResId > 0)
            GlTextureHelper.bindTextureUnit(3, texture00Location, overlay2Texture, GlHelper.TextureType.LINEAR);
        if(tmapResId > 0)
            GlTextureHelper.bindTextureUnit(4, tmapLocation, tmapTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
    }
}
