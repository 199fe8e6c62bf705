/*
 * Wraps one ParticleEmitter behind the API that ParticleRenderer uses, forwarding start, tick,
 * advance, stop, position and spawn-transform calls, and fans surface size changes out to
 * registered SizeChangeListeners. The renderer reads particleCount as the emission rate and scale
 * as the quad size.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

import com.obnevex.vizmato.videoEffect.particlesystem.listener.SizeChangeListener;

import java.util.ArrayList;
import java.util.List;

public class ParticleEffect {
    private ParticleEmitter emitter;
    public int[]textureIds;
    public int particleCount;
    public float scale = 1.0f;
    /**
     * Filled by EffectFactory before the effect is handed out; listeners are notified in
     * registration order.
     */
    private List<SizeChangeListener> listeners;

    ParticleEffect(ParticleEmitter emitter, int particleCount, int[] textureIds) {
        this.emitter = emitter;
        this.particleCount = particleCount;
        this.textureIds = textureIds;
        listeners = new ArrayList<>();
    }

    void addListener(SizeChangeListener listener) {
        listeners.add(listener);
    }
    public void reset() {
        emitter.recycleAll();
    }

    public void setSpawnTransform(float scalex, float offsetx, float scaley, float offsety) {
        emitter.setSpawnTransform(scalex, offsetx, scaley, offsety);
    }

    public void start(float x, float y, int particlesPerSecond) {
        emitter.start(x, y, particlesPerSecond);
    }

    public ArrayList<Particle> getParticles() {
        return emitter.getActiveParticles();
    }

    public boolean isFinished() {
        return emitter.isFinished();
    }
    public void stop() { emitter.stop(); }

    public void advance(long millis ) {
        emitter.advance(millis);
    }

    public void onSizeChanged(int width, int height) {
        // An exception from one listener ends the loop and is discarded, so later listeners miss
        // that size change.
        try {
            for (SizeChangeListener listener : listeners)
                listener.onSizeChanged(width, height);
        } catch (Exception e) {

        }
    }
    public void tick(long deltatime) {
        emitter.tick(deltatime);
    }

    public void setPosition(float x, float y) {
        emitter.setPosition(x, y);
    }
}
