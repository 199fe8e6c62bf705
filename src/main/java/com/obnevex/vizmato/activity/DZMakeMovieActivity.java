/*
 * Runs the slideshow summary screen: it binds to VZMovieMakerService, starts a MoviePrepareTask,
 * and reveals the media, aspect ratio, movie length, theme and soundtrack rows one at a time as
 * preparation advances. From there the user can change each setting, add a title, open the pro
 * editor, or make the movie. mProgressUpdate holds the last step known to be done and
 * mUpdatedUIValue the next row to reveal; startPrepareAnimation reveals one row and
 * checkNextUpdate chains the next, each reveal waiting until mEndTime. The theme row also waits
 * for the theme resource folder, and the soundtrack row for the music download, whose listeners
 * restart the chain. Results from the theme, music, library and pro screens call refresh, which
 * resets the rows and prepares again; summaryScreenFlags and mService (null until
 * onServiceConnected) carry the state that these callbacks share.
 */
package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentTransaction;

import app.effects.AppSettings;
import app.analytics.Analytics;
import purchase.dialog.ui.PurchaseFragment;
import app.movie.task.MediaSetTask;
import app.movie.task.MovieReleaseTask;
import app.movie.task.MoviePrepareTask;
import app.movie.task.MovieSettingsApplier;
import app.movie.task.MovieShuffleTask;
import app.movie.task.PrepareServiceTask;
import app.movie.task.ResourceDownloader;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.moviesettings.VZThemeMusic;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.UIUtils.AspectRatioLabels;
import com.obnevex.vizmato.UIUtils.SummaryScreenFlags;
import com.obnevex.vizmato.customui.DotsSeekbar;
import com.obnevex.vizmato.customui.RippleAnimation;
import com.obnevex.vizmato.fragments.DZMediaPreviewFragment;
import com.obnevex.vizmato.fragments.SlideshowProTrialFragment;
import com.obnevex.vizmato.model.ThumbnailLoadTask;
import com.obnevex.vizmato.model.ThumbnailManager;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.DiskFullDialog;
import com.obnevex.vizmato.utils.ResourceDownloadTask;
import com.obnevex.vizmato.utils.StorageMonitor;
import com.obnevex.vizmato.utils.TrialManager;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.vizmato_ads.AdEventListener;
import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;
import com.obnevex.vizmato.vizmato_ads.DZAdManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Receives the callbacks of the thumbnail loader, the prepare and shuffle tasks, the trial popup
 * buttons and the store helper; this instance is the listener registered with each of them.
 */
