/*
 * Contract for an editing mode that receives player callbacks, preview touches, playback state and
 * size changes, supplies the animators for entering and leaving the mode, and frees its resources
 * in release.
 */
package com.obnevex.vizmato.fragments;

import android.animation.Animator;
import android.view.MotionEvent;

import java.util.ArrayList;

public interface DZEditModeHelper
{
    int ANIMATION_DURATION = 200;

    void setPlayerCallback(DZPlayerCallback playerCallback);

    boolean onTouchPreview(MotionEvent event);

    void onEosReached();

    void onSizeUpdated(int width, int height);

    void onEffectConflict();

    void setPausing(boolean pausing);

    void setPlaying(boolean playing);

    void release();

    ArrayList<Animator> getStartAnimators();

    ArrayList<Animator> getEndAnimators();

    void onPermissionsGranted();

    void showCloseDialog();

    void onBackPressed();
}
