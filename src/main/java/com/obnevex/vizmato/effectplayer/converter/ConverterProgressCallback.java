/*
 * Callback contract for reporting conversion percentage and final outcome.
 */
package com.obnevex.vizmato.effectplayer.converter;

public interface ConverterProgressCallback {
    void onProgress(int percentage);
    void onConversionFinished(boolean status, int fileCount);
}
