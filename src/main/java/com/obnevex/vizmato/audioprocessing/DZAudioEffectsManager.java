/*
 * Receives PCM sample batches from the recorder callback and hands each batch to a single
 * AudioProcessTask, whose processed output goes to the FilteredAudioSampleCallback listener. The
 * task is created, given its filter parameters and started in the constructor. dispose stops the
 * task, and every other method passes its call straight through to it.
 */
package com.obnevex.vizmato.audioprocessing;

import com.obnevex.vizmato.video.DZAudioRecorder;

import java.util.HashMap;

public class DZAudioEffectsManager implements DZAudioRecorder.AudioSampleCallback {

    private final AudioProcessTask AUDIO_PROCESS_TASK;

    /*
    * Creates AudioEffectsManger with FILTER_ID for processing PCM audio samples
    * */
    public DZAudioEffectsManager(FilteredAudioSampleCallback listener, HashMap<String, Object> hashMap, boolean isPreviewEnable) {
        // The map must hold an Integer under "FILTER_ID"; if the key is missing, unboxing null
        // throws NullPointerException. The whole map is applied as filter parameters before start,
        // so the task begins with them in place.
        AUDIO_PROCESS_TASK =  new AudioProcessTask((Integer)hashMap.get("FILTER_ID"), isPreviewEnable, listener);
        AUDIO_PROCESS_TASK.setFilterParameters(hashMap);
        AUDIO_PROCESS_TASK.start();
    }

    /*
    * Create AudioEffectsManger with FILTER_ID audio filter to use
    * */
    public DZAudioEffectsManager(FilteredAudioSampleCallback listener, HashMap<String, Object> hashMap) {
        // Same setup as the other constructor, but with preview turned off.
        AUDIO_PROCESS_TASK =  new AudioProcessTask((Integer)hashMap.get("FILTER_ID"), false, listener);
        AUDIO_PROCESS_TASK.setFilterParameters(hashMap);
        AUDIO_PROCESS_TASK.start();
    }

    public void changeFilterAudio(HashMap<String, Object> hashMap) {
        AUDIO_PROCESS_TASK.setFilterParameters(hashMap);
    }

    public void changeVideoFilter(int audioFilterID) {
        AUDIO_PROCESS_TASK.setVideoFilter(audioFilterID);
    }

    public void dispose() {
        AUDIO_PROCESS_TASK.stop();
    }

    public int getAudioFilter() {
        return AUDIO_PROCESS_TASK.getAudioFilter();
    }

    /**
     * Synchronized on this manager, so sample batches that arrive from different threads reach the
     * task one at a time.
     */
    @Override
    public synchronized void onAudioSampleReceived(short[] sampleArray, long sampleTimeStamp, short[] convertedSamples) {
        AUDIO_PROCESS_TASK.processSamples(sampleArray, sampleTimeStamp , convertedSamples);
    }

    public void resetQueue() {
        AUDIO_PROCESS_TASK.resetQueue();
    }

    public void resetTime() {
        AUDIO_PROCESS_TASK.resetTime();
    }

    public interface FilteredAudioSampleCallback {
        void onSampleAvailable(byte[] processedByteArray, long byteLength, long timeStamp);
        void stopAudioRecording();
    }
}
