/*
 * Builds and shows the export progress dialog, storing it on the shared callback so the outcome
 * runnables can dismiss it later. Because the dialog is non-cancelable, back presses and outside
 * taps do not close it, which leaves the Cancel button to stop the export.
 */
package com.obnevex.vizmato_framework.test;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ShowProgressRunnable implements Runnable {
    final ExportCallback callback;

    ShowProgressRunnable(ExportCallback exportCallback) {
        callback = exportCallback;
    }

    @Override
    public void run() {
        callback.progressDialog = new ProgressDialog(callback.clickListener.activity);
        callback.progressDialog.setMessage("Saving your movie...");
        callback.progressDialog.setCancelable(false);
        callback.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new CancelExportListener(this));
        callback.progressDialog.show();
    }
}