public class DZMakeMovieActivity extends AppCompatActivity
        implements ThumbnailLoadTask.ThumbnailListener, View.OnClickListener,
        MoviePrepareTask.PrepareListener,
        MovieShuffleTask.ShuffleListener,
        SlideshowProTrialFragment.IButtonActionListener,
        StoreHelper.IUIStoreCallback {
    private static final boolean VERBOSE = false;
    /**
     * Also passed to the service binder's getService call when the connection is made.
     */
    private static final String TAG = DZMakeMovieActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult. onActivityResult refreshes for
     * REQUEST_CODE_LIBRARY whatever the result code, while the theme, music and pro codes act only
     * on RESULT_OK.
     */
    private static final int REQUEST_CODE_THEME_SELECTOR = 20;
    private static final int REQUEST_CODE_MUSIC_ELECTOR = 21;
    private static final int REQUEST_CODE_LIBRARY = 22;
    private static final int REQUEST_SLIDESHOW_PRO = 23;
    /**
     * Duration in milliseconds of the slide that moves each row's label up onto its image before
     * the detail text fades in.
     */
    private static final long ANIMATION_TIME = 500;
    /**
     * Minimum gap in milliseconds before the next row may be revealed. For example, if step 1 is
     * reported 400 ms after step 0 started, its reveal is posted to run 1100 ms later.
     */
    private static final long MINIMUM_TIME = 1500;
    /**
     * Wall-clock time in milliseconds before which the next reveal is deferred; set in
     * setUpPreparationAnimation and again at the start of every startPrepareAnimation call.
     */
    private long mEndTime = 0;

    private SharedPreferences.Editor mEditor;
    private PurchaseFragment mStorePopUpFragment;
    /**
     * Static, so it is shared by all instances; onResume maps it to an enter and exit animation
     * pair, with RIGHT_TO_LEFT as the default.
     */
    public static SlideStyle slideStyle = SlideStyle.RIGHT_TO_LEFT;

    /**
     * Each value selects one pair of transition animations in the switch in onResume.
     */
    public enum SlideStyle {
        TOP_TO_BOTTOM, LEFT_TO_RIGHT, RIGHT_TO_LEFT, PUSH_DOWN
    }


    /**
     * Handles a second, delayed step-3 reveal posted by startThemeLayoutAnimation; cleanActivity
     * removes it if it is still pending.
     */
    private Handler mThemeHandler;
    private Runnable mThemeRunnable;
    /**
     * Handles a deferred reveal posted by checkNextUpdate; the runnable clears the handler once it
     * has run.
     */
    private Handler mNextCheckHandler;
    private Runnable mNextCheckRunnable;
    /**
     * Highest preparation step known to be finished. onProgress sets it, checkNextUpdate raises it
     * to 3 or 4 once the theme folder exists or the music is downloaded, and resetAnimationLayout
     * sets it back to 0.
     */
    private int mProgressUpdate = 0;
    /**
     * Index of the next row to reveal, equal to the last revealed step plus one. It runs from 0 to
     * 5, and 5 means all rows are shown.
     */
    private int mUpdatedUIValue = 0;

    /**
     * Overlay that covers the rows while preparation runs. Its clicks reach onClick, which has no
     * case for it, so taps are swallowed rather than reaching the rows underneath.
     */
    private FrameLayout mPreparationBlockLayout;
    private ImageView mAspectRatioCheck;
    private ImageView mMovieLengthCheck;
    private ImageView mThemeCheck;
    private ImageView mSoundtrackCheck;
    private ImageView mMediaCheck;

    private ImageView mAdvancedSlideshowCheck;

    private ProgressBar mMediaProgressBar;
    private ProgressBar mAspectRatioProgressBar;
    private ProgressBar mMovieLengthProgressBar;
    private ProgressBar mThemeProgressBar;
    private ProgressBar mSoundtrackProgressBar;

    private TextView mTrialDaysText;
    private TextView mTrialDays;
    /**
     * Comes from the movie length dialog, not the activity layout, so it is set only once
     * showMovieLengthPopup has run.
     */
    private TextView mMovieDuration;
    private TextView mThemeTitle;
    private TextView mMediaText;
    private TextView mAspectRatioText;
    private TextView mAspectRatio;
    private TextView mMovieLengthValue;
    private TextView mMovieLengthText;
    private View mMovieLengthImage;
    private TextView mThemeText;
    private TextView mSoundtrackText;
    private TextView mSoundtrackTitle;
    private TextView mMediaCount;
    private ImageView mMediaImageView;
    private ImageView mAddTitleBackgroundImage;
    private ImageView mThemeMusicImage;

    /**
     * Like mMarker, this comes from the movie length dialog; it is null until the popup is first
     * shown and replaced each time the popup is built again.
     */
    private DotsSeekbar mMovieLengthSeekbar;
    private RelativeLayout mRootLayout;
    private RelativeLayout mProgressLayout;
    private TextView mSoundtrackInitials;
    private ConstraintLayout mMusicLayout;
    private ConstraintLayout mAspectRatioLayout;
    private TextView mAdvancedSlideshowBadge;
    private ConstraintLayout mAdvancedSlideshowLayout;
    private LinearLayout mDurationLayout;

    private Button mMakeMovieButton;

    /**
     * Last bitmap taken from ThumbnailManager. onMoviePrepared first stores the theme thumbnail
     * here and then overwrites it with the soundtrack thumbnail when a theme soundtrack exists.
     */
    private Bitmap mThemeBitmap;
    private EditText mMovieTitle;
    private FrameLayout mKeyboardOverlay;
    private ConstraintLayout mMediaLayout;
    private FrameLayout mAddTitleLayout;
    private ConstraintLayout mThemeLayout;
    private ConstraintLayout mMovieLengthLayout;
    private ImageView mThemeImageView;

    private SlideshowProTrialFragment mTrialFragment;
    /**
     * Ripple on the row currently being prepared; each step stops the previous ripple before
     * starting the one on the next row.
     */
    private RippleAnimation mRippleAnimator;

    /**
     * Holds whichever popup was built last, the aspect ratio or the movie length dialog; each show
     * method replaces it.
     */
    private Dialog mDialog;
    /**
     * Radio group inside the aspect ratio popup. aspectRatio, loadSelectedAspectRatio and
     * saveSelectedAspectRatio read it, so it must come from a popup that has already been built.
     */
    private RadioGroup mAspectRatioGroup;

    /**
     * Horizontal bounds for the movie length marker, computed after the dialog seekbar is laid
     * out; the touch handler and updateMovieLengthValue place the marker only strictly between
     * them.
     */
    private int mDragMinX;
    private int mDragMaxX;
    private int mDialogWidth;

    /**
     * Display label of the chosen aspect ratio. It is compared with radio button texts and with
     * AspectRatioLabels.toDisplayLabel of each dimension title.
     */
    private String mSelectedAspectString;
    /**
     * Title of the chosen duration. It is null until onMoviePrepared or the popup picks one, and
     * it is matched against getDurations()[i].mTitle wherever a duration is looked up.
     */
    private String mSelectedMovieLengthString;
    private SharedPreferences mSharedPreferences;
    /**
     * The reveal animators are kept in fields so that cleanActivity can cancel them and detach
     * their listeners.
     */
    private ObjectAnimator movieLengthAnimator;
    private ObjectAnimator themeTextAnimator;
    private ObjectAnimator mediaTextAnimator;
    private ObjectAnimator soundTrackAnimator;
    private ObjectAnimator animator;

    /**
     * Flags shared by the listeners, callbacks and lifecycle methods; a new instance is created in
     * each onCreate.
     */
    private SummaryScreenFlags summaryScreenFlags;

    private ImageView mMarker;
    /**
     * Duration titles in task order; the seekbar progress (0 to 2) indexes it directly.
     */
    private String[] mMovieDurationArray;

    /**
     * Resting y of the row labels, measured from the media label after the first layout;
     * resetAnimationLayout moves every label back to it.
     */
    private int mCenterY = 0;
    private ThumbnailManager mThumbnailManager;
    /**
     * Identifier of the service's movie theme; it also names the theme's resource folder under
     * Utils.slideshowResourcesDir.
     */
    private String mTheme;
    /**
     * Recreated on each preparation. Many methods read its dimensions and durations, so most of
     * them can run only after prepareMovie has created it.
     */
    private MoviePrepareTask mPrepareMovieTask;

    /**
     * Theme music reported by the service. It is null when getThemeMusic returns null or setUpData
     * hits a NullPointerException, and the download and thumbnail code branches on that.
     */
    private VZThemeMusic mThemeSoundtrack;
    private ResourceDownloadTask mDownloadTask;
    private MovieShuffleTask mShuffleMovieTask;
    /**
     * Posted by onMovieShuffled to end the shuffle feedback after 2 seconds; onDestroy removes the
     * pending runnable.
     */
    private Handler mShuffleHandler;
    private Runnable mRunnable;
    /**
     * Singleton theme resource downloader; cleanActivity detaches this activity's listener from
     * it.
     */
    private ResourceDownloader mResourcesDownload;
    /**
     * Handles a deferred reveal posted by onProgress when a step arrives before mEndTime.
     */
    private Handler mAnimationHandler;
    private Runnable mAnimationRunnable;

    /**
     * Bound service. It is null before onServiceConnected and after onServiceDisconnected, and
     * many calls on it are wrapped in NullPointerException catches, so that a missing service
     * skips the step.
     */
    private VZMovieMakerService mService;

    /**
     * Must run before updateRemainingTrialDays, which sets the visibility of these checkmark and
     * trial-day views.
     */
    private void setupCheckedImages() {
        mMediaCheck = findViewById(R.id.media_checkmark);
        mAspectRatioCheck = findViewById(R.id.aspect_ratio_checkmark);
        mMovieLengthCheck = findViewById(R.id.movie_length_checkmark);
        mThemeCheck = findViewById(R.id.theme_checkmark);
        mSoundtrackCheck = findViewById(R.id.soundtrack_checkmark);
        mAdvancedSlideshowCheck = findViewById(R.id.slideshow_pro_checkmark);
        mTrialDaysText = findViewById(R.id.days_left);
        mTrialDaysText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mTrialDays = findViewById(R.id.number);
        mTrialDays.setTypeface(DZDazzleApplication.getLibraryTypeface());
    }

    /**
     * Returns the text after the last dot. Example: "clip.MP4" gives "MP4"; with no dot,
     * lastIndexOf returns -1, so the whole name is returned.
     */
    public static String getFileExt(String fileName) {
        return fileName.substring((fileName.lastIndexOf(".") + 1), fileName.length());
    }

    /**
     * Runs from onCreate before the service connects, so mThemeBitmap is still null here and both
     * theme images get color placeholders.
     */
    private void setupViews() {
        setupCheckedImages();
        // mEditor is kept for saveSelectedAspectRatio, which writes the checked button id through
        // it.
        mSharedPreferences = Utils.getVizmatoPrefs(getApplicationContext());
        mEditor = mSharedPreferences.edit();

        mPreparationBlockLayout = findViewById(R.id.preparation_layout_overlay);
        mPreparationBlockLayout.setOnClickListener(this);

        mMediaProgressBar = findViewById(R.id.media_layout_progress_bar);
        mAspectRatioProgressBar = findViewById(R.id.aspect_ratio_layout_progress_bar);
        mMovieLengthProgressBar = findViewById(R.id.movie_length_layout_progress_bar);
        mThemeProgressBar = findViewById(R.id.theme_layout_progress_bar);
        mSoundtrackProgressBar = findViewById(R.id.soundtrack_layout_progress_bar);

        Toolbar toolbar = findViewById(R.id.toolbar_slideshow_movie);
        TextView toolbarTitle = findViewById(R.id.toolbar_movie_text);
        mRootLayout = findViewById(R.id.my_movie_rootlayout);
        mProgressLayout = findViewById(R.id.progress_layout);
        mProgressLayout.setOnClickListener(this);
        mAspectRatio = findViewById(R.id.aspect_ratio_value);
        mAspectRatio.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mMovieLengthValue = findViewById(R.id.movie_length_description);
        mMovieLengthValue.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mMakeMovieButton = findViewById(R.id.btnMakeMovie);
        mThemeImageView = findViewById(R.id.theme_imageview);
        // On first creation no thumbnail has been loaded yet, so the theme image shows a solid
        // color until onMoviePrepared sets a bitmap.
        if (mThemeBitmap == null) {
            mThemeImageView.setImageResource(R.color.no_theme_color);
        } else {
            mThemeImageView.setImageBitmap(mThemeBitmap);
        }

        mThemeTitle = findViewById(R.id.theme_title);
        mThemeTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mMediaText = findViewById(R.id.media_text);
        mMediaText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mAspectRatioText = findViewById(R.id.aspect_ratio);
        mAspectRatioText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mMovieLengthText = findViewById(R.id.movie_length);
        mMovieLengthText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mThemeText = findViewById(R.id.theme_text);
        mThemeText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mSoundtrackText = findViewById(R.id.soundtrack_text);
        mSoundtrackText.setTypeface(DZDazzleApplication.getLibraryTypeface());
        TextView approx = findViewById(R.id.approx);
        approx.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mMediaCount = findViewById(R.id.media_count);
        mMediaCount.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mSoundtrackTitle = findViewById(R.id.soundtrack_title);
        mSoundtrackTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());
        // TextView input filters also apply to setText, so soundtrack titles set in
        // onMoviePrepared are cut to 50 characters.
        mSoundtrackTitle.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        mThemeMusicImage = findViewById(R.id.soundtrack_album_art);
        if (mThemeBitmap == null) {
            mThemeMusicImage.setImageResource(R.color.slideshow_make_movie_circle_bg);
        } else {
            mThemeMusicImage.setImageBitmap(mThemeBitmap);
        }


        mAdvancedSlideshowBadge = findViewById(R.id.pro_text);
        mMediaImageView = findViewById(R.id.media_imageview);
        mAddTitleBackgroundImage = findViewById(R.id.add_title_imageview);
        mSoundtrackInitials = findViewById(R.id.soundtrack_title_initials);
        // Uses the first selected media as the thumbnail for both the media row and the add-title
        // background.
        setMediaThumbnail();
        mMovieTitle = findViewById(R.id.editText);
        mMovieTitle.setCursorVisible(true);
        mKeyboardOverlay = findViewById(R.id.keyboard_overlay);
        mKeyboardOverlay.setOnClickListener(this);
        mAddTitleLayout = findViewById(R.id.add_title_layout);
        mMediaLayout = findViewById(R.id.media_layout);
        mMediaLayout.setOnClickListener(this);
        mThemeLayout = findViewById(R.id.theme_layout);
        mThemeLayout.setOnClickListener(this);
        mMusicLayout = findViewById(R.id.soundtrack_layout);
        mMusicLayout.setOnClickListener(this);
        mAspectRatioLayout = findViewById(R.id.aspect_ratio_layout);
        mAspectRatioLayout.setOnClickListener(this);
        mMovieLengthLayout = findViewById(R.id.movie_length_layout);
        mMovieLengthLayout.setOnClickListener(this);
        mMovieLengthImage = findViewById(R.id.movie_length_image);
        mAdvancedSlideshowLayout = findViewById(R.id.slideshow_pro_layout);
        mAdvancedSlideshowLayout.setOnClickListener(this);
        mDurationLayout = findViewById(R.id.duration_holder);
        // Stays hidden until the movie length step fades it in through startAlphaAnimation.
        mDurationLayout.setVisibility(View.GONE);
        mMovieTitle.setTypeface(DZDazzleApplication.getAppTypeface());
        mMakeMovieButton.setOnClickListener(this);

        toolbar.setNavigationIcon(R.drawable.back_button);
        // Auto-mirroring flips the back arrow in right-to-left layouts.
        if (toolbar.getNavigationIcon() != null) {
            toolbar.getNavigationIcon().setAutoMirrored(true);
        }
        toolbarTitle.setText(R.string.my_movie_text);
        toolbarTitle.setTypeface(DZDazzleApplication.getLibraryTypeface());

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackButton();
            }
        });

        // Enter hides the keyboard and overlay. Back, on key down, either closes the keyboard
        // state or acts as the toolbar back button. Returning true consumes both keys, and all
        // other keys pass through.
        mMovieTitle.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager in = (InputMethodManager) getSystemService(DZMakeMovieActivity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    mKeyboardOverlay.setVisibility(View.INVISIBLE);
                    mMovieTitle.setCursorVisible(false);
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    // When the keyboard is up, Back only closes the keyboard state and does not
                    // leave the screen.
                    if (summaryScreenFlags.isKeyboardOpen) {
                        onKeyboardClosed();
                    } else {
                        handleBackButton();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Each change sends the whole title text to the service through setAspectRatio; a
        // NullPointerException from an unbound service is caught and the change is not sent.
        mMovieTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    mService.setAspectRatio(mMovieTitle.getText().toString());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Detects the soft keyboard by comparing the visible window frame with the root view
        // height on every layout pass.
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {

                mRootLayout.getWindowVisibleDisplayFrame(rect);
                int screenHeight = mRootLayout.getRootView().getHeight();
                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keyboardHeight = screenHeight - rect.bottom;
                // A gap larger than 15% of the root height counts as a keyboard. Example: on a
                // 2000 px root, a bottom of 1200 gives an 800 px gap, which is over 300, so it
                // counts as open; a 100 px navigation bar stays below the threshold.
                if (keyboardHeight > screenHeight * 0.15) {
                    // Checking the flag first makes onKeyboardOpened run once per opening instead
                    // of on every layout pass.
                    if (!summaryScreenFlags.isKeyboardOpen) {
                        summaryScreenFlags.isKeyboardOpen = true;
                        DZMakeMovieActivity.this.onKeyboardOpened();
                    }
                } else {
                    if (summaryScreenFlags.isKeyboardOpen) {
                        DZMakeMovieActivity.this.onKeyboardClosed();
                    }
                }
            }
        });
    }

    /**
     * Maps the selected title to seekbar positions 0, 1 or 2 and places the marker. Any title
     * other than short or medium is treated as long, and a null selection changes nothing. It is
     * called from the posted runnable so that the drag bounds are already measured.
     */
    private void loadSelectedMovieLength() {
        if (mSelectedMovieLengthString != null) {
            if (mSelectedMovieLengthString.equalsIgnoreCase(getString(R.string.movie_length_short))) {
                mMovieLengthSeekbar.setProgress(0);
                mMarker.setX(mDragMinX);
            } else if (mSelectedMovieLengthString.equalsIgnoreCase(getString(R.string.movie_length_medium))) {
                mMovieLengthSeekbar.setProgress(1);
                // The middle position is half the seekbar width minus 20 px, the same formula the
                // touch handler uses.
                mMarker.setX((mMovieLengthSeekbar.getWidth() / 2.0f - 20));
            } else {
                mMovieLengthSeekbar.setProgress(2);
                mMarker.setX(mDragMaxX);
            }
        }
    }

    /**
     * Checks the radio button whose text equals the stored label and colors it pink. It is called
     * before the change listener is attached, so checking here does not start a new preparation.
     */
    private void loadSelectedAspectRatio() {
        String selectedAspect = mSelectedAspectString;
        for (int i = 0; i < mAspectRatioGroup.getChildCount(); i++) {
            View child = mAspectRatioGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton aRadioButton = (RadioButton) child;
                if (aRadioButton.getText().equals(selectedAspect)) {
                    mAspectRatioGroup.check(child.getId());
                    aRadioButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_accent_pink, null));
                }
            }
        }
    }

    /**
     * Builds the media summary, using singular words for a count of 1. Example: 2 videos lasting
     * 125 s plus 3 photos formats the duration as "02:05" and uses photos_videos_string.
     */
    private String getMediaCount() {
        String photosText = getString(R.string.photos);
        String videosText = getString(R.string.videos);
        int videos = mPrepareMovieTask.getMediaInfo().getVideoCount();
        int photos = mPrepareMovieTask.getMediaInfo().getPhotoCount();

        if (videos == 1) {
            videosText = getString(R.string.video);
        }

        if (photos == 1) {
            photosText = getString(R.string.photo);
        }

        // The video duration is treated as seconds and split into whole minutes and the remaining
        // seconds.
        long duration = mPrepareMovieTask.getMediaInfo().getVideoDuration();
        long minutes = duration / 60;    //total minutes
        long seconds = duration - (minutes * 60);    //remaining seconds
        // The no-video case is checked first, so a selection with no photos and no videos still
        // uses photos_string with a count of 0.
        if (videos == 0) {
            return String.format(getResources().getString(R.string.photos_string), photos, photosText);
        } else if (photos == 0) {
            return String.format(getResources().getString(R.string.videos_string), videos, videosText, String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds));
        } else {
            return String.format(getResources().getString(R.string.photos_videos_string), videos, videosText, String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds), photos, photosText);
        }
    }

    /**
     * Reads the saved button id, defaulting to the group's first child, and returns that button's
     * label; the stored value is a view id from the popup layout.
     */
    private String aspectRatio() {

        int selectedRadioButtonID = mSharedPreferences.getInt("checked_aspect_ratio", mAspectRatioGroup.getChildAt(0).getId());
        RadioButton mSelectedRadioButton = mAspectRatioGroup.findViewById(selectedRadioButtonID);
        return mSelectedRadioButton.getText().toString();
    }

    /**
     * An empty selection or a null bitmap leaves both images as they were.
     */
    private void setMediaThumbnail() {
        if (DZDazzleApplication.getSelectedMedias().size() > 0) {
            Bitmap mediaBitmap = getMediaThumbnail(DZDazzleApplication.getSelectedMedias().get(0));
            if (mediaBitmap != null) {
                mMediaImageView.setImageBitmap(mediaBitmap);
                mAddTitleBackgroundImage.setImageBitmap(mediaBitmap);
            }
        }
    }

    /**
     * Colors the chosen button, stores its label and persists its id. apply writes asynchronously,
     * and aspectRatio reads the id back from the same preferences.
     */
    private void saveSelectedAspectRatio(int AspectRatioID) {
        RadioButton selectedRadioButton = mAspectRatioGroup.findViewById(AspectRatioID);
        selectedRadioButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_accent_pink, null));
        mSelectedAspectString = selectedRadioButton.getText().toString();
        mEditor.putInt("checked_aspect_ratio", AspectRatioID);
        mEditor.apply();
    }

    /**
     * Only positions 0 to 2 change the selection; any other value leaves
     * mSelectedMovieLengthString as it was.
     */
    private void saveSelectedMovieLength(int movieLengthPos) {
        switch (movieLengthPos) {
            case 0:
                mSelectedMovieLengthString = getString(R.string.movie_length_short);
                break;
            case 1:
                mSelectedMovieLengthString = getString(R.string.movie_length_medium);
                break;
            case 2:
                mSelectedMovieLengthString = getString(R.string.movie_length_long);
                break;
        }
    }

    /**
     * With no selection yet, it takes the title of the duration whose identifier equals the task's
     * current duration; an existing selection is kept. It returns null if nothing matches.
     */
    private String movieLengthString() {

        int size = mPrepareMovieTask.getDurations().length;
        for (int i = 0; i < size; i++) {
            if (mSelectedMovieLengthString == null) {
                if (mPrepareMovieTask.getDurations()[i].mIdentifier.equals(mPrepareMovieTask.getDuration())) {
                    mSelectedMovieLengthString = mPrepareMovieTask.getDurations()[i].mTitle;
                }
            } else {
                if (mPrepareMovieTask.getDurations()[i].mTitle.equals(mSelectedMovieLengthString)) {
                    mSelectedMovieLengthString = mPrepareMovieTask.getDurations()[i].mTitle;
                }
            }
        }
        return mSelectedMovieLengthString;
    }

    /**
     * Finds the duration whose title matches, ignoring case, and shows its formatted length in
     * both the dialog and the row. Any exception, such as a null selection or a missing task, is
     * swallowed and nothing changes.
     */
    private void setMovieDuration(String mSelectedDuration) {
        try {
            int size = mPrepareMovieTask.getDurations().length;
            for (int i = 0; i < size; i++) {
                if (mSelectedDuration.equalsIgnoreCase(mMovieDurationArray[i])) {
                    String movieDuration = movieDuration(mPrepareMovieTask.getDurations()[i].mDuration);
                    mMovieDuration.setText(movieDuration);
                    mMovieLengthValue.setText(movieDuration);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Truncates to whole seconds, rounds the remainder with roundUp, and carries 60 seconds into
     * the minutes. Example: 118.7 gives 1 min 58 s, which rounds to 60, so the result is "02:00";
     * 61 gives "01:05".
     */
    private String movieDuration(double duration) {
        int minutes = (int) duration / 60;
        double second = (int) duration - (minutes * 60);

        long seconds = roundUp((int) second);
        if (seconds == 60) {
            minutes += 1;
            seconds = 0;
        }
        return String.format(Locale.getDefault(), "%1$02d:%2$02d", minutes, seconds);
    }

    // rounds up to the next multiple of 5
    private long roundUp(int seconds) {
        // Example: 0 stays 0, 1 becomes 5, 5 stays 5 and 6 becomes 10, because of integer
        // division.
        return ((seconds + 4) / 5) * 5;
    }

    /**
     * Asks the running preparation to cancel before opening the theme picker in selector mode; a
     * RESULT_OK result comes back through onActivityResult to refresh.
     */
    private void showThemes() {
        try {
            mPrepareMovieTask.requestCancel();
            final Intent intent = new Intent(this, DZThemesActivity.class);
            intent.putExtra("key_is_selector", true);
            startActivityForResult(intent, REQUEST_CODE_THEME_SELECTOR);
            overridePendingTransition(R.anim.activity_bottom_up, R.anim.do_not_move);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Works like showThemes but for the music picker; the "slide" extra is sent as false.
     */
    private void showMusic() {
        try {
            mPrepareMovieTask.requestCancel();
            final Intent intent = new Intent(this, DZSlideshowMusicSelectionActivity.class);
            intent.putExtra("key_is_selector", true);
            intent.putExtra("slide", false);
            startActivityForResult(intent, REQUEST_CODE_MUSIC_ELECTOR);
            overridePendingTransition(R.anim.activity_bottom_up, R.anim.do_not_move);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * If the service is missing, the path stays null and the movie screen is still started with a
     * null extra.
     */
    private void showMovie() {
        String outputFile = null;
        try {
            outputFile = mService.getOutputFilePath();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        final Intent intent = new Intent(this, DZSlideshowMovieActivity.class);
        intent.putExtra("key_movie_path", outputFile);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * The slide direction is reversed for Arabic locales, matching the back transition used in
     * onPrepareCanceled.
     */
    private void showProgress() {
        final Intent intent = new Intent(this, SlideshowProgressActivity.class);
        startActivity(intent);
        if (!Utils.isArabicLocale()) {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        } else {
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        }
    }

    /**
     * Shows the blocking overlay, cancels preparation and releases the movie in the service before
     * opening the library. onActivityResult refreshes on return whatever the result code.
     */
    private void showLibrary() {
        mPreparationBlockLayout.setOnClickListener(this);
        mPreparationBlockLayout.setVisibility(View.VISIBLE);
        mPrepareMovieTask.requestCancel();
        new MovieReleaseTask().start(mService);
        // The library count is the service summary's video count plus its photo count.
        DZDazzleApplication.setLibraryCount(mService.getSummary().videoCount + mService.getSummary().photoCount);
        final Intent intent = new Intent(this, VizmatoLibrary.class);
        intent.putExtra("update_movie", true);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra("is_slideshow", true);
        intent.putExtra("save_selections", true);
        DZDazzleApplication.setLibraryStatus(false);
        startActivityForResult(intent, REQUEST_CODE_LIBRARY, ActivityOptionsCompat.makeCustomAnimation(this, R.anim.activity_bottom_up, R.anim.activity_bottom_down).toBundle());
    }


    /**
     * Collects the title, the aspect identifier and the duration identifier into a
     * MovieSettingsApplier and applies them all to the service in one call.
     */
    private void updateParameters() {
        try {

            final MovieSettingsApplier applier = new MovieSettingsApplier();

            final String title = mMovieTitle.getText().toString();
            try {
                applier.setTitle(title);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            final String aspect = getAspectRatioId();
            applier.setSubtitle(aspect);

            // The duration is matched by title; if no title matches, no value is passed to
            // setCredits.
            int size = mPrepareMovieTask.getDurations().length;
            for (int i = 0; i < size; i++) {
                if (mPrepareMovieTask.getDurations()[i].mTitle.equals(mSelectedMovieLengthString)) {
                    applier.setCredits(mPrepareMovieTask.getDurations()[i].mIdentifier);
                }
            }

            applier.applyTo(mService);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }


    /**
     * Requests a 1/3 scale decode, which BitmapFactory may round to a power of two, then rotates
     * the bitmap by its EXIF orientation. A failed decode ends in the NullPointerException catch
     * and returns null.
     */
    private Bitmap getImageBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 3;
        final Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        String orientation = null;
        try {
            ExifInterface ei = new ExifInterface(path);
            // A missing file or unreadable EXIF leaves the orientation null, which is treated as
            // normal.
            orientation = (ei.getAttribute("Orientation"));
        } catch (IOException e) {

        }
        int orientation_value = ExifInterface.ORIENTATION_NORMAL;
        if (orientation != null) {
            orientation_value = Integer.parseInt(orientation);
        }
        try {
            Matrix matrix = new Matrix();
            int rotationAngle = 0;
            // Only the 90, 180 and 270 degree tags rotate; mirrored orientations keep an angle of
            // 0.
            if (orientation_value == ExifInterface.ORIENTATION_ROTATE_90)
                rotationAngle = 90;
            if (orientation_value == ExifInterface.ORIENTATION_ROTATE_180)
                rotationAngle = 180;
            if (orientation_value == ExifInterface.ORIENTATION_ROTATE_270)
                rotationAngle = 270;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            matrix.postRotate(rotationAngle);
            // Copies the full bitmap through the rotation matrix with filtering turned on.
            final Bitmap resized_bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

            return resized_bitmap;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * jpg, png and jpeg, in any case, are decoded as images; any other extension produces a video
     * thumbnail of the first selected media.
     */
    private Bitmap getMediaThumbnail(String sourcefile) {
        String extension = getFileExt(sourcefile);

        if (extension.equalsIgnoreCase("jpg") ||
                extension.equalsIgnoreCase("png") ||
                extension.equalsIgnoreCase("jpeg")) {
            return getImageBitmap(sourcefile);
        } else {
            return ThumbnailUtils.createVideoThumbnail(DZDazzleApplication.getSelectedMedias().get(0), MediaStore.Images.Thumbnails.MINI_KIND);
        }
    }

    /**
     * In add mode, a tap on the media row reaches onClick and opens the library.
     */
    private void setAddMode() {
        mMediaText.setText(R.string.media_text);
        mMediaText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.color_black, null));
        mMovieTitle.setCursorVisible(true);
        mMediaLayout.setOnClickListener(this);
    }

    /**
     * In shuffle mode, the media row gets its own listener in place of onClick.
     */
    private void setShuffleMode() {
        mMediaText.setText(R.string.shuffle_text);
        mMediaText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.shuffle_text_color, null));
        mMovieTitle.setCursorVisible(true);
        mMediaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns music off and disables the make-movie button while shuffling;
                // onMovieShuffled or onShuffleFailed enables the button again.
                mService.setMusicEnabled(false);
                mMakeMovieButton.setEnabled(false);
                mShuffleMovieTask = new MovieShuffleTask();
                mShuffleMovieTask.setListener(DZMakeMovieActivity.this);
                mShuffleMovieTask.start(mService);
            }
        });
    }

    /**
     * Brings the title layout to the front and shows the overlay, so that a tap outside the title
     * hides the keyboard through onClick.
     */
    private void onKeyboardOpened() {
        summaryScreenFlags.isKeyboardOpen = true;
        mAddTitleLayout.bringToFront();
        mKeyboardOverlay.setVisibility(View.VISIBLE);
        mMovieTitle.setCursorVisible(true);
    }

    /**
     * Sets titlePrompted so that the make-movie button no longer asks for a title in this session.
     */
    private void onKeyboardClosed() {
        summaryScreenFlags.isKeyboardOpen = false;
        summaryScreenFlags.titlePrompted = true;
        mKeyboardOverlay.setVisibility(View.INVISIBLE);
        mMovieTitle.setCursorVisible(false);
        // The title is stored on every close, so a later preparation restores the latest edit.
        mSharedPreferences.edit().putString(Utils.introTitleKey, mMovieTitle.getText().toString()).apply();
        if (!mMovieTitle.getText().toString().equals("")) {
            // The analytics event is sent only on the first non-empty close of this activity
            // instance.
            if (!summaryScreenFlags.titleEventLogged) {
                summaryScreenFlags.titleEventLogged = true;
                // Any null in the service, summary or theme chain ends in the catch, and because
                // titleEventLogged is already set, the event is not tried again.
                try {
                    String audioEvent;
                    if (mService.getThemeMusic() != null) {
                        audioEvent = "Viztunes";
                    } else {
                        audioEvent = "My Music";
                    }
                    Analytics.from(DZMakeMovieActivity.this)
                            .logDeviceModel(audioEvent, mService.getSummary().musicTitle, mService.getSummary().musicArtist, mService.getSummary().videoCount + mService.getSummary().photoCount, mService.getSummary().videoCount, mService.getSummary().photoCount, (int) mService.getSummary().videoDuration, mService.getMovieTheme().getTitle());
                } catch (NullPointerException e) {

                }

            }

        }
    }

    /**
     * Alert Constructors
     */

    private void showAspectRatioPopup() {
        // Builds a centered, untitled popup with a transparent background that closes on an
        // outside tap.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(wmlp);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.aspect_ratio_popup);
        mDialog.setCancelable(true);

        // Each dimension title is converted to its display label, and these labels are the strings
        // compared throughout the aspect code.
        CharSequence[] dimensions = new CharSequence[mPrepareMovieTask.getDimensions().length];
        for (int i = 0; i < dimensions.length; i++) {
            dimensions[i] = mPrepareMovieTask.getDimensions()[i].mTitle;
            dimensions[i] = AspectRatioLabels.toDisplayLabel(mPrepareMovieTask.getDimensions()[i].mTitle);
        }
        mAspectRatioGroup = mDialog.findViewById(R.id.aspect_ratio_group);

        int size = mAspectRatioGroup.getChildCount();
        for (int i = 0; i < size; i++) {
            View view = mAspectRatioGroup.getChildAt(i);
            if (view instanceof RadioButton) {
                RadioButton button = (RadioButton) view;
                // Labels are assigned by child position, so child i shows dimension i.
                button.setText(dimensions[i]);
                button.setTypeface(DZDazzleApplication.getLibraryTypeface());
                button.setTextColor(ResourcesCompat.getColor(getResources(), R.color.app_color_gray, null));
            }
        }
        loadSelectedAspectRatio();

        mAspectRatioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A pick saves the choice, closes the popup, resizes the label, sends the
                // identifier to the service, blocks the rows and prepares again with both reset
                // flags set.
                saveSelectedAspectRatio(checkedId);
                mDialog.dismiss();
                try {
                    changeAspect();
                    // The aspect identifier is passed to the service through setTitle.
                    mService.setTitle(getAspectRatioId());
                    mAspectRatio.setText(aspectRatio());
                    mMakeMovieButton.setEnabled(false);
                    // shouldPrepare must be true here, or the runnable posted by prepareMovie
                    // returns without starting a task.
                    summaryScreenFlags.shouldPrepare = true;
                    resetAnimationLayout();
                    prepareMovie(true, true);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });

        final TextView mAspectRatioHeader = mDialog.findViewById(R.id.header);
        mAspectRatioHeader.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mDialog.show();
    }

    /**
     * For "4:3" or AspectRatioLabels label 0, the box uses width wd and height ht; every other
     * label, including null, swaps the two dimensions.
     */
    private void changeAspect() {
        final ViewGroup.MarginLayoutParams parms = (ConstraintLayout.LayoutParams) mAspectRatio.getLayoutParams();

        if (mSelectedAspectString != null && (mSelectedAspectString.equalsIgnoreCase("4:3") ||
                mSelectedAspectString.equalsIgnoreCase(AspectRatioLabels.getLabel(0)))) {
            parms.width = this.getResources().getDimensionPixelSize(R.dimen.slideshow_aspect_bg_wd);
            parms.height = this.getResources().getDimensionPixelSize(R.dimen.slideshow_aspect_bg_ht);
        } else {
            parms.width = this.getResources().getDimensionPixelSize(R.dimen.slideshow_aspect_bg_ht);
            parms.height = this.getResources().getDimensionPixelSize(R.dimen.slideshow_aspect_bg_wd);
        }
        mAspectRatio.setLayoutParams(parms);
    }

    /**
     * Maps the display label back to the dimension identifier, returning null when no label
     * matches.
     */
    private String getAspectRatioId() {
        int size = mPrepareMovieTask.getDimensions().length;
        for (int i = 0; i < size; i++) {
            if (AspectRatioLabels.toDisplayLabel(mPrepareMovieTask.getDimensions()[i].mTitle).equals(mSelectedAspectString)) {
                return mPrepareMovieTask.getDimensions()[i].mIdentifier;
            }
        }
        return null;
    }

    /**
     * Builds the movie length dialog, whose marker and seekbar drive the selection and write back
     * into the row.
     */
    private void showMovieLengthPopup() {
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams wmlp = mDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        mDialog.getWindow().setAttributes(wmlp);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setContentView(R.layout.movie_length_popup2);
        mDialog.setCancelable(true);

        // Closing the dialog copies the selected length into the row's value text.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setMovieDuration(mSelectedMovieLengthString);
            }
        });

        mMovieDuration = mDialog.findViewById(R.id.duration);
        mMovieDuration.setTypeface(DZDazzleApplication.getLibraryTypeface());

        mMarker = mDialog.findViewById(R.id.marker);
        mMovieLengthSeekbar = mDialog.findViewById(R.id.movie_length_seekbar);
        mMovieLengthSeekbar.setOnSeekBarChangeListener(seekBarListener);
        // The width is known only after layout, so the bounds are measured in a posted runnable.
        // Example: x 60, width 600 and padding 20 give a minimum of 47 and a maximum of 620.
        mMovieLengthSeekbar.post(new Runnable() {
            @Override
            public void run() {
                mDialogWidth = mMovieLengthSeekbar.getWidth();
                mDragMinX = (int) mMovieLengthSeekbar.getX() - 13;
                mDragMaxX = (int) ((mMovieLengthSeekbar.getX() + mDialogWidth) - (mMovieLengthSeekbar.getPaddingStart() * 2));
                loadSelectedMovieLength();
            }
        });

        // Maps the raw touch x to positions 0 to 2 by truncating (x + half the marker) / width ×
        // 2. Example: with width 600 and marker 40, x 100 gives 0, x 320 gives 1, and x 600 gives
        // 2.
        mMarker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                final int action = ev.getAction();
                if (action == MotionEvent.ACTION_MOVE) {
                    float X = ev.getRawX();
                    if (X > mDragMinX && X < mDragMaxX) {
                        int currentProgress = (int) ((X + mMarker.getWidth() / 2.0) / mDialogWidth * 2.0);
                        if (currentProgress == 0) {
                            mMarker.setX(mDragMinX);
                        } else if (currentProgress == 1) {
                            mMarker.setX((mMovieLengthSeekbar.getWidth() / 2 - 20));
                        } else {
                            mMarker.setX(mDragMaxX);
                        }
                        // setProgress fires onProgressChanged, which updates the selected title
                        // and the duration text.
                        mMovieLengthSeekbar.setProgress(currentProgress);
                    }

                }
                // Returning true consumes every touch on the marker, not just moves.
                return true;
            }
        });

        // Any failure, for example no task yet, leaves the previous array in place.
        try {
            int durations = mPrepareMovieTask.getDurations().length;
            mMovieDurationArray = new String[durations];
            for (int i = 0; i < durations; i++) {
                mMovieDurationArray[i] = mPrepareMovieTask.getDurations()[i].mTitle;
            }
        } catch (Exception e) {

        }

        // Makes sure a selection exists before the length is shown, so the dialog opens with a
        // value.
        mSelectedMovieLengthString = movieLengthString();
        setMovieDuration(mSelectedMovieLengthString);

        final TextView mMovieLengthHeader = mDialog.findViewById(R.id.header);
        mMovieLengthHeader.setTypeface(DZDazzleApplication.getLibraryTypeface());
        mDialog.show();
    }

    /**
     * Fades the view in over 100 ms. The shared animator field keeps only the latest fade, which
     * is the one cleanActivity cancels.
     */
    private void startAlphaAnimation(View view, Animator.AnimatorListener listener) {

        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        animator = ObjectAnimator.ofFloat(view, "alpha", 1f);
        animator.addListener(listener);
        animator.setDuration(100);
        animator.start();
    }

    /**
     * Reveals row `updater` (0 to 4): it swaps progress bars, slides the label onto its image,
     * fades in the detail, shows the checkmark and the next row, and moves the ripple. mEndTime is
     * pushed 1500 ms ahead first, so the checkNextUpdate call at the end in practice posts the
     * next step.
     */
    private void startPrepareAnimation(final int updater) {
        mEndTime = System.currentTimeMillis() + MINIMUM_TIME;
        switch (updater) {
            case 0:
                mMediaProgressBar.setVisibility(View.GONE);
                mAspectRatioProgressBar.setVisibility(View.VISIBLE);
                Log.i(TAG, "Media Image Y: " + mMediaImageView.getTop() + " " + mMediaImageView.getY());

                mediaTextAnimator = ObjectAnimator.ofFloat(mMediaText, "y", mMediaImageView.getY());
                mediaTextAnimator.setDuration(ANIMATION_TIME);
                mediaTextAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startAlphaAnimation(mMediaCount, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mMediaCheck.setVisibility(View.VISIBLE);
                                mAspectRatioLayout.setVisibility(View.VISIBLE);
                                mMediaImageView.setVisibility(View.VISIBLE);
                                if (mRippleAnimator != null) {
                                    mRippleAnimator.stop();
                                }
                                mRippleAnimator = (RippleAnimation) DZMakeMovieActivity.this.findViewById(R.id.aspect_ratio_layout_ripple_animation);
                                mRippleAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                mediaTextAnimator.start();
                break;
            // The aspect step has no slide or fade; it sizes the aspect box and shows it at once.
            case 1:
                mAspectRatioProgressBar.setVisibility(View.GONE);
                mMovieLengthProgressBar.setVisibility(View.VISIBLE);
                mAspectRatioCheck.setVisibility(View.VISIBLE);
                mMovieLengthLayout.setVisibility(View.VISIBLE);
                if (mRippleAnimator != null) {
                    mRippleAnimator.stop();
                }
                changeAspect();
                mAspectRatio.setVisibility(View.VISIBLE);
                mRippleAnimator = (RippleAnimation) DZMakeMovieActivity.this.findViewById(R.id.movie_length_layout_ripple_animation);
                mRippleAnimator.start();
                break;
            case 2:
                mMovieLengthProgressBar.setVisibility(View.GONE);
                mThemeProgressBar.setVisibility(View.VISIBLE);
                // A missing theme folder means the resources are still downloading, and the theme
                // row says so.
                final File themeFolder = new File(Utils.slideshowResourcesDir + File.separator + mTheme);
                if (!themeFolder.exists()) {
                    mThemeText.setText(R.string.downloading_theme);
                }
                Log.i(TAG, "Media Image Y: " + mMovieLengthImage.getTop() + " " + mMovieLengthImage.getY());
                movieLengthAnimator = ObjectAnimator.ofFloat(mMovieLengthText, "y", mMovieLengthImage.getY());
                movieLengthAnimator.setDuration(ANIMATION_TIME);
                movieLengthAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        startAlphaAnimation(mDurationLayout, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mMovieLengthCheck.setVisibility(View.VISIBLE);
                                mThemeLayout.setVisibility(View.VISIBLE);
                                mMovieLengthImage.setVisibility(View.VISIBLE);
                                DZMakeMovieActivity.this.findViewById(R.id.imageView).setVisibility(View.VISIBLE);
                                // A theme download error reported earlier surfaces here, once the
                                // theme row becomes the next one to reveal.
                                if (summaryScreenFlags.themeDownloadFailed && !isFinishing()) {
                                    showThemeResourceDownloadFailed();
                                }
                                if (mRippleAnimator != null) {
                                    mRippleAnimator.stop();
                                }
                                mRippleAnimator = (RippleAnimation) DZMakeMovieActivity.this.findViewById(R.id.theme_layout_ripple_animation);
                                mRippleAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                movieLengthAnimator.start();
                break;
            case 3:
                Log.i(TAG, "Theme Image Y: " + mThemeImageView.getTop() + " " + mThemeImageView.getY());
                mThemeProgressBar.setVisibility(View.GONE);
                mSoundtrackProgressBar.setVisibility(View.VISIBLE);
                themeTextAnimator = ObjectAnimator.ofFloat(mThemeText, "y", mThemeImageView.getY());
                themeTextAnimator.setDuration(ANIMATION_TIME);
                themeTextAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startAlphaAnimation(mThemeTitle, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mThemeCheck.setVisibility(View.VISIBLE);
                                mMusicLayout.setVisibility(View.VISIBLE);

                                mThemeImageView.setVisibility(View.VISIBLE);
                                mThemeText.setText(R.string.default_theme_text);
                                // Until the music download finishes, the soundtrack row shows the
                                // downloading text.
                                if (!summaryScreenFlags.isMusicDownloaded) {
                                    mSoundtrackText.setText(R.string.downloading_music);
                                }
                                // A music error reported before the soundtrack row became next is
                                // shown here.
                                if (summaryScreenFlags.musicDownloadFailed && !isFinishing()) {
                                    showMusicDownloadFailed();
                                }
                                if (mRippleAnimator != null) {
                                    mRippleAnimator.stop();
                                }
                                mRippleAnimator = (RippleAnimation) DZMakeMovieActivity.this.findViewById(R.id.soundtrack_layout_ripple_animation);
                                mRippleAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                themeTextAnimator.start();
                break;

            case 4:
                mSoundtrackProgressBar.setVisibility(View.GONE);
                Log.i(TAG, "Media Image Y: " + mThemeMusicImage.getTop() + " " + mThemeMusicImage.getY());
                soundTrackAnimator = ObjectAnimator.ofFloat(mSoundtrackText, "y", mThemeMusicImage.getY());
                soundTrackAnimator.setDuration(ANIMATION_TIME);
                soundTrackAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startAlphaAnimation(mSoundtrackTitle, new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mSoundtrackCheck.setVisibility(View.VISIBLE);
                                mThemeMusicImage.setVisibility(View.VISIBLE);
                                // Without a theme soundtrack, the round image falls back to a
                                // plain color with initials on top.
                                if (mThemeSoundtrack == null) {
                                    mSoundtrackInitials.setVisibility(View.VISIBLE);
                                    mThemeMusicImage.setImageResource(R.color.slideshow_make_movie_circle_bg);
                                } else {
                                    mSoundtrackInitials.setVisibility(View.INVISIBLE);
                                }
                                // Only the final step enables the make-movie button and removes
                                // the blocking overlay.
                                mMakeMovieButton.setEnabled(true);

                                mPreparationBlockLayout.setOnClickListener(null);
                                mPreparationBlockLayout.setVisibility(View.GONE);
                                mSoundtrackText.setText(getString(R.string.slideshow_makemovie_soundtrack));
                                mAdvancedSlideshowLayout.setVisibility(View.VISIBLE);
                                updateRemainingTrialDays();
                                // isProUsed is cleared on every full preparation, so the pro row
                                // returns to its unused state.
                                summaryScreenFlags.isProUsed = false;
                                mAdvancedSlideshowBadge.setVisibility(View.VISIBLE);
                                if (mRippleAnimator != null) {
                                    mRippleAnimator.stop();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                soundTrackAnimator.start();
                break;
        }
        // After step 4, mUpdatedUIValue becomes 5, which no case in the switch handles.
        mUpdatedUIValue = updater + 1;
        checkNextUpdate(mUpdatedUIValue);
    }

    /**
     * Reveals the next row once its step is done, or posts the reveal for mEndTime. Example: with
     * step 3 next and no theme folder, mProgressUpdate stays below 3 and nothing runs until the
     * theme listener calls startThemeLayoutAnimation.
     */
    private void checkNextUpdate(final int updater) {

        // The theme step counts as done once the theme folder exists on disk.
        if (updater == 3) {
            String themePath = Utils.slideshowResourcesDir + File.separator + mTheme;
            final File themeFolder = new File(themePath);
            if (themeFolder.exists()) {
                mProgressUpdate = 3;
            }
        }
        // The soundtrack step counts as done once the music download has succeeded.
        if (updater == 4) {
            if (summaryScreenFlags.isMusicDownloaded) {
                mProgressUpdate = 4;
            }
        }

        if (mUpdatedUIValue <= mProgressUpdate) {
            if (mEndTime < System.currentTimeMillis()) {
                startPrepareAnimation(updater);
            } else {
                // Waits out the remainder of the minimum gap since the last reveal.
                mNextCheckHandler = new Handler();
                mNextCheckRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startPrepareAnimation(updater);
                        mNextCheckHandler = null;
                    }
                };
                mNextCheckHandler.postDelayed(mNextCheckRunnable, mEndTime - System.currentTimeMillis());
            }
        }
    }

    /**
     * Returns every row to its hidden starting state, puts the labels back at mCenterY, zeroes
     * both counters and restarts the media ripple, so a new preparation replays the reveals from
     * step 0.
     */
    private void resetAnimationLayout() {
        mUpdatedUIValue = 0;
        mProgressUpdate = 0;
        mPreparationBlockLayout.setVisibility(View.VISIBLE);
        mPreparationBlockLayout.setOnClickListener(this);
        // Relies on mCenterY having been measured by setUpPreparationAnimation.
        mMediaText.setY(mCenterY);
        mAspectRatioText.setY(mCenterY);
        mMovieLengthText.setY(mCenterY);
        mThemeText.setY(mCenterY);
        mSoundtrackText.setY(mCenterY);

        mThemeLayout.setVisibility(View.INVISIBLE);
        mAspectRatioLayout.setVisibility(View.INVISIBLE);
        mMovieLengthLayout.setVisibility(View.INVISIBLE);
        mMusicLayout.setVisibility(View.INVISIBLE);

        mMediaCount.setVisibility(View.INVISIBLE);
        mDurationLayout.setVisibility(View.INVISIBLE);
        mThemeTitle.setVisibility(View.INVISIBLE);
        mSoundtrackTitle.setVisibility(View.INVISIBLE);

        mMediaImageView.setVisibility(View.INVISIBLE);
        mAspectRatio.setVisibility(View.INVISIBLE);
        mMovieLengthImage.setVisibility(View.INVISIBLE);
        DZMakeMovieActivity.this.findViewById(R.id.imageView).setVisibility(View.INVISIBLE);
        mThemeImageView.setVisibility(View.INVISIBLE);
        mSoundtrackInitials.setVisibility(View.INVISIBLE);
        mThemeMusicImage.setVisibility(View.INVISIBLE);

        mMediaProgressBar.setVisibility(View.VISIBLE);

        mMediaCheck.setVisibility(View.INVISIBLE);
        mAspectRatioCheck.setVisibility(View.INVISIBLE);
        mMovieLengthCheck.setVisibility(View.INVISIBLE);
        mThemeCheck.setVisibility(View.INVISIBLE);
        mSoundtrackCheck.setVisibility(View.INVISIBLE);
        mAdvancedSlideshowLayout.setVisibility(View.INVISIBLE);
        mRippleAnimator = (RippleAnimation) DZMakeMovieActivity.this.findViewById(R.id.media_layout_ripple_animation);
        mRippleAnimator.start();
    }

    /**
     * A soundtrack not yet on the device is downloaded; otherwise its local file is handed
     * straight to the service through MediaSetTask.
     */
    private void downloadVizMusicIfNeeded() {
        // downloads remote
        if (!mThemeSoundtrack.isDownloaded()) {
            startDownloadMusic();
        } else {
            Log.d(TAG, "downloadVizMusicIfNeeded: " + mThemeSoundtrack.getLocationInDevice());
            try {
                // Whether this path sets isMusicDownloaded is left to the shown flags; only the
                // download listener sets it here.
                new MediaSetTask(mThemeSoundtrack.getIdentifier(), mThemeSoundtrack.getLocationInDevice()).start(mService);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Logs the event, clears isMusicDownloaded and runs the download on the thread pool. Photos
     * are counted as the library count minus video files, for example 10 − 3 = 7.
     */
    private void startDownloadMusic() {
        try {
            int videoCount = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
            int photoCount = DZDazzleApplication.getLibraryCount() - videoCount;

            Analytics.from(this)
                    .logTransitionDetail("Viztunes", mThemeSoundtrack.getTitle(), mThemeSoundtrack.getAuthor(), DZDazzleApplication.getLibraryCount(), videoCount, photoCount, (int) Utils.getTotalDurationSeconds(DZDazzleApplication.getSelectedMedias()), mTheme);

            summaryScreenFlags.isMusicDownloaded = false;
            mDownloadTask = new ResourceDownloadTask(musicDownloadProgress);
            // The first argument is a fixed string passed to the download task along with the
            // remote music URL.
            mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "vizmato-recommended-videos", mThemeSoundtrack.getRemoteMusicUrl());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Slideshow Logic
     */

    private void setUpData() {

        // If getMovieTheme throws, mTheme keeps its earlier value, so finish runs only when no
        // theme was ever read or the service gives a null identifier.
        try {
            mTheme = mService.getMovieTheme().getIdentifier();
            mThemeSoundtrack = mService.getThemeMusic();
        } catch (NullPointerException npe) {
            mThemeSoundtrack = null;
        }

        if (mTheme == null) {
            Log.e(TAG, "setUpData: something went wrong");
            finish();
        }
    }

    /**
     * Sets the first mEndTime and, after layout, records the labels' resting y and starts the
     * media row ripple.
     */
    private void setUpPreparationAnimation() {
        mEndTime = System.currentTimeMillis() + MINIMUM_TIME;
        mMediaText.post(new Runnable() {
            @Override
            public void run() {
                // getY is valid only after layout, which is why this runs in a posted runnable.
                mCenterY = (int) mMediaText.getY();
                mRippleAnimator = (RippleAnimation) DZMakeMovieActivity.this.findViewById(R.id.media_layout_ripple_animation);
                mRippleAnimator.start();
            }
        });

    }

    /**
     * startIfIdle leaves a running download alone; the theme listener then replaces any listener
     * set earlier.
     */
    private void startResourcesDownloadIfNeeded() {
        mResourcesDownload = ResourceDownloader.getInstance();
        mResourcesDownload.startIfIdle();
        mResourcesDownload.setListener(themeDownloadProgress);
    }

    /**
     * Reveals step 3 at once; when the soundtrack is already downloaded, it also posts another
     * step-3 call after MINIMUM_TIME plus `duration`.
     */
    private void startThemeLayoutAnimation(long duration) {
        startPrepareAnimation(3);
        if (mThemeSoundtrack != null && mThemeSoundtrack.isDownloaded()) {
            mThemeHandler = new Handler();
            mThemeRunnable = new Runnable() {
                @Override
                public void run() {
                    startPrepareAnimation(3);
                    mThemeHandler = null;
                }
            };
            mThemeHandler.postDelayed(mThemeRunnable, MINIMUM_TIME + duration);
        }
    }

    /**
     * x = width × progress / 2 − marker width / 2, applied only strictly inside the drag bounds.
     * Example: with width 600 and marker 40, progress 1 gives 280 and progress 2 gives 580.
     */
    private void updateMovieLengthValue(int progress) {
        float length = mDialogWidth * progress / 2.0f - mMarker.getWidth() / 2.0f;
        if (length > mDragMinX && length < mDragMaxX) {
            mMarker.setX(length);
        }
    }

    /**
     * Make Movie
     */
    private void makeMovie() {
        // Stops with the disk-full dialog before touching the service when storage is short.
        final StorageMonitor monitor = new StorageMonitor();
        if (!monitor.hasEnoughSpace()) {
            DiskFullDialog.showDiskFullError(this);
            return;
        }

        // set the default outro text and path if not modified
        if (!mSharedPreferences.getBoolean(Utils.outroModifiedKey, false)) {
            mService.setOutroTitleAndLogo(AppHelpers.getDefaultOutroText(this), AppHelpers.getDefaultOutroPath());
        }

        try {
            String audioEvent;
            if (mService.getThemeMusic() != null) {
                audioEvent = "Viztunes";
            } else {
                audioEvent = "My Music";
            }
            Analytics.from(DZMakeMovieActivity.this)
                    .logTransitionEvent(audioEvent, mService.getSummary().musicTitle, mService.getSummary().musicArtist, mService.getSummary().videoCount + mService.getSummary().photoCount, mService.getSummary().videoCount, mService.getSummary().photoCount, (int) mService.getSummary().videoDuration, mService.getMovieTheme().getTitle());
        } catch (NullPointerException e) {

        }
        // Settings must reach the service before the prepare task starts, because the task works
        // from the service's state.
        updateParameters();
        try {
            mService.initCrashContext();
            // If starting the task throws, the error is only logged and the progress screen still
            // opens.
            final PrepareServiceTask task = new PrepareServiceTask();
            task.startTask(mService);
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }

        showProgress();
    }

    /**
     * Cleaning up
     */

    private void handleBackButton() {
        // Any back action re-enables the pro row, and an open popup is closed in place of leaving.
        summaryScreenFlags.isProClickEnabled = true;
        if (summaryScreenFlags.isPopupShown) {
            removePopUpFragmentWithAnimation(true);
        } else {
            // isClosing stays set on the normal exit path, so repeated presses return early while
            // cancellation finishes.
            if (summaryScreenFlags.isClosing) {
                return;
            }

            summaryScreenFlags.isClosing = true;

            try {
                // Edit type 1 goes to the movie screen and clears isClosing, leaving this screen
                // open.
                if (mService.getEditType() == 1) {
                    showMovie();
                    summaryScreenFlags.isClosing = false;
                    return;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            if (mService != null) {
                // Clears the aspect ratio the title edits set, so an abandoned title is not kept by
                // the service.
                mService.setAspectRatio("");
            }
            try {
                // When cancelWithService reports true, onPrepareCanceled finishes at once;
                // otherwise the progress overlay stays up, and onPrepareCanceled is also a
                // PrepareListener callback the task can deliver later.
                if (mPrepareMovieTask.cancelWithService(mService)) {
                    onPrepareCanceled();
                } else {
                    mProgressLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            // Runs on both branches, so pending reveals and downloads stop driving this screen.
            cleanActivity();
        }
    }

    /**
     * Detaches the theme download listener, cancels the reveal animators and removes every pending
     * reveal runnable.
     */
    private void cleanActivity() {
        if (mResourcesDownload != null) {
            mResourcesDownload.setListener(null);
        }

        if (movieLengthAnimator != null) {
            movieLengthAnimator.cancel();
            movieLengthAnimator.removeAllListeners();
        }

        if (themeTextAnimator != null) {
            themeTextAnimator.cancel();
            themeTextAnimator.removeAllListeners();
        }

        if (mediaTextAnimator != null) {
            mediaTextAnimator.cancel();
            mediaTextAnimator.removeAllListeners();
        }

        if (soundTrackAnimator != null) {
            soundTrackAnimator.cancel();
            soundTrackAnimator.removeAllListeners();
        }

        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
        }

        if (mAnimationHandler != null && mAnimationRunnable != null) {
            mAnimationHandler.removeCallbacks(mAnimationRunnable);
            mAnimationHandler = null;
            mAnimationRunnable = null;
        }

        if (mThemeHandler != null && mThemeRunnable != null) {
            mThemeHandler.removeCallbacks(mThemeRunnable);
            mThemeHandler = null;
            mThemeRunnable = null;
        }

        if (mNextCheckHandler != null && mNextCheckRunnable != null) {
            mNextCheckHandler.removeCallbacks(mNextCheckRunnable);
            mNextCheckHandler = null;
            mNextCheckRunnable = null;
        }

    }

    /**
     * Disables the make-movie button, resets the rows, re-reads the theme and music, restarts
     * service processing and prepares without reset flags.
     */
    private void refresh() {
        mMakeMovieButton.setEnabled(false);
        resetAnimationLayout();
        summaryScreenFlags.shouldPrepare = true;
        setUpData();
        try {
            // A missing service is only logged; prepareMovie still posts its runnable.
            mService.restartProcessing();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        prepareMovie(false, false);
    }

    /**
     * Sets the thumbnail and title now, then posts the task start so that it runs after the
     * current message is handled.
     */
    private void prepareMovie(final boolean resetFirst,
                              final boolean resetFocus) {

        setMediaThumbnail();

        try {
            mMovieTitle.setText(mService.getAspectRatio());
            String restoredText = mSharedPreferences.getString(Utils.introTitleKey, "");
            // The stored intro title replaces the service's aspect ratio just set above, including
            // when the stored value is empty.
            mMovieTitle.setText(restoredText);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        mMakeMovieButton.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "run:mService.getMovieState() " + mService.getMovieState());
                // shouldPrepare lets only one posted run start a task, even when several
                // preparations are requested before it runs.
                if (!summaryScreenFlags.shouldPrepare) {
                    return;
                }
                summaryScreenFlags.shouldPrepare = false;
                try {
                    mPrepareMovieTask = new MoviePrepareTask();
                    mPrepareMovieTask.setResetFirst(resetFirst);
                    mPrepareMovieTask.setResetFocus(resetFocus);
                    mPrepareMovieTask.setOutputDir(Utils.slideshowResourcesDir);
                    mPrepareMovieTask.start(mService);
                    mPrepareMovieTask.setListener(DZMakeMovieActivity.this);
                } catch (NullPointerException | IllegalStateException e) {
                    e.printStackTrace();
                }

                // Music and theme resource downloads start alongside preparation, and their
                // listeners unblock steps 4 and 3.
                if (mThemeSoundtrack != null) {
                    downloadVizMusicIfNeeded();
                }

                startResourcesDownloadIfNeeded();
            }
        });

    }


    /**
     * Runs only when the stored "show_library_from_pro" flag is set; it rebuilds the selected
     * media from what the service processed.
     */
    private void refreshLibraryItems() {
        try {
            if (mSharedPreferences.getBoolean("show_library_from_pro", false)) {
                mPrepareMovieTask.requestCancel();
                new MovieReleaseTask().start(mService);
                DZDazzleApplication.clearSelectedMedias(false);
                // Copies are taken because the loop removes entries from the application's own
                // lists.
                ArrayList<String> mPaths = new ArrayList<>(DZDazzleApplication.getmMediaSource());
                ArrayList<String> mWidthHeightProp = new ArrayList<>(DZDazzleApplication.getmMediaProperty());

                ArrayList<VZMediaDescription> mProcessedMedia = mService.getMediaInfo().getProcessedMedia();
                for (int i = 0; i < mProcessedMedia.size(); i++) {
                    // The processed media are paired with source paths by index while the head of
                    // each source list is removed. Example: with 3 processed items and 5 sources,
                    // the first 3 are used and 2 remain.
                    DZDazzleApplication.addSelectedMedia(mProcessedMedia.get(i).identifier, mPaths.get(i), mWidthHeightProp.get(i));
                    DZDazzleApplication.getmMediaSource().remove(0);
                    DZDazzleApplication.getmMediaProperty().remove(0);
                }
                // The library count becomes the number of processed items.
                DZDazzleApplication.setLibraryCount(mProcessedMedia.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup FragmentLayout
     */

    private void addTrialPopupFragment() {
        // Setting isPopupShown makes the next back action remove this fragment instead of leaving.
        summaryScreenFlags.isPopupShown = true;
        mTrialFragment = new SlideshowProTrialFragment();
        findViewById(R.id.purchase_container).bringToFront();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom, 0, 0);
        transaction.add(R.id.purchase_container, mTrialFragment);
        transaction.commit();
    }

    /**
     * Removes whichever popup fragment exists; the slide animation applies only when
     * isTrialFragment is true.
     */
    private void removePopUpFragmentWithAnimation(boolean isTrialFragment) {
        try {
            summaryScreenFlags.isPopupShown = false;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (isTrialFragment) {
                transaction.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom, 0, 0);
            }
            if (mTrialFragment != null) {
                transaction.remove(mTrialFragment);
            }
            if (mStorePopUpFragment != null) {
                transaction.remove(mStorePopUpFragment);
            }
            // Any exception from the transaction, such as committing after state has been saved,
            // is swallowed.
            transaction.commit();
        } catch (Exception e) {

        }
    }

    /*
    Ads
   */

    private AdEventListener mInterstitialAdListener = new AdEventListener() {
        // Only logs load results; the other ad events do nothing.
        @Override
        public void onAdLoadSuccess() {
            Log.i(TAG, "onAdLoadSuccess: ");
        }

        @Override
        public void onAdLoadFailed(String errorString) {
            Log.i(TAG, "onAdLoadFailed: " + errorString);
        }

        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdStarted() {

        }

        @Override
        public void onAdCompleted() {

        }

        @Override
        public void onRewarded(int price) {

        }
    };

    /**
     * Configures the singleton manager's network and listener before requesting an interstitial
     * for this activity.
     */
    private void loadAd() {
        DZAdManager adManager = DZAdManager.getInstance();
        adManager.setNetworkType(DZAdManager.DZAdNetworkType.HMS_ADS);
        adManager.setEventListener(mInterstitialAdListener);
        adManager.loadAd(DZMakeMovieActivity.this, DZAdManager.DZAdType.INTERSTITIAL);
    }

    /**
     * Both callbacks turn progress into a title and update the text and marker; only the end of a
     * drag saves through saveSelectedMovieLength.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        int mProgress;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            mProgress = progress;
            mSelectedMovieLengthString = mMovieDurationArray[mProgress];
            setMovieDuration(mSelectedMovieLengthString);
            updateMovieLengthValue(mProgress);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Reads the final position from the seekbar, not from the last progress stored.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mProgress = seekBar.getProgress();
            mSelectedMovieLengthString = mMovieDurationArray[mProgress];
            setMovieDuration(mSelectedMovieLengthString);
            updateMovieLengthValue(mProgress);
            saveSelectedMovieLength(mProgress);
        }
    };

    /**
     * ACTION_DOWN hides the keyboard; returning false leaves the event unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                // With no focused view, getCurrentFocus is null and the exception is swallowed.
                imm.hideSoftInputFromWindow(this.getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Service Connection
     */

    private ServiceConnection mConnection = new ServiceConnection() {
        // Because onStart binds each time, this runs on every return; shouldPrepare keeps it from
        // preparing again unless a flag or refresh asked for it.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: called " + summaryScreenFlags.shouldPrepare);
            final VZMovieMakerService.LocalBinder binder = (VZMovieMakerService.LocalBinder) service;
            mService = binder.getService(TAG);
            // During an export the screen must restore and prepare again.
            if (mService.isExporting()) {
                summaryScreenFlags.shouldPrepare = true;
                summaryScreenFlags.needsRestore = true;
            }
            // needsRestore is cleared only when restoreAndSyncTime completes, so a failed restore
            // is tried again on the next connection.
            if (summaryScreenFlags.needsRestore) {
                try {
                    mService.restoreAndSyncTime(DZMakeMovieActivity.this);
                    summaryScreenFlags.needsRestore = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
            // Slideshow edits turn the media row into a shuffle button; otherwise it opens the
            // library.
            try {
                if (mService.isSlideshowEdit()) {
                    setShuffleMode();
                } else {
                    setAddMode();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


            setUpData();
            prepareMovie(false, false);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            mService = null;
        }
    };

    /**
     * Overrides
     */

    @Override
    public void onClick(View v) {
        // Routes row taps to their popups or screens; the overlay, and any id not listed, falls to
        // the default branch.
        switch (v.getId()) {
            case R.id.keyboard_overlay:
                Utils.hideKeyboard(DZMakeMovieActivity.this);
                break;
            case R.id.media_layout:
                showLibrary();
                break;
            case R.id.theme_layout:
                showThemes();
                break;
            case R.id.soundtrack_layout:
                showMusic();
                break;
            case R.id.aspect_ratio_layout:
                showAspectRatioPopup();
                break;
            case R.id.movie_length_layout:
                showMovieLengthPopup();
                break;
            case R.id.slideshow_pro_layout:
                // isProClickEnabled blocks repeated taps until openAdvancedEditing, onStartTrial,
                // onTrialCancel or handleBackButton enables it again.
                if (summaryScreenFlags.isProClickEnabled) {
                    summaryScreenFlags.isProClickEnabled = false;
                    String audioEvent;
                    if (mService.getThemeMusic() != null) {
                        audioEvent = "Viztunes";
                    } else {
                        audioEvent = "My Music";
                    }
                    // Without ownership, an unexpired and unstarted trial logs an event and shows
                    // the trial popup, and so does an expired trial; every other case opens the
                    // editor.
                    if (!TrialManager.isExpired(getApplicationContext())) {
                        if (!TrialManager.isStarted(getApplicationContext())) {
                            if (!isSlideshowProOwned()) {
                                Analytics.from(this)
                                        .logScrollEvent("Summary screen", audioEvent, mService.getSummary().musicTitle, mService.getSummary().musicArtist, mService.getSummary().videoCount + mService.getSummary().photoCount, mService.getSummary().videoCount, mService.getSummary().photoCount, (int) mService.getSummary().videoDuration, mService.getMovieTheme().getTitle());

                                sendSlideshowProTrialAnalytics(audioEvent, "Trial Pending");
                                addTrialPopupFragment();
                            } else {
                                openAdvancedEditing();
                            }
                        } else {
                            openAdvancedEditing();
                        }
                    } else {
                        if (!isSlideshowProOwned()) {
                            sendSlideshowProTrialAnalytics(audioEvent, "Trial Completed");
                            addTrialPopupFragment();
                        } else {
                            openAdvancedEditing();
                        }
                    }
                }
                break;
            case R.id.btnMakeMovie:
                // An empty title that was not prompted for shows the alert; otherwise the movie is
                // made.
                if (!summaryScreenFlags.titlePrompted && mMovieTitle.getText().toString().equals("")) {
                    showAddTitleAlert();
                } else {
                    makeMovie();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Delegates to the GateKeepClass singleton with argument 0.
     */
    private boolean isSlideshowProOwned() {
        return GateKeepClass.getInstance(this).isSlideshowProOwned(0);
    }

    /**
     * Passes the current title under the intro key; the result returns as REQUEST_SLIDESHOW_PRO.
     */
    private void openAdvancedEditing() {
        summaryScreenFlags.isProClickEnabled = true;
        Intent advancedEditing = new Intent(DZMakeMovieActivity.this, SlideshowProActivity.class);
        // The same key names the stored intro title read back in prepareMovie and
        // onActivityResult.
        advancedEditing.putExtra(Utils.introTitleKey, mMovieTitle.getText().toString());
        startActivityForResult(advancedEditing, REQUEST_SLIDESHOW_PRO);
        overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
    }

    @Override
    public void onStartTrial() {
        summaryScreenFlags.isProClickEnabled = true;
        String audioEvent = mService.getThemeMusic() != null ? "Viztunes" : "My Music";
        Analytics.from(this)
                .logTrialStartEvent(audioEvent, mService.getSummary().musicTitle, mService.getSummary().musicArtist, mService.getSummary().videoCount + mService.getSummary().photoCount, mService.getSummary().videoCount, mService.getSummary().photoCount, (int) mService.getSummary().videoDuration, mService.getMovieTheme().getTitle());
        // false skips the slide animation on removal.
        removePopUpFragmentWithAnimation(false);
        openAdvancedEditing();
    }

    @Override
    public void onTrialCancel() {
        // The popup is still marked shown, so handleBackButton only removes it and the screen
        // stays open.
        summaryScreenFlags.isProClickEnabled = true;
        handleBackButton();

    }

    /**
     * Creates the flags, restores the media list, sets up the views, the store, the preparation
     * animation and a delayed ad check; preparation itself waits for the service connection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null keeps the framework from restoring saved fragments, while the bundle is
        // still read below.
        super.onCreate(null);
        summaryScreenFlags = new SummaryScreenFlags();
        summaryScreenFlags.isClosing = false;
        summaryScreenFlags.shouldPrepare = true;
        // A recreated activity must restore the service's state before it prepares.
        summaryScreenFlags.needsRestore = savedInstanceState != null;
        setContentView(R.layout.activity_summary_screen);
        if (savedInstanceState != null) {
            Log.d(TAG, "onCreate: " + DZDazzleApplication.getLibraryCount());
            // The media list saved in onSaveInstanceState is put back before any view reads the
            // selection.
            DZDazzleApplication.setSelectedMedia(savedInstanceState.getStringArrayList("key_selected_media"));
        }
        mThumbnailManager = new ThumbnailManager(DZMakeMovieActivity.this);
        fetchStoreInfo();
        setupViews();

        setUpPreparationAnimation();

        // After 5 seconds an interstitial is loaded if the ad session helper allows it; errors are
        // ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdSessionHelper.getInstance(DZMakeMovieActivity.this).shouldShowAdAfterSave(DZMakeMovieActivity.this)) {
                        loadAd();
                    }
                } catch (Exception e) {

                }
            }
        }, 5000);

        // Refreshes the trial state and the store data when this screen opens.
        TrialManager.getInstance().restart(getApplicationContext(), false);
        GateKeepClass.getInstance(DZMakeMovieActivity.this).updateStoreDataIfRequired();
    }

    @Override
    protected void onStart() {
        // The service is started as well as bound, so the unbind in onStop does not by itself end
        // it.
        super.onStart();
        VZMovieMakerService.startMovieService(this);
        VZMovieMakerService.bindMovieService(this, mConnection);
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume: ");
        super.onResume();
        GateKeepClass.getInstance(this).setHelperCallback(this);
        updateRemainingTrialDays();
        mMovieTitle.setCursorVisible(true);
        // An intent with editMode set switches the media row to shuffle on every resume.
        if (getIntent().getExtras() != null && getIntent().getExtras().getBoolean("editMode")) {
            setShuffleMode();
        }
        mSharedPreferences
                .edit()
                .putBoolean("change_actionmode_color", false)
                .apply();
        switch (slideStyle) {
            case TOP_TO_BOTTOM:
                overridePendingTransition(R.anim.do_not_move, R.anim.activity_slide_out_down);
                break;
            case LEFT_TO_RIGHT:
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                break;
            case RIGHT_TO_LEFT:
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                break;
            case PUSH_DOWN:
                overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                break;
        }
    }

    @Override
    protected void onPause() {
        // Clearing titlePrompted means an empty title is asked for again after the screen comes
        // back.
        super.onPause();
        summaryScreenFlags.titlePrompted = false;
        mMovieTitle.setCursorVisible(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mMovieTitle.setCursorVisible(true);
        mMovieTitle.setHint(R.string.add_title_text);
    }

    @Override
    protected void onStop() {
        // Unbinds only while a service reference is held; after a disconnect mService is null and
        // the unbind is skipped.
        if (mService != null) {
            unbindService(mConnection);
        }
        super.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent lets onResume read the new extras.
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a service, even the store result handling below is skipped.
        if (mService == null) {
            return;
        }
        // The library returns through refresh whatever the result code, because showLibrary
        // released the movie before opening it.
        if (requestCode == REQUEST_CODE_LIBRARY) {
            refresh();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_THEME_SELECTOR:
                case REQUEST_CODE_MUSIC_ELECTOR:
                    refresh();
                    break;
                case REQUEST_SLIDESHOW_PRO:
                    // Marks the pro editor as used, restores the title when an intro was added,
                    // prepares again and rebuilds the library items.
                    summaryScreenFlags.isProUsed = true;
                    // Falls back to the current title when no intro title is stored.
                    String restoredText = mSharedPreferences.getString(Utils.introTitleKey, mMovieTitle.getText().toString());
                    if (mSharedPreferences.getBoolean(DZMediaPreviewFragment.KEY_INTRO_ADDED, false)) {
                        mMovieTitle.setText(restoredText);
                    }
                    refresh();
                    refreshLibraryItems();
                    break;
            }
        } else if (requestCode != REQUEST_CODE_LIBRARY) {
            // A cancelled picker removes the blocking overlay but keeps the current rows.
            mPreparationBlockLayout.setOnClickListener(null);
            mPreparationBlockLayout.setVisibility(View.GONE);
        }

        // Results the store does not consume go to the superclass.
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Frees service memory before the state is saved; a missing service is ignored.
        try {
            mService.releaseMemory();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // Read back in onCreate when the activity is recreated.
        outState.putStringArrayList("key_selected_media", DZDazzleApplication.getSelectedMedias());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "Make movie : onDestroy: ");
        // Cancels any music download and removes the pending end of the shuffle feedback.
        summaryScreenFlags.titlePrompted = false;
        if (mDownloadTask != null) {
            mDownloadTask.cancelDownload();
            mDownloadTask = null;
        }
        if (mShuffleHandler != null) {
            mShuffleHandler.removeCallbacks(mRunnable);
            mShuffleHandler = null;
        }

        if (mRunnable != null) {
            mRunnable = null;
        }
        super.onDestroy();
    }

    /**
     * Callbacks
     */

    @Override
    public void onThumbnailReceived(Bitmap bitmap, String identifier, int position) {
        // A thumbnail whose identifier equals the soundtrack thumbnail URL goes to the music
        // image; every other thumbnail goes to the theme image.
        if (mThemeSoundtrack != null) {
            if (identifier.equals(mThemeSoundtrack.getThumbnailUrl())) {
                mThemeMusicImage.setImageBitmap(bitmap);
            } else {
                mThemeImageView.setImageBitmap(bitmap);
            }
        } else {
            mThemeImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onMoviePrepared() {
        // Fills every row from the prepared task: theme, soundtrack label, aspect, duration and
        // media count.
        mThemeTitle.setText(mPrepareMovieTask.getTheme().getTitle());
        mThemeBitmap = getThemeImageBitmapForTheme(mPrepareMovieTask.getTheme().getThumbnailURL());
        if (mThemeBitmap == null) {
            mThemeImageView.setImageResource(R.color.no_theme_color);
        } else {
            mThemeImageView.setImageBitmap(mThemeBitmap);
        }

        // A null or blank artist shows the title alone.
        if (mPrepareMovieTask.getMediaInfo().getMusicArtist() == null ||
                mPrepareMovieTask.getMediaInfo().getMusicArtist().trim().isEmpty()) {
            mSoundtrackTitle.setText(mPrepareMovieTask.getMediaInfo().getMusicTitle());
        } else {
            mSoundtrackTitle.setText(
                    String.format(
                            getResources().getString(R.string.title_and_artist),
                            mPrepareMovieTask.getMediaInfo().getMusicTitle(),
                            mPrepareMovieTask.getMediaInfo().getMusicArtist()
                    )
            );
        }

        int size;
        size = mPrepareMovieTask.getDimensions().length;
        for (int i = 0; i < size; i++) {
            // The aspect is matched by identifier and shown as a display label.
            if (mPrepareMovieTask.getDimensions()[i].mIdentifier.equals(mPrepareMovieTask.getAspectRatio())) {
                mSelectedAspectString = mPrepareMovieTask.getDimensions()[i].mTitle;
                mSelectedAspectString = AspectRatioLabels.toDisplayLabel(mSelectedAspectString);
                mAspectRatio.setText(mSelectedAspectString);
            }
        }
        // Resizes the aspect box for the label just chosen.
        changeAspect();

        int durationCount;
        durationCount = mPrepareMovieTask.getDurations().length;
        for (int i = 0; i < durationCount; i++) {
            // Works like movieLengthString but also writes the formatted length into the row.
            if (mSelectedMovieLengthString == null) {
                if (mPrepareMovieTask.getDurations()[i].mIdentifier.equals(mPrepareMovieTask.getDuration())) {
                    mSelectedMovieLengthString = mPrepareMovieTask.getDurations()[i].mTitle;
                    // The value is passed to movieDuration, which treats it as seconds.
                    double secondsInMilli = mPrepareMovieTask.getDurations()[i].mDuration;
                    mMovieLengthValue.setText(movieDuration(secondsInMilli));
                }
            } else {
                if (mPrepareMovieTask.getDurations()[i].mTitle.equals(mSelectedMovieLengthString)) {
                    mSelectedMovieLengthString = mPrepareMovieTask.getDurations()[i].mTitle;
                    double secondsInMilli = mPrepareMovieTask.getDurations()[i].mDuration;
                    mMovieLengthValue.setText(movieDuration(secondsInMilli));
                }
            }
        }

        // getMediaCount reads the same task's media info.
        mMediaCount.setText(getMediaCount());

        // The soundtrack thumbnail replaces mThemeBitmap and falls back to a plain color when none
        // is cached.
        if (mThemeSoundtrack != null) {
            mThemeBitmap = getThemeImageBitmapForTheme(mThemeSoundtrack.getThumbnailUrl());
            if (mThemeBitmap == null) {
                mThemeMusicImage.setImageResource(R.color.slideshow_make_movie_circle_bg);
            } else {
                mThemeMusicImage.setImageBitmap(mThemeBitmap);
            }
        }
    }

    @Override
    public void onPrepareFailed(String errorMessage) {
        // The only choice in the dialog finishes the screen.
        DialogUtils.showDismissDialog(this, getString(R.string.prepare_movie_failed_title),
                getString(R.string.prepare_movie_failed), new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        finish();
                    }
                });
    }

    /**
     * Restarts the movie processing and closes the screen. A missing service or overlay is ignored.
     */
    @Override
    public void onPrepareCanceled() {
        // Processing restarts before finish, so the service does not keep the cancelled state.
        try {
            mService.restartProcessing();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            mProgressLayout.setVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        finish();
        if (!Utils.isArabicLocale()) {
            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        } else {
            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        }
    }

    @Override
    public void onShuffleFailed(String error) {
        // Music stays off as set before the shuffle; only the button is enabled again.
        Toast.makeText(this, R.string.failed_to_shuffle, Toast.LENGTH_SHORT).show();
        mMakeMovieButton.setEnabled(true);
    }

    @Override
    public void onProgress(final int progress) {
        // Records the step. It reveals at once only if this step is the next row; otherwise
        // checkNextUpdate catches up later. Example: step 2 arriving while row 1 is next is
        // stored, and step 1's checkNextUpdate(2) then posts it.
        Log.d(TAG, "onProgress: " + progress);
        mProgressUpdate = progress;
        // A reveal that would come too soon is posted for mEndTime.
        if (mUpdatedUIValue == progress) {
            if (mEndTime < System.currentTimeMillis()) {
                startPrepareAnimation(progress);
            } else {
                mAnimationHandler = new Handler();
                mAnimationRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startPrepareAnimation(progress);
                        mAnimationHandler = null;
                    }
                };
                mAnimationHandler.postDelayed(mAnimationRunnable, mEndTime - System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onMovieShuffled() {
        // Blocks the rows with a ripple on the media row for 2 seconds, then unblocks, enables the
        // button and confirms with a toast.
        Log.d(TAG, "onMovieShuffled: ");
        mRippleAnimator = (RippleAnimation) DZMakeMovieActivity.this.findViewById(R.id.media_layout_ripple_animation);
        mPreparationBlockLayout.setOnClickListener(this);
        mPreparationBlockLayout.setVisibility(View.VISIBLE);
        mRippleAnimator.start();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mPreparationBlockLayout.setOnClickListener(null);
                mPreparationBlockLayout.setVisibility(View.GONE);
                mRippleAnimator.stop();
                mMakeMovieButton.setEnabled(true);
                Toast.makeText(DZMakeMovieActivity.this, R.string.toast_shuffled, Toast.LENGTH_SHORT).show();
            }
        };
        mShuffleHandler = new Handler();
        // onDestroy removes this runnable if the screen closes first.
        mShuffleHandler.postDelayed(mRunnable, 2000);
    }

    private Bitmap getThemeImageBitmapForTheme(final String identifier) {
        // May return null when no thumbnail is cached, and the callers fall back to colors.
        return mThumbnailManager.getStoreThumbnail(identifier);
    }

    /**
     * Drives the soundtrack step from the music download and reports failures through a retry
     * dialog.
     */
    private ResourceDownloadTask.ResourceDownloadListener musicDownloadProgress = new ResourceDownloadTask.ResourceDownloadListener() {

        @Override
        public void onDownloadComplete(String outputPath) {
            // Clearing the task lets onDestroy skip cancelling a finished download.
            mDownloadTask = null;
            summaryScreenFlags.isMusicDownloaded = true;
            try {
                // Hands the downloaded file to the service and records it on the soundtrack, so
                // later preparations use the local copy.
                new MediaSetTask(mThemeSoundtrack.getIdentifier(), outputPath).start(mService);
                mThemeSoundtrack.setDownloaded(true);
                mThemeSoundtrack.setLocationInDevice(outputPath);
                mService.setThemeMusic(mThemeSoundtrack);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // The boolean preference keyed by the theme identifier is set to true.
            if (mTheme != null) {
                AppSettings.setPreferenceBoolean(mTheme, true);
            }
            // When the soundtrack row is next, it is revealed at once without waiting for
            // mEndTime; otherwise checkNextUpdate sees isMusicDownloaded when it reaches step 4.
            if (mUpdatedUIValue == 4) {
                startPrepareAnimation(4);
            }

            // Photos are counted as the library count minus video files, as in startDownloadMusic.
            int videoCount = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
            int photoCount = DZDazzleApplication.getLibraryCount() - videoCount;

            Analytics.from(DZMakeMovieActivity.this)
                    .logSceneEvent("Viztunes",
                            mThemeSoundtrack.getTitle(),
                            mThemeSoundtrack.getAuthor(),
                            DZDazzleApplication.getLibraryCount(),
                            videoCount,
                            photoCount,
                            (int) Utils.getTotalDurationSeconds(DZDazzleApplication.getSelectedMedias()),
                            mTheme);
        }

        @Override
        public void onDownloadError() {
            // The error is shown now if the soundtrack row is next; otherwise the step-3 end
            // listener shows it.
            summaryScreenFlags.musicDownloadFailed = true;
            if (mUpdatedUIValue == 4) {
                showMusicDownloadFailed();
            }
        }

        @Override
        public void onProgressUpdate(int progress) {
        }

        @Override
        public void onDownloadCancelled() {
            // A cancelled download leaves isMusicDownloaded false.
            mDownloadTask = null;

        }
    };

    private void showMusicDownloadFailed() {
        // Clears the failed task before asking whether to retry.
        mDownloadTask = null;
        if (isFinishing()) return;

        DialogUtils.showCancelableDialog(this,
                getString(R.string.download_failure),
                getString(R.string.retry),
                getString(R.string.cancel),
                new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        // A retry needs a network; without one, only a toast is shown and the flag
                        // stays set.
                        if (Utils.isNetworkConnected(DZMakeMovieActivity.this)) {
                            startDownloadMusic();
                            // startDownloadMusic already gave the new task this listener; it is
                            // set again here.
                            mDownloadTask.setListener(musicDownloadProgress);
                            summaryScreenFlags.musicDownloadFailed = false;
                        } else {
                            Toast.makeText(DZMakeMovieActivity.this,
                                    getString(R.string.toast_not_connected_to_internet),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                null, false);
    }

    /**
     * Drives the theme step from the shared resource download and reports failures through a retry
     * dialog.
     */
    private ResourceDownloadTask.ResourceDownloadListener themeDownloadProgress = new ResourceDownloadTask.ResourceDownloadListener() {

        @Override
        public void onDownloadComplete(String outputPath) {
            // The boolean preference keyed by the theme identifier is set to true.
            AppSettings.setPreferenceBoolean(mTheme, true);
            // When the theme row is next, it is revealed through startThemeLayoutAnimation with
            // whatever part of the minimum gap remains.
            if (mUpdatedUIValue == 3) {
                if (mEndTime < System.currentTimeMillis()) {
                    startThemeLayoutAnimation(0);
                } else {
                    startThemeLayoutAnimation(mEndTime - System.currentTimeMillis());
                }
            }

            int videoCount = Utils.countVideoFiles(DZDazzleApplication.getSelectedMedias());
            int photoCount = DZDazzleApplication.getLibraryCount() - videoCount;

            Analytics.from(DZMakeMovieActivity.this)
                    .logSizeEvent(mTheme,
                            DZDazzleApplication.getLibraryCount(),
                            videoCount,
                            photoCount,
                            (int) Utils.getTotalDurationSeconds(DZDazzleApplication.getSelectedMedias()));
            AppSettings.setPreferenceBoolean(mTheme, true);
        }

        @Override
        public void onDownloadError() {
            // Releases the downloader's task so that a retry can start a new one.
            summaryScreenFlags.themeDownloadFailed = true;
            ResourceDownloader.getInstance().releaseTask();
            // The dialog appears now only if the theme row is next; otherwise the step-2 end
            // listener shows it.
            if (mUpdatedUIValue == 3) {
                showThemeResourceDownloadFailed();
            }
        }

        @Override
        public void onProgressUpdate(int progress) {

        }

        @Override
        public void onDownloadCancelled() {

        }
    };

    private void showThemeResourceDownloadFailed() {
        // Nothing is shown once the activity is finishing.
        if (isFinishing()) return;

        DialogUtils.showCancelableDialog(this,
                getString(R.string.slideshow_theme_download_failure),
                getString(R.string.retry),
                getString(R.string.cancel),
                new DialogUtils.PositiveClickListener() {
                    @Override
                    public void onPositiveClicked() {
                        // A retry restarts the singleton download and reattaches this screen's
                        // listener.
                        if (Utils.isNetworkConnected(DZMakeMovieActivity.this)) {
                            ResourceDownloader.getInstance().restartDownload();
                            ResourceDownloader.getInstance().setListener(themeDownloadProgress);
                            summaryScreenFlags.themeDownloadFailed = false;
                        } else {
                            Toast.makeText(DZMakeMovieActivity.this,
                                    getString(R.string.toast_not_connected_to_internet),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                null, false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    // Store Operations
    @Override
    public void onStoreInfoFetchComplete(boolean isSuccess) {
    }

    @Override
    public void onPurchase(StoreProduct item) {
    }

    @Override
    public void onFailed(StoreProduct item, int responseCode) {

    }

    @Override
    public void onConsumed(StoreProduct item) {
    }

    @Override
    public void onError(StoreProduct item) {
    }

    private void fetchStoreInfo() {
        // Registers this activity with the store helper and starts fetching product info.
        GateKeepClass.getInstance(this).setUpStoreHelper(this);
        GateKeepClass.getInstance(this).setHelperCallback(this);
        GateKeepClass.getInstance(this).fetchProductInfo();
    }

    private void updateRemainingTrialDays() {
        // A started trial replaces the pro checkmark with the days left; ownership below can
        // override this.
        if (TrialManager.isStarted(getApplicationContext())) {
            mAdvancedSlideshowCheck.setVisibility(View.GONE);
            mTrialDaysText.setVisibility(View.VISIBLE);
            mTrialDays.setVisibility(View.VISIBLE);
            int days = TrialManager.getStatus(getApplicationContext());
            // Example: 1 day uses the singular string, while 0 and 5 use the plural.
            mTrialDaysText.setText(getDaysLeftStringFor(days));
            mTrialDays.setText(String.valueOf(days));

            // An owner who has used the pro editor sees the tinted check instead of the days.
            if (isSlideshowProOwned()) {
                if (summaryScreenFlags.isProUsed) {
                    updateUiIfProUsed();
                }
            }
        } else {
            mAdvancedSlideshowCheck.setVisibility(View.VISIBLE);
            mTrialDaysText.setVisibility(View.GONE);
            mTrialDays.setVisibility(View.GONE);
        }

        // Ownership wins: the badge shows the pro icon, or the tinted check once the editor has
        // been used, and hides the trial days.
        if (isSlideshowProOwned()) {
            if (summaryScreenFlags.isProUsed) {
                updateUiIfProUsed();
            } else {
                mAdvancedSlideshowCheck.setVisibility(View.VISIBLE);
                mAdvancedSlideshowCheck.setImageResource(R.drawable.ic_spro);
                mAdvancedSlideshowCheck.clearColorFilter();
                mTrialDaysText.setVisibility(View.GONE);
                mTrialDays.setVisibility(View.GONE);
            }
        }
    }

    private void updateUiIfProUsed() {
        // Hides the trial days and shows the check icon tinted with check_color.
        mTrialDaysText.setVisibility(View.GONE);
        mTrialDays.setVisibility(View.GONE);
        mAdvancedSlideshowCheck.setVisibility(View.VISIBLE);
        mAdvancedSlideshowCheck.setImageResource(R.drawable.icon_colorcheck);
        mAdvancedSlideshowCheck.setColorFilter(ContextCompat.getColor(this, R.color.check_color), PorterDuff.Mode.MULTIPLY);
    }

    private void showPurchaseFragment() {
        summaryScreenFlags.isPopupShown = true;
        summaryScreenFlags.isProClickEnabled = true;
        final Bundle bundle = new Bundle();
        bundle.putString("CATEGORY_TYPE", "slideshow_pro");
        bundle.putString("pop_up_source", "Slideshow Pop up");
        mStorePopUpFragment = new PurchaseFragment();
        mStorePopUpFragment.setArguments(bundle);
        mStorePopUpFragment.setExternalCallback(this);
        findViewById(R.id.purchase_container).bringToFront();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_bottom_to_top, R.anim.slide_top_to_bottom, 0, 0);
        transaction.replace(R.id.purchase_container, mStorePopUpFragment);
        transaction.commit();
    }

    private String getDaysLeftStringFor(int days) {
        // Returns the singular string for values of 1 or below except 0, and the plural otherwise.
        if (days <= 1 && days != 0) {
            return getResources().getString(R.string.day_text);
        }
        return getResources().getString(R.string.days_text);
    }

    private void sendSlideshowProTrialAnalytics(String transition, String event) {
        // The audio label is passed as the first value after the event name.
        Analytics.from(this)
                .logFullEvent(event, transition, mService.getSummary().musicTitle, mService.getSummary().musicArtist, mService.getSummary().videoCount + mService.getSummary().photoCount, mService.getSummary().videoCount, mService.getSummary().photoCount, (int) mService.getSummary().videoDuration, mService.getMovieTheme().getTitle());
    }

    private void showAddTitleAlert() {
        // The alert appears once per prompt cycle; after that, the make-movie button builds the
        // movie directly.
        if (!summaryScreenFlags.titlePrompted) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(DZMakeMovieActivity.this, R.style.SlideshowDialog);
            final TextView title = new TextView(DZMakeMovieActivity.this);
            title.setText(R.string.add_a_title);
            title.setTypeface(DZDazzleApplication.getLibraryTypeface());
            title.setTextSize(20f);
            title.setTextColor(getResources().getColor(R.color.color_black));
            title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(40, 40, 0, 20);

            title.setPadding(40, 30, 0, 30);
            title.setGravity(Gravity.START);
            title.setLayoutParams(layoutParams);

            builder.setCustomTitle(title);
            builder.setMessage(R.string.title_alert_text);
            // Yes forces the keyboard open and marks it open, so the user can type a title.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    // Calling this directly sets the open state without waiting for the layout
                    // listener to detect the keyboard.
                    onKeyboardOpened();
                }
            }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // No thanks makes the movie without a title.
                    makeMovie();
                }
            });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();
            final TextView textView = alertDialog.findViewById(android.R.id.message);
            if (textView != null) {
                textView.setTypeface(DZDazzleApplication.getLibraryTypeface());
            }
            final Button pButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            pButton.setTextColor(ContextCompat.getColor(this, R.color.save_changes_dialog_button_text_color));
            pButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
            final Button nButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            nButton.setTextColor(ContextCompat.getColor(this, R.color.save_changes_dialog_button_text_color));
            nButton.setTypeface(DZDazzleApplication.getLibraryTypeface());
            // Set once the dialog is shown, so a second tap skips the alert.
            summaryScreenFlags.titlePrompted = true;
        } else {
            makeMovie();
        }
    }
}
