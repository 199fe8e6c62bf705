/*
 * Renders a text effect, and an optional callout behind it, on top of an already drawn frame.
 * loadText must run before draw: it stores the TextData, rasterises the text into a texture,
 * prepares the callout image names and animation, loads the shader program and captures the
 * viewport size. Each draw first advances the callout animation, then draws the callout quad and
 * the text quad into their own sub-viewports and restores the full viewport. releaseText drops the
 * data so draw does nothing, while release deletes the program and both textures.
 */
package com.obnevex.vizmato_framework.videoEffect.filters;

import android.graphics.Rect;
import android.graphics.RectF;

import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlUtil;
import com.obnevex.vizmato_framework.resources.VZCalloutResource;
import com.obnevex.vizmato_framework.resources.VZResourceLoader;
import com.obnevex.vizmato_framework.videoEffect.AnimationTimer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * <p>
 * This class helps in adding TextEffects into the target texture with greater customisation
 * according to the parameters specified.
 * </p>
 */
public class FilterText extends AbstractFilter {

    private static final String TAG = FilterText.class.getSimpleName();

    private static final boolean VERBOSE = false;

    /**
     * Location of the "sTexture" sampler in the filter program, looked up in loadText and used by
     * draw to bind each texture.
     */
    private int mTextureHandle;

    /**
     * currently applied text effect.
     */
    private TextData mTextData;

    /**
     * texture as required for the processing
     */
    private int mTextTexture = -1;
    /**
     * Callout texture, -1 while none is loaded; updateAnimation deletes it only when it is 0 or
     * greater.
     */
    private int mCalloutTexture = -1;

    /**
     * parameters use to store the current rotation angle, width and height of the text.
     */
    private float mCurrentRotation = 999.0f;
    /**
     * Starting at -1, the first comparison in draw differs from the text data unless it reports
     * exactly these values.
     */
    private float mCurrentWidth = -1.0f;
    private float mCurrentHeight = -1.0f;

    /**
     * Full viewport captured in loadText and refreshed in draw when GlHelper reports a change;
     * draw restores it after each text pass.
     */
    private Rect mCurrentViewportSize;


    /**
     * these parameters help to customize the text animation applied.
     */
    protected ArrayList<String> mTextureImageNamesList;
    /**
     * Created only when the callout has more than one image name; a single image is loaded once
     * instead.
     */
    private AnimationTimer mAnimationTimer;
    private int mCurrentTexture;
    private int mAnimationSequenceCount = 0;
    /**
     * Frames per second passed to AnimationTimer.createTimerWithFps.
     */
    protected final int ANIMATION_RATE = 24;
    protected boolean mLoopAnimation = true;

    FilterText(GlHelper glHelper) {
        // Effect id 201 with POST_DRAW, so hasOverlay on the manager reports true while this
        // filter is current.
        super(glHelper, 201, 0, OverlayType.POST_DRAW);
    }

    /**
     * Callout texture is loaded as a texture of an image from the assets.
     */
    private void loadCalloutTexture() {
        // Rasterises the image name at mCurrentTexture, rotated by the text rotation and sized to
        // the callout, so it must run after the names list is filled.
        if (mTextData.hasCallout()) {
            VZCalloutResource.calloutResourceWithID(mTextData.getCalloutID());
            mCalloutTexture = VZResourceLoader.getRotatedTexture(mTextureImageNamesList.get(mCurrentTexture), mTextData.getRotation(), (int) mTextData.getCalloutWidth(), (int) mTextData.getCalloutHeight(), null);
            try {
                GlUtil.checkGlError("Error, loading texture");
            } catch (GlException glException) {
                glException.printStackTrace();
            }
        }
    }

    /**
     * text texture creation.
     */
    private void loadTextTexture() {
        // GL errors here are printed, not thrown, so loading continues even when the upload fails.
        mTextTexture = GlUtil.loadTextureFromBitmap(mTextData.generateBitmap(VZResourceLoader.getTextDirectory()));
        try {
            GlUtil.checkGlError("Error, loading texture");
        } catch (GlException glException) {
            glException.printStackTrace();
        }
    }

