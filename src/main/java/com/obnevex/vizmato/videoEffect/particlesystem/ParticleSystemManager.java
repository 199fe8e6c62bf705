/*
 * Fronts a single ParticleSystem and passes emission, update, pause, resume, scaling and cleanup
 * calls to it unchanged. It also passes surface-size changes on to every listener registered
 * through addSurfaceListener. The emission rate, decorator sequence and particle size sit in
 * public fields for other code to read or adjust.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

import com.obnevex.vizmato.videoEffect.particlesystem.helper.SurfaceListener;

import java.util.ArrayList;
import java.util.List;

public class ParticleSystemManager {
    public int mParticlesPerSec;
    public int[] mDecoratorSequence;
    public float mParticleSize = 1.0f;
    private ParticleSystem mParticleSystem;
    /**
     * Filled only by addSurfaceListener and read only by setSurfaceSize; it starts empty, so a
     * resize before any registration does nothing.
     */
    private List<SurfaceListener> mSurfaceListeners;

    ParticleSystemManager(ParticleSystem particleSystem, int particlesPerSec, int[] decoratorSequence) {
        mParticleSystem = particleSystem;
        mParticlesPerSec = particlesPerSec;
        mDecoratorSequence = decoratorSequence;
        mSurfaceListeners = new ArrayList<>();
    }

    /**
     * Duplicates are kept, so a listener added twice receives each size twice.
     */
    void addSurfaceListener(SurfaceListener listener) {
        mSurfaceListeners.add(listener);
    }

    public void cleanupAnimation() {
        mParticleSystem.cleanupAnimation();
    }

    public void configureScaleFactor(float xMin, float xMax, float yMin, float yMax){
        mParticleSystem.configureScaleFactor(xMin, xMax, yMin, yMax);
    }

    public void emit(float emitterX, float emitterY, int numParticles) {
        mParticleSystem.emit(emitterX, emitterY, numParticles);
    }

    public ArrayList<Particle> getActiveParticles() {
        return mParticleSystem.getActiveParticles();
    }

    public ParticleSystem getParticleSystem() {
        return mParticleSystem;
    }

    public boolean isIdle() {
        return mParticleSystem.isIdle();
    }

    public void pauseEmitting() {
        mParticleSystem.pauseEmitting();
    }

    public void resumeEmitting(long miliseconds) {
        mParticleSystem.resumeEmitting(miliseconds);
    }

    public void setSurfaceSize(int width, int height) {
        try {
            // The try wraps the whole loop, so an exception from one listener is swallowed and the
            // listeners after it are not called for that size.
            for (SurfaceListener listener : mSurfaceListeners)
                listener.setSurfaceSize(width, height);
        } catch (Exception ex) {
            // Listener failures are ignored.
        }
    }

    public void update(long miliseconds) {
        mParticleSystem.update(miliseconds);
    }

    public void updateEmitPoint(float x, float y){
        mParticleSystem.updateEmitPoint(x, y);
    }
}
