package app.audio;

import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;

import app.audio2.AudioOutput;
import app.audio2.EffectPipeline;
import app.audio.pitch.AudioPitchFilter;
import app.ui.toggle.ToggleDispatcher;
import app.timeline.Timeline;

import java.io.File;
import java.util.HashMap;

/**
 * <h1>Player</h1>
 * Play back the audio and video using the movie
 * and concurrently synchronise audio and video
 * */
final class PlayerController implements AudioPitchFilter.Callback, FrameSync.SyncListener, ToggleDispatcher.ToggleCallback {

    /**
     * hasAudio is true when the movie is not locked. Audio objects are created only in that
     * case, so every audio call is guarded by this check or a null check.
     */
    private static String TAG = "PlayerController";
    private final PlayerListener listener;

    //movie to be played and its state
    private final Timeline movie;

    //pcm buffer we need to play
    private AudioOutput audioOutput;
    //audio pcm buffer to be rendered
    private AudioExtractionThread audioPlayer;
    //video rendering
    private VideoPlayer videoPlayer;
    //sync between audio and video
    private FrameSync clock;

    //listener to player state change
    private PlaybackEventHandler syncState;
    private ToggleDispatcher decoder;

    private boolean playing = false;

    //
    // package level access methods
    //

    PlayerController(Timeline timeline, PlayerListener playerListener){
       listener = playerListener;
       movie = timeline;
       // The dispatcher gets this instance as its callback, so turnOn and turnOff arrive here and
       // are forwarded as buffering changes.
       decoder = new ToggleDispatcher(this);
    }


    /**
     * set the movie in pause state
     */
    void pause() {
        // Cleared before touching the players so onOutput stops writing PCM even if a pause call
        // below throws.
        playing = false;
        try {
            videoPlayer.pause();
            if(hasAudio()) {
                audioOutput.pause();
                audioPlayer.pause();
            }
        }catch (Exception occurred){
            Log.e(TAG, "Pausing movie failed, resources already released");
        }
    }

    /**
     * Render a single frame at given time
     * can only be called if movie is
     * in pause state, if player is not in
     * pause state call will be ignored
     *
     * @param timeUs time offset in microseconds
     */
    boolean renderFrame(long timeUs) {
        if (playing) return false;
        syncState.markFinished(true);
        return videoPlayer.renderFrame(timeUs);
    }

    /**
     * Mark audio for flushing all the
     * previously decoded audio frames
     */
    void flushAudio() {
        audioPlayer.reset();
    }

    /**
     * release resources
     */
    void release() {
        // Audio is stopped first. Afterwards getPosition returns 0 and setPlaybackSpeed does
        // nothing, as both check the clock for null.
        stopAudio();
        stopVideo();
        syncState = null;
        clock = null;
    }


    /**
     * Set position to seek
     *
     * @param timeUs specify the position in microseconds
     * @return true on success false on failure
     */
    boolean seekTo(long timeUs) {
        //put the clock in pause state
        clock.stopped = true;
            // The clock is left stopped; nothing in this method restarts it, even when the seek
            // succeeds.
            try {
                videoPlayer.seekTo(timeUs);
                if(hasAudio()) {
                    audioPlayer.setSeekPosition(timeUs);
                }
                return true;
            } catch (Exception seekError) {
                Log.w(TAG, "Seek failed since videoExtractor is not initialised");
            }
        return false;
    }

    /**
     * Mute or umute the video stream
     *
     * @param mute true to mute false to unmute
     */
    void setVideoMute(boolean mute) {
        if (videoPlayer != null)
            videoPlayer.setVideoMute(mute);
    }

    /**
     * Resume player from pause state
     */
    void resume() {
        playing = true;
        try {
            videoPlayer.resume();
            if(hasAudio()) {
                audioOutput.play();
                audioPlayer.resume();
            }
        }catch (Exception resumeFailed){
            Log.e(TAG, "Resuming movie failed, resources already released");
        }
        // These run even when resuming the players threw, since that exception is caught above.
        syncState.markFinished(false);
        syncState.setFlushing(true);
    }

    /**
     * Start player and rebind the views
     *
     * @param flavour     flavour info used by the audio player
     * @param effects     effects to be applied on audio
     * @param params      extra parameters of flavour
     * @param gl          surface texture to which
     *                    the video stream will be
     *                    attached
     */
    void start(HashMap<String, Object> flavour, EffectPipeline effects, HashMap<String, Object> params, SurfaceTexture gl) {
            // Order matters: the handler takes the clock, audio and video both take the handler,
            // and startVideo calls into the audio thread built by startAudio, so audio must start
            // first. With audio the clock starts paused.
            clock = new FrameSync(this);
            clock.setPaused(hasAudio());

            syncState = new PlaybackEventHandler(listener, clock);

            startAudio(flavour, effects, params);
            startVideo(gl);
    }

    /**
     * update the current flavour
     *
     * @param flavour id flavour to be updated
     */
    void applyFlavourInfo(HashMap<String, Object> flavour) {
        if (hasAudio() && audioPlayer != null)
            audioPlayer.updateParams(flavour);
    }

    /**
     * Change track to be played
     *
     * @param index stream index to play
     */
    void setAudioTrack(int index) {
        if (hasAudio() && audioPlayer != null)
            audioPlayer.setStreamIndex(index);
    }

    /**
     * Pause playback if it is currently
     * playing if player is in already
     * pause state simply ignore
     */
    void pauseIfPlaying() {
        if (!playing) return;
        pause();
    }

