/*
 * Builds a native table schema from a CloudDBZoneObject subclass by reading its declared fields
 * and annotations through reflection. The static build method first validates the class name,
 * field count, primary keys and indexes, then creates the native schema. It then appends a row id
 * field, one FieldInfo per declared field after per-field checks, and finally nine fixed system
 * fields. Each FieldInfo and the schema only hold native handles (mSchemaPtr, nativeHandle), and
 * every setter forwards to a native call. The caller owns the result and frees its native memory
 * with releaseBuffer.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.annotations.NotNull;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The CloudDBZoneObjectSchema class. It systematically describes the data model
 * information in the cloud database and is a bridge between developers and the data model.
 *
 * <p>It wraps the native schema object of the data model.
 */
@SuppressWarnings("unchecked")
class CloudDBZoneObjectSchema {

    private static final String TAG = "CloudDBZoneObjectSchema";
    private static final int DEFAULT_COLLECTION_LENGTH = 16;

    /**
     * Table and field names are limited to 1 to 30 characters, which matches the longest name
     * NAME_CHECKER can accept.
     */
    private static final int TABLE_NAME_MAX_LENGTH = 30;
    private static final int TABLE_NAME_MIN_LENGTH = 1;
    private static final int FIELD_NAME_MAX_LENGTH = 30;
    private static final int FIELD_NAME_MIN_LENGTH = 1;

    /**
     * Counted only over declared fields that map to the string type; the system fields added by
     * build are not counted.
     */
    private static final int MAX_STRING_TYPE_FIELDS_COUNT = 100;
    private static final int FIELD_MAX_COUNT = 256;

    /**
     * Limits for one class: up to 5 primary key fields, up to 48 named indexes, and up to 5 fields
     * in each index.
     */
    private static final int MAX_PRIMARYKEY_FIELDS_COUNT = 5;
    private static final int MAX_COMPOSITE_INDEX_SIZE = 5;
    private static final int MAX_COMPOSITE_INDEX_CONUT = 48;

    /**
     * Accepts either a single letter, or a letter followed by 0 to 28 letters, digits or
     * underscores and ending in a letter or digit; for example "user_id" passes, while "id_" and
     * "1id" fail.
     */
    private static final Pattern NAME_CHECKER = Pattern.compile("(^[a-zA-Z][A-Za-z0-9_]{0,28}[A-Za-z0-9]$)|(^[a-zA-Z]$)");
    /**
     * Unlike NAME_CHECKER, an index name may end with an underscore: a letter followed by up to 29
     * letters, digits or underscores, so "idx_" passes.
     */
    private static final Pattern INDEX_NAME_CHECKER = Pattern.compile("^[a-zA-Z][A-Za-z0-9_]{0,29}$");

    /**
     * Table names rejected even though they pass NAME_CHECKER, because the name is reserved by the
     * system.
     */
    private static final Set<String> BLACK_LISTS = new HashSet<String>() {
        {
            add("naturalbase_metadata"); // table name reserved by the system
        }
    };

    /**
     * Native schema handle, set by nativeCreateSchema and reset to 0 by releaseBuffer.
     */
    private long mSchemaPtr;

    /**
     * Only build calls this, and it does so after every class-level check has passed.
     */
    private CloudDBZoneObjectSchema(String objectTypeName, String domainRef) {
        this.mSchemaPtr = nativeCreateSchema(objectTypeName, domainRef);
    }

