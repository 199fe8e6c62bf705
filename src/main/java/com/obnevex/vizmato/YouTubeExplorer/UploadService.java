/*
 * Uploads one video per intent to YouTube on the IntentService worker thread, then waits for
 * YouTube to finish processing it. onHandleIntent reads the file Uri, account, title, description,
 * tag ids and user details from the intent. It sets up the credential, the ResumableUpload and the
 * YouTube client, then hands off to tryUploadAndShowSelectableNotification. That method retries
 * tryUpload until it gets a video id or runs out of attempts, and on success polls
 * checkIfProcessed through tryShowSelectableNotification. Progress, errors and completion all go
 * through mResumableUpload, which onHandleIntent sets, along with title and description, before
 * any helper runs.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.youtube.YouTube;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Background service that uploads the video for the currently authorized account.
 */
public class UploadService extends IntentService {
    // Upload attempts to be made before reporting a timeout error
    private static final int MAX_RETRY = 3;
    private static final int UPLOAD_REATTEMPT_DELAY_SEC = 5;

    private static final String TAG = "UploadService";
    private static final boolean VERBOSE = false;
    /**
     * timeoutExpired multiplies this by 1000 and compares it with the wall-clock milliseconds
     * elapsed since polling began.
     */
    private static final int PROCESSING_TIMEOUT_SEC = 1200; //20 minutes
    /**
     * This value goes straight to sleepFor, which takes milliseconds, so each wait between
     * processing checks is 10000 ms.
     */
    private static final int PROCESSING_POLL_INTERVAL_SEC = 10000; //10 sec

    // This is an instance of the HTTP transport. It is thread-safe, so we can reuse instances.
    private final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    private final JsonFactory jsonFactory = new GsonFactory();

    /**
     * Counts failed tryUpload calls; the retry loop compares it with MAX_RETRY and then increments
     * it.
     */
    private int mUploadAttemptCount;
    private ResumableUpload mResumableUpload;
    private String title;
    private String description;

    public UploadService() {
        super("YTUploadService");
    }


    @Override
    public void onHandleIntent(Intent intent) {
        android.net.Uri fileUri = intent.getData();
        String accountKey = intent.getStringExtra("AccountKey");
        GoogleAccountCredential credential =
                GoogleAccountCredential.usingOAuth2(getApplicationContext(), Lists.newArrayList(Auth.SCOPES));
        credential.setSelectedAccountName(accountKey);
        credential.setBackOff(new ExponentialBackOff());

        title = intent.getStringExtra(YoutubeUploadFields.TITLE_KEY);

        // Stays null when the intent has no key_tags extra, and then both tag lists stay null as
        // well.
        int[] tagsIds = null;
        if (intent.hasExtra("key_tags")) {
            tagsIds = intent.getIntArrayExtra("key_tags");
        }

        description = intent.getStringExtra(YoutubeUploadFields.DESCRIPTION_KEY);

        mResumableUpload = new ResumableUpload();
        mResumableUpload.setUserData(
                intent.getStringExtra("key_author_name"),
                intent.getStringExtra("key_author_photo_url"),
                intent.getStringExtra("key_date_created"),
                intent.getStringExtra("key_description"),
                intent.getStringExtra("key_title"),
                intent.getStringExtra("key_viz_user_id"),
                intent.getIntExtra("key_video_duration", 1));

        String applicationName = getResources().getString(2131886145);

        YouTube youtube =
                new YouTube.Builder(transport, jsonFactory, credential).setApplicationName(applicationName).build();

        try {

            tryUploadAndShowSelectableNotification(fileUri, youtube, tagsIds);

        } catch (final InterruptedException iex) {

        } catch (final IOException e) {

        }

        // Reached after success, after the timeout report, and after an IOException or
        // InterruptedException is swallowed above.
        mResumableUpload.sendCompletion();
    }

