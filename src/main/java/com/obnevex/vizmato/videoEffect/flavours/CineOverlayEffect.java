/*
 * Renders the cine overlay through TextureOverlayEffect and also feeds the shader an integer
 * 'rotation' uniform. Its location is looked up after the base lookups, and its value is set to 0
 * or 1 from the filter's overlay type and the orientation flags whenever the frame texture loads.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.filters.AbstractFilter;

class CineOverlayEffect extends TextureOverlayEffect {
    // Handle of the 'rotation' uniform
    private int rotationHandle;

    CineOverlayEffect(GlHelper glHelper) {
        super(514, glHelper, R.drawable.cine_overlay, R.drawable.cine_tmap);
    }

    @Override
    protected void updateMatrices() throws GlException {
        super.updateMatrices();
        rotationHandle = GlUtils.getUniformLocation(overlayFrame.programId, "rotation");
    }

    /**
     * Sets the 'rotation' uniform from the filter's overlay type and the orientation.
     */
    @Override
    protected void loadFrameTexture() throws GlException {
        super.loadFrameTexture();

        int rotateValue;

        if (filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW) {
            // For PRE_DRAW a non-inverted orientation gives 0; an inverted one gives 1 when it is
            // swapped and unmirrored, or mirrored and unswapped, and 0 otherwise.
            rotateValue = (orientation.isMirrored() || !orientation.isInverted()) ? 0 : 1;
            if (!orientation.isSwapped() && orientation.isInverted())
                rotateValue = 1 - rotateValue;
        } else {
            rotateValue = (orientation.isMirrored() ? !orientation.isInverted() : !orientation.isInverted()) ? 0 : 1;
        }

        GlUtils.setUniform1i(rotationHandle, rotateValue);
    }
}
