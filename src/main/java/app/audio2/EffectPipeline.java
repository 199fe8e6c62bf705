/*
 * Pairs a video effect filter with an audio pitch filter so that one object drives both sides of
 * an effect. Video calls (overlay, orientation, size, crop, filter id, drawing) go to the video
 * filter, and audio calls go to the pitch filter. The pitch filter can be released and later
 * rebuilt from the stored callback and filter id. Completion of the video filter arrives through
 * onFinished, and audio end through notifyAudioEnd; both reach the optional PlaybackListener.
 * Video methods need the video filter, which release drops.
 */
package app.audio2;

import android.graphics.Rect;

import app.audio.pitch.AudioPitchFilter;
import app.timeline.Clip;
import app.timeline.TextData;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.opengl.Drawable2d;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato.videoEffect.Orientation;

import java.util.HashMap;

public class EffectPipeline implements com.obnevex.vizmato.videoEffect.EffectPipeline.FilterCallback {

    /**
     * Full-screen quad whose vertices and texture coordinates are used by both draw methods.
     */
    private final Drawable2d drawable = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

    private AudioPitchFilter renderer;
    private com.obnevex.vizmato.videoEffect.EffectPipeline effectFilter;
    /**
     * Kept so that recreateRenderer can rebuild the pitch filter after releaseRenderer has dropped
     * it.
     */
    private final AudioPitchFilter.Callback rendererListener;
    private int filterId;
    private HashMap<String, Object> params;
    private PlaybackListener listener;

    /**
     * Volatile so that a change made by setAudioEnabled is seen by processAudio when the two run
     * on different threads.
     */
    private volatile boolean audioEnabled;

    public interface PlaybackListener{
        void onEndOfTextInstantAction();
        void onEndOfVideoInstantAction();
        void onEndOfAudioInstantAction();
    }

    /**
     * Uses the application's active flavour parameters and starts the video filter frozen; the
     * audio filter comes from the catalog by id.
     */
    public EffectPipeline(int filter_id, AudioPitchFilter.Callback listener, int audio_filter_id) {
        params = DZDazzleApplication.getmActiveFlavourInfo();
        effectFilter = new com.obnevex.vizmato.videoEffect.EffectPipeline(filter_id, true, params, this);
        this.filterId = audio_filter_id;
        renderer = new AudioPitchFilter(listener, EffectCatalog.getAudioFilter(audio_filter_id));
        this.rendererListener = listener;
        audioEnabled = true;
    }

    /**
     * The frozen flag goes to the video filter as given and to the audio filter negated.
     */
    public EffectPipeline(int filter_id, AudioPitchFilter.Callback listener, int audio_filter_id, HashMap<String, Object> params, boolean frozen) {
        this.params = params;
        effectFilter = new com.obnevex.vizmato.videoEffect.EffectPipeline(filter_id, frozen, this.params,  this);
        this.filterId = audio_filter_id;
        renderer = new AudioPitchFilter(listener, EffectCatalog.getAudioFilter(audio_filter_id), !frozen);
        this.rendererListener = listener;
        audioEnabled = true;
    }

    /**
     * Rebuilds from the catalog entry of the last recorded filter id, using the stored callback.
     */
    private void recreateRenderer() {
        renderer = new AudioPitchFilter(rendererListener, EffectCatalog.getAudioFilter(filterId));
    }

    public void setEffectEnabled(boolean state) {
        effectFilter.setEffectEnabled(state);
    }

    public void setOverlayTexture(int textureId, int realWidth, int realHeight) {
        effectFilter.setOverlayTexture(textureId, realWidth, realHeight);
    }

    public void setOrientationRotation(float rotation) {
        effectFilter.setOrientationRotation(rotation);
    }

    public void setOffsets(float x, float y) {
        effectFilter.setTranslation(x, y);
    }

    public void setOverlay(TextData text) {
        effectFilter.setOverlay(text);
    }

    public void setOverlayId(int id) {
        effectFilter.setOverlayId(id);
    }

    public void setFrozen(boolean frozen) {
        effectFilter.setFrozen(frozen);
    }

    /**
     * Ids 50 and 49, which MovieEncoder turns into time-mapping modes, set the video filter to id
     * 0 instead of selecting a filter.
     */
    public boolean setVideoFilterId(int effectId) {
        if (effectId == 50 || effectId == 49) return effectFilter.setFilterId(0);
        else return effectFilter.setFilterId(effectId);
    }

    /**
     * With clip data, the filter gets the clip's data and its outStart as the start time; without
     * it, the filter gets null and 0.
     */
    public boolean applyFilter(int id, Clip.ClipData currentData) {
        if (id == 50 || id == 49) return effectFilter.setFilterId(0);
        else {
            if (currentData != null)
                return effectFilter.updateFilter(id, currentData.data, currentData.outStart);
            else return effectFilter.updateFilter(id, null, 0L);
        }
    }

    public boolean applyOption(int id, Object option, long startTimeUs) {
        if (id == 50 || id == 49) return effectFilter.setFilterId(0);
        else return effectFilter.updateFilter(id, option, startTimeUs);
    }

    /**
     * Rebuilds the pitch filter first if releaseRenderer has dropped it.
     */
    public void setPitchMode(int mode) {
        if (renderer != null) {
            renderer.setPitchMode(mode);
        } else {
            recreateRenderer();
            renderer.setPitchMode(mode);
        }
    }

    public void setOrientation(Orientation value) {
        effectFilter.setOrientation(value, 0.0F);
    }

    public void setOrientationAngle(Orientation value, float angle) {
        effectFilter.setOrientation(value, angle);
    }

