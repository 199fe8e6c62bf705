/*
 * Declares a single no-argument callback that reports an animation has finished.
 */
package com.obnevex.vizmato.customui;

public interface InstantActionAnimationCallback {
    public void onAnimationFinished();
}
