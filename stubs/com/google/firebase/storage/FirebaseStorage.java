// Stand-in for Firebase Storage's FirebaseStorage (not served by the registry): a storage bucket.
// There is no storage server here: every request fails (see StorageReference).
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {

    private static final Map<String, FirebaseStorage> instances = new HashMap<>();

    private final String bucketUrl;

    private FirebaseStorage(String bucketUrl) {
        this.bucketUrl = bucketUrl;
    }

    public static synchronized FirebaseStorage getInstance(String bucketUrl) {
        FirebaseStorage storage = instances.get(bucketUrl);
        if (storage == null) {
            storage = new FirebaseStorage(bucketUrl);
            instances.put(bucketUrl, storage);
        }
        return storage;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(bucketUrl, "");
    }
}
