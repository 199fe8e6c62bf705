// Stand-in for Huawei AGConnect Cloud Storage's StorageReference (not served by the registry): a
// path in the bucket. No storage server is reachable, so a download URL request fails.
package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;

import java.io.IOException;

import c.b.d.a.j;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String childPath) {
        String child = childPath.startsWith("/") ? childPath.substring(1) : childPath;
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    public j<Uri> getDownloadUrl() {
        return j.forException(new IOException("cloud storage not reachable: " + path));
    }
}
