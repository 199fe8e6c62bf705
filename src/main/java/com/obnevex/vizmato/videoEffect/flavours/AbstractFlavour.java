/*
 * Base for a render pass that pairs a flavour shader program with the filter it draws. A caller
 * sets the filter, and the view orientation if needed, before loadFlavour, because loading reads
 * the filter's overlay type. loadFlavour frees any earlier program, fetches shader source from
 * ShaderProvider by flavour id and PRE_DRAW flag, loads the filter's own program, then compiles
 * the flavour program. Subclasses supply draw, and release frees the GL handles.
 */
package com.obnevex.vizmato.videoEffect.flavours;

import com.obnevex.vizmato.opengl.DZVertexMap;
import com.obnevex.vizmato.opengl.FlavourProgram;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.Orientation;
import com.obnevex.vizmato.videoEffect.ShaderProvider;
import com.obnevex.vizmato.videoEffect.filters.AbstractFilter;

import java.nio.FloatBuffer;

public abstract class AbstractFlavour {
    private static final String TAG = AbstractFlavour.class.getSimpleName();
    protected static final boolean VERBOSE = false;

    /**
     * -1 means no preview texture; FlavourOriginal draws into it only when the value is above -1.
     */
    int mPreviewTexture = -1;
    protected final int FLAVOUR_ID;
    protected final GlHelper GL_HELPER;
    protected boolean mHasInitialisedFlavourTexture;
    protected DZVertexMap mFlavourVertexMap;
    protected Orientation mViewOrientation;
    protected FlavourProgram mFlavourProgram;
    protected AbstractFilter mCurrentFilter;
    int mCameraRotation;

    public AbstractFlavour(int ID, GlHelper glHelper){
        FLAVOUR_ID = ID;
        GL_HELPER = glHelper;
        mFlavourVertexMap = DZVertexMap.getDefaultVertexMap();
        mViewOrientation = Orientation.ANGLE_0;
    }

    public void setFilter(AbstractFilter filter){
        mCurrentFilter = filter;
    }

    public void setViewOrientation(Orientation orientation){
        mViewOrientation = orientation;
    }

    public boolean loadFlavour(){
        release();
        // True for a PRE_DRAW overlay or any orientation that is not inverted, so only a
        // non-PRE_DRAW filter with an inverted view starts false.
        mHasInitialisedFlavourTexture = mCurrentFilter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW  || !mViewOrientation.isInverted();
        mFlavourProgram = ShaderProvider.getInstance().getFlavourProgram(FLAVOUR_ID, mCurrentFilter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW);
        // A GlException from loading the filter or compiling the flavour program is printed and
        // reported as false, not thrown.
        try{
            mCurrentFilter.loadFilterProgram(true);
            mFlavourProgram = GlHelper.createFlavourProgram(mFlavourProgram);
            return true;
        }catch (GlException e){
            e.printStackTrace();
        }

        return false;
    }

    public abstract void draw(float[] vpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride, int textureId, boolean isNewFrame);

    public void reset(boolean isShooting){/*Use it if needed*/}

    /**
     * Checks whether the video frame should be updated.
     * @return false if do not want to update video frame
     */
    public boolean shouldUpdateVideoFrame(){
        return true;
    }

    public void setCameraRotation(int cameraRotation) {
        mCameraRotation = cameraRotation;
    }

    public void setPreviewTexture(int textureId, int cameraRotationInVideo, int orientation) {
        mPreviewTexture = textureId;
    }

    /**
     * Deletes the program and both shaders and nulls the field, so a second call, such as the one
     * loadFlavour makes first, does nothing.
     */
    public void release(){
        if(mFlavourProgram != null) {
            GlHelper.releaseProgram(mFlavourProgram.mProgramHandle, mFlavourProgram.mVertexShaderHandle, mFlavourProgram.mFragmentShaderHandle);
            mFlavourProgram = null;
        }
    }
}
