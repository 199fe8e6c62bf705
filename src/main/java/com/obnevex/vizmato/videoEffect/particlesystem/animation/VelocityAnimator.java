/*
 * Bounces particles off the edges of the drawing surface. The surface size comes in through
 * onSizeChanged, which turns it into half-extents in drawing units, and apply flips a velocity
 * component when a particle has passed an edge and is still moving outward.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.animation;

import com.obnevex.vizmato.videoEffect.particlesystem.Particle;
import com.obnevex.vizmato.videoEffect.particlesystem.listener.SizeChangeListener;

/**
 * Keeps particles on the surface: a particle that passes an edge has that part of its velocity
 * turned back inwards. The drawing units give the shorter side of the surface the range -1..1,
 * so the longer side spans -ratio..ratio.
 */
public class VelocityAnimator implements ParticleAnimator, SizeChangeListener {
    /**
     * Default to a square surface until the first valid size arrives.
     */
    private float halfWidth = 1f;
    private float halfHeight = 1f;

    @Override
    public void onSizeChanged(int width, int height) {
        // A zero or negative size is ignored, so the last half-extents stay in use and there is no
        // division by zero.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < height) {
            halfWidth = 1f;
            // Example: 1080 by 1920 gives halfHeight 1920 / 1080, about 1.78, and halfWidth 1.
            halfHeight = (float) height / width;
        } else {
            halfWidth = (float) width / height;
            halfHeight = 1f;
        }
    }

    @Override
    public void apply(Particle particle, long elapsedMillis) {
        // Also checks the sign of the velocity. A particle already heading back inside is not
        // flipped again on each update while it is still past the edge.
        if ((particle.x > halfWidth && particle.velocityX > 0) || (particle.x < -halfWidth && particle.velocityX < 0)) {
            particle.velocityX = -particle.velocityX;
        }
        if ((particle.y > halfHeight && particle.velocityY > 0) || (particle.y < -halfHeight && particle.velocityY < 0)) {
            particle.velocityY = -particle.velocityY;
        }
    }
}
