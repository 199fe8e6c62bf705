package com.huawei.agconnect.cloud.database.exceptions;

import com.huawei.agconnect.exception.AGCException;

/**
 * This class defines objects that throw AGConnectCloudDB exceptions of type AGCException, all exceptions.
 */
public class AGConnectCloudDBException extends AGCException {

    /**
     * Default serial version UID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Status code indicating that the operation is successful
     */
    public static final int OK = 0;

    /**
     * Status code indicating that the number of requests exceeds the maximum number
     */
    public static final int RESOURCE_EXHAUSTED = 1;

    /**
     * Status code indicating operation timeout
     */
    public static final int TIMEOUT = 2;

    /**
     * Status code indicating dependency between requests
     */
    public static final int FAILED_PRECONDITION = 3;

    /**
     * Status code indicating that the caller does not have the permission to execute the operation
     */
    public static final int PERMISSION_DENIED = 4;

    /**
     * Status code indicating that the request fails due to unknown reasons
     */
    public static final int UNKNOWN = 5;

    /**
     * Status code indicating that the data size overflows
     */
    public static final int DATA_SIZE_OVERFLOW = 6;

    /**
     * Status code indicating that the user key is wrong
     */
    public static final int USER_KEY_ILLEGALITY = 7;

    /**
     * Status code indicating that the data encryption key is replaced
     */
    public static final int DATA_ENCRYPTION_KEY_CHANGED = 8;

    /**
     * Class constructor. Use this message and code to create an AGConnectCloudDBException object.<br></br>
     *
     * @param message Error message of AGConnectCloudDBException
     * @param code Error code of AGConnectCloudDBException
     */
    public AGConnectCloudDBException(String message, int code) {
        // The code should be one of the constants above. CloudDBUtils picks 2, 7 and 8 only from
        // listed native codes, but also takes 1, 3, 4, 5 and 6 from a native code's last digit, so
        // changing those values changes that mapping.
        super(message, code);
    }

    /**
     * These overrides only delegate to AGCException and add no behaviour.
     */
    @Override
    public int getCode() {
        return super.getCode();
    }

    @Override
    public String getErrMsg() {
        return super.getErrMsg();
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }
}
