/*
 * Shows the slideshow theme list and routes a chosen theme into the music selection step, using a
 * bound movie-maker service to hold the current theme. On start the activity starts and binds the
 * service. The first connection restores service state when needed and starts ThemeLoadTask, whose
 * callbacks pass the theme array to ThemeFragment. Taps from the fragment come back through
 * onThemeClick and onThemePreviewClick, which either go straight to
 * DZSlideshowMusicSelectionActivity or open DZThemeDetailActivity for a result. A selector flag
 * from the intent decides whether the theme is staged and passed back to the caller through the
 * music screen's result, or set at once.
 */
package com.obnevex.vizmato.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.movie.task.ThemeLoadTask;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.ThemeFragment;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;

import java.io.File;

/**
 * This class is a class of type Activity. It holds the responsibility
 * of setting up the user interface and interacting with the user.
 */

public class DZThemesActivity extends AppCompatActivity implements ThemeFragment.IThemePreviewClickListener, ThemeLoadTask.ThemeListener {
    private static final String TAG = DZThemesActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Request codes for onActivityResult: the detail screen returns a chosen theme that starts the
     * music step, and the music screen returns the final theme to set and pass back.
     */
    private static final int REQUEST_THEME_DETAIL = 10;
    private static final int REQUEST_MUSIC = 11;

    private TextView mToolbarThemeName;
    private Fragment mFragment;
    /**
     * True while the toolbar shows a previewed theme's title; back and the navigation icon then
     * only reset the title instead of finishing.
     */
    private boolean mThemePreviewOpened = false;
    /**
     * Starts true so that only the first service connection after onCreate starts the theme fetch;
     * later rebinds from onStart skip it unless the service is exporting.
     */
    private boolean mIsFirstLaunch = true;
    /**
     * Set when the activity is recreated from a saved bundle; the next service connection calls
     * restoreAndSyncTime and clears the flag only when that call succeeds.
     */
    private boolean mIsRestoreState = true;
    /**
     * Read from KEY_IS_SELECTOR in the launch intent and again in onNewIntent; chooses between
     * staging the theme for a caller and setting it directly.
     */
    private boolean mIsThemeSelector;
    public static final String KEY_IS_SELECTOR = "key_is_selector";
    public static final String KEY_THEME = "key_theme";
    private ThemeLoadTask mThemeFetchTask;

    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so uses of it in this
     * class sit inside NullPointerException catches.
     */
    VZMovieMakerService mService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mIsFirstLaunch = true;
        mIsRestoreState = (savedInstanceState != null);
        // Passing null to super keeps the framework from restoring fragments from the bundle,
        // while the bundle is still read below for the selected media list.
        super.onCreate(null);

        if (savedInstanceState != null) {
            try {
                // Restores the media list written under key_selected_media by onSaveInstanceState.
                DZDazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        setContentView(R.layout.activity_dzthemes);
        // The task is created here but started only from onServiceConnected, because start needs
        // the service instance.
        mThemeFetchTask = new ThemeLoadTask(this);
        // Failures in toolbar setup or intent reading are swallowed; if validateIntent is not
        // reached, mIsThemeSelector stays false.
        try {
            initToolbar();
            validateIntent();
        } catch (Exception e) {
            //ignore
        }
        // onThemesReceived casts this to ThemeFragment, so the layout's theme_fragment must be
        // that type.
        mFragment = getSupportFragmentManager().findFragmentById(R.id.theme_fragment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started and then bound on every start; onStop releases the binding.
        VZMovieMakerService.startMovieService(this);
        VZMovieMakerService.bindMovieService(this, mConnection);
    }

    @Override
    protected void onStop() {
        // Unbinds only once a connection has delivered the service.
        if (mService != null) {
            unbindService(mConnection);
        }
        super.onStop();
    }

    /**
     * Defines callbacks for service binding, passed to VZMovieMakerService.bind
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Cast the IBinder and get the service instance
            VZMovieMakerService.LocalBinder binder = (VZMovieMakerService.LocalBinder) service;
            mService = binder.getService(TAG);
            // An export in progress turns both flags back on, so service state is restored and the
            // themes are fetched again even on a rebind.
            if (mService.isExporting()) {
                mIsFirstLaunch = true;
                mIsRestoreState = true;
            }
            // If the restore throws, the flag stays set and the next connection tries again.
            if (mIsRestoreState) {
                try {
                    mService.restoreAndSyncTime(DZThemesActivity.this);
                    mIsRestoreState = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Later connections with no export running stop here and leave the loaded list as it
            // is.
            if (!mIsFirstLaunch)
                return;
            mIsFirstLaunch = false;
            try {
                // An IllegalStateException from start is only logged, and the list stays unfilled.
                mThemeFetchTask.start(mService);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // The service saves its state before the bundle is written; if no service is bound,
            // the exception is logged and the media list is still saved.
            mService.saveState();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        outState.putStringArrayList("key_selected_media", DZDazzleApplication.getSelectedMedias());
        super.onSaveInstanceState(outState);
    }

    /**
     * Leaves preview mode: it drops the action bar elevation and restores the default title, which
     * also clears mThemePreviewOpened.
     */
    private void closeThemeDetailFragment() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
        }
        updateThemeTitle(null, false);
    }

