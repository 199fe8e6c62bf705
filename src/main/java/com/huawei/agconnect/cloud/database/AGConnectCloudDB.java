/*
 * Java front end to a native database library reached over JNI. A static block loads the
 * libraries, initialize builds the single instance around a native handle, and later calls pass
 * that handle to native methods. Zones live as files under the directory holding the default
 * database file. Native calls report int codes, and nonzero codes mostly become exceptions through
 * CloudDBUtils.toExceptionWithMessage. The expected call order is initialize, getInstance, then
 * createObjectType, which must succeed before any zone opens, and finally open, use and close
 * zones.
 */
package com.huawei.agconnect.cloud.database;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import c.b.d.a.j;
import c.b.d.a.m;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.io.File;
import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * cloud database core class
 */
public class AGConnectCloudDB {
    private static final String TAG = "AGConnectCloudDB";

    /**
     * Name of the main JNI library, loaded after any dependent libraries in the static block.
     */
    private static final String LIBRARY_NATURALBASE_CLOUD = "naturalbase_cloud_jni";

    /**
     * createObjectType rejects any ObjectTypeInfo whose format version is not exactly 2.
     */
    private static final int CURRENT_FORMAT_VERSION = 2;

    /**
     * Lists of up to 512 object types are accepted; 513 throws IllegalArgumentException.
     */
    private static final int OBJECT_TYPE_MAX_COUNT = 512;

    /**
     * Guards only the creation step inside initialize.
     */
    private static final Object LOCK = new Object();

    /**
     * Parent directory of the database file, set when initialize succeeds. Open and delete build
     * zone paths as this directory, a separator and the zone name.
     */
    private static String sDatabasePath;

    /**
     * volatile so that the unlocked first check in initialize sees an instance fully published by
     * another thread.
     */
    private static volatile AGConnectCloudDB sAGConnectCloudDB;

    /**
     * Handle from nativeGetInstance, passed as the first argument of every native call on this
     * instance.
     */
    private volatile long mNativeNBHandle = 0;

    /**
     * Set true only after nativeCreateObjectType returns 0, and never reset in this class.
     * innerOpenCloudDBZone refuses to open a zone while it is false.
     */
    private volatile boolean isCreateObjectTypeSuccess = false;

    static {
        // A library load failure is only logged, so the class still loads; an UnsatisfiedLinkError
        // would surface at the first native call instead.
        try {
            // On API level 17 and below, the dependent libraries are loaded one by one, in this
            // order, before the main library.
            if (Build.VERSION.SDK_INT <= 17) {
                System.loadLibrary("c_secshared");
                System.loadLibrary("protobuf");
                System.loadLibrary("cryptonb");
                System.loadLibrary("sslnb");
                System.loadLibrary("sqlcipher");
            }
            System.loadLibrary(LIBRARY_NATURALBASE_CLOUD);
        } catch (Throwable e) {
            Log.e(TAG, "Load jni library failed for: " + e.getMessage());
        }
    }

    /**
     * Used to set or modify user key event type
     */
    public enum EventType {
        /**
         * enum for user key changed event
         */
        USER_KEY_CHANGED;
    }

    /**
     * upgrade process mode of a CloudDBZone
     */
    public enum CloudDBZoneUpgradeProcessMode {
        /**
         * Each mode carries an int, 1 or 2, returned by getValue.
         */
        CLOUDDBZONE_UPGRADE_FIRST(1),
        CLOUDDBZONE_SYNC_DATA_FINISH_FIRST(2);

        private final int mValue;