    /**
     * Get the cloudDb schema of table object class, after checking it with {@code validCheck},
     * {@code validPrimaryKeys} and {@code verifyIndex}.
     *
     * @param tObject table object class
     * @return cloudDb schema
     */
    static CloudDBZoneObjectSchema build(Class<? extends CloudDBZoneObject> tObject) {
        // The simple class name becomes the table name, so it must satisfy the same 1 to 30
        // character rule as field names and must not be the reserved name.
        String objectTypeName = tObject.getSimpleName();
        Log.d(TAG, "start build schema of " + objectTypeName);
        // getDeclaredFields gives only the fields the class itself declares, not inherited ones.
        // Java does not specify their order, and user fields reach the schema in that order.
        Field[] fields = tObject.getDeclaredFields();
        // The three class-level checks run before nativeCreateSchema, so a bad name, field count,
        // primary key set or index set throws before any native schema exists.
        validCheck(objectTypeName, fields);
        validPrimaryKeys(tObject);
        verifyIndex(tObject);
        int stringFieldsCount = 0;
        // The canonical class name goes to the native side as the domain reference, next to the
        // simple name used as the table name.
        CloudDBZoneObjectSchema schema = new CloudDBZoneObjectSchema(objectTypeName, tObject.getCanonicalName());
        // The row id field is added first, ahead of every user field, while the other system
        // fields come last through addDefaultField.
        addRowIdField(schema);
        // Each field is checked in turn, and the first invalid name or invalid attribute
        // combination throws IllegalArgumentException, which stops the build.
        for (Field field : fields) {
            String fieldName = field.getName();
            if (!isFieldNameValid(fieldName)) {
                Log.e(TAG, "Field name " + fieldName + " is invalid.");
                throw new IllegalArgumentException("Field name " + fieldName + " is invalid.");
            }
            verifyField(tObject, field);
            // The counter only grows for fields that map to the string type. For example, a class
            // with 101 string fields throws on the 101st, even if its total field count is within
            // 256.
            if (CloudDBUtils.toFieldType(field.getGenericType().toString()) == FieldType.OBJECT_FIELD_TYPE_STRING) {
                stringFieldsCount++;
                if (stringFieldsCount > MAX_STRING_TYPE_FIELDS_COUNT) {
                    throw new IllegalArgumentException("Too many fields for string type.");
                }
            }
            // The FieldInfo copies the type, the primary key and required flags, the index names,
            // the default value and the encryption flag from the field's annotations.
            FieldInfo info = new FieldInfo();
            info.setFieldName(fieldName);
            info.setFieldType(CloudDBUtils.toFieldType(field.getGenericType().toString()).getValue());
            info.setPrimaryKey(CloudDBZoneAnnotations.isPrimaryKey(tObject, field));
            info.setNotNull(CloudDBZoneAnnotations.isRequiredField(tObject, field));
            buildFieldIndexName(CloudDBZoneAnnotations.getIndexNames(tObject, field), info);
            info.setDefaultValue(CloudDBZoneAnnotations.getDefaultValue(field));
            info.setEncrypted(CloudDBZoneAnnotations.isEntireEncrypted(field));
            schema.addFieldInfo(info);
        }
        // Adds the nine system fields in a fixed order after all user fields.
        addDefaultField(schema);
        return schema;
    }

    /**
     * An empty list leaves the field without an index. Otherwise each name goes to setIndex, which
     * skips empty names.
     */
    private static void buildFieldIndexName(List<String> indexName, FieldInfo info) {
        if (indexName.isEmpty()) {
            return;
        }
        for (String index : indexName) {
            info.setIndex(index);
        }
    }

    /**
     * A non-empty prefix marks the three types (byte array, date, text) that verifyField limits
     * further. Every other type gets an empty prefix, so those limits are skipped for it.
     */
    private static String generateErrorMsgPrefix(FieldType type) {
        String prefix = "";
        switch (type) {
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                prefix = "ByteArray type ";
                break;
            case OBJECT_FIELD_TYPE_DATE:
                prefix = "Date type ";
                break;
            case OBJECT_FIELD_TYPE_TEXT:
                prefix = "Text type ";
                break;
            default:
                break;
        }
        return prefix;
    }

    /**
     * Turns the checked NoSuchFieldException into an IllegalArgumentException, so callers need no
     * checked exception handling.
     */
    static Field getFieldByName(String fieldName, Class<? extends CloudDBZoneObject> objectClass) {
        try {
            return objectClass.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("The field name is null or does not exist.");
        }
    }

    /**
     * Checks run in order: non-empty, length 1 to 30, not a reserved system name, then
     * NAME_CHECKER. For example, "naturalbase_version" matches the pattern but is rejected as a
     * system field.
     */
    private static boolean isFieldNameValid(String fieldName) {
        if (CloudDBUtils.isEmpty(fieldName)) {
            Log.w(TAG, "field name " + fieldName + " is invalid.");
            return false;
        }
        int length = fieldName.length();
        if (length > FIELD_NAME_MAX_LENGTH || length < FIELD_NAME_MIN_LENGTH) {
            Log.w(TAG, "field name length " + length + " is invalid.");
            return false;
        }
        if (isSystemField(fieldName)) {
            Log.w(TAG, "Prohibit using system predefined field: " + fieldName);
            return false;
        }
        return NAME_CHECKER.matcher(fieldName).matches();
    }

