// Stand-in for Huawei AGConnect Cloud Storage's AGCStorageManagement (not served by the registry).
// There is no storage server here: every request fails (see StorageReference).
package com.huawei.agconnect.cloud.storage.core;

public class AGCStorageManagement {

    private static AGCStorageManagement instance;

    private AGCStorageManagement() {
    }

    public static synchronized AGCStorageManagement getInstance() {
        if (instance == null)
            instance = new AGCStorageManagement();
        return instance;
    }

    /** The root of the default bucket. */
    public StorageReference getStorageReference() {
        return new StorageReference("");
    }
}
