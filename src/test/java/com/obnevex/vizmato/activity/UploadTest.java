package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.YouTubeExplorer.UploadService;
import com.obnevex.vizmato.YouTubeExplorer.YoutubeUploadFields;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 13: the upload title screen, opened for a library video as the explore library opens it,
 * sends the video with the typed title to the upload service.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Test
    public void uploadSendsTheVideoWithItsTitle() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Uri video = Uri.parse("content://media/external/video/media/7");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DZPopularUploadTitleActivity.class);
        intent.putExtra(YoutubeUploadFields.DURATION_KEY, 12);
        intent.setData(video);
        Activity screen = Robolectric.buildActivity(DZPopularUploadTitleActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.title_popular)).setText("Beach day");
        screen.findViewById(R.id.uploadButton).performClick();

        Intent upload = shadowOf(screen).getNextStartedService();
        while (upload != null && upload.getComponent() == null) upload = shadowOf(screen).getNextStartedService();
        assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
        assertEquals(video, upload.getData());
        assertEquals("Beach day", upload.getStringExtra(YoutubeUploadFields.TITLE_KEY));
        assertEquals(12, upload.getIntExtra("key_video_duration", 0));
        assertEquals("Check out my latest creation on Vizmato", upload.getStringExtra(YoutubeUploadFields.DESCRIPTION_KEY));
    }

    @Test
    public void withoutAccountsPermissionNothingIsUploaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DZPopularUploadTitleActivity.class);
        intent.setData(Uri.parse("content://media/external/video/media/7"));
        Activity screen = Robolectric.buildActivity(DZPopularUploadTitleActivity.class, intent).setup().get();

        screen.findViewById(R.id.uploadButton).performClick();

        for (Intent started; (started = shadowOf(screen).getNextStartedService()) != null; ) {
            assertNotEquals(UploadService.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        assertFalse(screen.isFinishing());
    }
}