    /**
     * A null index name counts as valid, so only non-null names are matched against
     * INDEX_NAME_CHECKER.
     */
    private static boolean isIndexNameValid(String indexName) {
        if (indexName == null) {
            return true;
        }
        return INDEX_NAME_CHECKER.matcher(indexName).matches();
    }

    /**
     * Uses the same length limits and NAME_CHECKER as field names, plus the reserved-name list.
     */
    private static boolean isObjectTypeNameValid(String objectTypeName) {
        if (CloudDBUtils.isEmpty(objectTypeName)) {
            Log.w(TAG, "table name " + objectTypeName + " is invalid.");
            return false;
        }
        int length = objectTypeName.length();
        if (length > TABLE_NAME_MAX_LENGTH || length < TABLE_NAME_MIN_LENGTH) {
            Log.w(TAG, "table name length " + length + " is invalid.");
            return false;
        }
        if (BLACK_LISTS.contains(objectTypeName)) {
            Log.w(TAG, "table name can not in [naturalbase_metadata].");
            return false;
        }
        return NAME_CHECKER.matcher(objectTypeName).matches();
    }

    private static boolean isSystemField(String fieldName) {
        return SystemFieldNames.systemFieldNameSet.contains(fieldName);
    }

    /**
     * A class with zero declared fields, or more than 256, is rejected before any native state is
     * created.
     */
    private static void validCheck(String typeName, Field[] fields) {
        if (!isObjectTypeNameValid(typeName)) {
            throw new IllegalArgumentException("The object name is invalid.");
        }
        if (fields.length == 0) {
            Log.e(TAG, "the class of table to be created has no field.");
            throw new IllegalArgumentException("The class of table must have fields.");
        }
        if (fields.length > FIELD_MAX_COUNT) {
            Log.e(TAG, "the fields in the class to be created has too many fields over 256.");
            throw new IllegalArgumentException("The fields in the class to be created has too many fields over 256.");
        }
    }

    /**
     * Valid primary keys for table class, @see {@code CloudDBZoneAnnotations#getPrimaryKeys},
     * {@code MAX_PRIMARYKEY_FIELDS_COUNT}.
     *
     * @param tObject table class
     */
    static void validPrimaryKeys(Class<? extends CloudDBZoneObject> tObject) {
        // There must be between 1 and 5 primary key fields. For example, 6 annotated key fields
        // throw "Too many fields for primary key."
        List<String> primaryKeys = CloudDBZoneAnnotations.getPrimaryKeys(tObject);
        if (primaryKeys.isEmpty()) {
            throw new IllegalArgumentException("The class " + tObject.getSimpleName() + " has no primary key.");
        }
        if (primaryKeys.size() > MAX_PRIMARYKEY_FIELDS_COUNT) {
            throw new IllegalArgumentException("Too many fields for primary key.");
        }
    }

    /**
     * Verify attribute conflicts of a field: type, not null, default value and primary key.
     *
     * @param tObject object class of table
     * @param field field of the object
     */
    private static void verifyField(Class<? extends CloudDBZoneObject> tObject, Field field) {
        // The checks run from the most general to the most specific: an unsupported type first,
        // then the limits for the three restricted types, then the primary key and not-null rules
        // that apply to every type.
        String fieldName = field.getName();
        FieldType type = CloudDBUtils.toFieldType(field.getGenericType().toString());
        // The not-null flag used for these checks is read directly from the @NotNull annotation on
        // the field.
        boolean notNull = field.getAnnotation(NotNull.class) != null;
        boolean hasDefaultValue = CloudDBZoneAnnotations.hasDefaultValue(field);
        boolean isPrimaryKey = CloudDBZoneAnnotations.isPrimaryKey(tObject, field);
        // A Java type that CloudDBUtils cannot map to a schema field type is rejected outright.
        if (type == FieldType.OBJECT_FIELD_TYPE_INVALID) {
            Log.e(TAG, "The type of field " + fieldName + " is not supported.");
            throw new IllegalArgumentException("The type of field " + fieldName + " is not supported.");
        }

        // Byte array, date and text fields may not be not-null, may not have a default value and
        // may not be part of the primary key.
        String prefix = generateErrorMsgPrefix(type);
        if (prefix.length() > 0) {
            if (notNull) {
                Log.e(TAG, prefix + "does not support set not null.");
                throw new IllegalArgumentException(prefix + " does not support set not null.");
            }
            if (hasDefaultValue) {
                Log.e(TAG, prefix + "does not support default value.");
                throw new IllegalArgumentException(prefix + "does not support default value.");
            }
            if (isPrimaryKey) {
                throw new IllegalArgumentException("The field does not support primary key.");
            }
        }

        // A primary key field may be not-null without a default value, but it may never have a
        // default. A non-key field that is not-null must have a default: for example, a non-key
        // @NotNull field without a default value throws.
        if (isPrimaryKey) {
            if (hasDefaultValue) {
                Log.e(TAG, "The primary key is forbidden to set default value.");
                throw new IllegalArgumentException("The primary key is forbidden to set default value.");
            }
        } else {
            if (notNull) {
                if (!hasDefaultValue) {
                    Log.e(TAG, "The field should set default value while it is set not null.");
                    throw new IllegalArgumentException("The field should set default value while it is set not null.");
                }
            }
        }
    }

