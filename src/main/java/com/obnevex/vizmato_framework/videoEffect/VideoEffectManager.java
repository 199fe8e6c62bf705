package com.obnevex.vizmato_framework.videoEffect;

import android.graphics.Rect;

import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlUtil;
import com.obnevex.vizmato_framework.videoEffect.filters.AbstractFilter;
import com.obnevex.vizmato_framework.videoEffect.filters.FilterText;
import com.obnevex.vizmato_framework.videoEffect.flavours.AbstractFlavour;

import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * <code>VideoEffectManager</code> controls videoEffect/textEffect/flavour related information
 * <p>
 * This class sets the glParameters, viewSize and all parameters needed for the videoEffect.
 * </p>
 */
public class VideoEffectManager {

    private final IVideoEffectListener VIDEO_EFFECT_LISTENER;
    private AbstractFilter mCurrentFilter;
    private static final String TAG = VideoEffectManager.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Texture coordinate transform that flips the vertical axis.
     */
    private static final float[] SURFACE_TEXTURE_IDENTITY = {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, -1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 1.0f};
    /**
     * <p>
     * <code>GlHelper</code> manages the OpenGl rendering and manage GlTexture needed for the
     * rendering.
     * </p>
     */
    private GlHelper mGlHelper;
    /**
     * <p>
     * current flavour here to apply.
     * </p>
     */
    private AbstractFlavour mCurrFlavour;
    /**
     * <p>
     * TextEffects such as text,callouts are added to the video.
     * </p>
     */
    private TextData mTextData;
    /**
     * <p>
     * Filter that draws the text and callout of the current text effect over the rendered texture.
     * </p>
     */
    private FilterText mTextFilter;
    /**
     * <p>
     * parameter for maintaining the video rotation.
     * </p>
     */
    private int mCameraRotation;
    /**
     * <p>
     * <code>Orientation</code> to be used.
     * </p>
     */
    private Orientation mViewOrientation;
    /**
     * <p>
     * This parameter identifies if any rotation correction is needed to handle rotation changes.
     * </p>
     */
    private float mRotationCorrection;
    /**
     * <p>
     * Preview texture used to render the filters.
     * </p>
     */
    private int mPreviewTexture = -1;
    /**
     * <p>
     * FilterId which needs to be applied in the flavour.
     * </p>
     */
    private int mCurrentFilterId;
    /**
     * Id depicting the flavour to be used
     */
    private int mCurrentFlavourId;
    /**
     * Id depicting the videoEffect to be used
     */
    private int mCurrentVideoEffectId;
    /**
     * Parameter to tell if filterDraw needs to happen or not
     */
    private volatile boolean mShouldDraw = true;
    /**
     * Id depicting the textEffect; 200 means no text effect
     */
    private int mCurrentTextEffectId = 200;
    /**
     * While set, text data and text effect changes are ignored
     */
    private boolean mTextMode = false;
    /**
     *
     * @param videoEffectId
     * @param selectedFlavor holds the flavour id and the filter id
     * @param listener
     */
    public VideoEffectManager(int videoEffectId, boolean hasGlThread, final HashMap<String, Object> selectedFlavor, IVideoEffectListener listener) {
        VIDEO_EFFECT_LISTENER = listener;
        mCurrentVideoEffectId = videoEffectId;

        mGlHelper = new GlHelper(hasGlThread);
        // The four Orientation constants are shared by every holder, and the setters below change
        // them in place. Each new manager resets all four so that flags and angles left by an
        // earlier manager do not carry over.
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
        Orientation.ANGLE_0.setRealAngle(0.0f);
        Orientation.ANGLE_90.setRealAngle(0.0f);
        Orientation.ANGLE_180.setRealAngle(0.0f);
        Orientation.ANGLE_270.setRealAngle(0.0f);
        mViewOrientation = Orientation.ANGLE_0;
        mRotationCorrection = 0.0f;
        // The map values are unboxed by the casts. A missing key throws NullPointerException, and
        // a non-Integer value throws ClassCastException.
        mCurrentFlavourId = (int) selectedFlavor.get("FLAVOUR_ID");
        mCurrentFilterId = (int) selectedFlavor.get("FILTER_VIDEO_EFFECT");
        mCurrFlavour = FlavourFactory.create(mCurrentFlavourId, mCurrentFilterId, mGlHelper);
        // The filter must exist before setOrientation runs, because setOrientation passes the
        // orientation to both the flavour and mCurrentFilter.
        mCurrentFilter = AudioTrackConverter.create(mCurrentVideoEffectId, mGlHelper);
        mCurrentFilter.setVideoEffectListener(VIDEO_EFFECT_LISTENER);
        mCurrFlavour.setFilter(mCurrentFilter);
        setOrientation();
        // This result gates every later draw. False keeps draw() idle until setFilter or
        // setFlavour loads again.
        mShouldDraw = mCurrFlavour.loadFlavour();
    }

