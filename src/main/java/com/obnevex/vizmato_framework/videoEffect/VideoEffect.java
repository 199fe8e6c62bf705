/*
 * Renders one video effect from three filters. A base AbstractFilter is chosen by filter type and
 * wrapped by an OverlayEffect chosen by flavour id and effect id; an optional CalloutFilter is
 * drawn on top with a text clip. The constructor, setFilterType and reconfigure create the
 * filters, link the base filter into the overlay effect, push the orientation, then call init,
 * whose result sets enabled. drawFrame does nothing while enabled is false. A GlException while
 * drawing turns it off until setFilterType or reconfigure rebuilds the filters.
 */
package com.obnevex.vizmato_framework.videoEffect;

import app.timeline.TextData;

import com.obnevex.vizmato_framework.opengl.GlException;
import com.obnevex.vizmato_framework.opengl.GlHelper;
import com.obnevex.vizmato_framework.opengl.GlTextureHelper;
import com.obnevex.vizmato_framework.videoEffect.filters.AbstractFilter;
import com.obnevex.vizmato_framework.videoEffect.filters.CalloutFilter;
import com.obnevex.vizmato_framework.videoEffect.filters2.OverlayEffect;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class VideoEffect {
    /**
     * Column-major matrix that maps texture y to 1 - y, e.g. 0.25 to 0.75. It is the texture
     * matrix for the callout overlay.
     */
    private static final float flipMatrix[] = { 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, -1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f, 1.0f };
    private final Callback listener;
    private int filterType;
    private int flavourId;
    private AbstractFilter filter;
    private int filterEffectId;
    private GlHelper glHelper;
    private int outputFbo = -1;
    private float rotationOffset;
    private int inputTexture;
    /**
     * Declared volatile, so a write made on one thread is seen by the drawing thread.
     */
    private volatile boolean enabled = true;
    private CalloutFilter overlayFilter;
    // 200 means no overlay is drawn
    private int overlayAlpha = 200;
    private TextData clip;
    private boolean released = false;
    private Orientation orientation;
    private OverlayEffect flavourFilter;

    public VideoEffect( int filterType, boolean useOesTexture, HashMap<String, Object> filterEffect, Callback listener ) {
        this.listener = listener;
        this.filterType = filterType;
        glHelper = new GlHelper( useOesTexture );
        Orientation[] cameraOrientations = Orientation.values();
        // Orientation constants are shared, so these loops clear flags that another instance may
        // have set.
        for( Orientation cameraOrientation : cameraOrientations ) {
            cameraOrientation.setFrontCamera( false );
        }
        for( Orientation cameraOrientation : cameraOrientations ) {
            cameraOrientation.setRealLandscape( false );
        }
        for( Orientation cameraOrientation : cameraOrientations ) {
            cameraOrientation.setInverted( false );
        }
        for( Orientation cameraOrientation : cameraOrientations ) {
            cameraOrientation.setScale( 0 );
        }
        orientation = Orientation.ANGLE_0;
        rotationOffset = 0;
        // Both keys must hold Integer values; a missing key makes the unboxing cast throw
        // NullPointerException.
        flavourId = (int) filterEffect.get( "FLAVOUR_ID" );
        filterEffectId = (int) filterEffect.get( "FILTER_VIDEO_EFFECT" );
        flavourFilter = FlavourFilterFactory.createFlavourFilter( flavourId, filterEffectId, glHelper );
        filter = FilterFactory.createFilter( filterType, glHelper );
        // The listener goes to the base filter only; the callout overlay made in setOverlayAlpha
        // does not get it.
        filter.setListener( this.listener );
        flavourFilter.setFilter( filter );
        applyOrientation();
        enabled = flavourFilter.init();
    }

    private void applyOrientation() {
        if( flavourFilter != null ) {
            flavourFilter.setOrientation( orientation );
            filter.setOrientationAndFlip( orientation, rotationOffset );
        }
    }

    public int getOutputTexture() {
        try {
            // Each call creates a fresh texture; -1 means GlException.
            return glHelper.createTexture();
        } catch( GlException e ) {
            e.printStackTrace();
            return -1;
        }
    }

    public void drawFrame( float[] mvpMatrix, FloatBuffer vBuff, int vOff, int vStride, float[] texMatrix, FloatBuffer tBuff, int tOff, int tStride ) {
        if( !enabled ) {
            return;
        }
        try {
            flavourFilter.setAuxTexture( outputFbo, -1, -1 );
            flavourFilter.setRotation( inputTexture );
            // The last argument is true when the base filter's overlay type is PRE_DRAW.
            flavourFilter.draw( mvpMatrix, vBuff, vOff, vStride, texMatrix, tBuff, tOff, tStride, filter.getOverlayType() == AbstractFilter.OverlayType.PRE_DRAW);
            if( !released ) {
                // The callout is drawn only once a non-200 alpha has created overlayFilter. It
                // uses an identity MVP and flipMatrix, so its texture is flipped vertically.
                if( overlayAlpha != 200 && overlayFilter != null )
                    overlayFilter.draw( GlTextureHelper.IDENTITY_MATRIX, vBuff, vOff, vStride, flipMatrix, tBuff, tOff, tStride );
            }
        } catch( GlException e ) {
            enabled = false;
            e.printStackTrace();
        }
    }

    public int getFilterEffectId() {
        return filterEffectId;
    }

    public int getFlavourId() {
        return flavourId;
    }

    public int getFilterType() {
        return filterType;
    }

    public long getFilterTimestamp() {
        if( filter != null )
            return filter.getFrameTimeUs();
        return -1;
    }

    public boolean isPostDrawOverlay() {
        try {
            // A null filter is caught here and reported as false.
            return filter.getOverlayType() == AbstractFilter.OverlayType.POST_DRAW;
        } catch( NullPointerException e ) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds only when the type really changes, and returns true then. The flavour filter is
     * released and initialised again in place rather than replaced. applyOrientation runs before
     * relinking, so the new base filter gets the current orientation.
     */
    public boolean setFilterType( int filterType ) {
        if( this.filterType != filterType ) {
            enabled = true;
            this.filterType = filterType;
            filter.release();
            flavourFilter.release();
            filter = FilterFactory.createFilter( filterType, glHelper );
            filter.setListener( this.listener );
            applyOrientation();
            flavourFilter.setFilter( filter );
            enabled = flavourFilter.init();
            return true;
        }
        return false;
    }

    public void reconfigure( HashMap<String, Object> filterEffect ) {
        // The same flavour returns early unless it is 400, which always rebuilds.
        if( flavourId == (int) filterEffect.get( "FLAVOUR_ID" ) && flavourId != 400 )
            return;
        flavourId = (int) filterEffect.get( "FLAVOUR_ID" );
        // 500 is used when the map has no FILTER_VIDEO_EFFECT entry.
        int effectId = 500;
        if( filterEffect.get( "FILTER_VIDEO_EFFECT" ) != null ) {
            effectId = (int) filterEffect.get( "FILTER_VIDEO_EFFECT" );
        }
        filterEffectId = effectId;
        enabled = true;
        flavourFilter.release();
        filter.release();
        flavourFilter = null;
        flavourFilter = FlavourFilterFactory.createFlavourFilter( (int) filterEffect.get( "FLAVOUR_ID" ), filterEffectId, glHelper );
        flavourFilter.setFilter( filter );
        applyOrientation();
        enabled = flavourFilter.init();
    }

    public void setClip( TextData clip ) {
        if( released )
            return;
        // Acts when a different clip arrives or the current clip is locked. Passing the same
        // locked clip again unlocks it and hands it to the overlay afresh.
        if( this.clip != clip || ( this.clip != null && this.clip.isLocked() ) ) {
            if( this.clip != null && this.clip.isLocked() ) {
                this.clip.setLocked( false );
            }
            if( clip != this.clip )
                this.clip = clip;
            if( overlayFilter != null ) {
                overlayFilter.clearCallout();
                overlayFilter.setCallout( this.clip );
            }
        }
    }

    public void setOverlayAlpha( int alpha ) {
        if( released )
            return;
        // A changed alpha drops the current clip. The callout filter is created the first time a
        // non-200 value arrives and kept afterwards; drawFrame skips it while alpha is 200.
        if( overlayAlpha != alpha ) {
            clip = null;
            overlayAlpha = alpha;
            if( overlayFilter == null && alpha != 200 ) {
                // Filter type 201 is the callout overlay
                overlayFilter = (CalloutFilter) FilterFactory.createFilter( 201, glHelper );
                overlayFilter.setOrientation( orientation );
            }
        }
    }

    public void setOrientation( Orientation orientation, float rotationOffset ) {
        this.orientation = orientation;
        this.rotationOffset = rotationOffset;
        // Pushes the new values to the flavour and base filters.
        applyOrientation();
    }

    public void setViewportSize( int width, int height ) {
        // Sets the size and activates a viewport over it; drawAt instead places a viewport of that
        // size at x, y.
        glHelper.setSize( width, height );
        glHelper.activateViewport();
    }

    public void drawAt( int x, int y, int width, int height ) {
        glHelper.setSize( width, height );
        glHelper.setViewport( x, y, true );
    }

    /**
     * Passed to every base filter this object creates, including replacements from setFilterType.
     */
    public interface Callback {
        void onUpdate();
    }
}
