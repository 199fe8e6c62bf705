/*
 * Builds the store screen for removing the watermark permanently: it sets fonts on four
 * description texts and fades a test image out as the watermark artwork fades in. setUpView stores
 * the two images and the platform short and long animation durations. On Lollipop and later it
 * attaches a listener to the activity window's shared element enter transition, and that listener
 * runs crossfade_Enter on the first start only. The public onBackPressed runs the reverse
 * crossfade and then finishes the activity after its return transition; below Lollipop the test
 * image is hidden and no crossfade runs.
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

public class DZStoreRemoveWatermarkPermanently extends Fragment{
    private ImageView mRemoveWatermarkImageView ;

    private static final String TAG = "DZStoreRemoveWatermakPe";

    private static final boolean VERBOSE = false;

    private ImageView mTestImage ;
    private int mShortAnimationDuration;
    private int mLongAnimationDuration;

    /**
     * Cleared after the first onTransitionStart, so the enter crossfade runs only once per
     * fragment instance.
     */
    boolean start = true ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dzstore_remove_watermak_permanently, container, false);
        setUpView(v);
        return v;
    }

    private void setUpView(View view){
        TextView desc1 = (TextView) view.findViewById(R.id.desc1) ;
        TextView desc2 = (TextView) view.findViewById(R.id.desc2) ;
        TextView desc3 = (TextView) view.findViewById(R.id.desc3) ;
        TextView desc4 = (TextView) view.findViewById(R.id.desc4) ;
        desc1.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());
        desc3.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());
        desc4.setTypeface(DZDazzleApplication.getStoreStandardLightTypeface());
        // desc2 uses the regular typeface, while the other three descriptions use the light one.
        desc2.setTypeface(DZDazzleApplication.getStoreStandardRegularTypeface());
        mRemoveWatermarkImageView = (ImageView)view.findViewById(R.id.remove_imageview);
        mTestImage = (ImageView)view.findViewById(R.id.test_image);
        mRemoveWatermarkImageView.setVisibility(View.VISIBLE);
        mShortAnimationDuration = getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mLongAnimationDuration = getResources().getInteger(
                android.R.integer.config_longAnimTime);

        // Shared element window transitions are available from Lollipop on; on older versions the
        // test image is removed so the artwork shows on its own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
    }

    /**
     * Over the short duration the artwork fades from transparent to opaque and the test image from
     * opaque to transparent; the test image becomes GONE only when its fade ends.
     */
    private void crossfade_Enter() {

        mRemoveWatermarkImageView.setAlpha(0f);
        mRemoveWatermarkImageView.setVisibility(View.VISIBLE);

        mRemoveWatermarkImageView.animate()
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
     * Reverse of crossfade_Enter, timed with the long duration so it runs alongside the activity's
     * return transition.
     */
    private void crossfade_Exit() {

        mRemoveWatermarkImageView.setAlpha(1f);
        mRemoveWatermarkImageView.setVisibility(View.VISIBLE);

        mRemoveWatermarkImageView.animate()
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
     * The test image is shown at zero alpha first so crossfade_Exit fades it in from transparent;
     * the activity then finishes after its return transition.
     */
    public void onBackPressed(){
        mTestImage.setVisibility(View.VISIBLE);
        mTestImage.setAlpha(0f);
        crossfade_Exit();
        getActivity().supportFinishAfterTransition();
    }
}
