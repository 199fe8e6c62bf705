package com.obnevex.vizmato_framework.effectplayer.converter;

/**
 * Called by MediaConverter from its own conversion thread, never from the thread that called
 * start().
 */
public interface ConverterProgressCallback {
    /**
     * @param progress Progress value will indicate the conversion progress, min
     *                 value for this will be 0,  Max value will be 100.
     */
    void onProgress(int progress);

    /**
     * @param isSuccess    true if the conversion completed, false if it was stopped or failed.
     * @param currentIndex index of the clip that was processed last.
     */
    void onConversionFinished(boolean isSuccess, int currentIndex);
}
