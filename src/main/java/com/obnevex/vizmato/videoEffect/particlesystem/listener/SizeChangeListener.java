/*
 * Receives the drawing surface's new width and height, in pixels, each time they change.
 */
package com.obnevex.vizmato.videoEffect.particlesystem.listener;

/**
 * Told the drawing surface size, in pixels, whenever it changes.
 */
public interface SizeChangeListener {
    void onSizeChanged(int width, int height);
}
