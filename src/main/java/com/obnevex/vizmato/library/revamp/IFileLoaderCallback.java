/*
 * Signals, without data, that file loading has finished.
 */
package com.obnevex.vizmato.library.revamp;

public interface IFileLoaderCallback {
    void onFileLoadingCompletion();
}
