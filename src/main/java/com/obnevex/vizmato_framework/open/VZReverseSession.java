/*
 * Writes a reversed copy of an input movie file to an output path. Progress comes as an int and
 * errors as a VZPlayerError through the callback, and the session can be cancelled.
 */
package com.obnevex.vizmato_framework.open;

import com.obnevex.vizmato_framework.constants.VZPlayerError;

public interface VZReverseSession {
    void reverseMovie(String inputFilePath, String outputFilePath);
    void setCallback(VZReverseSessionCallback callback);

    void cancelReverseSession();

    interface VZReverseSessionCallback{
        void reverseExportProgress(int value);

        void didReverseMovieWithError(VZPlayerError error);
    }
}