        CloudDBZoneUpgradeProcessMode(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * listener for AGConnectCloudDB events
     */
    public interface EventListener {
        /**
         * when a event occur, this interface will be called.
         *
         * @param type AGCConnectCloudDB event type
         */
        void onEvent(EventType type);
    }

    /**
     * listener for data encryption key changes
     */
    public interface OnDataEncryptionKeyChangeListener {
        /**
         * When notified by data encryption key update, this interface will be called.
         *
         * @return need to fetch encryption key
         */
        boolean needFetchDataEncryptionKey();
    }

    /**
     * Private, so initialize is the only place an instance is created.
     */
    private AGConnectCloudDB(long nbPtr) {
        this.mNativeNBHandle = nbPtr;
    }

    /**
     * get database path
     *
     * @param context application context
     * @return database path
     */
    private static String getDatabasePath(Context context) {
        // Resolves the database file named privatedefault and canonicalizes its path. An
        // IOException is rethrown as IllegalStateException, so a path is always returned.
        String databasePath = null;
        try {
            File databaseFile = context.getDatabasePath("privatedefault");
            databasePath = databaseFile.getCanonicalPath();
        } catch (IOException e) {
            Log.e(TAG, "getDatabasePath: get database canonical path failed.");
            throw new IllegalStateException("Failed to get database path, please check Context.");
        }
        Log.i(TAG, "getDatabasePath: databasePath: " + databasePath);
        return databasePath;
    }

    /**
     * get AGConnectCloudDB instance, this method must be called after AGCConnectCloudDB.initialize
     *
     * @return AGCConnectCloudDB instance
     */
    public static AGConnectCloudDB getInstance() {
        // Returns null until initialize has succeeded; nothing is created lazily here.
        return sAGConnectCloudDB;
    }

    /**
     * initialize AGConnectCLoudDB, if NaturalBase service have not initialized then try to initialize. if success
     * create AGCConnectCloudDB instance.
     *
     * @param context application context
     */
    public static void initialize(Context context) {
        // Double-checked locking. The unlocked test skips the lock once an instance exists, and
        // the second test inside the lock returns if another thread finished while this one
        // waited.
        if (sAGConnectCloudDB == null) {
            synchronized (LOCK) {
                if (sAGConnectCloudDB != null) {
                    return;
                }
                // The context is checked only on the path that creates the instance, so a null
                // context after a successful initialize is ignored.
                CloudDBUtils.checkNotNull(context, "context must not be null.");
                String databasePath = getDatabasePath(context);
                CertificateService certificateService = new CertificateService();
                // One-element array used as an out parameter through which native code can report
                // an error message.
                String[] errorMessage = new String[1];
                // Hands the certificate service, a fixed key string and the database file path to
                // native code.
                long nbPtr = nativeGetInstance(certificateService, "2C00SPC701B105", databasePath, errorMessage);
                // -1 marks failure; any other value is kept as the handle.
                if (nbPtr != -1) {
                    // Cuts at the last separator to keep the parent directory, e.g.
                    // /x/databases/privatedefault gives /x/databases.
                    sDatabasePath = databasePath.substring(0, databasePath.lastIndexOf(File.separator));
                    sAGConnectCloudDB = new AGConnectCloudDB(nbPtr);
                } else {
                    String msg = "Failed to initialize NaturalBase, probably because the current system version "
                        + "failed to upgrade, please check.";
                    // A non-empty native message replaces the default text. After a failure the
                    // instance stays null, so a later initialize call tries again.
                    if (errorMessage[0] != null && !errorMessage[0].isEmpty()) {
                        msg = "Failed to initialize NaturalBase for " + errorMessage[0];
                    }
                    throw new IllegalStateException(msg);
                }
            }
        }
    }

    /**
     * open a CloudDBZone from the AGCConnectCloudDB instance
     *
     * @param cloudDBZoneConfig       config to be used.
     * @param allowToCreateCloudDBZone allow to create or not
     * @param isOpenSynchronously     open synchronously
     * @return cloudDBZone
     */
    private CloudDBZone innerOpenCloudDBZone(final CloudDBZoneConfig cloudDBZoneConfig,
        final boolean allowToCreateCloudDBZone, final boolean isOpenSynchronously)
        throws AGConnectCloudDBException {
        CloudDBUtils.checkNotNull(cloudDBZoneConfig, "config must not be null.");
        // Local-only sync combined with disabled persistence is rejected before any other step.
        if (!cloudDBZoneConfig.getPersistenceEnabled()
                && cloudDBZoneConfig.getSyncProperty()
                == CloudDBZoneConfig.CloudDBZoneSyncProperty.CLOUDDBZONE_LOCAL_ONLY) {
            Log.w(TAG, "openCloudDBZone: Not support local only mode with persistence disabled.");
            throw new IllegalArgumentException("Not support local only mode with persistence disabled.");
        }
        // createObjectType must already have succeeded on this instance; otherwise this throws
        // with error code 3.
        if (!isCreateObjectTypeSuccess) {
            Log.w(TAG, "openCloudDBZone: Failed to open the CloudDBZone because the object type has not been "
                + "created.");
            throw new AGConnectCloudDBException("Failed to open the CloudDBZone because the object type has not been "
                + "created.", 3);
        }
        // The new zone is handed to the native open, and the same object is returned on success.
        CloudDBZone cloudDBZone = new CloudDBZone(cloudDBZoneConfig);
        Log.d(TAG, "openCloudDBZone: start open natural store.");
        // NFKC folds compatibility characters, e.g. fullwidth ｚ becomes z, so names differing only
        // that way map to the same path. deleteCloudDBZone builds paths the same way.
        String path = Normalizer.normalize(sDatabasePath + File.separator + cloudDBZoneConfig.getCloudDBZoneName(),
            Normalizer.Form.NFKC);
        try {
            int result = nativeOpenNaturalStore(mNativeNBHandle, allowToCreateCloudDBZone,
                cloudDBZoneConfig.generateCloudDBZoneConfig(), cloudDBZone, path, isOpenSynchronously);
            // A nonzero result becomes an exception carrying that code, and the zone object is not
            // returned.
            if (result != 0) {
                Log.w(TAG, "openCloudDBZone: failed to create or open a cloudDBZone.");
                throw CloudDBUtils.toExceptionWithMessage(result, "Failed to create or open a cloudDBZone.");
            }
            return cloudDBZone;
        } finally {
            // destroy runs whether the native open succeeds or throws. The two checks above throw
            // before the try, so in those cases the config is not destroyed.
            cloudDBZoneConfig.destroy();
        }
    }

    /**
     * add data encryption key listener
     *
     * @param dataEncryptionKeyListener listener
     */
    public void addDataEncryptionKeyListener(AGConnectCloudDB.OnDataEncryptionKeyChangeListener
        dataEncryptionKeyListener) {
        // The listener goes straight to native code with the shared handle; only null is rejected
        // here.
        CloudDBUtils.checkNotNull(dataEncryptionKeyListener, "dataEncryptionKeyListener must not be null.");
        nativeAddDataEncryptionKeyListener(mNativeNBHandle, dataEncryptionKeyListener);
    }

    /**
     * add a event listener for AGCConnectCloudDB
     *
     * @param eventListener AGCConnectCloudDB listener
     */
    public void addEventListener(EventListener eventListener) {
        CloudDBUtils.checkNotNull(eventListener, "eventListener must not be null.");
        nativeAddEventListener(mNativeNBHandle, eventListener);
    }

    /**
     * close a CloudDBZone
     *
     * @param cloudDBZone the CloudDBZone need to be closed
     */
    public void closeCloudDBZone(final CloudDBZone cloudDBZone) throws AGConnectCloudDBException {
        // A null zone, or one with an empty ID, is logged and ignored rather than raising an
        // error.
        if (cloudDBZone == null) {
            Log.w(TAG, "closeCloudDBZone: the zone to be closed is null.");
            return;
        }
        String cloudDBZoneID = cloudDBZone.getID();
        if (CloudDBUtils.isEmpty(cloudDBZoneID)) {
            Log.w(TAG, "closeCloudDBZone: zone may have been closed.");
            return;
        }
        // A zone with snapshot listeners still attached is refused with error code 13 before any
        // native close.
        if (cloudDBZone.hasSnapshot()) {
            Log.w(TAG, "closeCloudDBZone: Remove snapshot listener first.");
            throw CloudDBUtils.toExceptionWithMessage(13, "Remove snapshot listener first.");
        }
        int result = nativeCloseNaturalStore(mNativeNBHandle, cloudDBZoneID);
        if (result != 0) {
            Log.w(TAG, "closeCloudDBZone: failed to close a zone.");
            throw CloudDBUtils.toExceptionWithMessage(result, "Failed to close a zone.");
        }
        // Java-side resources are released only after the native close returns 0; on failure the
        // exception is thrown first and this line is skipped.
        cloudDBZone.releaseNSResources();
    }

    /**
     * CloudDB create object type
     */
    public void createObjectType(final ObjectTypeInfo objectTypeInfo) throws AGConnectCloudDBException {
        // Checks run in this order: non-null info, non-null list, version above 0, format version
        // 2, and at most 512 types. An empty list passes them all and reaches native code as a
        // zero-length array.
        CloudDBUtils.checkNotNull(objectTypeInfo, "The objectTypeInfo must be not null.");
        List<Class<? extends CloudDBZoneObject>> objectTypeList = objectTypeInfo.getObjectTypes();
        if (objectTypeList == null) {
            throw new IllegalArgumentException("The object type list must be not null.");
        }
        long objectTypeVersion = objectTypeInfo.getObjectTypeVersion();
        // Zero and negative versions throw; 1 is the smallest accepted.
        if (objectTypeVersion <= 0) {
            throw new IllegalArgumentException("The version of object type should be greater than 0.");
        }
        if (objectTypeInfo.getFormatVersion() != CURRENT_FORMAT_VERSION) {
            throw new IllegalArgumentException("Unsupported format of the object type.");
        }
        int objectTypeCount = objectTypeList.size();
        if (objectTypeCount > OBJECT_TYPE_MAX_COUNT) {
            Log.e(TAG, "Failed to create object type because the count of table exceeds " + OBJECT_TYPE_MAX_COUNT
                + ".");
            throw new IllegalArgumentException("Failed to create object type because the count of table exceeds "
                + OBJECT_TYPE_MAX_COUNT + ".");
        }
        // Each class becomes a schema, and only its native pointer is kept, in list order. A null
        // entry stops the whole call before anything is sent to native code.
        long[] objectTypeSchemaPtrArray = new long[objectTypeCount];
        for (int index = 0; index < objectTypeCount; ++index) {
            Class<? extends CloudDBZoneObject> objectType = (Class<? extends CloudDBZoneObject>) objectTypeList.get(
                index);
            if (objectType == null) {
                Log.e(TAG, "The class of table to be created is null.");
                throw new IllegalArgumentException("The class of table to be created is null.");
            }
            CloudDBZoneObjectSchema objectTypeSchema = CloudDBZoneObjectSchema.build(objectType);
            objectTypeSchemaPtrArray[index] = objectTypeSchema.getSchemaPtr();
        }
        // All schema pointers and the version go to native code in one call. A nonzero code throws
        // and leaves isCreateObjectTypeSuccess unchanged.
        int errorCode = sAGConnectCloudDB.nativeCreateObjectType(sAGConnectCloudDB.mNativeNBHandle,
            objectTypeSchemaPtrArray, objectTypeVersion);
        if (errorCode != 0) {
            Log.e(TAG, "Failed to create object type into the AGCConnectCloudDB.");
            throw CloudDBUtils.toExceptionWithMessage(errorCode,
                "Failed to create object type into the AGCConnectCloudDB.");
        }
        isCreateObjectTypeSuccess = true;
    }

    /**
     * delete specific a CloudDBZone
     *
     * @param name name of cloudDBZone to be deleted.
     */
    public void deleteCloudDBZone(final String name) throws AGConnectCloudDBException {
        // A null or empty name is logged and ignored, unlike enableNetwork and disableNetwork,
        // which throw.
        if (CloudDBUtils.isEmpty(name)) {
            Log.w(TAG, "deleteCloudDBZone: invalid zone name.");
            return;
        }
        String path = Normalizer.normalize(sDatabasePath + File.separator + name, Normalizer.Form.NFKC);
        int result = nativeDeleteNaturalStore(mNativeNBHandle, name, path);
        if (result != 0) {
            Log.w(TAG, "deleteCloudDBZone: failed to delete the specific zone.");
            throw CloudDBUtils.toExceptionWithMessage(result, "Failed to delete the specific zone.");
        }
    }

    /**
     * disable store network
     *
     * @param naturalStoreName specific naturalStore name.
     */
    public void disableNetwork(final String naturalStoreName) {
        // An empty name throws IllegalArgumentException. A nonzero native result throws
        // IllegalStateException rather than AGConnectCloudDBException.
        if (CloudDBUtils.isEmpty(naturalStoreName)) {
            Log.e(TAG, "disableNetwork: input naturalStoreName is null or empty!");
            throw new IllegalArgumentException("Input naturalStoreName is null or empty.");
        }
        if (nativeDisableNetwork(mNativeNBHandle, naturalStoreName) != 0) {
            Log.e(TAG, "disableNetwork: failed to disable naturalStore's network!");
            throw new IllegalStateException("Failed to disable naturalStore's network.");
        } else {
            Log.i(TAG, "disableNetwork: Disable Network success!");
        }
    }

    /**
     * enable store network
     *
     * @param naturalStoreName specific naturalStore name.
     */
    public void enableNetwork(final String naturalStoreName) {
        // Same checks and exceptions as disableNetwork, but using the native enable call.
        if (CloudDBUtils.isEmpty(naturalStoreName)) {
            Log.e(TAG, "enableNetwork: Input naturalStoreName is null or empty.");
            throw new IllegalArgumentException("Input naturalStoreName is null or empty.");
        }
        if (nativeEnableNetwork(mNativeNBHandle, naturalStoreName) != 0) {
            Log.e(TAG, "enableNetwork: failed to enable naturalStore network!");
            throw new IllegalStateException("Failed to enable naturalStore network.");
        } else {
            Log.i(TAG, "enableNetwork: Enable Network success!");
        }
    }

    /**
     * get all cloudDBZone config from AGCConnectCloudDB
     *
     * @return List<CloudDBZoneConfig>
     */
    public List<CloudDBZoneConfig> getCloudDBZoneConfigs() throws AGConnectCloudDBException {
        // Native code fills this new list, so each call returns a separate list.
        List<CloudDBZoneConfig> storeConfigList = new ArrayList<>();
        int result = nativeGetNaturalStoreConfigs(mNativeNBHandle, storeConfigList);
        if (result != 0) {
            Log.w(TAG, "getCloudDBZoneConfigs: failed to get natural store config from the AGCConnectCloudDB.");
            throw CloudDBUtils.toExceptionWithMessage(result,
                "Failed to get natural store config from the AGCConnectCloudDB.");
        }
        return storeConfigList;
    }

    /**
     * open a CloudDBZone from the AGCConnectCloudDB instance
     *
     * @param cloudDBZoneConfig       config to be used.
     * @param allowToCreateCloudDBZone allow to create or not
     * @return cloudDBZone
     */
    public CloudDBZone openCloudDBZone(CloudDBZoneConfig cloudDBZoneConfig,
        boolean allowToCreateCloudDBZone) throws AGConnectCloudDBException {
        // Opens with isOpenSynchronously false, directly on the caller's thread, so exceptions
        // reach the caller straight away.
        return innerOpenCloudDBZone(cloudDBZoneConfig, allowToCreateCloudDBZone, false);
    }

    /**
     * open a CloudDBZone from the AGCConnectCloudDB instance
     *
     * @param cloudDBZoneConfig       config to be used.
     * @param allowToCreateCloudDBZone allow to create or not
     * @return j of cloudDBZone
     */
    public j<CloudDBZone> openCloudDBZone2(final CloudDBZoneConfig cloudDBZoneConfig,
                                                        final boolean allowToCreateCloudDBZone) {
        // The open runs inside a Callable given to m.c, with isOpenSynchronously true. Exceptions
        // from innerOpenCloudDBZone, including the config checks, leave call() rather than this
        // method.
        return m.c(new Callable<CloudDBZone>() {
            @Override
            public CloudDBZone call() throws Exception {
                return AGConnectCloudDB.this.innerOpenCloudDBZone(cloudDBZoneConfig, allowToCreateCloudDBZone, true);
            }
        });
    }

    /**
     * set or modify user key.
     *
     * @param userKey  user key to be set.
     * @param userRekey user key to be modified, null or empty is allowed
     * @return j Boolean
     */
    public j<Boolean> setUserKey(final String userKey, final String userRekey) {
        // Only userKey is checked, before the Callable is built, so a null key throws at once. A
        // null rekey is replaced by an empty string.
        CloudDBUtils.checkNotNull(userKey, "User Key must not be null.");
        final String tempUserRekey = (userRekey == null) ? "" : userRekey;
        return m.c(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Codes -3, -2 and 4 get specific messages and any other nonzero code gets a
                // generic one; every exception carries its code.
                int errorCode = nativeSetUserKey(mNativeNBHandle, userKey, tempUserRekey);
                if (errorCode == 0) {
                    Log.i(TAG, "setUserKey: set or modify user key success.");
                    return Boolean.TRUE;
                } else {
                    Log.e(TAG, "setUserKey: failed to set or modify user key.");
                    if (errorCode == -3) {
                        throw CloudDBUtils.toExceptionWithMessage(errorCode, "Failed to set or modify user key, "
                            + "inner error.");
                    } else if (errorCode == -2) {
                        throw CloudDBUtils.toExceptionWithMessage(errorCode, "Failed to set or modify user key, "
                            + "user key is invalid.");
                    } else if (errorCode == 4) {
                        throw CloudDBUtils.toExceptionWithMessage(errorCode, "Failed to set or modify user key, "
                            + "user has not login.");
                    } else {
                        throw CloudDBUtils.toExceptionWithMessage(errorCode, "Failed to set or modify user key.");
                    }
                }
            }
        });
    }

