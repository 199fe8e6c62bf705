/*
 * Builds the store screen for premium visual effects: it applies store typefaces to the unlock
 * texts and the effect name labels, then crossfades a test image into the visual effects artwork.
 * onCreateView first calls setupViews to look up every view, and only then touches
 * mVisualFxImageView and reads the short and long animation durations. On Lollipop and later a
 * listener on the activity window's shared element enter transition runs crossfade_Enter once,
 * guarded by the start flag. Below Lollipop the test image is hidden instead. The public
 * onBackPressed plays the reverse crossfade over the long duration and finishes the activity after
 * its return transition.
 */
package com.obnevex.vizmato.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.transition.Transition;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

public class DZVisualFXFragment extends Fragment {

    private static final String TAG = DZVisualFXFragment.class.getSimpleName();


    private static boolean VERBOSE ;
    private RelativeLayout mImageViewHolder ;
    //Views for unlock effects
    private TextView mUnlockText ;
    private TextView mUnlockPremiumText ;
    private TextView mPermanentlyText ;
    private ImageView mVisualFxImageView ;
    //Main RelativeLayout container
    private  RelativeLayout mContainer ;

    // Views for displaying list of premium animation.
    private TextView mRgbText ;
    private TextView mColorText ;
    private TextView mJitterText ;
    private TextView mShakeText ;
    private TextView mLineartText ;

    private ImageView mTestImage ;
    private int mShortAnimationDuration;
    private int mLongAnimationDuration;

    /**
     * Cleared on the first onTransitionStart so that later starts of the same transition do not
     * replay the enter crossfade.
     */
    boolean start = true ;
    // Overriden Methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dzvisual_fx, container, false);
        setupViews(v);
        // Depends on setupViews above, which assigns mVisualFxImageView; moving this line before
        // that call would throw a NullPointerException.
        mVisualFxImageView.setVisibility(View.VISIBLE);
        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mLongAnimationDuration = getResources().getInteger(
                android.R.integer.config_longAnimTime);

        // Window shared element transitions are available from Lollipop on; older versions get no
        // crossfade, and the test image is removed so only the artwork shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The listener attaches to the hosting activity's window; only onTransitionStart acts,
            // the other four callbacks just log.
            getActivity().getWindow().getSharedElementEnterTransition()
                    .addListener(new Transition.TransitionListener() {
                        @Override
                        public void onTransitionStart(Transition transition) {
                            Log.i("Expand","onTransitionStart: ");
                            if(start){
                                crossfade_Enter();
                                start = false ;
                            }
                        }
                        @Override
                        public void onTransitionEnd(Transition transition) {
                            Log.i("Expand","onTransitionEnd: ");
                        }
                        @Override
                        public void onTransitionCancel(Transition transition) {
                            Log.i("Expand","onTransitionCancel: ");
                        }
                        @Override
                        public void onTransitionPause(Transition transition) {
                            Log.i("Expand","onTransitionPause: ");
                        }
                        @Override
                        public void onTransitionResume(Transition transition) {
                            Log.i("Expand","onTransitionResume: ");
                        }
                    });
        } else {
            mTestImage.setVisibility(View.GONE);
        }
        return v;
    }

    // Member functions
    private void setupViews(View rootView){
        mUnlockText = (TextView)rootView.findViewById(R.id.unlock_text);
        mUnlockText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
        mUnlockPremiumText = (TextView)rootView.findViewById(R.id.unlock_premium_text);
        mUnlockPremiumText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());
        mPermanentlyText = (TextView)rootView.findViewById(R.id.permanently_text);
        mPermanentlyText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());
        mContainer = (RelativeLayout)rootView.findViewById(R.id.container_layout);
        mImageViewHolder = (RelativeLayout)rootView.findViewById(R.id.imageview_holder);
        mVisualFxImageView = (ImageView) rootView.findViewById(R.id.visual_fx_image);
        mTestImage = (ImageView)rootView.findViewById(R.id.test_image);
        setupEffectsView(rootView);


    }

    /**
     * Every effect label gets the regular store typeface, while the unlock texts above mix regular
     * and light.
     */
    private void setupEffectsView(View rootView){
        mRgbText = (TextView)rootView.findViewById(R.id.rgb_text);
        mRgbText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
        mJitterText = (TextView)rootView.findViewById(R.id.jitter_text);
        mJitterText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
        mColorText = (TextView)rootView.findViewById(R.id.color_text);
        mColorText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
        mShakeText = (TextView)rootView.findViewById(R.id.shake_text);
        mShakeText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
        mLineartText = (TextView)rootView.findViewById(R.id.lineart_text);
        mLineartText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
    }

    /**
     * Over the short duration the artwork goes from transparent to opaque and the test image from
     * opaque to transparent; the test image is set GONE when its fade ends.
     */
    private void crossfade_Enter() {

        mVisualFxImageView.setAlpha(0f);
        mVisualFxImageView.setVisibility(View.VISIBLE);

        mVisualFxImageView.animate()
                .alpha(1f)
                .setDuration(mShortAnimationDuration)
                .setListener(null);

        mTestImage.animate()
                .alpha(0f)
                .setDuration(mShortAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTestImage.setVisibility(View.GONE);
                    }
                });

    }

    /**
     * Mirror of crossfade_Enter using the long duration: the artwork fades out and the test image
     * fades back in.
     */
    private void crossfade_Exit() {

        mVisualFxImageView.setAlpha(1f);
        mVisualFxImageView.setVisibility(View.VISIBLE);

        mVisualFxImageView.animate()
                .alpha(0f)
                .setDuration(mLongAnimationDuration)
                .setListener(null);

        mTestImage.animate()
                .alpha(1f)
                .setDuration(mLongAnimationDuration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTestImage.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * Resets the test image to visible at zero alpha so crossfade_Exit starts from transparent,
     * then lets the activity finish after its return transition.
     */
    public void onBackPressed(){
        mTestImage.setVisibility(View.VISIBLE);
        mTestImage.setAlpha(0f);
        crossfade_Exit();
        getActivity().supportFinishAfterTransition();
    }
}
