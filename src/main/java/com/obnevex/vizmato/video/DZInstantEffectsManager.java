/*
 * Puts one video effect manager and one audio effect manager behind a single object used by the
 * rendering and audio sample code. Video calls are forwarded to the VideoEffectManager, which
 * reports finished effects back through onEndOfVideoEffect. Those end events, and
 * onEndOfAudioEffect, are relayed to an optional IInstantActionListener. The audio manager can be
 * disposed alone by audioRelease, and it is rebuilt on demand from the stored audio filter id by
 * getCurrentAudioEffect, setAudioEffect, setVideoSpeedEffect and updateAudiFilter. Most video
 * forwarders dereference mVideoEffectManager directly, so they must only run before release(),
 * which nulls it.
 */
package com.obnevex.vizmato.video;

import android.graphics.Rect;

import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.audioprocessing.DZAudioEffectsManager;
import com.obnevex.vizmato.opengl.Drawable2d;
import com.obnevex.vizmato.opengl.GlUtil;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato.videoEffect.Orientation;
import com.obnevex.vizmato.videoEffect.VideoEffectManager;

import java.util.HashMap;

public class DZInstantEffectsManager implements VideoEffectManager.IVideoEffectListener {

    private final static String TAG = DZInstantEffectsManager.class.getSimpleName();
    private final static boolean VERBOSE = false;
    /**
     * Full-rectangle geometry shared by both drawFrame overloads; its vertex and
     * texture-coordinate arrays and strides are passed straight to the video manager's draw call.
     */
    private final Drawable2d DRAWABLE_RECT = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private HashMap<String, Object> mSelectedFlavor;
    private VideoEffectManager mVideoEffectManager;
    private DZAudioEffectsManager mAudioEffectManager;
    /**
     * Volatile so that a change made by setEnabled on one thread is seen by the thread feeding
     * samples into sampleFromExtractor.
     */
    private volatile boolean mIsEnabled;
    /**
     * Audio filter id that createAudioEffectManager rebuilds from; after construction only
     * updateAudiFilter changes it, not setAudioEffect or removeCurrentEffects.
     */
    private int mSelectedAudioFiler;
    /**
     * Kept so that an audio manager rebuilt after audioRelease reports to the same sample
     * callback.
     */
    private final DZAudioEffectsManager.FilteredAudioSampleCallback mAudioCallback;
    private IInstantActionListener mInstantActionListener;

    public interface IInstantActionListener {
        void onEndOfVideoInstantAction();

        void onEndOfAudioInstantAction();

        void onEndOfTextInstantAction();
    }

    /**
     * postEditing goes to the video manager as given and to the audio manager inverted, so true
     * here passes false as the audio manager's third argument.
     */
    public DZInstantEffectsManager(int selectedVideoFilter, DZAudioEffectsManager.FilteredAudioSampleCallback audioCallback,
                                   int selectedAudioFilter, HashMap<String, Object> flavour, boolean postEditing) {
        mSelectedFlavor = flavour;
        mVideoEffectManager = new VideoEffectManager(selectedVideoFilter, postEditing, mSelectedFlavor, this);

        mSelectedAudioFiler = selectedAudioFilter;
        mAudioEffectManager = new DZAudioEffectsManager(audioCallback, DZDataProvider.audioEffectInfoForEffect(selectedAudioFilter), !postEditing);
        mAudioCallback = audioCallback;

        mIsEnabled = true;
    }

    /**
     * Takes the application's active flavour instead of a caller map, builds the video manager
     * with post-editing true, and uses the two-argument audio manager constructor.
     */
    public DZInstantEffectsManager(int selectedVideoFilter, DZAudioEffectsManager.FilteredAudioSampleCallback audioCallback, int selectedAudioFilter) {
        mSelectedFlavor = DZDazzleApplication.getmActiveFlavourInfo();
        mVideoEffectManager = new VideoEffectManager(selectedVideoFilter, true, mSelectedFlavor, this);

        mSelectedAudioFiler = selectedAudioFilter;
        mAudioEffectManager = new DZAudioEffectsManager(audioCallback, DZDataProvider.audioEffectInfoForEffect(selectedAudioFilter));
        mAudioCallback = audioCallback;

        mIsEnabled = true;
    }

    /**
     * Rebuilds the audio manager from the stored filter id and callback after audioRelease has set
     * the field to null.
     */
    private void createAudioEffectManager() {
        mAudioEffectManager = new DZAudioEffectsManager(mAudioCallback, DZDataProvider.audioEffectInfoForEffect(mSelectedAudioFiler));
    }

    /**
     * A second call does nothing because the field is already null; later audio calls that rebuild
     * lazily will create a fresh manager.
     */
    public void audioRelease() {
        if (mAudioEffectManager != null) {
            mAudioEffectManager.dispose();
            mAudioEffectManager = null;
        }
    }

