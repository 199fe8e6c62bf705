/*
 * Creates one directory level when the path is missing, and returns true only if something already
 * existed there.
 */
package com.obnevex.cinema.mediaDescriptor;

import java.io.File;

class VZIoHelper {

    public static boolean createDirectoryIfNotExists(final String path) {
        final boolean ret;

        File file = new File(path);
        if (file.exists()) {
            ret = true;
        } else {
            file.mkdir();
            ret = false;
        }

        return ret;
    }
}
