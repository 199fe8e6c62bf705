/*
 * Resolves download URLs for files in Huawei AppGallery Connect cloud storage and hands them to
 * one registered listener. A lazily created singleton holds the root storage reference. Callers
 * set a listener and then call fetchDownloadUrl; the result arrives later through onUrlReceived or
 * onFailed.
 */
package app.cloud;

import android.net.Uri;

import com.huawei.agconnect.cloud.storage.core.AGCStorageManagement;
import com.huawei.agconnect.cloud.storage.core.StorageReference;

public class CloudStorageManager {

    public interface CloudStorageListener {
        void onUrlReceived(String url);
        void onFailed(String reason);
    }

    private static CloudStorageManager instance;
    private final StorageReference storageRef;

    public static CloudStorageManager getInstance() {
        if (instance == null)
            instance = new CloudStorageManager();
        return instance;
    }

    /**
     * Only one listener is held, so setting another replaces it. Results that arrive while it is
     * null are dropped.
     */
    private CloudStorageListener listener;

    private CloudStorageManager() {
        storageRef = AGCStorageManagement.getInstance().getStorageReference();
    }

    private void notifyUrlReceived(Uri uri) {
        if (listener != null)
            listener.onUrlReceived(uri.toString());
    }

    private void notifyFailed(Exception e) {
        if (listener != null)
            listener.onFailed(e.getLocalizedMessage());
    }

    public void fetchDownloadUrl(String path) {
        // The path is appended straight onto the prefix, so it needs a leading separator: "/a.mp3"
        // gives "vizmato_appdata/a.mp3".
        storageRef.child("vizmato_appdata" + path).getDownloadUrl()
                .addOnSuccessListener(uri -> notifyUrlReceived(uri))
                .addOnFailureListener(e -> notifyFailed(e));
    }

    public void setListener(CloudStorageListener listener) {
        this.listener = listener;
    }
}
