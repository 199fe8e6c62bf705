package com.huawei.agconnect.cloud.database;

/**
 * The CloudDBZoneSnapshot class, which is encapsulated with the raw native result set and descriptors about snapshots.
 *
 * <p>It holds the snapshot, upserted and deleted object lists and flags describing the snapshot.
 *
 * @param <T> The object type of the snapshot.
 */
public class CloudDBZoneSnapshot<T extends CloudDBZoneObject> {
    /**
     * A handle of 0 means the snapshot holds no native result set.
     */
    private static final long INVALID_HANDLE = 0;
    private static final String TAG = "CloudDBZoneSnapshot";

    private long nativeHandle = INVALID_HANDLE;

    private CloudDBZoneObjectList<T> deletedObjects;

    private boolean isPendingWrites;

    private boolean isSourceFromCloud;

    private CloudDBZoneObjectList<T> snapshotObjects;

    private CloudDBZoneObjectList<T> upsertedObjects;

    private native void nativeRelease(long nativeHandle);

    /**
     * Constructor of <strong>CloudDBZoneSnapshot</strong>.
     */
    CloudDBZoneSnapshot() {
    }

    /**
     * Get the deleted objects in this snapshot.
     *
     * @return Deleted objects.
     */
    public CloudDBZoneObjectList<T> getDeletedObjects() {
        return deletedObjects;
    }

    /**
     * Get the objects in this snapshot.
     *
     * @return Snapshot objects.
     */
    public CloudDBZoneObjectList<T> getSnapshotObjects() {
        return snapshotObjects;
    }

    /**
     * Get the upserted objects in this snapshot.
     *
     * @return Upserted objects.
     */
    public CloudDBZoneObjectList<T> getUpsertedObjects() {
        return upsertedObjects;
    }

    /**
     * Check whether this snapshot has pending writes.
     *
     * @return Whether there are pending writes.
     */
    public boolean hasPendingWrites() {
        return isPendingWrites;
    }

    /**
     * Check whether this snapshot comes from the cloud.
     *
     * @return Whether the data comes from the cloud.
     */
    public boolean isFromCloud() {
        return isSourceFromCloud;
    }

    /**
     * Release buffers related with this CloudDBZoneSnapshot.
     */
    public void release() {
        // One nativeRelease frees the whole result set. The lists are only detached, so they do
        // not free it again and their accessors throw afterwards.
        if (nativeHandle != INVALID_HANDLE) {
            nativeRelease(nativeHandle);
            if (snapshotObjects != null) {
                snapshotObjects.setNativeHandle(INVALID_HANDLE);
            }
            if (upsertedObjects != null) {
                upsertedObjects.setNativeHandle(INVALID_HANDLE);
            }
            if (deletedObjects != null) {
                deletedObjects.setNativeHandle(INVALID_HANDLE);
            }
        } else {
            // Without a snapshot handle, only the snapshot list is released. The upserted and
            // deleted lists are left untouched.
            if (snapshotObjects != null) {
                snapshotObjects.release();
            }
        }
        // A second call takes the else branch, where releasing the snapshot list again does
        // nothing because its handle is already 0.
        nativeHandle = INVALID_HANDLE;
    }

    void setHasPendingWrites(boolean pendingWrites) {
        this.isPendingWrites = pendingWrites;
    }

    void setIsFromCloud(boolean isSourceFromCloud) {
        this.isSourceFromCloud = isSourceFromCloud;
    }

    void setSnapshotObjects(CloudDBZoneObjectList<T> snapshotObjects) {
        this.snapshotObjects = snapshotObjects;
    }
}
