/*
 * Extracts a zip archive into one flat target directory, writing each file entry under its last
 * path segment only. unzip walks the entries in order and hands the stream, positioned at each
 * file entry, to extractFile, which copies until that entry ends. After a complete run the archive
 * itself and any top-level dot-named files in the target are deleted. On failure the stream is
 * closed, the error is rethrown as an IOException and the archive is kept.
 */
package com.obnevex.vizmato_framework.resources;

import android.os.Build;

import dalvik.system.ZipPathValidator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class VZUnzipFile {

    private static final String TAG = VZUnzipFile.class.getSimpleName();

    /**
     * Copies only the current entry, because ZipInputStream.read returns -1 at the end of each
     * entry rather than at the end of the archive; an existing file is overwritten.
     */
    private void extractFile(ZipInputStream zipin, String filename) throws IOException {
        OutputStream outputStream = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            outputStream = new BufferedOutputStream(Files.newOutputStream(Paths.get(filename)));
        } else {
            outputStream = new BufferedOutputStream(new FileOutputStream(filename));
        }
        byte[] buffer = new byte[4096];
        int readBytes = -1;
        while ((readBytes = zipin.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readBytes);
        }
        outputStream.close();
    }

    public void unzip(String _zipFile, String _targetLocation) throws IOException {


        // On API 34 and later, clearCallback removes the platform's default check of entry names,
        // so names are read as they stand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ZipPathValidator.clearCallback();
        }// Android 34 onwards

        File destDir = new File(_targetLocation);
        if (!destDir.exists()) {
            // mkdir creates only the last level, so the target's parent must already exist.
            destDir.mkdir();
        }

        File inputFile = new File(_zipFile);

        ZipInputStream zipinputstream = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            zipinputstream = new ZipInputStream(Files.newInputStream(inputFile.toPath()));
        } else {
            zipinputstream = new ZipInputStream(new FileInputStream(inputFile));
        }
        try {
            ZipEntry zentry = zipinputstream.getNextEntry();

            // Iterate zip entries, to extract file content to destination directories
            while (zentry != null) {
                String entryName = zentry.getName();
                // keep only the last path segment of the entry name
                if (entryName.lastIndexOf(File.separator) > -1) {
                    // Example: "assets/img/a.png" becomes "/a.png" and "a.png" also becomes
                    // "/a.png", so both land directly in the target; entries that share a last
                    // segment overwrite each other.
                    entryName = entryName.substring(entryName.lastIndexOf(File.separator));
                } else {
                    entryName = File.separator + entryName;
                }

                String fileName = _targetLocation + entryName;
                // Directory entries produce nothing, since the flattened layout has no use for
                // them.
                if (!zentry.isDirectory()) {
                    // Create parent directory if missed out
                    File outFile = new File(fileName);
                    File parentDir = outFile.getParentFile();
                    if (!parentDir.exists())
                        parentDir.mkdirs();

                    // create file
                    outFile = new File(fileName);
                    outFile.createNewFile();

                    /** extracting file content **/
                    extractFile(zipinputstream, fileName);
                }
                zipinputstream.closeEntry();
                zentry = zipinputstream.getNextEntry();
            }
        }catch (Exception e){
            // extraction stops at the first failing entry
            zipinputstream.close();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        // The archive is closed and deleted once every entry has been extracted.
        zipinputstream.close();
        File f2del = new File(_zipFile);
        f2del.delete();
        File[] fls = new File(_targetLocation).listFiles();
        if (fls != null) {
            for (int i = 0; i < fls.length; i++) {
                // Only the target's direct children are checked.
                if (fls[i].getName().startsWith(".")) {
                    fls[i].delete();
                }
            }
        }
    }
}
