/*
 * Copies raw resources bundled with the app into database files on disk and reports where they
 * landed. A caller first fixes the two directories, either through the two-argument constructor or
 * through setup; with the no-argument constructor both fields stay null until setup runs.
 * extractDatabases then creates the database directory and, for each of eleven index pairs from
 * VZSlideshowDatabase's name and resource arrays, calls copyResource. That method skips files
 * already present and otherwise streams the resource to disk through convert.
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
 * ResourceExtractor takes resources from this application's /res/raw directory and
 * copies them to the file system, for code that expects to reference files from the
 * file system.
 *
 * A resource is only copied if its target file does not exist yet.
 */
public class ResourceExtractor {

    private static final boolean VERBOSE = false;
    private static final String TAG = "ResourceExtractor";

    /**
     * The directory where the resources for the databases are kept.
     */
    private String mDataBaseDirectory;
    /**
     * Media directory; setup gives it a trailing slash, the constructor keeps whatever string it
     * is given.
     */
    private String mSlideshowResourcesDir;

    public ResourceExtractor() {
    }

    private static void convert(Context aContext, File aTarget, int aResourceID)
            throws IOException {
        InputStream is = aContext.getResources().openRawResource(aResourceID);
        try {
            // A missing target directory makes this throw before anything is written, and the
            // input stream is still closed.
            OutputStream os = new FileOutputStream(aTarget);
            boolean copied = false;
            try {
                byte[] buffer = new byte[2048];
                int c;
                while ((c = is.read(buffer)) != -1) {
                    os.write(buffer, 0, c);
                }
                // Closing before setting copied means a failing close also counts as a failed copy
                // and removes the file.
                os.close();
                copied = true;
            } finally {
                if (!copied) {
                    try {
                        os.close();
                    } catch (IOException ignored) {
                    }
                    // Deleting a partial file matters because copyResource treats any existing
                    // file as complete and would never copy it again.
                    aTarget.delete();
                }
            }
        } finally {
            is.close();
        }
    }

    /**
     * Does a simple copy from resource to an output file (if needed) that it returns
     * the location of
     * @param aFileName - Name of the file in the database directory to copy the resource to
     * @param aID - Raw resource id
     * @return the absolute path of the target file
     */
    private String copyResource(Context aContext, String aFileName, int aID)
            throws IOException {
        File target = new File(mDataBaseDirectory,aFileName);
        // An existing file is returned as-is, so a changed resource is not copied over an older
        // file.
        if(target.exists()) return target.getAbsolutePath();
        convert(aContext, target, aID);
        return target.getAbsolutePath();
    }

    public VZSlideshowDatabase extractDatabases(Context aContext) throws IOException {
        File dir = new File(mDataBaseDirectory);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        VZSlideshowDatabase results = new VZSlideshowDatabase();
        // Adds a trailing slash so callers can append a file name directly.
        results.mDatabaseLocation = mDataBaseDirectory + "/";
        // Index i of DATABASE_NAMES must match index i of DATABASE_RESOURCES; a failing copy
        // throws and leaves the later files uncopied.
        results.mSlideShowDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[0],
                VZSlideshowDatabase.DATABASE_RESOURCES[0]);
        results.mHappyFactsDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[1],
                VZSlideshowDatabase.DATABASE_RESOURCES[1]);
        results.mHappyPlotRulesDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[2],
                VZSlideshowDatabase.DATABASE_RESOURCES[2]);
        results.mClassicFactsDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[3],
                VZSlideshowDatabase.DATABASE_RESOURCES[3]);
        results.mClassicPlotRulesDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[4],
                VZSlideshowDatabase.DATABASE_RESOURCES[4]);
        results.mRomanceFactsDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[5],
                VZSlideshowDatabase.DATABASE_RESOURCES[5]);
        results.mRomancePlotRulesDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[6],
                VZSlideshowDatabase.DATABASE_RESOURCES[6]);
        results.mPartyFactsDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[7],
                VZSlideshowDatabase.DATABASE_RESOURCES[7]);
        results.mPartyPlotRulesDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[8],
                VZSlideshowDatabase.DATABASE_RESOURCES[8]);
        results.mHolidayFactsDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[9],
                VZSlideshowDatabase.DATABASE_RESOURCES[9]);
        results.mHolidayPlotRulesDB = copyResource(aContext,VZSlideshowDatabase.DATABASE_NAMES[10],
                VZSlideshowDatabase.DATABASE_RESOURCES[10]);
        return results;
    }

    public String getDataBaseDirectory() {
        return mDataBaseDirectory;
    }

    public String getSlideshowResourcesDir() {
        return mSlideshowResourcesDir;
    }

    public void setup(Context aContext, String mediaLibPath) {
        ContextWrapper localWrapper = new ContextWrapper(aContext);
        // The database path for "slideshow" is used as a directory, not as a single database file.
        mDataBaseDirectory = localWrapper
                .getDatabasePath("slideshow").getPath();
        mSlideshowResourcesDir = mediaLibPath + "/.slideshowMedia/";
        File slideshowResources = new File (mSlideshowResourcesDir);
        if(!slideshowResources.exists()){
            // mkdir creates only the last level, so mediaLibPath must already exist; its result is
            // ignored.
            slideshowResources.mkdir();
        }
    }

    public ResourceExtractor(String aDatabaseDir, String aSlideshowResourceLocation) {
        mDataBaseDirectory = aDatabaseDir;
        mSlideshowResourcesDir = aSlideshowResourceLocation;
    }
}
