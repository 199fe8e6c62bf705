/*
 * Base for user record classes that turns a record's declared fields into a native object the
 * database layer can store. generateDataMap reads each declared field by reflection, writes its
 * value into an ObjectData slot by type while adding an estimate of its size to mObjectSize,
 * rejects the record once that estimate reaches 2 MiB, appends the version and the system field
 * names, and hands the filled ObjectData to a newly created native object whose handle it returns.
 * Handles are released with releaseNativeObject. checkStringFieldValid is a separate pass that
 * only validates String and Text fields.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.CloudDBZoneObjectSchema.SystemFieldNames;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;

/**
 * CloudDBZoneObject is the base class for storing records in the cloudDB.
 * You must define a custom object that extends the CloudDBZoneObject class and contains fields to store column data.
 */

public abstract class CloudDBZoneObject {
    private static final long INVALID_HANDLE = 0;
    /**
     * 2 MiB, i.e. 2097152 bytes; an estimate equal to or above it is rejected.
     */
    private static final int MAX_OBJECT_SIZE = 2 * 1024 * 1024;
    private static final String TAG = "CloudDBZoneObject";
    private final String entityName;
    private final String packageName;
    /**
     * Running byte estimate rebuilt by each generateDataMap call and passed to nativeCreate as
     * needSize.
     */
    private long mObjectSize;
    /**
     * Written into the slot right after the user fields; starts at 0.
     */
    long mVersion;

    /**
     * Creates a CloudDBZoneObject instance for the given entity class.
     *
     * @param tableClass The subclass of {@link CloudDBZoneObject}.
     *                   For example, if the subclass is {@code BookInfo}, the class is {@code BookInfo.class}.
     */
    protected CloudDBZoneObject(Class<? extends CloudDBZoneObject> tableClass) {
        // For a class a.b.BookInfo, entityName is BookInfo and packageName is a.b.BookInfo.
        this.entityName = tableClass.getSimpleName();
        this.packageName = tableClass.getCanonicalName();
        this.mVersion = 0;
    }

    /**
     * Writes names into slots defaultIndex+1 to defaultIndex+9; with defaultIndex equal to the
     * user-field count and the array sized count plus SystemFieldNames.defaultLimit, this relies
     * on defaultLimit being at least 10.
     */
    private void addDefaultFieldNames(int defaultIndex, String[] objectNames) {
        objectNames[defaultIndex + 1] = SystemFieldNames.versionFieldName;
        objectNames[defaultIndex + 2] = SystemFieldNames.changedFieldsFieldName;
        objectNames[defaultIndex + 3] = SystemFieldNames.syncStatusFieldName;
        objectNames[defaultIndex + 4] = SystemFieldNames.deletedFieldName;
        objectNames[defaultIndex + 5] = SystemFieldNames.syncOperationTypeFieldName;
        objectNames[defaultIndex + 6] = SystemFieldNames.accessTimeFieldName;
        objectNames[defaultIndex + 7] = SystemFieldNames.operationTimeFieldName;
        objectNames[defaultIndex + 8] = SystemFieldNames.creatorFieldName;
        objectNames[defaultIndex + 9] = SystemFieldNames.lastModifierFieldName;
    }

