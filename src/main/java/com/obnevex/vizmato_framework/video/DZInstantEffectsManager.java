/*
 * Combines video effect rendering, delegated to a VideoEffectManager, with audio filtering,
 * delegated to a DZAudioEffectsManager, behind one facade. Frames are drawn by handing a shared
 * full-rectangle geometry to the video manager. Audio samples reach the audio manager only while
 * the enabled flag is set. After audioRelease, the setters and getCurrentAudioEffect rebuild the
 * audio manager from the stored callback and filter id. The class registers itself as the video
 * manager's listener and forwards end-of-effect events to an optional IInstantActionListener.
 */
package com.obnevex.vizmato_framework.video;

import android.graphics.Rect;

import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.DZDataProvider;
import com.obnevex.vizmato_framework.audioprocessing.DZAudioEffectsManager;
import com.obnevex.vizmato_framework.opengl.Drawable2d;
import com.obnevex.vizmato_framework.opengl.GlUtil;
import com.obnevex.vizmato_framework.videoEffect.Orientation;
import com.obnevex.vizmato_framework.videoEffect.VideoEffectManager;

import java.util.HashMap;

public class DZInstantEffectsManager implements VideoEffectManager.IVideoEffectListener {

    private static final String TAG = "DZInstantEffectsManager";
    private static final boolean VERBOSE = false;

    /**
     * Kept so createAudioEffectManager can rebuild the audio manager after audioRelease has
     * disposed and nulled it.
     */
    private final DZAudioEffectsManager.FilteredAudioSampleCallback mAudioCallback;
    /**
     * Audio filter id used when the audio manager is rebuilt, and compared in updateAudiFilter to
     * skip changes that would reapply the same filter.
     */
    private int mSelectedAudioFiler = 0;
    private VideoEffectManager mVideoEffectManager;
    private DZAudioEffectsManager mAudioEffectManager;
    /**
     * One full-screen quad whose vertex and texture-coordinate arrays are reused by both drawFrame
     * overloads.
     */
    private final Drawable2d DRAWABLE_RECT = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

    private HashMap<String, Object> mSelectedFlavor;
    private IInstantActionListener mInstantActionListener;

    /**
     * Draws with the identity matrix, so the quad is not transformed; use the three-argument
     * overload to supply a model-view-projection matrix.
     */
    public void drawFrame(int textureID, float[] texMatrix) {

        mVideoEffectManager.draw(GlUtil.IDENTITY_MATRIX, DRAWABLE_RECT.getVertexArray(), 0, DRAWABLE_RECT.getVertexStride(), texMatrix, DRAWABLE_RECT.getTexCoordArray() , textureID, DRAWABLE_RECT.getTexCoordStride());

    }

    /**
     * Takes the flavour from the application-wide active flavour and passes true as the video
     * manager's second argument. It builds the audio manager with the two-argument constructor.
     */
    public DZInstantEffectsManager(int videoEffectId, DZAudioEffectsManager.FilteredAudioSampleCallback audioCallback,
            int selectedAudioFilter) {

        mSelectedFlavor = DZDazzleApplication.getmActiveFlavourInfo();

        mVideoEffectManager = new VideoEffectManager(videoEffectId, true, mSelectedFlavor, this);
        mSelectedAudioFiler = selectedAudioFilter;

        //create instant audio filter
        mAudioEffectManager = new DZAudioEffectsManager(audioCallback, DZDataProvider.audioEffectInfoForEffect(selectedAudioFilter));
        this.mAudioCallback = audioCallback;
        // Enabled from construction, so sampleFromExtractor forwards audio straight away.
        mIsEnabled = true;
    }

    /**
     * The forRecording flag goes to the video manager unchanged, while its negation becomes the
     * audio manager's third argument.
     */
    public DZInstantEffectsManager(int videoEffectId, DZAudioEffectsManager.FilteredAudioSampleCallback audioCallback,
            int selectedAudioFilter,
            HashMap<String, Object> selectedFlavor,
            boolean forRecording) {

        mSelectedFlavor = selectedFlavor;

        mVideoEffectManager = new VideoEffectManager(videoEffectId, forRecording, mSelectedFlavor, this);
        mSelectedAudioFiler = selectedAudioFilter;

        //create instant audio filter
        mAudioEffectManager = new DZAudioEffectsManager(audioCallback, DZDataProvider.audioEffectInfoForEffect(selectedAudioFilter), !forRecording);
        this.mAudioCallback = audioCallback;
        mIsEnabled = true;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }

    public void setEnabled(boolean enable) {
        mIsEnabled = enable;
    }

