package com.obnevex.vizmato.YouTubeExplorer;

import java.io.IOException;

/**
 * Interface to parties interested in progress of upload.
 */
public interface YouTubeUploadListener {
  /**
   * Notifies start of progress.
   */
  void onUploadStarted() throws IOException;
  /**
   * Called to notify progress of upload.
   * @param progress Specifies the upload progress from 0-100.
   */
  void onProgress(int progress) throws IOException;

  /**
   * Called to notify processing progress on YouTube. -100 is passed when the progress is
   * unknown or the video could not be fetched.
   */
  void onProcessingProgress(int progress) throws IOException;
  /**
   * Denotes completion of upload.
   */
  void onUploadComplete();
  /**
   * Notifies that during upload progress some error occurred.
   */
  void onError(String error);
}