    /**
     * The storage type is chosen from the text of the field's generic type via
     * CloudDBUtils.toFieldType. A null value becomes a null slot and adds nothing to the size; a
     * Text-typed field whose value is not a Text, and any type not matched below, leave the slot
     * unwritten while its name is still recorded.
     */
    private void assignObjectData(int fieldIndex, Field field, Object fieldValue, ObjectData objectData) {
        FieldType fieldType = CloudDBUtils.toFieldType(field.getGenericType().toString());
        if (fieldValue == null) {
            objectData.putNull(fieldIndex, FieldType.OBJECT_FIELD_TYPE_INVALID.getValue());
            return;
        }
        switch (fieldType) {
            case OBJECT_FIELD_TYPE_BYTE:
                putByteToObjectData(fieldIndex, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_SHORT:
                putShortToObjectData(fieldIndex, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_INT:
                putIntegerToObjectData(fieldIndex, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_LONG:
                putLongToObjectData(fieldIndex, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_FLOAT:
                putFloatToObjectData(fieldIndex, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_DOUBLE:
                putDoubleToObjectData(fieldIndex, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_BOOLEAN:
                putBooleanToObjectData(fieldIndex, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_STRING:
                putStringToObjectData(fieldIndex, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_DATE:
                putDateToObjectData(fieldIndex, fieldValue, objectData);
                break;
            case OBJECT_FIELD_TYPE_TEXT:
                if (fieldValue instanceof Text) {
                    putTextToObjectData(fieldIndex, (Text) fieldValue, objectData);
                    break;
                }
                break;
            case OBJECT_FIELD_TYPE_BYTE_ARRAY:
                putBlobToObjectData(fieldIndex, fieldValue, field.getGenericType(), objectData);
                break;
            default:
                break;
        }
    }

    private void checkObjectSizeValidate() {
        if (this.mObjectSize >= MAX_OBJECT_SIZE) {
            throw new IllegalArgumentException("Object size is overflow.");
        }
    }

    /**
     * Caps length at 200 chars but adds the byte length in the default charset to the size, so
     * under UTF-8 a 200-char string of 3-byte characters counts 600.
     */
    private String checkStringValue(String fieldValue) {
        if (fieldValue.length() > 200) {
            Log.e(TAG, "String type length cannot be greater than 200.");
            throw new IllegalArgumentException("String type length cannot be greater than 200.");
        }
        CloudDBUtils.checkNoNullCharacter(fieldValue);
        this.mObjectSize += fieldValue.getBytes(Charset.defaultCharset()).length;
        return fieldValue;
    }

    /**
     * A handle of 0 means native creation failed and is turned into an IllegalStateException.
     */
    private long createNativeObject() {
        long objectHandle = nativeCreate(this.entityName, this.packageName, this.mObjectSize);
        if (objectHandle == 0) {
            Log.w(TAG, "create native object failed.");
            throw new IllegalStateException("Create native object failed.");
        }
        return objectHandle;
    }

    /**
     * Makes private fields of the subclass readable by field.get; the flag stays set on that Field
     * object.
     */
    private void doPrivileged(final Field field) {
        AccessController.doPrivileged(new PrivilegedAction<Field>() {
            @Override
            public Field run() {
                field.setAccessible(true);
                return field;
            }
        });
    }

    private static native long nativeCreate(String tableName, String packageName, long needSize);

    private static native void nativeDestroy(long objectHandle);

    private static native void nativePutNBObjectData(long objectHandle, long objectDataPtr);

    /**
     * Only array values are stored; for a Byte[] field each element goes through toString and
     * Byte.parseByte, for byte[] through Array.getByte. Each element adds one byte, so a 3-element
     * array adds 3.
     */
    private void putBlobToObjectData(int fieldIndex, Object fieldValue, Type fieldType, ObjectData objectData) {
        if (fieldValue.getClass().isArray()) {
            int fieldLength = Array.getLength(fieldValue);
            this.mObjectSize += (long) fieldLength;
            byte[] fieldValueBlob = new byte[fieldLength];
            boolean isInstanceofBytes = "class [Ljava.lang.Byte;".equals(fieldType.toString());
            for (int index = 0; index < fieldLength; index++) {
                if (isInstanceofBytes) {
                    fieldValueBlob[index] = Byte.parseByte(Array.get(fieldValue, index).toString());
                } else {
                    fieldValueBlob[index] = Array.getByte(fieldValue, index);
                }
            }
            objectData.putBlob(fieldIndex, fieldValueBlob, fieldLength);
        }
    }

    /**
     * Booleans and bytes each count as one byte.
     */
    private void putBooleanToObjectData(int fieldIndex, Object fieldValue, ObjectData objectData) {
        this.mObjectSize++;
        objectData.putBoolean(fieldIndex, Boolean.parseBoolean(fieldValue.toString()));
    }

    private void putByteToObjectData(int fieldIndex, Object fieldValue, ObjectData objectData) {
        this.mObjectSize++;
        objectData.putInt8(fieldIndex, Byte.valueOf(fieldValue.toString()).byteValue());
    }

    /**
     * Dates are sized by the byte length of their toString text, not by a fixed width, and stored
     * as the Date itself.
     */
    private void putDateToObjectData(int fieldIndex, Object fieldValue, ObjectData objectData) {
        this.mObjectSize += fieldValue.toString().getBytes(Charset.defaultCharset()).length;
        objectData.putDatetime(fieldIndex, (Date) fieldValue);
    }

    /**
     * Numeric values are re-parsed from toString, so a boxed value keeps its number; widths
     * counted are 8 for double and long, 4 for float and int, 2 for short.
     */
    private void putDoubleToObjectData(int fieldIndex, Object fieldValue, ObjectData objectData) {
        this.mObjectSize += 8;
        objectData.putDouble(fieldIndex, Double.parseDouble(fieldValue.toString()));
    }

    private void putFloatToObjectData(int fieldIndex, Object fieldValue, ObjectData objectData) {
        this.mObjectSize += 4;
        objectData.putFloat(fieldIndex, Float.parseFloat(fieldValue.toString()));
    }

    private void putIntegerToObjectData(int fieldIndex, Object fieldValue, ObjectData objectData) {
        this.mObjectSize += 4;
        objectData.putInt32(fieldIndex, Integer.parseInt(fieldValue.toString()));
    }

    private void putLongToObjectData(int fieldIndex, Object fieldValue, ObjectData objectData) {
        this.mObjectSize += 8;
        objectData.putInt64(fieldIndex, Long.parseLong(fieldValue.toString()));
    }

    private void putShortToObjectData(int fieldIndex, Object fieldValue, ObjectData objectData) {
        this.mObjectSize += 2;
        objectData.putInt16(fieldIndex, Short.parseShort(fieldValue.toString()));
    }

    /**
     * String.valueOf never receives null here because assignObjectData already handled null
     * values.
     */
    private void putStringToObjectData(int fieldIndex, Object fieldValue, ObjectData objectData) {
        objectData.putString(fieldIndex, checkStringValue(String.valueOf(fieldValue)));
    }

    /**
     * A Text whose content is null writes nothing and adds nothing to the size; unlike String
     * there is no 200-character cap.
     */
    private void putTextToObjectData(int fieldIndex, Text fieldValue, ObjectData objectData) {
        String stringValue = fieldValue.get();
        if (stringValue != null) {
            CloudDBUtils.checkNoNullCharacter(stringValue);
            this.mObjectSize += stringValue.getBytes(Charset.defaultCharset()).length;
            objectData.putText(fieldIndex, stringValue);
        }
    }

    /**
     * Frees a handle returned by generateDataMap through nativeDestroy.
     */
    static void releaseNativeObject(long objectHandle) {
        nativeDestroy(objectHandle);
    }

    private void setObjectVersion(long objectVersion) {
        this.mVersion = objectVersion;
    }

    /**
     * Checks that the format and length of the string field meet the requirements.
     *
     * @throws IllegalArgumentException This exception is reported if the string that does not comply with the format
     *                                  exists.
     */
    void checkStringFieldValid() throws IllegalArgumentException {
        // getDeclaredFields covers only the runtime class, not fields inherited from superclasses;
        // a field that cannot be read is logged and skipped rather than failing the check.
        for (Field field : getClass().getDeclaredFields()) {
            doPrivileged(field);
            try {
                Object fieldValue = field.get(this);
                if (fieldValue instanceof String) {
                    CloudDBUtils.checkStringLength((String) fieldValue);
                    CloudDBUtils.checkNoNullCharacter((String) fieldValue);
                } else if (fieldValue instanceof Text) {
                    CloudDBUtils.checkNoNullCharacter(((Text) fieldValue).get());
                }
            } catch (IllegalAccessException e) {
                Log.w(TAG, "" + e.getMessage());
            }
        }
    }

    /**
     * Creates a native object holding the field values.
     *
     * @param recordObject The object whose class declares the fields.
     * @return Returns a handle to the created native object.
     */
    long generateDataMap(CloudDBZoneObject recordObject) throws IllegalArgumentException {
        // Layout for n user fields and defaultLimit d: slot 0 row id name, slots 1..n the fields
        // in getDeclaredFields order, slot n+1 the version, slots n+2..n+9 further system names,
        // n+d slots in total. E.g. n=3, d=10 gives 13 slots with the version in slot 4. Field
        // layout comes from recordObject's class while values are read from this.
        Field[] fields = recordObject.getClass().getDeclaredFields();
        int defaultIndex = SystemFieldNames.defaultLimit;
        int userFieldLimit = fields.length;
        int totalFieldLimit = userFieldLimit + defaultIndex;
        ObjectData objectData = new ObjectData(totalFieldLimit);
        String[] objectNames = new String[totalFieldLimit];
        objectNames[0] = SystemFieldNames.rowIdFieldName;
        // Reset so a second call on the same object does not add to the previous estimate.
        this.mObjectSize = 0;
        try {
            // Starts at 1 because slot 0 holds the row id name.
            for (int index = 1; index <= userFieldLimit; index++) {
                Field field = fields[index - 1];
                doPrivileged(field);
                objectNames[index] = field.getName();
                try {
                    assignObjectData(index, field, field.get(this), objectData);
                } catch (IllegalAccessException e) {
                    Log.w(TAG, "" + e.getMessage());
                }
            }
            // The size limit is checked once after all fields, so an oversized record is detected
            // only after every value has been written.
            checkObjectSizeValidate();
        } catch (IllegalArgumentException exception) {
            objectData.destroy();
            throw exception;
        }
        // The version goes in the slot right after the last user field, matching the name
        // addDefaultFieldNames puts at userFieldLimit+1.
        objectData.putInt64(userFieldLimit + 1, this.mVersion);
        addDefaultFieldNames(userFieldLimit, objectNames);
        objectData.setNameTable(objectNames, totalFieldLimit);
        // The native object is created only after validation, with the final size estimate.
        long objectHandle = createNativeObject();
        nativePutNBObjectData(objectHandle, objectData.getObjectDataPtr());
        return objectHandle;
    }

    /**
     * Obtains the value of the object size.
     *
     * @return The value of {@code mObjectSize}.
     */
    long getObjectSize() {
        return this.mObjectSize;
    }

    /**
     * Obtains the object type name of the cloudDB zone object.
     *
     * @return The simple name of the entity class.
     */
    public String getObjectTypeName() {
        return this.entityName;
    }

    /**
     * Obtains the package name of the cloudDB zone object.
     *
     * @return The canonical name of the entity class.
     */
    public String getPackageName() {
        return this.packageName;
    }
}
