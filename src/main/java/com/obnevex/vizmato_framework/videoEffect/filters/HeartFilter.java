/*
 * Applies the ZoomPulseFilter pulsing zoom with a heart image as the overlay texture. prepare
 * builds the program, then looks up the uniforms, loads the heart and resets the zoom, in that
 * order.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

class HeartFilter extends ZoomPulseFilter {

	HeartFilter(GlHelper glHelper) {
		super(glHelper, 21, 18);
	}

	@Override
	public void prepare(boolean flipY) throws GlException {
		super.prepare(flipY);
		lookupUniforms();
		loadOverlayTexture();
		resetZoom();
	}

	@Override
	protected void loadOverlayTexture() throws GlException {
		overlayTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.heart);
	}

}