    /**
     * the face texture is places with the callout texture on the main screen on over the previous
     * target texture and then the final output target texture is created.
     *
     * @param mvpMatrix
     * @param vertexBuffer       The position array.
     * @param coordsPerVertex    The number of coordinates per vertex
     * @param vertexStride
     * @param texMatrix
     * @param texBuffer
     * @param texCoordsPerVertex
     * @param texStride
     */
    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texCoordsPerVertex, int texStride) {
        // Advanced before drawing so the callout frame bound below is the one for this frame.
        updateAnimation();
        if (mTextData != null) {
            if (!(mCurrentRotation == mTextData.getRotation() && mCurrentWidth == mTextData.getTextWidth() && mCurrentHeight == mTextData.getTextHeight())) {
                float widthRatio = mTextData.getTextWidth() / this.mCurrentViewportSize.width();
                float heightRatio = mTextData.getTextHeight() / this.mCurrentViewportSize.height();
                mCurrentRotation = mTextData.getRotation();
                mCurrentWidth = mTextData.getTextWidth();
                mCurrentHeight = mTextData.getTextHeight();
            }
            // Rotation is cleared before the MVP is built; the callout is already rotated by
            // getRotatedTexture.
            mRotate = 0.0f;
            loadModelViewProjectionMatrix(mvpMatrix);
            if (mTextData.hasCallout()) {
                // The callout goes first so the text lands on top; its y flips from top-origin to
                // GL's bottom-left origin, e.g. total height 1080 and rect bottom 300 give y 780.
                GL_HELPER.setFilterParams(mFilterProgram, MVP_MATRIX, vertexBuffer, coordsPerVertex, texMatrix, texBuffer, texCoordsPerVertex, texStride);
                GlUtil.setTexture(1, mTextureHandle, mCalloutTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
                RectF renderRect = mTextData.getCalloutRenderRect();
                GL_HELPER.setViewPortSize((int) renderRect.width(), (int) renderRect.height());
                GL_HELPER.resetRenderTarget((int) renderRect.left, (int) (mTextData.getTotalHeight() - renderRect.bottom), false);
                GL_HELPER.drawFilterWithoutClear(mFilterProgram, mVertexMap.numberOfIndices, mVertexMap.indices);
            }
            if (mCalloutTexture == mTextTexture) {
                loadTextTexture();
            }
            // Text viewport y is total height minus y offset minus text height, e.g. 1080 - 100 -
            // 50 = 930.
            GL_HELPER.setFilterParams(mFilterProgram, MVP_MATRIX, vertexBuffer, coordsPerVertex, texMatrix, texBuffer, texCoordsPerVertex, texStride);
            GlUtil.setTexture(1, mTextureHandle, mTextTexture, GlHelper.TextureType.CLAMP_TO_EDGE);
            GL_HELPER.setViewPortSize((int) mTextData.getTextWidth(), (int) mTextData.getTextHeight());
            GL_HELPER.resetRenderTarget((int) mTextData.getExtraXOffset(), (int) ((mTextData.getTotalHeight() - mTextData.getExtraYOffset()) - mTextData.getTextHeight()), false);
            GL_HELPER.drawFilterWithoutClear(mFilterProgram, mVertexMap.numberOfIndices, mVertexMap.indices);
            // changeAffected acknowledges the change so later frames reuse the stored size.
            if (GL_HELPER.isViewportChanged()) {
                mCurrentViewportSize = GL_HELPER.getViewPortCompleteSize();
                GL_HELPER.changeAffected();
            }
            // Restores the full viewport so drawing after this pass covers the whole target.
            GL_HELPER.setViewPortSize(mCurrentViewportSize.width(), mCurrentViewportSize.height());
            GL_HELPER.resetRenderTarget(mCurrentViewportSize.left, mCurrentViewportSize.top, false);
        }
    }

    protected void initAnimation() {
        mAnimationTimer = null;
        // With five names the sequence count is 4; a count of 0 disables updateAnimation.
        mAnimationSequenceCount = mTextureImageNamesList.size() - 1;
        mCurrentTexture = 0;
        if (mTextureImageNamesList.size() > 1) {
            mAnimationTimer = AnimationTimer.createTimerWithFps(ANIMATION_RATE);
        } else {
            loadCalloutTexture();
        }
    }

    public void loadCalloutTextureImages() {
        if (this.mTextData.hasCallout()) {
            this.mTextureImageNamesList = VZCalloutResource.calloutResourceWithID(this.mTextData.getCalloutID()).animatingResourceNames();
        }
    }

    public void loadText(TextData textData) {
        // A null argument is ignored; an existing text texture triggers release, which also
        // deletes the callout and program before everything is reloaded.
        if (textData != null) {
            if (this.mTextTexture > -1) {
                release();
            }
            this.mTextData = textData;
            if (this.mTextData.hasCallout()) {
                // Names must be loaded before initAnimation, which reads the list size.
                loadCalloutTextureImages();
                initAnimation();
            }
            loadTextTexture();
            try {
                super.loadFilterProgram(false);
                mTextureHandle = GlUtil.getPropertyHandle(mFilterProgram.mProgramHandle, "sTexture");
                try {
                    GlUtil.checkGlError("Error, texture handle");
                } catch (GlException glException) {
                    glException.printStackTrace();
                }
                mCurrentViewportSize = GL_HELPER.getViewPortCompleteSize();
                // Gives the text data the viewport size that draw later uses for offsets and
                // dimensions.
                this.mTextData.updateDimensions(mCurrentViewportSize.width(), mCurrentViewportSize.height());
            } catch (GlException glException) {
                glException.printStackTrace();
            }

        }
    }

    @Override
    public void release() {
        // Resetting both ids to -1 lets loadText and updateAnimation see that nothing is loaded.
        super.release();
        GlUtil.deleteTexture(mTextTexture);
        GlUtil.deleteTexture(mCalloutTexture);
        mTextTexture = -1;
        mCalloutTexture = -1;
    }

    public void releaseText() {
        // Textures stay allocated; draw simply skips until new data is loaded.
        this.mTextData = null;
    }

    @Override
    protected void updateAnimation() {
        int newTexture;
        // Runs when the timer reports a new frame, or while still on image 0 so the first frame
        // gets loaded.
        if (mAnimationTimer != null && mAnimationSequenceCount > 0 && ((newTexture = mAnimationTimer.getAnimationFrameCount(true)) > 0 || mCurrentTexture == 0)) {
            // The index wraps by the number of image names. For example, 5 names and a frame count
            // of 9 give index 4.
            mCurrentTexture = newTexture % mTextureImageNamesList.size();
            if (mCalloutTexture >= 0) {
                // The previous frame is deleted before loading the next so textures do not
                // accumulate.
                GlUtil.deleteTexture(mCalloutTexture);
            }
            loadCalloutTexture();
        }
    }
}
