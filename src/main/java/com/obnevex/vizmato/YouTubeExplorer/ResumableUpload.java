/*
 * Uploads a video stream to YouTube as a resumable insert and relays each upload state change to
 * one static listener. It then lets the caller poll the video's processing status, and once
 * YouTube reports success it posts the video's metadata as JSON to a feed server. upload stores
 * the ID YouTube returns in mVideoId, and checkIfProcessed builds the posted JSON from mVideoId
 * and the fields given to setUserData. So setUserData and a successful upload must come before the
 * check that succeeds. Auth errors the user can resolve are passed on as a local broadcast that
 * carries the recovery intent.
 */
package com.obnevex.vizmato.YouTubeExplorer;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.InputStreamContent;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoProcessingDetailsProcessingProgress;
import com.google.api.services.youtube.model.VideoSnippet;
import com.google.api.services.youtube.model.VideoStatus;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to handle YouTube upload. The video is uploaded from an <code>InputStream</code>.
 * YouTubeUploadListener interface is provided to notify interested parties of this class of
 * upload results.
 */
public class ResumableUpload {
  /**
   * When true, the debug, info and verbose logs below are written; error logs are written either
   * way.
   */
  private final static boolean VERBOSE= true;
  private static final String TAG= "ResumableUpload";
  /**
   * Lets the anonymous progress listener in upload log under the same tag.
   */
  static String getTag() {return TAG;}
  private static final String VIDEO_FILE_FORMAT = "video/*";
  private static final String ATTRIBUTE_PRIVACY = "public";
  private static final String ATTRIBUTE_OS = "Android";
  /**
   * Compared with the processing status that YouTube reports in checkIfProcessed.
   */
  private static final String SUCCEEDED= "succeeded";
  public static final String KEY_TITLE= "key_title";
  public static final String KEY_DESCRIPTION= "key_description";
  public static final String KEY_VIZ_USER_ID = "key_viz_user_id";
  public static final String KEY_AUTHOR_PHOTO_URL = "key_author_photo_url";
  public static final String KEY_AUTHOR_NAME = "key_author_name";
  public static final String KEY_DATE_CREATED = "key_date_created";
  public static final String KEY_VIDEO_DURATION = "key_video_duration";
  public static final String KEY_TAGS = "key_tags";
  /**
   * Shared by every instance because it is static. Each callback site checks it for null first, so
   * with no listener set, events are simply dropped.
   */
  private static YouTubeUploadListener sYouTubeUploadListener;
  /**
   * Set only when videoInsert.execute returns. If an upload fails, this stays null or keeps the ID
   * from an earlier upload on the same instance.
   */
  private String mVideoId;
  private String mTitle;
  private int mVideoDuration;
  private String mDescription;
  private String mVizUserId;
  private String mAuthorPhotoURL;
  private String mAuthorName;
  private String mDateCreated;
  static YouTubeUploadListener getUploadListener() {
    return sYouTubeUploadListener;
  }

  /**
   * Wraps the recovery intent from the auth exception in a local broadcast. A receiver registered
   * for this action has to pull the intent out and start it to show the consent screen.
   */
  private void requestAuth(Context context, UserRecoverableAuthIOException userRecoverableException) {
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
    Intent intent = userRecoverableException.getIntent();
    // The same string is the broadcast action and the extra key under which the recovery intent is
    // stored.
    String ACTION_AUTH = "com.obnevex.vizmato";
    Intent broadcast = new Intent(ACTION_AUTH);
    broadcast.putExtra(ACTION_AUTH, intent);
    broadcastManager.sendBroadcast(broadcast);
    if(VERBOSE)Log.d(TAG, String.format("Sent broadcast %s", ACTION_AUTH));
  }

  public static void setYouTubeUploadListener(YouTubeUploadListener youTubeUploadListener) {
    sYouTubeUploadListener = youTubeUploadListener;
  }

