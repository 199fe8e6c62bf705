package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * Settings for one CloudDBZone, turned into a native config by generateCloudDBZoneConfig. This
 * object owns that native handle until destroy() releases it.
 */
public class CloudDBZoneConfig {
    private static final int CLOUDDBZONE_NAME_MAX_LENGTH = 20;
    /**
     * Capacity values: the default is 100 MiB (104,857,600 bytes), the minimum is 1 MiB
     * (1,048,576), and -1 means no limit.
     */
    private static final long CLOUDDBZONE_SIZE_DEFAULT = 100 * 1024 * 1024;
    private static final long CLOUDDBZONE_SIZE_MIN = 1024 * 1024;
    private static final long CLOUDDBZONE_SIZE_UNLIMITED = -1;
    private static final String EMPTY_STRING = "";
    private static final long INVALID_ADDRESS = 0;
    private static final int KEY_MAX_LENGTH = 128;
    /**
     * Starts with a letter followed by up to 19 letters or digits, so names are 1 to 20 ASCII
     * alphanumerics. "a1" passes; "1a" and "a_b" fail.
     */
    private static final Pattern NATURAL_STORE_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{0,19}$");
    private static final String TAG = "CloudDBZoneConfig";
    private String cloudDBZoneName;
    private String dbEncryptedKey;
    private String dbEncryptedReKey;
    private CloudDBZoneAccessProperty accessProperty;
    private boolean isEncrypted;
    private boolean isPersistenceEnabled;
    /**
     * 0 means no native config is held.
     */
    private long nativeHandle = INVALID_ADDRESS;
    private long nsCapacity;
    private CloudDBZoneSyncProperty syncProperty;

    /**
     * Creates the configuration of a CloudDBZone.
     *
     * @param cloudDBZoneNameSource Indicates the name of the CloudDBZone.
     * @param syncPropertySource One of {@link CloudDBZoneSyncProperty}
     * @param accessPropertySource Specifies data access permission of the CloudDBZone.
     */
    public CloudDBZoneConfig(String cloudDBZoneNameSource,
            CloudDBZoneSyncProperty syncPropertySource,
            CloudDBZoneAccessProperty accessPropertySource) {
        CloudDBUtils.checkNotNull(cloudDBZoneNameSource, "cloudDBZoneNameSource must not be null.");
        CloudDBUtils.checkNotNull(syncPropertySource, "syncPropertySource must not be null.");
        CloudDBUtils.checkNotNull(accessPropertySource, "accessPropertySource must not be null.");
        checkInput(cloudDBZoneNameSource);
        this.cloudDBZoneName = cloudDBZoneNameSource;
        this.syncProperty = syncPropertySource;
        this.accessProperty = accessPropertySource;
        this.isPersistenceEnabled = true;
        this.dbEncryptedKey = EMPTY_STRING;
        this.dbEncryptedReKey = EMPTY_STRING;
        this.isEncrypted = false;
        this.nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
    }

    /**
     * Builds from integer codes without validating the name. Fields not set here keep Java
     * defaults: persistence off, capacity 0, key strings null. An unknown code yields a null
     * property.
     */
    private CloudDBZoneConfig(String cloudDBZoneNameSource, int syncPropertySource, int accessPropertySource) {
        this.cloudDBZoneName = cloudDBZoneNameSource;
        this.syncProperty = CloudDBZoneSyncProperty.valueOf(syncPropertySource);
        this.accessProperty = CloudDBZoneAccessProperty.valueOf(accessPropertySource);
    }

    /**
     * Empty names, names over 20 characters, or names not matching NATURAL_STORE_NAME throw
     * IllegalArgumentException.
     */
    private void checkInput(String cloudDBZoneNameSource) {
        if ((CloudDBUtils.isEmpty(cloudDBZoneNameSource))
                || ((cloudDBZoneNameSource.length() > CLOUDDBZONE_NAME_MAX_LENGTH))
                || (!isCloudDBZoneNameValid(cloudDBZoneNameSource))) {
            Log.e(TAG, "checkInput: cloudDBZone name is invalid.");
            throw new IllegalArgumentException("CloudDBZone name is invalid.");
        }
    }

    private boolean isCloudDBZoneNameValid(String cloudDBZoneNameSource) {
        return NATURAL_STORE_NAME.matcher(cloudDBZoneNameSource).matches();
    }

    private native long nativeCreateNSConfig(CloudDBZoneConfig config);

    private native void nativeDestroy(long addr);

    /**
     * Safe to call repeatedly: the native config is released only while the handle is non-zero,
     * and the handle is then reset to 0.
     */
    void destroy() {
        long handle = this.nativeHandle;
        if (handle != INVALID_ADDRESS) {
            nativeDestroy(handle);
        }
        this.nativeHandle = INVALID_ADDRESS;
    }

    /**
     * Replaces any handle already held, so destroy() afterwards releases only the newest one.
     */
    long generateCloudDBZoneConfig() {
        this.nativeHandle = nativeCreateNSConfig(this);
        return this.nativeHandle;
    }

    /**
     * Obtains data access permission of the CloudDBZone.
     *
     * @return Returns {@code CloudDBZoneAccessProperty} is access relate property for rule
     * @see CloudDBZoneConfig.CloudDBZoneAccessProperty
     */
    public CloudDBZoneAccessProperty getAccessProperty() {
        return this.accessProperty;
    }

