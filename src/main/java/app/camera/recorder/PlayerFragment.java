/*
 * Hosts a GLSurfaceView and acts as its GL renderer, so each requested frame is drawn by a
 * PlayerFacade that decodes either a Timeline handed in by a subclass or the app-wide movie. The
 * player is built in onAttach, the views are wired in onCreateView, and onSurfaceCreated sizes the
 * render target on the GL thread before initializing the player 50 ms later on the view's handler.
 * Player callbacks update the progress bar and are passed on to the host activity when it
 * implements the nested listener interface. The paused, released and playbackStarted flags are
 * shared between the player callbacks and the public controls, so that seeking, resuming and
 * decoder release happen only in a valid order.
 */
package app.camera.recorder;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.effects.AudioEffectManager;
import app.audio.PlayerListener;
import app.effects.MediaUtils;
import app.playback.VideoRenderer;
import app.player.state.PlayerFacade;
import app.timeline.Timeline;

import com.obnevex.vizmato.R;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.obnevex.vizmato.utils.PermissionUtils;
import com.obnevex.vizmato.utils.Utils;
import com.obnevex.vizmato_framework.constants.VZPlayerError;

import java.security.InvalidParameterException;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class PlayerFragment extends Fragment implements GLSurfaceView.Renderer
        , PlayerListener, AudioEffectManager.AudioEffectListener {
    private static String TAG = PlayerFragment.class.getSimpleName();
    protected PlayerFacade player;
    protected String moviePath;
    private ProgressBar progressBar;
    private GLSurfaceView surfaceView;
    private PlayerListener listener = null;
    private VideoRenderer.Listener controller;
    /**
     * paused is set only by stopRenderingVideo and is consumed by onPlayerReleased;
     * playbackStarted becomes true in onPlayerSetUp and gates seekTo and resumePlayer;
     * playerInitialized records whether onAttach built a player.
     */
    private boolean paused, playbackStarted = false, playerInitialized = false;
    protected boolean loadFailed = false;
    /**
     * Volatile because onPlayerReleased can set it on a thread other than the one that reads it in
     * stopRenderingVideo; startVideoFromBeginning clears it.
     */
    private volatile boolean released;

    protected VZPlayerError playerError = null;

    /**
     * useMovieObject, movie and looping are read in onAttach, so they must be set before the
     * fragment is attached.
     */
    protected Timeline movie;
    protected boolean useMovieObject = false;
    protected boolean looping = false;

    public PlayerFragment() {
    }


    /**
     * Center crop the video
     */
    private void applyCenterCrop() {
        // Runs on the GL thread from onSurfaceCreated when useMovieObject is set, so the view
        // already has its laid-out size.
        int viewWidth = surfaceView.getWidth();
        int viewHeight = surfaceView.getHeight();
        // getVideoHeight() over getVideoWidth() serves as the video aspect ratio. The division
        // is done in float, so a zero divisor gives Infinity instead of throwing.
        float videoRatio = (float) player.getVideoHeight() / player.getVideoWidth();
        float visibleRatio = (float) viewWidth / viewHeight;

        int targetHeight = viewHeight;
        int targetWidth = viewWidth;

        // Match shortest sides together
        if (videoRatio < visibleRatio) {
            targetWidth = viewWidth;
            targetHeight = (int) (viewWidth / videoRatio);
        } else {
            targetHeight = viewHeight;
            targetWidth = (int) (videoRatio * viewHeight);
        }

        // The value is cast to int by unboxing, so a missing "default_filter_id" entry throws
        // NullPointerException here, and nothing in this method catches it.
        int defaultFID = (int)MediaUtils.defaultSettings().get("default_filter_id");
        // x and y shift by half of each overflow so the crop is centered; height is passed before
        // width.
        player.initRendererWithCrop(-(targetWidth - viewWidth) / 2, -(targetHeight - viewHeight) / 2, targetHeight, targetWidth, defaultFID);
    }

    /**
     * Shrinks one side of the view so the render area keeps the video's ratio, then resizes the
     * view to match. With a 1080x1920 view, a movieAR of 1.0 is greater than 0.5625, so the height
     * becomes 1080 / 1.0 = 1080; a movieAR of 0.5 keeps the height at 1920 and sets the width to
     * 1920 * 0.5 = 960.
     */
    private void calculateOptimalRenderSize() {
        int frameWidth = surfaceView.getWidth();
        int frameHeight = surfaceView.getHeight();
        float movieAR = (float) player.getVideoHeight() / player.getVideoWidth();
        float frameAR = (float) frameWidth / frameHeight;

        if (movieAR > frameAR)
            frameHeight = (int) ((float) frameWidth / movieAR);
        else
            frameWidth = (int) ((float) frameHeight * movieAR);

        int filterId;
        // A null flavour map or a missing key both end in NullPointerException, and the fallback
        // id 100 is used instead.
        try {
            filterId = (int) DZDazzleApplication.getmActiveFlavourInfo().get("default_filter_id");
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            filterId = 100;
        }
        // initRenderer takes height before width.
        player.initRenderer(frameHeight, frameWidth, filterId);
        setRenderSize(frameWidth, frameHeight);
    }

    /**
     * Called from the GL thread, so the layout change is posted to the UI thread. The params
     * object is changed right away but is applied there later, and surfaceView is checked again
     * because onDestroy may clear it before the runnable runs. The listener, though, is told on
     * the calling thread.
     */
    private void setRenderSize(final int width, final int height) {
        final ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        params.width = width;
        params.height = height;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (surfaceView != null) {
                    surfaceView.setLayoutParams(params);
                }
            }
        });
        if (listener != null) listener.onSizeUpdated(width, height);
    }

    private void setUpViews(View rootView) {

        progressBar = (ProgressBar) rootView.findViewById(R.id.buffer_progressbar);
        surfaceView = (GLSurfaceView) rootView.findViewById(R.id.cameraPreview_surfaceView);
        surfaceView.setBackgroundColor(Utils.getColor(getContext(), R.color.editing_layout_color));
        // GLSurfaceView needs the client version set before setRenderer and the render mode set
        // after it. With RENDERMODE_WHEN_DIRTY, frames are drawn only on requestRender.
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(this);
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

    }

    /**
     * Clearing released sends the next stopRenderingVideo down the pause and stop path instead of
     * straight to onReleaseDecoder.
     */
    private void startVideoFromBeginning() {
        if (player != null) {
            player.setSurfaceView(surfaceView);
            player.initialize();
            player.setMuted(true);
        }
        released = false;
    }

    public boolean changeFlavourNoReset(HashMap<String, Object> mFlavourInfo) {
        return changeFlavour(mFlavourInfo, false);
    }

    @Override
    public void blockCutSlider() {
        if (listener != null) {
            listener.blockCutSlider();
        }
    }

    /**
     * Returns true only when prepare accepts the new settings, and then requests one redraw so
     * they show. Any exception, including one from a null player, is swallowed and gives false.
     */
    public boolean changeFlavour(HashMap<String, Object> mFlavourInfo, boolean bPause) {
        try {
            if (player.prepare(mFlavourInfo, bPause)) {
                surfaceView.requestRender();
                return true;
            }
        } catch (Exception ex) {
            //ignore
        }

        return false;
    }

    @Override
    public void didPlayerLoad() {
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
        if (listener != null)
            listener.didPlayerLoad();
    }

    @Override
    public void didPlayerLoadWithError() {

    }

    @Override
    public void didPlayerPause() {
        if (listener != null)
            listener.didPlayerPause();
    }

    public long getCurrentTimestamp() {
        return player.getPosition();
    }

    public boolean isPlayerInitialized() {
        return playerInitialized;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * The host context becomes the listener only if it implements the listener interface. Without
     * useMovieObject, a player is built only when both storage permissions are granted; otherwise
     * player stays null and playerInitialized stays false.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PlayerListener) {
            listener = (PlayerListener) context;
        }

        try {
            if (useMovieObject) {
                player = new PlayerFacade(movie, DZDazzleApplication.getmActiveFlavourInfo(), this, looping);
                playerInitialized = true;
            } else {
                if (PermissionUtils.hasAllPermissions(getContext(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                    player = new PlayerFacade(DZDazzleApplication.getMovie(), DZDazzleApplication.getmActiveFlavourInfo(), this, looping);
                    playerInitialized = true;
                }
            }
        } catch (InvalidParameterException ex) {
            ex.printStackTrace();
            if (listener != null) {
                listener.onError(ex.getMessage(), true);
            }
        }

        paused = false;
    }

    @Override
    public void onBufferingStateChanged(boolean loadingState) {
        if (progressBar != null) {
            if (loadingState) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effects_player, container, false);
        setUpViews(view);

        paused = false;
        return view;
    }

    @Override
    public void onCutConflict() {
        if (listener != null) {
            listener.onCutConflict();
        }
    }

    /**
     * Dropping these references makes later callbacks and posted runnables see null, which the
     * null checks and NullPointerException catches elsewhere expect.
     */
    @Override
    public void onDestroy() {
        player = null;
        progressBar = null;
        surfaceView = null;
        listener = null;
        controller = null;
        super.onDestroy();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Each requested frame drives player.renderFrame().
        if (player != null) player.renderFrame();
    }

    /**
     * mediaType 1 maps to onEndOfVideoInstantAction, 0 to onEndOfAudioInstantAction and 3 to
     * onEndOfTextInstantAction. Other values, or a null controller, only notify the listener.
     */
    @Override
    public void onEffectConflict(int mediaType) {

        if (listener != null) {
            listener.onEffectConflict();
        }

        if (controller == null) return;
        if (mediaType == 1) {
            controller.onEndOfVideoInstantAction();
        } else if (mediaType == 0) {
            controller.onEndOfAudioInstantAction();
        } else if (mediaType == 3) {
            controller.onEndOfTextInstantAction();
        }

    }

    @Override
    public void onEosReached() {
        Log.i(TAG, "on eos reached");
        if (listener != null) {
            listener.onEosReached();
        }
    }

    @Override
    public void onErrorFromDecoder(final String errorMessage) {
        if (errorMessage == null)
            return;
        // Posted through the view because a Toast has to be shown from the UI thread.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onMediaPaused() {
        try {
            if (listener != null) listener.onMediaPaused();
            progressBar.setVisibility(View.GONE);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMediaSeek() {
        if (listener != null)
            listener.onMediaSeek();
    }

    /**
     * Only a player that is playing is reset when the fragment pauses.
     */
    @Override
    public void onPause() {
        if (player != null && player.isPlaying())
            player.reset();
        super.onPause();
    }

    /**
     * Pairs with stopRenderingVideo so that whichever of the two runs last notifies
     * onReleaseDecoder. If a stop was already requested (paused is true), the release completes it
     * here, and clearing paused makes sure this happens only once.
     */
    @Override
    public void onPlayerReleased() {
        released = true;
        if (paused) {
            paused = false;

            try {
                if (listener != null) listener.onReleaseDecoder();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayerRestart() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);

        if (listener != null)
            listener.onPlayerRestart();
    }

    /**
     * The view's background turns transparent once the player is set up, so rendered frames show
     * through. Setting playbackStarted here enables seekTo and resumePlayer.
     */
    @Override
    public void onPlayerSetUp() {
        try {
            progressBar.setVisibility(View.GONE);
            surfaceView.setBackgroundColor(Color.TRANSPARENT);
        } catch (NullPointerException ex) {
            //ignore
        }

        if (listener != null)
            listener.onPlayerSetup();

        playbackStarted = true;
    }

    /**
     * Hands the current movie back to the player; with no player, the NullPointerException is
     * swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (useMovieObject) {
                player.setMovie(movie);
            } else {
                player.setMovie(DZDazzleApplication.getMovie());
            }
        } catch (Exception ex) {
            //ignore
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    /**
     * Runs on the GL thread and repeats onAttach's check, so a player exists whenever sizing runs.
     * The render size is fixed first, and the player is initialized 50 ms later on the view's
     * handler thread.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (useMovieObject || PermissionUtils.hasAllPermissions(getContext(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            if (useMovieObject) {
                applyCenterCrop();
            } else {
                calculateOptimalRenderSize();
            }
            surfaceView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        startVideoFromBeginning();
                    } catch (Exception ex) {
                        //ignore
                    }
                }
            }, 50);
        }
    }

    @Override
    public void onSyncFrameAvailable() {

    }

    @Override
    public void onUpdatePosition(long newPosition) {
        if (listener != null) listener.onSeekVideo(newPosition);
    }

    @Override
    public void onVideoResolutionChanged(int width, int height, int degree) {
    }

    public void pausePlayer() {
        try {
            player.reset();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needed because the render mode draws only on request; this draws one frame.
     */
    public void refreshFrame() {
        if (player != null && playerInitialized) {
            surfaceView.requestRender();
        }
    }

    public void removeFilter(int filterType) {
        try {
            player.resetFilter(filterType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-initializes the player on the current surface, then resumes the GLSurfaceView's rendering
     * thread.
     */
    protected void reset() {
        startVideoFromBeginning();
        surfaceView.onResume();
    }

    public void resumePlayer() {
        if (playerInitialized && playbackStarted) {
            if (player != null) {
                player.resume();
            }
        }
    }

    /**
     * Ignored until onPlayerSetUp has run.
     */
    public void seekTo(long ptsMs) {
        if (playbackStarted) {
            player.seekTo(ptsMs);
        }
    }

    /**
     * If the player is already released, the decoder-release callback fires at once. Otherwise the
     * progress bar is shown and the player is paused and stopped, and onPlayerReleased later sees
     * paused and sends that callback.
     */
    public void stopRenderingVideo() {
        paused = true;

        //In case player is already released when this method is called, handles the release of decoder;
        if (released) {
            try {
                if (listener != null) listener.onReleaseDecoder();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        } else {
            try {
                progressBar.setVisibility(View.VISIBLE);
                player.pause();
                player.stop();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The cancellable flag is not passed on to the host.
     */
    @Override
    public void willPlayerLoad(boolean cancellable) {
        if (listener != null) {
            listener.willPlayerLoad();
        }
    }

    @Override
    public void willPlayerPause() {
        if (listener != null) {
            listener.willPlayerPause();
        }
    }

    /**
     * Callbacks the host activity receives; the fragment forwards player events to them and
     * reports size changes and construction errors through them.
     */
    public interface PlayerListener {
        void blockCutSlider();

        void didPlayerLoad();

        void didPlayerPause();

        void onCutConflict();

        void onEffectConflict();

        void onEosReached();

        void onError(String errorMsg, boolean playbackError);

        void onMediaPaused();

        void onMediaSeek();

        void onPlayerRestart();

        void onPlayerSetup();

        void onReleaseDecoder();

        void onSeekVideo(long seekPosition);

        void onSizeUpdated(int width, int height);

        void willPlayerLoad();

        void willPlayerPause();
    }

}
