/*
 * Draws frames through `filter` alone, with no effect geometry or uniforms of its own, into a
 * target set up by setupRenderTarget(false, ...). When an aux texture is set, the draw sits
 * between prepareTexture and releaseFramebuffer. init builds the shader program itself instead of
 * calling super.init().
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato_framework.opengl.ExtendedShaderProgram;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.videoEffect.ShaderProvider;
import com.obnevex.vizmato_framework.videoEffect.filters.AbstractFilter;

import java.nio.FloatBuffer;

public class PassThroughEffect extends OverlayEffect {
    public PassThroughEffect(GlHelper glHelper) {
        super(500, glHelper);
    }

    @Override
    public void draw(float[] vpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride,
                     float[] texMatrix, FloatBuffer texBuffer, int coordsPerTex,
                     int texStride, boolean isPreDraw) throws GlException {
        // isPreDraw is not read, so every call does this same single filter pass.
        glHelper.setupRenderTarget(false, (rotation == 90 || rotation == 270));
        if (auxTexture > -1) {
            glHelper.prepareTexture(auxTexture, (rotation == 90 || rotation == 270));
        }

        filter.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                texMatrix, texBuffer, coordsPerTex, texStride);

        if (auxTexture > -1) {
            glHelper.releaseFramebuffer();
        }
    }

    @Override
    public boolean init() {
        // Any existing program is released first, so repeated init calls start from a released
        // state.
        if (program != null) {
            release();
        }

        // The shader is chosen by depthFunc and by whether the filter's overlay type is PRE_DRAW.
        program = ShaderProvider.getInstance().getVideoEffectShader(depthFunc,
                filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW);

        // A NullPointerException or GlException during preparation is printed and reported as
        // false.
        try {
            filter.prepare(false);
            ExtendedShaderProgram program = this.program;
            GlHelper.initExtendedProgram(program);
            this.program = program;
        } catch (NullPointerException | GlException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }
}
