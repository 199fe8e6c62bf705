/*
 * Reuses ZoomPulseFilter's zoom-pulse overlay with effect id 22 and a smiley texture.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;

/**
 * Smiley overlay.
 */
class SmileyFilter extends ZoomPulseFilter {

  SmileyFilter(GlHelper helper) {
    super(helper, 22, 18);
  }

  @Override
  public void prepare(boolean globalSetup) throws GlException {
    // Order matters: uniforms are looked up and the overridden loadOverlayTexture fills
    // overlayTexture before resetZoom runs.
    super.prepare(globalSetup);
    lookupUniforms();
    loadOverlayTexture();
    resetZoom();
  }

  @Override
  protected void loadOverlayTexture() throws GlException {
    overlayTexture = GlTextureHelper.loadTextureFromAppResource(R.drawable.smiley);
  }
}
