/*
 * Contract for fetching themes, audio clips and stickers on demand: each request returns an
 * Exporter that runs the job, the availability checks return booleans, and setDestination gives
 * the storage path.
 */
package app.player;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZSticker;

public interface OnDemandResourceRequest {
    Exporter requestTheme(VZMovieTheme theme);
    Exporter requestAudioClip(VZAudioClip clip);
    Exporter requestSticker(VZSticker sticker);
    boolean isThemeAvailable(VZMovieTheme theme);
    boolean isAudioClipAvailable(VZAudioClip clip);
    boolean isStickerAvailable(VZSticker sticker);
    void setDestination(String resourcesPath);
}
