/*
 * Deletes the directory returned by Utils.getVideoThumbnailDirectory(0), including everything
 * inside it, on AsyncTask's thread pool. clean resolves the path and starts the task, and
 * doInBackground deletes each given path depth first.
 */
package com.obnevex.vizmato.tasks;

import android.os.AsyncTask;

import com.obnevex.vizmato.utils.Utils;

import java.io.File;

public class ThumbnailCleanTask extends AsyncTask<String, Void, Boolean> {
    private static final String TAG = ThumbnailCleanTask.class.getSimpleName();
    private static final boolean VERBOSE = false;

    public static void clean(){
        try {
            File videoThumbnailDirectory = Utils.getVideoThumbnailDirectory(0);

            new ThumbnailCleanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    videoThumbnailDirectory.getAbsolutePath());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Deletes children first because a non-empty directory cannot be deleted. If listFiles returns
     * null, the loop throws and the exception is caught, which skips this directory's own delete
     * while the caller goes on with its siblings.
     */
    private void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }
            fileOrDirectory.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        try {
            for (String filePath : strings) {
                File f = new File(filePath);
                deleteRecursive(f);
            }
            // Returns true even when some deletes failed, because the results of File.delete are
            // ignored.
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
