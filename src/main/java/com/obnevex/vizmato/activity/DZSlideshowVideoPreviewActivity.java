/*
 * Plays one video in a preview fragment, passing along the media path, transition name and
 * slideshow flag read from the launching intent. The fragment is added once on a fresh start;
 * after recreation, the framework restores it.
 */
package com.obnevex.vizmato.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.DZVideoPreviewFragment;
import com.obnevex.vizmato.utils.AppHelpers;

public class DZSlideshowVideoPreviewActivity extends AppCompatActivity   {

	private FrameLayout mContainer;
	private String mVideoPath;
	private String mTransitionName;
	private boolean isSlideshowPreview = false;


	/**
	 * Copies the three intent values into the fragment arguments; commitNow adds the fragment
	 * synchronously, before onCreate returns.
	 */
	private void loadFragment() {
		Fragment fragment = new DZVideoPreviewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("media_path", mVideoPath);
		bundle.putString("TRANSITION_NAME", mTransitionName);
		bundle.putBoolean("is_slideshow_preview", isSlideshowPreview);
		fragment.setArguments(bundle);
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		t.add(mContainer.getId(), fragment);

		t.commitNow();
	}

	private void validateIntent() {
		Intent intent = getIntent();
		// Without extras, the path and transition name stay null and the flag stays false.
		if(intent.getExtras() != null){
			mVideoPath = intent.getStringExtra("media_path");
			mTransitionName = intent.getStringExtra("TRANSITION_NAME");
			isSlideshowPreview = intent.getBooleanExtra("is_slideshow_preview", false);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.fade_in_200, R.anim.fade_out_200);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dzslideshow_video_preview);
		// Before Oreo, the screen is locked to portrait.
		if(!AppHelpers.isAndroidOreoOrLater()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mContainer = findViewById(R.id.container);
		validateIntent();
		// Skipped on recreation, because the restored fragment is already in the container.
		if (savedInstanceState == null) {
			loadFragment();
		}

	}
}