    /**
     * Tag ids become names through the shared tag map. For ids {3, 7}, tagsId is [3, 7] and tags
     * is [name of 3, name of 7, "Vizmato"], and an id absent from the map adds null. With no map,
     * an empty map or no ids, both lists stay null.
     */
    private void tryUploadAndShowSelectableNotification(Uri fileUri, YouTube youtube, int[] tagsIds) throws IOException, InterruptedException {
        ArrayList<String> tags = null;
        ArrayList<Integer> tagsId = null;
        SparseArray<String> tagMap = TagDownloader.getTagMap();
        if (tagMap != null && tagMap.size() > 0 && tagsIds != null) {
            tags = new ArrayList<>(tagsIds.length);
            tagsId = new ArrayList<>(tagsIds.length);
            for (int id : tagsIds) {
                tagsId.add(id);
                tags.add(tagMap.get(id));
            }
            tags.add("Vizmato");
        }

        while (true) {
            String videoId = tryUpload(fileUri, youtube, tags);
            if (videoId != null) {

                mResumableUpload.sendUploadingProgress(100);
                tryShowSelectableNotification(videoId, youtube, tagsId);

                mResumableUpload.sendCompletion();
                return;
            } else if (mUploadAttemptCount++ >= MAX_RETRY) {
                mResumableUpload.reportError("timeout", true);
                return;
            } else {
                //again try after a small gap.
                if (VERBOSE) {
                    Log.i(TAG, "resumable upload failed.");
                }
                // Only 50 ms pass between attempts.
                sleepFor(50);
            }
        }
    }

    /**
     * Polls until checkIfProcessed reports true or PROCESSING_TIMEOUT_SEC has passed; a timeout
     * just ends the loop without reporting an error.
     */
    private void tryShowSelectableNotification(String videoId, YouTube youtube, List<Integer> tagsIds) throws IOException, InterruptedException {
        long start = System.currentTimeMillis();

        mResumableUpload.sendProcessingProgress(0);
        boolean processed = false;
        // While the video is still being processed, check in every POLL_INTERVAL_SEC.
        while (!processed) {
            if (VERBOSE) {
                Log.i(TAG, "checking if video is processed.");
            }
            processed = mResumableUpload.checkIfProcessed(this, videoId, youtube, tagsIds);
            if (VERBOSE) {
                Log.i(TAG, processed ? "...Yes, processed." : "...Not yet.");
            }

            // The check runs before each sleep, so a video that is already processed on the first
            // check returns with no wait.
            if (processed || timeoutExpired(start, PROCESSING_TIMEOUT_SEC)) {
                break;
            } else {
                sleepFor(PROCESSING_POLL_INTERVAL_SEC);
            }
        }
    }

    private static void sleepFor(int timeInMilliSec) throws InterruptedException {
        Thread.sleep(timeInMilliSec);
    }

    private static boolean timeoutExpired(long timeStarted, int timeoutInSec) {
        // This is int arithmetic: 1200 s gives 1,200,000 ms, far below the int limit.
        return System.currentTimeMillis() - timeStarted >= (timeoutInSec * 1000);
    }

    /**
     * Uploads user selected video to the currently authorized account's default channel.
     *
     * @return ID of the uploaded video, or null if the upload fails.
     */
    private String tryUpload(Uri fileUri, YouTube youtube, List<String> tagsList) {

        String videoId = null;
        InputStream inputStream = null;

        try {
            long fileSize = -1;
            try {
                // The size comes from the descriptor's stat size, and the bytes come from a
                // separate stream on the same Uri.
                fileSize = getContentResolver().openFileDescriptor(fileUri, "r").getStatSize();
                inputStream = getContentResolver().openInputStream(fileUri);

                // A missing title extra leaves title null, so this line throws
                // NullPointerException, and the catch below logs it.
                if (title.isEmpty()) {
                    title = "Vizmato Android";
                }

                videoId = mResumableUpload.upload(youtube, inputStream, fileSize, getApplicationContext(), title, description, tagsList);
            } catch (NullPointerException | IOException e) {
                // Any failure here leaves videoId null, which the retry loop treats as a failed
                // attempt.
                Log.e(getApplicationContext().toString(), e.getMessage());
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (NullPointerException | IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return videoId;
    }
}
