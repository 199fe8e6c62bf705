/*
 * Shows a movie on a GLSurfaceView through a MoviePlayer and forwards the player's callbacks to
 * the host activity through IReleaseDecoder. It also passes editing calls for clips, cuts, filters
 * and text straight to the player. The player is built in onAttach when storage permissions are
 * already held, or later in onPermissionsGranted. When the GL surface is created, the render size
 * is computed on the render thread and playback starts. Shutdown is a handshake:
 * stopRenderingVideo halts rendering and sets mSendCallback, then onPlayerReleased sends
 * onReleaseDecoder to the host, or it is sent at once if the player was already released.
 */
package com.obnevex.vizmato.fragments;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.effects.AudioEffectManager;
import app.timeline.Clip;
import app.timeline.CutSegment;
import app.timeline.TextData;
import app.audio.PlayerListener;
import app.player.control.MoviePlayer;
import app.audio2.EffectPipeline;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.ToolTip.InteractiveVfxTip;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato.videoEffect.ParticleTouchState;

import java.lang.ref.WeakReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DZEffectsPlayerFragment extends Fragment implements GLSurfaceView.Renderer, PlayerListener, AudioEffectManager.AudioEffectListener {
    private static final boolean VERBOSE = false;
    /**
     * Log tag, built from the simple class name.
     */
    private static String TAG = DZEffectsPlayerFragment.class.getSimpleName();
    private MoviePlayer mPlayer;
    private ProgressBar mBufferingDialog;
    private GLSurfaceView mGLSurfaceView;
    private IReleaseDecoder mReleaseCallback;
    private ParticleTouchState mIaMotionController;
    /**
     * Set only by onPlayerSetUp; seekTo, previewVideoFrame and resumePlayer do nothing until it is
     * true.
     */
    private boolean mIsPlayerReady = false;
    /**
     * Set once a MoviePlayer has been constructed, in onAttach or onPermissionsGranted; several
     * text-related calls check it before touching the player.
     */
    private boolean mPlayerInitialized = false;
    /**
     * Gates the touch listener: when false, touches go unhandled. selectFilterAsync sets it, and
     * removeFilter and resetInteractiveEffect clear it.
     */
    private boolean mIaInteractive = false;
    /**
     * Held weakly so the tip can be collected with its owner; it may be null or cleared when a
     * touch arrives.
     */
    private WeakReference<InteractiveVfxTip> mIaTipsHandler;
    /**
     * Told which instant action ended when onEffectConflict reports a conflict for a known effect
     * type.
     */
    private EffectPipeline.PlaybackListener mInstantChangeLister;


    /**
     * volatile because player callbacks and UI calls can run on different threads.
     * stopRenderingVideo sets it and startVideoFromBeginning clears it, so
     * stopRenderingVideoIfPlaying acts once per playback.
     */
    private volatile boolean mIsReleasing;
    private volatile boolean mIsPlayerReleased;
    /**
     * Marks that the host asked for a release, so the next onPlayerReleased must send
     * onReleaseDecoder, and only once, since it clears the flag.
     */
    private boolean mSendCallback;
    /**
     * Letterboxes the video into the surface while keeping its aspect ratio. For a 1080x1920
     * surface and a 1920x1080 video, the aspect is 1.78, which is above the canvas aspect of
     * 0.5625, so the height becomes 1080/1.78 = 607 and the render size is 1080x607.
     */
    private void calculateOptimalRenderSize() {
        int canvasWidth = mGLSurfaceView.getWidth();
        int canvasHeight = mGLSurfaceView.getHeight();
        float aspectRatio = (float) mPlayer.getWidth() / mPlayer.getHeight();

        if (aspectRatio > (float) canvasWidth / (float) canvasHeight) {
            canvasHeight = (int) ((float) canvasWidth / aspectRatio);
        } else {
            canvasWidth = (int) ((float) canvasHeight * aspectRatio);
        }
        // Used when the active flavour info is null or lacks default_filter_id; unboxing a null
        // entry also throws NullPointerException, which lands in the catch below.
        int effectId = 100;
        try{
            effectId = (int) (DZDazzleApplication.getmActiveFlavourInfo().get("default_filter_id"));
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }
        // The height is passed before the width here, unlike setRenderSize.
        mPlayer.createRenderer(canvasHeight, canvasWidth,
                effectId);
        setRenderSize(canvasWidth, canvasHeight);
        // Stores the render size for setTouchPosition, which divides by these two slots.
        surfaceCoOrdinates[2] = canvasWidth;
        surfaceCoOrdinates[3] = canvasHeight;
    }




    /**
     * May run on the GL thread, so the mutated layout params are applied on the UI thread, with a
     * null check in case the view was dropped in onDestroy. The host is told the new size at once.
     */
    private void setRenderSize(int wd , int ht){
        final ViewGroup.LayoutParams lp = mGLSurfaceView.getLayoutParams();
        lp.width = wd;
        lp.height = ht;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mGLSurfaceView != null)
                    mGLSurfaceView.setLayoutParams(lp);
            }
        });
        if(mReleaseCallback != null)
            mReleaseCallback.onSizeUpdated(wd,ht);
    }
    /**
     * Wires the surface for GLES 2 with this fragment as renderer. It draws only on requestRender,
     * not continuously.
     */
    private void setUpViews(View view) {
        mIaMotionController = ParticleTouchState.getInstance();
        mBufferingDialog = (ProgressBar) view.findViewById(R.id.buffer_progressbar);
        mGLSurfaceView = (GLSurfaceView) view.findViewById(R.id.cameraPreview_surfaceView);
        mGLSurfaceView.setBackgroundColor(Utils.getColor(getContext(), R.color.editing_layout_color));
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        // Code for gesture Play
        mGLSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the touch fall through when no interactive effect is
                // active.
                if (!mIaInteractive)
                    return false;
                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        try {
                            // Any exception is ignored, including when no tips handler was set or
                            // its weak reference was cleared.
                            mIaTipsHandler.get().dismiss(getActivity(), true);
                        } catch (Exception ex) {
                        }
                        setTouchPosition(motionEvent);
                        mIaMotionController.setTouchActive(true);
                        // Returning true on ACTION_DOWN is what keeps the later MOVE events of the
                        // gesture coming to this listener.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        setTouchPosition(motionEvent);
                        return true;

                    case MotionEvent.ACTION_OUTSIDE:
                        mIaMotionController.setTouchActive(false);
                        Log.e(TAG, "onTouch: ACTION_OUTSIDE");
                        return false;

                    case MotionEvent.ACTION_UP:
                        mIaMotionController.setTouchActive(false);
                        return false;
                }
                return true;
            }
        });

    }

    /**
     * Slots 0 and 1 hold the surface's screen position, written by getLocationOnScreen; slots 2
     * and 3 hold the render width and height from calculateOptimalRenderSize.
     */
    int surfaceCoOrdinates[] = new int[4];

    /**
     * Maps a raw screen touch to surface-relative 0..1 coordinates with y flipped to a bottom-up
     * origin. With the surface at (0,200) and sized 1080x607, a touch at (540,503.5) gives tx 0.5
     * and ty 0.5, which is sent as (0.5, 0.5).
     */
    private void setTouchPosition(MotionEvent motionEvent) {
        mGLSurfaceView.getLocationOnScreen(surfaceCoOrdinates);
        float tx = (motionEvent.getRawX() - surfaceCoOrdinates[0]) / surfaceCoOrdinates[2];
        float ty = (motionEvent.getRawY() - surfaceCoOrdinates[1]) / surfaceCoOrdinates[3];
        mIaMotionController.setTouch(tx, 1f - ty);
    }

    /**
     * Binds the player to the surface and plays from the start. It then clears both release flags,
     * so a new stop request is honoured again.
     */
    private void startVideoFromBeginning() {
        if (mPlayer != null) {
            mPlayer.attachView(mGLSurfaceView);
            mPlayer.playFromStart();
            mPlayer.setReady(true);
        }
        mIsPlayerReleased = false;
        mIsReleasing = false;
    }



    public void addClip(String path, int startPosition) {
        mPlayer.logEvent(path, startPosition);
    }

    public void addCutSegment(long startTime, long endTime) {
        Log.v(TAG, "Add cut:" + startTime + " " + endTime);
        mPlayer.setCutSliderMode(startTime, endTime);
    }

    @Override


    public void blockCutSlider() {
        if (mReleaseCallback != null) {
            mReleaseCallback.blockCutSlider();
        }
    }

    /**
     * Redraws only when the player accepts the config; a false return or any exception yields
     * false.
     */
    public boolean changeFlavour(HashMap<String, Object> effectInfo, boolean applyToBackground) {
        boolean result = false;
        try {
            if (mPlayer.loadConfig(effectInfo, applyToBackground)) {
                mGLSurfaceView.requestRender();
                result = true;
            } else
                result = false;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }



    public boolean checkForClipChange(ArrayList<CutSegment> cutTracks) {
        boolean result =  mPlayer.hasDifferentCuts(cutTracks);

        return result;
    }



    /**
     * Exceptions from reset are swallowed, so release can go on to pause the surface.
     */
    public void cleanup() {

        try {
            mPlayer.reset();
        } catch (Exception e) {
        }
    }


    public void closeOpenAudioEffectAtTime(long time) {
        mPlayer.resetAudioFilter(time);
    }



    public void closeOpenCutAtTime(long time) {
        mPlayer.closeCut(time);
    }

    public void closeOpenEffect() {
        mPlayer.endEffects();
    }




    public void closeOpenTextEffectAtTime(long endingTime, TextData data){
         mPlayer.endTextEffect(endingTime, data);
    }


    public void closeOpenVideoEffectAtTime(long time) {
        mPlayer.endVideoEffect(time);
    }



    public void deleteClip(int index){
        mPlayer.removeClip(index);
    }


    public void deleteTextLastOpenSegment(long time) {
        if(mPlayerInitialized){
            mPlayer.setEndTime(time);
        }
    }



    /**
     * The spinner is hidden with INVISIBLE here, unlike GONE elsewhere, so it keeps its layout
     * space.
     */
    @Override
    public void didPlayerLoad() {
        if (mBufferingDialog != null) {
            mBufferingDialog.setVisibility(View.INVISIBLE);
        }
        if (mReleaseCallback != null) {
            mReleaseCallback.didPlayerLoad();
        }
    }
    @Override
    public void didPlayerLoadWithError() {
    }


    @Override
    public void didPlayerPause() {
        if (mReleaseCallback != null) {
            mReleaseCallback.didPlayerPause();
        }
    }

    public void enableInstantActions(boolean flag) {
        mPlayer.setReady(flag);
    }

    public void endOpenCutSegment(long endTime) {
        mPlayer.resetCutMode(endTime);
    }




    public long getCurrentTimestamp(){
        return mPlayer.getPlayTime();
    }
    public ArrayList<CutSegment> getDuplicateCutTracks() {

        return mPlayer.getCuts();
    }


    public ArrayList<Clip> getDuplicateTracks() {
        return mPlayer.getClipList();
    }


    /**
     * Returns 0 once the surface view is gone, for example after onDestroy.
     */
    public float getPlayerTop() {
        return (mGLSurfaceView == null ) ? (0.0f) : (mGLSurfaceView.getY());
    }

    public View getSurfaceView() {
        return mGLSurfaceView;
    }



    public  ArrayList<TextData> getTextDataArray(){
     return mPlayer.getOverlays();
    }

    public boolean hasInteractiveEffect() {
        return mIaInteractive;
    }


    public boolean isPaused() {
        return mPlayer.isPlaying();
    }

    public boolean isPlayerInitialized() {
        return mPlayerInitialized;
    }




    public boolean isPlaying() {
        return mPlayer.isPaused();
    }

    /**
     * The host context must implement IReleaseDecoder, or the cast throws. Without storage
     * permissions no player is made and mPlayerInitialized stays false until onPermissionsGranted.
     * Construction failures are reported to the host as fatal.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mReleaseCallback = (IReleaseDecoder) context;
        try {
            if(PermissionUtils.hasAllPermissions(getContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}))
            {
                mPlayer = new MoviePlayer(DZDazzleApplication.getMovie(), DZDazzleApplication.getmActiveFlavourInfo(), this);
                mPlayerInitialized = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mReleaseCallback.onError(e.getMessage(), true);
        }
        mSendCallback = false;
    }

    @Override
    public void onBufferingStateChanged(boolean isBuffering) {
        if (mBufferingDialog != null) {
            if (isBuffering)
                mBufferingDialog.setVisibility(View.VISIBLE);
            else
                mBufferingDialog.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effects_player, container, false);
        setUpViews(view);
        mSendCallback = false;
        return view;
    }


    @Override
    public void onCutConflict() {
        if (mReleaseCallback != null) {
            mReleaseCallback.onCutConflict();
        }
    }

    /**
     * Drops the references. onDrawFrame and refreshFrame check mPlayer for null, so a late frame
     * then draws nothing.
     */
    @Override
    public void onDestroy() {
        mPlayer = null;
        mBufferingDialog = null;
        mGLSurfaceView = null;
        mReleaseCallback = null;
        mInstantChangeLister = null;
        super.onDestroy();
    }

    /**
     * Runs on the GL thread each time a render is requested; exceptions from the player are
     * swallowed so the render thread keeps running.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        try {

            if(mPlayer != null) mPlayer.renderFrame();

        } catch (Exception e) {
        }
    }

    /**
     * The host is always notified. Only types 0, 1 and 3 also reach mInstantChangeLister.
     */
    @Override
    public void onEffectConflict( int nEffectType) {
        if (mReleaseCallback != null) {
            mReleaseCallback.onEffectConflict();
        }

        // effect types: 0 = audio, 1 = video, 3 = text
        if(nEffectType == 1){
            mInstantChangeLister.onEndOfVideoInstantAction();
        }else if(nEffectType == 0){
            mInstantChangeLister.onEndOfAudioInstantAction();
        }else if(nEffectType == 3){
            mInstantChangeLister.onEndOfTextInstantAction();
        }
    }

    @Override
    public void onEosReached() {
        Log.i(TAG, "on eos reached");
        if (mReleaseCallback != null) {
            mReleaseCallback.onEosReached();
        }
    }

    /**
     * Decoder errors may come off the UI thread, so the toast is posted through the surface's
     * handler. A null message is ignored.
     */
    @Override
    public void onErrorFromDecoder(final String msg) {
        if (msg == null)
            return;
        mGLSurfaceView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The catch covers the spinner being null after onDestroy.
     */
    @Override
    public void onMediaPaused() {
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
    public void onMediaSeek() {
        if (mReleaseCallback != null) {
            mReleaseCallback.onMediaSeek();
        }
    }

    @Override
    public void onPause() {
        if (mPlayer != null) {
            if (mPlayer.isPaused()) {
                mPlayer.stopPlayback();
            }
        }
        super.onPause();
    }

    /**
     * Sizing and starting are queued onto the GL render thread, the same thread that
     * onSurfaceCreated uses for sizing. Only InvalidParameterException is reported to the host
     * here.
     */
    public void onPermissionsGranted(){
        try {
            mPlayer = new MoviePlayer(DZDazzleApplication.getMovie(), DZDazzleApplication.getmActiveFlavourInfo(), this);
            mPlayerInitialized = true;
            mGLSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    calculateOptimalRenderSize();
                    startVideoFromBeginning();
                }
            });

        } catch (InvalidParameterException e) {
            e.printStackTrace();
            mReleaseCallback.onError(e.getMessage(), true);
        }
    }


    /**
     * May arrive on a player thread. It records the release so a later stop request can notify the
     * host at once.
     */
    @Override
    public void onPlayerReleased() {
        mIsPlayerReleased = true;


        if(mSendCallback){
            mSendCallback = false;
            try{
                if(mReleaseCallback != null)
                    mReleaseCallback.onReleaseDecoder();
            }catch (NullPointerException ne){
                ne.printStackTrace();
            }
        }

    }

    @Override
    public void onPlayerRestart() {
        mBufferingDialog.setVisibility(View.GONE);
        if (mReleaseCallback != null) {
            mReleaseCallback.onPlayerRestart();
        }
    }

    /**
     * Marks the player ready, which unlocks seeking and resuming. The transparent background lets
     * the rendered frames show.
     */
    @Override
    public void onPlayerSetUp() {
        try {
            mBufferingDialog.setVisibility(View.GONE);
            mGLSurfaceView.setBackgroundColor(Color.TRANSPARENT);
            if(mReleaseCallback != null)
                mReleaseCallback.onPlayerSetup();
            mIsPlayerReady = true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reloads the application's current movie into the player each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mPlayer != null)
            mPlayer.setMovie(DZDazzleApplication.getMovie());

    }


    /**
     * Runs on the GL thread. Sizing happens here, but the start is posted to the UI thread 50 ms
     * later; an InvalidParameterException there closes the activity.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if(PermissionUtils.hasAllPermissions(getContext(), new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})) {
            calculateOptimalRenderSize();
            mGLSurfaceView.postDelayed(new Runnable() {
                public void run() {
                    try {
                        startVideoFromBeginning();
                    } catch (InvalidParameterException e) {
                        try {
                            getActivity().finish();
                        } catch (Exception ignore) {
                        }
                    }
                }
            }, 50);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }


    @Override
    public void onSyncFrameAvailable() {

    }

    @Override
    public void onUpdatePosition(long time) {
        if (mReleaseCallback != null) {
            mReleaseCallback.onSeekVideo(time);
        }
    }

    @Override
    public void onVideoResolutionChanged(int videoWidth, int videoHeight, int videoRotation) {
    }

    public void pausePlayer() {
        mPlayer.stopPlayback();
    }

    /**
     * Needs onPlayerSetUp first; forceSeek is passed through unchanged to the player.
     */
    public void previewVideoFrame(long time, boolean forceSeek) {
        if(!mIsPlayerReady)
            return;
        if (mPlayer.isPlaying()) {
                mPlayer.seekWithFlag(time, forceSeek);
        }
    }

    /**
     * Safe to call before the player exists or after onDestroy; it then does nothing.
     */
    public void refreshFrame() {
        if(mPlayer == null || !mPlayerInitialized)
            return;
        mGLSurfaceView.requestRender();
    }

    /**
     * Halts rendering only if the player has not already reported release. GLSurfaceView.onPause
     * then stops the render thread, which may release its EGL context.
     */
    public void release() {

        if (!mIsPlayerReleased) {
            mPlayer.haltRender();
        }
        cleanup();

        mGLSurfaceView.onPause();
    }




    public void removeCurrentEffects(){
        mPlayer.resumePlayback();
        refreshFrame();

    }

    public void removeCutSegment(long time) {
        mPlayer.removeSegmentAt(time);
    }

    public void removeFilter(int category){
        mIaInteractive = false;
        try{
            mPlayer.setVideoFilterId(category);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void repositionClip(int oldPosition, int newPosition) {
        mPlayer.moveClip(oldPosition, newPosition);
    }

    public void resetInteractiveEffect() {
        mIaInteractive = false;
    }


    /**
     * The spinner is shown on the UI thread, while prepareMovie runs on the caller's thread.
     */
    public void restartPlayer() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBufferingDialog.setVisibility(View.VISIBLE);
                }
            });
        }

        mPlayer.prepareMovie();

    }

    public void resumePlayer() {
        // Needs both a constructed player and the setup callback.
        if (!mPlayerInitialized || !mIsPlayerReady)
            return;

        if (mPlayer != null) {
            mPlayer.resumeState();
        }
    }

    public void seekTo(long time) {
        if(!mIsPlayerReady)
            return;
        mPlayer.seekLogged(time);
    }

    public void selectClip(int index) {
        mPlayer.seekToTrack(index);
    }

    /**
     * The interactive flag is set after the config, so touches count as interactive only once the
     * filter has been applied.
     */
    public void selectFilterAsync(HashMap<String, Object> map, boolean interactiveState){
        mPlayer.applyConfig(map);
        mIaInteractive = interactiveState;

    }

    public void selectTextFilter(int index, TextData data) {

        if (mPlayerInitialized)
            mPlayer.setClipEffect(index, data);
    }

    public void setDrawText(boolean state) {
        if (mPlayerInitialized)
            mPlayer.setRenderEnabled(state);
    }

    /**
     * The same listener goes both to the player and to onEffectConflict.
     */
    public void setInstantActionListener(EffectPipeline.PlaybackListener changeListener) {
        mPlayer.setProgressListener(changeListener);
        this.mInstantChangeLister = changeListener;
    }

    public void setMixFactor(int factor) {
        mPlayer.setFrameRate(factor);
    }

    public void setPostEditing(boolean flag) {
        if (mPlayer != null) {
            mPlayer.setEffectEnabled(flag);
        }
    }

    public void setPrecisionMode(boolean state) {
        mPlayer.setVideoMute(state);
    }


    /**
     * setFrozen runs on the render thread; queued events run before the next frame is drawn, so
     * the requested render sees the new state.
     */
    public void setTextMode(final boolean state) {
        mGLSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                try {
                    mPlayer.setFrozen(state);
                } catch (Exception e) {
                }
            }
        });
        mGLSurfaceView.requestRender();
    }



    public void setTipsHandler(InteractiveVfxTip tips) {
        mIaTipsHandler = new WeakReference<>(tips);
    }



    /**
     * If the player is already released, the host is notified at once. Otherwise the spinner is
     * shown and rendering is halted, and the notice waits for onPlayerReleased, armed by
     * mSendCallback.
     */
    public void stopRenderingVideo() {
        mIsReleasing = true;
        mSendCallback = true;
        if(mIsPlayerReleased){
            try{
                if(mReleaseCallback != null)
                    mReleaseCallback.onReleaseDecoder();
            }catch (NullPointerException ne){
                ne.printStackTrace();
            }
        }else{
            mBufferingDialog.setVisibility(View.VISIBLE);
            mPlayer.endEffects();
            mPlayer.haltRender();



        }
    }

    /**
     * Same handshake as stopRenderingVideo, but ignored while a release is already in progress.
     * mIsReleasing is cleared only by startVideoFromBeginning.
     */
    public void stopRenderingVideoIfPlaying(){
        if(mIsReleasing) {
            Log.i(TAG, "stopRenderingVideo: already sent stopRenderingVideo");
            return;
        }
        mIsReleasing = true;
        mSendCallback = true;
        if(mIsPlayerReleased){
            try{
                if(mReleaseCallback != null)
                    mReleaseCallback.onReleaseDecoder();
            }catch (NullPointerException ne){
                ne.printStackTrace();
            }
        }else{
            mBufferingDialog.setVisibility(View.VISIBLE);
            mPlayer.endEffects();
            mPlayer.haltRender();



        }
    }


    public void updateAllEffects() {
        mPlayer.refreshFrame();
    }

    public void updateCutSegment(ArrayList<CutSegment> clipSegment) {
        mPlayer.updateCuts(clipSegment);
    }

    public void updateTextTracks(ArrayList<Clip> clip,ArrayList<TextData> data) {
        if (mPlayerInitialized)
            mPlayer.attachSegments(clip,data);
    }

    public void updateTimeManagerTextEffectAtTime(long timeOffset) {
        if (mPlayerInitialized)
            mPlayer.syncVideoParams(timeOffset);
    }

    @Override
    public void willPlayerLoad(boolean isLoading) {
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


    public void illegalStateException(String message) {

    }


    /**
     * Callbacks the host activity must implement. It receives player lifecycle events, conflicts,
     * seek positions, the render size and the release handshake.
     */
    public interface IReleaseDecoder {
        public void onError(String message, boolean fatalError);

        public void onReleaseDecoder();

        public void onPlayerRestart();

        public void didPlayerLoad();

        public void willPlayerLoad();
        public void onPlayerSetup();
        public void willPlayerPause();

        public void didPlayerPause();

        public void onCutConflict();

        public void onEffectConflict();

        public void blockCutSlider();

        public void onMediaPaused();

        public void onEosReached();

        public void onMediaSeek();

        public void onSeekVideo(long time);

        void onSizeUpdated(int wd, int ht);
    }
}
