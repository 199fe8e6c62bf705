/*
 * Extracts every file entry of a zip archive into one flat folder. It then deletes the archive and
 * any top-level file in that folder whose name starts with a dot. unzip walks the entries in order
 * and, for each file, hands the open ZipInputStream to writeStreamToFile. That copy covers only
 * the current entry, because the stream reports end of data at the entry boundary.
 */
package com.obnevex.vizmato_framework.resources;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private void writeStreamToFile( ZipInputStream inputStream, String filePath ) throws IOException {
        BufferedOutputStream fileOutputStream = new BufferedOutputStream( new FileOutputStream( filePath ) );
        byte[] buffer = new byte[ 4 * 1024 ];
        int bytesRead;

        // read returns -1 at the end of the current entry, and the caller's closeEntry then moves
        // to the next one.
        while( (bytesRead = inputStream.read( buffer )) != -1 ) {
            fileOutputStream.write( buffer, 0, bytesRead );
        }
        fileOutputStream.close();
    }

    public void unzip( String zip, String path ) throws IOException {
        File dir = new File( path );
        // mkdir creates only the last folder. If its parent is missing, FileOutputStream later
        // throws an IOException.
        if( !dir.exists() ) dir.mkdir();

        ZipInputStream zin = new ZipInputStream( new FileInputStream( new File( zip ) ) );

        ZipEntry ze;

        while( (ze = zin.getNextEntry()) != null ) {
            if( !ze.isDirectory() ) {
                String filePath;
                // Entries are flattened: "fx/glow.png" is written as path + "/glow.png". Two
                // entries with the same base name leave only the later one, because
                // FileOutputStream truncates the file.
                if( (ze.getName() ).lastIndexOf( File.separator ) > -1 )
                    filePath = path + (ze.getName()).substring( ze.getName().lastIndexOf( File.separator ) );
                else
                    filePath = path + File.separator + (ze.getName());

                File file = new File( filePath );
                //noinspection ResultOfMethodCallIgnored
                file.createNewFile();
                writeStreamToFile( zin, filePath );
            }
            zin.closeEntry();
        }
        zin.close();
        File zipFile = new File( zip );
        //noinspection ResultOfMethodCallIgnored
        zipFile.delete();

        File[] list = new File(path).listFiles();
        if(list != null){
            for(File file : list){
                if(file.getName().startsWith(".")) {
                    //noinspection ResultOfMethodCallIgnored
                    file.delete();
                }
            }
        }
    }
}