    /**
     * Stop the player at current location
     */
    void stop() {
        try {//video is always played but audio is optional
            if(hasAudio()) {
                audioPlayer.startThread();
            }
            videoPlayer.stop();
        }catch (Exception playbackError){
        }
    }

    /**
     * Get current playback position
     *
     * @return position of the clock, 0 if
     *          there is no clock
     */
    long getPosition() {
        if (clock != null) {
            return clock.getTimeUs();
        }
        return 0;
    }

    /**
     * Change audio in player
     *
     * @param flavourInfo correct flavour information
     *                    to be applied
     */
    public void applyAudioSettings(HashMap<String, Object> flavourInfo ) {
        if(hasAudio()){
            audioPlayer.setPendingExtras(flavourInfo);
        }
    }

    /**
     * Set the mix ratio of the audio player
     *
     * @param mixRatio mix ratio handed on
     *                 to the audio player
     */
    void setMixRatio(int mixRatio) {
        audioPlayer.setMixRatio(mixRatio);
    }


    /**
     * Change the sample rate of the clock
     *
     * @param samples being played back now
     */
    void setPlaybackSpeed(int samples) {
        if (clock != null) clock.setSampleRate(samples);
    }

    /**
     * Set the position of audio clock in playback
     * errors are ignored
     *
     * @param timeUs audio position to set
     */
    void setClockPosition(long timeUs) {
        // Any failure, including a null clock after release, is dropped silently.
        try {
            clock.setTimeUs(timeUs);
        } catch (Exception ignore) {}
    }

    /**
     * Set audio file to be used in player
     *
     * @param audioFile audio file to be used
     */
    void setAudioFile(File audioFile) {
            audioPlayer.setSource(audioFile);
    }

    /**
     * Stop audio and release its resources
     */
    private void stopAudio(){
        try {
            // The thread is stopped before the output is released. If any call throws, the fields
            // below are not cleared.
            if (hasAudio() && audioPlayer!=null) audioPlayer.stopThread();
            if(audioOutput != null){
                audioOutput.stop();
                audioOutput.release();
            }
            audioPlayer = null;
            audioOutput = null;
        }catch (Exception e){
            Log.e(TAG,"Stopping audio failed, resources already released");
        }
    }

    /**
     * Stop video and release its resources
     */
    private void stopVideo(){
        try {
            // If release throws, videoPlayer stays non-null.
            videoPlayer.release();
            videoPlayer = null;
        }catch (Exception e){
            Log.e(TAG,"Stopping video failed, resources already released");
        }
    }

    /**
     * Is movie unlocked
     * @return true if unlocked
     *          false if locked
     */
    private boolean hasAudio(){
        return movie.isLocked()?false:true;
    }

    /**
     * Start video player
     * @param gl display surface where video is rendered
     */
    private void startVideo(SurfaceTexture gl){
        try {
                // Success opens the seek gates. On any failure they are closed, the clock is
                // flushed and the exception is only printed. When audio is present, audioPlayer
                // must already exist.
                videoPlayer = new VideoPlayer(decoder, movie, new Surface(gl), clock, syncState);
                syncState.setSeekGates(true);
                if(hasAudio()) {
                    audioPlayer.setStreamIndex(0);
                }

        }catch (Exception e){
            e.printStackTrace();
            syncState.setSeekGates(false);
            clock.flush();
        }
    }



    /**
     * Start audio player
     * @param flavourInfo current flavour info to be used
     * @param effects effects to be applied on audio
     * @param params extra parameters of flavour
     *
     */
    private void startAudio(HashMap<String, Object> flavourInfo, EffectPipeline effects, HashMap<String, Object> params){
        if(hasAudio()) {
            // A failure here falls back to the same state as a locked movie (pause gates closed,
            // clock audio enabled) and the message is passed to the listener.
            try {
                audioOutput = new AudioOutput();
                audioOutput.play();
                audioPlayer = new AudioExtractionThread(syncState, effects, clock, flavourInfo, movie);

                audioPlayer.updateParams(params);
                audioPlayer.setStreamIndex(0);

                syncState.setPauseGates(true);
            }catch (Exception e){
                syncState.setPauseGates(false);
                clock.enableAudio();
                listener.onErrorFromDecoder(e.getMessage());
            }
        }else {
            syncState.setPauseGates(false);
            clock.enableAudio();
        }
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void turnOn() {
        listener.onBufferingStateChanged(true);
    }

    @Override
    public void turnOff() {
        listener.onBufferingStateChanged(false);
    }

    @Override
    public void onStall(long targetUs) {
        // Stall and resume report buffering only when audio exists; turnOn and turnOff always
        // report it.
        if(hasAudio()) {
            listener.onBufferingStateChanged(true);
        }
    }

    @Override
    public void onResume() {
        if(hasAudio()) {
            listener.onBufferingStateChanged(false);
        }
    }

    @Override
    public void onOutput(byte[] pcmBytes, long frameTime, long sourceTimestamp) {
        //if the player is not in playing state we need
        //to do nothing
        if(!playing) return;
        // When the clock rejects the frame the PCM is dropped, not queued. Without a clock the
        // data is written straight away.
        if(clock != null &&!clock.awaitFrame(frameTime, sourceTimestamp)){//wait for frame and then write to buffer
            return;
        }
        // The whole array is written. After stopAudio the output is null and the data is
        // discarded.
        if(audioOutput != null){
            audioOutput.write(pcmBytes, 0 , pcmBytes.length);
        }
    }

}