    public void setSize(int width, int height) {
        effectFilter.resizeAndRefresh(width, height);
    }

    /**
     * The video filter receives the height first, then the width; any exception it throws is
     * discarded.
     */
    public void setTargetSize(int width, int height) {
        try {
            effectFilter.resize(height, width);
        } catch (Exception e){
            // Ignored
        }
    }

    public void setCrop(int x, int y, int width, int height) {
        effectFilter.resizeWithOffset(x, y, width, height);
    }

    /**
     * An exception from the video filter counts as ready, so a caller polling this does not wait
     * on a failed filter.
     */
    public boolean isReady() {
        try {
            return effectFilter.isReady();
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Applies the map only when its FILTER_ID differs from the current id; with a current id of
     * 100, a map carrying 100 is ignored. A map without that key makes the int cast throw, and the
     * exception is caught and printed.
     */
    public void updateFilterParams(HashMap<String, Object> currentData) {
        try {
            if(this.filterId != (int)currentData.get("FILTER_ID")){
                renderer.updateParams(currentData);
                filterId = (int)currentData.get("FILTER_ID");
            }
        }
        catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Called by the video filter when its effect completes, and forwarded as the end of a video
     * instant action.
     */
    @Override
    public void onFinished() {
        if(listener != null) listener.onEndOfVideoInstantAction();
    }


    /**
     * Only setPitchMode and setParams rebuild the renderer. Call pause, resume, reset and processAudio
     * only while a renderer exists.
     */
    public void releaseRenderer() {
        if (renderer != null) {
            renderer.stop();
            renderer = null;
        }
    }

    public int createExternalTexture() {
        return effectFilter.createExternalTexture();
    }

    /**
     * Draws the full-screen quad with an identity projection; drawFrameWithMatrix does the same
     * with a projection the caller supplies.
     */
    public void drawFrame(int texId, float[] transformMatrix) {
        effectFilter.draw(GlUtils.IDENTITY_MATRIX, drawable.getVertexArray(), 0, drawable.getVertexCount(), transformMatrix, drawable.getTexCoordArray(), texId, drawable.getTexCoordStride());
    }

    public void drawFrameWithMatrix(int texId, float[] projMatrix, float[] transformMatrix) {
        effectFilter.draw(projMatrix, drawable.getVertexArray(), 0, drawable.getVertexCount(), transformMatrix, drawable.getTexCoordArray(), texId, drawable.getTexCoordStride());
    }

    public int getFlavourId() {
        return effectFilter.getFlavourId();
    }

    public Object getFilterData() {
       try {
            return effectFilter.getFilterData();
        }catch (Exception e){
            return null;
       }

    }

    /**
     * Returns -1 once release has dropped the video filter.
     */
    public long getFilterDuration() {
        if (effectFilter != null) {
            return effectFilter.getFilterDuration();
        } else {
            return -1;
        }
    }

    public Rect getBounds() {
        return effectFilter.getViewport();
    }

    public boolean isPostDraw() {
        return effectFilter.isPostDraw();
    }
    public void notifyAudioEnd() {
        if(listener != null) listener.onEndOfAudioInstantAction();
    }

    /**
     * When full is false, the video filter is only dropped, not released; the pitch filter is
     * stopped in either case.
     */
    public void release(boolean full) {
        if (effectFilter != null) {
            if (full) effectFilter.release();
            effectFilter = null;
        }
        releaseRenderer();
    }
    /**
     * Clears the text overlay and loads catalog entry 100 into the pitch filter.
     */
    public void reset(){

        effectFilter.clearOverlay();
        HashMap<String, Object> currentData;
        // filterId is updated here, so a later updateFilterParams carrying the previous id is
        // applied.
        int filterid =100;
        currentData = EffectCatalog.getAudioFilter(filterid);
        renderer.updateParams(currentData);
        filterId = filterid;

    }
    /**
     * Turns the filter off first, then back on with the new facing flag.
     */
    public void setCameraFacing(boolean facing) {
        effectFilter.setActive(false, false);
        effectFilter.setActive(facing, true);
    }

    public void flush() {
        renderer.flush();
    }

    public void resetTimeMapper() {
        renderer.resetTimeMapper();
    }

    /**
     * Passes the paused flag as setActive's first argument, with false as the second.
     */
    public void setFilterPaused(boolean paused) {
        effectFilter.setActive(paused, false);
    }

    /**
     * When audio is disabled, output is left untouched.
     */
    public void processAudio(short[] input, long presentationTimeUs, short[] output) {
        if(audioEnabled)
            renderer.submitFrame(input, presentationTimeUs, output);
    }

    /**
     * Rebuilds the pitch filter first if it was released, then applies the map.
     */
    public void setParams(HashMap<String, Object> currentData) {
        if(renderer!=null){
            renderer.updateParams(currentData);
        } else {
            recreateRenderer();
            renderer.updateParams(currentData);
        }
    }

    /**
     * A null pointer, such as one from a released video filter, is printed instead of thrown.
     */
    public void setRotation(int degree) {
        try{
            effectFilter.setRotation(degree);

        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public void setAudioEnabled(boolean enabled) {
        this.audioEnabled = enabled;
    }

    /**
     * Stores the parameters here as well as forwarding them to the video filter.
     */
    public void updateFlavour(HashMap<String, Object> params) {
        this.params = params;
        effectFilter.updateFlavour(params);
    }
    public void setFrontCamera(boolean frontCamera){
        effectFilter.setFrontCamera(frontCamera);
    }

    public void setListener(PlaybackListener listener){
        this.listener = listener;
    }

    public void setViewport(int width, int height) {
        effectFilter.setSize(width, height);
    }
}
