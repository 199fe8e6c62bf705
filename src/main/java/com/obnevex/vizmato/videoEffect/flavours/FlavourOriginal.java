/*
 * Pass-through flavour with id 500 that draws the current filter unchanged, optionally into the
 * preview texture. loadFlavour follows the base order but loads the filter program with false, and
 * it also turns a NullPointerException, such as when no filter is set, into a false result.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.ShaderProvider;
import com.obnevex.vizmato.videoEffect.filters.AbstractFilter;

import java.nio.FloatBuffer;

public class FlavourOriginal extends AbstractFlavour {

    public FlavourOriginal(GlHelper glHelper) {
        super(500, glHelper);
    }

    @Override
    public boolean loadFlavour() {
        if(mFlavourProgram != null)
            release();
        try{
            mFlavourProgram = ShaderProvider.getInstance()
                    .getFlavourProgram(FLAVOUR_ID, mCurrentFilter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW);
            mCurrentFilter.loadFilterProgram(false);
            mFlavourProgram = GlHelper.createFlavourProgram(mFlavourProgram);
            return true;
        } catch (NullPointerException | GlException e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void draw(float[] vpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride, int textureId, boolean isNewFrame) {
        // The flag is true only for a camera rotation of 90 or 270, and the same flag goes to
        // setFBO; the FBO is bound around the filter draw and reset afterwards.
        GL_HELPER.setRenderTargetWithOrientation(false, mCameraRotation == 90 || mCameraRotation == 270);
        if (mPreviewTexture > -1)
            GL_HELPER.setFBO(mPreviewTexture, mCameraRotation == 90 || mCameraRotation == 270);
        mCurrentFilter.draw(vpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texMatrix, texBuffer, texStride, textureId);
        if (mPreviewTexture > -1)
            GL_HELPER.resetFBO();
    }

}
