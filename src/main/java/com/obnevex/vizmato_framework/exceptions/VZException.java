/*
 * Unchecked, so callers are not forced to catch it. The integer code is turned into the message
 * once in the constructor and is not stored, so only the message text can be read back.
 */
package com.obnevex.vizmato_framework.exceptions;

/**
 * Unchecked error thrown by the framework's players, cameras and helpers. The code says why:
 * 0 the operation is not allowed in the current state (not initialized, failed, recording),
 * 1 an argument is null or not supported, 2 what the call needs is not there yet (the framework
 * or the movie is not set up, or was released), 3 a file the call needs does not exist.
 */
public class VZException extends RuntimeException {
    /**
     * These constants are private, so callers pass the raw integers 0 to 3 to the constructor.
     */
    private static final int INVALID_STATE = 0;
    private static final int INVALID_ARGUMENT = 1;
    private static final int NOT_INITIALIZED = 2;
    private static final int FILE_NOT_FOUND = 3;

    public VZException(int errorCode) {
        super(describe(errorCode));
    }

    private static String describe(int errorCode) {
        switch (errorCode) {
            case INVALID_STATE:
                return "Operation not allowed in the current state";
            case INVALID_ARGUMENT:
                return "Invalid or unsupported argument";
            case NOT_INITIALIZED:
                return "Not initialized";
            case FILE_NOT_FOUND:
                return "File not found";
            // Codes outside 0..3 still produce a message; for example, 7 gives "Error 7".
            default:
                return "Error " + errorCode;
        }
    }
}