    /**
     * The map goes from index name to the names of its fields. There may be at most 48 entries,
     * each name must pass isIndexNameValid, and each index may list at most 5 fields.
     */
    private static void verifyIndex(Class<? extends CloudDBZoneObject> tObject) {
        Map<String, List<String>> indexss = CloudDBZoneAnnotations.getIndexes(tObject);
        if (indexss.size() > MAX_COMPOSITE_INDEX_CONUT) {
            throw new IllegalArgumentException("Too many indexes with exceeding 48.");
        }
        for (Map.Entry<String, List<String>> indexs : indexss.entrySet()) {
            String indexName = indexs.getKey();
            if (!isIndexNameValid(indexName)) {
                Log.e(TAG, "build: index name " + "\"" + indexName + "\"" + " is invalid.");
                throw new IllegalArgumentException("Index name " + indexName + " is invalid.");
            }
            if (indexs.getValue().size() > MAX_COMPOSITE_INDEX_SIZE) {
                throw new IllegalArgumentException("Too many fields for index " + indexName + ".");
            }
        }
    }

    /**
     * Each add*Field helper builds a system field that is neither a primary key nor not-null, has
     * no index name, and has a fixed default value, then appends it to the schema.
     */
    private static void addAccessTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo accessTime = new FieldInfo();
        accessTime.setFieldName(SystemFieldNames.accessTimeFieldName);
        accessTime.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        accessTime.setPrimaryKey(false);
        accessTime.setNotNull(false);
        accessTime.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, (long) 0);
        accessTime.setDefaultValue(dataValue);
        schema.addFieldInfo(accessTime);
    }

    private static void addChangedField(CloudDBZoneObjectSchema schema) {
        FieldInfo changedFields = new FieldInfo();
        changedFields.setFieldName(SystemFieldNames.changedFieldsFieldName);
        changedFields.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY.getValue());
        changedFields.setPrimaryKey(false);
        changedFields.setNotNull(false);
        changedFields.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY, new byte[0]);
        changedFields.setDefaultValue(dataValue);
        schema.addFieldInfo(changedFields);
    }

    private static void addCreatorField(CloudDBZoneObjectSchema schema) {
        FieldInfo creator = new FieldInfo();
        creator.setFieldName(SystemFieldNames.creatorFieldName);
        creator.setFieldType(FieldType.OBJECT_FIELD_TYPE_STRING.getValue());
        creator.setPrimaryKey(false);
        creator.setNotNull(false);
        creator.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, "0");
        creator.setDefaultValue(dataValue);
        schema.addFieldInfo(creator);
    }

    /**
     * Nine system fields are added, always after the user fields, and this call order is the order
     * they reach the native schema.
     */
    private static void addDefaultField(CloudDBZoneObjectSchema schema) {
        addVersionField(schema);
        addChangedField(schema);
        addSyncStatusField(schema);
        addDeleteStatusField(schema);
        addSyncOperationTypeField(schema);
        addAccessTimeField(schema);
        addOperationTimeField(schema);
        addCreatorField(schema);
        addLastModifierField(schema);
    }

    private static void addDeleteStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo deleteStatus = new FieldInfo();
        deleteStatus.setFieldName(SystemFieldNames.deletedFieldName);
        deleteStatus.setFieldType(FieldType.OBJECT_FIELD_TYPE_BOOLEAN.getValue());
        deleteStatus.setPrimaryKey(false);
        deleteStatus.setNotNull(false);
        deleteStatus.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_BOOLEAN, false);
        deleteStatus.setDefaultValue(dataValue);
        schema.addFieldInfo(deleteStatus);
    }

    private static void addLastModifierField(CloudDBZoneObjectSchema schema) {
        FieldInfo lastModifier = new FieldInfo();
        lastModifier.setFieldName(SystemFieldNames.lastModifierFieldName);
        lastModifier.setFieldType(FieldType.OBJECT_FIELD_TYPE_STRING.getValue());
        lastModifier.setPrimaryKey(false);
        lastModifier.setNotNull(false);
        lastModifier.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_STRING, "");
        lastModifier.setDefaultValue(dataValue);
        schema.addFieldInfo(lastModifier);
    }

    private static void addOperationTimeField(CloudDBZoneObjectSchema schema) {
        FieldInfo operationTime = new FieldInfo();
        operationTime.setFieldName(SystemFieldNames.operationTimeFieldName);
        operationTime.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        operationTime.setPrimaryKey(false);
        operationTime.setNotNull(false);
        operationTime.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, (long) 0);
        operationTime.setDefaultValue(dataValue);
        schema.addFieldInfo(operationTime);
    }

    /**
     * The row id is a long field with default 0. Its name is not in systemFieldNameSet, so the
     * name check for user fields does not reserve it.
     */
    private static void addRowIdField(CloudDBZoneObjectSchema schema) {
        FieldInfo rowIdField = new FieldInfo();
        rowIdField.setFieldName(SystemFieldNames.rowIdFieldName);
        rowIdField.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        rowIdField.setPrimaryKey(false);
        rowIdField.setNotNull(false);
        rowIdField.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, (long) 0);
        rowIdField.setDefaultValue(dataValue);
        schema.addFieldInfo(rowIdField);
    }

    private static void addSyncOperationTypeField(CloudDBZoneObjectSchema schema) {
        FieldInfo syncOperationType = new FieldInfo();
        syncOperationType.setFieldName(SystemFieldNames.syncOperationTypeFieldName);
        syncOperationType.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.getValue());
        syncOperationType.setPrimaryKey(false);
        syncOperationType.setNotNull(false);
        syncOperationType.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE,
                (byte) 0);
        syncOperationType.setDefaultValue(dataValue);
        schema.addFieldInfo(syncOperationType);
    }

    private static void addSyncStatusField(CloudDBZoneObjectSchema schema) {
        FieldInfo syncStatus = new FieldInfo();
        syncStatus.setFieldName(SystemFieldNames.syncStatusFieldName);
        syncStatus.setFieldType(FieldType.OBJECT_FIELD_TYPE_BYTE.getValue());
        syncStatus.setPrimaryKey(false);
        syncStatus.setNotNull(false);
        syncStatus.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_BYTE, (byte) 1);
        syncStatus.setDefaultValue(dataValue);
        schema.addFieldInfo(syncStatus);
    }

    private static void addVersionField(CloudDBZoneObjectSchema schema) {
        FieldInfo version = new FieldInfo();
        version.setFieldName(SystemFieldNames.versionFieldName);
        version.setFieldType(FieldType.OBJECT_FIELD_TYPE_LONG.getValue());
        version.setPrimaryKey(false);
        version.setNotNull(false);
        version.setIndex(null);
        DataValue dataValue = new DataValue(FieldType.OBJECT_FIELD_TYPE_LONG, (long) 0);
        version.setDefaultValue(dataValue);
        schema.addFieldInfo(version);
    }

    /**
     * Only the native handle of the FieldInfo is passed on, and this method does not free the
     * FieldInfo's own native object.
     */
    void addFieldInfo(FieldInfo fieldInfo) {
        nativeAddFieldInfo(this.mSchemaPtr, fieldInfo.nativeHandle);
    }

    String getSchemaName() {
        return nativeGetSchemaName(this.mSchemaPtr);
    }

    long getSchemaPtr() {
        return mSchemaPtr;
    }

    /**
     * The zero check makes a repeated call a no-op, since mSchemaPtr is cleared after the first
     * destroy.
     */
    void releaseBuffer() {
        if (mSchemaPtr != 0) {
            nativeDestroy(mSchemaPtr);
        }
        mSchemaPtr = 0;
    }

    /**
     * Names of the system fields that build adds, together with names reserved against use by user
     * fields.
     */
    static class SystemFieldNames {
        static int defaultLimit = 10;
        static String rowIdFieldName = "rowid";
        static String versionFieldName = "naturalbase_version";
        static String changedFieldsFieldName = "naturalbase_changedfieldsbitmap";
        static String syncStatusFieldName = "naturalbase_syncstatus";
        static String deletedFieldName = "naturalbase_deleted";
        static String syncOperationTypeFieldName = "naturalbase_operationtype";
        static String accessTimeFieldName = "naturalbase_accesstime";
        static String operationTimeFieldName = "naturalbase_operationtime";
        static String creatorFieldName = "naturalbase_creator";
        static String lastModifierFieldName = "naturalbase_lastmodifier";

        /**
         * The array and the set are built once, when the class is initialised, from the values the
         * name fields hold at that moment. The last two entries are reserved names only, and no
         * add*Field helper creates them.
         */
        static final String[] systemFieldNames =
                {versionFieldName, changedFieldsFieldName, syncStatusFieldName, deletedFieldName,
                syncOperationTypeFieldName, accessTimeFieldName, operationTimeFieldName, creatorFieldName,
                lastModifierFieldName, "naturalbase_ttl", "natural_version_index"};

        static final Set<String> systemFieldNameSet = new HashSet<String>(Arrays.asList(systemFieldNames));
    }

    /**
     * Wraps one native field description, and each getter and setter forwards to a native call on
     * nativeHandle.
     */
    static class FieldInfo {
        private long nativeHandle;

        FieldInfo() {
            this.nativeHandle = nativeCreateFieldInfo();
        }

        /**
         * A zero reference creates a new native field info; any other value is wrapped as it is,
         * with no copy.
         */
        FieldInfo(long ref) {
            if (ref == 0) {
                this.nativeHandle = nativeCreateFieldInfo();
            } else {
                this.nativeHandle = ref;
            }
        }

        private native long nativeCreateFieldInfo();

        String getFieldName() {
            return nativeGetFieldName(nativeHandle);
        }

        void setFieldName(String fieldName) {
            nativeSetFieldName(nativeHandle, fieldName);
        }

        int getFieldType() {
            return nativeGetFieldType(nativeHandle);
        }

        void setFieldType(int type) {
            nativeSetFieldType(nativeHandle, type);
        }

        /**
         * Empty index names are ignored, so the add*Field helpers' setIndex(null) calls never
         * reach the native side when CloudDBUtils treats null as empty.
         */
        void setIndex(String index) {
            if (CloudDBUtils.isEmpty(index)) {
                return;
            }
            nativeSetIndexName(nativeHandle, index);
        }

        boolean isEncrypted() {
            return nativeGetEncrypted(nativeHandle);
        }

        void setEncrypted(boolean isEncrypted) {
            nativeSetEncrypted(nativeHandle, isEncrypted);
        }

        boolean isIndex() {
            return nativeIsIndex(nativeHandle);
        }


        boolean isNotNull() {
            return nativeIsNotNull(nativeHandle);
        }

        void setNotNull(boolean isNotNull) {
            nativeSetNotNull(nativeHandle, isNotNull);
        }

        boolean isPrimaryKey() {
            return nativeIsPrimeKey(nativeHandle);
        }

        void setPrimaryKey(boolean isPrimeKey) {
            nativeSetPrimeKey(nativeHandle, isPrimeKey);
        }

        /**
         * A null DataValue leaves the native default unset; otherwise only the value's native
         * handle is passed on.
         */
        void setDefaultValue(DataValue v) {
            if (v == null) {
                return;
            }
            nativeSetDefaultValue(nativeHandle, v.getHandle());
        }

        private native String nativeGetFieldName(long ref);

        private native void nativeSetFieldName(long ref, String name);

        private native int nativeGetFieldType(long ref);

        private native void nativeSetFieldType(long ref, int type);

        private native boolean nativeIsNotNull(long ref);

        private native void nativeSetNotNull(long ref, boolean isNotNull);

        private native boolean nativeIsIndex(long ref);

        private native void nativeSetIndexName(long ref, String indexName);

        private native boolean nativeIsPrimeKey(long ref);

        private native void nativeSetPrimeKey(long ref, boolean isPrimeKey);

        private native boolean nativeGetEncrypted(long ref);

        private native void nativeSetEncrypted(long ref, boolean isEncrypted);

        private native void nativeSetDefaultValue(long ref, long v);
    }

    private native static long nativeCreateSchema(String tableName, String domainRef);

    private native static String nativeGetSchemaName(long ref);

    private native static void nativeDestroy(long ref);

    private native static void nativeAddFieldInfo(long schemaPtr, long fieldPtr);
}
