/*
 * Builds the closing screen of the welcome flow. Pressing its start button stores the
 * "welcomeScreen" preference flag, logs a "Continue" event and switches to DZMainActivity with a
 * fade. updateAlpha and updatePositioning let a caller animate the fade overlay and slide the
 * description from a scroll offset. Both use views assigned in onCreateView, so they must not be
 * called before the view exists.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.activity.DZMainActivity;
import com.obnevex.vizmato.utils.Utils;

public class WelcomeScreenFragmentLast extends Fragment {
    private SharedPreferences mSharedPreferences;
    private TextView mDescription;
    private View mFadeOverlay;
    private static final boolean VERBOSE = false;
    private final static String TAG = WelcomeScreenFragmentLast.class.getSimpleName();

    /**
     * The framework needs a public no-argument constructor to recreate the fragment after a
     * configuration change or process restore.
     */
    public WelcomeScreenFragmentLast() {
    }

    public static WelcomeScreenFragmentLast newInstance() {
        return new WelcomeScreenFragmentLast();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_screen_fragment_last, container, false);
        rootView.setRotationY(LayoutUtils.getRotation());
        final Button letsStart = (Button) rootView.findViewById(R.id.lets_start);
        letsStart.setClickable(true);
        letsStart.setFocusable(true);
        letsStart.setTypeface(DZDazzleApplication.getLibraryTypeface());

        letsStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSharedPreferences = Utils.getVizmatoPrefs(getContext());
                // apply writes the flag asynchronously, which is enough here because the same
                // process goes on to start the main activity.
                mSharedPreferences.edit().putBoolean("welcomeScreen", true).apply();
                Intent i = new Intent(getActivity(), DZMainActivity.class);
                Analytics.from(getContext()).logAudioEvent("Continue");
                // The main activity is started before this one finishes, and the fade replaces the
                // default transition for both.
                startActivity(i);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        ImageView img = (ImageView) rootView.findViewById(R.id.imageView);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        TextView tv = (TextView) rootView.findViewById(R.id.slideTitle);
        tv.setTypeface(DZDazzleApplication.getAppTypeface());
        mDescription = (TextView) rootView.findViewById(R.id.slideDescription);
        mDescription.setTypeface(DZDazzleApplication.getAppTypeface());
        mFadeOverlay = rootView.findViewById(R.id.welcome_fade_overlay_last);
        return rootView;
    }

    public void updateAlpha(float alpha) {
        mFadeOverlay.setAlpha(alpha);
    }

    public void updatePositioning( float positionOffset) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The description moves by a quarter of the screen width per unit of offset. For example,
        // with a 1080 px wide display and an offset of 0.5, the result is 0.5 × 1080 × 0.25 = 135
        // px. setX sets an absolute x position, not a shift from the layout position.
        float translation = positionOffset * metrics.widthPixels * 0.25f;
        mDescription.setX(translation);

    }
}
