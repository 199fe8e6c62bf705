/*
 * Owns one flavour and one filter built from numeric ids, and drives both through a single
 * GlHelper. The constructor resets the four Orientation constants, creates the flavour and filter,
 * links them with setFilter, pushes the orientation and calls prepare, whose result gates draw
 * through the ready flag. setFilterId, updateFilter and updateFlavour release the old GL programs
 * and rebuild in much the same order. draw renders the flavour and then, when an overlay id other
 * than 200 is set and the pipeline is not frozen, a CalloutFilter on top of it. ready is the only
 * volatile field.
 */
package com.obnevex.vizmato.videoEffect;

import android.graphics.Rect;

import app.timeline.TextData;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.filters.AbstractFilter;
import com.obnevex.vizmato.videoEffect.filters.CalloutFilter;
import com.obnevex.vizmato.videoEffect.flavours.FlavourBase;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class EffectPipeline {
    /**
     * Compared by setFilterId and updateFilter so that an unchanged id skips the rebuild.
     */
    private int filterId;
    private GlHelper glHelper;
    private int flavourId;
    private int filterEffectId;
    private FlavourBase flavour;
    private AbstractFilter filter;
    private int rotation;
    private TextData overlay;
    private int frameId = -1;
    private CalloutFilter overlayFilter;
    /**
     * Set false when flavour.prepare returns false or when draw catches a GlException; draw then
     * does nothing until a rebuild stores a new prepare result.
     */
    private volatile boolean ready = true;
    /**
     * 200 means no overlay: draw skips the overlay pass, clearOverlay restores it, and
     * setOverlayId creates no CalloutFilter for it.
     */
    private int overlayId = 200;
    /**
     * Hash of the data last given to updateFilter, with -1 for null data; setFilterId also stores
     * -1, so a later updateFilter with the same id and null data does not rebuild.
     */
    private int lastHash;
    /**
     * Set by setFrozen; while true, setOverlay and setOverlayId return at once and draw skips the
     * overlay pass.
     */
    private boolean locked = false;
    private final FilterCallback listener;
    /**
     * Holds one of the Orientation constants; setFrontCamera, setFlipped and
     * setOrientationRotation change that shared object itself, so anything else holding the same
     * constant sees the change.
     */
    private Orientation orientation;
    private float orientationAngle;

    /**
     * [1 0 0 0; 0 -1 0 0; 0 0 1 0; 0 1 0 1]  inverts the Y axis for the overlay pass
     */
    private final static float[] flipMatrix = {1.0f, 0, 0, 0, 0, -1.0f, 0, 0, 0, 0, 1.0f, 0, 0, 1.0f, 0, 1};

    /**
     * The four constants are static, so flags left by an earlier pipeline would otherwise carry
     * over; every flag is reset here first. flavourParams must map FLAVOUR_ID and
     * FILTER_VIDEO_EFFECT to integers, because unboxing a missing value in the int casts throws
     * NullPointerException.
     */
    public EffectPipeline(int filterId, boolean external, HashMap<String, Object> flavourParams, FilterCallback listener) {
        this.listener = listener;
        this.filterId = filterId;
        glHelper = new GlHelper(external);
        Orientation.ANGLE_0.setFrontCamera(false);
        Orientation.ANGLE_90.setFrontCamera(false);
        Orientation.ANGLE_180.setFrontCamera(false);
        Orientation.ANGLE_270.setFrontCamera(false);
        Orientation.ANGLE_0.setRealLandscape(false);
        Orientation.ANGLE_90.setRealLandscape(false);
        Orientation.ANGLE_180.setRealLandscape(false);
        Orientation.ANGLE_270.setRealLandscape(false);
        Orientation.ANGLE_0.setInverted(false);
        Orientation.ANGLE_90.setInverted(false);
        Orientation.ANGLE_180.setInverted(false);
        Orientation.ANGLE_270.setInverted(false);
        Orientation.ANGLE_0.setMirrored(false);
        Orientation.ANGLE_90.setMirrored(false);
        Orientation.ANGLE_180.setMirrored(false);
        Orientation.ANGLE_270.setMirrored(false);
        Orientation.ANGLE_0.setRotation(0);
        Orientation.ANGLE_90.setRotation(0);
        Orientation.ANGLE_180.setRotation(0);
        Orientation.ANGLE_270.setRotation(0);

        orientation = Orientation.ANGLE_0;
        orientationAngle = 0;

        flavourId = (int) flavourParams.get("FLAVOUR_ID");
        filterEffectId = (int) flavourParams.get("FILTER_VIDEO_EFFECT");
        flavour = FlavourCreator.create(flavourId, filterEffectId, glHelper);
        filter = FilterCreator.create(filterId, glHelper);
        filter.setListener(listener);
        flavour.setFilter(filter);
        // Orientation is pushed before prepare, so both objects hold it when their programs are
        // built.
        applyOrientation();
        ready = flavour.prepare();
    }

    /**
     * Does nothing while flavour is null, as after release; otherwise the flavour gets the
     * orientation and the filter gets the orientation and the angle.
     */
    private void applyOrientation() {
        if (flavour!=null) {
            flavour.setOrientation(orientation);
            filter.setOrientationAngle(orientation, orientationAngle);
        }
    }

    public void resize(int width, int height) {
        glHelper.resize(width, height);
    }

    public void resizeWithOffset(int left, int top, int width, int height) {
        glHelper.resize(width, height);
        glHelper.setViewport(left, top, true);
    }

    public boolean isReady() {
        return flavour.isReady();
    }

    /**
     * Returns -1 when GlHelper throws a GlException, so callers must check for it.
     */
    public int createExternalTexture() {
        try {
            return glHelper.createExternalTexture();
        } catch (GlException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Per frame, the steps are: the overlay texture id, the rotation for the flavour and the
     * filter, the flavour render, and then the optional overlay pass. Any GlException clears
     * ready, and later frames are skipped until a rebuild.
     */
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        if (!ready) return;
        try {
            // frameId stays -1 until setOverlayTexture supplies a texture.
            flavour.setOverlayTexture(frameId, -1, -1);
            flavour.setRotation(rotation);
            filter.setVideoRotation(rotation);
            // The final argument is true only for PRE_DRAW filters.
            flavour.render(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, texMatrix, texBuffer, textureId, texStride, filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW);
            if (!locked && overlayId != 200 && overlayFilter != null) {
                // The overlay reuses the frame's vertices and texture, with GlUtils.DEFAULT_MATRIX
                // as the mvp and flipMatrix as the texture matrix, so it is sampled with Y
                // inverted.
                overlayFilter.draw(GlUtils.DEFAULT_MATRIX, vertexBuffer, vertexOffset, vertexCount, EffectPipeline.flipMatrix, texBuffer, textureId, texStride);
            }
        } catch (GlException e) {
            ready = false;
            e.printStackTrace();
        }
    }

    public int getFlavourId() {
        return flavourId;
    }

    public Object getFilterData() {
        return filter.getData();
    }

    public long getFilterDuration() {
        if ( filter != null ) {
            return filter.getDuration();
        }
        return -1;
    }

    public Rect getViewport() {
        return glHelper.getViewportRect();
    }

    /**
     * After release, filter is null; the NullPointerException is caught and false is returned.
     */
    public boolean isPostDraw() {
        try {
            return filter.getOverlayType() == AbstractFilter.OverlayType.POST_DRAW;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Both members are nulled, so most other methods throw afterwards. Only getFilterDuration,
     * isPostDraw and setActive tolerate it.
     */
    public void release() {
        if (filter != null) {
            filter.releaseProgram();
            filter = null;
        }
        if (flavour != null) {
            flavour.release();
            flavour = null;
        }
    }

    /**
     * Has no effect while frozen, because both setters return early when locked.
     */
    public void clearOverlay() {
        setOverlay(null);
        setOverlayId(200);
    }

    /**
     * With isActive true, isFilter goes to flavour.setActive; with false, isFilter becomes the
     * filter's paused flag. Any exception, including a null member after release, is printed and
     * swallowed.
     */
    public void setActive(boolean isFilter, boolean isActive) {
        try {
            if (isActive) {
                flavour.setActive(isFilter);
            } else {
                filter.setPaused(isFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A disabled effect holds its filter paused, as setActive(true, false) does; enabling it
     * lets the filter run again.
     */
    public void setEffectEnabled(boolean enabled) {
        setActive(!enabled, false);
    }

    public interface FilterCallback {
        void onFinished();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * Returns false and does nothing when the id is unchanged. Unlike updateFilter, the new filter
     * gets no data or timestamp, so a ParticleFilter built here starts recording a fresh path.
     */
    public boolean setFilterId(int id) {
        if (filterId != id) {
            lastHash = -1;
            ready = true;
            filterId = id;
            filter.releaseProgram();
            flavour.release();
            filter = FilterCreator.create(id, glHelper);
            filter.setListener(listener);
            applyOrientation();
            flavour.setFilter(filter);
            ready = flavour.prepare();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds when either the id or data.hashCode() differs from the last call. Example: id 5
     * with data hashing to 42, called twice, rebuilds only the first time; two different objects
     * with equal hashes count as the same data. The timestamp is divided by 1000 inside
     * setTimestamp.
     */
    public boolean updateFilter(int filterId, Object data, long timestamp) {
        int hash;
        if (data != null) {
            hash = data.hashCode();
        } else {
            hash = -1;
        }
        if (this.filterId != filterId || lastHash != hash) {
            lastHash = hash;
            ready = true;
            this.filterId = filterId;
            filter.releaseProgram();
            flavour.release();
            filter = FilterCreator.create(filterId, glHelper);
            filter.setListener(listener);
            filter.setData(data);
            filter.setTimestamp(timestamp);
            applyOrientation();
            flavour.setFilter(filter);
            ready = flavour.prepare();
            return true;
        }
        return false;
    }

    public void updateFlavour(HashMap<String, Object> flavourParams) {
        // Rebuilds when FLAVOUR_ID changes, and on every call while the current id is 400. The
        // existing filter object is kept and only its program is released; 500 is stored in
        // filterEffectId when the key is absent.
        if (flavourId != (int) flavourParams.get("FLAVOUR_ID") || flavourId == 400) {
            flavourId = (int) flavourParams.get("FLAVOUR_ID");
            filterEffectId = flavourParams.get("FILTER_VIDEO_EFFECT") != null ? ((int) flavourParams.get("FILTER_VIDEO_EFFECT")) : 500;
            ready = true;
            flavour.release();
            filter.releaseProgram();
            flavour = null;
            flavour = FlavourCreator.create((int) flavourParams.get("FLAVOUR_ID"), (Integer) flavourParams.get("FILTER_VIDEO_EFFECT"), glHelper);
            flavour.setFilter(filter);
            applyOrientation();
            ready = flavour.prepare();
        }
    }

    /**
     * Changes the current constant, then pushes it to the flavour and the filter.
     */
    public void setFrontCamera(boolean frontCamera) {
        orientation.setFrontCamera(frontCamera);
        applyOrientation();
    }

    public void setSize(int width, int height) {
        glHelper.setBounds(width, height);
    }

    /**
     * Only sets the flag on the shared constant; applyOrientation is not called here.
     */
    public void setFlipped(boolean flipped) {
        orientation.setInverted(flipped);
    }

    /**
     * Stores the id that draw passes to the flavour on every frame, then asks GlHelper to create a
     * framebuffer.
     */
    public void setOverlayTexture(int textureId, int realWidth, int realHeight) {
        frameId = textureId;
        glHelper.createFramebuffer();
    }

    public void setOrientationRotation(float rotation) {
        orientation.setRotation(rotation);
        applyOrientation();
    }

    public void setTranslation(float offset, float offsetY) {
        glHelper.setOrigin(offset, offsetY);
    }

    /**
     * Acts when a different object is passed, or when the current overlay is locked. A locked
     * current overlay is unlocked first, then the callout is cleared and set again. Example:
     * passing the same unlocked text again changes nothing.
     */
    public void setOverlay(TextData text) {
        if (locked) return;
        if (overlay != text || (overlay != null && overlay.isLocked())) {
            if (overlay != null && overlay.isLocked()) {
                overlay.setLocked(false);
            }
            if (text != overlay) {
                overlay = text;
            }
            if (overlayFilter != null) {
                overlayFilter.clearCallout();
                overlayFilter.setCallout(overlay);
            }
        }
    }

    /**
     * A new id drops the current text. The CalloutFilter is created once, with FilterCreator id
     * 201, and kept after the id returns to 200, since draw's id check hides it. It gets the
     * orientation in effect at creation, and applyOrientation never updates it.
     */
    public void setOverlayId(int id) {
        if (locked) return;
        if (overlayId != id) {
            overlay = null;
            overlayId = id;
            if (overlayFilter == null && overlayId != 200) {
                overlayFilter = (CalloutFilter) FilterCreator.create(201, glHelper);
                overlayFilter.setOrientation(orientation);
            }
        }
    }

    public void setFrozen(boolean freeze) {
        // Discard overlays before freezing
        if (freeze) {
            setOverlay(null);
            setOverlayId(200);
        }
        // Set last: once locked is true, setOverlay and setOverlayId return early, so the clearing
        // above would be skipped.
        locked = freeze;
    }

    /**
     * Replaces the constant and the angle, pushes both, then calls setBound(true) on GlHelper.
     */
    public void setOrientation(Orientation orientation, float angle) {
        this.orientation = orientation;
        this.orientationAngle = angle;
        applyOrientation();
        glHelper.setBound(true);
    }

    public void resizeAndRefresh(int width, int height) {
        glHelper.resize(width, height);
        glHelper.activateRendering();
    }

}
