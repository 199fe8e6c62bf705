/*
 * Runs on the main thread after an export is cancelled: it shows the cancelled toast and closes
 * the progress dialog that ShowProgressRunnable stored on the shared callback.
 */
package com.obnevex.vizmato_framework.test;

import android.widget.Toast;

import com.obnevex.vizmato.R;

class CancelToastRunnable implements Runnable {
    final ExportCallback callback;

    CancelToastRunnable(ExportCallback exportCallback) {
        callback = exportCallback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.clickListener.activity.getApplicationContext(), callback.clickListener.activity.getString(R.string.toast_cancelled), Toast.LENGTH_SHORT).show();
        callback.progressDialog.dismiss();
    }
}
