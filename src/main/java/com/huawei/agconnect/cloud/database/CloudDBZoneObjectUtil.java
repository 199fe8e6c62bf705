package com.huawei.agconnect.cloud.database;

import android.util.Log;

import java.util.List;

final class CloudDBZoneObjectUtil {
    /**
     * check whether the objects in the array are of the same type.<br></br>
     *
     * @param objectList arrays
     * @return true : the objects in the array are of the same type; false : they're not
     */
    public static boolean isSameObjectType(List<? extends CloudDBZoneObject> objectList) {
        // A null list throws NullPointerException. An empty list logs a warning and still counts
        // as one type.
        CloudDBUtils.checkNotNull(objectList, "The object list must not be null.");
        if (objectList.isEmpty()) {
            Log.w("CloudDBZoneObjectUtil","isSameObjectType:the object list is empty");
            return true;
        }
        String firstPackageName = objectList.get(0).getPackageName();
        String firstObjectName = objectList.get(0).getObjectTypeName();
        for (CloudDBZoneObject o : objectList) {
            // Both the package name and the type name must equal those of the first element.
            if (!firstPackageName.equals(o.getPackageName()) || !firstObjectName.equals(o.getObjectTypeName())) {
                return false;
            }
        }
        return true;
    }
}
