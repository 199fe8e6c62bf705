/*
 * Callback through which ParticleSystemManager hands new surface dimensions to interested objects.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.helper;

public interface SurfaceListener {
    void setSurfaceSize(int width, int height);
}