    /**
     * Unlike release, this keeps the video manager reference, so getIaDuration still forwards
     * rather than returning -1.
     */
    public void cleanup() {
        mVideoEffectManager.release();
        audioRelease();
    }

    public int createTextureObject() {
        return mVideoEffectManager.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix, float[] mMvpMatrix) {
        mVideoEffectManager.draw(mMvpMatrix, DRAWABLE_RECT.getVertexArray(), 0, DRAWABLE_RECT.getVertexStride(), texMatrix, DRAWABLE_RECT.getTexCoordArray(), textureId, DRAWABLE_RECT.getTexCoordStride());
    }

    /**
     * Uses the identity MVP, so the full rectangle is drawn with no model or view transform; only
     * texMatrix adjusts the texture coordinates.
     */
    public void drawFrame(int textureId, float[] texMatrix) {
        mVideoEffectManager.draw(GlUtil.IDENTITY_MATRIX, DRAWABLE_RECT.getVertexArray(), 0, DRAWABLE_RECT.getVertexStride(), texMatrix, DRAWABLE_RECT.getTexCoordArray(), textureId, DRAWABLE_RECT.getTexCoordStride());
    }

    public int getCurrentAudioEffect() {
        if (mAudioEffectManager == null) {
            createAudioEffectManager();
        }
        return mAudioEffectManager.getAudioFilter();
    }

    public int getCurrentFilter() {
        return mVideoEffectManager.getCurrentFilter();
    }

    public int getCurrentFlavour() {
        return mVideoEffectManager.getCurrentFlavour();
    }

    public HashMap<String, Object> getCurrentFlavourObject() {
        return mSelectedFlavor;
    }

    public int getCurrentTextEffect() {
        return mVideoEffectManager.getCurrentTextEffect();
    }

    public int getCurrentVideoEffect() {
        return mVideoEffectManager.getCurrentVideoEffect();
    }

