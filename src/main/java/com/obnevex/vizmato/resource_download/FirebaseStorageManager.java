/*
 * Resolves download URLs for files in one Firebase Storage bucket and reports them through a
 * single shared listener. Callers set the listener and then call getFileDownloadUrl. The result
 * arrives asynchronously through onUrlReceived or onFailed.
 */
package com.obnevex.vizmato.resource_download;

import android.net.Uri;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;

public class FirebaseStorageManager {

    private FirebaseStorage firebaseStorage;
    private IFirebaseStorageListener mListener;

    /**
     * Created lazily on the first getInstance call and reused afterwards, so all callers share one
     * listener slot.
     */
    private static FirebaseStorageManager sFirebaseStorageManager;

    public static FirebaseStorageManager getInstance() {
        if (sFirebaseStorageManager == null) {
            sFirebaseStorageManager = new FirebaseStorageManager();
        }
        return sFirebaseStorageManager;
    }

    private FirebaseStorageManager() {
        firebaseStorage = FirebaseStorage.getInstance(FirebaseUtils.FIREBASE_STORAGE_BUCKET);
    }

    public void getFileDownloadUrl(String filePath) {
        // The app-data prefix is joined with no separator, so filePath should start with a slash;
        // for example, "/instant_fx/a" becomes "vizmato_appdata/instant_fx/a".
        String realUrl = FirebaseUtils.VIZMATO_APPDATA + filePath;
        firebaseStorage
                .getReference()
                .child(realUrl)
                .getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // The listener is read only when the result arrives, so the result goes to
                        // whichever listener is set at that moment and is dropped if none is set.
                        if (mListener != null) {
                            mListener.onUrlReceived(uri.toString());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        if (mListener != null) {
                            mListener.onFailed(exception.getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Replaces any earlier listener, and passing null stops delivery of results.
     */
    public void setFirebaseStorageListener(IFirebaseStorageListener eventListener) {
        mListener = eventListener;
    }

    public interface IFirebaseStorageListener {
        void onUrlReceived(String downloadUrl);

        void onFailed(String error);
    }
}
