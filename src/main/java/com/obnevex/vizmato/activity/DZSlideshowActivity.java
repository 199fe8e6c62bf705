/*
 * Hosts a media library screen for building a slideshow and mirrors each selected file into a
 * bound movie-maker service as a media item, removing it again on deselection. onCreate resets the
 * slideshow preferences, clears the application-wide selection on a fresh start or restores it
 * from saved state, and asks for storage permissions. It then starts the service and attaches the
 * library fragment after a 100 ms delay. The service is bound in onStart or after permissions are
 * granted, and the first connection runs the setup task. Entry and exit use a circular reveal
 * centred on coordinates from the intent extras, where the platform version allows it.
 */
package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.camera.library.LibraryConfig;
import app.camera.library.LibraryListener;
import app.movie.task.SetupServiceTask;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.DZPermissionDenyFragment;
import com.obnevex.vizmato.fragments.LibraryFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.fragments.SlideshowProTrialFragment;
import com.obnevex.vizmato.model.DZMedia;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.DZPermissionUtility;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.TrialManager;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class DZSlideshowActivity extends AppCompatActivity
	 implements LibraryListener,ProgressbarFragment.DZProgressbarCallback, SetupServiceTask.SetupListener,SlideshowProTrialFragment.IButtonActionListener ,DiskFullDialog.ClickListener{

	private static final boolean VERBOSE = false;
	private static final String TAG = DZSlideshowActivity.class.getSimpleName();

	private LibraryFragment  mLibraryFragment;
	private LibraryConfig mLibraryConfig;
	private SetupServiceTask mMakeMovieSetupTask;
	/**
	 * True only when created without saved state; onServiceConnected also forces it true while the
	 * service is exporting. It is cleared after the first setup, so later reconnections skip
	 * setup.
	 */
	private boolean mIsFirstLaunch;
	private Animator mCircularReveal;
	/**
	 * Reveal centre in pixels, taken from the float extras and truncated to int; if either is 0,
	 * the back press skips the unreveal animation.
	 */
	private int revealX,revealY;
	private View mRootLayout;
    /**
     * Attached only to the unreveal animation, so the activity finishes once the shrinking circle
     * has played out.
     */
    private Animator.AnimatorListener mAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            mRootLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(mCircularReveal!=null){
                mCircularReveal.removeAllListeners();
                mCircularReveal=null;
            }
            // Once the animation ends the clip is gone, so the layout is hidden first to keep it
            // from showing at full size before finish takes effect.
            mRootLayout.setVisibility(View.INVISIBLE);
            finish();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            if(mCircularReveal!=null){
                mCircularReveal.removeAllListeners();
                mCircularReveal=null;
            }
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

	/**
	 * replace, not add, so a second call from onNewIntent swaps the fragment in the container
	 * instead of stacking another one; commit runs asynchronously.
	 */
	private void attachLibraryFragment() {
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		t.replace(R.id.slideshow_fragment_container, mLibraryFragment);
		t.commit();
	}

	@Override
	public void onSetUpDone() {
	}

	@Override
	public void onSetUpFailed(String message) {
		Analytics.from(this).logLiveStop(message);
		finish();
	}

	/**
	 * Null until the connection delivers the service, and null again after a disconnect.
	 */
	VZMovieMakerService mService;

	/**
	 * Maps each file path to the item handed to the service, so deselection can remove that same
	 * item; selecting the same path twice keeps only the later item.
	 */
	HashMap<String, VZMediaDescriptorBuilder.MediaItem> mProcessingMediaList = new HashMap<>();

	@Override
	public void onSelectingMedia(DZMedia media) {

		// Images become PHOTO items; every other media type becomes VIDEO.
		VZMediaDescriptorBuilder.MediaType type = media.getType() == DZMedia.MediaType.IMAGE ? VZMediaDescriptorBuilder.MediaType.PHOTO : VZMediaDescriptorBuilder.MediaType.VIDEO;
		VZMediaDescriptorBuilder.MediaItem item = VZMediaDescriptorBuilder.createMediaItem(media.getPath(), type,media.getMediaId());
		try {
			File file = new File(media.getPath());
			// A missing file only shows a toast; nothing reaches the service or the map.
			if(!file.exists()){
				Toast.makeText(this, getString(R.string.toast_invalid_file), Toast.LENGTH_SHORT).show();
				return;
			}
			// With the service unbound, this throws NullPointerException before the map is
			// updated, so no item is tracked and the catch shows a toast.
			mService.addMediaDescription(item);
			mProcessingMediaList.put(media.getPath(), item);
		}catch (NullPointerException e){
			Toast.makeText(DZSlideshowActivity.this, getString(R.string.toast_couldnt_add_file), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onDeselectingMedia(String mediaPath, DZMedia.MediaType type) {
		try {
			// An unknown path or an unbound service is ignored without a message. The entry is
			// dropped, as the service no longer holds the item.
			VZMediaDescriptorBuilder.MediaItem item = mProcessingMediaList.remove(mediaPath);
			if(item != null){
				if(mService!=null)
					mService.removeMediaItem(item);
			}
		}catch (Exception e){
			Toast.makeText(DZSlideshowActivity.this, R.string.toast_couldnt_remove_file, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onDonePressed() {

	}

	@Override
	public void onLibraryFragmentClosed() {

	}

	@Override
	public void onFragmentClosed() {
		mLibraryFragment.onFragmentClosed();
	}


	/**
	 * The dialog's positive click reaches onPositiveClick, which closes the activity.
	 */
	private void checkDeviceMemory() {
		StorageMonitor deviceCaps = new StorageMonitor();
		if(!deviceCaps.hasEnoughSpace()) {
			DiskFullDialog.showDiskFullErrorWithCallback(this, this);
		}

	}

	/**
	 * Builds a fresh fragment on every call, with its config read from the current intent's
	 * extras; callers treat a null config as a reason to finish.
	 */
	private void initialize() {
		mLibraryFragment = new LibraryFragment();
		mLibraryConfig = LibraryConfig.create(getIntent().getExtras());
		mLibraryFragment.setConfig(mLibraryConfig);
		mLibraryFragment.setLibraryActionListener(this);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// The listener is set at attach time, so a deny fragment that is recreated gets it too.
		if(fragment instanceof DZPermissionDenyFragment) {
			((DZPermissionDenyFragment) fragment).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses the storage request code, the only code onRequestPermissionsResult acts on.
					PermissionUtils.requestMissingPermissions(DZSlideshowActivity.this,
							new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, DZPermissionUtility.REQUEST_CODE_REQUEST_STORAGE);
				}
			});
		}
	}

	/**
	 * Restores the intro and outro values to their defaults, clears the edit flags and marks
	 * slideshow mode; a back press that leaves the screen sets isSlideshow back to false.
	 */
	private void resetProSharedPreference() {
		SharedPreferences sharedPrefs = Utils.getVizmatoPrefs(getApplicationContext()) ;
		sharedPrefs.edit()
				.putString(Utils.outroTextKey, AppHelpers.getDefaultOutroText(this))
				.putString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath())
				.putString(Utils.introTitleKey, "")
				.putBoolean("show_library_from_pro", false)
				.putBoolean(Utils.outroModifiedKey, false)
				.putBoolean("is_edited", false)
				.putBoolean("added_new_media", false)
				.putBoolean("change_actionmode_color", false)
				.putBoolean("isSlideshow",true)
				.apply();

	}

	private void validateIntent() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Truncated, for example 120.7f becomes 120; missing extras leave both at 0, which
			// turns the reveal off on exit.
			revealX = (int) bundle.getFloat("xvalue", 0f);
			revealY = (int) bundle.getFloat("yvalue", 0f);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		// The store helper gets the result first; super runs only when the helper did not handle
		// it.
		if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode,
				resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);

		}
	}

	@Override
	public void onBackPressed() {
		// Stops and cleans up the service on every back press, even when the fragment consumes it;
		// an unbound service only logs the exception.
		try {
			mService.stopAndCleanup();
		}catch (NullPointerException e){
			e.printStackTrace();
		}
		// When the fragment has its own back step to take, it handles it and the activity stays
		// open.
		if (mLibraryFragment.handleBackPressed()) {
			mLibraryFragment.onBackPressed();
		}else {
			SharedPreferences sharedPrefs = Utils.getVizmatoPrefs(this);
			sharedPrefs.edit().putBoolean("isSlideshow",false).putBoolean("change_actionmode_color", false).apply();
			// With no reveal possible (before Lollipop, or launched without coordinates), the
			// screen slides down instead.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || revealX == 0 || revealY  == 0){
				finish();
				overridePendingTransition(R.anim.activity_bottom_up, R.anim.activity_bottom_down);
			}else {
				if(AppHelpers.isAndroidOreoOrLater()){
					finish();
					overridePendingTransition(0,R.anim.slide_top_to_bottom);
				}else{
					unRevealActivity();
				}

			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Passing null keeps the framework from restoring saved fragments, so the fragment shown
		// is always the one attached below; savedInstanceState is still read for the selected
		// media.
		super.onCreate(null);

		validateIntent();
		setContentView(R.layout.activity_dzslideshow);
		resetProSharedPreference();

		mRootLayout = findViewById(R.id.rootLayout);
		mIsFirstLaunch = (savedInstanceState == null);
		mMakeMovieSetupTask = new SetupServiceTask();

		// A fresh start clears the application-wide selection; a recreation restores the list
		// saved in onSaveInstanceState, and a failed restore is only logged.
		if(savedInstanceState == null) {
			DZDazzleApplication.clearOutro();
			DZDazzleApplication.clearSelectedMedias(true);
			DZDazzleApplication.clearDropboxSelection();
			DZDazzleApplication.setLibraryCount(0);
		}else {
			try {
				DZDazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		// The reveal waits for the first global layout because its radius comes from the root
		// view's size, which is zero before layout; the listener removes itself so it runs once.
		if(savedInstanceState == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mRootLayout.setVisibility(View.INVISIBLE);
			ViewTreeObserver viewTreeObserver = mRootLayout.getViewTreeObserver();
			if(viewTreeObserver.isAlive()){
				viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						revealActivity(revealX, revealY);
						mRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				});
			}
		}else{
			mRootLayout.setVisibility(View.VISIBLE);
		}
		initialize();


		// When permissions are missing, the grant path in onRequestPermissionsResult binds the
		// service and checks storage; otherwise storage is checked here.
		if(!PermissionUtils
				.hasAllPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})){
			PermissionUtils.requestMissingPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, DZPermissionUtility.REQUEST_CODE_REQUEST_STORAGE);
		} else {
			checkDeviceMemory();
		}

		// The fragment is attached 100 ms later; a null config closes the screen, and any
		// exception is only logged.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (mLibraryConfig == null) {
						finish();
						return;
					}
					attachLibraryFragment();
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}, 100);

		// Binding happens separately, in onStart or after a permission grant.
		VZMovieMakerService.startMovieService(this);

		//Re-check pro trial status
		TrialManager.getInstance().restart(getApplicationContext(), false);
		TrialManager.refreshTimeLeft(getApplicationContext());

		GateKeepClass.getInstance(this).updateStoreDataIfRequired();
	}


	@Override
	protected void onStart() {
		super.onStart();
		// Without storage permission the service stays unbound until the permission result
		// arrives.
		if(PermissionUtils.hasAllPermissions(getApplicationContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})){
			VZMovieMakerService.bindMovieService(this, mConnection);
		}else {
			Log.e(TAG, "onStart: didn't get permission");
		}
	}

	@Override
	protected void onStop() {
		// A non-null mService shows that a connection was made and can be unbound.
		if(mService != null){
			unbindService(mConnection);
		}
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so initialize reads the new extras.
		setIntent(intent);
		initialize();
		if (mLibraryConfig == null) {
			finish();
			return;
		}
		attachLibraryFragment();
	}

	/**
	 * Positive click of the disk-full dialog: the screen closes.
	 */
	@Override
	public void onPositiveClick() {
		finish();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != DZPermissionUtility.REQUEST_CODE_REQUEST_STORAGE) {
			return;
		}
		// Counts granted entries; for example, with two permissions and one denied, res is 1
		// against a length of 2, so nothing is bound.
		int res = 0;
		for(int granted : grantResults){
			if(granted == PackageManager.PERMISSION_GRANTED)
				res++;
		}
		// an empty result means the request was interrupted, not granted
		if(grantResults.length > 0 && res == grantResults.length) {
			VZMovieMakerService.bindMovieService(this, mConnection);
			TrialManager.refreshTimeLeft(getApplicationContext());
			checkDeviceMemory();
		}
		// The fragment gets every storage result, granted or not, once it has been attached by the
		// delayed step.
		if(mLibraryFragment != null && mLibraryFragment.isAdded()){
			mLibraryFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore the application-wide selection after recreation.
		outState.putStringArrayList("key_selected_media", DZDazzleApplication.getSelectedMedias());
	}

	@Override
	public void onStartTrial() {
		mLibraryFragment.onStartTrial();
	}

	@Override
	public void onTrialCancel() {
		mLibraryFragment.onTrialCancel();
	}

	public void onPositiveActionSelected() {

	}

	public void onNegativeActionSelected() {

	}

    /**
     * On connect, setup runs only once per fresh launch, or again while the service is exporting;
     * the task uses slideshow mode and reports back through onSetUpDone or onSetUpFailed.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            VZMovieMakerService.LocalBinder binder = (VZMovieMakerService.LocalBinder) iBinder;
            mService = binder.getService(TAG);

			if(mService.isExporting()){
				mIsFirstLaunch = true;
			}

            if (!mIsFirstLaunch) {
                return;
            }
            mIsFirstLaunch = false;
			try {
				mMakeMovieSetupTask.setContext(DZSlideshowActivity.this);
				mMakeMovieSetupTask.setSlideshowEnabled(true);
				mMakeMovieSetupTask.setListener(DZSlideshowActivity.this);
				mMakeMovieSetupTask.startTask(mService);
			}catch (Exception e){
				e.printStackTrace();
			}
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    protected void revealActivity(float x, float y) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Grows from radius 0 to 1.15 times the larger side, for example 1920 × 1.15 = 2208
            // for a 1080x1920 layout, over 200 ms.
            float finalRadius = (Math.max(mRootLayout.getWidth(), mRootLayout.getHeight())) * 1.15f;
            mCircularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout, (int) x, (int) y, 0, finalRadius);
            mCircularReveal.setDuration(200);
            mCircularReveal.setInterpolator(new AccelerateDecelerateInterpolator());
            // make the view visible and start the animation
            mRootLayout.setVisibility(View.VISIBLE);
            mCircularReveal.start();
        }else {
            // onCreate only calls this on Lollipop or later, so this branch just closes the screen
            // on older versions.
            finish();
        }

    }

    protected void unRevealActivity() {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            finish();
        }else{
            // Shrinks from 1.1 times the larger side down to 0 at the same centre, then
            // mAnimatorListener hides the layout and finishes.
            double finalRadius = Math.max(mRootLayout.getWidth(), mRootLayout.getHeight()) * 1.1;
            mCircularReveal = ViewAnimationUtils.createCircularReveal(mRootLayout,revealX, revealY, (float) finalRadius, 0);
            mCircularReveal.setDuration(200);
            mCircularReveal.addListener(mAnimatorListener);
            mCircularReveal.start();
        }

    }
}