    /**
     * Initializing the toolbar with title and custom font
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.themes_toolbar);

        mToolbarThemeName = (TextView) findViewById(R.id.theme_toolbar_theme_name);
        mToolbarThemeName.setText(R.string.select_theme_text);
        mToolbarThemeName.setTypeface(DZDazzleApplication.getLibraryTypeface());

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        toolbar.setNavigationIcon(R.drawable.back_icon);
        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setAutoMirrored(true);
        // mutate gives this toolbar its own copy of the drawable's state, so setting full opacity
        // does not change other users of the same resource.
        toolbar.getNavigationIcon().mutate().setAlpha(255);
        // Follows the same exit logic as onBackPressed, except that it skips refreshTheme and the
        // slideStyle change; any exception is swallowed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (mThemePreviewOpened) {
                        closeThemeDetailFragment();
                    } else {
                        DZDazzleApplication.setLibraryStatus(true);
                        finish();
                        if (mIsThemeSelector) {
                            overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
                        } else {
                            // The back transition is mirrored for an Arabic locale by using the
                            // forward animations.
                            if (!Utils.isArabicLocale())
                                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                            else
                                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        }
                    }
                }catch (Exception e){}
            }
        });
    }

    /**
     * This method is used to check whether a theme is downloaded
     * or not.
     */
    private boolean isThemeDownloaded(VZTheme theme) {
        // A theme counts as downloaded only when a folder named after its title exists and holds
        // more than one entry; a folder with one entry or none still needs the network.
        File file = new File(Utils.slideshowResourcesDir + File.separator + theme.getTitle());
        return file.exists() && file.isDirectory() && file.list().length > 1;
    }

    /**
     * Sends the analytics event for the selected theme.
     */
    private void sendAnalytics(VZTheme theme) {
        // Images are the library count minus the videos among the selected media; for example, 10
        // items with 3 videos gives 7 images, and the fourth argument recovers 3 videos as 10 - 7.
        int numImage = DZDazzleApplication.getLibraryCount() - Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());

