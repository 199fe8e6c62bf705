/*
 * Shows a storage-full message with a single OK button. It returns without showing anything for a
 * null context or a finishing activity. The dialog cannot be cancelled, so pressing OK is the only
 * way for the user to close it, and an optional listener runs right after. The single-argument
 * method is the same call with no listener.
 */
package com.obnevex.vizmato.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obnevex.vizmato.R;

/**
 * Tells the user that the device storage is full, so a movie cannot be saved or prepared.
 */
public class DiskFullDialog {

    /**
     * Told when the user acknowledges the dialog.
     */
    public interface ClickListener {
        void onPositiveClick();
    }

    public static void showDiskFullError(Context context) {
        // Passes a null listener, which the click handler checks before calling it.
        showDiskFullErrorWithCallback(context, null);
    }

    /**
     * The listener, if any, runs when the user presses OK. Nothing is shown for a finishing
     * activity.
     */
    public static void showDiskFullErrorWithCallback(Context context, final ClickListener listener) {
        if (context == null) return;
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        new AlertDialog.Builder(context)
                .setMessage(R.string.disk_full_error_msg)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses before the listener runs, so the listener always sees the
                        // dialog closed.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onPositiveClick();
                        }
                    }
                })
                .show();
    }
}
