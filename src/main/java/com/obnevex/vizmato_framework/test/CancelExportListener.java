/*
 * Handles the Cancel button of the export progress dialog by reaching through the runnable, its
 * callback and the click listener to the activity, and cancelling the activity's exporter if one
 * has been created.
 */
package com.obnevex.vizmato_framework.test;

import android.content.DialogInterface;

class CancelExportListener implements DialogInterface.OnClickListener {
    final ShowProgressRunnable progressRunnable;

    CancelExportListener(ShowProgressRunnable showProgressRunnable) {
        progressRunnable = showProgressRunnable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (progressRunnable.callback.clickListener.activity.exporter != null) {
            progressRunnable.callback.clickListener.activity.exporter.cancel();
        }
    }
}
