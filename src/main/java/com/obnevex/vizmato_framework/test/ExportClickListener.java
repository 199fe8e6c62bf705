package com.obnevex.vizmato_framework.test;

import android.os.Environment;
import android.view.View;

/**
 * Save button handler. It stores the exporter on the activity so the dialog's Cancel button can
 * reach it, and each press replaces the stored one.
 */
class ExportClickListener implements View.OnClickListener {
    final VZTestEditActivity activity;

    ExportClickListener(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.exporter = activity.player.createController();
        ExportCallback callback = new ExportCallback(this);
        // The loader reports no start, so the progress dialog is shown as the export is handed on.
        callback.onStarted();
        activity.exporter.load(Environment.getExternalStorageDirectory() + "/savedExport.mp4", callback);
    }
}
