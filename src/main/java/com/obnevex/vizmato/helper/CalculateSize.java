/*
 * Keeps one process-wide running byte total in a static field: add and subtract adjust it,
 * getTotalSize reads it and reset sets it back to zero.
 */
package com.obnevex.vizmato.helper;

public class CalculateSize {
    private final static boolean VERBOSE = false;

    private static long totalSize = 0;

    public static void add(long size) {

        totalSize += size;

    }

    public static void subtract(long size) {

        totalSize -= size;

    }

    public static long getTotalSize() {
        return totalSize;
    }

    public static void reset() {
        totalSize = 0;
    }
}
