/*
 * Lets the user pick a slideshow soundtrack from two pager tabs: bundled theme music on page 0 and
 * the user's own music gallery on page 1. onCreate starts a dedicated looper thread and waits
 * until its MediaPlayerHandler exists; every theme preview is then started, stopped and released
 * by messages to that handler. onStart starts and binds the movie service, and the first
 * connection loads the theme music list and checks the theme's resource folder, deleting stale
 * files or downloading missing ones. Choosing a track stores it on the service and then either
 * returns a result to the caller (selector mode) or opens DZMakeMovieActivity. A search view is
 * added as its own window on each resume and removed on pause or destroy.
 */
package com.obnevex.vizmato.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.analytics.Analytics;
import app.cloud.CloudStorageManager;
import app.media.player.RemoteConfigManager;
import app.support.FileDeleter;
import app.movie.task.ResourceDownloader;
import app.movie.task.ThemeMusicLoader;
import app.effects.AppSettings;

import com.obnevex.cinema.moviesettings.VZTheme;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.LayoutUtils;
import com.obnevex.vizmato.adapters.BaseMusicAdapter;
import com.obnevex.vizmato.customsearchview.MaterialSearchView;
import com.obnevex.vizmato.customsearchview.SearchViewListener;
import com.obnevex.vizmato.customsearchview.SuggestionClickListener;
import com.obnevex.vizmato.fragments.DZMusicGallery;
import com.obnevex.vizmato.fragments.DZThemeMusicFragment;
import com.obnevex.vizmato.fragments.ProgressbarFragment;
import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.ResourceDownloadTask;
import com.obnevex.vizmato.utils.SlideshowThemes;
import com.obnevex.vizmato.utils.Utils;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class DZSlideshowMusicSelectionActivity extends AppCompatActivity implements
        BaseMusicAdapter
                .MusicSelectionCallback,
        DZThemeMusicFragment.ISoundtrackPreviewListener, SearchViewListener, SuggestionClickListener,
        ProgressbarFragment.DZProgressbarCallback, ThemeMusicLoader.MusicListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, Runnable, FileDeleter.OnFileDeletedListener, CloudStorageManager.CloudStorageListener {


    /**
     * Intent extra read in onCreate; when true a chosen track is handed back with setResult and
     * the activity finishes, when false or absent choosing a track opens DZMakeMovieActivity
     * instead.
     */
    public static final String KEY_IS_SELECTOR = "key_is_selector";
    /**
     * Suffix joined to the theme identifier to build the preference key that remembers which
     * resource name was last accepted for that theme, so a theme "t" uses the key "t_Resources".
     */
    public static final String RESOURCES = "_Resources";
    private static final String TAG = DZSlideshowMusicSelectionActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    private static final String ZIP = ".zip";
    /**
     * Pager index of the gallery page; it must match the order in which initViewPager adds
     * fragments, since MusicPager.getItem casts the fragment at this index to DZMusicGallery.
     */
    private static final int POSITION_MUSIC = 1;
    private boolean mIsSelector;
    private Toolbar mToolbar;
    /**
     * Label of the most recently selected tab, kept so the tab listener can reset its typeface
     * when another tab is picked.
     */
    private TextView mTabTextView = null;
    /**
     * Last list handed to onMusicReceived; null until the first load, and onPageSelected treats
     * null like a non-empty list, so the placeholder stays hidden before loading ends.
     */
    private VZThemeMusic[] mMusicList;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private RelativeLayout mNoThemeMusicPlaceholder;
    private ProgressBar mProgressBar;
    private DZThemeMusicFragment mThemeMusicFragment;
    private DZMusicGallery mMusicGalleryFragment;
    /**
     * Index of the page last selected; onPageSelected compares against it to tell a real page
     * change from a repeat selection of the same page.
     */
    private int mCurrentPage = 0;

    /**
     * Path handed to adapters through getActivePath; the empty string means no track is active,
     * and onAudioDeselected resets it to that.
     */
    private String mActivePath = "";
    /**
     * Remote URL of the theme track being previewed, or empty when none is;
     * onSoundtrackPreviewClick compares a clicked track against it to decide between stopping and
     * starting a preview.
     */
    private String mMediaPlayerPath = "";

    /**
     * Created and released only inside MediaPlayerHandler; null whenever no preview player exists.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Set by run() on the player thread; onCreate blocks until it is non-null, so methods called
     * afterwards can send messages to it without waiting.
     */
    private MediaPlayerHandler mMediaPlayerHandler;
    private Thread mMediaPlayerThread;

    private MaterialSearchView mSearchView;
    private MenuItem mSearchMenuItem;
    private boolean searchActive = false;
    private boolean mSearchViewAdded = false;
    private VZMovieMakerService mService;
    private WindowManager mWindowManager;
    /**
     * Gates the one-time work in onServiceConnected: while true the next connection loads theme
     * music and checks resources, after which it is cleared.
     */
    private boolean mIsFirstLaunch = true;
    /**
     * True when the activity was recreated from saved state or the service is exporting; the next
     * service connection then calls restoreAndSyncTime once and clears it.
     */
    private boolean mIsRestoreState = true;
    private ThemeMusicLoader mMusicFetchTask;
    private VZTheme mCurrentTheme;

    /**
     * Theme identifier used for preference keys, the download destination and analytics; filled in
     * by downloadResourcesIfNeeded.
     */
    private String mTheme;
    private String mDefaultResourceName;
    private String mResourceName;
    private String mDestPath;
    /**
     * Minimum number of entries the theme folder must hold for checkFileAndDownload to treat the
     * resources as present.
     */
    private int mFileCount;

    /**
     * Monitor used to hand the handler from the player thread to the UI thread in onCreate and
     * run().
     */
    private final Object mReadyLock = new Object();
    /**
     * Becomes true in onPrepared and false in onError and releasePlayer; the handler reads it to
     * decide whether start() and stop() may be called.
     */
    private AtomicBoolean mIsMediaPlayerPrepared = new AtomicBoolean(false);
    /**
     * Registered with the ResourceDownloader singleton whenever a theme download starts or
     * restarts, and replaced by null just before moving on to DZMakeMovieActivity so later
     * download events no longer reach this activity.
     */
    private ResourceDownloadTask.ResourceDownloadListener mThemeDownloadListener = new ResourceDownloadTask.ResourceDownloadListener() {
        @Override
        public void onDownloadComplete(String path) {
            try {
                // The third count passed below is getLibraryCount() minus this video count, so 10
                // library items with 3 videos log 3 and 7.
                int mSelectedVideoCount = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
                Analytics.from(DZSlideshowMusicSelectionActivity.this).logSizeEvent(mTheme, DZDazzleApplication.getLibraryCount(), mSelectedVideoCount, DZDazzleApplication.getLibraryCount() - mSelectedVideoCount, (int) Utils.getTotalDurationSeconds(DZDazzleApplication.getSelectedMedias()));
                // Marks the theme as ready and pauses the downloader, the same end state
                // checkFileAndDownload sets when the files are already on disk.
                AppSettings.setPreferenceBoolean(mTheme, true);
                ResourceDownloader.getInstance().setPaused(true);
            } catch (Exception e) {

            }
        }

        @Override
        public void onDownloadError() {
            try {
                // Releases the failed task before asking the user, so a retry starts over from
                // restartDownload.
                ResourceDownloader.getInstance().releaseTask();
                // A dialog can't be shown by an activity that is finishing, so the prompt is
                // skipped then.
                if (!isFinishing()) {
                    DialogUtils.showCancelableDialog(DZSlideshowMusicSelectionActivity.this, getString(R.string.slideshow_theme_download_failure), getString(R.string.retry), getString(R.string.cancel), new DialogUtils.PositiveClickListener() {
                        @Override
                        public void onPositiveClicked() {
                            try {
                                // Retries only with a network; the listener is attached again
                                // after the restart so the new attempt reports to this activity.
                                if (Utils.isNetworkConnected(DZSlideshowMusicSelectionActivity.this)) {
                                    ResourceDownloader.getInstance().restartDownload();
                                    ResourceDownloader.getInstance().setListener(mThemeDownloadListener);
                                } else {
                                    Toast.makeText(DZSlideshowMusicSelectionActivity.this, getString(R.string.toast_not_connected_to_network), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, null, false);
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onDownloadCancelled() {

        }

        @Override
        public void onProgressUpdate(int progress) {

        }
    };

    @Override
    public void onError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFragmentClosed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate so that a recreated activity later calls
        // restoreAndSyncTime on the service.
        mIsRestoreState = savedInstanceState != null;
        // Passing null keeps the fragment manager from restoring old fragments, so the pager
        // always receives the fresh instances built in showThemeMusicFragment.
        super.onCreate(null);

        if (savedInstanceState != null) {
            try {
                // Restores the selected media list that onSaveInstanceState stored under the same
                // key.
                DZDazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        mIsFirstLaunch = true;
        mMusicFetchTask = new ThemeMusicLoader(this);
        setContentView(R.layout.activity_dzslideshow_music_selection);
        // A missing extra yields false, so the activity defaults to opening DZMakeMovieActivity on
        // a choice.
        mIsSelector = getIntent().getBooleanExtra(KEY_IS_SELECTOR, false);
        try {
            // When no Theme extra is present this stays null, and downloadResourcesIfNeeded falls
            // back to the service's movie theme.
            mCurrentTheme = getIntent().getParcelableExtra("Theme");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The player thread runs this activity's run() method, which prepares a looper and builds
        // the handler.
        mMediaPlayerThread = new Thread(this, TAG);
        // The thread is started while this monitor is held, so run() cannot enter its own
        // synchronized block and call notify until wait() releases the monitor; the notify
        // therefore can't be missed, and when wait() returns the handler is set.
        synchronized (mReadyLock) {
            mMediaPlayerThread.start();
            try {
                mReadyLock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Views and fragments are built only after the handler exists.
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_music_gallary, menu);

        // Search visibility depends on the pager, which setupViews has already created, and on
        // whether the gallery has music.
        mSearchMenuItem = menu.findItem(R.id.search);
        updateSearch();
        // The done action is never shown on this screen.
        menu.findItem(R.id.action_done).setVisible(false);

        // Reopens the search view when a search was still marked active, hiding the status bar
        // while it is open.
        if (searchActive) {
            if (!this.isFinishing()) {
                mSearchView.openSearch();
            }
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            try {
                mSearchView.openSearch();
                // Tints the tab bar while search is open; failures are swallowed so the keyboard
                // is still requested.
                mTabLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_accent_pink, null));
            } catch (Exception e) {

            }
            // Sends synthetic taps to the search field after a delay so it takes focus and brings
            // up the keyboard.
            openKeyboard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Gives volume keys back to the default stream while paused; onResume points them at music
        // again.
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        // Previews stop on pause; the player thread releases the player and clears the prepared
        // flag.
        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
        // Clearing the path means the next preview click on the same track starts it rather than
        // toggling it off.
        mMediaPlayerPath = "";
        mThemeMusicFragment.updateUIOnMediaPLayerComplete();
        if (mMusicGalleryFragment != null) {
            mMusicGalleryFragment.stopMediaPlayer();
        }

        // The search view lives in its own window added through the window manager in onResume, so
        // it has to be closed, unhooked and removed here; a new one is built on every resume.
        if (mSearchViewAdded) {
            if (mWindowManager != null) {
                mSearchView.closeSearch();
                mSearchView.setOnSearchListener(null);
                mSearchView.setSearchResultsListener(null);
                mSearchView.clearAll();
                mWindowManager.removeView(mSearchView);
                mSearchView = null;
            }
            mSearchViewAdded = false;
        }
        // Drops a search view that was built but never added, as when pause comes before the
        // posted add in onResume has run.
        if (mSearchView != null) {
            mSearchView = null;
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Requests audio focus and routes volume keys to music while the screen is visible.
        Utils.requestAudioFocus2(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // A new search view is built on every resume because onPause removes and discards the
        // previous one.
        mSearchView = new MaterialSearchView(this);
        mSearchView.setOnSearchListener(this);
        mSearchView.setSearchResultsListener(this);
        mSearchView.setHintText(getString(R.string.search_music));

        // The toolbar is looked up and set up again on each resume before the search window is
        // added.
        setupActionBar();

        try {
            if (mToolbar != null) {
                // Adding the window is posted to the toolbar's queue so it runs after the current
                // frame; the mSearchViewAdded check stops a second add if the post runs twice.
                mToolbar.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!mSearchViewAdded && mWindowManager != null) {
                                mWindowManager.addView(mSearchView, MaterialSearchView.getWindowParams(DZSlideshowMusicSelectionActivity.this));
                                mSearchViewAdded = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Asks the player thread to release the player and quit its looper before the views are
        // torn down.
        cleanActivity();
        // Same removal as in onPause, done again for the case where the search window is still
        // attached; here the window manager reference is dropped as well.
        if (mSearchViewAdded) {
            if (mWindowManager != null) {
                mSearchView.closeSearch();
                mSearchView.setOnSearchListener(null);
                mSearchView.setSearchResultsListener(null);
                mSearchView.clearAll();
                mWindowManager.removeView(mSearchView);
                mWindowManager = null;
                mSearchView = null;
            }
            mSearchViewAdded = false;
        }
        if (mSearchView != null) {
            mSearchView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSearch(String query) {
        // Search callbacks are all forwarded to the gallery fragment, which does the filtering and
        // its own open, close and clear handling.
        mMusicGalleryFragment.applyFilter(query);
    }

    @Override
    public void searchViewOpened() {
        mMusicGalleryFragment.searchOpened();
    }

    @Override
    public void searchViewClosed() {
        mMusicGalleryFragment.searchClosed();
    }

    @Override
    public void onItemClicked(String artistName) {

    }

    @Override
    public void onClearSearch() {
        mMusicGalleryFragment.clearSearch();
    }

    @Override
    public void onCancelSearch() {
        // Marks search inactive so onCreateOptionsMenu will not reopen it, then closes it when a
        // view exists.
        searchActive = false;
        if (mSearchView != null)
            mSearchView.closeSearch();
    }

    @Override
    public void onBackPressed() {
        backToHome();
    }

    @Override
    public void onHidingKeyboard() {
    }

    @Override
    public void onFailed(String error) {
        Log.i(TAG, "onFailed: " + error);
    }

    public void error(String msg) {
    }

    /**
     * Stops any gallery preview, finishes, and picks the exit animation: in selector mode the
     * "slide" extra picks between a back slide and a slide down (the latter also sets
     * DZMakeMovieActivity.slideStyle), otherwise the Arabic locale reverses the direction.
     */
    public void backToHome() {
        if (mMusicGalleryFragment != null) {
            mMusicGalleryFragment.stopMediaPlayer();
        }

        finish();
        if (mIsSelector) {
            try {
                // When the extras bundle is missing this throws NullPointerException, which is
                // caught, so the activity finishes with the default transition.
                if (this.getIntent().getExtras().getBoolean("slide")) {
                    overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                } else {
                    DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.TOP_TO_BOTTOM;
                    overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            if (!Utils.isArabicLocale()) {
                overridePendingTransition(R.anim.activity_back_in, R.anim
                        .activity_back_out);
            } else {
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        }
    }

    @Override
    public String getActivePath() {
        // Adapters read this to tell which of their tracks is the active one.
        return mActivePath;
    }

    @Override
    public void onAudioDeselected() {
        mActivePath = "";
    }

    @Override
    public boolean onAudioSelected(MediaInfo mediaInfo) {
        // Logs a preview event with "My Music" as the source before anything else, so it is sent
        // even when storing the track fails.
        sendPreviewAnalytics(mediaInfo);
        if (mMusicGalleryFragment != null) {
            mMusicGalleryFragment.stopMediaPlayer();
        }
        // In selector mode the path goes to the service and back to the caller as both the data
        // URI and the soundtrack_path extra, with the theme passed through; a missing service
        // throws NullPointerException, which is shown as a toast.
        if (mIsSelector) {
            try {
                mService.setMusicPath(mediaInfo.getPath());
                Intent data = new Intent();
                data.setData(Uri.parse(mediaInfo.getPath()));
                data.putExtra("soundtrack_path", mediaInfo.getPath());
                data.putExtra("Theme", mCurrentTheme);
                setResult(RESULT_OK, data);
                finish();
                overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.toast_couldnt_add_music),Toast.LENGTH_SHORT).show();
            }
        } else {
            try {
                // Outside selector mode the path is stored on the service and the movie screen is
                // opened, with its slide direction set first because DZMakeMovieActivity reads the
                // static slideStyle.
                mService.setMusicPath(mediaInfo.getPath());
                Intent movieIntent = new Intent(this, DZMakeMovieActivity.class);
                if (!Utils.isArabicLocale()) {
                    DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
                } else {
                    DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
                }
                // The downloader's listener is cleared so download events stop calling into this
                // activity once the movie screen takes over.
                ResourceDownloader.getInstance().setListener(null);
                startActivity(movieIntent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            } catch (NullPointerException e) {
                e.printStackTrace();
                Toast.makeText(this, getString(R.string.toast_couldnt_add_music),Toast.LENGTH_SHORT).show();
            }
        }
        // Always reports the selection as handled, including after a failure.
        return true;
    }

    /**
     * The fourth and fifth counts are the selected video count and getLibraryCount() minus it, as
     * in the other analytics calls here.
     */
    private void sendPreviewAnalytics(MediaInfo mediaInfo) {
        int mSelectedVideoCount = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());

        // Preview Analytics
        Analytics.from(this).logOverlayShow("My Music", mediaInfo.getName(), mediaInfo.getUrl(),
                                                DZDazzleApplication.getLibraryCount(), mSelectedVideoCount, DZDazzleApplication
                .getLibraryCount() -
                mSelectedVideoCount, (int) Utils.getTotalDurationSeconds(DZDazzleApplication
                .getSelectedMedias()), DZDazzleApplication.getmSlideshowTheme());

    }

    /**
     * The search item is visible only when the gallery fragment reports music and the pager is not
     * on the theme music page.
     */
    private void updateSearch() {
        if (mSearchMenuItem != null) {
            if (mMusicGalleryFragment != null) {
                mSearchMenuItem.setVisible(mMusicGalleryFragment.hasMusic());
            } else {
                mSearchMenuItem.setVisible(false);
            }
        }
        // Page 0 is theme music, which has no search.
        if (mViewPager.getCurrentItem() == 0) {
            mSearchMenuItem.setVisible(false);
        }
    }

    /**
     * Both pages are built fresh here; the gallery is told through the isSlideshow argument that
     * it serves a slideshow.
     */
    private void showThemeMusicFragment() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSlideshow", true);
        mThemeMusicFragment = new DZThemeMusicFragment();
        mMusicGalleryFragment = new DZMusicGallery();
        mMusicGalleryFragment.setArguments(bundle);
        initViewPager();
    }

    /**
     * Sets the toolbar as the action bar, with an auto-mirrored back icon for right-to-left
     * layouts and no title, and routes the back arrow to backToHome.
     */
    private void setupActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar_slideshow_music);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        if (mToolbar.getNavigationIcon() != null) {
            mToolbar.getNavigationIcon().setAutoMirrored(true);
            mToolbar.getNavigationIcon().mutate().setAlpha(255);
        }
        // Must come before getSupportActionBar, which is null until a toolbar is set.
        setSupportActionBar(mToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setElevation(0);
        }

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
    }

    /**
     * Caches the window manager for the search window, binds the static views and fonts, wires the
     * retry action and finally builds the pager.
     */
    private void setupViews() {
        mWindowManager = (WindowManager)
                getSystemService(WINDOW_SERVICE);

        TextView toolbarTitle = (TextView) findViewById(R.id.theme_music_toolbar_soundtrack_name);
        toolbarTitle.setText(R.string.select_soundtrack);
        toolbarTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mViewPager = (ViewPager) findViewById(R.id.slideshow_music_view_pager);
        // Rotates the pager by the value LayoutUtils gives for the current layout direction.
        mViewPager.setRotationY(LayoutUtils.getLayoutRotation());
        mTabLayout = (TabLayout) findViewById(R.id.slideshow_music_tabs);
        mNoThemeMusicPlaceholder = (RelativeLayout) findViewById(R.id.music_placeholder);
        TextView retryTextView = (TextView) findViewById(R.id.retry_load);
        TextView noMusicTV = (TextView) findViewById(R.id.no_music_text);
        noMusicTV.setTypeface(DZDazzleApplication.getLibraryTypeface());
        TextView goBackTV = (TextView) findViewById(R.id.go_back_text);
        goBackTV.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The spinner stays hidden until a retry starts a new load.
        mProgressBar.setVisibility(View.GONE);
        retryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mNoThemeMusicPlaceholder.setVisibility(View.GONE);
                    // Retry starts a new loader with the bound service; with no service connected
                    // yet the exception is swallowed and the spinner stays visible.
                    new ThemeMusicLoader(DZSlideshowMusicSelectionActivity.this).startTask(mService);
                } catch (Exception e) {

                }
            }
        });
        showThemeMusicFragment();
    }

    /**
     * Builds the two-page adapter, wires the page listener and links the tabs to the pager.
     */
    private void initViewPager() {
        mTabLayout.setTabTextColors(Utils.getColor(this, R.color.transparent_white), Utils.getColor(this, R.color.white));
        mTabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        changeTabsFont();
        addTabListener();
        ArrayList<String> mPageTitles = new ArrayList<>();
        ArrayList<Fragment> mFragments = new ArrayList<>();

        // Insertion order fixes the page indices: theme music is 0 and the gallery is 1, matching
        // POSITION_MUSIC and the checks below.
        mFragments.add(mThemeMusicFragment);
        mPageTitles.add(getResources().getString(R.string.theme_music));

        mFragments.add(mMusicGalleryFragment);
        mPageTitles.add(getResources().getString(R.string.music_tab_my_music));
        MusicPager adapter = new MusicPager(getSupportFragmentManager(), mFragments, mPageTitles);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Set when a different page is selected and consumed once scrolling settles, so the
            // active track is cleared once per real change.
            private boolean mPageChanged = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mCurrentPage != position) {
                    mCurrentPage = position;
                    mPageChanged = true;
                }
                // On the theme page the gallery preview stops and the placeholder shows only when
                // a loaded list is empty.
                if (position == 0) {
                    if (mMusicGalleryFragment != null) {
                        mMusicGalleryFragment.stopMediaPlayer();
                    }
                    if (mMusicList != null && mMusicList.length == 0) {
                        mNoThemeMusicPlaceholder.setVisibility(View.VISIBLE);
                    } else {
                        mNoThemeMusicPlaceholder.setVisibility(View.GONE);
                    }
                }
                // On the gallery page the theme preview stops and the theme placeholder is hidden.
                if (position == 1) {
                    stopMediaPlayer();
                    hideNoMusicPlaceHolder();
                }

                // Any page change closes search and recomputes whether the search item is shown.
                onCancelSearch();
                updateSearch();
                if (position == 1) {
                    Analytics.from(DZSlideshowMusicSelectionActivity.this).logZoomEvent();
                }
            }

            // Clears the active path here and in the gallery so no track stays highlighted after
            // switching pages.
            private void disableActiveTrack() {
                onAudioDeselected();
                mMusicGalleryFragment.disableActiveTrack();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

                // Waits for the idle state so the track is cleared after the swipe finishes, not
                // during it.
                if (mPageChanged && (state == ViewPager.SCROLL_STATE_IDLE)) {
                    disableActiveTrack();
                    mPageChanged = false;
                }
            }
        });
        // Must follow setAdapter, since the tabs take their titles from the adapter's
        // getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * On every selection the tab bar is tinted pink and the typeface is applied to the new label
     * and reset on the previous one.
     */
    private void addTabListener() {
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mTabLayout.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.app_accent_pink, null));

                // Reaches into TabLayout's own view tree: child 0 is the tab strip, each of its
                // children is one tab, and child 1 of a tab is taken to be its label.
                ViewGroup slidingTabStrip = (ViewGroup) mTabLayout.getChildAt(0);

                LinearLayout tabView = (LinearLayout) slidingTabStrip.getChildAt(tab.getPosition());
                TextView mTabTextView = (TextView) tabView.getChildAt(1);

                mTabTextView.setTypeface(DZDazzleApplication.getLibraryTypeface(), Typeface.NORMAL);
                // The previous label is reset before the field is overwritten with the new one.
                if (DZSlideshowMusicSelectionActivity.this.mTabTextView != null) {
                    DZSlideshowMusicSelectionActivity.this.mTabTextView.setTypeface(DZDazzleApplication.getLibraryTypeface(), Typeface.NORMAL);
                }
                DZSlideshowMusicSelectionActivity.this.mTabTextView = mTabTextView;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Applies the app typeface to every TextView directly inside each tab view, using the same
     * child layout as the tab listener.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) mTabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        Typeface typeface = DZDazzleApplication.getAppTypeface();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface, Typeface.NORMAL);
                }
            }
        }
    }

    /**
     * The preview player's state is not reported through this callback; it always answers false.
     */
    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public void updateMusicControls() {
    }

    @Override
    public void onScroll() {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // a player in error is no longer prepared: stop() is refused from here on
        mIsMediaPlayerPrepared.set(false);
        // Errors are shown as a network problem, and the list is returned to its idle state with
        // the spinner hidden.
        Toast.makeText(this, getString(R.string.toast_check_network), Toast.LENGTH_SHORT).show();
        mThemeMusicFragment.updateUIOnMediaPLayerComplete();
        mThemeMusicFragment.updateProgressBarVisibility(false);
        mMediaPlayerPath = "";
        // Returning false lets MediaPlayer also call onCompletion, which resets the fragment UI as
        // well.
        return false;
    }

    @Override
    public void pausePlayer() {

    }

    /**
     * Resets the play state of the track in the theme music list when a preview ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mThemeMusicFragment != null) {
            mThemeMusicFragment.updateUIOnMediaPLayerComplete();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * RELEASE_PLAYER frees the player and quits the looper, after which run() returns; the handler
     * and thread references are then dropped.
     */
    private void cleanActivity() {
        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.RELEASE_PLAYER));
        if (mMediaPlayerHandler != null) {
            mMediaPlayerHandler = null;
        }

        if (mMediaPlayerThread != null) {
            mMediaPlayerThread = null;
        }
    }

    /**
     * Stops the theme preview and resets the list, hiding the spinner and clearing the path, but
     * only when the theme fragment exists.
     */
    private void stopMediaPlayer() {
        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
        if (mThemeMusicFragment != null) {
            mThemeMusicFragment.updateUIOnMediaPLayerComplete();
            mThemeMusicFragment.updateProgressBarVisibility(false);
            mMediaPlayerPath = "";
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means there is no connection; connecting also counts as connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies full-screen each time window focus changes, since dialogs and the keyboard can
        // bring the status bar back.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Body of the player thread: it prepares a looper, builds the handler so it is bound to that
     * looper, and runs messages until RELEASE_PLAYER quits it.
     */
    @Override
    public void run() {
        Looper.prepare();

        // Creating the handler and notifying under the lock releases onCreate from its wait only
        // once the handler field is set.
        synchronized (mReadyLock) {
            mMediaPlayerHandler = new MediaPlayerHandler();
            mReadyLock.notify();
        }

        // Blocks here, dispatching handler messages, until the looper is quit.
        Looper.loop();

        // A final notify once the loop ends, for any thread waiting on the lock.
        synchronized (mReadyLock) {
            mReadyLock.notify();
        }
    }

    /**
     * The handler is created on the UI thread; the 200 ms delay gives the search window time to
     * open before the synthetic down and up events reach its field.
     */
    private void openKeyboard() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mSearchView.getSearchView().dispatchTouchEvent(
                            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_DOWN, 0, 0, 0));
                    mSearchView.getSearchView().dispatchTouchEvent(
                            MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                    MotionEvent.ACTION_UP, 0, 0, 0));
                } catch (Exception e) {

                }
            }
        }, 200);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Lets the service free memory before the state is saved; with no service bound the
            // exception is only logged.
            mService.releaseMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The selected media list is saved so onCreate can restore it after recreation.
        outState.putStringArrayList("key_selected_media", DZDazzleApplication.getSelectedMedias());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started as well as bound, so it keeps running after onStop unbinds it.
        VZMovieMakerService.startMovieService(this);
        VZMovieMakerService.bindMovieService(this, mConnection);
    }

    @Override
    protected void onStop() {
        // Unbinds only when a service was delivered; otherwise no connection was made that needs
        // releasing.
        if (mService != null) {
            unbindService(mConnection);
        }
        super.onStop();
    }

    /**
     * Receives the bound movie service and, on connection, decides what to restore or reload.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            VZMovieMakerService.LocalBinder binder = (VZMovieMakerService.LocalBinder) iBinder;
            mService = binder.getService(TAG);

            // While an export runs, the connection restores state and reloads music.
            if (mService.isExporting()) {
                mIsFirstLaunch = true;
                mIsRestoreState = true;
            }

            try {
                // A theme that differs from the one the fragment shows forces a reload and clears
                // the stale list; any failure in this check is ignored.
                if (shouldReload(mService.getMovieTheme().getIdentifier()))
                {
                    mIsFirstLaunch = true;
                    if (mThemeMusicFragment != null) {
                        mThemeMusicFragment.clear();
                    }
                }

            } catch (Exception e) {

            }

            // Restores service state once after recreation or during export, then clears the flag
            // so later connections skip it.
            if (mIsRestoreState) {
                try {

                    mService.restoreAndSyncTime(DZSlideshowMusicSelectionActivity.this);
                    mIsRestoreState = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Loading music and checking resources happen only on the first connection or after a
            // forced reload.
            if (!mIsFirstLaunch)
                return;
            mIsFirstLaunch = false;

            try {
                // The loader gets this activity as its listener and the bound service.
                mMusicFetchTask = new ThemeMusicLoader(DZSlideshowMusicSelectionActivity.this);
                mMusicFetchTask.startTask(mService);
            } catch(NullPointerException e) {
                e.printStackTrace();
            }
            // Runs after the music load is started, so the track list and the theme files are
            // fetched side by side.
            downloadResourcesIfNeeded();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    /**
     * Compares case-insensitively, so "Retro" and "retro" count as the same theme; any exception,
     * such as a null identifier, means no reload.
     */
    private boolean shouldReload(String identifier) {
        try {
            return !identifier.equalsIgnoreCase(mThemeMusicFragment.getThemeName());
        } catch (Exception e) {
            return false;
        }
    }

    private void downloadResourcesIfNeeded() {
        try {
            // The theme passed in the intent wins; the service's current movie theme is used only
            // when none was given.
            if (mCurrentTheme != null) {
                mTheme = mCurrentTheme.getIdentifier();
            } else {
                mTheme = mService.getMovieTheme().getIdentifier();
            }
            if (mTheme == null) {
                Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show();
                finish();
            }
            // SlideshowThemes maps the theme to the resource name, the default stored name and the
            // required file count.
            mResourceName = SlideshowThemes.getThemePath(mTheme);
            mDefaultResourceName = SlideshowThemes.getThemeVersion(mTheme);
            mFileCount = SlideshowThemes.getThemeId(mTheme);
            // Files go into a folder named after the theme, for example slideshowResourcesDir +
            // "/" + theme.
            mDestPath = Utils.slideshowResourcesDir + File.separator + mTheme;
            // Stale files are deleted before any download so old and new resources never mix in
            // the folder.
            deleteResourcesIfRequired(mResourceName, mDestPath);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * A stored name that differs from the current one means the folder holds older resources, so
     * it is deleted in the background and onFileDeleted continues; otherwise the check runs at
     * once. The stored name defaults to mDefaultResourceName, so a theme never stored before only
     * deletes when its current name differs from that default.
     */
    private void deleteResourcesIfRequired(String resourceName, String resourcePath) {
        SharedPreferences mPreferences = Utils.getVizmatoPrefs(this);
        if (!resourceName.equals(mPreferences.getString(mTheme + RESOURCES, mDefaultResourceName))) {
            FileDeleter.deleteInBackground(resourcePath, this);
        } else {
            checkFileAndDownload();
            // Records the current name after the check so the next visit compares against it.
            mPreferences.edit().putString(mTheme + RESOURCES, resourceName).apply();
        }
    }

    private void checkFileAndDownload() {
        // Both the folder and at least mFileCount entries are required; with mFileCount 12, a
        // folder of 11 entries starts a download and one of 12 counts as ready.
        if (((new File(mDestPath).exists()) && (numberOfItemsInFolder(mDestPath) >= mFileCount))) {
            AppSettings.setPreferenceBoolean(mTheme, true);
            ResourceDownloader.getInstance().setPaused(true);
        } else {
            // The theme is marked not ready before the download starts, and the missing-files case
            // is logged.
            AppSettings.setPreferenceBoolean(mTheme, false);
            int mSelectedVideoCount = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
            Analytics.from(this).logColorEvent(mTheme, DZDazzleApplication.getLibraryCount(), mSelectedVideoCount, DZDazzleApplication
                    .getLibraryCount() -
                    mSelectedVideoCount, (int) Utils.getTotalDurationSeconds(DZDazzleApplication
                    .getSelectedMedias()));
            // A storage bucket of 1 fetches a download URL from cloud storage, which continues in
            // onUrlReceived; any other value downloads the zip from a fixed base address built
            // from the resource name.
            if (RemoteConfigManager.INSTANCE.getStorageBucket() == 1) {
                CloudStorageManager cloudStorageManager = CloudStorageManager.getInstance();
                cloudStorageManager.setListener(this);
                cloudStorageManager.fetchDownloadUrl(mResourceName);
            } else {
                ResourceDownloader.getInstance().startDownload("vizmato-recommended-videos", "https://cdn.example/Theme/" + mResourceName + ZIP, mTheme);
                ResourceDownloader.getInstance().setListener(mThemeDownloadListener);
            }
        }
    }

    /**
     * Counts the direct entries of the folder, subfolders included; a missing or unreadable folder
     * gives 0 because listFiles returns null.
     */
    private int numberOfItemsInFolder(String path) {
        int count = 0;
        final File parentDirectory = new File(path);
        File[] itemsOnFolder = parentDirectory.listFiles();
        if (itemsOnFolder != null) {
            count = itemsOnFolder.length;
        }
        return count;
    }

    /**
     * Joins the resources folder with the last segment of the remote URL, slash included, so a URL
     * ending in "/song.mp3" maps to slideshowResourcesDir + "/song.mp3"; a null URL falls back to
     * the track's device location.
     */
    private String getFilePath(VZThemeMusic music) {
        try {
            return Utils.slideshowResourcesDir + music.getRemoteMusicUrl().substring(music.getRemoteMusicUrl().lastIndexOf("/"), music.getRemoteMusicUrl().length());
        } catch (Exception e) {
            return music.getLocationInDevice();
        }
    }

    /**
     * Called once the stale folder is gone: the check runs (it will download) and the new resource
     * name is stored.
     */
    @Override
    public void onFileDeleted() {
        checkFileAndDownload();
        Utils.getVizmatoPrefs(this).edit().putString(mTheme + RESOURCES, mResourceName).apply();

    }

    /**
     * Hides the spinner, fills the theme list, tags it with the service's theme so shouldReload
     * can compare later, and shows the placeholder only for an empty list.
     */
    @Override
    public void onMusicReceived(VZThemeMusic[] musicList) {
        mProgressBar.setVisibility(View.GONE);
        mMusicList = musicList;
        mThemeMusicFragment.loadSoundtracks(mMusicList);
        mThemeMusicFragment.setThemeName(mService.getMovieTheme().getIdentifier());
        if (mMusicList.length == 0) {
            mNoThemeMusicPlaceholder.setVisibility(View.VISIBLE);
        } else {
            mNoThemeMusicPlaceholder.setVisibility(View.GONE);
        }
    }

    /**
     * Moves the pager to the theme music page.
     */
    @Override
    public void onNoMusicAvailable() {
        mViewPager.setCurrentItem(0, true);
    }

    private void hideNoMusicPlaceHolder() {
        mNoThemeMusicPlaceholder.setVisibility(View.GONE);
    }

    @Override
    public void onSoundtrackClick(VZThemeMusic music) {
        // Downloaded status is taken from the file on disk, not from what the track object
        // reported.
        music.setDownloaded(new File(getFilePath(music)).exists());
        // A track that is neither on disk nor reachable over a network can't be used, so the user
        // is offered the Wi-Fi settings instead.
        if (!music.isDownloaded() && !isNetworkConnected()) {
            DialogUtils.showFullDialogRes(this, R.string.network_error, R.string.slideshow_network_alert, R.string.network_settings, R.string.no_thanks, new DialogUtils.PositiveClickListener() {
                @Override
                public void onPositiveClicked() {
                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(wifiSettingsIntent);
                }
            }, null, null);
        } else {
            // A track already on disk is pointed at its local file before it is handed to the
            // service.
            if (music.isDownloaded()) {
                music.setLocationInDevice(getFilePath(music));
            }
            // Selector mode returns the track identifier as the data URI with the theme; otherwise
            // the track is set on the service and the movie screen opens, with a "Viztunes"
            // analytics event and locale-based animations.
            if (mIsSelector) {
                try {
                    mService.setThemeMusic(music);
                    Intent data = new Intent();
                    data.setData(Uri.parse(music.getIdentifier()));
                    data.putExtra("Theme", mCurrentTheme);
                    setResult(RESULT_OK, data);
                    finish();
                    overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(this, getString(R.string.toast_couldnt_add_music), Toast.LENGTH_SHORT).show();
                }
            } else {
                try {
                    mService.setThemeMusic(music);
                    Intent movieIntent = new Intent(this, DZMakeMovieActivity.class);
                    if (!Utils.isArabicLocale()) {
                        DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.RIGHT_TO_LEFT;
                    } else {
                        DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.LEFT_TO_RIGHT;
                    }
                    int mSelectedVideoCount = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
                    Analytics.from(this).logOverlayShow("Viztunes", music.getTitle(), music.getAuthor(), DZDazzleApplication.getLibraryCount(), mSelectedVideoCount, DZDazzleApplication.getLibraryCount() - mSelectedVideoCount, (int) Utils.getTotalDurationSeconds(DZDazzleApplication
                            .getSelectedMedias()), mTheme);
                    // Clears the download listener before leaving, as onAudioSelected does.
                    ResourceDownloader.getInstance().setListener(null);
                    startActivity(movieIntent);
                    if (!Utils.isArabicLocale()) {
                        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    } else {
                        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Runs for both branches, even after a failure, so the list never keeps a spinner or
            // play state.
            mThemeMusicFragment.updateUIonDownloadComplete();
            mThemeMusicFragment.updateUIOnMediaPLayerComplete();
        }
    }

    /**
     * Clicking the track being previewed stops it; clicking another one with a network starts its
     * preview, and without one stops playback and offers Wi-Fi settings.
     */
    @Override
    public void onSoundtrackPreviewClick(VZThemeMusic music) {
        // The toggle compares remote URLs, while playback below uses getPreviewLocation, so the
        // two values play different roles.
        if (mMediaPlayerPath.equals(music.getRemoteMusicUrl())) {
            mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
            mMediaPlayerPath = "";
        } else {
            if (Utils.isNetworkConnected(this)) {
                // START_MEDIA_PLAYER releases any earlier player first, so switching tracks never
                // leaves two players running.
                mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_MEDIA_PLAYER, music.getPreviewLocation()));
                mMediaPlayerPath = music.getRemoteMusicUrl();

                int mSelectedVideoCount = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
                Analytics.from(this).logStickerDetail("Viztunes", music.getTitle(), music.getAuthor(), DZDazzleApplication.getLibraryCount(), mSelectedVideoCount, DZDazzleApplication.getLibraryCount() - mSelectedVideoCount, (int) Utils.getTotalDurationSeconds(DZDazzleApplication
                        .getSelectedMedias()), mTheme);
            } else {
                mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.STOP_MEDIA_PLAYER));
                DialogUtils.showFullDialogRes(this, R.string.network_error, R.string.slideshow_network_alert, R.string.network_settings, R.string.no_thanks, new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(wifiSettingsIntent);
                    }
                }, null, null);
                if (mThemeMusicFragment != null) {
                    mThemeMusicFragment.updateProgressBarVisibility(false);
                    mThemeMusicFragment.updateUIOnMediaPLayerComplete();
                }
                // Cleared so a later click on the same track tries to play again.
                mMediaPlayerPath = "";
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The flag is raised before START_PLAYING is sent, because the handler starts only a
        // prepared player.
        mIsMediaPlayerPrepared.set(true);
        // Playback is started through the handler instead of directly, keeping player calls on the
        // player thread.
        mMediaPlayerHandler.sendMessage(mMediaPlayerHandler.obtainMessage(MediaPlayerHandler.START_PLAYING));
        if (mThemeMusicFragment != null) {
            mThemeMusicFragment.updateProgressBarVisibility(false);
        }
        // Buffering start and end drive the fragment's spinner while a streamed preview plays;
        // returning true marks the info as handled.
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                if (mThemeMusicFragment != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        mThemeMusicFragment.updateProgressBarVisibility(true);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mThemeMusicFragment.updateProgressBarVisibility(false);
                    }
                }
                return true;
            }
        });

    }

    @Override
    public void onUrlReceived(String url) {
        ResourceDownloader.getInstance().startDownload("vizmato-recommended-videos", url, mTheme);
        ResourceDownloader.getInstance().setListener(mThemeDownloadListener);
    }

    /**
     * Bound to the player thread's looper because run() creates it there, so handleMessage always
     * runs on that thread and player calls never overlap.
     */
    private class MediaPlayerHandler extends Handler {

        /**
         * Message codes: start preparing a new player (obj holds the path), stop it, release it
         * and quit the looper, and start playback once prepared.
         */
        static final int START_MEDIA_PLAYER = 0;
        static final int STOP_MEDIA_PLAYER = 1;
        static final int RELEASE_PLAYER = 2;
        static final int START_PLAYING = 3;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case START_MEDIA_PLAYER:
                    // Any previous player is released first, which also clears the prepared flag.
                    releasePlayer();
                    mMediaPlayer = new MediaPlayer();

                    String path = (String) msg.obj;

                    try {
                        // Preparation is asynchronous; playback starts only after onPrepared sends
                        // START_PLAYING.
                        mMediaPlayer.setDataSource(path);
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        mMediaPlayer.prepareAsync();
                        mMediaPlayer.setOnBufferingUpdateListener(DZSlideshowMusicSelectionActivity.this);
                        mMediaPlayer.setOnCompletionListener(DZSlideshowMusicSelectionActivity.this);
                        mMediaPlayer.setOnErrorListener(DZSlideshowMusicSelectionActivity.this);
                        mMediaPlayer.setOnPreparedListener(DZSlideshowMusicSelectionActivity.this);
                    } catch (IOException e) {
                        // When setDataSource fails the unprepared player stays assigned until the
                        // next message releases it.
                        e.printStackTrace();
                    }
                    break;
                case STOP_MEDIA_PLAYER:
                    releasePlayer();
                    break;
                case RELEASE_PLAYER:
                    releasePlayer();
                    // Quitting the looper ends run(); no message sent afterwards is handled.
                    Looper.myLooper().quit();
                    break;
                case START_PLAYING:
                    if (mMediaPlayer != null) {
                        // Skips a START_PLAYING that arrives after the player was released or
                        // replaced, since the flag is then false.
                        if (mIsMediaPlayerPrepared.get()) {
                            mMediaPlayer.start();
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Safe to call with no player; the prepared flag is always cleared so a pending
         * START_PLAYING is ignored. Only a prepared player is stopped: one still preparing, idle
         * or in error refuses stop(), and reset() frees it in any state.
         */
        private void releasePlayer() {
            if (mMediaPlayer != null) {
                if (mIsMediaPlayerPrepared.get()) {
                    mMediaPlayer.stop();
                }
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mIsMediaPlayerPrepared.set(false);
        }

    }

    /**
     * Serves the fixed list of fragments built in initViewPager together with their tab titles.
     */
    private static class MusicPager extends androidx.fragment.app.FragmentPagerAdapter {
        private ArrayList<Fragment> mFragments;
        private ArrayList<String> mPageTitles;


        MusicPager(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String>
                pageTitles) {
            super(fm);
            mFragments = fragments;
            mPageTitles = pageTitles;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = mFragments.get(position);
            // Each time the adapter hands out the gallery page it calls updateMusicSource(0) on
            // it.
            if (position == DZSlideshowMusicSelectionActivity.POSITION_MUSIC) {
                ((DZMusicGallery) fragment).updateMusicSource(0);
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPageTitles.get(position);
        }
    }

}
