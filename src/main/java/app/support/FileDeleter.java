/*
 * Deletes a file or a whole directory tree on its own named thread, then calls a listener on that
 * same thread. Instances come only from deleteInBackground. run deletes children before their
 * parent and calls the callback whether or not each delete succeeded.
 */
package app.support;

import android.util.Log;

import java.io.File;

public class FileDeleter extends Thread {
    private String path;
    private OnFileDeletedListener listener;

    private static final String LOG_TAG = "DeleteFileThread";

    private FileDeleter(String name, String path, OnFileDeletedListener listener) {
        super(name);
        this.path = path;
        this.listener = listener;
    }

    public static void deleteInBackground(String path, OnFileDeletedListener listener) {
        new FileDeleter("DeleteFileThread", path, listener).start();
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. A null or missing path
     * is skipped silently.
     */
    private void deleteRecursively(String path) {
        if(path == null) {
            return;
        }

        File fileOrDirectory = new File(path);
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                for (String child : fileOrDirectory.list()) {
                    deleteRecursively(fileOrDirectory.getAbsolutePath() + File.separator + child);
                }
            }
            boolean isDeleted = fileOrDirectory.delete();
            Log.d(LOG_TAG, "deleteResources: " + fileOrDirectory.getAbsolutePath() + " " + isDeleted);
        }
    }

    @Override
    public void run() {
        deleteRecursively(this.path);
        // This runs on the worker thread, not the main thread, so a listener that touches UI must
        // post back to the main thread itself.
        this.listener.onFileDeleted();
    }

    public interface OnFileDeletedListener{
        void onFileDeleted();
    }
}
