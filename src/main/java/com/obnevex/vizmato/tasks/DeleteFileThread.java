/*
 * Deletes a file or a whole directory tree on a new thread, then notifies a callback. deleteFile
 * creates and starts the thread, and run performs the recursive delete before calling
 * onFileDeleted.
 */
package com.obnevex.vizmato.tasks;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;

public class DeleteFileThread extends Thread {
    private static final String TAG = "DeleteFileThread";
    private static final boolean VERBOSE = true;

    private String mFilePath;
    private DeleteFileInterface mCallback;


    private DeleteFileThread(@NonNull String name, String filePath, DeleteFileInterface callback) {
        super(name);

        mFilePath = filePath;
        mCallback = callback;
    }

    /**
     * The callback runs on this worker thread, not on the caller's, so UI work inside it must be
     * posted back to the main thread.
     */
    public static void deleteFile(String filePath, DeleteFileInterface callback) {
        new DeleteFileThread("DeleteFileThread", filePath, callback).start();
    }

    /**
     * Children are deleted before their directory because File.delete fails on a non-empty
     * directory. A null path, or a path that does not exist, does nothing.
     */
    private void deleteResources(String path) {
        if(path == null) return;

        File file = new File(path);
        if(file.exists()){
            if(file.isDirectory()) {
                String files[] = file.list();
                for (String name : files) {
                    File fileDelete = new File(file.getAbsolutePath() + File.separator + name);
                    deleteResources(fileDelete.getAbsolutePath());
                }
            }
            boolean delete = file.delete();
            if(VERBOSE) Log.d(TAG, "deleteResources: "+file.getAbsolutePath()+" "+delete);
        }
    }

    @Override
    public void run() {
        deleteResources(mFilePath);

        // Called whether or not any delete succeeded; the delete results are only logged.
        mCallback.onFileDeleted();
    }

    public interface DeleteFileInterface {
        void onFileDeleted();
    }
}
