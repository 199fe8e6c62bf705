// Stand-in for Firebase Storage's StorageReference (not served by the registry): a path in a
// bucket. No storage server is reachable, so a download URL request fails.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class StorageReference {

    private final String bucketUrl;
    private final String path;

    StorageReference(String bucketUrl, String path) {
        this.bucketUrl = bucketUrl;
        this.path = path;
    }

    public StorageReference child(String childPath) {
        // Only one leading slash is dropped, while the library normalizes the whole path.
        String child = childPath.startsWith("/") ? childPath.substring(1) : childPath;
        return new StorageReference(bucketUrl, path.isEmpty() ? child : path + "/" + child);
    }

    public Task<Uri> getDownloadUrl() {
        return Tasks.forException(new IOException("storage server not reachable: " + bucketUrl + "/" + path));
    }
}
