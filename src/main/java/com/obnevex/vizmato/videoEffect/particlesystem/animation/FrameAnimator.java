/*
 * Picks a particle's texture index from how far the elapsed time is between a start and an end
 * time. The frames are spread evenly over the span, and loop decides what happens once the span is
 * used up.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.animation;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;

/**
 * Steps a particle through frameCount textures between two times. Before startMillis the
 * particle keeps its texture; after endMillis it stays on the last frame, or with loop it starts
 * the run again.
 */
public class FrameAnimator implements ParticleAnimator {
    private final boolean loop;
    private final int frameCount;
    private final long startMillis;
    private final long endMillis;

    public FrameAnimator(boolean loop, int frameCount, long startMillis, long endMillis) {
        this.loop = loop;
        this.frameCount = frameCount;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    @Override
    public void apply(Particle particle, long elapsedMillis) {
        // A non-positive frameCount leaves the texture alone, so the method never sets a negative
        // index.
        if (elapsedMillis < startMillis || frameCount <= 0) {
            return;
        }
        // At least 1, so an end time at or before the start time cannot cause a division by zero.
        long span = Math.max(1, endMillis - startMillis);
        long into = elapsedMillis - startMillis;
        if (into >= span) {
            if (!loop) {
                particle.textureIndex = frameCount - 1;
                return;
            }
            into %= span;
        }
        // Example: frameCount 4, start 0, end 1000, elapsed 600 gives 600 * 4 / 1000 = 2, so the
        // third texture. With loop, elapsed 2300 becomes 300, and 300 * 4 / 1000 gives frame 1.
        particle.textureIndex = (int) Math.min(frameCount - 1, into * frameCount / span);
    }
}
