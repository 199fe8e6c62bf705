package com.obnevex.vizmato_framework.test;

import android.app.ProgressDialog;

import app.player.AssetLoader;

/**
 * Export callbacks, each posting its UI work to the main thread. Only ShowProgressRunnable sets
 * progressDialog, so onStarted must arrive before onFinished or onCancelled.
 */
class ExportCallback implements AssetLoader.LoadListener {
    final ExportClickListener clickListener;
    ProgressDialog progressDialog;

    ExportCallback(ExportClickListener exportClickListener) {
        clickListener = exportClickListener;
    }

    @Override
    public void onFinished() {
        clickListener.activity.runOnUiThread(new FinishToastRunnable(this));
    }

    @Override
    public void onStarted() {
        clickListener.activity.runOnUiThread(new ShowProgressRunnable(this));
    }

    @Override
    public void onCancelled() {
        clickListener.activity.runOnUiThread(new CancelToastRunnable(this));
    }
}
