/*
 * Contract for a cancellable job whose listener hears start, progress with a time value, error
 * codes and completion.
 */
package app.player;

public interface Exporter {
    void setExportListener(ExportListener listener);
    void start();
    void cancel();

    interface ExportListener {
        void onProgress(int percent, int timeMs);
        void onError(int errorCode);
        void onComplete();
        void onStart();
    }

}
