/*
 * Replays a pressed-state ripple on a view's background at a fixed hotspot until stopped. The
 * constructor stores the view and hotspot and immediately posts a self-reposting runnable. Each
 * run presses the background's RippleDrawable, schedules its release shortly before the next
 * cycle, and reposts itself after ANIMATION_DELAY. stopAnimation clears the drawable state and
 * removes the repeating callback.
 */
package com.obnevex.vizmato.customui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.view.View;

public class RippleEffectHelper {

	private static final String TAG = RippleEffectHelper.class.getSimpleName();

	public static final boolean VERBOSE = false;
	private static final long ANIMATION_DELAY = 800;

	private int hotspotX, hotspotY;

	private Runnable mRunnable;
	private Handler mHandler;
	private View mView;

	private RippleDrawable rippleDrawable;

	public RippleEffectHelper(View view, int hotspotX, int hotspotY) {
		this.mView = view;
		this.hotspotX = hotspotX;
		this.hotspotY = hotspotY;

		init();
	}

	private void init() {
		// The no-argument Handler binds to the constructing thread's Looper, so the helper must be
		// built on a thread that has one, and every run happens there.
		mHandler = new Handler();
		// Replays the ripple every ANIMATION_DELAY ms until stopAnimation() is called
		mRunnable = new Runnable() {
			@Override
			public void run() {
				startRippleAnimation(mView);
				mHandler.postDelayed(mRunnable, ANIMATION_DELAY);
			}
		};
		mHandler.post(mRunnable);
	}

	/**
	 * Backgrounds that are not a RippleDrawable are skipped, but the loop keeps rescheduling
	 * itself.
	 */
	private void startRippleAnimation(View view) {
		Drawable drawable = view.getBackground();

		if (drawable instanceof RippleDrawable) {
			rippleDrawable = (RippleDrawable) drawable;
			rippleDrawable.setHotspot(hotspotX, hotspotY);
			rippleDrawable.setAlpha(80);

			// Pressed plus enabled starts the ripple from the hotspot, and clearing the state
			// later lets it fade out.
			rippleDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});

            // The release fires at 800 - 80 = 720 ms, so the ripple exits before the next press at
            // 800 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    rippleDrawable.setState(new int[]{});
                }
            }, ANIMATION_DELAY-80);
        }
	}

	public void stopAnimation() {
		if (rippleDrawable != null) {
			rippleDrawable.setState(new int[]{});
		}
		// After the first call these fields are null, so a repeat call only clears the drawable
		// state.
		if (mHandler != null && mRunnable != null) {
			mHandler.removeCallbacks(mRunnable);
			mHandler = null;
			mRunnable = null;
		}
	}

}