    /**
     * update Data Encryption Key
     *
     * @return j Boolean
     */
    public j<Boolean> updateDataEncryptionKey() {
        return m.c((new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Codes -3 and 4 get specific messages and any other nonzero code gets a generic
                // one, each carrying its code.
                int errorCode = nativeUpdateDataEncryptionKey(mNativeNBHandle);
                if (errorCode == 0) {
                    Log.i(TAG, "updateDataEncryptionKey: update data encryption key success.");
                    return Boolean.TRUE;
                } else {
                    Log.e(TAG, "updateDataEncryptionKey: failed to update data encryption key.");
                    if (errorCode == -3) {
                        throw CloudDBUtils.toExceptionWithMessage(errorCode, "Failed to update data encryption key, "
                            + "inner error.");
                    } else if (errorCode == 4) {
                        throw CloudDBUtils.toExceptionWithMessage(errorCode, "Failed to update data encryption key, "
                            + "user has not login.");
                    } else {
                        throw CloudDBUtils.toExceptionWithMessage(errorCode, "Failed to update data encryption key.");
                    }
                }
            }
        }));
    }

    /**
     * Returns the database handle, or -1 on failure, with errorMsg[0] possibly set.
     */
    private static native long nativeGetInstance(CertificateService instance, String key,
        String databasePath, String[] errorMsg);

    private static native void nativeAddEventListener(long nativeDatabaseHandle, EventListener eventListener);

    private static native void nativeAddDataEncryptionKeyListener(long nativeDatabaseHandle,
        OnDataEncryptionKeyChangeListener dataEncryptionKeyListener);

    /**
     * Returns 0 on success; every caller of an int-returning native method here treats any other
     * value as failure.
     */
    private native int nativeCreateObjectType(long nativeDatabaseHandle, long[] objectTypeSchemaPtrArray,
        long objectTypeVersion);

    private native int nativeOpenNaturalStore(long nativeDatabaseHandle, boolean allowToCreateNS,
        long nativeCloudDBZoneConfig, CloudDBZone cloudDBZone, String path, boolean isOpenSynchronously)
        throws AGConnectCloudDBException;

    private native int nativeSetUserKey(long nativeNBHandle, String userKey, String userRekey);

    private native int nativeCloseNaturalStore(long nativeNBHandle, String nativeNSHandle);

    private native int nativeDeleteNaturalStore(long nativeNBHandle, String nsName, String path);

    private native int nativeDisableNetwork(long nativeNBHandle, String nativeNSHandle);

    private native int nativeEnableNetwork(long nativeNBHandle, String nativeNSHandle);

    private native int nativeGetNaturalStoreConfigs(long nativeNBHandle, List<CloudDBZoneConfig> storeConfigList);

    private native int nativeUpdateDataEncryptionKey(long nativeNBHandle);
}
