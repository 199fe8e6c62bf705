package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The CloudDBZoneObjectList class, used to store the returned query result.
 *
 * <p>This class cannot be directly instantiated by using the keyword <strong>new</strong>.
 *
 * @param <E> Database object instances.
 */
public class CloudDBZoneObjectList<E extends CloudDBZoneObject> {
    private static final String TAG = "CloudDBZoneObjectList";
    /**
     * A handle of 0 means no native list is attached. Every public accessor then throws
     * IllegalStateException instead of calling into native code.
     */
    private static final long INVALID_HANDLE = 0;

    private long mNativeObjectListHandle = INVALID_HANDLE;

    /**
     * Cursor shared by hasNext() and next(). It is never reset, and get(int) does not move it.
     */
    private int pos = 0;

    private native int nativeSize(long objectListHandle);

    private native int nativeGet(long objectListHandle, int pos, List<E> list);

    private static native long nativeCreate(long nativeResultSetHandle);

    private static native int nativeRelease(long nativeResultSetHandle);

    private CloudDBZoneObjectList() {
    }

    long getObjectListHandle() {
        return mNativeObjectListHandle;
    }

    /**
     * Returns true when there is nothing to free. The handle is zeroed even when the native
     * release reports failure, so a second call does nothing and returns true.
     */
    boolean release() {
        boolean rtnCode = true;
        if (mNativeObjectListHandle != INVALID_HANDLE) {
            rtnCode = (nativeRelease(mNativeObjectListHandle) == 0);
            mNativeObjectListHandle = INVALID_HANDLE;
        }
        return rtnCode;
    }

    /**
     * Replaces the handle without releasing the old one. The snapshot uses this to detach lists
     * whose native memory it frees itself.
     */
    void setNativeHandle(long nativeHandle) {
        mNativeObjectListHandle = nativeHandle;
    }

    /**
     * The handle passed in is a result set. The list keeps the new handle that nativeCreate
     * derives from it, not the argument.
     */
    CloudDBZoneObjectList(long nativeHandle) {
        mNativeObjectListHandle = nativeCreate(nativeHandle);
    }

    /**
     * Obtain the list size.
     *
     * @return Size of list.
     */
    public int size() {
        if (mNativeObjectListHandle == INVALID_HANDLE) {
            Log.e(TAG, "size: native handle is invalid.");
            throw new IllegalStateException("Native handle is invalid.");
        }
        return nativeSize(mNativeObjectListHandle);
    }

    /**
     * Obtain the element with the specified index.
     *
     * @param pos Index of the object. The value is in the range (0, size() - 1).
     * @return Object instance with the specified index.
     * @throws AGConnectCloudDBException Exception thrown when getting object failure.
     */
    public E get(int pos) throws AGConnectCloudDBException {
        if (mNativeObjectListHandle == INVALID_HANDLE) {
            Log.e(TAG, "get: native handle is invalid.");
            throw new IllegalStateException("Native handle is invalid.");
        }
        // Out-parameter for the native call. Only the first entry is read.
        List<E> list = new ArrayList<>(1);
        int errorCode = nativeGet(mNativeObjectListHandle, pos, list);
        Log.i(TAG, "get: after nativeGetObjectFromCursor.");
        if (errorCode != 0) {
            Log.e(TAG, "get: failed to get object at index " + pos);
            throw CloudDBUtils.toExceptionWithMessage(errorCode,
                    "Failed to get object at index " + pos + ".");
        } else {
            // A successful call that produced no element returns null instead of throwing.
            if (list.isEmpty()) {
                Log.w(TAG, "get: cloudDBZoneObjectList is empty.");
                return null;
            }
            return list.get(0);
        }
    }

    /**
     * Check whether the list has the next element.
     *
     * @return <strong>true</strong> if the list has the next element,
     *      <strong>false</strong> otherwise.
     */
    public boolean hasNext() {
        if (mNativeObjectListHandle == INVALID_HANDLE) {
            Log.e(TAG, "hasNext: native handle is invalid.");
            throw new IllegalStateException("Native handle is invalid.");
        }
        // The size is read from native code on every call, not cached.
        return pos < size();
    }

    /**
     * Get the next element in the list.
     *
     * @return The next element in the list.
     * @throws AGConnectCloudDBException Exception thrown when getting object failure.
     * @throws NoSuchElementException Exception thrown when the list has no next element.
     */
    public E next() throws AGConnectCloudDBException{
        if (mNativeObjectListHandle == INVALID_HANDLE) {
            Log.e(TAG, "next: native handle is invalid.");
            throw new IllegalStateException("Native handle is invalid.");
        }
        if (pos >= size()) {
            Log.w(TAG, "There is no next element, size: " + size() + " pos: " + pos);
            throw new NoSuchElementException("There is no next element.");
        } else {
            // pos++ is evaluated before get runs, so the cursor advances even if get throws.
            return get(pos++);
        }
    }
}
