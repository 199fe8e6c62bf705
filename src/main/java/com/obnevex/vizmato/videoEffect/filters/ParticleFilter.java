/*
 * Draws the video frame, then advances a particle renderer driven by a ParticleModifier. With no
 * data, the live ParticleTouchState supplies positions and a PathTrack records them into a new
 * list that becomes data; with data, the recorded path is replayed through a PathCursor. After
 * each frame, updateState feeds the elapsed time from a 25-per-second FrameTimer to the renderer,
 * starts or stops emission from the modifier's state, and calls the listener's onFinished once the
 * renderer reports finished. prepare must run first, and orientation must already be set, because
 * updateSize and startEffect read it.
 */
package com.obnevex.vizmato.videoEffect.filters;

import android.graphics.Rect;

import com.obnevex.vizmato.opengl.GlException;
import com.obnevex.vizmato.opengl.GlHelper;
import com.obnevex.vizmato.videoEffect.FrameTimer;
import com.obnevex.vizmato.videoEffect.ParticleTouchState;
import com.obnevex.vizmato.videoEffect.particlesystem.EffectFactory;
import com.obnevex.vizmato.videoEffect.particlesystem.EffectType;
import com.obnevex.vizmato.videoEffect.particlesystem.ParticleEffect;
import com.obnevex.vizmato.videoEffect.particlesystem.ParticleModifier;
import com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator.PathCursor;
import com.obnevex.vizmato.videoEffect.particlesystem.pathsimulator.PathTrack;
import com.obnevex.vizmato.videoEffect.renderer.ParticleRenderer;

import java.nio.FloatBuffer;
import java.util.ArrayList;

abstract class ParticleFilter extends AbstractFilter {
    /**
     * Non-null only while a live path is being recorded.
     */
    protected PathTrack pathRecorder;
    protected ParticleRenderer particleRenderer;
    protected ParticleModifier particleSystem;
    protected final FrameTimer frameTimer;
    /**
     * Elapsed milliseconds at the previous update; used for the delta and as the point timestamp.
     */
    protected long lastTime;
    protected int lastWidth;
    protected int lastHeight;
    /**
     * True between startEffect and stopEffect.
     */
    protected boolean running = false;

    ParticleFilter(GlHelper glHelper, int filterType, EffectType effectType) {
        // Every particle filter passes 1 as filterId, so all of them request the same shader
        // program.
        super(glHelper, filterType, 1, OverlayType.PRE_DRAW);
        ParticleEffect particleEffect = EffectFactory.create(effectType);
        particleRenderer = new ParticleRenderer(particleEffect);
        frameTimer = FrameTimer.fromFps(25);
    }

    @Override
    public void draw(float[] mvpMatrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) throws GlException {
        // Any exception is swallowed. updateState runs only after the frame quad has been drawn.
        try {
            applyTransform(mvpMatrix);
            glHelper.drawFrame(program, this.matrix, vertexBuffer, vertexCount, texMatrix, texBuffer, textureId, texStride);
            glHelper.drawElements(program, quad.indexCount, quad.indexBuffer);
            updateState();
        } catch (java.lang.Exception e) {  }
    }

    @Override
    public void prepare(boolean external) throws GlException {
        super.prepare(external);
        particleRenderer.onSurfaceCreated();
        // The first prepare records into a new list stored as data; a later prepare on the same
        // filter finds that list and replays it.
        if (data == null) {
            particleSystem = ParticleTouchState.getInstance();
            data = new ArrayList<>();
            pathRecorder = new PathTrack((ArrayList) data);
        } else {
            pathRecorder = null;
            particleSystem = new PathCursor(new PathTrack((ArrayList) data));
        }
        updateSize();
        frameTimer.setStartTime(startTime);
        lastTime = 0;
    }

    @Override
    public void setPaused(boolean paused) {
        if (running) {
            stopEffect();
        }
        if (paused) {
            particleRenderer.clear();
            particleSystem = new PathCursor(new PathTrack((ArrayList) data));
            pathRecorder = null;
        }
    }

    @Override
    protected void updateState() {
        // Example: time 1040 after lastTime 1000 gives a 40 ms step. A timer that went backwards
        // yields 0 instead of a negative step.
        long time = frameTimer.getElapsedMillis();
        long delta = time - lastTime;
        if (delta < 0) {
            delta = 0;
        }
        particleRenderer.draw(delta);
        if (particleRenderer.isFinished() && listener != null) {
            listener.onFinished();
        }
        lastTime = time;
        // States 1 and 2 start emission if needed and move it to the modifier's position; states 3
        // and 4 stop it; any other value changes nothing.
        switch (particleSystem.getState()) {
            case 1:
                if (!running) {
                    startEffect();
                }
                particleRenderer.onMove(particleSystem.getX(), particleSystem.getY());
                break;
            case 2:
                if (!running) {
                    startEffect();
                }
                particleRenderer.onMove(particleSystem.getX(), particleSystem.getY());
                break;
            case 3:
                if (running) {
                    stopEffect();
                }
                break;
            case 4:
                if (running) {
                    stopEffect();
                }
                break;
        }
        if (pathRecorder != null) {
            // Recorded after the renderer update, with lastTime already equal to the current time.
            pathRecorder.addPoint(particleSystem.getX(), particleSystem.getY(), particleSystem.getState(), lastTime);
        }
        particleSystem.update(lastTime);
    }

    protected void startEffect() {
        running = true;
        // In mirrored mode the size comes from the viewport, so it is refreshed before the first
        // touch.
        if (orientation.isMirrored()) {
            updateSize();
        }
        particleRenderer.onTouch(particleSystem.getX(), particleSystem.getY(), 10);
    }

    protected void stopEffect() {
        running = false;
        particleRenderer.pause();
    }

    protected void updateSize() {
        // right and bottom serve as width and height. lastWidth and lastHeight start at 0, so the
        // first call resizes unless both bounds are 0.
        Rect targetBounds;
        // Mirrored mode uses the viewport rectangle; otherwise GlHelper's bounds are used.
        if (orientation.isMirrored()) {
            targetBounds = glHelper.getViewportRect();
        } else {
            targetBounds = glHelper.getBounds();
        }
        // Resizes when either dimension has changed
        if (lastWidth != targetBounds.right || lastHeight != targetBounds.bottom) {
            // The renderer and the modifier are resized together, so both receive the same width
            // and height.
            particleRenderer.onSurfaceChanged(targetBounds.right, targetBounds.bottom);
            particleSystem.resize(targetBounds.right, targetBounds.bottom);
            lastWidth = targetBounds.right;
            lastHeight = targetBounds.bottom;
        }
    }


}
