/*
 * Links one export run to its progress dialog. The dialog field is written by the show step and
 * read by the finish, failure and cancel steps, and all of these run through the activity's
 * runOnUiThread.
 */
package com.obnevex.vizmato_framework.test;

import android.app.ProgressDialog;
import android.widget.Toast;

import app.player.AssetLoader;

import com.obnevex.vizmato.R;

/**
 * Export callbacks, each posting its UI work to the main thread. Only ShowProgressRunnable sets
 * progressDialog, so onStarted must arrive before onLoaded, onFailed or onCancelled.
 */
class ExportCallback implements AssetLoader.LoadListener {
    final ExportClickListener clickListener;
    /**
     * Null until ShowProgressRunnable runs; each of the three outcome handlers calls dismiss on
     * it.
     */
    ProgressDialog progressDialog;

    ExportCallback(ExportClickListener exportClickListener) {
        clickListener = exportClickListener;
    }

    @Override
    public void onLoaded() {
        clickListener.activity.runOnUiThread(new FinishToastRunnable(this));
    }

    @Override
    public void onFailed() {
        clickListener.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(clickListener.activity.getApplicationContext(), clickListener.activity.getString(R.string.toast_unknown_error), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
    }

    public void onStarted() {
        // When this is called on the main thread, runOnUiThread runs the runnable at once, so the
        // dialog exists before the caller goes on to start the load.
        clickListener.activity.runOnUiThread(new ShowProgressRunnable(this));
    }

    @Override
    public void onCancelled() {
        clickListener.activity.runOnUiThread(new CancelToastRunnable(this));
    }
}
