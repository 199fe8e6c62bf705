/*
 * Lets the user reorder, delete, trim and re-focus the media of a slideshow, using a working list
 * whose first entry stands for the intro and whose last stands for the outro. In onStart it binds
 * to VZMovieMakerService. The connection callback then does one of three things: after a
 * recreation it syncs the service and closes; on a fresh launch it clones the service's processed
 * media; after a return from the library it reloads through ProcessedMediaLoader. Selecting an
 * entry updates DZMediaPreviewFragment and, for video clips, builds a one-clip Timeline and
 * attaches a trim timeline controller after short delays. Done, add-media and a confirmed back
 * each push the real media (the list without its first and last entry) to the service and apply
 * queued deletions. Preference flags such as "is_edited", "added_new_media" and
 * SHOW_LIBRARY_FROM_PRO carry state between these callbacks and decide the back prompt and the
 * result code.
 */
package com.obnevex.vizmato.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.audio.EffectsPlayer;
import app.camera.recorder.PlayerFragment;
import app.movie.task.BlurCache;
import app.movie.task.MovieReleaseTask;
import app.movie.task.ProcessedMediaLoader;
import com.obnevex.vizmato.moviemakertasks.SlideshowTaskManager;
import app.playlist.PlaylistListener;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import trim.range.TrimSeeker;

import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.adapters.SlideshowMediaAdapter;
import com.obnevex.vizmato.adapters.TimelineListener;
import com.obnevex.vizmato.customui.CustomFocusImageView;
import com.obnevex.vizmato.customui.drag.MediaTouchCallback;
import com.obnevex.vizmato.fragments.DZMediaPreviewFragment;
import com.obnevex.vizmato.fragments.SlideshowProTimelineController;
import com.obnevex.vizmato.services.VZMovieMakerService;
import com.obnevex.vizmato.utils.AppHelpers;
import com.obnevex.vizmato.utils.DialogUtils;
import com.obnevex.vizmato.utils.Utils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

/**
 * The code treats the working list as: index 0 is an intro copy, the last index is an outro copy,
 * and indexes 1 to size-2 are the real media, so every push back to the service takes the sublist
 * from 1 to size-1.
 */
