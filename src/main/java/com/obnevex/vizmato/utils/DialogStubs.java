package com.obnevex.vizmato.utils;

import android.content.Context;

/**
 * Dialog hooks that the home screen calls at start and that have nothing to show.
 */
public class DialogStubs {

    /**
     * Shows nothing, as its name says; the home screen calls it once it is set up.
     */
    public static void doNothing(Context context) {
    }
}
