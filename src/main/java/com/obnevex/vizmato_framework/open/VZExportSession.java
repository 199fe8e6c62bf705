/*
 * Exports to an output file path. The callback is given per export, can be cancelled, progress is
 * queried as an int, and start, finish and cancel are reported.
 */
package com.obnevex.vizmato_framework.open;

public interface VZExportSession {
    void startExportToUrl(String outputFilePath, VZExportSessionCallback callback);
    void cancelExport();
    int progress();

    interface VZExportSessionCallback{
        void startedExport();
        void finishedExport();
        void cancelledExport();
    }
}
