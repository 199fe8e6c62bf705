/*
 * Pairs a VideoEffect engine with a PitchFilter. The engine draws frames and holds filter type,
 * flavour, overlay, orientation and viewport. The PitchFilter processes audio samples with the
 * audio filter chosen by filterId from EffectCatalog. Most methods forward straight to one of the
 * two. The engine's onUpdate callback and fireEndOfAudio are relayed to an optional Listener. The
 * volatile ready flag gates feedAudio, so a write from another thread is seen at once.
 */
package app.playback;

import app.audio.pitch2.PitchFilter;
import app.timeline.TextData;

import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.EffectCatalog;
import com.obnevex.vizmato_framework.opengl.Drawable2d;
import com.obnevex.vizmato_framework.videoEffect.Orientation;
import com.obnevex.vizmato_framework.videoEffect.VideoEffect;

import java.util.HashMap;

public class VideoRenderer implements VideoEffect.Callback {
    private VideoEffect engine;
    private int filterId;
    private PitchFilter filter;
    private final PitchFilter.PitchListener filterListener;
    private volatile boolean ready;
    private Listener listener;
    /**
     * Filled from the application's active flavour info before the constructor body runs, so the
     * engine is built with that map.
     */
    private HashMap<String, Object> flavourInfo = DZDazzleApplication.getmActiveFlavourInfo();
    /**
     * Full-rectangle quad whose vertices and texture coordinates are used by every drawFrame.
     */
    private final Drawable2d quad = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

    public interface Listener {
        void onEndOfVideoInstantAction();
        void onEndOfAudioInstantAction();
        void onEndOfTextInstantAction();
    }

    /**
     * filterType picks the engine's video filter. filterId picks the audio filter and is kept for
     * recreateFilter and applyFilterSettings.
     */
    public VideoRenderer( int filterType, PitchFilter.PitchListener listener,int filterId) {
        engine = new VideoEffect(filterType, true,flavourInfo,this);
        this.filterId = filterId;
        filter = new PitchFilter(listener, EffectCatalog.getAudioFilter(filterId));
        // Kept so that recreateFilter can build a new filter with the same listener.
        filterListener = listener;
        // Audio processing is on from construction.
        ready = true;
    }

    /**
     * Builds a new pitch filter from the stored listener and the current filterId; setPitchType
     * uses it when filter is null.
     */
    private void recreateFilter() {
        filter = new PitchFilter(filterListener, EffectCatalog.getAudioFilter(filterId));
    }

    @Override
    public void onUpdate() {
        if (listener != null)
            listener.onEndOfVideoInstantAction();
    }

    public int createTexture() {
        return engine.getOutputTexture();
    }

    public void drawFrame(int oesTextureId,float[] texMatrixArray,float[] mvpMatrix){
        // Draws the whole quad, starting at vertex 0, from the OES texture with the given texture
        // and model-view-projection matrices.
        engine.drawFrame(mvpMatrix,quad.getVertexArray(),0,quad.getVertexCount(),texMatrixArray, quad.getTexCoordArray(),oesTextureId, quad.getTexCoordStride());
    }

    public int getFilterEffectId() {
        return engine.getFilterEffectId();
    }

    public int getFlavourId() {
        return engine.getFlavourId();
    }

    public HashMap<String, Object> getFlavourInfo() {
        return flavourInfo;
    }

    public int getFilterType() {
        return engine.getFilterType();
    }

    /**
     * Gives -1 when there is no engine.
     */
    public long getPlaybackPosition() {
        if (engine != null)
            return engine.getFilterTimestamp();
        else
            return -1;
    }

    public boolean isPostDrawOverlay() {
        return engine.isPostDrawOverlay();
    }

    public void fireEndOfAudio() {
        if (listener != null)
            listener.onEndOfAudioInstantAction();
    }

    public void flushAudio() {
        filter.flush();
    }

    public void resetAudioTimestamps() {
        filter.resetTimestamps();
    }

    public void feedAudio(short[] input, long start, short[] output) {
        // While not ready, the output array is left untouched.
        if (ready)
            filter.process(input, start, output);
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Stores the caller's map itself, so later changes to it show through getFlavourInfo.
     */
    public void setFlavourInfo(HashMap<String, Object> flavourInfo) {
        this.flavourInfo = flavourInfo;
        engine.reconfigure(flavourInfo);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setOverlay(TextData data) {
            engine.setClip(data);
    }

    public void setOverlayAlpha(int alpha){
            engine.setOverlayAlpha(alpha);
    }

    public boolean setFilterType(int id) {
        // Ids 50 and 49 both select engine filter type 0; the engine's answer is returned.
        if (id == 50 || id == 49)
            return engine.setFilterType(0);

        return engine.setFilterType(id);
    }

    public void setPitchType(int pitchType) {
        if (filter != null) {
            filter.setPitchType(pitchType);
        } else {
            recreateFilter();
            filter.setPitchType(pitchType);
        }
    }

    public void setOrientation(Orientation orientation) {
            // Same as setOrientationAngle with an angle of 0.
            engine.setOrientation(orientation,0f);
    }

    public void setOrientationAngle(Orientation orientation,float angle) {
             engine.setOrientation(orientation,angle);
    }

    public void setSize(int width, int height) {
        engine.setViewportSize(width, height);
    }

    public void setCrop(int x, int y, int width, int height) {
        engine.drawAt(x, y, width, height);
    }

    /**
     * With filterId 3 and FILTER_ID 7, the existing filter gets updateParams and filterId becomes
     * 7; an equal id changes nothing. A missing FILTER_ID fails on unboxing, and the
     * NullPointerException is logged with filterId unchanged.
     */
    public void applyFilterSettings(HashMap<String, Object> flavourInfo){
        try{
            int aduioFliterID = (int) flavourInfo.get("FILTER_ID");
            if(filterId != aduioFliterID){
                filter.updateParams(flavourInfo);
                filterId=(int)flavourInfo.get("FILTER_ID");
            }
        }catch (NullPointerException exception){
            exception.printStackTrace();
        }
    }
}
