/*
 * Holds a logger whose constructor, log and close do nothing, plus a static helper that writes
 * text to one fixed file.
 */
package com.obnevex.vizmato.capabilitytest;

import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {

    private static final String TAG = DeviceTest.class.getSimpleName();
    private FileWriter mLogWriter;
    private static final boolean IS_DISABLED = true;

    FileLogger(String logFileName) {
    }

    void log(String str) {
    }

    void close() {
    }

    public static void logToFile(String data){
        final String FILENAME = "/sdcard/store_log.txt";

        try {
            // FileWriter opened without append truncates the file, so each call replaces earlier
            // content; an IOException is printed and swallowed.
            FileWriter fw = new FileWriter(FILENAME);
            fw.write(data);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