    /**
     * Rebuilds the audio manager first if it was released, so the speed change always has a
     * target.
     */
    public void setVideoSpeedEffect(int speedEffect) {
        if(mAudioEffectManager != null) {
            mAudioEffectManager.changeVideoFilter(speedEffect);
        }
        else {
            createAudioEffectManager();
            mAudioEffectManager.changeVideoFilter(speedEffect);
        }
    }

    /**
     * When disabled, this method does not touch audioOutput. Unlike the setters, it does not
     * rebuild a released audio manager.
     */
    public void sampleFromExtractor(short[] samples, long timeUs, short[] audioOutput) {
        if(isEnabled()) {
            mAudioEffectManager.onAudioSampleReceived(samples, timeUs, audioOutput);
        }
    }

    /**
     * Uses the two-argument constructor, so the negated forRecording argument from the
     * five-argument constructor is not reapplied to the rebuilt manager.
     */
    private void createAudioEffectManager() {
        mAudioEffectManager = new DZAudioEffectsManager(mAudioCallback, DZDataProvider.audioEffectInfoForEffect(mSelectedAudioFiler));
    }

    public void setAudioEffect(HashMap<String, Object> instaFilterInfo) {

        if(mAudioEffectManager != null) {
            mAudioEffectManager.changeFilterAudio(instaFilterInfo);
        }
        else {
            createAudioEffectManager();
            mAudioEffectManager.changeFilterAudio(instaFilterInfo);
        }
    }



    public void setRealAngle(float theta){
        mVideoEffectManager.setRealAngle(theta);
    }
    public void setScale(float scaleWidth, float scaleHeight) {
        mVideoEffectManager.setScale(scaleWidth, scaleHeight);
    }

    public void setViewViewSize(int width, int height) {
        // Arguments are forwarded in height, width order.
        mVideoEffectManager.setViewViewSize(height, width);
    }

    public void setTextMode(boolean isTextMode){
        mVideoEffectManager.setTextMode(isTextMode);
    }

    /**
     * Returns setFilter's result; effect 49 calls setFilter(0), while effect 7 calls setFilter(7).
     */
    public boolean setVideoEffect(int effect) {
        // effects 50 and 49 fall back to filter 0
        if (effect == 50 || effect == 49 ) {
            return mVideoEffectManager.setFilter(0);
        }

        return mVideoEffectManager.setFilter(effect);
    }

    public int getCurrentVideoEffect() {
        return mVideoEffectManager.getCurrentVideoEffect();
    }

    public void drawFrame(int textureID, float[] texMatrix, float[] modelViewProjection) {

        mVideoEffectManager.draw(modelViewProjection, DRAWABLE_RECT.getVertexArray(), 0, DRAWABLE_RECT.getVertexStride(), texMatrix, DRAWABLE_RECT.getTexCoordArray() , textureID, DRAWABLE_RECT.getTexCoordStride());
    }

    /**
     * A NullPointerException here is printed and swallowed, so the rotation request is dropped
     * rather than propagated.
     */
    public void setCameraRotation(int cameraRotation){
        try {
            mVideoEffectManager.setCameraRotation(cameraRotation);
        }
        catch (NullPointerException ne){
            ne.printStackTrace();
        }
    }

    /**
     * The map is stored by reference, so getCurrentFlavourObject returns this same object, while
     * getCurrentFlavour asks the video manager for its int value.
     */
    public void setFlavor(HashMap<String, Object> flavourName) {
        mSelectedFlavor = flavourName;
        mVideoEffectManager.setFlavour(flavourName);
    }

    public HashMap<String, Object> getCurrentFlavourObject() {
        return mSelectedFlavor;
    }

    public int getCurrentFlavour() {
        return mVideoEffectManager.getCurrentFlavour();
    }

    /**
     * If the audio manager was released, it is rebuilt from mSelectedAudioFiler, so the result
     * reflects that stored id.
     */
    public int getCurrentAudioEffect() {
        if(mAudioEffectManager == null) {
            createAudioEffectManager();
        }

        return mAudioEffectManager.getAudioFilter();
    }

    public int getCurrentFilter() {
        return mVideoEffectManager.getCurrentFilter();
    }

    public int getCurrentTextEffect() {
        return mVideoEffectManager.getCurrentTextEffect();
    }

    public void setViewSize(int width, int height){
        mVideoEffectManager.setViewSize(width, height);
    }

    public void setViewport(int x, int y, int width, int height) {
        mVideoEffectManager.setViewport(x, y, width, height);
    }

    /**
     * Releases the video manager but keeps the reference, whereas the audio manager is both
     * disposed and nulled.
     */
    public void cleanup() {
        mVideoEffectManager.release();
        audioRelease();
    }

    public int createTextureObject() {
        return mVideoEffectManager.createTextureObject();
    }

