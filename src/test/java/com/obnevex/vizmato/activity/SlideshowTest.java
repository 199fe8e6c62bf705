package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescription;
import com.obnevex.cinema.mediaDescriptor.VZMediaDescriptorBuilder;
import com.obnevex.cinema.mediaDescriptor.VZSlideshowMediaInfo;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6: the slideshow. Its photo screen, opened as home opens it, re-checks the pro trial through
 * the native licence library (absent here): that check stays in force. Behind it, each photo the
 * screen picks or drops goes to the movie maker's media builder, which makes the media list the
 * slideshow engine is given.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File photo(String name, int width, int height) throws IOException {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    @Test
    public void photosPickedAndDroppedGiveTheEngineItsMediaList() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent fromHome = new Intent(app, DZSlideshowActivity.class)
                .putExtra("parent_context", "main_screen")
                .putExtra("key_show_recommended_tab", false)
                .putExtra("key_show_library", true)
                .putExtra("is_slideshow", true)
                .putExtra("outro_logo", false)
                .putExtra("save_selections", true);
        try {
            Robolectric.buildActivity(DZSlideshowActivity.class, fromHome).setup();
            fail("the licence library is absent here: the trial check must not pass");
        } catch (LinkageError expected) {
            // the trial re-check reaches the native licence library
        }

        VZMediaDescriptorBuilder builder = VZMediaDescriptorBuilder.getInstance();
        String thumbs = folder.newFolder("thumbs").getPath() + "/";
        builder.setThumbnailDirectory(thumbs);
        String[] picked = {
                photo("a.png", 640, 480).getPath(), photo("b.png", 300, 500).getPath(), photo("c.png", 200, 200).getPath()};
        VZMediaDescriptorBuilder.MediaItem dropped = null;
        for (int i = 0; i < picked.length; i++) {
            VZMediaDescriptorBuilder.MediaItem item =
                    VZMediaDescriptorBuilder.createMediaItem(picked[i], VZMediaDescriptorBuilder.MediaType.PHOTO, 10 + i);
            builder.addMediaItem(item);
            if (i == 1) dropped = item;
        }
        // the builder describes each photo on its own thread while the user goes on picking
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (builder.getMediaInfo().getProcessedMedia().size() < picked.length && System.nanoTime() < deadline) {
            Thread.yield();
        }
        builder.removeMediaItem(dropped);

        VZSlideshowMediaInfo media = builder.getMediaDescription();
        assertEquals(2, media.getPhotoCount());
        assertEquals(0, media.getVideoCount());
        VZMediaDescription first = media.getProcessedMedia().get(0);
        VZMediaDescription last = media.getProcessedMedia().get(1);
        assertEquals(picked[0], first.identifier);
        assertEquals(picked[2], last.identifier);
        assertEquals(VZMediaDescription.MEDIA_TYPE_IMAGE, first.mMediaType);
        assertEquals(10, first.mMediaId);
        assertEquals(640, first.mWidth);
        assertEquals(480, first.mHeight);
        assertTrue(first.mPreviewLocation.startsWith(thumbs));
        assertTrue(new File(first.mPreviewLocation).length() > 0);
    }
}