  /**
   * Checks if the video has been processed on YouTube. Once processing has succeeded, the
   * video info is posted to the feed server.
   *
   * @param youtube YouTube instance
   * @param videoId ID of the video uploaded to YouTube
   * @param tags Tag ids to post with the video info, may be null
   * @return True if video has been processed successfully, false otherwise
   * @throws IOException Thrown by the upload listener callbacks
   */
  boolean checkIfProcessed(Context context, String videoId, YouTube youtube, List<Integer> tags) throws IOException {
    String thumbnailURL, sourceUserChannel;
    List<Video> searchResults;
    try {
      // Both parts are requested: processingDetails gives the status and progress, and snippet
      // gives the thumbnail and channel ID used in the posted JSON.
      YouTube.Videos.List list= youtube.videos().list("processingDetails," + "snippet");
      list.setId(videoId);
      searchResults= list.execute().getItems();
    } catch (IOException e) {
      Log.e(TAG, "Error fetching video metadata", e);
      // On a fetch failure the listener gets -100, the same value used when progress is unknown.
      if (sYouTubeUploadListener != null) {
        sYouTubeUploadListener.onProcessingProgress(-100);
      }
      return false;
    }
    // Asking by one ID should return exactly one item; an empty list means the video was not
    // found.
    if (searchResults.size() != 1) {
      Log.e(TAG, String.format("Can't find video with ID [%s]", videoId));
      if (sYouTubeUploadListener != null) {
        sYouTubeUploadListener.onProcessingProgress(-100);
      }
      return false;
    }
    Video video= searchResults.get(0);
    String videoStatus = video.getProcessingDetails().getProcessingStatus();
    VideoProcessingDetailsProcessingProgress processingProgress = video.getProcessingDetails()
            .getProcessingProgress();
    // Stays -100 when YouTube sends no processing progress, so the listener always gets a value on
    // this path.
    int progress = -100;
    if (processingProgress!= null) {
      // Multiplying before dividing keeps integer division from cutting the result to 0. For
      // example, 3 of 8 parts gives 300 / 8 = 37.
      progress = processingProgress.getPartsProcessed().intValue() * 100
              / processingProgress.getPartsTotal().intValue();
      if(VERBOSE)Log.i(TAG, "checkIfProcessed:progress "+ progress);
    }
    if (sYouTubeUploadListener != null) {
      sYouTubeUploadListener.onProcessingProgress(progress);
    }
    if(VERBOSE)Log.v(TAG, String.format("Processing status of [%s] is [%s]", videoId, videoStatus));
    thumbnailURL = video.getSnippet().getThumbnails().getDefault().getUrl();
    sourceUserChannel = video.getSnippet().getChannelId();
    // Any status other than succeeded returns false without posting, so the caller is expected to
    // call again later.
    boolean succeeded= videoStatus.equals(SUCCEEDED);
    if (succeeded) {
      JSONObject json =new JSONObject();
      try {
        json.put("AuthorName", mAuthorName);
        json.put("AuthorPhotoURL", mAuthorPhotoURL);
        json.put("DateCreated", mDateCreated);
        json.put("Title", mTitle);
        json.put("Description", mDescription);
        json.put("OS", ATTRIBUTE_OS);
        json.put("VizUserId", mVizUserId);
        // The watch URL and Id come from mVideoId, which upload set, and not from the videoId
        // argument.
        json.put("SourceURL", "https://www.youtube.com/watch?v="+ mVideoId);
        json.put("Id", mVideoId);
        json.put("Duration", mVideoDuration);
        json.put("UserID", sourceUserChannel);
        json.put("ThumbnailURL", thumbnailURL);
        // Tags are added only when given; each Integer becomes a number in the JSON array.
        if(tags!= null)
          json.put("tags", new JSONArray(tags));
        HttpClient.postJsonData("https://android.feed.example/feed/postvideo.php", json.toString());
        if(VERBOSE)Log.d(TAG, "Upload video info: "+ json.toString());
      } catch (JSONException e) {
        // Only JSON building errors are caught here. If they happen, nothing is posted, but true
        // is still returned.
        e.printStackTrace();
      }
    }
    return succeeded;
  }
  /**
   * The listener gets the error first. When the error is user related, the listener is then
   * cleared, so it hears of no later events until setYouTubeUploadListener is called again.
   */
  void reportError(String error, boolean bUserRelated) {
    if (sYouTubeUploadListener != null) {
      sYouTubeUploadListener.onError(error);
    }
    if (bUserRelated) {
      sYouTubeUploadListener = null;
    }
  }
  void sendCompletion() {
    if (sYouTubeUploadListener != null) {
      sYouTubeUploadListener.onUploadComplete();
    }
  }
  void sendProcessingProgress(int progress) throws IOException {
    if (sYouTubeUploadListener != null) {
      sYouTubeUploadListener.onProcessingProgress(progress);
    }
  }

  void sendUploadingProgress(int progress) throws IOException {
    if (sYouTubeUploadListener != null) {
      sYouTubeUploadListener.onProgress(progress);
    }
  }

  /**
   * Stores the author and video details that checkIfProcessed later puts in the feed JSON; it must
   * be called before that check succeeds.
   */
  void setUserData(String authorName, String authorImageURL, String dateCreated, String
          description, String title, String
          userId, int videoDurarion) {
    mAuthorName = authorName;
    mAuthorPhotoURL = authorImageURL;
    mDateCreated = dateCreated;
    mDescription = description;
    mTitle = title;
    mVizUserId = userId;
    mVideoDuration = videoDurarion;
  }

