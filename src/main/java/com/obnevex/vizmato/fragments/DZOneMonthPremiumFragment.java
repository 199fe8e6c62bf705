/*
 * Shows a static premium content screen and crossfades between two images around a shared-element
 * window transition. onCreateView looks up and styles the text views. On API 21 and later it
 * listens to the window's shared-element enter transition and, on the first start only, fades
 * mOneMonthImage in and mTestImage out; on older versions mTestImage is simply hidden.
 * onBackPressed is not a Fragment callback, so it runs only when called; it reverses the crossfade
 * and finishes the activity after its transition.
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
import android.widget.TextView;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;

public class DZOneMonthPremiumFragment extends Fragment {


    private TextView mUnlockText, mPremiumThemesText, mPremiumSoundFxText, mPremiumVisualFxText;
    private TextView mRgbText, mJitterText, mColorText, mShakeText, mLineartText;
    private TextView mHiphopText, mOldSchoolText, mBlockbusterText;
    private TextView mChipmunkText;
    private ImageView mOneMonthImage;
    private ImageView mTestImage;


    /**
     * Lets the enter crossfade run only on the first transition start; it is never set back to
     * true, so later starts on this instance skip it.
     */
    boolean start = true;

    /**
     * Read from the platform's short and long animation times in onCreateView; the short one
     * drives the enter fades and the long one the exit fades.
     */
    private int mShortAnimationDuration;
    private int mLongAnimationDuration;

    public DZOneMonthPremiumFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_dzone_month_premium, container, false);

        setupViews(rootView);
        // Made visible up front; on API 21 and later crossfade_Enter resets its alpha to 0 before
        // fading it in.
        mOneMonthImage.setVisibility(View.VISIBLE);

        mShortAnimationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mLongAnimationDuration = getResources().getInteger(android.R.integer.config_longAnimTime);
        //on Lollipop Transition enter image is Visible

        if (Build.VERSION.SDK_INT >= 21) {

            // Attaches to the host activity's window transition; only onTransitionStart acts, and
            // the other callbacks just log.
            getActivity().getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    Log.i("Expand", "onTransitionStart: ");
                    if(start) {
                        crossfade_Enter();
                        start = false;
                    }
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    Log.i("Expand", "onTransitionEnd: ");
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    Log.i("Expand", "onTransitionCancel: ");
                }

                @Override
                public void onTransitionPause(Transition transition) {
                    Log.i("Expand", "onTransitionPause: ");

                }

                @Override
                public void onTransitionResume(Transition transition) {
                    Log.i("Expand", "onTransitionResume: ");

                }
            });
        }else {
            // Below API 21 no enter transition runs, so mTestImage is hidden at once and
            // mOneMonthImage stays shown.
            mTestImage.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void setupViews(View view) {
        mUnlockText = (TextView) view.findViewById(R.id.unlock_text);
        mUnlockText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());

        mPremiumThemesText = (TextView) view.findViewById(R.id.premium_themes_text);
        mPremiumThemesText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());

        mPremiumSoundFxText = (TextView) view.findViewById(R.id.sound_fx_text);
        mPremiumSoundFxText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());

        mPremiumVisualFxText = (TextView) view.findViewById(R.id.premium_visual_fx_text);
        mPremiumVisualFxText.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
        mOneMonthImage = (ImageView) view.findViewById(R.id.one_month_image_view);
        mTestImage = (ImageView) view.findViewById(R.id.test_image);

        // Effect labels get the light typeface, while the header texts above get the regular one.
        setupEffectsView(view);
    }

    private void setupEffectsView(View view) {
        mRgbText = (TextView) view.findViewById(R.id.rgb_text);
        mRgbText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());

        mJitterText = (TextView) view.findViewById(R.id.jitter_text);
        mJitterText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());

        mColorText = (TextView) view.findViewById(R.id.color_text);
        mColorText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());

        mShakeText = (TextView) view.findViewById(R.id.shake_text);
        mShakeText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());

        mLineartText = (TextView) view.findViewById(R.id.lineart_text);
        mLineartText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());

        mHiphopText = (TextView) view.findViewById(R.id.hiphop_text);
        mHiphopText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());

        mOldSchoolText = (TextView) view.findViewById(R.id.oldschool_text);
        mOldSchoolText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());

        mBlockbusterText = (TextView) view.findViewById(R.id.blockbuster_text);
        mBlockbusterText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());

        mChipmunkText = (TextView) view.findViewById(R.id.chipmunk_text);
        mChipmunkText.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());

    }

    /**
     * Both fades start together over the short duration; mTestImage becomes GONE only when its
     * fade ends, so afterwards it takes no layout space.
     */
    private void crossfade_Enter() {

        mOneMonthImage.setAlpha(0f);
        mOneMonthImage.setVisibility(View.VISIBLE);
        mOneMonthImage.animate().alpha(1f).setDuration(mShortAnimationDuration).setListener(null);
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
     * Mirrors crossfade_Enter with the long duration; when it finishes, mOneMonthImage is still
     * VISIBLE but at alpha 0.
     */
    private void crossfade_Exit() {

        mOneMonthImage.setAlpha(1f);
        mOneMonthImage.setVisibility(View.VISIBLE);
        mOneMonthImage.animate().alpha(0f).setDuration(mLongAnimationDuration).setListener(null);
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
     * mTestImage must be visible at alpha 0 before crossfade_Exit fades it to 1, since a GONE view
     * would not show the fade. The transition finish starts right after the fades are scheduled,
     * not after they end.
     */
    public void onBackPressed() {

        mTestImage.setVisibility(View.VISIBLE);
        mTestImage.setAlpha(0f);
        crossfade_Exit();
        getActivity().supportFinishAfterTransition();


    }



}
