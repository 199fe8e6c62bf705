/*
 * Runs on the main thread when the export loader reports success: it shows the finished toast,
 * then dismisses the progress dialog stored on the shared callback.
 */
package com.obnevex.vizmato_framework.test;

import android.widget.Toast;

import com.obnevex.vizmato.R;

class FinishToastRunnable implements Runnable {
    final ExportCallback callback;

    FinishToastRunnable(ExportCallback exportCallback) {
        callback = exportCallback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.clickListener.activity.getApplicationContext(), callback.clickListener.activity.getString(R.string.toast_finished), Toast.LENGTH_SHORT).show();
        callback.progressDialog.dismiss();
    }
}
