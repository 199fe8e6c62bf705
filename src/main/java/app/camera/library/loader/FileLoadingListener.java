/*
 * Callback with one method, signalling that file loading has finished.
 */
package app.camera.library.loader;

public interface FileLoadingListener {
    void onFileLoadingCompletion();
}
