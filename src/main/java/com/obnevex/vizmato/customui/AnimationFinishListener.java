/*
 * Declares a single no-argument callback, onAnimationFinished, for implementers.
 */
package com.obnevex.vizmato.customui;

public interface AnimationFinishListener {
    void onAnimationFinished();
}
