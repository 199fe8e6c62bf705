/*
 * Reads, by reflection, the annotations placed on CloudDBZoneObject subclasses and their fields,
 * and turns them into schema facts: a field's default value, whether it is a primary key or
 * required, whether it is entirely encrypted, and which named indexes include it. Primary-key and
 * index lookups reparse the class annotation on every call and cache nothing. If a class has no
 * PrimaryKeys annotation, every primary-key or required-field query on it throws
 * IllegalArgumentException.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.annotations.DefaultValue;
import com.huawei.agconnect.cloud.database.annotations.EntireEncrypted;
import com.huawei.agconnect.cloud.database.annotations.Indexes;
import com.huawei.agconnect.cloud.database.annotations.NotNull;
import com.huawei.agconnect.cloud.database.annotations.PrimaryKeys;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides various object type annotations method and util method.<br></br>
 */
final class CloudDBZoneAnnotations {
    /**
     * The field's type is classified with CloudDBUtils.toFieldType, and only the matching
     * annotation attribute is read, so an Integer field uses intValue and ignores the rest. Text,
     * byte array, Date and unrecognized types fall to default and return null even when annotated,
     * the same result as for an unannotated field.
     */
    static DataValue getDefaultValue(Field field) {
        DataValue defaultValue = null;
        DefaultValue defaultValueAnnotation = field.getAnnotation(DefaultValue.class);
        if (defaultValueAnnotation == null) {
            return null;
        }
        FieldType type = CloudDBUtils.toFieldType(field.getGenericType().toString());
        switch (type) {
            case OBJECT_FIELD_TYPE_STRING:
                // Same 200-char limit as CloudDBUtils.checkStringLength, enforced here when the
                // schema is read.
                if (defaultValueAnnotation.stringValue().length() > 200) {
                    throw new IllegalArgumentException("String type length cannot be greater than 200.");
                }
                defaultValue = new DataValue(type, defaultValueAnnotation.stringValue());
                break;
            case OBJECT_FIELD_TYPE_BOOLEAN:
                defaultValue = new DataValue(type, defaultValueAnnotation.booleanValue());
                break;
            case OBJECT_FIELD_TYPE_SHORT:
                defaultValue = new DataValue(type, defaultValueAnnotation.shortValue());
                break;
            case OBJECT_FIELD_TYPE_INT:
                defaultValue = new DataValue(type, defaultValueAnnotation.intValue());
                break;
            case OBJECT_FIELD_TYPE_LONG:
                defaultValue = new DataValue(type, defaultValueAnnotation.longValue());
                break;
            case OBJECT_FIELD_TYPE_DOUBLE:
                defaultValue = new DataValue(type, defaultValueAnnotation.doubleValue());
                break;
            case OBJECT_FIELD_TYPE_FLOAT:
                defaultValue = new DataValue(type, defaultValueAnnotation.floatValue());
                break;
            case OBJECT_FIELD_TYPE_BYTE:
                defaultValue = new DataValue(type, defaultValueAnnotation.byteValue());
                break;
            default:
                break;
        }
        return defaultValue;
    }

    static boolean isPrimaryKey(Class<? extends CloudDBZoneObject> clazz, Field field) {
        List<String> primaryKeys = CloudDBZoneAnnotations.getPrimaryKeys(clazz);
        return primaryKeys.contains(field.getName());
    }

    /**
     * Primary keys count as required even without NotNull. The primary-key check runs first, so a
     * class lacking PrimaryKeys throws before NotNull is examined.
     */
    static boolean isRequiredField(Class<? extends CloudDBZoneObject> clazz, Field field) {
        if (CloudDBZoneAnnotations.isPrimaryKey(clazz, field)) {
            return true;
        }
        return field.getAnnotation(NotNull.class) != null;
    }

    static boolean hasDefaultValue(Field field) {
        return field.getAnnotation(DefaultValue.class) != null;
    }

    static boolean isEntireEncrypted(Field field) {
        EntireEncrypted entireEncrypted = field.getAnnotation(EntireEncrypted.class);
        return entireEncrypted != null && entireEncrypted.isEncrypted();
    }

    /**
     * Returns the names in annotation order as a fixed-size list from Arrays.asList, so callers
     * cannot add or remove entries.
     */
    static List<String> getPrimaryKeys(Class<? extends CloudDBZoneObject> clazz) {
        PrimaryKeys primaryKeys = clazz.getAnnotation(PrimaryKeys.class);
        if (primaryKeys == null) {
            throw new IllegalArgumentException("The class has no PrimaryKeys annotations.");
        }
        return Arrays.asList(primaryKeys.value());
    }

    static Map<String, List<String>> getIndexes(Class<? extends CloudDBZoneObject> clazz) {
        Indexes indexes = clazz.getAnnotation(Indexes.class);
        // LinkedHashMap keeps the declaration order of the indexes; a repeated index name replaces
        // the earlier entry.
        Map<String, List<String>> indexMap = new LinkedHashMap<String, List<String>>();
        if (indexes != null) {
            // each value has the form "indexName:field1,field2,..."
            for (String v : indexes.value()) {
                String[] values = v.split(":");
                // For example, "idx1:name,age" maps idx1 to [name, age], with no trimming of the
                // parts. A value with no colon, more than one colon, or nothing after the colon
                // (split drops trailing empty strings) throws.
                if (values.length != 2) {
                    throw new IllegalArgumentException("Illegal Indexes annotation value.");
                }
                indexMap.put(values[0], Arrays.asList(values[1].split(",")));
            }
        }
        return indexMap;
    }

    /**
     * Matches the exact field name against each index's field list and returns the index names in
     * declaration order. A field in no index yields an empty list.
     */
    static List<String> getIndexNames(Class<? extends CloudDBZoneObject> clazz, Field field) {
        Map<String, List<String>> indexMap = CloudDBZoneAnnotations.getIndexes(clazz);
        List<String> result = new ArrayList<String>();
        for (Map.Entry<String,List<String>> entry : indexMap.entrySet()) {
            if (entry.getValue().contains(field.getName())) {
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
