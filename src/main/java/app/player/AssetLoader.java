/*
 * Contract for loading a resource by URL, reporting loaded, failed or cancelled to a listener.
 */
package app.player;

public interface AssetLoader {
    void load(String url, LoadListener listener);
    void cancel();

    interface LoadListener {
        void onLoaded();
        void onFailed();
        void onCancelled();
    }


}
