/*
 * Runs SlideshowExtractor against a temporary folder to check where it puts its media and database
 * directories and how createDatabase copies the raw database resources. A file already present
 * under one of the database names is left untouched. Every other file must match its resource byte
 * for byte.
 */
package com.obnevex.cinema.resourceextractor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.obnevex.cinema.R;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The slideshow databases the movie maker hands the engine, copied out of res/raw. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowDatabaseTest {
    /**
     * TemporaryFolder makes a fresh directory before each test and deletes it afterwards, so no
     * copy outlives the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Reads a raw resource fully into memory in 4096-byte chunks, giving the bytes each copy is
     * compared with; try-with-resources closes the stream.
     */
    private static byte[] raw(Context context, int id) throws IOException {
        try (InputStream in = context.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void everyDatabaseIsCopiedOnceAndAnExistingCopyIsKept() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        SlideshowExtractor extractor = new SlideshowExtractor();
        extractor.initPaths(context, folder.getRoot().getPath());
        // The media directory is the root path plus a hidden folder, ends with a slash, and has
        // already been created by initPaths.
        assertEquals(folder.getRoot().getPath() + "/.slideshowMedia/", extractor.getMediaDirectory());
        assertTrue(new File(extractor.getMediaDirectory()).isDirectory());

        File dbFolder = new File(extractor.getDatabasePath());
        // mkdirs returns true only if it created the folder, so initPaths has not yet made the
        // database folder.
        assertTrue(dbFolder.mkdirs());
        File kept = new File(dbFolder, "party_facts.db");
        // A file with different content is placed under one database name before extraction, to
        // see whether it gets overwritten.
        Files.write(kept.toPath(), "earlier copy".getBytes(StandardCharsets.UTF_8));

        VZSlideshowDatabase db = extractor.createDatabase(context);
        // The location string ends with a slash, while each database path is the absolute path of
        // its file.
        assertEquals(extractor.getDatabasePath() + "/", db.mDatabaseLocation);
        assertEquals(new File(dbFolder, "vizmato_slideshow.db").getAbsolutePath(), db.mSlideShowDB);
        assertEquals(new File(dbFolder, "basic_facts.db").getAbsolutePath(), db.mClassicFactsDB);
        assertEquals(kept.getAbsolutePath(), db.mPartyFactsDB);
        // DATABASE_NAMES and DATABASE_RESOURCES are paired by index: file i must hold exactly the
        // bytes of resource i.
        for (int i = 0; i < VZSlideshowDatabase.DATABASE_NAMES.length; i++) {
            File copy = new File(dbFolder, VZSlideshowDatabase.DATABASE_NAMES[i]);
            if (copy.equals(kept)) continue;
            assertArrayEquals(VZSlideshowDatabase.DATABASE_NAMES[i],
                    raw(context, VZSlideshowDatabase.DATABASE_RESOURCES[i]), Files.readAllBytes(copy.toPath()));
        }
        // The earlier file still holds its own text, so an existing copy is not replaced.
        assertEquals("earlier copy", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
    }
}
