/*
 * Copies one file, on a background thread, into a new video file from Utils.createVideoFile and
 * registers the copy with the media scanner. It then reports the new path or a failure to the
 * listener on the main thread. After reporting a success it also calls lockExpiredProducts on the
 * ad session store. cancelCopy cancels the task and drops the listener and context.
 */
package com.obnevex.vizmato.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obnevex.vizmato.vizmato_ads.AdSessionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopyTask extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private TaskListener listener;
    private String copiedPath;

    public FileCopyTask(Context context, TaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private boolean copyFile(String initialPath, String destinationPath) {
        try {
            InputStream in = new FileInputStream(initialPath);
            OutputStream out = new FileOutputStream(destinationPath);
            // Copies in 1024-byte chunks until read returns -1; any exception logs its message and
            // returns false.
            byte[] buffer = new byte[1024];
            int read;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }

            in.close();

            out.flush();
            out.close();

        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return false;
        }
        return true;
    }

    private boolean copyToAppDir(String src) {
        try {
            File destFile = Utils.createVideoFile(context);
            if (copyFile(src, destFile.getAbsolutePath())) {
                // copiedPath is set only after a successful copy, and onPostExecute hands it to
                // the listener.
                copiedPath = destFile.getAbsolutePath();
                Utils.scanMediaFile(destFile.getAbsolutePath());
                return true;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public void cancelCopy() {
        this.cancel(true);
        if(listener != null) {
            listener = null;
        }
        if(context != null){
            context = null;
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        // The source path must be the first execute argument.
        if(!copyToAppDir(strings[0])) {
            return false;
        }
        try {
            // Delays the result by 500 ms; an interrupt is ignored and the copy still counts as
            // done.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // After cancel, AsyncTask calls onCancelled instead of this method. The
        // NullPointerException catch covers a listener or context that is null here.
        try {
            if (result) {
                listener.onTaskCompleted(copiedPath);
                AdSessionHelper.getInstance(context).getStore().lockExpiredProducts();
            } else {
                listener.onTaskFailed();
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }
}
