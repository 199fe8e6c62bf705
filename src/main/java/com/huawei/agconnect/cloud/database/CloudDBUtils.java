/*
 * Static helpers for the cloud database package: argument checks that log and then throw, a
 * mapping from a reflected field type string to a FieldType, and a translation of integer result
 * codes into exceptions. toExceptionWithMessage either returns an AGConnectCloudDBException for
 * the caller to throw, or throws an unchecked exception itself. ErrorMessages supplies the text
 * for the codes it lists. The class keeps no state, so its methods can be called in any order.
 */
package com.huawei.agconnect.cloud.database;

import android.util.Log;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.Date;

import org.json.JSONArray;

final class CloudDBUtils {
    private static final String TAG = "AGConnectCloudDB Utils";

    /**
     * Returns input unchanged so a caller can check and assign in one expression. On null it logs
     * a fixed line and throws NullPointerException carrying the caller's message.
     */
    static <T> T checkNotNull(T input, String message) {
        if (input == null) {
            Log.e(TAG, "the message input is null.");
            throw new NullPointerException(message);
        }

        return input;
    }

    /**
     * Rejects a string holding U+0000 at any position. A null input throws NullPointerException
     * from contains rather than from this check.
     */
    static void checkNoNullCharacter(String input) {
        if (input.contains("\0")) {
            final String error = "The string contains illegal character, use the byteArray type if you intend to send raw bytes.";
            Log.e(TAG, error);
            throw new IllegalArgumentException(error);
        }
    }

    /**
     * Expects the text of Type.toString for a field's declared type, such as "class
     * java.lang.Long"; "class [B" is how byte[] prints. Primitive fields print without the class
     * prefix (for example "long"), and generic types print their parameters, so both fall to
     * OBJECT_FIELD_TYPE_INVALID.
     */
    static FieldType toFieldType(String type) {
        switch (type) {
            case "class java.lang.Long":
                return FieldType.OBJECT_FIELD_TYPE_LONG;
            case "class java.lang.Integer":
                return FieldType.OBJECT_FIELD_TYPE_INT;
            case "class java.lang.Short":
                return FieldType.OBJECT_FIELD_TYPE_SHORT;
            case "class java.lang.String":
                return FieldType.OBJECT_FIELD_TYPE_STRING;
            case "class com.huawei.agconnect.cloud.database.Text":
                return FieldType.OBJECT_FIELD_TYPE_TEXT;
            case "class [B":
                return FieldType.OBJECT_FIELD_TYPE_BYTE_ARRAY;
            case "class java.lang.Boolean":
                return FieldType.OBJECT_FIELD_TYPE_BOOLEAN;
            case "class java.lang.Double":
                return FieldType.OBJECT_FIELD_TYPE_DOUBLE;
            case "class java.lang.Float":
                return FieldType.OBJECT_FIELD_TYPE_FLOAT;
            case "class java.lang.Byte":
                return FieldType.OBJECT_FIELD_TYPE_BYTE;
            case "class java.util.Date":
                return FieldType.OBJECT_FIELD_TYPE_DATE;
            default:
                return FieldType.OBJECT_FIELD_TYPE_INVALID;
        }
    }

    /**
     * Passes an empty message, so a code resolved through the last-digit fallback yields an
     * exception with empty text.
     */
    static AGConnectCloudDBException toException(int code) {
        return toExceptionWithMessage(code, "");
    }

    /**
     * Explicitly listed positive codes take their text from ErrorMessages and ignore message.
     * Codes -1, -2 and -3 throw unchecked exceptions instead of returning.
     */
    static AGConnectCloudDBException toExceptionWithMessage(int code, String message) {
        switch (code) {
            case -3:
                throw new IllegalStateException(message);
            case -2:
                throw new IllegalArgumentException(message);
            case -1:
                throw new IllegalStateException(message);
            case 11:
            case 21:
            case 31:
                return new AGConnectCloudDBException(ErrorMessages.ERROR_MESSAGES.get(code), AGConnectCloudDBException.RESOURCE_EXHAUSTED);
            case 13:
            case 23:
            case 33:
            case 43:
            case 53:
            case 63:
            case 73:
            case 93:
                return new AGConnectCloudDBException(ErrorMessages.ERROR_MESSAGES.get(code), AGConnectCloudDBException.FAILED_PRECONDITION);
            case 2:
                return new AGConnectCloudDBException(ErrorMessages.ERROR_MESSAGES.get(code), AGConnectCloudDBException.TIMEOUT);
            case 84:
            case 85:
            case 86:
                return new AGConnectCloudDBException(ErrorMessages.ERROR_MESSAGES.get(code), AGConnectCloudDBException.USER_KEY_ILLEGALITY);
            case 88:
                return new AGConnectCloudDBException(ErrorMessages.ERROR_MESSAGES.get(code), AGConnectCloudDBException.DATA_ENCRYPTION_KEY_CHANGED);
            default:
                // the last digit of an unlisted code carries the error category
                switch (code % 10) {
                    // For example, 44 gives 4, which is PERMISSION_DENIED, with the caller's
                    // message. Under Java's remainder, a negative code such as -13 gives -3, and
                    // 47 gives 7; both reach the throwing branch.
                    case AGConnectCloudDBException.RESOURCE_EXHAUSTED:
                    case AGConnectCloudDBException.FAILED_PRECONDITION:
                    case AGConnectCloudDBException.PERMISSION_DENIED:
                    case AGConnectCloudDBException.UNKNOWN:
                    case AGConnectCloudDBException.DATA_SIZE_OVERFLOW:
                        return new AGConnectCloudDBException(message, code % 10);
                    default:
                        throw new IllegalStateException();
                }
        }
    }

    static boolean isEmpty(CharSequence s) {
        return (s == null || s.length() == 0);
    }

    /**
     * Each Date becomes its epoch milliseconds, in array order. An empty array yields an empty
     * JSONArray, and a null element throws NullPointerException.
     */
    static JSONArray toJsonArray(Date[] dates) {
        JSONArray jsonArray = new JSONArray();
        for (Date date : dates) {
            jsonArray.put(date.getTime());
        }
        return jsonArray;
    }

    /**
     * The limit counts UTF-16 chars, so 200 passes and 201 throws; CloudDBZoneAnnotations applies
     * the same limit to DefaultValue strings.
     */
    static void checkStringLength(String input) {
        if (input.length() > 200) {
            final String error = "String type length cannot be greater than 200.";
            Log.e(TAG, error);
            throw new IllegalArgumentException(error);
        }
    }
}
