package com.obnevex.vizmato.utils;

/**
 * Global switches read by other code; they can be changed at runtime.
 */
public class InAppController {

    public static boolean mEnableInApp = true;
    public static boolean mEnableFacebookShare = true;
}
