/*
 * Drives a video encoder and an audio encoder that both write through one MediaMuxerWrapper, whose
 * track count matches the enabled streams. The expected order is construction with an output file
 * and a listener, then prepareVideoEncoder. That call prepares video first, and prepares audio
 * only once video succeeds or when there is no video. Frames then go through drainEncoder and
 * audio buffers through drainAudioEncoder, stopAudioRecording ends the audio, and release comes
 * last. Prepare failures go to the listener, while a null encoder met in later calls is caught and
 * logged rather than thrown.
 */
package com.obnevex.multimedia.movieexporter;

import android.util.Log;
import android.view.Surface;

import java.io.File;

public class MediaEncoder {
    private static final String TAG = MediaEncoder.class.getSimpleName();
    private static final boolean VERBOSE = false;
    // parameters for the encoder
    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_CHANNELS = 2;                        // 2 channels
    private static final int AUDIO_BIT_RATE = 128000;                    // 128Kbps
    public static final int BUFFER_POOL_SIZE = 7;

    private MediaMuxerWrapper mMuxer;
    private VideoEncoder mVideoEncoder;

    private AudioEncoder mAudioEncoder;

    public static final boolean IS_VIDEO_ENABLED = true;
    public static final boolean IS_AUDIO_ENABLED = true;
    public static final boolean HIGH_PRIORITY_MODE = false;
    /**
     * Fixed at construction; these flags decide which encoders are created and how many tracks the
     * muxer expects.
     */
    private final boolean HAS_AUDIO;
    private final boolean HAS_VIDEO;

    private ExporterStatusListener mExporterStatusListener;

    static final long CODEC_STOP_TIMEOUT = 1500;

    public MediaEncoder(final File outputFile, ExporterStatusListener statusListener)
    {
        HAS_AUDIO = true;
        HAS_VIDEO = true;

        mExporterStatusListener = statusListener;
        // This constructor always enables both streams, so the muxer is told to expect two tracks.
        mMuxer = new MediaMuxerWrapper(2,mExporterStatusListener);

        mAudioEncoder = new AudioEncoder();
        mVideoEncoder = new VideoEncoder();
        mMuxer.setOutputFile(outputFile);
    }

    public MediaEncoder(final File outputFile, ExporterStatusListener statusListener, boolean hasAudio, boolean hasVideo)
    {
        HAS_AUDIO = hasAudio;
        HAS_VIDEO = hasVideo;

        mExporterStatusListener = statusListener;

        // The track count follows the enabled streams: audio only or video only gives 1, both give
        // 2, and with neither enabled the muxer still gets 1.
        if(HAS_AUDIO && HAS_VIDEO)
            mMuxer = new MediaMuxerWrapper(2,statusListener);
        else
            mMuxer = new MediaMuxerWrapper(1,statusListener);

        if(HAS_AUDIO)
            mAudioEncoder = new AudioEncoder();
        if(HAS_VIDEO)
        mVideoEncoder = new VideoEncoder();

        mMuxer.setOutputFile(outputFile);
    }

    /**
     * Reports a failed prepare to the listener only; nothing is returned, so the caller carries on
     * either way.
     */
    private void prepareAudioEncoder(int channels, int sampleRate, int bitRate)
    {
        if(HAS_AUDIO)
            if(!mAudioEncoder.prepare(mMuxer,channels,sampleRate,bitRate)){
                 mExporterStatusListener.onErrorOccurred("Failed to save video");
            }
    }

    /**
     * Always passes endOfStream false, because stopAudioRecording sends the end of the audio
     * stream. A NullPointerException, as after release, is printed and dropped.
     */
    public void drainAudioEncoder(byte[] buffer,long presentationTime)
    {
        if(!HAS_AUDIO)
            return;
        try {
            mAudioEncoder.encode(buffer, presentationTime, false);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as one drain call succeeds. After each failure it sleeps 2 ms, so false
     * comes after at most 10 calls and about 20 ms of sleep. It also returns false at once when
     * video is disabled, the encoder is null or the sleep is interrupted.
     */
    public boolean drainEncoder(boolean endOfStream)
    {
        if(!HAS_VIDEO)
            return false;
        // retry up to 10 times, waiting briefly between attempts
        for(int i=0;i<10;i++){
            try {
                if (mVideoEncoder.drain(endOfStream))
                    return true;


                Thread.sleep(2);
            }catch(NullPointerException ne){
                Log.w(TAG,"NullPointer exception at 'drainEncoder' EOS:"+endOfStream+", mVideoEncoder:"+(mVideoEncoder==null));
                break;
            }catch (InterruptedException e){
                e.printStackTrace();
                break;
            }
        }
        return false;
    }

    /**
     * Returns null when no video encoder exists, as with video disabled or after release.
     */
    public Surface getInputSurface()
    {
        try {
            return mVideoEncoder.getInputSurface();
        }catch (NullPointerException e){
            Log.e(TAG,"failed to create surface, video encoder not initialised");
            return null;
        }
    }

    /**
     * With video disabled, only audio is prepared, using the class constants: 2 channels, 44100 Hz
     * and 128000 bps. With video, audio is prepared only after video prepare succeeds. A
     * NullPointerException from a null listener is printed.
     */
    public void prepareVideoEncoder(int width, int height, int bitRate)
    {
        if(!HAS_VIDEO)
            prepareAudioEncoder(AUDIO_CHANNELS, AUDIO_SAMPLE_RATE, AUDIO_BIT_RATE);
        else
            if(!mVideoEncoder.prepare(mMuxer,width,height,bitRate)){
                try {
                    mExporterStatusListener.onErrorOccurred("failed to save video");
                }catch(NullPointerException ne){
                    ne.printStackTrace();
                }
            }else {
                prepareAudioEncoder(AUDIO_CHANNELS, AUDIO_SAMPLE_RATE, AUDIO_BIT_RATE);
            }
    }

    /**
     * Frees video, then audio, then the muxer, and nulls each reference, so a second call only
     * logs.
     */
    public void release() {
        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }

        if(HAS_AUDIO)
            if (mAudioEncoder != null) {
                mAudioEncoder.release();
                mAudioEncoder = null;
            }

        if (mMuxer != null) {
            mMuxer.release();
            mMuxer = null;
        }

        Log.d(TAG, "Encoder resources released");
    }

    public void setOrientation(int orientation){
        mMuxer.setOrientation(orientation);
    }

    /**
     * Gated only by the constant IS_AUDIO_ENABLED. It sends a one-byte buffer with time 0 and
     * endOfStream true. With no audio encoder, as with audio disabled or after release, the
     * NullPointerException is printed.
     */
    public void stopAudioRecording(){
        if(!IS_AUDIO_ENABLED)
            return;

        try {
            mAudioEncoder.encode(new byte[1], 0, true);
        }catch(NullPointerException e){
            e.printStackTrace();
        }
    }

    /**
     * Receives prepare-failure messages; the calls in this class ignore the boolean result.
     */
    public interface  ExporterStatusListener{
        boolean onErrorOccurred(String error);
    }

}
