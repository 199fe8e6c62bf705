/*
 * Copies the slideshow database files bundled as raw resources into the app's database area and
 * records their paths in a VZSlideshowDatabase. initPaths must run first, because it sets
 * databasePath from the context and creates a hidden media folder under the given path.
 * createDatabase then builds on databasePath. Each file is copied only when it is absent, so later
 * runs reuse the files already on disk.
 */
package com.obnevex.cinema.resourceextractor;

import android.content.Context;
import android.content.ContextWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Class extracts slideshow resources locally
 */
public class SlideshowExtractor
{
    /**
     * Both paths stay null until initPaths sets them.
     */
    private String databasePath, mediaDirectory;

    /**
     * mkdirs also creates any missing parent folders. Each of the eleven files is then resolved by
     * index, and index i of DATABASE_NAMES pairs with index i of DATABASE_RESOURCES; for example,
     * index 3 is basic_facts.db from R.raw.basic_facts, stored in mClassicFactsDB.
     */
    public VZSlideshowDatabase createDatabase(Context context) throws IOException {
        File dbFolder = new File(databasePath);
        if(!dbFolder.exists()) {
            dbFolder.mkdirs();
        }

        VZSlideshowDatabase db = new VZSlideshowDatabase();
        // The trailing slash lets callers append a file name directly.
        db.mDatabaseLocation = databasePath + "/";

        db.mSlideShowDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[0], VZSlideshowDatabase.DATABASE_RESOURCES[0]);

        db.mHappyFactsDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[1], VZSlideshowDatabase.DATABASE_RESOURCES[1]);
        db.mHappyPlotRulesDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[2], VZSlideshowDatabase.DATABASE_RESOURCES[2]);

        db.mClassicFactsDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[3], VZSlideshowDatabase.DATABASE_RESOURCES[3]);
        db.mClassicPlotRulesDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[4], VZSlideshowDatabase.DATABASE_RESOURCES[4]);

        db.mRomanceFactsDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[5], VZSlideshowDatabase.DATABASE_RESOURCES[5]);
        db.mRomancePlotRulesDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[6], VZSlideshowDatabase.DATABASE_RESOURCES[6]);

        db.mPartyFactsDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[7], VZSlideshowDatabase.DATABASE_RESOURCES[7]);
        db.mPartyPlotRulesDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[8], VZSlideshowDatabase.DATABASE_RESOURCES[8]);

        db.mHolidayFactsDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[9], VZSlideshowDatabase.DATABASE_RESOURCES[9]);
        db.mHolidayPlotRulesDB = copyResourceIfAbsent(context, VZSlideshowDatabase.DATABASE_NAMES[10], VZSlideshowDatabase.DATABASE_RESOURCES[10]);

        return db;
    }

    /**
     * An existing file is kept as it is even if the bundled resource differs, so a changed
     * resource reaches the device only after the old file is removed. Both branches return the
     * absolute path.
     */
    private String copyResourceIfAbsent(Context context, String resourceName, int resourceId) throws IOException {
        File fp = new File(databasePath, resourceName);
        if(fp.exists()) {
            return fp.getAbsolutePath();
        }
        else {
            copyRawResource(context, fp, resourceId);
            return fp.getAbsolutePath();
        }
    }

    /**
     * Streams the resource in 2048-byte chunks and writes only the count read each time; a
     * 5000-byte resource goes out as 2048, 2048 and 904 bytes.
     */
    private static void copyRawResource(Context context, File fp, int resourceId) throws IOException {
        InputStream in = context.getResources().openRawResource(resourceId);
        OutputStream out = new FileOutputStream(fp);

        byte[] buff = new byte[2048];
        int read;
        while (true) {
            read = in.read(buff);
            if(read == -1) break;
            out.write(buff, 0, read);
        }
        out.close();
    }

    public String getDatabasePath() {
        return databasePath;
    }

    public String getMediaDirectory() {
        return mediaDirectory;
    }

    public void initPaths(Context context, String path) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // The path returned for the name "slideshow" is used here as a folder holding several
        // files, not as one database file.
        File directory = contextWrapper.getDatabasePath("slideshow");
        databasePath = directory.getPath();

        // The leading dot hides the folder in many file listings. mkdir creates only this last
        // level, so the given path must already exist.
        mediaDirectory = path + "/.slideshowMedia/";
        File mediaDir = new File(mediaDirectory);
        if(!mediaDir.exists()) {
            mediaDir.mkdir();
        }
    }
}
