/*
 * Drives per-frame video effect rendering by pairing a flavour with a filter, both built from
 * integer ids over one shared GlHelper, and optionally drawing a text overlay on top. The flavour
 * draws each frame and the filter is attached to it, so every swap of either one releases the old
 * objects, rebuilds, re-attaches the filter, pushes the current orientation and reloads the
 * flavour. The result of that reload, or a GlException while drawing, decides through mShouldDraw
 * whether draw does anything. Text overlay state (effect id, data, lazily created text filter) is
 * kept apart and is frozen while text mode is on.
 */
package com.obnevex.vizmato.videoEffect;

import android.graphics.Rect;

import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtil;
import com.obnevex.vizmato.videoEffect.filters.AbstractFilter;
import com.obnevex.vizmato.videoEffect.filters.FilterText;
import com.obnevex.vizmato.videoEffect.flavours.AbstractFlavour;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class VideoEffectManager {
    private static final String TAG = "VideoEffectManager";
    private static final boolean VERBOSE = false;
    private GlHelper mGlHelper;
    // 200 means no text effect is active
    private int mCurrentFilterId, mCurrentFlavourId, mCurrentVideoEffectId, mCurrentTextEffectId = 200;
    private AbstractFlavour mCurrFlavour;
    private AbstractFilter mCurrentFilter;
    private int mPreviewTexture = -1;
    private Orientation mViewOrientation;
    private float mRotationCorrection;
    private int mCameraRotation;
    private int mCurrentHashCode;
    private boolean mTextMode = false;

    private TextData mTextData;
    private FilterText mTextFilter;
    private volatile boolean mShouldDraw = true;

    // Vertically flipped texture matrix used when drawing the text overlay.  Don't modify.
    private static final float[] SURFACE_TEXTURE_IDENTITY = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f,};
    /**
     * Kept so that each filter created by a later setFilter call reports to the same listener the
     * constructor received.
     */
    private final IVideoEffectListener VIDEO_EFFECT_LISTENER;

    public interface IVideoEffectListener {
        void onEndOfVideoEffect();
    }

    public int createTextureObject()
    {
        // Stays -1 when GlHelper throws a GlException, so callers must treat -1 as a failed
        // texture.
        int textureID=-1;
        try{

            textureID =  mGlHelper.createTextureObject();

        } catch (GlException error) {
            error.printStackTrace();
        }

        return textureID;
    }

    public VideoEffectManager(int videoEffectId, boolean isPreview, HashMap<String, Object> effectsDict, IVideoEffectListener listener) {
        VIDEO_EFFECT_LISTENER = listener;
        mCurrentVideoEffectId = videoEffectId;
        mGlHelper = new GlHelper(isPreview);
        mViewOrientation = Orientation.ANGLE_0;
        // The four Orientation constants are shared objects, so every flag and angle on each of
        // them is cleared here before mViewOrientation is used, discarding state left by an
        // earlier manager.
        Orientation.ANGLE_0.setFrontCamera(false);
        Orientation.ANGLE_90.setFrontCamera(false);
        Orientation.ANGLE_180.setFrontCamera(false);
        Orientation.ANGLE_270.setFrontCamera(false);
        Orientation.ANGLE_0.setLandscape(false);
        Orientation.ANGLE_90.setLandscape(false);
        Orientation.ANGLE_180.setLandscape(false);
        Orientation.ANGLE_270.setLandscape(false);
        Orientation.ANGLE_0.setInverted(false);
        Orientation.ANGLE_90.setInverted(false);
        Orientation.ANGLE_180.setInverted(false);
        Orientation.ANGLE_270.setInverted(false);
        Orientation.ANGLE_0.setCamera(false);
        Orientation.ANGLE_90.setCamera(false);
        Orientation.ANGLE_180.setCamera(false);
        Orientation.ANGLE_270.setCamera(false);
        Orientation.ANGLE_0.setRealAngle(0.0f);
        Orientation.ANGLE_90.setRealAngle(0.0f);
        Orientation.ANGLE_180.setRealAngle(0.0f);
        Orientation.ANGLE_270.setRealAngle(0.0f);

        mRotationCorrection = 0;
        // Unboxing a missing key throws NullPointerException, so effectsDict must hold both
        // FLAVOUR_ID and FILTER_VIDEO_EFFECT here, unlike setFlavour, which defaults a missing
        // filter id.
        mCurrentFlavourId = (int) effectsDict.get("FLAVOUR_ID");
        mCurrentFilterId = (int) effectsDict.get("FILTER_VIDEO_EFFECT");

        mCurrFlavour = FlavourFactory.createFlavour(mCurrentFlavourId, mCurrentFilterId, mGlHelper);
        mCurrentFilter = AudioTrackConverter.createFilter(mCurrentVideoEffectId, mGlHelper);
        mCurrentFilter.setVideoEffectListener(listener);
        mCurrFlavour.setFilter(mCurrentFilter);
        // Must come after the flavour exists, because setOrientation only reaches the filter when
        // mCurrFlavour is non-null.
        setOrientation();
        mShouldDraw = mCurrFlavour.loadFlavour();
    }

    public void setCameraRotation(int cameraRotation) {
        this.mCameraRotation = cameraRotation;
    }

    public void release() {
        if (mCurrentFilter != null) {
            mCurrentFilter.release();
            mCurrentFilter = null;
        }
        if (mCurrFlavour != null) {
            mCurrFlavour.release();
            mCurrFlavour = null;
        }
    }

    public void reset(boolean flavourChanged, boolean addItem) {
        try {
            // addItem picks which object is reset: the flavour when true, otherwise only the
            // filter; any exception is printed and swallowed.
            if (addItem){
                mCurrFlavour.reset(flavourChanged);
            }
            else {
                mCurrentFilter.reset(flavourChanged);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeCurrentEffects() {
        setTextData(null);
        setTextEffect(200);
    }

    public boolean setFilter(int filterId, Object extraData, long startTime){
        // A null extraData is recorded as -1, so two calls with the same id and null data compare
        // equal and the second returns false.
        int newHashCode = -1;
        if (extraData != null) {
            newHashCode = extraData.hashCode();
        }
        if (mCurrentVideoEffectId == filterId && mCurrentHashCode == newHashCode) {
            return false;
        }
        mCurrentHashCode = newHashCode;
        mShouldDraw = true;
        mCurrentVideoEffectId = filterId;
        // The flavour object is released here but kept; it is re-pointed at the new filter and
        // reloaded below, and its load result replaces the mShouldDraw value set above.
        mCurrentFilter.release();
        mCurrFlavour.release();
        mCurrentFilter = AudioTrackConverter.createFilter(filterId, mGlHelper);
        mCurrentFilter.setVideoEffectListener(VIDEO_EFFECT_LISTENER);
        mCurrentFilter.setEffectData(extraData);
        mCurrentFilter.setStartTime(startTime);
        setOrientation();
        mCurrFlavour.setFilter(mCurrentFilter);
        mShouldDraw = mCurrFlavour.loadFlavour();

        return true;
    }

    /**
     * Unlike setViewPortSize, this also resets the render target.
     */
    public void setViewSize(int width, int height) {
        mGlHelper.setViewPortSize(width, height);
        mGlHelper.resetRenderTarget();
    }

    public void setViewPortSize(int width, int height) {
        mGlHelper.setViewPortSize(width, height);
    }

    public void setScale(float scaleX, float scaleY) {
        mGlHelper.setScale(scaleX, scaleY);
    }

    public void setViewport(int width, int height, int videoWidth, int videoHeight) {
        // The viewport is sized to the video while the render target is reset to the view size.
        mGlHelper.setViewPortSize(videoWidth, videoHeight);
        mGlHelper.resetRenderTarget(width, height, true);
    }

    public void setLandscape(boolean isLandScape) {
        mViewOrientation.setLandscape(isLandScape);
        setOrientation();
    }


    public void setPostEditing(boolean isEditing) {
        mViewOrientation.setInverted(isEditing);
    }

    private void setOrientation() {
        if (mCurrFlavour != null) {
            mCurrFlavour.setViewOrientation(mViewOrientation);
            // The filter receives the rotation correction as well; the flavour and text filter get
            // the orientation only.
            mCurrentFilter.setViewOrientation(mViewOrientation, mRotationCorrection);
        }
        if (mTextFilter != null) {
            mTextFilter.setViewOrientation(mViewOrientation);
        }
    }

    public void setFrontCamera(boolean isFrontCamera) {
        mViewOrientation.setFrontCamera(isFrontCamera);
        setOrientation();
    }

    public void setFlavour(HashMap<String, Object> effectsDict) {
        // Flavour 400 is always reloaded, even when it is already selected
        if (mCurrentFlavourId == (int) effectsDict.get("FLAVOUR_ID") && mCurrentFlavourId != 400) {
            return;
        }
        mCurrentFlavourId = (int) effectsDict.get("FLAVOUR_ID");

        // A missing FILTER_VIDEO_EFFECT entry falls back to filter id 500.
        mCurrentFilterId = effectsDict.get("FILTER_VIDEO_EFFECT") != null ? (int) effectsDict.get("FILTER_VIDEO_EFFECT") : 500;
        mShouldDraw = true;
        // The current filter is released and then handed to the freshly built flavour rather than
        // recreated; the new flavour's load result decides whether drawing resumes.
        mCurrFlavour.release();
        mCurrentFilter.release();
        mCurrFlavour = null;
        mCurrFlavour = FlavourFactory.createFlavour(mCurrentFlavourId, mCurrentFilterId, mGlHelper);
        mCurrFlavour.setFilter(mCurrentFilter);
        setOrientation();
        mShouldDraw = mCurrFlavour.loadFlavour();
    }

    public void setOutputRect(int width, int height) {
        mGlHelper.setOutputRect(width, height);
    }

    public long getStartTime()
    {
        // Throws NullPointerException after release has cleared the filter.
        return mCurrentFilter.getStartTime();
    }

    public boolean setFilter(int videoEffectId) {
        if (mCurrentVideoEffectId != videoEffectId) {
            // Resetting the hash to -1 matches the value setFilter(int, Object, long) uses for
            // null data; e.g. setFilter(5) followed by setFilter(5, null, t) finds id 5 and hash
            // -1 unchanged and returns false without rebuilding.
            mCurrentHashCode = -1;
            mShouldDraw = true;
            mCurrentVideoEffectId = videoEffectId;
            mCurrentFilter.release();
            mCurrFlavour.release();
            mCurrentFilter = AudioTrackConverter.createFilter(videoEffectId, mGlHelper);
            mCurrentFilter.setVideoEffectListener(VIDEO_EFFECT_LISTENER);
            setOrientation();
            mCurrFlavour.setFilter(mCurrentFilter);
            mShouldDraw = mCurrFlavour.loadFlavour();
            return true;
        }

        return false;
    }

    public void setPreviewTexture(int previewTexture, int width, int height) {
        // Stored only; the texture is passed to the flavour at the start of each draw call.
        mPreviewTexture = previewTexture;
        mGlHelper.initFBO();
    }

    public void draw(float texMatrix[], FloatBuffer vertexBuffer,
                     int coordsPerVertex, int vertexStride,
                     float[] texMatrix2, FloatBuffer texBuffer, int coordsPerTex, int texStride) {
        // Stays false after a failed flavour load or a GlException below until setFilter or
        // setFlavour sets it again.
        if (!mShouldDraw) {
            return;
        }
        try {
            mCurrFlavour.setPreviewTexture(mPreviewTexture, -1, -1);
            mCurrFlavour.setCameraRotation(mCameraRotation);
            mCurrentFilter.setCameraRotation(mCameraRotation);
            // The last argument tells the flavour whether the filter's overlay is of PRE_DRAW
            // type.
            mCurrFlavour.draw(texMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                    texMatrix2, texBuffer, coordsPerTex, texStride, mCurrentFilter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW);

            // The text overlay is drawn after the flavour and only when text mode is off, a text
            // effect other than 200 is set and the text filter has been created.
            if (!mTextMode) {
                if (mCurrentTextEffectId != 200) {
                    if (mTextFilter != null) {
                        mTextFilter.draw(GlUtil.IDENTITY_MATRIX, vertexBuffer, coordsPerVertex, vertexStride, SURFACE_TEXTURE_IDENTITY, texBuffer, coordsPerTex, texStride);
                    }
                }
            }
        } catch (GlException error) {
            // Drawing is switched off after the first GL failure, so a broken effect is not
            // retried every frame.
            mShouldDraw = false;
            error.printStackTrace();
        }
    }

    public void setTextEffect(int effectID) {
        if (mTextMode) {
            return;
        }
        if (mCurrentTextEffectId != effectID) {
            // Changing the effect drops the text data reference without reloading the text filter;
            // the next setTextData call with new data triggers a reload.
            mTextData = null;
            mCurrentTextEffectId = effectID;
            // The text filter is created at most once, on the first effect id other than 200, and
            // kept for later effect changes.
            if (mTextFilter == null && effectID != 200) {
                // 201 is the text filter id
                mTextFilter = (FilterText) AudioTrackConverter.createFilter(201, mGlHelper);
                mTextFilter.setViewOrientation(mViewOrientation);
            }
        }
    }

    public void setTextMode(boolean isTextMode) {
        // Clearing runs before the flag is set because setTextData and setTextEffect return early
        // once mTextMode is true.
        if (isTextMode) {
            setTextData(null);
            setTextEffect(200);
        }
        mTextMode = isTextMode;
    }

    public boolean hasOverlay() {
        // A released filter makes getOverlayType throw NullPointerException, which is caught so
        // the method returns false instead.
        try {
            return mCurrentFilter.getOverlayType() == AbstractFilter.OverlayType.POST_DRAW;
        } catch (NullPointerException ignored) {
            ignored.printStackTrace();
        }
        return false;
    }

    public Rect getViewportSize() {
        return mGlHelper.getViewPortCompleteSize();
    }

    public void setRealAngle(float zrotation) {
        mViewOrientation.setRealAngle(zrotation);
        setOrientation();
    }

    public void setViewOrientation(Orientation orientation, float rotationCorrection) {
        // The orientation object is replaced rather than mutated, and GlHelper is flagged so the
        // change takes effect.
        mViewOrientation = orientation;
        mRotationCorrection = rotationCorrection;
        setOrientation();
        mGlHelper.changeAffected(true);
    }

    public Object getEffectData() {
        return mCurrentFilter.getEffectData();
    }

    public int getCurrentFlavour() {
        return mCurrentFlavourId;
    }

    public int getCurrentFilter() {
        // Returns the filter id given to the flavour factory, which is separate from the video
        // effect id returned by getCurrentVideoEffect.
        return mCurrentFilterId;
    }

    public int getCurrentVideoEffect() {
        return mCurrentVideoEffectId;
    }

    public boolean shouldUpdateVideoFrame() {
        return mCurrFlavour.shouldUpdateVideoFrame();
    }

    public int getCurrentTextEffect() {
        return mCurrentTextEffectId;
    }

    public void setTextData(TextData textData) {
        if (mTextMode) {
            return;
        }
        // Reloads when a different object arrives or the held data has flagged itself for update;
        // e.g. passing the same TextData with needsUpdate true clears the flag and reloads it,
        // while the same object without the flag does nothing.
        if (mTextData != textData || (mTextData != null && mTextData.needsUpdate())) {
            if (mTextData != null && mTextData.needsUpdate()) {
                mTextData.setNeedsUpdate(false);
            }
            if (textData != mTextData) {
                mTextData = textData;
            }
            if (mTextFilter != null) {
                // Passing null still releases the old text and calls loadText with null.
                mTextFilter.releaseText();
                mTextFilter.loadText(mTextData);
            }
        }
    }

    public long getIaDuration() {
        // Returns -1 once release has cleared the filter.
        return mCurrentFilter != null ? mCurrentFilter.getAnimationDuration() : -1;
    }

    public TextData getTextData() {
        return mTextData;
    }

    public void setTexSize(int texWidth, int texHeight) {
    }
}
