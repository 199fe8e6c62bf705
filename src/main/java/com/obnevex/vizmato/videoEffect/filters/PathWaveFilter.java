/*
 * Draws the frame through a ripple shader whose waves start where the touch or the recorded path
 * lands. In prepare, data that is not an ArrayList selects record mode: touches come from the
 * ParticleTouchState instance and pass through a PathTrack built on a new list kept in data. A
 * list already in data selects replay through a PathCursor. Each draw fits the aspect scales, may
 * start a wave at the current point, draws the frame, then uploads wave values that decay over 45
 * frames of timerA. setPaused(true) switches to replaying the list.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Rect;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.EffectPipeline.FilterCallback;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato.videoEffect.ParticleTouchState;
import com.obnevex.vizmato.videoEffect.particlesystem.ParticleModifier;
import com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator.PathCursor;
import com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator.PathTrack;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class PathWaveFilter extends AbstractFilter {
    /**
     * timerA counts wave frames, timerB gives millisecond times for the source and the track, and
     * timerC steps the phase at 25 fps.
     */
    private final FrameTimer timerA = FrameTimer.fromFps( 20 );
    private final FrameTimer timerB = FrameTimer.fromFps( 20 );
    private final FrameTimer timerC = FrameTimer.fromFps( 25 );
    private ParticleModifier particleSource;
    private PathTrack pathSimulator;
    private WaveState waveState = new WaveState();
    private float aspect;
    /**
     * Starts at 0, so the first draw computes the scales unless the ratio is itself 0.
     */
    private float lastRatio;
    /**
     * Set in updateAspect; updateParticles divides the centered touch point by them.
     */
    private float offsetScaleX;
    private float offsetScaleY;
    /**
     * Sent to the shader as uAspectRatioX and uAspectRatioY.
     */
    private float aspectX;
    private float aspectY;
    private int amplitudeHandle;
    private int waveLengthHandle;
    private int phaseHandle;
    private int aspectXHandle;
    private int aspectYHandle;
    private int originXHandle;
    private int originYHandle;

    PathWaveFilter( GlHelper glHelper ) {
        super( glHelper, 57, 32, OverlayType.PRE_DRAW );
    }

    private void updateAspect( float[] texMatrix ) {
        float ratio;
        if(orientation.isRealLandscape()) {
            ratio = texMatrix[1] / texMatrix[4];
        } else {
            ratio = - texMatrix[5] / texMatrix[0];
        }

        /* Do not recompute in subsequent frames
         * with the same stream's ratio.
         */
        if(lastRatio == ratio) {
            return;
        }
        lastRatio = ratio;

        // Example: upright, ratio 1.0, aspect 0.5625 gives aspectX 0.5625. The branch below then
        // makes aspectY 1.778, aspectX 1, offsetScaleX 1 and offsetScaleY 1.778 * 0.5625 = 1.0.
        if(orientation.isRealLandscape()) {
            aspectX = ratio / aspect;
        } else {
            aspectX = ratio * aspect;
        }

        // Whichever axis is below 1 is inverted onto the other, so the smaller of aspectX and
        // aspectY becomes 1.
        if(aspectX < 1.0f) {
            aspectY = 1.0f / aspectX;
            aspectX = 1.0f;
            offsetScaleX = 1.0f;
            offsetScaleY = aspectY * aspect;
        } else {
            aspectY = 1.0f;
            offsetScaleY = aspectY;
            offsetScaleX = aspectX / aspect;
        }

        /* Near-square frames keep the scales
         * computed above.
         */
        if(Math.abs( ratio - 1.0d ) < 0.1f) {
            // Only landscape changes anything here; upright near-square streams keep every value.
            if(orientation.isRealLandscape()) {
                offsetScaleX = aspectX * aspect;
            }
        } else if(ratio > 1.0f) {
            // Example: upright, ratio 1.5 and aspect 0.5625 first give aspectX 1 and aspectY
            // 1.185. This branch then gives offsetScaleY 1.185, aspectY 0.889, aspectX 0.75 and
            // offsetScaleX 0.75.
            float half = ratio / 2.0f;
            offsetScaleY = aspectY;
            aspectY *= half;
            aspectX *= half;
            offsetScaleX = aspectX;
        } else {
            // Ratios at or below 0.9 land here; at ratio 0.5 the divisor is 1, so nothing changes.
            float twice = ratio * 2.0f;
            offsetScaleX = aspectX;
            aspectY /= twice;
            aspectX /= twice;
            offsetScaleY = aspectY;
        }
    }

    /**
     * Advances the source to the timerB time. When the earlier state is 1 and the last wave allows
     * it, records the point and starts a wave there.
     */
    private void updateParticles() {
        // State is read before update, while x and y below are read after it.
        final int state = particleSource.getState();
        final long time = timerB.getElapsedMillis();

        particleSource.update( time );

        if(state != 1) {
            return;
        }

        /* Don't trigger a new wave until
         * the current one allows it.
         */
        if(!waveState.ready) {
            return;
        }

        if(pathSimulator != null) {
            // Recording writes the point with its state, then the same point again with state 2,
            // 100 ms later.
            pathSimulator.addPoint(
                    particleSource.getX(),
                    particleSource.getY(),
                    state, time );

            pathSimulator.addPoint(
                    particleSource.getX(),
                    particleSource.getY(),
                    2, time + 100 );
        }

        /* Center the touch point around the
         * origin, with y pointing up.
         */
        float cx = particleSource.getX() - 0.5f;
        // Example: a touch at (0.75, 0.25) gives (0.25, 0.25); in landscape the swap below makes
        // it (0.25, -0.25).
        float cy = -particleSource.getY() + 0.5f;

        if(orientation.isRealLandscape()) {
            /* For rotated frames,
             * swap x and y and flip y.
             */
            float temp = cy; cy = -cx; cx = temp;
        }

        /* Map to fullscreen coordinate system
         * using the offset scales computed in
         * the updateAspect() method.
         */
        cx /= offsetScaleX;
        cy /= offsetScaleY;

        // The start is stamped in timerA frames, the same clock that advance measures against.
        waveState.start( timerA.getElapsedFrames(), cx, cy );
    }

    @Override
    public void draw( float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset,
                      int vertexCount, float[] texMatrix, FloatBuffer texBuffer,
                      int textureId, int texStride ) throws GlException
    {
        // Aspect and wave start are settled before the frame draw; uniforms follow it, ahead of
        // drawElements.
        updateAspect( texMatrix );
        updateParticles();
        applyTransform( mvpMatrix );
        glHelper.drawFrame( program, matrix, vertexBuffer,
                vertexCount, texMatrix, texBuffer, textureId, texStride );

        applyUniforms();
        glHelper.drawElements( program, quad.indexCount, quad.indexBuffer );
    }

    @Override
    public void prepare( boolean reset ) throws GlException {
        super.prepare( reset );

        amplitudeHandle = GlUtils.getUniformLocation( program.programHandle, "uAmplitude" );
        waveLengthHandle = GlUtils.getUniformLocation( program.programHandle, "uWaveLength" );
        phaseHandle = GlUtils.getUniformLocation( program.programHandle, "uPhase" );
        aspectXHandle = GlUtils.getUniformLocation( program.programHandle, "uAspectRatioX" );
        aspectYHandle = GlUtils.getUniformLocation( program.programHandle, "uAspectRatioY" );
        originXHandle = GlUtils.getUniformLocation( program.programHandle, "uOriginX" );
        originYHandle = GlUtils.getUniformLocation( program.programHandle, "uOriginY" );

        timerA.setStartTime( startTime );
        timerB.setStartTime( startTime );
        timerC.setStartTime( startTime );

        Rect rect = glHelper.getFullRect();
        // Width over height of the full rect, taken from its right and bottom.
        aspect = (float)rect.right / (float)rect.bottom;

        // Anything other than an ArrayList is dropped, which leads to record mode.
        if(!(data instanceof ArrayList)) {
            data = null;
        }

        if(data == null) {
            particleSource = ParticleTouchState.getInstance();
            data = new ArrayList<Long>();
            // The new list stays in data, and setPaused later builds a replay track from it.
            pathSimulator = new PathTrack( (ArrayList) data );
        } else {
            pathSimulator = null;
            particleSource = new PathCursor(
                    new PathTrack( (ArrayList) data ) );
        }
    }

    @Override
    public void setPaused( boolean isPaused ) {
        /* When paused, reset the wave state
         * and replay the recorded path with
         * a fresh path cursor.
         */
        if(isPaused) {
            waveState.reset( -500 );
            particleSource = new PathCursor(
                    new PathTrack( (ArrayList) data ) );
            // Dropping the recorder ends recording, and unpausing changes nothing, so replay
            // carries on afterwards.
            pathSimulator = null;
        }
    }

    @Override
    protected void applyUniforms() throws GlException {
        // advance returns true only when a running wave ends, once per wave, and that triggers
        // onFinished.
        if(waveState.advance( timerA.getElapsedFrames() )) {
            // Copied to a local, so the null check and the call use the same reference.
            FilterCallback listener = this.listener;
            if(listener != null) {
                listener.onFinished();
            }
        }

        GlUtils.setFloat( amplitudeHandle, waveState.amplitude );
        GlUtils.setFloat( waveLengthHandle, waveState.wavelength );
        GlUtils.setFloat( phaseHandle, waveState.phase );

        GlUtils.setFloat( aspectXHandle, aspectX );
        GlUtils.setFloat( aspectYHandle, aspectY );

        GlUtils.setFloat( originXHandle, waveState.originX );
        GlUtils.setFloat( originYHandle, waveState.originY );

        // Phase is stepped after the upload, so the new value shows on the next draw.
        if( timerC.hasFrameAdvanced() ) {
            waveState.stepPhase();
        }
    }

    /**
     * active means a wave is running; ready means a new one may start, which stays false until 25
     * frames in.
     */
    private static class WaveState {
        private float amplitude = 0.0f;
        private float wavelength = 1.0f;
        private float phase;
        private float originX;
        private float originY;
        private long startTime;
        private boolean active;
        private boolean ready;

        WaveState() {
            active = false;
            ready = true;
        }

        /**
         * Returns amplitude and wavelength to their idle values and allows a new wave; origin and
         * phase are left as they were.
         */
        private void reset( long time ) {
            amplitude = 0.0f;
            wavelength = 1.0f;
            active = false;
            ready = true;
        }

        void start( long time, float cx, float cy) {
            startTime = time;
            originX = cx;
            originY = cy;
            amplitude = 0.02f;
            wavelength = 50.0f;
            phase = 0.0f;
            active = true;
            ready = false;
        }

        /**
         * Example: 20 frames after the start gives amplitude 0.01 and wavelength 30.
         */
        boolean advance( long time ) {
            if(!active) {
                return false;
            }

            long nframes = time - startTime;
            // The wave ends past 45 frames, or when the timer reads earlier than the start.
            if(nframes > 45 || nframes < 0) {
                reset( nframes );
                return true;
            }

            ready = nframes > 25;

            amplitude = 0.02f - (nframes * 0.0005f);
            wavelength = 50.0f - (nframes * 1.0f);
            return false;
        }

        void stepPhase() {
            // At one step per timerC advance, 25 a second, that is 12.5 per second.
            phase += 0.5f;
        }
    }
}
