/*
 * Maps a movie error code to a message: ERROR_NO_MEDIA (-1) asks for more images, and any other
 * code gets a generic failure message.
 */
package com.obnevex.cinema.moviemaker;

public class VZErrorCodes {
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case VZErrorCodes.ERROR_NO_MEDIA:
                return "Select more than two images";
            default:
                return "Couldn't create movie";
        }
    }

    public final static int ERROR_NO_MEDIA = -1;
}
