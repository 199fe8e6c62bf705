package com.obnevex.vizmato.YouTubeExplorer;

/**
 * Intent extra keys of a YouTube upload: the screens put the title, description and duration of
 * the video under them, and UploadService reads them back.
 */
public class YoutubeUploadFields {
    public static final String TITLE_KEY = "key_youtube_upload_title";
    public static final String DESCRIPTION_KEY = "key_youtube_upload_description";
    public static final String DURATION_KEY = "key_youtube_upload_duration";
}
