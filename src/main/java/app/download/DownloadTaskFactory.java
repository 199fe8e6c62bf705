/*
 * Builds DownloadRequest objects for MediaInfo entries, deriving the local file path and title
 * from source and index.
 */
package app.download;

import app.effects.AppSettings;

import com.obnevex.vizmato.model.MediaInfo;
import com.obnevex.vizmato_framework.resources.ResourceLoader;

import java.io.File;

public class DownloadTaskFactory {
    public static String buildFilePath(MediaInfo mediaInfo) {
        // For source "x" and index 7 this gives the download directory followed by "x/7.mp3". No
        // separator is inserted between the directory and the source.
        return ResourceLoader.getViztunesDownloadPath() + mediaInfo.getSource() + File.separator + mediaInfo.getIndex() + ".mp3";
    }

    private String buildTitle(MediaInfo mediaInfo) {
        return "Viztunes_" + mediaInfo.getIndex();
    }

    public DownloadRequest createTask(MediaInfo mediaInfo) {
        DownloadRequest request = new DownloadRequest();
        request.init(mediaInfo.getLabel(), mediaInfo.getNote(), buildFilePath(mediaInfo),
                buildTitle(mediaInfo), mediaInfo.getIndex());
        return request;
    }

    public boolean isDownloaded(MediaInfo mediaInfo) {
        // The downloaded flag is a boolean preference keyed by the title, such as "Viztunes_7".
        return AppSettings.getPreferenceBoolean(buildTitle(mediaInfo));
    }
}
