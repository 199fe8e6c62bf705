/*
 * Shows a movie-editing preview in a GLSurfaceView and relays events between a GDMoviePlayer and
 * the host activity. The fragment is the GL renderer, so each draw request goes to the player, and
 * player events go to the host when it implements IReleaseDecoder. The player is built in
 * onAttach, either for a local movie or, when storage permission is held, for the application
 * movie; otherwise it is built later in onPermissionsGranted. Surface creation sizes the view to
 * the movie and starts playback after a 50 ms delay, and editing calls for effects, cuts, clips
 * and text go straight to the player. The flags mIsReleasing, mSendCallback and mIsPlayerReleased
 * let the host receive onReleaseDecoder whether the player finished releasing before or after a
 * stop request.
 */
package com.obnevex.vizmato_framework.fragments;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obnevex.multimedia.EffectObserver;
import com.obnevex.multimedia.model.GDCutSegment;
import com.obnevex.multimedia.model.GDEffectTrackSegment;
import com.obnevex.multimedia.model.GDMovie;
import com.obnevex.multimedia.model.TextData;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.DZPermissionUtility;
import com.obnevex.vizmato_framework.constants.VZPlayerError;
import com.obnevex.vizmato_framework.effectplayer.IPlaybackListener;
import com.obnevex.vizmato_framework.movieplayer.GDMoviePlayer;
import com.obnevex.vizmato_framework.movieplayer.IClipManager;
import com.obnevex.vizmato_framework.utils.Utils;
import com.obnevex.vizmato_framework.video.DZInstantEffectsManager;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as the GL renderer, the player's playback and effect observer, and the clip manager, so one
 * object receives both UI calls and player callbacks.
 */
public class DZEffectsPlayerFragment extends Fragment implements GLSurfaceView.Renderer, IPlaybackListener, EffectObserver.IEffecrObserverCallback, IClipManager {

    protected static final boolean VERBOSE = false;
    private static String TAG = "DZEffectsPlayerFragment";
    protected GDMoviePlayer mPlayer;
    protected GDMovie mMovie;
    protected String mMoviePath;
    protected boolean mFailed = false;
    protected VZPlayerError mError = null;
    protected boolean mUseLocalMovie = false;
    protected boolean mHasAudio = false;
    /**
     * Chosen once per process by API level and checked before playing the application movie, in
     * both onAttach and onSurfaceCreated.
     */
    private static String[] mStoragePermission;

