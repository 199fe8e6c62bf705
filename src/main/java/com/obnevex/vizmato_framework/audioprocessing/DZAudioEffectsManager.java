/*
 * Receives raw audio samples from the recorder callback and passes them to one
 * AudioEffectsProcessor, which is built and started in the constructor and sends its output to the
 * FilteredAudioSampleCallback. Every other public method forwards to that same processor instance.
 * So filter changes, time and queue resets and disposal all act on the one processing task. The
 * filter id comes from the map's "FILTER_ID" entry, cast to Integer.
 */
package com.obnevex.vizmato_framework.audioprocessing;

import com.obnevex.vizmato.video.DZAudioRecorder;

import java.util.HashMap;

public class DZAudioEffectsManager implements DZAudioRecorder.AudioSampleCallback {

    private final AudioEffectsProcessor AUDIO_PROCESS_TASK;


    public interface FilteredAudioSampleCallback {
        void onSampleAvailable(byte[] audioSample, long samplesBufferSize, long timestamp);

        void stopAudioRecording();
    }

    public DZAudioEffectsManager(FilteredAudioSampleCallback audioSampleCallback, HashMap<String, Object> audioDataList) {
        // This constructor always passes false as the live-effect flag, while the three-argument
        // one lets the caller choose it.
        AUDIO_PROCESS_TASK = new AudioEffectsProcessor((Integer) audioDataList.get("FILTER_ID"), false, audioSampleCallback);
        AUDIO_PROCESS_TASK.setFilterData(audioDataList);
        // The processor starts only after its filter data is set, so the map is already in place
        // when it begins.
        AUDIO_PROCESS_TASK.start();
    }

    public DZAudioEffectsManager(FilteredAudioSampleCallback audioSampleCallback, HashMap<String, Object> audioDataList, boolean liveEffectTag) {
        AUDIO_PROCESS_TASK = new AudioEffectsProcessor((Integer) audioDataList.get("FILTER_ID"), liveEffectTag, audioSampleCallback);
        AUDIO_PROCESS_TASK.setFilterData(audioDataList);
        AUDIO_PROCESS_TASK.start();
    }

    /**
     * This method is synchronized, so samples from overlapping callback calls reach the processor
     * one at a time.
     */
    @Override
    synchronized public void onAudioSampleReceived(short[] rawShortData, long timeStampData, short[] inputShortArray) {
        AUDIO_PROCESS_TASK.processSample(rawShortData, timeStampData, inputShortArray);
    }

    public void changeVideoFilter(int FILTER_ID) {
        AUDIO_PROCESS_TASK.setVideoFilter(FILTER_ID);
    }

    public int getAudioFilter() {
        return AUDIO_PROCESS_TASK.getAudioFilter();
    }

    public void changeFilterAudio(HashMap<String, Object> filterData) {
        AUDIO_PROCESS_TASK.setFilterData(filterData);
    }

    public void dispose() {
        AUDIO_PROCESS_TASK.dispose();
    }

    public void resetTime() {
        AUDIO_PROCESS_TASK.resetTime();
    }

    public void resetQueue() {
        AUDIO_PROCESS_TASK.resetQueue();
    }
}