    /**
     * Passes the current view orientation to the flavour and the filter
     */
    private void setOrientation() {
        // Only the flavour is null-checked. mCurrentFilter is assumed to be non-null whenever the
        // flavour is, as after release() both are null.
        if (mCurrFlavour != null) {
            mCurrFlavour.setViewOrientation(mViewOrientation);
            mCurrentFilter.setViewOrientation(mViewOrientation, mRotationCorrection);
        }
    }

    /**
     * Creates and returns an OpenGL texture object.
     *
     * @return -1 if creation fails, else returns the ID of the texture.
     */
    public int createTextureObject() {
        try {
            return mGlHelper.createTextureObject();
        } catch (GlException exception) {
            exception.printStackTrace();
        }
        return -1;
    }

    /**
     * draws a envelope using the current filterProgram, mvp matrix, scale matrix and the
     * previously set shader parameters.
     * Once callout/text-effect has been added these parameters can be used to draw the final
     * texture after the effect has been applied.
     * <p>
     * this is passed to the flavours, filter and text class to further draw the texture.
     * </p>
     *
     * @param mvpMatrix          shader parameters
     * @param vertexBuffer
     * @param coordsPerVertex
     * @param vertexStride
     * @param texMatrix
     * @param texBuffer
     * @param texCoordsPerVertex
     * @param texStride
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex,
                     int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texCoordsPerVertex, int texStride) {
        // This flag is cleared by a GlException in draw and set again by setFilter and setFlavour.
        if (mShouldDraw) {
            try {
                mCurrFlavour.setPreviewTexture(mPreviewTexture, -1, -1);
                mCurrFlavour.setCameraRotation(mCameraRotation);
                // The last argument is true only when the filter's overlay type is PRE_DRAW.
                mCurrFlavour.draw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride,
                        texMatrix, texBuffer, texCoordsPerVertex, texStride, (mCurrentFilter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW));
                // Text is drawn after the flavour so it lands on top. It is skipped in text mode
                // and when the id is 200 (no text effect).
                if (!mTextMode && mCurrentTextEffectId != 200) {
                    if (mTextFilter != null) {
                        // The caller's matrices are not used here. Text always gets the identity
                        // MVP and the vertically flipping texture matrix.
                        mTextFilter.draw(GlUtil.IDENTITY_MATRIX, vertexBuffer, coordsPerVertex,
                                vertexStride, SURFACE_TEXTURE_IDENTITY, texBuffer, texCoordsPerVertex, texStride);
                    }
                }
            } catch (GlException e) {
                // One GL failure stops all later drawing until a filter or flavour change reloads.
                mShouldDraw = false;
                e.printStackTrace();
            }
        }
    }
    /**
     * returns the id of current Filter
     */
    public int getCurrentFilter() {
        return mCurrentFilterId;
    }
    /**
     * returns the id of current flavour
     */
    public int getCurrentFlavour() {
        return mCurrentFlavourId;
    }
    /**
     * returns the id of current textEffect
     */
    public int getCurrentTextEffect() {
        return mCurrentTextEffectId;
    }
    /**
     * returns the id of current videoEffect
     */
    public int getCurrentVideoEffect() {
        return mCurrentVideoEffectId;
    }