    /**
     * Any exception from the video manager is turned into null, so callers must treat null as
     * either no data or a failure.
     */
    public Object getEffectData() {
        try {
            return mVideoEffectManager.getEffectData();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 once release has cleared the video manager, the only video getter here that
     * checks for that.
     */
    public long getIaDuration() {
        return mVideoEffectManager != null ? mVideoEffectManager.getIaDuration() : -1;
    }

    public long getStartTime() {
        return mVideoEffectManager.getStartTime();
    }

    public TextData getTextData() {
        return mVideoEffectManager.getTextData();
    }

    public Rect getViewportSize() {
        return mVideoEffectManager.getViewportSize();
    }

    public boolean hasOverlay() {
        return mVideoEffectManager.hasOverlay();
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void onEndOfAudioEffect() {
        if (mInstantActionListener != null) {
            mInstantActionListener.onEndOfAudioInstantAction();
        }

    }

    @Override
    public void onEndOfVideoEffect() {
        if (mInstantActionListener != null) {
            mInstantActionListener.onEndOfVideoInstantAction();
        }

    }

    /**
     * Only the video handler frees the video manager's resources; any other caller just drops its
     * reference. Audio is released in both cases.
     */
    public void release(boolean isVideoHandler) {
        if (mVideoEffectManager != null) {
            if (isVideoHandler) {
                mVideoEffectManager.release();
            }
            mVideoEffectManager = null;
        }
        audioRelease();
    }

    /**
     * Needs a live audio manager; unlike setAudioEffect it does not rebuild one, and it leaves
     * mSelectedAudioFiler unchanged, so a later rebuild uses the old id.
     */
    public void removeCurrentEffects() {
        mVideoEffectManager.removeCurrentEffects();
        HashMap<String, Object> map = DZDataProvider.audioEffectInfoForEffect(100);
        mAudioEffectManager.changeFilterAudio(map);
    }

    public void resetCamera(boolean camId) {
        mVideoEffectManager.reset(false, false);
        mVideoEffectManager.reset(camId, true);
    }

    public void resetQueue() {
        mAudioEffectManager.resetQueue();
    }

    public void resetTime() {
        mAudioEffectManager.resetTime();

    }

    public void resetVideo(boolean full) {
        mVideoEffectManager.reset(full, false);
    }

    /**
     * While disabled, samples are dropped here and never reach the audio manager or its callback.
     */
    public void sampleFromExtractor(short[] samples, long presentationTimeUs, short[] sample) {
        if (mIsEnabled)
            mAudioEffectManager.onAudioSampleReceived(samples, presentationTimeUs, sample);
    }

    public void setAudioEffect(HashMap<String, Object> map) {
        if (mAudioEffectManager != null) {
            mAudioEffectManager.changeFilterAudio(map);
        } else {
            createAudioEffectManager();
            mAudioEffectManager.changeFilterAudio(map);
        }
    }

    /**
     * A NullPointerException, such as after release, is printed and swallowed instead of reaching
     * the caller.
     */
    public void setCameraRotation(int orientation) {
        try {
            mVideoEffectManager.setCameraRotation(orientation);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
    }

    /**
     * Stored locally as well so getCurrentFlavourObject returns the latest map without asking the
     * video manager.
     */
    public void setFlavor(HashMap<String, Object> flavor) {
        mSelectedFlavor = flavor;
        mVideoEffectManager.setFlavour(flavor);
    }

    public void setFrontCamera(boolean camId) {
        mVideoEffectManager.setFrontCamera(camId);
    }

    public void setInstantActionListener(IInstantActionListener instantActionListener) {
        mInstantActionListener = instantActionListener;
    }

    public void setOutputRect(int rotatedWidth, int rotatedHeight) {
        mVideoEffectManager.setOutputRect(rotatedWidth, rotatedHeight);
    }

    public void setPostEditing(boolean isPostEditng) {
        mVideoEffectManager.setPostEditing(isPostEditng);
    }

    public void setPreviewTexture(int textureId, int width, int height) {
        mVideoEffectManager.setPreviewTexture(textureId, width, height);
    }

    public void setRealAngle(float realAngle) {
        mVideoEffectManager.setRealAngle(realAngle);
    }

    public void setScale(float x, float y) {
        mVideoEffectManager.setScale(x, y);
    }

    public void setTextData(TextData textData) {
        mVideoEffectManager.setTextData(textData);
    }

    public void setTextEffect(int textEffect) {
        mVideoEffectManager.setTextEffect(textEffect);
    }

    public void setTextMode(boolean editMode) {
        mVideoEffectManager.setTextMode(editMode);
    }

    /**
     * Effect ids 49 and 50 are never passed on and select filter 0 instead. For example,
     * setVideoEffect(50) calls setFilter(0), while setVideoEffect(12) calls setFilter(12).
     */
    public boolean setVideoEffect(int effect) {
        if (!(effect == 50 || effect == 49)) {
            return mVideoEffectManager.setFilter(effect);
        } else {
            return mVideoEffectManager.setFilter(0);
        }
    }

    public void setVideoSpeedEffect(int speedType) {
        if (mAudioEffectManager != null) {
            mAudioEffectManager.changeVideoFilter(speedType);
        } else {
            createAudioEffectManager();
            mAudioEffectManager.changeVideoFilter(speedType);
        }
    }

    public void setViewOrientation(Orientation orientationName, float angle) {
        mVideoEffectManager.setViewOrientation(orientationName, angle);
    }

    public void setViewSize(int width, int height) {
        mVideoEffectManager.setViewSize(width, height);
    }

    /**
     * Width and height are swapped on the way in: setViewViewSize(1080, 1920) calls
     * setViewPortSize(1920, 1080). Any exception is ignored.
     */
    public void setViewViewSize(int width, int height) {
        try {
            mVideoEffectManager.setViewPortSize(height, width);
        } catch (Exception e) {

        }
    }

    public void setViewport(int x, int y, int width, int height) {
        mVideoEffectManager.setViewport(x, y, width, height);
    }

    /**
     * If the query fails, true is returned, so the caller updates the frame rather than skipping
     * it.
     */
    public boolean shouldUpdateVideoFrame() {
        try {
            return mVideoEffectManager.shouldUpdateVideoFrame();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Switches only when FILTER_ID differs from the current id, rebuilding a released audio
     * manager first. A null map or a missing FILTER_ID throws NullPointerException, which is caught
     * and leaves the stored id unchanged. FILTER_ID must hold an Integer.
     */
    public void updateAudiFilter(HashMap<String, Object> map) {
        try {
            // With a stored id of 3, a map whose FILTER_ID is 3 does nothing; a FILTER_ID of 5
            // changes the filter and then stores 5.
            if (mSelectedAudioFiler != ((int) map.get("FILTER_ID"))) {
                if (mAudioEffectManager == null) {
                    createAudioEffectManager();
                }
                mAudioEffectManager.changeFilterAudio(map);
                mSelectedAudioFiler = (int) map.get("FILTER_ID");
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shorthand for the two-argument form with an angle of 0.
     */
    public void setViewOrientation(Orientation CORRECT) {
        mVideoEffectManager.setViewOrientation(CORRECT, 0);
    }

    /**
     * For ids 49 and 50 the effect object and start time are discarded along with the id.
     */
    public boolean setVideoEffect(int effectId, Object object, long startTime) {
        if (!(effectId == 50 || effectId == 49)) {
            return mVideoEffectManager.setFilter(effectId, object, startTime);
        } else {
            return mVideoEffectManager.setFilter(0);
        }
    }

    /**
     * A null info still applies the effect, with null data and a start time of 0.
     */
    public boolean setVideoEffect(int effectId, GDEffectTrackSegment.IaInfo info) {
        if (!(effectId == 50 || effectId == 49)) {
            if (info != null) {
                return mVideoEffectManager.setFilter(effectId, info.effectData, info.startTime);
            } else {
                return mVideoEffectManager.setFilter(effectId, null, 0);
            }
        } else {
            return mVideoEffectManager.setFilter(0);
        }
    }
}
