/*
 * Static entry point for the framework. It keeps one shared initializer created on first use and
 * passes initialize and release to it. Each factory method returns a new internal implementation
 * of a public interface.
 */
package com.obnevex.vizmato_framework.open;

import android.content.Context;

import com.obnevex.vizmato_framework.fragments.VZCameraFragmentInternal;
import com.obnevex.vizmato_framework.fragments.VZMoviePlayerFragmentInternal;
import com.obnevex.vizmato_framework.resources.VZOnDemandResourceDownloadRequestInternal;
import com.obnevex.vizmato_framework.reverse.VZReverseSessionInternal;
import com.obnevex.vizmato_framework.utils.VZInitializerInternal;

public class Vizmato {
    private static VZInitializerInternal sInitializer;

    public static void initialize(Context context) {
        // The initializer is created only once, but init runs on every initialize call, so calling
        // it again re-initializes the same instance with the new context.
        if(sInitializer == null) {
            sInitializer = new VZInitializerInternal();
        }
        sInitializer.init(context);
    }

    public static void release() {
        // The instance is kept after release, so a later initialize reuses it. Calling release
        // before any initialize does nothing.
        if(sInitializer != null) {
            sInitializer.release();
        }
    }

    public static VZCamera createCamera() {
        // Each call returns a new instance; nothing is cached or shared between calls.
        return new VZCameraFragmentInternal();
    }

    public static VZMoviePlayer createMoviePlayer() {
        return new VZMoviePlayerFragmentInternal();
    }

    public static VZReverseSession createReverseSession() {
        return new VZReverseSessionInternal();
    }

    public static VZOnDemandResourceDownloadRequest createOnDemandResourceRequester() {
        return new VZOnDemandResourceDownloadRequestInternal();
    }
}
