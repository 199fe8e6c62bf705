/*
 * Hosts a full-screen video preview fragment and an export overlay fragment, and passes events
 * between them through the player and edit-mode callback interfaces. onCreate builds the views and
 * the player fragment. The player's setup signal calls changeMode, which is held back until
 * onStart if the activity is stopped; in EXPORT mode it attaches the export overlay as the current
 * helper. Leaving the screen takes two steps: a listener stores an intent in
 * mActionOnPlayerRelease and stops rendering, then onReleaseDecoder releases the player, starts
 * any stored intent and finishes. Storage permission gates the work: onResume asks for it, and a
 * grant can rebuild the shared movie from clip paths saved across recreation.
 */
package com.obnevex.vizmato.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import app.audio.EffectsPlayer;
import app.timeline.Clip;
import app.timeline.CutSegment;
import app.timeline.TextData;
import app.timeline.Timeline;
import app.timeline.VideoClip;
import com.obnevex.vizmato.InApp.store.GateKeepClass;
import com.obnevex.vizmato.InApp.store.StoreHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.fragments.DZEditModeHelper;
import com.obnevex.vizmato.fragments.DZEffectsPlayerFragment;
import com.obnevex.vizmato.fragments.DZExportFragment;
import com.obnevex.vizmato.fragments.DZExportModeHelper;
import com.obnevex.vizmato.fragments.DZPermissionDenyFragment;
import com.obnevex.vizmato.fragments.DZPlayerCallback;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.SelectorDrawables;

