/*
 * Builds DZViztunesOnDemandDownload objects for music tracks and checks whether a track was
 * already fetched. The destination path and the preference key both come from the track. The key
 * is the one the download sets to true on completion, and isViztuneDownloaded reads it back.
 */
package com.obnevex.vizmato.network;

import com.obnevex.vizmato.model.DZMusicListModel;
import com.obnevex.vizmato_framework.resources.VZResourceLoader;
import app.effects.AppSettings;

import java.io.File;

public class DZViztunesOnDemandRequest {

    private static final String TAG = "DZViztunesOnDemandRequest";
    private static final boolean VERBOSE = true;

    private static final String PREFIX = "Viztunes_";

    private String getUpdateKey(DZMusicListModel track) {
        // A track ID of 42 gives "Viztunes_42".
        return PREFIX + track.getTrackId();
    }

    public static String getDestinationDownloadName(DZMusicListModel track) {
        // Files are grouped by genre: genre Pop and ID 42 give the viztunes download directory
        // followed by Pop/42.mp3 where the separator is a slash; the directory string is
        // concatenated as is, so it must end with a separator for the genre to form its own
        // folder.
        return VZResourceLoader.getViztunesDownloadDirectory() + track.getGenre() +
                                                                            File.separator + track.getTrackId() + ".mp3";
    }

    public DZViztunesOnDemandDownload downloadRequestForViztune(DZMusicListModel track) {
        DZViztunesOnDemandDownload downloadRequest = new DZViztunesOnDemandDownload();

        // The track ID also serves as the identifier that every callback and the handler use.
        downloadRequest.initWithSettings(track.getBucket(), track.getObjectKey(),
                getDestinationDownloadName(track), getUpdateKey(track), track.getTrackId());

        return downloadRequest;
    }

    public boolean isViztuneDownloaded(DZMusicListModel track) {
        return AppSettings.getPreferenceBoolean(getUpdateKey(track));
    }

}