    static {
        // From TIRAMISU up, the three granular media read permissions are needed; from Q up, only
        // external read is needed; older levels ask for both write and read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mStoragePermission = new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mStoragePermission = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        } else {
            mStoragePermission = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
        }

    }

    private ProgressBar mBufferingDialog;
    private GLSurfaceView mGLSurfaceView;
    private IReleaseDecoder mReleaseCallback = null;
    /**
     * Set only in onPlayerSetUp; until then seekTo, resumePlayer and previewVideoFrame return
     * without doing anything.
     */
    private boolean mIsPlayerReady = false;
    /**
     * True once a GDMoviePlayer has been constructed; the text methods, resumePlayer and
     * refreshFrame check it before touching the player.
     */
    private boolean mPlayerInitialized = false;
    /**
     * Armed by a stop request so that onPlayerReleased forwards onReleaseDecoder to the host;
     * onPlayerReleased clears it after use, and onAttach and onCreateView reset it.
     */
    private boolean mSendCallback;
    /**
     * Volatile because these flags are written by player callbacks and by runnables on the GL and
     * UI threads, and read from other threads.
     */
    private volatile boolean mIsPlayerReleased;
    private volatile boolean mIsReleasing;
    private DZInstantEffectsManager.IInstantActionListener mInstantChangeLister;

    /**
     * Needs mPlayer to exist already; the listener is also kept here so onEffectConflict can
     * report which instant action ended.
     */
    public void setInstantActionListener(DZInstantEffectsManager.IInstantActionListener listener) {
        mPlayer.setInstantActionListener(listener);
        mInstantChangeLister = listener;
    }

    public void setTextMode(final boolean value) {
        // Queued to the GL thread so the player changes text mode on the thread that draws;
        // requestRender then forces a redraw, because the surface draws only when it is marked
        // dirty.
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mPlayer.setTextMode(value);
            }
        });
        mGLSurfaceView.requestRender();
    }

    /**
     * Fits the whole movie inside the current surface (letterboxing) and shrinks the view to the
     * fitted size.
     */
    private void calculateOptimalRenderSize() {
        int curWidth = mGLSurfaceView.getWidth();
        int curHeight = mGLSurfaceView.getHeight();
        int newWidth = curWidth;
        int newHeight = curHeight;

        int videoWidth = mPlayer.getMovieWidth();
        int videoHeight = mPlayer.getMovieHeight();
        float videoAspectRatio = (float) videoWidth / (float) videoHeight;
        float curAspectRatio = (float) curWidth / (float) curHeight;

        // Example: a 1080x1920 surface (aspect 0.5625) showing a 1920x1080 movie (aspect 1.78).
        // The movie is wider, so the width stays 1080 and the height becomes 1080/1.78 = 607.
        if (videoAspectRatio > curAspectRatio) {
            newHeight = (int) ((float) curWidth / videoAspectRatio);
        } else {
            newWidth = (int) ((float) curHeight * videoAspectRatio);
        }
        int defaultFilterID;
        // When the active flavour info is missing, the NullPointerException is caught and the
        // filter id falls back to 100.
        try{
            defaultFilterID = (Integer) DZDazzleApplication.getmActiveFlavourInfo().get("default_filter_id");
        }catch (NullPointerException ex){
            ex.printStackTrace();
            defaultFilterID = 100;
        }
        // The player takes height before width here, which is the reverse of the order used by
        // setRenderSize.
        mPlayer.setSurfaceParameters(newHeight, newWidth, defaultFilterID);
        setRenderSize(newWidth, newHeight);
    }

    /**
     * Used for a local movie: it fills the surface and crops the overflow instead of letterboxing,
     * passing an offset to the player rather than resizing the view.
     */
    private void calculateOptimalRenderSizeCropped() {
        int curWidth = mGLSurfaceView.getWidth();
        int curHeight = mGLSurfaceView.getHeight();
        int newWidth = curWidth;
        int newHeight = curHeight;

        int videoWidth = mPlayer.getMovieWidth();
        int videoHeight = mPlayer.getMovieHeight();
        float videoAspectRatio = (float) videoWidth / (float) videoHeight;
        float curAspectRatio = (float) curWidth / (float) curHeight;

        // Example: a 1080x1920 surface (0.5625) with a 720x1440 movie (0.5) takes this branch,
        // giving 1080x2160 and an offset of -(2160-1920) = -240. With a 1920x1080 movie the other
        // branch gives a height of 1920, a width of about 3413 and an offset of 0.
        if (videoAspectRatio < curAspectRatio) {
            newHeight = (int) ((float) curWidth / videoAspectRatio);
            newWidth = mGLSurfaceView.getWidth();
        } else {
            newWidth = (int) ((float) curHeight * videoAspectRatio);
            newHeight = mGLSurfaceView.getHeight();
        }
        int defaultFilterID = (Integer) Utils.getDefaultFlavourInfo().get("default_filter_id");
        mPlayer.setSurfaceParameters(0, -(newHeight - curHeight), newHeight, newWidth, defaultFilterID);
    }

    /**
     * The layout params are changed on the calling thread, which can be the GL thread, but they
     * are applied on the UI thread. The null check covers the view being cleared by onDestroy
     * before that runnable runs. The host is told the new size straight away.
     */
    private void setRenderSize(int newWidth, int newHeight) {
        final ViewGroup.LayoutParams layoutParams = mGLSurfaceView.getLayoutParams();
        layoutParams.width = newWidth;
        layoutParams.height = newHeight;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.setLayoutParams(layoutParams);
                }
            }
        });
        if (mReleaseCallback != null) {
            mReleaseCallback.onSizeUpdated(newWidth, newHeight);
        }
    }

    private void setUpViews(View view) {
        mBufferingDialog = (ProgressBar) view.findViewById(R.id.buffer_progressbar);
        mGLSurfaceView = (GLSurfaceView) view.findViewById(R.id.cameraPreview_surfaceView);
        mGLSurfaceView.setBackgroundColor(com.obnevex.vizmato.utils.Utils.getColor(getContext(),
                R.color.editing_layout_color));
        // Uses an OpenGL ES 2 context with this fragment as renderer; in when-dirty mode a frame
        // is drawn only after requestRender.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void cleanup() {
        mPlayer.cleanup();
    }

    public void deleteTextLastOpenSegment(long currentTime) {
        if (mPlayerInitialized) {
            mPlayer.deleteTextLastOpenSegment(currentTime);
        }
    }

    @Override
    public void closeOpenEffect() {
        mPlayer.closeOpenEffect();
    }

    public void closeOpenVideoEffectAtTime(long startTime) {
        mPlayer.closeOpenVideoEffectAtTime(startTime);
    }

    public void closeOpenAudioEffectAtTime(long startTime) {
        mPlayer.closeOpenAudioEffectAtTime(startTime);
    }

    public void enableInstantActions(boolean newState) {
        mPlayer.enableInstantActions(newState);
    }

    public void updateAllEffects() {
        mPlayer.updateAllEffects();
    }

    public void updateCutSegment(ArrayList<GDCutSegment> cutSegments) {
        mPlayer.updateCutSegment(cutSegments);
    }

    public void closeOpenCutAtTime(long startTime) {
        mPlayer.closeOpenCutAtTime(startTime);
    }

    /**
     * If the player has already reported its release, the host is told at once. Otherwise the
     * spinner is shown, any open effect is closed and stop is called, and the armed mSendCallback
     * makes onPlayerReleased notify the host later. Exceptions from stopping are logged and
     * ignored.
     */
    public void stopRenderingVideo() {
        mIsReleasing = true;
        mSendCallback = true;
        if (mIsPlayerReleased) {
            try {
                if (mReleaseCallback != null) {
                    mReleaseCallback.onReleaseDecoder();
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                mBufferingDialog.setVisibility(View.VISIBLE);
                mPlayer.closeOpenEffect();
                mPlayer.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Stops the player unless a stop has already been requested.
     */
    public void stopRenderingVideoIfPlaying() {
        // mIsReleasing stays true until startVideoFromBeginning clears it, so repeated calls
        // between a stop and the next start return here.
        if (mIsReleasing) {
            Log.i(TAG, "stopRenderingVideo: already sent stopRenderingVideo");
            return;
        }

        mIsReleasing = true;
        mSendCallback = true;
        if (mIsPlayerReleased) {
            try {
                if (mReleaseCallback != null) {
                    mReleaseCallback.onReleaseDecoder();
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }

        } else {
            mBufferingDialog.setVisibility(View.VISIBLE);
            mPlayer.closeOpenEffect();
            mPlayer.stop();
        }
    }

    /**
     * Stops the player only when it has not already released, then cleans it up and pauses the GL
     * surface. mSendCallback is not armed here, so the host hears onReleaseDecoder only if an
     * earlier stop request armed it.
     */
    public void release() {

        if (!mIsPlayerReleased) {
            mPlayer.stop();
        }

        cleanup();
        mGLSurfaceView.onPause();
    }

    public ArrayList<TextData> getTextDataArray() {
        return mPlayer.getTextDataArray();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host gets callbacks only if the attaching context implements IReleaseDecoder;
        // otherwise every forward below is skipped.
        if (context instanceof IReleaseDecoder) {
            mReleaseCallback = (IReleaseDecoder) context;
        }
        try {
            // mUseLocalMovie, mMovie and mHasAudio are read here, so subclasses must set them
            // before the fragment is attached. Without storage permission mPlayer stays null until
            // onPermissionsGranted.
            if (mUseLocalMovie) {
                mPlayer = new GDMoviePlayer(mMovie, DZDazzleApplication.getmActiveFlavourInfo(), this, mHasAudio);
                mPlayerInitialized = true;
            } else if (DZPermissionUtility.checkForPermission(getContext(), mStoragePermission)) {
                mPlayer = new GDMoviePlayer(DZDazzleApplication.getMovie(), DZDazzleApplication.getmActiveFlavourInfo(), this, mHasAudio);
                mPlayerInitialized = true;
            }

        } catch (InvalidParameterException ex) {
            ex.printStackTrace();
            if (mReleaseCallback != null) {
                // A movie rejected by the player constructor is reported to the host with notify
                // set to true, and mPlayerInitialized stays false.
                mReleaseCallback.onError(ex.getMessage(), true);
            }
        }
        mSendCallback = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effects_player, container, false);
        setUpViews(view);
        mSendCallback = false;
        return view;
    }

    /**
     * Builds the player after permission arrives late. Sizing and start are queued to the GL
     * thread because onSurfaceCreated skipped them while permission was missing.
     */
    public void onPermissionsGranted() {
        try {
            mPlayer = new GDMoviePlayer(DZDazzleApplication.getMovie(), DZDazzleApplication.getmActiveFlavourInfo(), this, mHasAudio);
            mPlayerInitialized = true;
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    calculateOptimalRenderSize();
                    startVideoFromBeginning();
                }
            });
        } catch (InvalidParameterException ex) {
            ex.printStackTrace();
            if (mReleaseCallback != null) {
                mReleaseCallback.onError(ex.getMessage(), true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hands the player the current movie on every resume so that edits made elsewhere are
        // picked up. Any exception, including one from a null mPlayer, is ignored.
        try {
            if (mUseLocalMovie) {
                mPlayer.setMovie(mMovie);
            } else {
                mPlayer.setMovie(DZDazzleApplication.getMovie());
            }
        } catch (Exception ex) {
        }
    }

    public void restartPlayer() {
        // The spinner is shown on the UI thread; onPlayerRestart hides it again when the player
        // reports back.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mBufferingDialog != null) {
                        mBufferingDialog.setVisibility(View.VISIBLE);
                    }
                }
            });

        }
        mPlayer.restartPlayer();
    }

    /**
     * Counterpart of release: it starts the movie again and resumes the GL surface that release
     * paused.
     */
    protected void reset() {
        startVideoFromBeginning();
        mGLSurfaceView.onResume();
    }

    /**
     * Binds the player to the surface, initializes it and enables instant actions. The release
     * flags are cleared even when mPlayer is null, so a later stop request is not skipped.
     */
    private void startVideoFromBeginning() {
        if (mPlayer != null) {
            mPlayer.setupView(mGLSurfaceView);
            mPlayer.initialize();
            mPlayer.enableInstantActions(true);
        }
        mIsPlayerReleased = false;
        mIsReleasing = false;
    }

    @Override
    public void addClip(String filepath, int position) {
        mPlayer.addClip(filepath, position);
    }

    @Override
    public void repositionClip(int fromPosition, int toPosition) {
        mPlayer.repositionClip(fromPosition, toPosition);
    }

    @Override
    public void deleteClip(int position) {
        mPlayer.deleteClip(position);
    }

    @Override
    public void selectClip(int position) {
        mPlayer.selectClip(position);
    }

    public boolean checkForClipChange(ArrayList<GDCutSegment> lastCutSegmentList) {
        return mPlayer.checkForClipChange(lastCutSegmentList);
    }

    @Override
    public void addCutSegment(long startAt, long endAt) {
        Log.v(TAG, "Add cut:" + startAt + " " + endAt);
        mPlayer.addCutSegment(startAt, endAt);
    }

    @Override
    public void removeCutSegment(long currentTimestamp) {
        mPlayer.removeCutSegment(currentTimestamp);
    }

    @Override
    public void endOpenCutSegment(long currentTime) {
        mPlayer.endOpenCutSegment(currentTime);
    }

    /**
     * Runs on the GL thread whenever the surface is created. Without a local movie or storage
     * permission nothing starts here, and onPermissionsGranted does the work instead.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (mUseLocalMovie || DZPermissionUtility.checkForPermission(getContext(), mStoragePermission)) {
            if (mUseLocalMovie) {
                calculateOptimalRenderSizeCropped();
            } else {
                calculateOptimalRenderSize();
            }
            // The start is posted to the view's thread 50 ms later instead of running inline; any
            // exception from starting is ignored.
            mGLSurfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startVideoFromBeginning();
                    } catch (Exception ex) {

                    }
                }
            }, 50);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }


    @Override
    public void onDrawFrame(GL10 gl) {
        // mPlayer can be null before permission is granted or after onDestroy, so frames are
        // skipped then.
        if (mPlayer != null) {
            mPlayer.drawFrame();
        }
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int rotation) {

    }

    @Override
    public void didPlayerLoad() {
        // Hides the spinner once loading ends; other callbacks use GONE, but this one keeps the
        // spinner's layout space.
        if (mBufferingDialog != null) {
            mBufferingDialog.setVisibility(View.INVISIBLE);
        }
        if (mReleaseCallback != null) {
            mReleaseCallback.didPlayerLoad();
        }

    }

    @Override
    public void onBufferingStateChanged(boolean buffering) {
        if (mBufferingDialog != null) {
            if (buffering) {
                mBufferingDialog.setVisibility(View.VISIBLE);
            } else {
                mBufferingDialog.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void willPlayerLoad(boolean fromBuffering) {
        if (mReleaseCallback != null) {
            mReleaseCallback.willPlayerLoad();
        }
    }

    @Override
    public void willPlayerPause() {
        if (mReleaseCallback != null) {
            mReleaseCallback.willPlayerPause();
        }
    }

    @Override
    public void didPlayerPause() {
        if (mReleaseCallback != null) {
            mReleaseCallback.didPlayerPause();
        }

    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void onSyncFrameAvailable() {

    }

    @Override
    public void onEffectConflict(final int type) {
        // The host is told first. The stored listener is then told which kind of instant action
        // ended; any other type value only reaches the host.
        if (mReleaseCallback != null) {
            mReleaseCallback.onEffectConflict();
        }
        // type 1: video, 0: audio, 3: text
        if (type == 1) {
            mInstantChangeLister.onEndOfVideoInstantAction();
        } else if (type == 0) {
            mInstantChangeLister.onEndOfAudioInstantAction();
        } else if (type == 3) {
            mInstantChangeLister.onEndOfTextInstantAction();
        }
    }

    @Override
    public void onCutConflict() {
        if (mReleaseCallback != null) {
            mReleaseCallback.onCutConflict();
        }
    }

    @Override
    public void onUpdatePosition(final long pts) {
        // Each position the player reports reaches the host as onSeekVideo, for example to move a
        // timeline.
        if (mReleaseCallback != null) {
            mReleaseCallback.onSeekVideo(pts);
        }
    }

    @Override
    public void illegalStateException(String functionName) {

    }


    public void selectTextFilter(int filterID, TextData data) {
        if (mPlayerInitialized) {
            mPlayer.setTextFilter(filterID, data);
        }
    }

    public void updateTextTracks(ArrayList<GDEffectTrackSegment> tracks, ArrayList<TextData> textDataList) {
        if (mPlayerInitialized) {
            mPlayer.updateTextTracks(tracks, textDataList);
        }
    }

    /**
     * Returns the player's duplicated effect tracks, so callers can keep a snapshot of the current
     * tracks.
     */
    public ArrayList<GDEffectTrackSegment> getDuplicateTracks() {
        return mPlayer.duplicateTracks();
    }

    public ArrayList<GDCutSegment> getDuplicateCutTracks() {
        return mPlayer.getDuplicateCutSegments();
    }

    @Override
    public long getCurrentTimestamp() {
        return mPlayer.getCurrentTimestamp();
    }

    public View getSurfaceView() {
        return mGLSurfaceView;
    }

    public void setDrawText(boolean drawText) {
        if (mPlayerInitialized) {
            mPlayer.setDrawText(drawText);
        }
    }

    public void closeOpenTextEffectAtTime(long currentTime, TextData data) {

        mPlayer.closeOpenTextEffectAtTime(currentTime, data);
    }

    public void updateTimeManagerTextEffectAtTime(long currentTime) {
        if (mPlayerInitialized) {
            mPlayer.updateTimeManagerTextEffectAtTime(currentTime);
        }
    }

    public void removeFilter(int filterID) {
        // Exceptions from the player, including a missing player, are logged and ignored.
        try {
            mPlayer.removeFilter(filterID);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public void selectFilterAsync(HashMap<String, Object> filterKeyValues) {
        mPlayer.setFilter(filterKeyValues);
    }


    public void removeCurrentEffects() {
        mPlayer.removeCurrentEffects();
        refreshFrame();
    }

    public void seekTo(long toMillis) {
        // Seeking is ignored until onPlayerSetUp has marked the player ready.
        if (!mIsPlayerReady) {
            return;
        }
        mPlayer.seekPlayer(toMillis);
    }

    /**
     * this method is used to start playing the video.
     */
    public void resumePlayer() {
        // Both checks are needed: a player can exist but not yet be set up, in which case resume
        // is silently skipped.
        if ((!mPlayerInitialized) || (!mIsPlayerReady)) {
            return;
        }
        if (mPlayer != null) {
            mPlayer.resume();
        }
    }

    public void pausePlayer() {
        try {
            mPlayer.pause();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * this method will let user to preview the video at a particular time
     *
     * @param currentPreviewTime time at video need to be previewed.
     */
    public void previewVideoFrame(long currentPreviewTime, boolean drawPostEdit) {
        // A frame is previewed only while the player is paused; during playback or before setup
        // the request is dropped.
        if (!mIsPlayerReady) {
            return;
        }
        if (mPlayer.isPaused()) {
            mPlayer.previewVideoFrame(currentPreviewTime, drawPostEdit);
        }
    }

    public boolean changeFlavour(final HashMap<String, Object> flavourInfo) {
        return changeFlavour(flavourInfo, false);
    }

    /**
     * Returns true only when the player accepts the new flavour, and then requests a redraw; a
     * refusal or any exception gives false.
     */
    public boolean changeFlavour(final HashMap<String, Object> flavourInfo, boolean showPreview) {
        try {
            if (mPlayer.changeFlavour(flavourInfo, showPreview)) {
                mGLSurfaceView.requestRender();
                return true;
            }
        } catch (Exception e) {
            // Changing the flavour before the movie player is initialized throws an exception
        }
        return false;
    }

    public void refreshFrame() {
        // Only requests a redraw, and skips it before the player exists; the frame itself is drawn
        // in onDrawFrame.
        if ((mPlayer != null) && (mPlayerInitialized)) {
            mGLSurfaceView.requestRender();
        }
    }

    public void setMixFactor(int mixFactor) {
        mPlayer.setMixFactor(mixFactor);
    }

    public void setPrecisionMode(boolean on) {
        mPlayer.setPrecisionMode(on);
    }

    public void setPostEditing(boolean on) {
        if (mPlayer != null) {
            mPlayer.setPostEditing(on);
        }
    }

    @Override
    public void onEosReached() {
        Log.i(TAG, "on eos reached");
        if (mReleaseCallback != null) {
            mReleaseCallback.onEosReached();
        }
    }

    @Override
    public void onErrorFromDecoder(final String errorMessage) {
        // Null messages are dropped; posting to the view runs the toast on the UI thread.
        if (errorMessage == null) {
            return;
        }
        mGLSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                System.out.println("ssss "+errorMessage);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMediaSeek() {
        if (mReleaseCallback != null) {
            mReleaseCallback.onMediaSeek();
        }
    }

    @Override
    public void onMediaPaused() {
        // A null spinner causes a NullPointerException, which is caught after the host has already
        // been notified.
        try {
            if (mReleaseCallback != null) {
                mReleaseCallback.onMediaPaused();
            }
            mBufferingDialog.setVisibility(View.GONE);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPlayerRestart() {
        if (mBufferingDialog != null) {
            mBufferingDialog.setVisibility(View.GONE);
        }
        if (mReleaseCallback != null) {
            mReleaseCallback.onPlayerRestart();
        }
    }

    @Override
    public void onPlayerSetUp() {
        // Clears the background colour set in setUpViews so that rendered frames are no longer
        // covered; a null view is ignored. mIsPlayerReady is set last, after the host is notified.
        try {
            mBufferingDialog.setVisibility(View.GONE);
            mGLSurfaceView.setBackgroundColor(Color.TRANSPARENT);

        } catch (NullPointerException e) {

        }
        if (mReleaseCallback != null) {
            mReleaseCallback.onPlayerSetup();
        }
        mIsPlayerReady = true;
    }

    @Override
    public void blockCutSlider() {
        if (mReleaseCallback != null) {
            mReleaseCallback.blockCutSlider();
        }
    }

    @Override
    public void onPlayerReleased() {
        // Records the release so that later stop requests notify the host directly. The host
        // callback fires here only if a stop request armed mSendCallback, and the flag is cleared
        // so this path delivers it just once.
        mIsPlayerReleased = true;
        if (mSendCallback) {
            mSendCallback = false;
            try {
                if (mReleaseCallback != null) {
                    mReleaseCallback.onReleaseDecoder();
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        // Pauses only a playing player, so onPause before the player exists or while it is already
        // paused does nothing.
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Drops every view, player and listener reference; after this, methods that dereference
        // mPlayer without a check must not be called.
        mPlayer = null;
        mBufferingDialog = null;
        mGLSurfaceView = null;
        mReleaseCallback = null;
        mInstantChangeLister = null;
        super.onDestroy();
    }


    public float getPlayerTop() {
        // Returns 0 once the view is gone; otherwise it returns the view's on-screen Y offset.
        if (mGLSurfaceView == null) {
            return 0;
        }
        return mGLSurfaceView.getY();
    }

    public boolean isPlayerInitialized() {
        return mPlayerInitialized;
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mPlayer.isPaused();
    }

    /**
     * Callbacks the host activity implements to follow load, pause, seek, size, conflict, error
     * and release events forwarded by this fragment.
     */
    public interface IReleaseDecoder {
        void onCutConflict();

        void onEffectConflict();

        void willPlayerLoad();

        void didPlayerLoad();

        void willPlayerPause();

        void blockCutSlider();

        void didPlayerPause();

        void onEosReached();

        void onSizeUpdated(int width, int height);

        void onError(String errorMessage, boolean notify);

        void onSeekVideo(long pts);

        void onReleaseDecoder();

        void onMediaSeek();

        void onMediaPaused();

        void onPlayerRestart();

        void onPlayerSetup();
    }

}
