/*
 * Renders every frame through the filter alone and never draws the overlay program, though prepare
 * still builds a flavour program and initializes it. It does not call the base prepare. Instead it
 * releases any earlier program itself and picks the program variant from the filter's overlay
 * type.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.ShaderProvider;
import com.obnevex.vizmato.videoEffect.filters.AbstractFilter;

import java.nio.FloatBuffer;

public class PassThroughEffect extends FlavourBase {

    public PassThroughEffect(GlHelper glHelper) {
        super(500, glHelper);
    }

    @Override
    public void render(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride, boolean isVideoFrame) throws GlException {
        // setupOffscreen gets false here, where the Haunted, HipHop and LoveStruck effects pass
        // true. There is no priming first frame.
        boolean needsRotate = (rotation == 90 || rotation == 270);
        glHelper.setupOffscreen(false, needsRotate);
        if(overlayTexture > -1) {
            boolean needsRotate90 = (rotation == 90 || rotation == 270);
            glHelper.setupTexture(overlayTexture, needsRotate90);
        }
        filter.draw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride);
        if(overlayTexture > -1) {
            glHelper.releaseFramebuffer();
        }
    }

    @Override
    public boolean prepare() {

        // A non-null overlayFrame means prepare already ran, so release frees that state before a
        // new program is made.
        if(overlayFrame != null) {
            release();
        }
        boolean isPreDraw = (filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW);
        overlayFrame = ShaderProvider.getInstance().createFlavourProgram(effectId, isPreDraw);

        // A missing program surfaces as a NullPointerException and is reported as failure.
        try {
            filter.prepare(false);
            GlHelper.initExtendedProgram(overlayFrame);
            return true;
        } catch (NullPointerException | GlException e) {
            e.printStackTrace();
            return false;
        }
    }

}