public class SlideshowProActivity extends AppCompatActivity implements
        PlaylistListener, DZMediaPreviewFragment.IMediaPlayerStateCallback, BlurCache.BlurCallback, CustomFocusImageView.FocusListener, DZMediaPreviewFragment.ILogoSelectionCallback, TimelineListener, TrimSeeker, PlayerFragment.PlayerListener, View.OnClickListener {

    private static final String TAG = SlideshowProActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Preference key, reset to false on each creation and set to true when the library or the
     * outro chooser is opened from here; finishActivity then returns RESULT_OK and
     * refreshLibraryItems rebuilds the app selection.
     */
    public static final String SHOW_LIBRARY_FROM_PRO = "show_library_from_pro";

    private DZMediaPreviewFragment mMediaPreviewFragment;
    private FrameLayout mProgressHolder;
    private SlideshowProTimelineController mTimelineFragment;

    private RecyclerView mMediaRecyclerView;
    private SlideshowMediaAdapter mMediaAdapter;
    private FloatingActionButton mAddMediaFab;
    private View mBlockingView;

    /**
     * Index into mMediaItems of the current selection; readers compare it against the list size
     * before use and fall back to defaults when it is out of range.
     */
    private int mSelectedItem;
    private String mIntro;

    /**
     * Set when the library returns; the next onServiceConnected reloads through the loader instead
     * of loadData and keeps the current aspect ratio.
     */
    private boolean backFromLibrary = false;
    private boolean didAddDecoration = false;
    /**
     * Set when Done must wait for the player to release; onReleaseDecoder then finishes with
     * RESULT_OK.
     */
    private boolean userActionDone = false;
    /**
     * True while the last (outro) entry is selected; it makes the library-return path reselect the
     * last entry and stops the loader listener from selecting the intro.
     */
    private boolean selectedOutro = false;
    private VZMovieMakerService mService;
    private SharedPreferences mSharedPreference;
    private BlurCache mBlurImageTask;
    /**
     * Exactly one of these two flags is set in onCreate, from whether a saved state exists; each
     * is cleared once the service connection has acted on it.
     */
    private boolean mIsRestoreState;
    private boolean mIsFreshLaunch;
    /**
     * Trim bounds reported by the timeline; seekToStartTime writes them into the selected item as
     * a start time and a duration of end minus start.
     */
    private long mStartTime;
    private long mEndTime;
    private String mOutroFilePath;
    private RelativeLayout mRootLayout;

    private boolean mKeyboardOpened;
    /**
     * Working copy edited on this screen and handed to the adapter; the service only sees it when
     * it is pushed back.
     */
    private ArrayList<VZMediaDescription> mMediaItems = new ArrayList<>();
    /**
     * Snapshot of the list taken before a reload from the library; setupRecyclerView compares
     * sizes with it to detect newly added media.
     */
    private ArrayList<VZMediaDescription> mAlreadySelectedMedia = new ArrayList<>();
    /**
     * Identifiers deleted on this screen; they leave the app selection only when
     * removeItemsPermanently runs, which happens on Done, add-media and a confirmed back.
     */
    private ArrayList<String> mMediaToBeRemoved = new ArrayList<>();
    private Timeline mMovie;
    private ItemTouchHelper mItemTouchHelper;
    private static final String KEY_OUTRO_FILE = "outro_filepath";
    private static final String KEY_INTRO_FILE = "intro_filepath";
    private static final int REQUEST_CODE_LIBRARY = 30;
    private static final int REQUEST_OUTRO = 31;
    /**
     * -1 means nothing is selected; onItemSelected ignores a position equal to this, so a repeated
     * tap does not reload the preview or the timeline.
     */
    private int mLastMediaSelectedPosition = -1;
    private FrameLayout mTimelineHolder;
    private ImageView mExpandButton;
    private FrameLayout mExpandLayout;
    /**
     * Default ratio until the service connects, when it is replaced by the service's ratio unless
     * the screen is returning from the library.
     */
    private String mOutputAspectRatio = "kOutput4x3";

    /**
     * Snapshot restored to the service when the user confirms leaving with back; it is taken in
     * loadData and again just before the library opens.
     */
    private ArrayList<VZMediaDescription> mCurrentList = new ArrayList<>();
    /**
     * True when the selected clip's movie length exceeds 7000000; it decides the expand button's
     * visibility and the timeline mode.
     */
    private boolean mShowZoomButton = false;

    /**
     * Which panel the preview shows for a selection, decided by the entry's position in the
     * working list.
     */
    public enum ComponentType {
        INTRO, MEDIA, OUTRO
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state means the system recreated the screen; the connection callback then
        // restores the service and closes this screen instead of rebuilding it.
        if (savedInstanceState != null)
            mIsRestoreState = true;
        else
            mIsFreshLaunch = true;
        setContentView(R.layout.activity_slideshow_pro);
        // Runs before setupViews because loadMediaPreviewFragment puts mIntro into the fragment
        // arguments.
        validateIntent();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both add-media and Done fade the list to alpha 0 and never restore it, so this brings it
        // back on return; the view is null until setupRecyclerView first runs.
        if (mMediaRecyclerView != null) {
            mMediaRecyclerView.setAlpha(1.0f);
            mMediaRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The library result is handled whatever the result code, so returning from the library
        // always counts as an edit and triggers a reload on the next service connection.
        if (requestCode == REQUEST_CODE_LIBRARY) {
            mSharedPreference.edit().putBoolean("is_edited", true).apply();
            backFromLibrary = true;
            // After a 100 ms delay, reselects the last entry if the outro was selected before
            // leaving; with an empty list the index is -1 and the exception is swallowed.
            mAddMediaFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int item = mMediaItems.size() - 1;
                        if (selectedOutro) {
                            mMediaRecyclerView.scrollToPosition(item);
                            mMediaAdapter.selectItem(mMediaItems.get(item), item);
                        }
                    } catch (Exception e) {
                    }
                }
            }, 100);
        }

        // Reads the chosen outro path, or the default when none is stored, and hands it to the
        // preview; 200 ms later the outro is made visible and the last entry is selected.
        if (resultCode == RESULT_OK && requestCode == REQUEST_OUTRO) {
            mOutroFilePath = mSharedPreference.getString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath());
            mMediaPreviewFragment.outroSelected(mOutroFilePath);
            DZDazzleApplication.clearOutro();
            mAddMediaFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        int item = mMediaItems.size() - 1;
                        mMediaRecyclerView.scrollToPosition(item);
                        mMediaAdapter.setOutroVisible(true);
                        mMediaAdapter.selectItem(mMediaItems.get(item), item);
                    } catch (Exception e) {
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding on every start and unbinding on every stop makes onServiceConnected run again
        // after each return from another screen; that callback is where reloading happens.
        VZMovieMakerService.startMovieService(this);
        VZMovieMakerService.bindMovieService(this, mConnection);
    }

    @Override
    protected void onStop() {
        // Unbinds only when a service reference is held, which it is from onServiceConnected until
        // onServiceDisconnected.
        if (mService != null)
            unbindService(mConnection);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mBlurImageTask != null)
            mBlurImageTask.release();
        super.onDestroy();
    }

    /**
     * Receives the bound service and picks a load path: restore and close, reload after the
     * library, or a first load on a fresh launch. A plain reconnect, with none of these flags set,
     * reloads nothing.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: called ");
            VZMovieMakerService.LocalBinder binder = (VZMovieMakerService.LocalBinder) service;
            mService = binder.getService(TAG);

            // After a recreation the screen syncs the service and closes with RESULT_OK at once. A
            // NullPointerException from the sync is caught so the screen still finishes.
            if (mIsRestoreState) {
                try {
                    mService.restoreAndSyncTime(SlideshowProActivity.this);
                    mIsRestoreState = false;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                setResult(RESULT_OK);
                finish();
                DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.PUSH_DOWN;
                overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                return;
            }

            // On a return from the library the ratio set on the first connection is kept, and the
            // service's ratio is not applied again.
            if (!backFromLibrary) {
                mOutputAspectRatio = mService.getAspectRatio();
                if (mMediaPreviewFragment != null)
                    mMediaPreviewFragment.setOutputAspectRatio(mOutputAspectRatio);
            }
            setUserPreferenceForMediaOrder();
            // Shows the progress overlay while the loader refills mMediaItems in the background;
            // mMediaLoaderListener hides it.
            if (backFromLibrary) {
                backFromLibrary = false;
                mProgressHolder.setVisibility(View.VISIBLE);
                mProgressHolder.bringToFront();
                loadDataTask();
            } else if (mIsFreshLaunch) {
                mIsFreshLaunch = false;
                loadData();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected: ");
            mService = null;
        }

    };

    /**
     * Runs when ProcessedMediaLoader has filled mMediaItems: hides the progress overlay, builds a
     * new adapter over the refilled list, and selects the intro unless an outro reselection is
     * pending.
     */
    private ProcessedMediaLoader.LoadedListener mMediaLoaderListener = new ProcessedMediaLoader.LoadedListener() {
        @Override
        public void onLoaded() {
            mProgressHolder.setVisibility(View.GONE);
            setupRecyclerView();
            if (!selectedOutro)
                onItemSelected(mMediaItems.get(0), 0);
        }
    };
    /**
     * Wires the expand button to toggle the timeline thumbnails, then places it 100 ms later, once
     * the preview and timeline holders have been laid out. The 100 ms delay matters because before
     * layout their heights are 0. Example: a preview of 600 px and a timeline of 300 px give y =
     * 600 + 100 = 700, with x fixed at 100 px.
     */
    private void setupZoomLayout() {
        mExpandButton = (ImageView) findViewById(R.id.expand);
        mExpandLayout = (FrameLayout) findViewById(R.id.expand_layout);
        mExpandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expandThumbnail();
            }
        });
        final FrameLayout mPreviewHolder = (FrameLayout) findViewById(R.id.preview_holder);
        mTimelineHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mExpandLayout.setX(100);
                    mExpandLayout.setY(mPreviewHolder.getHeight() + mTimelineHolder.getHeight() / 3);
                } catch (Exception e) {

                }
            }
        }, 100);
    }

    /**
     * The icon is chosen from the thumbnail type before the toggle: type 0 gets the minimize icon,
     * because the following call switches the type.
     */
    private void expandThumbnail() {
        if (mTimelineFragment.getThumbnailType() == 0)
            mExpandButton.setImageResource(R.drawable.icon_manimize);
        else
            mExpandButton.setImageResource(R.drawable.icon_maximize);
        mTimelineFragment.expandThumbnail();
    }
    /**
     * The selected item's stored duration, falling back to getMinimumDuration when the index is
     * out of range, the stored value is 0, or the lookup throws.
     */
    private long getClipDuration() {
        long duration = getMinimumDuration();

        try {
            if (mSelectedItem < mMediaItems.size()) {
                duration = mMediaItems.get(mSelectedItem).getClipDuration();
                if (duration == 0) duration = getMinimumDuration();
            }
        } catch (Exception e) {
            duration = getMinimumDuration();
        }

        return duration;
    }
    /**
     * Returns the service's minimum, medium and maximum clip durations in that order; it needs a
     * bound service, and its caller's catch absorbs the exception otherwise.
     */
    private ArrayList<Long> getDurationBasedOnBeats() {
        ArrayList<Long> durationList = new ArrayList<>();
        long minDuration = mService.getClipParams().getMinimumDuration();
        long mediumDuration = mService.getClipParams().getMediumDuration();
        long maxDuration = mService.getClipParams().getMaximumDuration();

        durationList.add(minDuration);
        durationList.add(mediumDuration);
        durationList.add(maxDuration);
        return durationList;
    }

    /**
     * Start offset of the selected item, or 0 when nothing valid is selected.
     */
    private long getVideoStartTime() {
        long videoStartTime = 0;

        try {
            if (mSelectedItem < mMediaItems.size()) {
                videoStartTime = mMediaItems.get(mSelectedItem).getVideoStartTime();
            }
        } catch (Exception e) {
            videoStartTime = 0;
        }

        return videoStartTime;
    }

    /**
     * Start plus duration for a valid selection. Example: start 2000000 and a duration of 3000000
     * give 5000000. Otherwise the duration is the movie length capped at getMinimumDuration, which
     * needs mMovie to have been set by createMovie.
     */
    private long getVideoEndTime() {
        long videoEndTime = 0;

        if (mSelectedItem < mMediaItems.size()) {
            videoEndTime = getVideoStartTime() + getClipDuration();
        }
        else {
            videoEndTime = getVideoStartTime() + Math.min(mMovie.getTotalLength(), getMinimumDuration());
        }


        return videoEndTime;
    }
    /**
     * Replaces the application's shared movie with a reset one holding this file as a single clip
     * at index 0, using the duration reported by getDurationUs; onItemSelected reads the total
     * length of this movie.
     */
    private void createMovie(String file) {
        DZDazzleApplication.setMovie(null);
        mMovie = DZDazzleApplication.getMovie();
        mMovie.reset();
        long duration = EffectsPlayer.getDurationUs(file);
        VideoClip clip = new VideoClip(file,duration);
        mMovie.insertClip(clip, 0);
    }
    /**
     * Returns the service's medium duration, or 3000000 when no service is bound; it serves as the
     * fallback length for clips without a stored duration.
     */
    private long getMinimumDuration() {
        if (mService == null)
            return 3000000;
        else {
            return mService.getClipParams().getMediumDuration();
        }
    }


    /**
     * Adds horizontal spacing on both sides of each item, and right padding of half the screen
     * width so the last items can scroll toward the middle (1080 px wide gives 540 px).
     * didAddDecoration stops a second decoration when setupRecyclerView runs again on the same
     * view.
     */
    private void addRecyclerViewDecoration() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final int width = displaymetrics.widthPixels;

        final RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.media_item_padding);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.right = outRect.left = horizontalSpace;
                parent.setPadding(0, 0, width / 2, 0);
            }
        };
        mMediaRecyclerView.addItemDecoration(decoration);
        didAddDecoration = true;
    }

    /**
     * Clones the service's processed media so edits stay local until pushed back, then wraps the
     * list with a copy of the first and a copy of the last item: [A,B,C] becomes [A',A,B,C,C'].
     * With no service or no media, get(0) throws, the outer catch ends the load, and nothing is
     * shown.
     */
    private void loadData() {
        try {
            mMediaItems.clear();
            if (mService != null) {
                mMediaItems = cloneMedia(mService.getMediaInfo().getProcessedMedia());
            }
            try {
                // A clone failure here leaves the list only partly wrapped and skips the rest of
                // this inner block, but the load continues.
                mMediaItems.add(0, mMediaItems.get(0).clone());
                mMediaItems.add(mMediaItems.get(mMediaItems.size() - 1).clone());
            } catch (CloneNotSupportedException e) {
            }
            /** Here Create a copy of the mediaList **/
            mCurrentList.clear();
            // Snapshot that the back confirmation restores to the service if the user leaves.
            mCurrentList.addAll(mMediaItems);
            setupRecyclerView();
            onItemSelected(mMediaItems.get(0), 0);
        } catch (Exception e) {

        }
    }

    /**
     * Items whose clone fails are logged and skipped, so the result can be shorter than the input.
     */
    private ArrayList<VZMediaDescription> cloneMedia(ArrayList<VZMediaDescription> list) {
        ArrayList<VZMediaDescription> clonedList = new ArrayList<>();
        for (VZMediaDescription media : list) {
            try {
                VZMediaDescription clone = media.clone();
                clonedList.add(clone);
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        return clonedList;
    }

    /**
     * Keeps the pre-library list for the new-media check, then empties mMediaItems so that the
     * loader refills the same list object on the shared executor, with the service as its
     * argument.
     */
    private void loadDataTask() {
        try {
            //Clear the previous items and repopulate it.
            mAlreadySelectedMedia.clear();
            mAlreadySelectedMedia.addAll(mMediaItems);
            mMediaItems.clear();
        } catch (Exception e) {

        }
        ProcessedMediaLoader loader = new ProcessedMediaLoader(mMediaLoaderListener, mMediaItems);
        loader.executeOnExecutor(SlideshowTaskManager.getExecutor(), mService);
    }

    /**
     * Created during onCreate, before the service connects, so it receives the default aspect
     * ratio and is updated later through setOutputAspectRatio.
     */
    private void loadMediaPreviewFragment() {
        mMediaPreviewFragment = new DZMediaPreviewFragment();
        Bundle arguments = new Bundle();
        arguments.putString(Utils.introTitleKey, mIntro);
        arguments.putString("SlideshowOutputAspectRatio", mOutputAspectRatio);
        mMediaPreviewFragment.setArguments(arguments);
        mMediaPreviewFragment.setCallback(this);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.preview_holder, mMediaPreviewFragment);
        transaction.commit();
    }

    /**
     * Builds a fresh trim controller for the selected clip from the beat durations and the item's
     * start and end times, and adds it to the timeline holder. After 600 ms it lifts the blocking
     * view set by onItemSelected and, for long clips, silently clicks the expand layout, which
     * runs expandThumbnail.
     */
    private void loadTimelineForVideo() {
        try {
            ArrayList<Long> durations = getDurationBasedOnBeats();
            mTimelineFragment = new SlideshowProTimelineController();
            mTimelineFragment.setDurationBasedOnBeats(durations);
            mTimelineFragment.setVideoStartTime(getVideoStartTime());
            mTimelineFragment.setVideoEndTime(getVideoEndTime());
            mTimelineFragment.setmCallback(this);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.timeline_holder, mTimelineFragment);
            transaction.commit();

            mAddMediaFab.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mBlockingView.setVisibility(View.GONE);
                        if (mShowZoomButton)
                            Utils.performSilentClick(mExpandLayout);
                    } catch (Exception e) {

                    }
                }
            }, 600);

        } catch (Exception e) {

        }
    }

    /**
     * Snaps the view fully visible, then fades it to alpha 0 over the given time; the listener
     * performs the real action when the fade ends.
     */
    private void startAlphaAnimation(View v, long duration, Animator.AnimatorListener listener) {
        try {
            v.setAlpha(1.0f);
            v.setVisibility(View.VISIBLE);

            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(v, "alpha", 0.f);
            alphaAnimator.addListener(listener);
            alphaAnimator.setDuration(duration);
            alphaAnimator.start();

        } catch (Exception e) {
        }
    }

    /**
     * Fades the timeline out only when the flag is set, as on Done; when the selection changes it
     * is removed without animation.
     */
    private void removeTimelineFragmentWithAnimation (boolean showZoomButton) {
        try {
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            if (showZoomButton)
                trans.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, 0, 0);
            trans.remove(mTimelineFragment);
            trans.commit();

        } catch (Exception e) {

        }
    }

    /**
     * The only preference applied here is switching music on in the service, on every connection.
     */
    private void setUserPreferenceForMediaOrder() {
        mService.setMusicEnabled(true);
    }

    /**
     * Player lifecycle callbacks that this screen does not act on.
     */
    @Override
    public void willPlayerLoad() {
    }
    @Override
    public void didPlayerLoad() {
    }
    @Override
    public void willPlayerPause() {

    }
    @Override
    public void didPlayerPause() {

    }
    @Override
    public void onPlayerSetup() {
    }

    @Override
    public void onSeekVideo(long timeInMs) {
    }

    @Override
    public void onMediaSeek() {
    }
    @Override
    public void onMediaPaused() {

    }


    /**
     * Done: fades out the timeline, the expand button and the list, then on fade end saves the
     * edits, releases the blur cache and closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.action_done:
                mProgressHolder.setVisibility(View.VISIBLE);
                if (mTimelineFragment != null) removeTimelineFragmentWithAnimation(true);
                mExpandLayout.setAlpha(1.0f);
                mExpandLayout.animate().setDuration(300).alpha(0.0f).start();
                startAlphaAnimation(mMediaRecyclerView, 300, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        Log.w(TAG, "onAnimationEnd: ");
                        try {
                            int mediaCount = mMediaItems.size();
                            // Drops the intro and outro copies before handing the list to the
                            // service: [A',A,B,C,C'] gives [A,B,C]. Fewer than two entries make
                            // subList throw, and the catch then skips every later step.
                            ArrayList<VZMediaDescription> mediaList = new ArrayList<>(mMediaItems.subList(1, mediaCount - 1));
                            mService.setMediaList(mediaList);
                            // Queued deletions are applied only after the service has received the
                            // new list.
                            removeItemsPermanently();
                            mMediaPreviewFragment.updateIntro(true);
                            mMediaPreviewFragment.updateOutro();
                            String outroText = mSharedPreference.getString(Utils.outroTextKey, AppHelpers.getDefaultOutroText(SlideshowProActivity.this));
                            mOutroFilePath = mSharedPreference.getString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath());
                            if (mService != null)
                                mService.setOutroTitleAndLogo(outroText, mOutroFilePath);

                            if (mBlurImageTask != null) mBlurImageTask.release();

                            // With a live player, finishing waits for onReleaseDecoder, which
                            // checks userActionDone; without one, the screen closes at once.
                            if (mMediaPreviewFragment.isMoviePlayerInitialized()) {
                                mProgressHolder.setVisibility(View.VISIBLE);
                                userActionDone = true;
                                mMediaPreviewFragment.cleanup();
                            } else {
                                setResult(RESULT_OK);
                                finish();
                                DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.PUSH_DOWN;
                                overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
                            }
                            mSharedPreference.edit().putBoolean("is_edited", true).apply();

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                break;
        }
    }


    /**
     * The cache reports finished blurs to onBlurCompleted on this activity.
     */
    private void initializeBlurredImageTask() {
        mBlurImageTask = new BlurCache(this);
    }

    @Override
    public void onBlurCompleted(final String key, final String value) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String introKey = mSharedPreference.getString(KEY_INTRO_FILE, "");
                    String outroKey = mSharedPreference.getString(KEY_OUTRO_FILE, "");

                    if (key.equals(introKey))
                        mMediaPreviewFragment.updateUI(ComponentType.INTRO, value, null);
                    else {
                        if (key.equals(outroKey)) {
                            mMediaPreviewFragment.updateUI(ComponentType.OUTRO, value, null);
                        }
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Focus of the selected item, or the center 0.5 when the index is out of range; getFocusY
     * follows the same rule.
     */
    @Override
    public float getFocusX() {
        if (mSelectedItem < mMediaItems.size()) {
            return mMediaItems.get(mSelectedItem).getFocusX();
        }

        return .5f;
    }

    @Override
    public float getFocusY() {
        if (mSelectedItem < mMediaItems.size()) {
            return mMediaItems.get(mSelectedItem).getFocusY();
        }

        return .5f;
    }


    /**
     * Passes the same source path twice; the returned path is used at once as the preview image
     * and as the key that onBlurCompleted matches.
     */
    private String getBlurredImage(String source) {
        return mBlurImageTask.getBlurred(source, source, mService);
    }

    /**
     * Resets the three session flags on every creation, then builds the views. mTimelineHolder
     * must be found before setupZoomLayout, which posts on it, and the blur cache must exist
     * before any selection asks for a blurred image.
     */
    private void setupViews() {
        mSharedPreference = Utils.getVizmatoPrefs(this);
        mSharedPreference.edit().putBoolean(SHOW_LIBRARY_FROM_PRO, false).putBoolean("is_edited", false).putBoolean("added_new_media", false).apply();
        mRootLayout = (RelativeLayout) findViewById(R.id.pro_root_layout);
        mProgressHolder = (FrameLayout) findViewById(R.id.progress_container);
        mTimelineHolder = (FrameLayout) findViewById(R.id.timeline_holder);
        mBlockingView = findViewById(R.id.blocking_view);

        setupToolbar();
        setupAddMediaFab();
        setupZoomLayout();
        initializeBlurredImageTask();
        loadMediaPreviewFragment();
        mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private android.graphics.Rect rect = new Rect();

            @Override
            public void onGlobalLayout() {
                mRootLayout.getWindowVisibleDisplayFrame(rect);
                int screenHeight = mRootLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - rect.bottom;

                // The keyboard counts as open when it hides more than 15% of the root height.
                // Example: a 2000 px root with a visible bottom of 1200 leaves 800 > 300.
                // mKeyboardOpened makes only open and close transitions call the handlers.
                if (keypadHeight > screenHeight * 0.15) {

                    if (!mKeyboardOpened) {
                        mKeyboardOpened = true;
                        onKeyboardOpened();
                    }
                } else {

                    if (mKeyboardOpened) {
                        onKeyboardClosed();
                    }
                }
            }
        });
    }

    /**
     * Hides the action bar while the keyboard is up; the catch covers a null action bar.
     */
    private void onKeyboardOpened() {
        try {
            getSupportActionBar().hide();
        } catch (Exception e) {

        }
    }

    private void onKeyboardClosed() {
        mKeyboardOpened = false;
        try {
            getSupportActionBar().show();
        } catch (Exception e) {

        }
    }

    /**
     * The back icon routes to onBackPressed so the edit confirmation applies, and the done label
     * goes to this activity's onClick under the action_done case.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.slideshow_pro_toolbar);
        TextView toolbarName = (TextView) findViewById(R.id.slideshow_pro_toolbar_name);
        toolbarName.setText(R.string.reorder_text);
        toolbarName.setTypeface(DZDazzleApplication.getLibraryTypeface());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        toolbar.setNavigationIcon(R.drawable.back_icon);
        if (toolbar.getNavigationIcon() != null)
            toolbar.getNavigationIcon().setAutoMirrored(true);
        toolbar.getNavigationIcon().mutate().setAlpha(255);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView doneView = (TextView) findViewById(R.id.action_done);
        doneView.setTypeface(DZDazzleApplication.getLibraryTypeface());
        doneView.setOnClickListener(this);
    }

    /**
     * Runs after every load with a new adapter over mMediaItems; change duration 0 stops item
     * change updates from being animated.
     */
    private void setupRecyclerView() {

        mMediaRecyclerView = (RecyclerView) findViewById(R.id.media_recyclerview);
        mMediaRecyclerView.getItemAnimator().setChangeDuration(0);
        mMediaAdapter = new SlideshowMediaAdapter(mMediaItems, this);
        // If the reload has more entries than the pre-library snapshot (for example 7 against 5),
        // new media are flagged for the back prompt and the earlier list is passed to the adapter.
        if (mAlreadySelectedMedia != null && mAlreadySelectedMedia.size() > 0 && mMediaItems.size() > mAlreadySelectedMedia.size()) {
            mSharedPreference.edit().putBoolean("added_new_media", true).apply();
            mMediaAdapter.setMediaList(mAlreadySelectedMedia);
        }
        // Gives haptic feedback on the item at the reported end position; a position with no view
        // on screen throws, and the exception is swallowed.
        mMediaAdapter.setEndListener(new SlideshowMediaAdapter.ListEndListener() {
            @Override
            public void onListEndReached(int position) {
                try {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mMediaRecyclerView.getLayoutManager();
                    View view = layoutManager.findViewByPosition(position);
                    view.setHapticFeedbackEnabled(true);
                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                } catch (Exception e) {

                }
            }
        });

        mMediaRecyclerView.setHasFixedSize(true);
        mMediaRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        if (!didAddDecoration) addRecyclerViewDecoration();
        mMediaRecyclerView.setAdapter(mMediaAdapter);

        mMediaRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mAddMediaFab.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Hides the add button on any rightward scroll, or on a leftward scroll while it
                // is shown; it reappears when scrolling stops.
                if (dx > 0 || (dx < 0 && mAddMediaFab.isShown())) {
                    mAddMediaFab.hide();
                }
            }
        });

        // Drag reordering goes through MediaTouchCallback on the adapter; the helper is detached
        // before the library opens.
        MediaTouchCallback callback = new MediaTouchCallback(mMediaAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mMediaRecyclerView);
    }

    /**
     * The button is disabled during the 200 ms fade so a second tap cannot start a second
     * transition. On fade end the screen snapshots the list, pushes the real media to the service,
     * applies deletions, rebuilds the app selection and opens the library.
     */
    private void setupAddMediaFab() {
        mAddMediaFab = (FloatingActionButton) findViewById(R.id.addMedia);
        mAddMediaFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAddMediaFab.setClickable(false);
                mAddMediaFab.setEnabled(false);
                startAlphaAnimation(mMediaRecyclerView, 200, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {

                        // Must be set before refreshLibraryItems, which only runs when this flag
                        // is true.
                        mSharedPreference.edit().putBoolean(SHOW_LIBRARY_FROM_PRO, true).apply();

                        if (mItemTouchHelper != null) mItemTouchHelper.attachToRecyclerView(null);
                        /** Here Append back the updated media list **/
                        mCurrentList.clear();
                        mCurrentList.addAll(mMediaItems);

                        int mediaCount = mMediaItems.size();
                        ArrayList<VZMediaDescription> mediaList = new ArrayList<>(mMediaItems.subList(1, mediaCount - 1));
                        mService.setMediaList(mediaList);
                        removeItemsPermanently();
                        refreshLibraryItems();
                        mAddMediaFab.setClickable(true);
                        mAddMediaFab.setEnabled(true);
                        showLibrary();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        });
    }


    /**
     * Reads the intro title passed by the caller; it stays null if there are no extras or no such
     * key.
     */
    private void validateIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mIntro = extras.getString(Utils.introTitleKey);
        }
    }
    /**
     * The position decides the panel. Example with 5 entries: 0 is the intro, 1 to 3 are media, 4
     * is the outro. Intro and outro show a blurred image whose path is stored for onBlurCompleted.
     * mSelectedItem is set first because the timeline setup reads the selected item.
     */
    @Override
    public void onItemSelected(VZMediaDescription itemToSelect, int position) {

        int size = mMediaItems.size();
        mSelectedItem = position;

        if (mAddMediaFab.getVisibility() == View.GONE)
            mAddMediaFab.show();
        ComponentType component;
        String path;

        if (position == 0) {
            selectedOutro = false;
            component = ComponentType.INTRO;
            path = getBlurredImage(itemToSelect.mPreviewLocation);
            mSharedPreference.edit().putString(KEY_INTRO_FILE, path).apply();

        } else if (position < size - 1) {
            component = ComponentType.MEDIA;
            selectedOutro = false;
            path = itemToSelect.mPreviewLocation;
        } else {
            component = ComponentType.OUTRO;
            selectedOutro = true;
            path = getBlurredImage(itemToSelect.mPreviewLocation);
            mSharedPreference.edit().putString(KEY_OUTRO_FILE, path).apply();
        }

        // Intro, outro and images get no trim timeline
        boolean isImage = component == ComponentType.INTRO || component == ComponentType.OUTRO || Utils.isImageFile(itemToSelect.identifier);
        // Only a new position rebuilds the preview and timeline; the previous timeline is removed
        // without animation.
        if (position != mLastMediaSelectedPosition) {
            if (mTimelineFragment != null)
                removeTimelineFragmentWithAnimation(false);
            if (!isImage) {
                mBlockingView.setVisibility(View.VISIBLE);
                createMovie(itemToSelect.identifier);
                // Clips whose movie length is at most 7000000 get no zoom button and timeline mode
                // 0; longer ones get mode 1. The blocking view stays up until the timeline load,
                // delayed 500 ms, lifts it.
                mShowZoomButton = DZDazzleApplication.getMovie().getTotalLength() <= 7000000L ? false : true;
                mBlockingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadTimelineForVideo();
                            if (!mShowZoomButton) {
                                mTimelineFragment.setTimelineMode(0);
                                mExpandLayout.setVisibility(View.INVISIBLE);
                            } else
                                mTimelineFragment.setTimelineMode(1);

                        } catch (Exception e) {

                        }
                    }
                }, 500);
            } else {
                // Images and the intro and outro have no trim timeline, so the expand button is
                // hidden.
                mExpandLayout.setVisibility(View.INVISIBLE);
            }
            mMediaPreviewFragment.updateUI(component, path, itemToSelect);
            mLastMediaSelectedPosition = position;
        }
    }

    /**
     * Moves the selection to the next entry and, when the first or last real media is deleted,
     * refreshes the intro or outro copy from its new neighbour. If that fails, the same position
     * is selected instead. The identifier is queued for later removal, and the last-selected
     * position is reset so the next selection always reloads.
     */
    @Override
    public void onItemDelete(VZMediaDescription item, int position) {
        ArrayList<VZMediaDescription> toBeUpdated = new ArrayList<>();
        try {
            // Deleting the first real media: entry 2 becomes the intro source; the list passed has
            // a placeholder at 0 so that entry sits at index 1, as in the full list onItemMoved
            // passes.
            if (position == 1) {
                int next = position + 1;
                onItemSelected(mMediaItems.get(next), next);
                toBeUpdated.add(0, null);
                toBeUpdated.add(mMediaItems.get(next));
                mMediaAdapter.replaceIntro(toBeUpdated);
            } else {
                // Deleting the last real media: the entry before it becomes the outro source.
                if (position == mMediaItems.size() - 2) {
                    toBeUpdated.add(mMediaItems.get(position - 1));
                    mMediaAdapter.replaceOutro(toBeUpdated);
                }
                int next = position + 1;
                onItemSelected(mMediaItems.get(next), next);
            }
        } catch (Exception e) {
            onItemSelected(mMediaItems.get(position), position);
        }
        mMediaToBeRemoved.add(item.identifier);
        mSharedPreference.edit().putBoolean("is_edited", true).apply();
        mLastMediaSelectedPosition = -1;
    }

    /**
     * Only marks the session as edited so back asks for confirmation.
     */
    @Override
    public void onItemFavorite(VZMediaDescription item) {
        mSharedPreference.edit().putBoolean("is_edited", true).apply();

    }

    /**
     * lastItem is the last real media; with 6 entries it is 4 and the outro is 5. A move touching
     * slot 1 changes the intro source, and a move touching lastItem changes the outro source,
     * refreshing the preview if that panel is selected. The else means a move between slot 1 and
     * lastItem updates only the intro.
     */
    @Override
    public void onItemMoved(ArrayList<VZMediaDescription> mediaItems, int fromPos, int toPos) {
        int lastItem = mediaItems.size() - 2;
        if (fromPos == 1 || toPos == 1) {
            if (mSelectedItem == 0) {
                ComponentType component = ComponentType.INTRO;
                String filePath = getBlurredImage(mediaItems.get(1).mPreviewLocation);
                mMediaPreviewFragment.updateUI(component, filePath, mediaItems.get(1));
            }
            mMediaAdapter.replaceIntro(mediaItems);
            rearrangeSelectedMedias(mediaItems.get(0).identifier);
        } else if (fromPos == lastItem || toPos == lastItem) {
            if (mSelectedItem == lastItem + 1) {
                ComponentType component = ComponentType.OUTRO;
                String filePath = getBlurredImage(mediaItems.get(lastItem).mPreviewLocation);
                mMediaPreviewFragment.updateUI(component, filePath, mediaItems.get(lastItem));
            }
            mMediaAdapter.replaceOutro(mediaItems);
        }
        mSharedPreference.edit().putBoolean("is_edited", true).apply();
    }

    /**
     * Looks up source and property by index in the app's parallel lists before removing, because
     * removal shifts them, then reinserts the identifier at the front with the same values. An
     * unknown identifier gives index -1, the lookup throws, and nothing changes.
     */
    private void rearrangeSelectedMedias(String fileIdentifier) {
        try {
            int position = DZDazzleApplication.getSelectedMedias().indexOf(fileIdentifier);
            String source = DZDazzleApplication.getmMediaSource().get(position);
            String property = DZDazzleApplication.getmMediaProperty().get(position);
            DZDazzleApplication.removeSelectedMedia(fileIdentifier, true);
            DZDazzleApplication.addMediaAtIndexZero(fileIdentifier, source, property);
        } catch (Exception e) {

        }
    }
    /**
     * With edits or new media, asks before leaving; on confirm the service gets back the snapshot
     * taken at load or before the library. Queued deletions are still applied, and the outro is
     * reset. Cancelling the dialog keeps the screen open.
     */
    @Override
    public void onBackPressed() {
        if (mSharedPreference.getBoolean("is_edited", false) || mSharedPreference.getBoolean("added_new_media", false)) {
            DialogUtils.showOkCancelDialog(SlideshowProActivity.this, R.string.quit_advanced_slideshow_text, new DialogUtils.PositiveClickListener() {
                @Override
                public void onPositiveClicked() {
                    int mediaCount = mCurrentList.size();
                    ArrayList<VZMediaDescription> mediaList = new ArrayList<>(mCurrentList.subList(1, mediaCount - 1));
                    mService.setMediaList(mediaList);
                    removeItemsPermanently();
                    onMediaPlayerRelease();
                    resetOutroOnBackPressed();
                    finishActivity();
                }
            });
        } else {
            onMediaPlayerRelease();
            finishActivity();
        }
    }

    /**
     * Restores the default outro text and path and clears "is_edited", in one preference edit.
     */
    private void resetOutroOnBackPressed() {
        mSharedPreference.edit().putString(Utils.outroTextKey, AppHelpers.getDefaultOutroText(this)).putString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath()).putBoolean("is_edited", false).apply();
    }

    /**
     * Returns RESULT_OK if the library or outro chooser was opened during this session, otherwise
     * RESULT_CANCELED, and sets the caller's slide style before the exit animation.
     */
    private void finishActivity() {
        setResult(RESULT_CANCELED);
        if (mSharedPreference.getBoolean(SHOW_LIBRARY_FROM_PRO, false))
            setResult(RESULT_OK);
        finish();
        DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.PUSH_DOWN;
        overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
    }

    /**
     * Shows the outro entry and gives both the preferences and the service the default outro path,
     * with the default text for the service.
     */
    @Override
    public void onOutroAdded() {
        mMediaAdapter.setOutroVisible(true);
        mSharedPreference.edit().putString(Utils.outroPathKey, AppHelpers.getDefaultOutroPath()).apply();
        if (mService != null) {
            mService.setOutroTitleAndLogo(AppHelpers.getDefaultOutroText(this), AppHelpers.getDefaultOutroPath());
        }
    }
    @Override
    public void updateOutro(boolean show) {
        mMediaAdapter.setOutroVisible(show);
    }
    @Override
    public void onAddingOutro() {
        mMediaPreviewFragment.onAddingOutro();
    }
    /**
     * Hides the outro entry and stores empty text and path, both in the preferences and in the
     * service.
     */
    @Override
    public void onRemoveOutro() {
        mMediaAdapter.setOutroVisible(false);
        mSharedPreference.edit().putString(Utils.outroTextKey, "").putString(Utils.outroPathKey, "").apply();
        if (mService != null) {
            mService.setOutroTitleAndLogo("", "");
        }
    }
    /**
     * Setting SHOW_LIBRARY_FROM_PRO here makes a later plain back return RESULT_OK.
     */
    @Override
    public void onEditOutro() {
        mSharedPreference.edit().putBoolean(SHOW_LIBRARY_FROM_PRO, true).putBoolean("change_actionmode_color", false).apply();
        openLibraryForOutroSelection();
    }

    /**
     * A stored outro path that differs from the default is saved as the outro logo before the
     * chooser opens; the choice comes back through onActivityResult with REQUEST_OUTRO.
     */
    private void openLibraryForOutroSelection() {
        String outroTitle = mSharedPreference.getString(Utils.outroPathKey, "");
        if (!outroTitle.equalsIgnoreCase(AppHelpers.getDefaultOutroPath()))
            DZDazzleApplication.saveOutroLogo(outroTitle, "", "");
        Intent intent = new Intent(this, DZChooseLogoActivity.class);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra("key_has_multiple_selection", false);
        intent.putExtra("key_show_recommended_tab", false);
        intent.putExtra("key_show_library", true);
        intent.putExtra("is_slideshow", false);
        intent.putExtra("outro_logo", true);
        intent.putExtra("slideshow_pro", true);
        intent.putExtra("save_selections", true);
        startActivityForResult(intent, REQUEST_OUTRO);
        overridePendingTransition(R.anim.activity_bottom_up, R.anim.do_not_move);
    }

    @Override
    public void onEffectConflict() {

    }

    @Override
    public void onCutConflict() {

    }

    /**
     * Each queued identifier leaves the app selection and lowers the library count by one (3
     * queued with a count of 10 gives 7). The queue is cleared so a later call does not count them
     * twice.
     */
    private void removeItemsPermanently() {
        for (String file : mMediaToBeRemoved) {
            DZDazzleApplication.removeSelectedMedia(file, false);
            DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
        }
        mMediaToBeRemoved.clear();
    }

    @Override
    public void onMinimumMediaCount() {
        Toast.makeText(getApplicationContext(), getResources().getString(R.string.delete_alert), Toast.LENGTH_SHORT).show();
    }

    /**
     * Library status is set false before launch; the result comes back as REQUEST_CODE_LIBRARY and
     * triggers a reload.
     */
    private void showLibrary() {
        Intent intent = new Intent(SlideshowProActivity.this, VizmatoLibrary.class);
        intent.putExtra("update_movie", true);
        intent.putExtra("parent_context", "main_screen");
        intent.putExtra("is_slideshow", true);
        intent.putExtra("slideshow_pro", true);
        intent.putExtra("save_selections", true);
        DZDazzleApplication.setLibraryStatus(false);
        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.activity_bottom_up, R.anim.do_not_move);
        startActivityForResult(intent, REQUEST_CODE_LIBRARY, options.toBundle());
    }

    /**
     * Rebuilds the app selection in the order of the service's processed media, pairing item i
     * with the i-th old source and property. Copies are taken first because the loop removes the
     * head of the live source and property lists after each add. The library count becomes the
     * number of processed media.
     */
    private void refreshLibraryItems() {
        try {
            if (mSharedPreference.getBoolean(SHOW_LIBRARY_FROM_PRO, false)) {
                new MovieReleaseTask().start(mService);
                DZDazzleApplication.clearSelectedMedias(false);
                ArrayList<String> sourceList = new ArrayList<>(DZDazzleApplication.getmMediaSource());
                ArrayList<String> propertyList = new ArrayList<>(DZDazzleApplication.getmMediaProperty());
                ArrayList<VZMediaDescription> medias = mService.getMediaInfo().getProcessedMedia();
                for (int i = 0; i < medias.size(); i++) {
                    DZDazzleApplication.addSelectedMedia(medias.get(i).identifier, sourceList.get(i), propertyList.get(i));
                    DZDazzleApplication.getmMediaSource().remove(0);
                    DZDazzleApplication.getmMediaProperty().remove(0);
                }
                int count = medias.size();
                DZDazzleApplication.setLibraryCount(count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the timeline's initial bounds to the preview; the Changed variants below also push
     * the value back to the timeline.
     */
    @Override
    public void setEndTime(long endTime) {
        this.mEndTime = endTime;
        mMediaPreviewFragment.setVideoEndTime(mEndTime);
    }
    @Override
    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
        mMediaPreviewFragment.setVideoStartTime(mStartTime);
    }
    @Override
    public void onEndTimeChanged(long endTime) {
        this.mEndTime = endTime;
        mMediaPreviewFragment.endTimeChanged(mEndTime);
        mTimelineFragment.setVideoEndTime(mEndTime);
    }
    @Override
    public void onStartTimeChanged(long startTime) {
        this.mStartTime = startTime;
        mMediaPreviewFragment.startTimeChanged(mStartTime);
        mTimelineFragment.setVideoStartTime(mStartTime);
    }
    /**
     * Trim-seeker callbacks that need no action on this screen.
     */
    @Override
    public void touchActive(boolean state) {

    }
    @Override
    public void startLocation(int location) {

    }
    @Override
    public void endLocation(int location) {

    }

    /**
     * Stores the new focus on the selected item; an invalid index throws and is ignored, but the
     * session is still marked edited.
     */
    @Override
    public void onFocusPointChanged(float focusX, float focusY) {
        try {
            mMediaItems.get(mSelectedItem).setFocusPoint(focusX, focusY);
        } catch (Exception e) {

        }
        mSharedPreference.edit().putBoolean("is_edited", true).apply();
    }

    /**
     * Commits the trim to the selected item when a handle settles. Example: start 1000000 and end
     * 4500000 give a duration of 3500000, so the preview gets 1000000 to 4500000. A duration of 0
     * makes getVideoEndTime fall back to getMinimumDuration.
     */
    @Override
    public void seekToStartTime() {
        if (mSelectedItem < mMediaItems.size()) {
            VZMediaDescription item = mMediaItems.get(mSelectedItem);
            item.setVideoStartTime(mStartTime);
            item.setClipDuration(mEndTime - mStartTime);
            mMediaPreviewFragment.setVideoStartTime(getVideoStartTime());
            mMediaPreviewFragment.setVideoEndTime(getVideoEndTime());
        }
        mMediaPreviewFragment.videoTrimHandleIdle();

    }

    @Override
    public void playGifPlayer() {

    }

    @Override
    public void pauseGifPlayer() {
        mMediaPreviewFragment.pauseUI();
    }

    @Override
    public void blockCutSlider() {

    }

    @Override
    public void onEosReached() {

    }

    @Override
    public void onSizeUpdated(int width, int height) {

    }

    /**
     * Hides the progress overlay; only when Done is waiting on the release does the screen close
     * with RESULT_OK.
     */
    @Override
    public void onReleaseDecoder() {
        mProgressHolder.setVisibility(View.GONE);
        if (userActionDone) {
            setResult(RESULT_OK);
            finish();
            DZMakeMovieActivity.slideStyle = DZMakeMovieActivity.SlideStyle.PUSH_DOWN;
            overridePendingTransition(R.anim.top_in, R.anim.bottom_out);
        }
    }

    @Override
    public void onError(String message, boolean isReleasing) {

    }

    @Override
    public void onPlayerRestart() {

    }

    /**
     * Called from back as well as by the player, so the preview's player is cleaned up before the
     * screen finishes.
     */
    @Override
    public void onMediaPlayerRelease() {
        mMediaPreviewFragment.cleanup();
    }
    /**
     * Centers the expand button on the drag point: position 400 with a width of 120 gives x = 340.
     * It is shown only for long clips, and each drag marks the session edited.
     */
    @Override
    public void onTimeLineDrag(int position) {
        if (mShowZoomButton)
            mExpandLayout.setVisibility(View.VISIBLE);
        mExpandLayout.setX(position - (mExpandLayout.getWidth() / 2));
        mSharedPreference.edit().putBoolean("is_edited", true).apply();
        mMediaPreviewFragment.videoTrimHandleMoved();
    }

}
