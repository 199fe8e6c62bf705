/*
 * Drives a spotlight shader from live touch input or from a recorded path. prepare looks up five
 * uniforms, starts both timers and picks the input source: without a list in data it reads the
 * live touch state and records each point into a new PathTrack over that list; with a list it
 * replays it through a PathCursor. Each draw recomputes the aspect correction from the texture
 * matrix, updates the spot from the input state and sends the diameter, aspect and origin
 * uniforms. setPaused(true) resets the spot and switches to replaying.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Rect;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.opengl.GlUtils;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato.videoEffect.ParticleTouchState;
import com.obnevex.vizmato.videoEffect.particlesystem.ParticleModifier;
import com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator.PathCursor;
import com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator.PathTrack;

import java.nio.FloatBuffer;
import java.util.ArrayList;

class SpotLightFilter extends AbstractFilter {
    /**
     * Holds the spot position and intensity that applyUniforms sends on every draw.
     */
    private SpotMotionState spotMotion = new SpotMotionState();
    private float aspectRatioY;
    private float aspectRatioX;
    private float screenAspect;
    private int aspectRatioYHandle;
    private int aspectRatioXHandle;
    private int spotDiameterHandle;
    private int originXHandle;
    private int originYHandle;
    private float offsetScaleX;
    private float offsetScaleY;
    /**
     * touchTimer counts the frames used for spot timing; frameClock supplies the milliseconds
     * passed to the input update and stored with recorded points.
     */
    private final FrameTimer touchTimer = FrameTimer.fromFps(20);
    private final FrameTimer frameClock = FrameTimer.fromFps(20);
    private float lastSpotRatio;
    /**
     * Either the live touch singleton or a PathCursor that replays recorded points.
     */
    private ParticleModifier particleSystem;
    /**
     * Null while replaying, so points are recorded only from live input.
     */
    private PathTrack pathSimulator;

    SpotLightFilter(GlHelper glHelper) {
        super(glHelper, 65, 35, OverlayType.PRE_DRAW);
    }

    /**
     * Starts a spot only when the current one is idle, and returns whether it did. Input in [0,1]
     * with y pointing down becomes centred coordinates with y pointing up, so (0.75, 0.25) becomes
     * (0.25, 0.25). In real landscape the axes are swapped as (x, y) → (y, −x), and both are then
     * divided by the offset scales from updateAspect.
     */
    private boolean updateSpotTarget() {
        if (!spotMotion.idle)
            return false;
        float xpos = particleSystem.getX() - 0.5f;
        float ypos = -particleSystem.getY() + 0.5f;
        if (orientation.isRealLandscape()) {
            float tmp = ypos;
            ypos = -xpos;
            xpos = tmp;
        }
        spotMotion.start(touchTimer.getElapsedFrames(), xpos / offsetScaleX, ypos / offsetScaleY);
        return true;
    }

    /**
     * Derives spotRatio from the texture matrix and recomputes only when it changes. For example,
     * portrait with screenAspect 0.5 and spotRatio 1 gives aspectRatioX 0.5, which is below 1.
     * That makes aspectRatioY 2, aspectRatioX 1, offsetScaleX 1 and offsetScaleY 2 × 0.5 = 1, and
     * because the ratio is within 0.1 of 1 the method returns there.
     */
    private void updateAspect(float[] transformMtx) {
        float spotRatio;

        if (orientation.isRealLandscape()) {
            spotRatio = transformMtx[1] / transformMtx[4];
        } else {
            spotRatio = -transformMtx[5] / transformMtx[0];
        }

        if (lastSpotRatio == spotRatio) return;

        lastSpotRatio = spotRatio;

        if (orientation.isRealLandscape()) {
            aspectRatioX = spotRatio / screenAspect;
        } else {
            aspectRatioX = screenAspect * spotRatio;
        }

        if (aspectRatioX < 1.f) {
            aspectRatioY = 1.f / aspectRatioX;
            aspectRatioX = 1.f;
            offsetScaleX = 1.f;
            offsetScaleY = aspectRatioY * screenAspect;
        } else {
            aspectRatioY = 1.f;
            offsetScaleY = 1.f;
            offsetScaleX = aspectRatioX / screenAspect;
        }

        float edgeRatio = 1.f;
        // Ratios near 1 keep the normalized values; real landscape only rescales offsetScaleX.
        if (Math.abs(spotRatio - edgeRatio) < .1f) {
            if (orientation.isRealLandscape()) {
                offsetScaleX = aspectRatioX * screenAspect;
            }
            return;
        }

        // Otherwise both aspect values are multiplied by half the ratio (ratio above 1) or divided
        // by twice the ratio (ratio below 1), and the offsets are set to match.
        if (spotRatio > edgeRatio) {
            edgeRatio = spotRatio / 2.f;
            offsetScaleY = aspectRatioY;
            aspectRatioY = edgeRatio * offsetScaleY;
            aspectRatioX = edgeRatio * aspectRatioX;
            offsetScaleX = aspectRatioX;
        } else {
            edgeRatio = spotRatio * 2.f;
            offsetScaleX = aspectRatioX;
            aspectRatioX = offsetScaleX / edgeRatio;
            aspectRatioY = aspectRatioY / edgeRatio;
            offsetScaleY = aspectRatioY;
        }
    }

    /**
     * A spot stays idle until start and is active while it is being timed; intensity is the value
     * sent as the spot diameter.
     */
    private static class SpotMotionState {
        private float intensity = 0;
        private boolean active = false;

        private long startTime;
        private float posX;
        private float posY;
        private boolean idle = true;

        private void reset() {
            intensity = 0;
            active = false;
            idle = true;
        }

        void start(long currentTime, float nX, float nY) {
            startTime = currentTime;
            posX = nX;
            posY = nY;
            intensity = 0;
            active = true;
            idle = false;
        }

        /**
         * Intensity falls by 0.2 per frame from 4, so 5 frames after the start it is 3. Past 20
         * frames, or when the clock reads earlier than the start, the spot resets and the method
         * returns true.
         */
        boolean tick(long currentTime) {
            if (!active)
                return false;

            long ticks = currentTime - startTime;
            // Max time to live is 20 frames.
            // This will expire the spotlight in 20 frames since the last update
            // if a stop is not received.
            if (ticks > 20 || ticks < 0) {
                reset();
                return true;
            }

            intensity = 4 - ticks * 0.2f;
            return false;
        }

        /**
         * While below 4, intensity grows by 0.25 per frame since the last update, so 3 becomes 3.5
         * after 2 frames. The timing window then restarts, so the 20-frame expiry in tick counts
         * from the last move.
         */
        void move(long currentTime, float nX, float nY) {
            if (intensity < 4)
                intensity += (currentTime - startTime) * 0.25f;

            startTime = currentTime;
            posX = nX;
            posY = nY;
            active = true;
            idle = false;
        }
    }

    /**
     * updateAspect runs before updateSpotPosition, so new positions are divided by the current
     * offset scales.
     */
    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        updateAspect(texMatrix);
        updateSpotPosition();
        applyTransform(mvpMatrix);
        glHelper.drawFrame(program, matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
        applyUniforms();
        glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
    }

    @Override
    public void prepare(boolean reset) throws GlException {
        super.prepare(reset);
        spotDiameterHandle = GlUtils.getUniformLocation(program.programHandle, "uSpotLightDiameter");
        aspectRatioXHandle = GlUtils.getUniformLocation(program.programHandle, "uAspectRatioX");
        aspectRatioYHandle = GlUtils.getUniformLocation(program.programHandle, "uAspectRatioY");
        originXHandle = GlUtils.getUniformLocation(program.programHandle, "uOriginX");
        originYHandle = GlUtils.getUniformLocation(program.programHandle, "uOriginY");
        touchTimer.setStartTime(startTime);
        frameClock.setStartTime(startTime);
        Rect viewport = glHelper.getFullRect();
        // Width over height of the full rectangle; for example, 1080 × 1920 gives 0.5625.
        screenAspect = (float) viewport.right / viewport.bottom;
        // Any value other than an ArrayList is dropped, so the live-input branch runs.
        if (!(data instanceof ArrayList))
            data = null;
        if (data == null) {
            particleSystem = ParticleTouchState.getInstance();
            data = new ArrayList<>();
            pathSimulator = new PathTrack((ArrayList) data);
        } else {
            pathSimulator = null;
            particleSystem = new PathCursor(new PathTrack((ArrayList) data));
        }
    }

    @Override
    public void setPaused(boolean paused) {
        if (paused) {
            spotMotion.reset();
            particleSystem = new PathCursor(new PathTrack((ArrayList) data));
            pathSimulator = null;
        }
    }

    /**
     * The state is read before update, so both the switch and the recorded point use the state
     * from before this update. States 3 and 4 let the spot decay. State 1 starts a spot if it is
     * idle and otherwise falls through to a move, state 2 moves the spot, and any other state is
     * ignored.
     */
    private void updateSpotPosition() {
        int particleState = particleSystem.getState();

        // Despite its name, this holds the elapsed milliseconds from frameClock.
        long frames = frameClock.getElapsedMillis();
        particleSystem.update(frames);
        if (pathSimulator != null) {
            pathSimulator.addPoint(particleSystem.getX(), particleSystem.getY(), particleState, frames);
        }

        switch (particleState) {

        case 3:
        case 4: {
            spotMotion.tick(touchTimer.getElapsedFrames());
            return;
        }

        case 1: {
            if (updateSpotTarget()) {
                return;
            }
            // spot already running: continue as a move
        }

        case 2: {
            float xpos = particleSystem.getX() - 0.5f;
            float ypos = -particleSystem.getY() + 0.5f;
            if (orientation.isRealLandscape()) {
                float tmp = ypos;
                ypos = -xpos;
                xpos = tmp;
            }

            spotMotion.move(touchTimer.getElapsedFrames(), xpos / offsetScaleX, ypos / offsetScaleY);
            break;
        }

        default:
            return;
        }
    }

    @Override
    protected void applyUniforms() throws GlException {
        GlUtils.setFloat(spotDiameterHandle, spotMotion.intensity);
        GlUtils.setFloat(aspectRatioXHandle, aspectRatioX);
        GlUtils.setFloat(aspectRatioYHandle, aspectRatioY);
        GlUtils.setFloat(originXHandle, spotMotion.posX);
        GlUtils.setFloat(originYHandle, spotMotion.posY);
    }
}
