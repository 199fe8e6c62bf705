/*
 * Base class for overlay effects that composite up to three static bitmap textures over the
 * filtered frame. Resource ids greater than 0 count as set: the first two come from the
 * constructor, and subclasses may assign thirdTextureId, which starts at -1. prepare calls
 * updateMatrices, which loads the textures and looks up their sampler uniforms. render binds them
 * through loadFrameTexture, between uploading the overlay buffers and drawing its elements. Render
 * order matches the realtime and non-realtime paths of the glitch flavour. release deletes the
 * loaded textures.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;

import java.nio.FloatBuffer;

abstract class TextureOverlayEffect extends FlavourBase {

    protected final int firstTextureId;
    protected final int secondTextureId;
    private int textureA;
    private int textureA0;
    /**
     * A subclass must assign this before prepare, because updateMatrices reads it to decide
     * whether a third texture is loaded.
     */
    protected int thirdTextureId;
    private int textureTM;
    private int handleTexture0;
    private int handleTexture00;
    private int handleTextureTM;

    TextureOverlayEffect(int id, GlHelper glHelper, int textureId1, int textureId2) {
        super(id, glHelper);
        firstTextureId = textureId1;
        secondTextureId = textureId2;
        thirdTextureId = -1;
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride, boolean realtime) throws GlException {
        // The first call only draws the filter offscreen and returns, so the overlay starts on the
        // next frame.
        if (!initialized) {
            initialized = true;
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            return;
        }

        if (realtime) {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.activateRendering();
            if(overlayTexture > -1)
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            loadFrameTexture();
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);
            if(overlayTexture > -1)
                glHelper.releaseFramebuffer();
        } else {
            glHelper.setupOffscreen(true, rotation == 90 || rotation == 270);
            glHelper.drawWithBuffers(overlayFrame, overlayBounds.vertexBuffer, overlayBounds.texCoordBuffer, vertexCount, texStride);
            loadFrameTexture();
            glHelper.drawElementsWithTexture(overlayFrame, overlayBounds.indexBuffer, overlayBounds.indexCount);
            glHelper.activateRendering();
            if(overlayTexture > -1)
                glHelper.setupTexture(overlayTexture, rotation == 90 || rotation == 270);
            filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
            if(overlayTexture > -1)
                glHelper.releaseFramebuffer();
        }
    }

    @Override
    public boolean prepare() {
        if (!super.prepare()) {
            return false;
        }
        try {
            // A GlException while loading textures or looking up uniforms makes prepare report
            // false.
            updateMatrices();
        } catch (GlException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void release() {
        super.release();
        GlUtils.deleteTexture(textureA);
        // textureA0 is deleted only when a third texture was loaded; otherwise it holds the same
        // id as textureA, which is already deleted above.
        if (thirdTextureId > 0) {
            GlUtils.deleteTexture(textureA0);
        }
        if (secondTextureId > 0) {
            GlUtils.deleteTexture(textureTM);
        }
    }

    /**
     * Despite its name, this loads textures and uniform handles. With no third id, textureA0
     * reuses textureA, so unit 3 bindings stay skipped while the id stays valid. The handle for
     * sTextureTM is looked up only when a texture id came back greater than 0.
     */
    protected void updateMatrices() throws GlException {
        if (firstTextureId > 0) {
            textureA = GlUtils.loadTexture(firstTextureId);
        }
        if (thirdTextureId > 0) {
            textureA0 = GlUtils.loadTexture(thirdTextureId);
        }
        else {
            textureA0 = textureA;
        }
        if (secondTextureId > 0) {
            textureTM = GlUtils.loadTexture(secondTextureId);
        }

        if (textureTM > 0) {
            handleTextureTM = GlUtils.getUniformLocation(overlayFrame.programId, "sTextureTM");
        }
        if (firstTextureId > 0) {
            handleTexture0 = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture0");
        }
        if (thirdTextureId > 0) {
            handleTexture00 = GlUtils.getUniformLocation(overlayFrame.programId, "sTexture00");
        }
    }

    protected void loadFrameTexture() throws GlException {
        // Binds each configured texture: units 2 and 3 use linear sampling, and unit 4 clamps to
        // edge. Textures whose ids are not set are never bound.
        if (firstTextureId > 0) {
            GlUtils.bindTexture(2, handleTexture0, textureA, GlHelper.TextureType.LINEAR);
        }
        if (thirdTextureId > 0) {
            GlUtils.bindTexture(3, handleTexture00, textureA0, GlHelper.TextureType.LINEAR);
        }
        if (secondTextureId > 0) {
            GlUtils.bindTexture(4, handleTextureTM, textureTM, GlHelper.TextureType.CLAMP_TO_EDGE);
        }
    }
}