        Analytics.from(this).logThemeSelected(theme.getTitle(),
                DZDazzleApplication.getLibraryCount(), numImage, DZDazzleApplication.getLibraryCount() - numImage, (int) Utils.getTotalDurationSeconds(DZDazzleApplication.getSelectedMedias()));
    }

    private void startSlideShowMusicThemeActivity(VZTheme theme) {
        Intent intent;
        try {
            // In selector mode the theme is only staged with setThemeField and the music screen
            // opens for a result; setTheme commits it later in onActivityResult under
            // REQUEST_MUSIC.
            if (mIsThemeSelector) {
                try {
                    mService.setThemeField(theme);
                    intent = new Intent(DZThemesActivity.this, DZSlideshowMusicSelectionActivity.class);
                    intent.putExtra(KEY_IS_SELECTOR, true);
                    intent.putExtra("Theme", theme);
                    intent.putExtra("slide", true);
                    startActivityForResult(intent, REQUEST_MUSIC);
                    if (!Utils.isArabicLocale())
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    else
                        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(DZThemesActivity.this, getString(R.string.toast_couldnt_set_theme), Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                // Outside selector mode the theme is set on the service at once, and the music
                // screen starts without waiting for a result.
                mService.setTheme(theme);
                try {
                    intent = new Intent(DZThemesActivity.this, DZSlideshowMusicSelectionActivity.class);
                    startActivity(intent);
                    if (!Utils.isArabicLocale())
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    else
                        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(DZThemesActivity.this, getString(R.string.toast_couldnt_set_theme), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method updates the toolbar title and the preview state
     *
     * @param themeTitle title shown while the preview is open
     * @param previewOpened whether the theme preview is open
     */
    private void updateThemeTitle(String themeTitle, boolean previewOpened) {
        mThemePreviewOpened = previewOpened;
        if (mThemePreviewOpened) {
            mToolbarThemeName.setText(themeTitle);
        } else {
            mToolbarThemeName.setText(R.string.select_theme_text);
        }
    }

    /**
     * Checking the Intent for DZThemesActivity
     */
    private void validateIntent() {
        mIsThemeSelector = getIntent().getBooleanExtra(KEY_IS_SELECTOR, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, which leaves the user on the theme list.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_THEME_DETAIL:
                // The detail screen returns the chosen theme as a parcelable under Theme, and it
                // goes down the same path as a direct tap.
                startSlideShowMusicThemeActivity((VZTheme) data.getParcelableExtra("Theme"));
                break;
            case REQUEST_MUSIC:
                try {
                    // The returned theme is committed to the service. This activity then reports
                    // RESULT_OK with a data Uri of theme to its own caller and closes.
                    mService.setTheme((VZTheme) data.getParcelableExtra("Theme"));
                    Intent result = new Intent();
                    result.setData(Uri.parse("theme"));
                    setResult(RESULT_OK, result);
                    finish();
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    @Override
    public void onBackPressed() {
        // In selector mode the service's theme is refreshed before any exit, even when only the
        // preview is closed.
        if (mIsThemeSelector) {
            try {
                mService.refreshTheme();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (mThemePreviewOpened) {
            closeThemeDetailFragment();
        } else {
            DZDazzleApplication.setLibraryStatus(true);
            finish();
            if (mIsThemeSelector) {
                // Sets the static slide style on DZMakeMovieActivity before the slide-out-down
                // transition.
                DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.TOP_TO_BOTTOM;
                overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
            } else {
                if (!Utils.isArabicLocale())
                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                else
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps later getIntent calls in step with the new extras.
        setIntent(intent);
        mIsThemeSelector = intent.getBooleanExtra(KEY_IS_SELECTOR, false);
    }

    @Override
    public void onError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes the fetched themes straight to the fragment found in onCreate.
     */
    @Override
    public void onThemesReceived(VZTheme[] vzthemes) {
        ((ThemeFragment) mFragment).loadThemes(vzthemes);
    }

    @Override
    public void onThemeClick(VZTheme theme) {
        try {
            // The title is stored and the analytics event sent before the download check, so both
            // happen even when the offline dialog blocks the step.
            DZDazzleApplication.setmSlideshowTheme(theme.getTitle());
            sendAnalytics(theme);
            // A theme already on disk or a live network both lead to the music step; only an
            // undownloaded theme while offline brings up the dialog that offers Wi-Fi settings.
            if (isThemeDownloaded(theme)) {
                startSlideShowMusicThemeActivity(theme);
            } else if (Utils.isNetworkConnected(this)) {
                startSlideShowMusicThemeActivity(theme);
            } else {
                DialogUtils.showChoiceDialog(this, R.string.network_error, R.string.slideshow_network_alert,
                        R.string.network_settings, R.string.no_thanks, new DialogUtils.PositiveClickListener() {
                            @Override
                            public void onPositiveClicked() {
                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            }
                        }, null, null);
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(DZThemesActivity.this, getString(R.string.toast_couldnt_set_theme), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onThemePreviewClick(VZTheme theme, ImageView imageView) {
        // Previewing always needs the network, even for downloaded themes; the theme is sent both
        // as a title under Theme and as the full object under KEY_THEME.
        if (Utils.isNetworkConnected(this)) {
            Intent intent = new Intent(this, DZThemeDetailActivity.class);
            intent.putExtra("Theme", theme.getTitle());
            intent.putExtra(KEY_THEME, theme);
            startActivityForResult(intent, REQUEST_THEME_DETAIL);
            overridePendingTransition(R.anim.activity_bottom_up, R.anim.do_not_move);
        } else {
            DialogUtils.showChoiceDialog(DZThemesActivity.this, R.string.network_error, R.string.slideshow_network_alert,
                    R.string.network_settings, R.string.no_thanks, new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }, null, null);
        }
    }
}
