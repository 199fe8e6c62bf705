/*
 * Checks whether themes, audio clips, filters or stickers are already downloaded, and creates a
 * VZOnDemandResourceDownload request for each one. Filters are checked and requested all together,
 * not one by one.
 */
package com.obnevex.vizmato_framework.open;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZSticker;

public interface VZOnDemandResourceDownloadRequest {
    boolean isThemeDownloaded(VZMovieTheme theme);
    boolean isAudioClipDownloaded(VZAudioClip audioClip);
    boolean isFiltersDownloaded();
    boolean isStickerDownloaded(VZSticker stickerEffect);

    VZOnDemandResourceDownload downloadRequestForMovieTheme(VZMovieTheme theme);
    VZOnDemandResourceDownload downloadRequestForAudioClipEffect(VZAudioClip audioClip);
    VZOnDemandResourceDownload downloadRequestForAllMovieFilters();
    VZOnDemandResourceDownload downloadRequestForSticker(VZSticker stickerEffect);

    /**
     * The server location is set as a plain string on the requester.
     */
    void setServerUrl(String serverUrl);
}
