/*
 * Holds one pooled particle's state and advances it. When reusing it the emitter calls reset, then
 * spawn and setup, and then calls update each frame with the emitter clock until it returns false,
 * when the particle goes back to the free list.
 */
package com.obnevex.vizmato.videoEffect.particlesystem;

import com.obnevex.vizmato.videoEffect.particlesystem.animation.ParticleAnimator;

import java.util.List;

public class Particle {
    public float x;
    public float y;
    private float startX;
    public float startY;
    public float velocityX = 0.0f;
    public float velocityY = 0.0f;
    public float accelerationX;
    public float accelerationY;
    public float alpha = 1.0f;
    public float scale = 1.0f;
    private float rotation;
    public float startRotation = 0.0f;
    public float rotationSpeed = 0.0f;
    public float hue;
    public float phase;
    public int textureIndex = 0;
    public long elapsed;
    public long lifetime;
    private long startTime;
    private List<ParticleAnimator> modifiers;
    private static long instanceCount;

    public Particle() {
        instanceCount++;
    }

    /**
     * Only scale and alpha are restored; other fields keep values from the previous life unless a
     * spawn initializer or spawn sets them.
     */
    void reset() {
        this.scale = 1.0f;
        this.alpha = 1.0f;
    }

    /**
     * The animator list is the emitter's own, shared by every particle it spawns, so changes to it
     * reach live particles.
     */
    void setup(long startTime, List<ParticleAnimator> modifiers) {
        this.startTime = startTime;
        this.modifiers = modifiers;
    }

    void spawn(long lifetime, float atX, float atY) {
        this.startX = atX;
        this.startY = atY;
        this.x = atX;
        this.y = atY;
        this.lifetime = lifetime;
        this.elapsed = 0;
    }

    public float getAlpha() {
        return this.alpha;
    }

    public float getRotation() {
        return this.rotation;
    }

    public float getScale() {
        return this.scale;
    }

    /**
     * Position integrates over the time since the last update, e.g. 16 ms gives x += vx*16 +
     * ax*256, while rotation and the animators use the total age.
     */
    public boolean update(long timeWalltime) {
        long timeElapsed = timeWalltime - startTime;
        if (timeElapsed > lifetime) {
            return false;
        }

        long delta = timeElapsed - elapsed;
        x += velocityX * delta + accelerationX * (delta * delta);
        y += velocityY * delta + accelerationY * (delta * delta);
        rotation = startRotation + rotationSpeed * timeElapsed;

        for (ParticleAnimator modifier : modifiers)
            modifier.apply(this, timeElapsed);

        elapsed = timeElapsed;
        return true;
    }
}