    /**
     * returns the animation duration of the current filter, or -1 if there is none
     */
    public long getIaDuration() {
        // The value is -1 after release(), because release() nulls the filter.
        return mCurrentFilter == null ? -1 : mCurrentFilter.getAnimationDuration();
    }
    /**
     * returns current textData info
     */
    public TextData getTextData() {
        return mTextData;
    }
    /**
     * returns the viewport size of the current screen
     */
    public Rect getViewportSize() {
        return mGlHelper.getViewPortCompleteSize();
    }
    /**
     * returns whether the filter draws an overlay after the flavour
     */
    public boolean hasOverlay() {
        // After release() mCurrentFilter is null, and the caught NullPointerException makes this
        // return false.
        try {
            return (mCurrentFilter.getOverlayType() == AbstractFilter.OverlayType.POST_DRAW);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * This releases the filterProgram and flavourPrograms
     */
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

    /**
     * This clears the current text-effect parameters
     */
    public void removeCurrentEffects() {
        // Both calls return early while text mode is on, so nothing is cleared then.
        setTextData(null);
        setTextEffect(200);
    }
    /**
     * sets the current camera rotation
     */
    public void setCameraRotation(int cameraRotation) {
        mCameraRotation = cameraRotation;
    }
    /**
     * This is the point from where the new filter to be used or toggled is decided
     *
     * @param videoEffectId toggle  filters based on the videoEffectIds
     */
    public boolean setFilter(int videoEffectId) {
        // The same id returns false and reloads nothing. A new id releases the old filter and
        // flavour programs, then reloads the flavour with the new filter.
        if (mCurrentVideoEffectId != videoEffectId) {
            mShouldDraw = true;
            mCurrentVideoEffectId = videoEffectId;
            mCurrentFilter.release();
            mCurrFlavour.release();
            mCurrentFilter = AudioTrackConverter.create(videoEffectId, mGlHelper);
            mCurrentFilter.setVideoEffectListener(VIDEO_EFFECT_LISTENER);
            setOrientation();
            mCurrFlavour.setFilter(mCurrentFilter);
            mShouldDraw = mCurrFlavour.loadFlavour();
            return true;
        }
        return false;
    }
    /**
     * This is the point from where the new flavour to be used or toggled is decided
     *
     * @param params toggle  flavours based on the flavourIds
     */
    public void setFlavour(final HashMap<String, Object> params) {
        // An unchanged flavour id is a no-op, except 400, which is reloaded on every call.
        if ((mCurrentFlavourId == (int) params.get("FLAVOUR_ID")) && (mCurrentFlavourId != 400)) {
            return;
        }
        mCurrentFlavourId = (int) params.get("FLAVOUR_ID");
        // A missing FILTER_VIDEO_EFFECT entry falls back to filter id 500.
        int filterId = params.get("FILTER_VIDEO_EFFECT") != null ? (int) params.get("FILTER_VIDEO_EFFECT") : 500;
        mCurrentFilterId = filterId;
        mShouldDraw = true;
        mCurrFlavour.release();
        mCurrentFilter.release();
        mCurrFlavour = null;
        mCurrFlavour = FlavourFactory.create((int) params.get("FLAVOUR_ID"), filterId, mGlHelper);
        // The current video-effect filter is kept and attached to the new flavour. Only the
        // flavour object is replaced.
        mCurrFlavour.setFilter(mCurrentFilter);
        setOrientation();
        mShouldDraw = mCurrFlavour.loadFlavour();
    }
    /**
     * declares the front/back camera is used for capture
     */
    public void setFrontCamera(boolean isFront) {
        // This changes the shared Orientation constant currently selected, so every holder of that
        // constant sees the change.
        mViewOrientation.setFrontCamera(isFront);
        setOrientation();
    }
    /**
     * declares the screen-orientation landscape-portrait
     */
    public void setLandscape(boolean isLandscape) {
        mViewOrientation.setLandscape(isLandscape);
        setOrientation();

    }
    /**
     * sets the inverting nature of the texture if inversion is needed
     */
    public void setPostEditing(boolean postEditing) {
        // No setOrientation call is made here. The flag reaches the flavour and filter on the next
        // orientation push.
        mViewOrientation.setInverted(postEditing);
    }
    /**
     * sets the previewTexture to be used
     */
    public void setPreviewTexture(int texture, int hexcolor, int Alpha) {
        // hexcolor and Alpha are ignored. The FBO is initialised on every call.
        mPreviewTexture = texture;
        mGlHelper.initFBO();
    }
    /**
     * sets the display orientation of the device if important
     */
    public void setRealAngle(float realAngle) {
        mViewOrientation.setRealAngle(realAngle);
        setOrientation();
    }
    /**
     * sets the scaleFactor of the texture based on the mode of capture
     */
    public void setScale(final float scaleWidth, float scaleHeight) {
        mGlHelper.setScale(scaleWidth, scaleHeight);
    }
    /**
     * Method to add textData for the texture editing
     */
    public void setTextData(final TextData textData) {
        if (mTextMode) {
            return;
        }
        // Reload happens when a different object is passed, or when the same object is flagged
        // needsUpdate. The flag is cleared first, so a repeat call with the same object does
        // nothing.
        if (mTextData != textData || (mTextData != null && mTextData.needsUpdate())) {
            if (mTextData != null && mTextData.needsUpdate()) {
                mTextData.setNeedsUpdate(false);
            }
            if (textData != mTextData) {
                mTextData = textData;
            }
            // The text filter exists only after setTextEffect with an id other than 200. Before
            // that, the data is stored but nothing is loaded.
            if (mTextFilter != null) {
                mTextFilter.releaseText();
                mTextFilter.loadText(mTextData);
            }
        }
    }
    /**
     * declares the textEffect
     */
    public void setTextEffect(int textEffectId) {
        if (mTextMode) {
            return;
        }
        if (mCurrentTextEffectId != textEffectId) {
            // Changing the effect drops the current text data. New data has to be set after the
            // effect.
            mTextData = null;

            mCurrentTextEffectId = textEffectId;
            if (mTextFilter == null && textEffectId != 200) {
                // The cast requires id 201 to produce a FilterText. The filter is created once and
                // reused for later effects.
                mTextFilter = (FilterText) AudioTrackConverter.create(201, mGlHelper);
                mTextFilter.setViewOrientation(mViewOrientation);
            }
        }
    }
    /**
     * sets the current mode of the texture to either textMode or editing mode
     */
    public void setTextMode(boolean textMode) {
        // Clearing happens before the flag is set, because both setters return early once
        // mTextMode is true. Leaving text mode restores nothing.
        if (textMode) {
            setTextData(null);
            setTextEffect(200);
        }
        mTextMode = textMode;
    }
    /**
     * Does nothing; the texture size is not used.
     */
    public void setTexSize(int width, int height) {

    }
    /**
     * sets the view orientation and the rotation correction
     */
    public void setViewOrientation(Orientation viewOrientation, float rotationCorrection) {
        mViewOrientation = viewOrientation;
        mRotationCorrection = rotationCorrection;
        setOrientation();
    }
    /**
     * sets the viewport size and resets the render target
     */
    public void setViewSize(int width, int height) {
        // Unlike setViewViewSize, this also resets the render target. setViewport additionally
        // applies an offset.
        mGlHelper.setViewPortSize(width, height);
        mGlHelper.resetRenderTarget();
    }
    public void setViewViewSize(int width, int height) {
        mGlHelper.setViewPortSize(width, height);
    }
    /**
     * Method to set viewPort ratio size of the context window in portrait or landscape
     */
    public void setViewport(int startX, int startY, int width, int height) {
        mGlHelper.setViewPortSize(width, height);
        mGlHelper.resetRenderTarget(startX, startY, true);
    }
    /**
     * <p>
     * Interface to give callbacks to the VideoEffect change via listeners
     * </p>
     */
    public interface IVideoEffectListener {
        void onEndOfVideoEffect();
    }
}