    /**
     * Switches audio to the info DZDataProvider returns for id 100. mSelectedAudioFiler is left
     * unchanged, so a later updateAudiFilter still compares against the old id.
     */
    public void removeCurrentEffects() {
        mVideoEffectManager.removeCurrentEffects();
        HashMap<String, Object> instaFilterInfo = DZDataProvider.audioEffectInfoForEffect(100);
        mAudioEffectManager.changeFilterAudio(instaFilterInfo);
    }

    public void setViewOrientation(Orientation orientation, float theta) {
        mVideoEffectManager.setViewOrientation(orientation, theta);
    }

    /**
     * Same as the two-argument overload with theta fixed at 0.
     */
    public void setViewOrientation(Orientation orientation) {
        mVideoEffectManager.setViewOrientation(orientation,  0.0f);
    }

    public void setTextEffect(int index) {
        mVideoEffectManager.setTextEffect( index);
    }

    public void setTextData(TextData textData){
        mVideoEffectManager.setTextData(textData);
    }

    public TextData getTextData() {
        return mVideoEffectManager.getTextData();
    }


    /**
     * Applies the map only when its FILTER_ID differs from the stored id; for example, with 3
     * stored, FILTER_ID 3 does nothing, while 5 applies the change and then stores 5. A missing
     * FILTER_ID unboxes null, and the resulting NullPointerException is caught, leaving state
     * untouched. A non-Integer value throws an uncaught ClassCastException.
     */
    public void updateAudiFilter(HashMap<String, Object> filerObject) {

        try {
            if(mSelectedAudioFiler != (int)filerObject.get("FILTER_ID")) {
                if(mAudioEffectManager == null) {
                    createAudioEffectManager();
                }
                mAudioEffectManager.changeFilterAudio(filerObject);
                mSelectedAudioFiler = (int)filerObject.get("FILTER_ID");
            }
        }
        catch (NullPointerException ne) {
            ne.printStackTrace();
        }

    }
    /**
     * Returns -1 once release has nulled the video manager; otherwise returns the manager's value.
     */
    public long getIaDuration() {
        long duration = 0;
        if(mVideoEffectManager != null) {
            duration = mVideoEffectManager.getIaDuration();
        }
        else
            duration = -1;
        return duration;
    }

    public boolean hasOverlay() {
        return mVideoEffectManager.hasOverlay();
    }

    public void setPostEditing(boolean isPostEditing) {
        mVideoEffectManager.setPostEditing(isPostEditing);
    }

    public interface IInstantActionListener {
        void onEndOfVideoInstantAction();
        void onEndOfTextInstantAction();
        void onEndOfAudioInstantAction();
    }

    /**
     * Called by the VideoEffectManager this object registered with; the event is dropped when no
     * listener is set.
     */
    @Override
    public void onEndOfVideoEffect() {
        if(mInstantActionListener != null)
            mInstantActionListener.onEndOfVideoInstantAction();
    }

    public void setInstantActionListener(IInstantActionListener instantActionListener) {
        mInstantActionListener = instantActionListener;
    }

    /**
     * Forwards to onEndOfAudioInstantAction under the same null check as the video event.
     */
    public void onEndOfAudioEffect() {
        if(mInstantActionListener != null)
            mInstantActionListener.onEndOfAudioInstantAction();
    }

    /**
     * Needs a live audio manager; unlike the setters, it does not rebuild one after audioRelease.
     */
    public void resetTime() {
        mAudioEffectManager.resetTime();
    }

    public void setPreviewTexture(int texture, int hexcolor, int alpha) {
        mVideoEffectManager.setPreviewTexture(texture, hexcolor, alpha);
    }

    public void resetQueue() {
        mAudioEffectManager.resetQueue();
    }

    public Rect getViewportSize() {
        return mVideoEffectManager.getViewportSize();
    }

    public void setFrontCamera(boolean isFrontCamera) {
        mVideoEffectManager.setFrontCamera(isFrontCamera);
    }

    /**
     * Nulling the reference lets the lazy setters rebuild the manager; a second call does nothing.
     */
    public void audioRelease() {
        if(mAudioEffectManager != null) {
            mAudioEffectManager.dispose();
            mAudioEffectManager = null;
        }
    }

    /**
     * GL resources are released only when isFinished is true, but the reference is dropped either
     * way. Afterwards getIaDuration returns -1.
     */
    public void release(boolean isFinished) {
        if(mVideoEffectManager != null) {
            if(isFinished) {
                mVideoEffectManager.release();
            }

            mVideoEffectManager = null;
        }

        audioRelease();
    }

    /**
     * Volatile, so a value written by setEnabled on one thread is visible to sampleFromExtractor
     * on another.
     */
    private volatile boolean mIsEnabled;
}
