/*
 * Animates a view's layout height between zero and the height it had when the animation was built,
 * expanding for type 0 and collapsing otherwise. Each frame writes the new height into the layout
 * params and requests layout.
 */
package com.obnevex.vizmato.customui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {

    private View mAnimatedView;
    private int mEndHeight;
    private int mType;

    public ExpandCollapseAnimation(View view, int duration, int type) {
        this.setDuration((long) duration);
        this.mAnimatedView = view;
        // The end height is read once, from the layout params at construction.
        this.mEndHeight = this.mAnimatedView.getLayoutParams().height;
        this.mType = type;
        // type 0 expands the view, any other value collapses it
        if (this.mType == 0) {
            // An expand starts from zero height and makes the view visible before the first frame.
            this.mAnimatedView.getLayoutParams().height = 0;
            this.mAnimatedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        super.applyTransformation(interpolatedTime, transformation);
        if (interpolatedTime < 1.0f) {
            if (this.mType == 0) {
                // End height 200 at time 0.25 gives 50 when expanding.
                this.mAnimatedView.getLayoutParams().height = (int) (((float) this.mEndHeight) * interpolatedTime);
            } else {
                // The same inputs give 150 when collapsing.
                this.mAnimatedView.getLayoutParams().height = this.mEndHeight - ((int) (((float) this.mEndHeight) * interpolatedTime));
            }
            this.mAnimatedView.requestLayout();
        } else if (this.mType == 0) {
            this.mAnimatedView.getLayoutParams().height = this.mEndHeight;
            this.mAnimatedView.requestLayout();
        } else {
            // At the end of a collapse the view is hidden and its params height put back, so a
            // later expand starts from the full height.
            this.mAnimatedView.getLayoutParams().height = 0;
            this.mAnimatedView.setVisibility(View.GONE);
            this.mAnimatedView.requestLayout();
            this.mAnimatedView.getLayoutParams().height = this.mEndHeight;
        }
    }
}