    int getAccessPropertyValue() {
        return this.accessProperty.getValue();
    }

    /**
     * Obtains the size of the local database.
     *
     * @return Returns the maximum space size of a local database.
     */
    public long getCapacity() {
        return this.nsCapacity;
    }

    /**
     * Obtains the CloudDBZone name.
     *
     * @return Returns the name of the CloudDBZone.
     */
    public String getCloudDBZoneName() {
        return this.cloudDBZoneName;
    }

    /**
     * Obtains the persistence enable status.
     *
     * @return Returns whether persistence disk is enable.
     */
    public boolean getPersistenceEnabled() {
        return this.isPersistenceEnabled;
    }

    /**
     * Obtains the data synchronization policy of the CloudDBZone.
     *
     * @return Returns {@code CloudDBZoneSyncProperty} is a data synchronization relate property for rule.
     * @see CloudDBZoneConfig.CloudDBZoneSyncProperty
     */
    public CloudDBZoneSyncProperty getSyncProperty() {
        return this.syncProperty;
    }

    int getSyncPropertyValue() {
        return this.syncProperty.getValue();
    }

    /**
     * Obtains the encryption status.
     *
     * @return Returns whether local database data is encrypted.
     */
    public boolean isEncrypted() {
        return this.isEncrypted;
    }

    /**
     * Modifies the size of the local database.
     *
     * @param capacity Indicates the new maximum space size of a local database.
     */
    public void setCapacity(long capacity) {
        // Capacity may only be set while persistence is on. Turning persistence off later keeps
        // the stored capacity.
        if (!this.isPersistenceEnabled) {
            throw new IllegalArgumentException("Not support setCapacity with persistence disabled.");
        }
        // Accepts at least 1 MiB, or exactly -1. Anything else, such as 0, 1000 or -2, silently
        // falls back to the 100 MiB default instead of throwing.
        if ((capacity >= CLOUDDBZONE_SIZE_MIN) || (capacity == CLOUDDBZONE_SIZE_UNLIMITED)) {
            this.nsCapacity = capacity;
        } else {
            Log.w(TAG, "setCapacity: Capacity out of range.");
            this.nsCapacity = CLOUDDBZONE_SIZE_DEFAULT;
        }
    }

    /**
     * Modifies the encryption key of the local database.
     *
     * @param key Indicates the key of the local database.
     * @param reKey Indicates the rekey of the local database.
     */
    public void setEncryptedKey(String key, String reKey) {
        // An empty key turns encryption off, and only the flag is cleared; key strings set earlier
        // remain stored. A rekey without a key is rejected.
        if (CloudDBUtils.isEmpty(key)) {
            if (!CloudDBUtils.isEmpty(reKey)) {
                throw new IllegalArgumentException("Invalid parameters: key is null, but rekey is not null.");
            }
            this.isEncrypted = false;
            return;
        }
        // A null rekey is stored as "", so neither stored key is null when encryption is on.
        if (reKey == null) {
            reKey = EMPTY_STRING;
        }
        if ((key.length() > KEY_MAX_LENGTH) || (reKey.length() > KEY_MAX_LENGTH)) {
            throw new IllegalArgumentException("Invalid parameters: length of key or rekey exceed range of 128.");
        }
        this.dbEncryptedKey = key;
        this.dbEncryptedReKey = reKey;
        this.isEncrypted = true;
    }

    /**
     * Modifies the persistence enable status when CloudDBZone opened.
     *
     * @param enable Indicates whether persistence disk is enable.
     */
    public void setPersistenceEnabled(boolean enable) {
        this.isPersistenceEnabled = enable;
    }

    /**
     * Enum {@code CloudDBZoneAccessProperty} is used to set the access permission of cloudDBZone.
     */
    public enum CloudDBZoneAccessProperty {
        /**
         * Public access to the data of this CloudDBZone.
         */
        CLOUDDBZONE_PUBLIC(1);
        private final int value;

        CloudDBZoneAccessProperty(int value) {
            this.value = value;
        }

        /**
         * Maps a stored code back to the enum; unknown codes give null rather than an exception.
         */
        static CloudDBZoneAccessProperty valueOf(int value) {
            switch (value) {
                case 1:
                    return CLOUDDBZONE_PUBLIC;
                default:
                    return null;
            }
        }

        int getValue() {
            return this.value;
        }
    }

    /**
     * Enum {@code CloudDBZoneSyncProperty} is used to set the data synchronization property of cloudDBZone.
     */
    public enum CloudDBZoneSyncProperty {
        /**
         * Data is stored only on the local device.
         */
        CLOUDDBZONE_LOCAL_ONLY(1),
        /**
         * Data is stored on the local device and cached from the cloud.
         */
        CLOUDDBZONE_CLOUD_CACHE(2);
        private final int value;

        CloudDBZoneSyncProperty(int value) {
            this.value = value;
        }

        /**
         * Unknown codes give null rather than an exception.
         */
        static CloudDBZoneSyncProperty valueOf(int value) {
            switch (value) {
                case 1:
                    return CLOUDDBZONE_LOCAL_ONLY;
                case 2:
                    return CLOUDDBZONE_CLOUD_CACHE;
                default:
                    return null;
            }
        }

        int getValue() {
            return this.value;
        }
    }
}