  /**
   * Main call to process YouTube uploading. This is a blocking call so it should not be called in
   * the UI thread.
   * @param youtube YouTube instance
   * @param inputStream Stream of the video to be uploaded
   * @param videoSize Length of the video in bytes
   * @param context Context used to broadcast an auth request
   * @param title Title of the video
   * @param description Description of the video
   * @param tags A List of String tags for video
   * @return ID which YouTube assigned to this video. Passed back to activity for further
   * processing if needed.
   */
  String upload(YouTube youtube, InputStream inputStream, long videoSize, Context context, String title, String description, List<String> tags) {
    if(VERBOSE)
    Log.d(TAG, "+++ upload: ");
    try {
      Video videoObjectDefiningMetadata = new Video();
      VideoStatus status = new VideoStatus();
      status.setPrivacyStatus(ATTRIBUTE_PRIVACY);
      videoObjectDefiningMetadata.setStatus(status);
      // Set the video snippet.
      VideoSnippet snippet = new VideoSnippet();
      snippet.setTitle(title);
      snippet.setDescription(description);
      // A null tag list is replaced by a single default tag, so the snippet always has at least
      // one tag.
      if(tags == null) {
        snippet.setTags(Arrays.asList("Vizmato"));
      } else {
        snippet.setTags(tags);
      }
      videoObjectDefiningMetadata.setSnippet(snippet);
      InputStreamContent streamContent =
              new InputStreamContent(VIDEO_FILE_FORMAT, new BufferedInputStream(inputStream));
      // The total length lets the uploader work out the fraction used for onProgress.
      streamContent.setLength(videoSize);
      YouTube.Videos.Insert videoInsert = youtube.videos()
              .insert("snippet,statistics,status", videoObjectDefiningMetadata, streamContent);
      MediaHttpUploader uploader = videoInsert.getMediaHttpUploader();
      // With direct upload off, the media goes up through the resumable protocol. That is what
      // produces the INITIATION and MEDIA_IN_PROGRESS states handled below.
      uploader.setDirectUploadEnabled(false);
      MediaHttpUploaderProgressListener progressListener = new MediaHttpUploaderProgressListener() {
        public void progressChanged(MediaHttpUploader uploader) throws IOException {
          // Runs on the uploading thread. The listener is looked up each time, so a listener set
          // or cleared during the upload is seen.
          switch (uploader.getUploadState()) {
            case INITIATION_STARTED:
              if(VERBOSE)
              Log.d(ResumableUpload.getTag(), "INITIATION_STARTED");
              break;
            case INITIATION_COMPLETE:
              if(VERBOSE)
              Log.d(ResumableUpload.getTag(), "INITIATION_COMPLETE");
              if (ResumableUpload.getUploadListener() != null) {
                ResumableUpload.getUploadListener().onUploadStarted();
              }
              break;
            case MEDIA_IN_PROGRESS:
              if (ResumableUpload.getUploadListener() != null) {
                // getProgress returns a fraction from 0 to 1, which is scaled and cut to a whole
                // percent. For example, 0.457 becomes 45.
                ResumableUpload.getUploadListener().onProgress((int)(uploader.getProgress() * 100));
              }
              break;
            case MEDIA_COMPLETE:
              if (ResumableUpload.getUploadListener() != null) {
                ResumableUpload.getUploadListener().onProgress((int)(uploader.getProgress() * 100));
              }
              if(VERBOSE)
              Log.d(ResumableUpload.getTag(), "MEDIA_COMPLETE");
              break;
            case NOT_STARTED:
              if(VERBOSE)
              Log.d(ResumableUpload.getTag(), "NOT_STARTED");

              break;
          }
        }
      };
      uploader.setProgressListener(progressListener);
      // Blocks until the whole upload has finished or failed.
      Video returnedVideo = videoInsert.execute();
      mVideoId = returnedVideo.getId();
    } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
      Log.e(TAG, "GooglePlayServicesAvailabilityIOException", availabilityException);
    } catch (UserRecoverableAuthIOException e) {
      e.printStackTrace();
      Log.e(TAG, String.format("UserRecoverableAuthIOException: %s", e.getMessage()));
      // Setup broadcast, app should have receiver registered for this and show UI for auth call
      requestAuth(context, e);
    } catch (IOException e) {
      if (sYouTubeUploadListener != null) {
        sYouTubeUploadListener.onError("Upload failed");
      }
      Log.e(TAG, "IOException", e);
    } catch (IllegalArgumentException e) {
      if (sYouTubeUploadListener != null) {
        sYouTubeUploadListener.onError("Upload failed");
      }
      Log.e(TAG, "IOException", e);
      e.printStackTrace();
    }
    if(VERBOSE)
    Log.d(TAG, "--- upload: ");
    // Returns null when the first upload on this instance fails; callers must check for null
    // before polling.
    return mVideoId;
  }

}
