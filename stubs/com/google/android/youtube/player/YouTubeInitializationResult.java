// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (not served by the
// registry): why a player could not start. The YouTube app is never installed here.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /** Installing the YouTube app is not something the user can do here. */
    public boolean isUserRecoverableError() {
        return false;
    }

    public Dialog getErrorDialog(Activity activity, int requestCode) {
        // The dialog shows only the constant's name, unlike the library's recovery dialog.
        return new AlertDialog.Builder(activity).setMessage(name()).create();
    }
}
