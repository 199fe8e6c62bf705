/*
 * Cine effect: a DualOverlayFilter (code 514, with the cine overlay and tmap drawables) that also
 * sets a 0-or-1 "rotation" shader uniform each time textures are bound.
 */
package com.obnevex.vizmato_framework.videoEffect.filters2;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.filters.AbstractFilter;

class CineEffect extends DualOverlayFilter {
    private int rotationHandle;

    CineEffect(GlHelper glHelper) {
        super(514, glHelper, R.drawable.cine_overlay, R.drawable.cine_tmap);
    }

    @Override
    protected void loadTextures() throws GlException {
        super.loadTextures();
        rotationHandle = GlTextureHelper.getUniformLocation(program.programId, "rotation");
    }

    @Override
    protected void bindTextures() throws GlException {
        super.bindTextures();
        // PRE_DRAW overlays get 1 only for a landscape, non-inverted orientation. For other
        // overlay types both arms of the inner test reduce to "1 when landscape", so inversion
        // makes no difference there.
        int rotationValue = (super.filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW) ? ((orientation.isInverted() || !orientation.isLandscape()) ? 0 : 1) : (orientation.isInverted() ? !orientation.isLandscape() : !orientation.isLandscape()) ? 0 : 1;

        GlTextureHelper.setUniform1i(rotationHandle, rotationValue);
    }
}
