/*
 * Holds the fixed message text for the result codes that CloudDBUtils.toExceptionWithMessage lists
 * explicitly. The last digit of each code matches the AGConnectCloudDBException category it is
 * wrapped in; for example, 53 ends in 3, which is FAILED_PRECONDITION.
 */
package com.huawei.agconnect.cloud.database;

import java.util.HashMap;
import java.util.Map;

final class ErrorMessages {
    /**
     * Built as an anonymous HashMap subclass whose instance initializer runs once at class
     * initialization. A code absent from the map makes get return null, which leaves the resulting
     * exception without message text.
     */
    static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>() {
        {
            put(11, "Run out of database connection, try later.");
            put(21, "Too many opened CloudDBZone.");
            put(31, "Too many snapshots.");
            put(13, "Remove snapshot listener first.");
            put(23, "Close CloudDBZone first.");
            put(2, "Operation timeout.");
            put(33, "Failed to connect to server.");
            put(43, "Query policy not support in this specific mode.");
            put(53, "CloudDBZone is busy, try later.");
            put(63, "Execute failed because the CloudDB zone initialization failed. Please check object type definition.");
            put(73, "Execute failed because the CloudDB zone initialization has not been completed. Please wait or check network.");
            put(84, "User key error.");
            put(85, "User key error too many times.");
            put(86, "User key has set by other device.");
            put(88, "Data encryption key is updating, please try later.");
            put(93, "The object type is not loaded yet.");
        }
    };
}
