/*
 * Checks the upload paths. The title screen, opened with a video's content URI, starts
 * UploadService with that URI, the typed title, the duration and a fixed description, but only
 * once GET_ACCOUNTS is granted. Running the service then fails every attempt, and the screen
 * finishes cancelled after a toast for each failure. A video shared from the player goes through a
 * chooser to the app's own share screen, which shows a login-failed alert. ScannerWithRows
 * replaces the media scanner for the share test only.
 */
package com.obnevex.vizmato.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import com.obnevex.vizmato.MediaRows;
import com.obnevex.vizmato.R;
import com.obnevex.vizmato.YouTubeExplorer.UploadService;
import com.obnevex.vizmato.YouTubeExplorer.YoutubeUploadFields;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The upload title screen, opened for a library video as the explore library opens it,
 * sends the video with the typed title to the upload service, which uploads it to YouTube; a video
 * shared from the player reaches the share screen, which signs in before the upload.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** The device's media scanner: a scanned file is reported with its media row. */
    @Implements(MediaScannerConnection.class)
    public static class ScannerWithRows {
        /**
         * Replaces the static scanFile; it calls back at once on the same thread with the first
         * path and the content URI that PreviewActivity.getContentUri gives for it, and ignores
         * the MIME types.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            // Only paths[0] is reported, so callers must pass at least one path.
            callback.onScanCompleted(paths[0], PreviewActivity.getContentUri(context, paths[0]));
        }
    }

    @Test
    public void uploadSendsTheVideoWithItsTitle() throws Exception {
        MediaRows.install();
        MediaRows.video("DCIM", "beach.mp4");
        // Granted because, as the second test shows, no upload starts without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // The URI given as the Intent's data, expected unchanged on the service Intent.
        Uri video = Uri.parse("content://media/external/video/media/1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DZPopularUploadTitleActivity.class);
        // The duration is forwarded to the service under "key_video_duration".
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
        // The description is a fixed text, since the test never types one.
        assertEquals("Check out my latest creation on Vizmato", upload.getStringExtra(YoutubeUploadFields.DESCRIPTION_KEY));

        // The service uploads past the app name to the YouTube API, which fails each of its four
        // attempts here (no account service); the screen reports each failure, then the time-out.
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // The latest toast is the upload-failed text.
        assertEquals(screen.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(5, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutAccountsPermissionNothingIsUploaded() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DZPopularUploadTitleActivity.class);
        intent.setData(Uri.parse("content://media/external/video/media/7"));
        Activity screen = Robolectric.buildActivity(DZPopularUploadTitleActivity.class, intent).setup().get();

        screen.findViewById(R.id.uploadButton).performClick();

        // Drains every started service and checks that none is UploadService; a service with no
        // component counts as null.
        for (Intent started; (started = shadowOf(screen).getNextStartedService()) != null; ) {
            assertNotEquals(UploadService.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
        // Without the permission, the screen stays open.
        assertFalse(screen.isFinishing());
    }

    @Test
    @Config(shadows = ScannerWithRows.class)
    public void sharedVideoReachesTheShareScreen() throws Exception {
        MediaRows.install();
        File movie = MediaRows.video("Vizmato", "My Movie.mp4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        Intent play = new Intent(RuntimeEnvironment.getApplication(), DZVideoPlayerActivity.class);
        play.putExtra("media_path", movie.getPath());
        Activity player = Robolectric.buildActivity(DZVideoPlayerActivity.class, play).setup().get();

        player.findViewById(R.id.gallery_share).performClick();

        // The share button starts a chooser, and its EXTRA_INTENT holds the actual share Intent.
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // With flags 0, resolveActivity returns the best match, which must be the app's own
        // ExploreShareActivity.
        ResolveInfo target = player.getPackageManager().resolveActivity(share, 0);
        assertEquals(ExploreShareActivity.class.getName(), target.activityInfo.name);

        // Making the Intent explicit lets buildActivity start exactly the resolved screen.
        share.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Activity shareScreen = Robolectric.buildActivity(ExploreShareActivity.class, share).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // No account can sign in here, so the share screen shows the login-failed alert.
        assertEquals(shareScreen.getString(R.string.alert_alert_login_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