import purchase.dialog.ui.PurchaseFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class PreviewExportActivity extends AppCompatActivity implements View.OnClickListener,
        StoreHelper.IUIStoreCallback, DZEffectsPlayerFragment.IReleaseDecoder, DZPlayerCallback {

    /**
     * Modes the screen can switch to. changeMode only builds a fragment for EXPORT; the other
     * modes change mCurrentMode but leave the overlay as it is.
     */
    private enum EditMode {
        PLAYER, TEXT, CLIP, EXPORT
    }

    private static String TAG = PreviewExportActivity.class.getSimpleName();
    private static final boolean VERBOSE = false;

    /**
     * Internal product identifier passed to the store fragment as PURCHASE_ID and matched again in
     * onPurchase to refresh the export overlay.
     */
    private static final int REMOVE_WATER_MARK_PURCHASE_ID = 1;

    /**
     * Both permissions are requested and checked as one group. A request counts as granted only
     * when every returned result is granted.
     */
    private static final String[] STORAGE_PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Intent that onReleaseDecoder starts once the player is released. When it is null the
     * activity just finishes without opening another screen.
     */
    private Intent mActionOnPlayerRelease;
    private ImageButton mPlayPauseButton;
    private View mVideoPreview;
    /**
     * Container whose height and top margin are changed by resizePreviewHeight and
     * onKeyboardToggled; getPreviewHeight reads its height.
     */
    private View mResizeablePreview;
    /**
     * Holder for the purchase fragment; it is made visible when the export overlay asks to remove
     * the watermark.
     */
    private View mStoreHolder;

    private PurchaseFragment mStoreMenuFragment;
    private DZEffectsPlayerFragment mPlayerFragment;
    private int mDisplayWidth;
    private int mDisplayHeight;
    /**
     * Last player size reported through onSizeUpdated. It stays -1 until the first report, so
     * onFragmentCreated forwards a size only when the width is positive.
     */
    private int mPlayerWidth = -1;
    private int mPlayerHeight = -1;
    /**
     * Edit-mode fragment that receives player events. createExportFragment and onAttachFragment
     * set it, and most player callbacks call into it.
     */
    private DZEditModeHelper mCurrentFragmentHelper = null;
    private EditMode mCurrentMode = null;
    /**
     * Mode entered when the player reports setup; every path in this class sets it to EXPORT.
     */
    private EditMode mInitialMode = EditMode.EXPORT;
    /**
     * Mode requested while the activity was stopped. onStart replays it and then clears it.
     */
    private EditMode mWaitingForMode = null;
    /**
     * True from willPlayerPause until didPlayerPause; togglePlayer ignores taps during that
     * window.
     */
    private boolean mStatePausing = false;
    /**
     * When true, the next onMediaPaused restarts the player and clears the flag instead of
     * updating the overlay.
     */
    private boolean mEnterClip = false;
    /**
     * Set by changeMode and cleared by onAnimationFinished. While it is set, preview touches, back
     * presses, refreshFrame and the overlay updates in onMediaPaused are skipped.
     */
    private boolean mInAnimation = false;
    /**
     * View that is shown to swallow touches while the player loads or a mode change animates.
     */
    private View mBlockTouch;
    /**
     * True between onStart and onStop; changeMode defers its work while this is false.
     */
    private boolean mPlayerActive = false;
    private FrameLayout mPermissionDenyView;
    /**
     * Set after a denied request so that onResume stops asking automatically. From then on, the
     * deny fragment's button is how the user asks again.
     */
    private boolean mPermissionDenied = false;

    private DZPermissionDenyFragment mPermissionDenyFragment;

    /**
     * When stopped, the mode is saved in mWaitingForMode and the method returns, so onStart can
     * call it again. Otherwise touches are blocked and the animation flag stays set until
     * onAnimationFinished. Text mode is turned off, and EXPORT swaps in a new export overlay.
     * Example: if onPlayerSetup arrives before onStart, EXPORT is stored, and onStart later calls
     * changeMode(EXPORT) with mPlayerActive already true.
     */
    private void changeMode(EditMode mode) {
        Log.i(TAG, "changeMode: " + mode);
        if (!mPlayerActive) {
            mWaitingForMode = mode;
            return;
        }
        mBlockTouch.setVisibility(View.VISIBLE);
        mInAnimation = true;
        mPlayerFragment.setTextMode(false);

        switch (mode) {
            case EXPORT:
                createExportFragment();
                break;
            case PLAYER:
                break;
        }
        mCurrentMode = mode;
    }

    /**
     * Only stops rendering. Callers set or clear mActionOnPlayerRelease first, because
     * onReleaseDecoder reads it to decide which screen, if any, to open.
     */
    private void closePlayer() {
        mPlayerFragment.stopRenderingVideo();
    }

    /**
     * A fragment commit runs asynchronously, so the callback is also set directly on the new
     * fragment object here; onAttachFragment sets it again when the fragment attaches.
     */
    private void createExportFragment() {
        DZExportFragment exportFragment = new DZExportFragment();
        exportFragment.setExportListener(new DZExportFragment.IExportListener() {
            public void onExport(ActivityInfo activityInfo, boolean finishActivity, boolean noSquare) {
                // Export opens the saving screen. When an ActivityInfo is given, its package name
                // and activity name are added as extras.
                mActionOnPlayerRelease = new Intent(PreviewExportActivity.this, DZSavingVideoActivity.class);
                if (activityInfo!=null) {
                    mActionOnPlayerRelease.putExtra(DZSavingVideoActivity.KEY_PACKAGE_NAME, activityInfo.packageName);
                    mActionOnPlayerRelease.putExtra(DZSavingVideoActivity.KEY_ACTIVITY_NAME, activityInfo.name);
                }
                // finishActivity is passed on under the key addToBackStack.
                mActionOnPlayerRelease.putExtra("addToBackStack",finishActivity);
                // The intent is stored rather than started here; onReleaseDecoder starts it after
                // the player is released.
                mPlayerFragment.stopRenderingVideo();
            }

            public void onClosePlayer() {
                // With the pending intent cleared, release only finishes this activity.
                mActionOnPlayerRelease = null;
                closePlayer();
            }

            public void onRemoveWaterMark() {
                // Playback pauses before the store covers the preview.
                pausePlayer();
                mStoreHolder.setVisibility(View.VISIBLE);

                Bundle bundle = new Bundle();
                // The PurchaseFragment created in setupViews is reused. Its arguments select the
                // product, and this activity receives its store callbacks.
                bundle.putInt("PURCHASE_ID", REMOVE_WATER_MARK_PURCHASE_ID);
                mStoreMenuFragment.setArguments(bundle);
                mStoreMenuFragment.setExternalCallback(PreviewExportActivity.this);

                androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(mStoreHolder.getId(), mStoreMenuFragment);
                transaction.commit();
            }
        });

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.secondary_fragment_overlay, exportFragment);
        transaction.commit();
        mCurrentFragmentHelper = exportFragment;
        mCurrentFragmentHelper.setPlayerCallback(this);
    }


    /**
     * Puts a new player fragment into the video_preview container and routes preview touches to
     * the current helper. While an animation runs, false is returned and the helper is never
     * called.
     */
    private void createVideoFragment() {
        mPlayerFragment = new DZEffectsPlayerFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_preview, mPlayerFragment);
        transaction.commit();
        mVideoPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return !mInAnimation && mCurrentFragmentHelper.onTouchPreview(motionEvent);
            }
        });
    }

    /**
     * Runs once storage is available. If the movie has no audio entries, text drawing is turned
     * off. The instant action listener and the app-wide active audio and video filters are
     * cleared, and the helper is re-linked and told about the grant. Callers are onAttachFragment,
     * onResume and onRequestPermissionsResult.
     */
    private void onPermissionsGranted() {
        if (getMovie().collectAudioEntries().size() == 0) {
            mPlayerFragment.setDrawText(false);
        }
        mPlayerFragment.setInstantActionListener(null);

        DZDazzleApplication.setActiveAudioFilter(null);
        DZDazzleApplication.setActiveVideoFilter(null);

        mCurrentFragmentHelper.setPlayerCallback(this);
        mCurrentFragmentHelper.onPermissionsGranted();
    }

    private void setupViews() {
        mPlayPauseButton = (ImageButton) findViewById(R.id.play_pause);
        mPlayPauseButton.setImageDrawable(SelectorDrawables.createThreeStateDrawable(getApplicationContext(), R.drawable.pause_button, R.drawable.pause_button, R.drawable.play_button));
        mPlayPauseButton.setOnClickListener(this);
        // Scale starts at zero so showClipPPButton can grow the button in from nothing.
        mPlayPauseButton.setScaleX(0);
        mPlayPauseButton.setScaleY(0);

        mStoreHolder = findViewById(R.id.edit_store_holder);
        // Created once and reused for every store visit; onBackPressed checks whether it is added
        // to decide where back presses go.
        mStoreMenuFragment = new PurchaseFragment();
    }

    public void addClip(String path, int index) {
        mPlayerFragment.addClip(path, index);
    }

    /**
     * Playback pauses first. The library opens with request code 14 only while the movie has at
     * most 10 clips; for example, 10 clips passes the test and 11 shows the warning toast instead.
     * The application's library status flag is set before launch.
     */
    @Override
    public void addClipsFromLibrary() {
        if (isPlaying()) {
            pausePlayer();
        }

        if (getMovie().getClipCount() <= 10) {
            Intent intent = new Intent(this, VizmatoLibrary.class);
            intent.putExtra("update_movie", true);
            DZDazzleApplication.setLibraryStatus(true);
            intent.putExtra("parent_context", "main_screen");
            startActivityForResult(intent, 14);
        } else {
            Toast.makeText(this, R.string.clip_editor_warinig, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cut and clip edits are forwarded straight to the player fragment.
     */
    @Override
    public void addCutSegment(long cutSegmentStart, long cutSegmentEnd) {
        mPlayerFragment.addCutSegment(cutSegmentStart, cutSegmentEnd);
    }

    /**
     * The cut-slider, GIF and open-effect callbacks of the shared player interface do nothing on
     * this screen.
     */
    @Override
    public void blockCutSlider() {

    }

    @Override
    public void changeToGifPreviewMode() {

    }

    @Override
    public boolean checkChangeInClip(ArrayList<CutSegment> cutTracks) {
        return mPlayerFragment.checkForClipChange(cutTracks);
    }

    @Override
    public void closeOpenAudioEffect() {

    }

    @Override
    public void closeOpenCut() {

    }

    @Override
    public void closeOpenTextEffect(TextData textOverlayData) {

    }

    @Override
    public void closeOpenVideoEffect() {

    }

    @Override
    public void deleteClip(int position) {
        // The application-wide library count drops by one along with the removed clip.
        mPlayerFragment.deleteClip(position);
        DZDazzleApplication.setLibraryCount(DZDazzleApplication.getLibraryCount() - 1);
    }

    @Override
    public void deleteTextLastOpenSegment() {

    }

    @Override
    public void didPlayerLoad() {
        // Hides the blocker that willPlayerLoad showed. It becomes INVISIBLE here, while
        // onAnimationFinished makes it GONE.
        mBlockTouch.setVisibility(View.INVISIBLE);
    }

    @Override
    public void didPlayerPause() {
        // Closes the pausing window opened by willPlayerPause, so togglePlayer responds again.
        mStatePausing = false;
        mCurrentFragmentHelper.setPausing(false);
    }

    @Override
    public void endOpenCutSegment(long cutSegmentEnd) {
        mPlayerFragment.endOpenCutSegment(cutSegmentEnd);
    }

    @Override
    public void exportVideo() {

    }

    /**
     * In export mode this queues a return to the edit screen and stops the player; other modes do
     * nothing.
     */
    @Override
    public void finishCurrentMode() {
        if (mCurrentMode == EditMode.EXPORT) {
            mActionOnPlayerRelease = new Intent(this, DZEditActivity.class);
            closePlayer();
        }
    }

    @Override
    public Context getContext() {
        return PreviewExportActivity.this;
    }

    @Override
    public long getCurrentTimestamp() {
        return mPlayerFragment.getCurrentTimestamp();
    }

    @Override
    public ArrayList<CutSegment> getDuplicateCutTracks() {
        return mPlayerFragment.getDuplicateCutTracks();
    }

    @Override
    public ArrayList<Clip> getDuplicateTracks() {
        return mPlayerFragment.getDuplicateTracks();
    }

    /**
     * These animation getters give callers no animator on this screen; two of them also log an
     * error.
     */
    @Override
    public Animator getExportCloseAnimator(int fromTop) {
        return null;
    }

    @Override
    public View getGLSurfaceView() {
        // Null before createVideoFragment runs and after onDestroy clears the player reference.
        return mPlayerFragment != null ? mPlayerFragment.getSurfaceView() : null;
    }

    @Override
    public DZEditActivity.GIF_EDIT_MODE getGifEditMode() {
        return null;
    }

    @Override
    public Animator getGifTextCloseAnimator() {
        return null;
    }

    @Override
    public Animator getGifTextKeyboardOpen() {
        return null;
    }

    /**
     * The timeline is held by the application object, not by this activity, so other screens share
     * it.
     */
    @Override
    public Timeline getMovie() {
        return DZDazzleApplication.getMovie();
    }

    @Override
    public Animator getObjectAnimatorForRecyclerView(float translationY) {
        return null;
    }

    @Override
    public ArrayList<Animator> getParentAnimator() {
        Log.e(TAG, "getParentAnimator: returning null");
        return null;
    }

    @Override
    public float getPlayerTop() {
        return mPlayerFragment.getPlayerTop();
    }

    @Override
    public float getPlayerTopMargin() {
        // The same dimension is used as the preview's top margin when the keyboard is hidden.
        return getResources().getDimension(R.dimen.toolbar_total_height);
    }

    @Override
    public int getPreviewHeight() {
        // A View reports height 0 until it has been laid out.
        return mResizeablePreview.getHeight();
    }

    @Override
    public int getScreenHeight() {
        // The full display size is captured once in onCreate.
        return mDisplayHeight;
    }

    @Override
    public int getScreenWidth() {
        return mDisplayWidth;
    }

    @Override
    public ArrayList<TextData> getTextDataArray() {
        return mPlayerFragment.getTextDataArray();
    }

    @Override
    public ArrayList<Animator> getTimelineControllerSlideupAnimation() {
        Log.e(TAG, "getTimelineControllerSlideupAnimation: returning null");
        return null;
    }

    @Override
    public boolean isCurrentModeIsGIF() {
        return false;
    }

    @Override
    public boolean isGIFEditing() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return mPlayerFragment.isPaused();
    }

    @Override
    public boolean isPlaying() {
        return mPlayerFragment.isPlaying();
    }

    /**
     * Results go first to the store's GateKeepClass, and only results it reports as unhandled are
     * passed to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!GateKeepClass.getInstance(this).handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Ends the block that changeMode started: touches and back presses work again.
     */
    @Override
    public void onAnimationFinished() {
        mInAnimation = false;
        mBlockTouch.setVisibility(View.GONE);
    }

    /**
     * Runs for every fragment that attaches, including fragments restored after recreation. A deny
     * fragment's button asks for storage again with code 14. Any edit-mode helper becomes current
     * and gets this activity as its callback. If the permissions are already held, an attached
     * helper also triggers onPermissionsGranted at once.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof DZPermissionDenyFragment) {
            DZPermissionDenyFragment permissionFragment = (DZPermissionDenyFragment) fragment;
            permissionFragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils.requestMissingPermissions(PreviewExportActivity.this, STORAGE_PERMISSION, 14);
                }
            });
        }

        if (fragment instanceof DZEditModeHelper) {
            mCurrentFragmentHelper = (DZEditModeHelper) fragment;
            mCurrentFragmentHelper.setPlayerCallback(this);
        }

        if (PermissionUtils.hasAllPermissions(this, STORAGE_PERMISSION)) {
            if (fragment instanceof DZEditModeHelper) {
                onPermissionsGranted();
            }
        }
    }

    /**
     * Back is ignored during animations. Otherwise the store fragment gets it when added, and the
     * current helper gets it in other cases. super is never called, so back does not finish the
     * activity by default.
     */
    @Override
    public void onBackPressed() {
        if (!mInAnimation) {
            if (mStoreMenuFragment.isAdded()) {
                mStoreMenuFragment.onBackPressed();
            } else if (mCurrentFragmentHelper != null) {
                mCurrentFragmentHelper.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_pause:
                togglePlayer();
                break;
        }
    }

    /**
     * The consumed, error, failed and fetch-complete store callbacks are ignored.
     */
    @Override
    public void onConsumed(StoreProduct product) {

    }

    /**
     * Order matters here: the layout is set before any view lookup, and mVideoPreview is found
     * before createVideoFragment attaches its touch listener. On recreation, the saved clip paths
     * and the MUSIC_OPENED flag are copied back into the intent, where onResume and the permission
     * result read them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        mInitialMode = EditMode.EXPORT;
        mPlayerActive = false;
        setContentView(R.layout.activity_preview_export);

        // Full screen is cleared again in onDestroy.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels;

        mPermissionDenyView = (FrameLayout) findViewById(R.id.player_permission_view);

        mVideoPreview = findViewById(R.id.video_preview);
        mResizeablePreview = findViewById(R.id.resizeable_preview);
        mBlockTouch = findViewById(R.id.block_touch);

        createVideoFragment();
        setupViews();

        if (savedInstanceState != null) {
            getIntent().putExtra("SAVE_MOVIE", savedInstanceState.getStringArray("SAVE_MOVIE"));
            getIntent().putExtra("MUSIC_OPENED", savedInstanceState.getBoolean("MUSIC_OPENED"));
        }
    }

    @Override
    public void onCutConflict() {

    }

    @Override
    public void onCutSegment(boolean enable) {

    }

    /**
     * Drops the player fragment and pending intent references. After this, the delayed task in
     * playPlayer sees null and does nothing.
     */
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (mPlayerFragment != null) {
            mPlayerFragment = null;
        }

        if (mActionOnPlayerRelease != null) {
            mActionOnPlayerRelease = null;
        }
        super.onDestroy();
    }

    @Override
    public void onEffectConflict() {
        mCurrentFragmentHelper.onEffectConflict();
    }

    /**
     * At end of stream, playback rewinds to zero, the helper is told, and onSeekVideo(0) moves the
     * export overlay's position back to the start.
     */
    @Override
    public void onEosReached() {
        mPlayerFragment.seekTo(0);
        mCurrentFragmentHelper.onEosReached();
        onSeekVideo(0);

    }

    @Override
    public void onError(StoreProduct product) {

    }

    /**
     * The message is always shown; the activity finishes only when asked.
     */
    @Override
    public void onError(String errorMessage, boolean finishActivity) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        if (finishActivity) {
            finish();
        }
    }

    @Override
    public void onFailed(StoreProduct product, int responseCode) {

    }

    /**
     * Does nothing without storage permission. Otherwise, a size already reported is passed on;
     * before the first onSizeUpdated the width is -1 and this step is skipped. The export helper
     * is synced with the play state, and all of the helper's start animators run together as one
     * set.
     */
    @Override
    public void onFragmentCreated() {
        if (PermissionUtils.hasAllPermissions(this, STORAGE_PERMISSION)) {
            if (mPlayerWidth > 0) {
                mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
            }
            AnimatorSet startAnimatorSet = new AnimatorSet();
            ArrayList<Animator> animatorArrayList = new ArrayList<>();
            if (mCurrentMode == EditMode.EXPORT) {
                mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
            }

            animatorArrayList.addAll(mCurrentFragmentHelper.getStartAnimators());
            startAnimatorSet.playTogether(animatorArrayList);
            startAnimatorSet.start();
        }
    }

    /**
     * With the keyboard shown, the preview moves to the top. When it hides, the preview is pushed
     * down by toolbar_total_height.
     */
    @Override
    public void onKeyboardToggled(boolean showKeyboard) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
        if (showKeyboard) {
            params.topMargin = 0;
        } else {
            params.topMargin = (int) getResources().getDimension(R.dimen.toolbar_total_height);
        }
        mResizeablePreview.setLayoutParams(params);
    }

    /**
     * The screen may sleep again. If mEnterClip is set, the player restarts once. Otherwise, in
     * export mode outside an animation, the helper's play state is refreshed through
     * runOnUiThread, which runs at once on the main thread and is posted from any other thread.
     */
    @Override
    public void onMediaPaused() {
        mVideoPreview.setKeepScreenOn(false);
        if (mEnterClip) {
            mPlayerFragment.restartPlayer();
            mEnterClip = false;
        } else if (!mInAnimation && mCurrentMode == EditMode.EXPORT) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                }
            });
        }
    }

    /**
     * Seek, mode, overlay and restart notices from the player are not used on this screen.
     */
    @Override
    public void onMediaSeek() {

    }

    @Override
    public void onModeChanged(int mode) {

    }

    @Override
    public void onOverlayClicked() {

    }

    @Override
    public void onPlayerRestart() {

    }

    /**
     * The player's setup signal is what first switches the screen into mInitialMode.
     */
    @Override
    public void onPlayerSetup() {
        changeMode(mInitialMode);
    }

    /**
     * Only a watermark-removal purchase made while in export mode makes the export helper refresh
     * its store items; other products are ignored.
     */
    @Override
    public void onPurchase(StoreProduct product) {
        if (mCurrentMode == EditMode.EXPORT) {
            if (product.getInternalIdentifier() == REMOVE_WATER_MARK_PURCHASE_ID) {
                ((DZExportModeHelper) mCurrentFragmentHelper).onRefreshStoreItems();
            }
        }
    }

    /**
     * Last step of leaving the screen: the screen-on flag is cleared, the player is released, and
     * any queued intent starts. The activity then finishes with a fade, because
     * overridePendingTransition right after finish applies to this exit.
     */
    @Override
    public void onReleaseDecoder() {
        mVideoPreview.setKeepScreenOn(false);
        mPlayerFragment.release();
        if (mActionOnPlayerRelease != null) {
            startActivity(mActionOnPlayerRelease);
        }
        PreviewExportActivity.this.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Only request code 14 is handled. Every result must be granted: 2 of 2 rebuilds the movie,
     * while 1 of 2 shows the deny view. An empty results array also passes, since 0 equals 0.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case 14: {
                int permissionGrantedCount = 0;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        permissionGrantedCount++;
                    }
                }
                if (permissionGrantedCount == grantResults.length) {
                    // With saved clip paths, the shared movie is cleared and rebuilt in the
                    // original order. Each path becomes a VideoClip inserted at the current clip
                    // count, which is the end, so paths a and b land at indexes 0 and 1.
                    String[] saveMovieArray = PreviewExportActivity.this.getIntent().getStringArrayExtra("SAVE_MOVIE");
                    if (saveMovieArray != null) {
                        DZDazzleApplication.setMovie(null);
                        Timeline movie = DZDazzleApplication.getMovie();
                        movie.reset();
                        for (String clipUrl : saveMovieArray) {
                            long duration = EffectsPlayer.getDurationUs(clipUrl);
                            VideoClip clip = new VideoClip(clipUrl, duration);
                            movie.insertClip(clip, movie.getClipCount());
                        }
                    }
                    mPermissionDenyView.setVisibility(View.GONE);
                    mPlayerFragment.onPermissionsGranted();
                    onPermissionsGranted();
                } else {
                    // The deny fragment is created and added only once; later denials just show
                    // its container again. commitAllowingStateLoss lets the commit proceed even
                    // after state is saved.
                    if (mPermissionDenyFragment == null) {
                        mPermissionDenyFragment = new DZPermissionDenyFragment();

                        Bundle arguments = new Bundle();
                        arguments.putBoolean("CAMERA_MODE", false);
                        mPermissionDenyFragment.setArguments(arguments);

                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.player_permission_view, mPermissionDenyFragment);
                        transaction.commitAllowingStateLoss();
                    }
                    mPermissionDenyView.setVisibility(View.VISIBLE);

                    // Stops onResume from asking again automatically.
                    mPermissionDenied = true;

                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * With permission held, any deny fragment is released. A still-visible deny view means
     * permission was granted after it was shown, so the same rebuild and grant steps as
     * onRequestPermissionsResult run. Without permission, a request is made automatically unless
     * the intent carries MUSIC_OPENED or a denial already happened.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (PermissionUtils.hasAllPermissions(this, STORAGE_PERMISSION)) {
            if (mPermissionDenyFragment != null) {
                mPermissionDenyFragment.release();
            }
            if (mPermissionDenyView.getVisibility() == View.VISIBLE) {
                String[] saveMovieArray = PreviewExportActivity.this.getIntent().getStringArrayExtra("SAVE_MOVIE");
                if (saveMovieArray != null) {
                    DZDazzleApplication.setMovie(null);
                    Timeline movie = DZDazzleApplication.getMovie();
                    movie.reset();
                    for (String clipUrl : saveMovieArray) {
                        long duration = EffectsPlayer.getDurationUs(clipUrl);
                        VideoClip clip = new VideoClip(clipUrl, duration);
                        movie.insertClip(clip, movie.getClipCount());
                    }
                }
                mPermissionDenyView.setVisibility(View.GONE);
                mPlayerFragment.onPermissionsGranted();
                onPermissionsGranted();
            }
        } else if (!getIntent().getBooleanExtra("MUSIC_OPENED", false) && !mPermissionDenied) {
            PermissionUtils.requestMissingPermissions(this, STORAGE_PERMISSION, 14);
        }
    }

    /**
     * Each clip path is stored in clip order under SAVE_MOVIE, and MUSIC_OPENED is carried
     * forward; onCreate copies both back into the intent.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Timeline movie = DZDazzleApplication.getMovie();
        if (movie != null) {
            String[] saveMoviesArray = new String[movie.getClipCount()];
            for (int iter = 0; iter < movie.getClipCount(); iter++) {
                saveMoviesArray[iter] = movie.getClips().get(iter).getPath();
            }
            savedInstanceState.putStringArray("SAVE_MOVIE", saveMoviesArray);
        }
        savedInstanceState.putBoolean("MUSIC_OPENED", getIntent().getBooleanExtra("MUSIC_OPENED", false));
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Forwarded only in export mode, where the current helper is cast to DZExportModeHelper.
     */
    @Override
    public void onSeekVideo(long timestamp) {
        if (mCurrentMode == EditMode.EXPORT) {
            ((DZExportModeHelper) mCurrentFragmentHelper).onSeekVideo(timestamp);
        }
    }

    /**
     * The size is kept for helpers created later, which read it in onFragmentCreated, and passed
     * to any current helper. The player is marked as post-editing, and the frame is redrawn unless
     * an animation is running.
     */
    @Override
    public void onSizeUpdated(int width, int height) {

        mPlayerWidth = width;
        mPlayerHeight = height;
        mPlayerFragment.setPostEditing(true);

        if (mCurrentFragmentHelper != null) {
            mCurrentFragmentHelper.onSizeUpdated(mPlayerWidth, mPlayerHeight);
        }
        refreshFrame();
    }

    /**
     * The active flag is set before the replay, so the replayed changeMode runs instead of
     * deferring again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mPlayerActive = true;
        if (mWaitingForMode != null) {
            changeMode(mWaitingForMode);
            mWaitingForMode = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerActive = false;
    }

    @Override
    public void onStoreInfoFetchComplete(boolean success) {

    }

    @Override
    public void pauseGifPlayer() {

    }

    /**
     * Acts only while playing, then reports the resulting play state to the helper.
     */
    @Override
    public void pausePlayer() {
        if (mPlayerFragment.isPlaying()) {
            mPlayerFragment.pausePlayer();
            mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
        }
    }

    @Override
    public void playGifPlayer() {

    }

    /**
     * The screen-on flag is set at once, but playback resumes 50 ms later on the main looper. The
     * null check covers onDestroy clearing the player within that delay.
     */
    @Override
    public void playPlayer() {
        mVideoPreview.setKeepScreenOn(true);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPlayerFragment != null) {
                    mPlayerFragment.resumePlayer();
                    mCurrentFragmentHelper.setPlaying(mPlayerFragment.isPlaying());
                }
            }
        }, 50);
    }

    @Override
    public void previewVideoFrame(long timeStampMilli, boolean accurate) {
        mPlayerFragment.previewVideoFrame(timeStampMilli, accurate);
    }

    /**
     * Skipped while an animation runs, so a size change during a transition does not redraw.
     */
    @Override
    public void refreshFrame() {
        if (!mInAnimation) {
            mPlayerFragment.refreshFrame();
        }

    }

    /**
     * Text and filter editing calls are accepted here but have no effect on this screen.
     */
    @Override
    public void removeAllText() {

    }

    @Override
    public void removeCurrentFilter() {

    }

    @Override
    public void removeCurrentText() {

    }

    @Override
    public void removeCutSegment(long timestamp) {
        mPlayerFragment.removeCutSegment(timestamp);
    }

    @Override
    public void removeFilter(int index) {

    }

    @Override
    public void removeLastText() {

    }

    @Override
    public void repositionClip(int oldIndex, int newIndex) {
        mPlayerFragment.repositionClip(oldIndex, newIndex);
    }

    /**
     * Only the height changes; setLayoutParams makes the view lay out again.
     */
    @Override
    public void resizePreviewHeight(int newHeight) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mResizeablePreview.getLayoutParams();
        params.height = newHeight;
        mResizeablePreview.setLayoutParams(params);
    }

    @Override
    public void restartPlayer() {
        mPlayerFragment.restartPlayer();
        onSeekVideo(0);
    }

    @Override
    public void runOnUIThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    @Override
    public void seekTo(long timestamp) {
        mPlayerFragment.seekTo(timestamp);
    }

    @Override
    public void selectClip(int index) {
        mPlayerFragment.selectClip(index);
    }

    @Override
    public void selectFilter(HashMap<String, Object> extras) {

    }

    @Override
    public void selectTextFilter(int currentIndex, TextData textData) {

    }

    @Override
    public void setClipMode(boolean clipMode) {

    }

    @Override
    public void setDrawText(boolean drawText) {

    }

    @Override
    public void setMixFactor(int mixFactor) {
        mPlayerFragment.setMixFactor(mixFactor);
    }

    /**
     * The button's selected state records whether it is showing, so repeated calls with the same
     * value do nothing. Showing grows it from scale 0 to 1 and fades it from 0.5 to 1 over 500 ms.
     * Hiding grows it from 0 to 1.5 while fading it out, then sets it GONE and resets alpha and
     * scale to 1.
     */
    @Override
    public void showClipPPButton(boolean show) {
        if (show) {
            if (!mPlayPauseButton.isSelected()) {
                mPlayPauseButton.setSelected(true);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(0.5f);
                mPlayPauseButton.setScaleX(0);
                mPlayPauseButton.setScaleY(0);
                mPlayPauseButton.animate()
                        .alpha(1f)
                        .scaleX(1)
                        .scaleY(1)
                        .setDuration(500)
                        .start();
            }
        } else {
            if (mPlayPauseButton.isSelected()) {
                mPlayPauseButton.setSelected(false);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(1f);
                mPlayPauseButton.setScaleX(0);
                mPlayPauseButton.setScaleY(0);
                mPlayPauseButton.animate()
                        .alpha(0f)
                        .scaleX(1.5f)
                        .scaleY(1.5f)
                        .setDuration(500)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                mPlayPauseButton.setVisibility(View.GONE);
                                mPlayPauseButton.setAlpha(1f);
                                mPlayPauseButton.setScaleX(1);
                                mPlayPauseButton.setScaleY(1);
                            }
                        })
                        .start();
            }
        }
    }

    @Override
    public void showFab(boolean show, boolean animated) {

    }

    @Override
    public void showPurchaseCTA(boolean show, String itemName, float itemPrice, Object animator, boolean switchOff) {

    }

    /**
     * Ignored during the pausing window; otherwise flips between pausePlayer and playPlayer.
     */
    @Override
    public void togglePlayer() {
        if (!mStatePausing) {
            if (mPlayerFragment.isPlaying()) {
                pausePlayer();
            } else {
                playPlayer();
            }
        }

    }

    @Override
    public void updateActiveFlavour() {

    }

    @Override
    public void updateCurrentTextEffect() {

    }

    @Override
    public void updateCutSegment(ArrayList<CutSegment> cutTracks) {
        mPlayerFragment.updateCutSegment(cutTracks);
    }

    /**
     * Overlay and text-track updates do nothing on this screen.
     */
    @Override
    public void updateOverlay() {

    }

    @Override
    public void updateTextOverlay(boolean mode, long currentTime) {

    }

    @Override
    public void updateTextSelected(boolean selected) {

    }

    @Override
    public void updateTextTracks(ArrayList<Clip> textTracks, ArrayList<TextData> textOverlayArrayList) {

    }

    /**
     * The touch blocker stays up until didPlayerLoad hides it.
     */
    @Override
    public void willPlayerLoad() {
        mBlockTouch.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the pausing window and tells the helper; didPlayerPause closes it again.
     */
    @Override
    public void willPlayerPause() {
        mStatePausing = true;
        mCurrentFragmentHelper.setPausing(true);
    }
}
