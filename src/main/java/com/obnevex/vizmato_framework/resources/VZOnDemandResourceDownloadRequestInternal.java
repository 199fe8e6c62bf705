/*
 * Maps each downloadable theme, sticker and audio clip to a resource name that is used in two
 * ways: the bare name is the preference key marking it as downloaded, and basePath plus the name
 * plus ".zip" is its download URL. Availability checks read that preference. Request methods build
 * a ResourceDownloader for the zip, unpacking themes and stickers under Themes/ and audio clips
 * under AudioClips/ in the app files folder. setDestination or setServerUrl must be called first,
 * or every request throws.
 */
package com.obnevex.vizmato_framework.resources;

import app.player.Exporter;
import app.player.OnDemandResourceRequest;
import app.mapping.VzEnumMapper;
import app.effects.AppSettings;

import com.obnevex.vizmato_framework.constants.VZAudioClip;
import com.obnevex.vizmato_framework.constants.VZMovieTheme;
import com.obnevex.vizmato_framework.constants.VZSticker;
import com.obnevex.vizmato_framework.exceptions.VZException;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownload;
import com.obnevex.vizmato_framework.open.VZOnDemandResourceDownloadRequest;

import java.io.File;

public class VZOnDemandResourceDownloadRequestInternal implements OnDemandResourceRequest, VZOnDemandResourceDownloadRequest
{
    /**
     * No separator is inserted before the file name, so the value needs its own trailing "/"; it
     * is null until set.
     */
    private String basePath = null;

    public enum ViztuneTest {
        ACTION,
        CHILL,
        DRAMA,
        DREAM,
        HAPPY,
        MEMORIES,
        PARTY,
        SAD,
    }

    /**
     * With isZipped, VZDreamyTheme gives basePath + "stopMotionLightLeak_1.zip"; without it,
     * "stopMotionLightLeak_1", which is also the prefsKey the downloader sets after unzipping.
     * Themes not listed give null, which callers treat as not downloadable.
     */
    private String themeFileName(VZMovieTheme theme, boolean isZipped) {
        String rv = null;
        switch (theme) {
            case VZChaplinTheme:
                rv = isZipped ? basePath + "Chaplin.zip" : "Chaplin";
                break;

            case VZSciFiTheme:
                rv = isZipped ? basePath + "SciFi.zip" : "SciFi";
                break;

            case VZ8MMTheme:
                rv = isZipped ? basePath + "EightMM.zip" : "EightMM";
                break;

            case VZHauntedTheme:
                rv = isZipped ? basePath + "Haunted.zip" : "Haunted";
                break;

            case VZLovestruckTheme:
                rv = isZipped ? basePath + "Lovestruck.zip" : "Lovestruck";
                break;

            case VZChristmasTheme:
                rv = isZipped ? basePath + "Christmas.zip" : "Christmas";
                break;

            case VZFunnyTalkTheme:
                rv = isZipped ? basePath + "FunnyTalks.zip" : "FunnyTalks";
                break;

            case VZHiphopTheme:
                rv = isZipped ? basePath + "HipHop.zip" : "HipHop";
                break;

            case VZDreamyTheme:
                rv = isZipped ? basePath + "stopMotionLightLeak_1.zip" : "stopMotionLightLeak_1";
                break;
            case VZJuly4Theme:
                rv = isZipped ? basePath + "july4theme_4.zip" : "july4theme_4";
                break;
            case VZCreepTheme:
                rv = isZipped ? basePath + "creep_theme_1.zip" : "creep_theme_1";
                break;
        }

        return rv;
    }

    /**
     * Animations share this table with stickers, and both are unpacked into the Themes folder.
     */
    private String stickerFileName(VZSticker sticker, boolean isZipped) {
        String rv = null;
        switch (sticker) {
            case VZSmileySticker:
                rv = isZipped ? basePath + "Smiley.zip" : "Smiley";
                break;
            case VZHeartSticker:
                rv = isZipped ? basePath + "Heart.zip" : "Heart";
                break;
            case VZBoomSticker:
                rv = isZipped ? basePath + "Boom.zip" : "Boom";
                break;
            case VZKissSticker:
                rv = isZipped ? basePath + "Kiss.zip" : "Kiss";
                break;
            case VZLoveYouSticker:
                rv = isZipped ? basePath + "LoveYou.zip" : "LoveYou";
                break;
            case VZBeMineSticker:
                rv = isZipped ? basePath + "BeMine.zip" : "BeMine";
                break;
            case VZChristmasWishSticker:
                rv = isZipped ? basePath + "ChristmasWish.zip" : "ChristmasWish";
                break;
            case VZValentineHeartAnimation:
                rv = isZipped ? basePath + "ValentineHeart.zip" : "ValentineHeart";
                break;
            case VZValentineWishAnimation:
                rv = isZipped ? basePath + "ValentineWish.zip" : "ValentineWish";
                break;
            case VZChristmasTreeAnimation:
                rv = isZipped ? basePath + "ChristmasTree.zip" : "ChristmasTree";
                break;
            case VZChristmasGiftsAnimation:
                rv = isZipped ? basePath + "ChristmasGifts.zip" : "ChristmasGifts";
                break;
            case VZFlameAnimation:
                rv = isZipped ? basePath + "Flames_anim_1.zip" : "Flames_anim_1";
                break;
            case VZFireBallAnimation:
                rv = isZipped ? basePath + "Blast_anim_1.zip" : "Blast_anim_1";
                break;
            case VZCashingAnimation:
                rv = isZipped ? basePath + "Raining_cash_1.zip" : "Raining_cash_1";
                break;
            case VZConfettiAnimation:
                rv = isZipped ? basePath + "Confetti_anim_1.zip" : "Confetti_anim_1";
                break;
            case VZFallingPetalAnimation:
                rv = isZipped ? basePath + "falling_petal_anim_1.zip" : "falling_petal_anim_1";
                break;
        }

        return rv;
    }

    /**
     * Each clip's bare name ends in "_AUDIO", which is also its preference key.
     */
    private String audioClipFileName(VZAudioClip audioClip, boolean isZipped) {
        String rv = null;
        switch (audioClip) {
            case VZApplauseAudioClip:
                rv = isZipped ? basePath + "Applause_AUDIO.zip" : "Applause_AUDIO";
                break;
            case VZBoingAudioClip:
                rv = isZipped ? basePath + "Boing_AUDIO.zip" : "Boing_AUDIO";
                break;
            case VZBooAudioClip:
                rv = isZipped ? basePath + "Boo_AUDIO.zip" : "Boo_AUDIO";
                break;
            case VZClapsAudioClip:
                rv = isZipped ? basePath + "Clap_AUDIO.zip" : "Clap_AUDIO";
                break;
            case VZFailAudioClip:
                rv = isZipped ? basePath + "Fail_AUDIO.zip" : "Fail_AUDIO";
                break;
            case VZGiggleAudioClip:
                rv = isZipped ? basePath + "Giggle_AUDIO.zip" : "Giggle_AUDIO";
                break;
            case VZLaughAudioClip:
                rv = isZipped ? basePath + "Laugh_AUDIO.zip" : "Laugh_AUDIO";
                break;
            case VZTwangAudioClip:
                rv = isZipped ? basePath + "Twang_AUDIO.zip" : "Twang_AUDIO";
                break;
            case VZChristmasSantaAudioClip:
                rv = isZipped ? basePath + "HoHoHo_AUDIO.zip" : "HoHoHo_AUDIO";
                break;
            case VZChristmasWishAudioClip:
                rv = isZipped ? basePath + "Xmas_AUDIO.zip" : "Xmas_AUDIO";
                break;
            case VZKissAudioClip:
                rv = isZipped ? basePath + "Kiss_AUDIO.zip" : "Kiss_AUDIO";
                break;
            case VZLoveyouAudioClip:
                rv = isZipped ? basePath + "LoveYou_AUDIO.zip" : "LoveYou_AUDIO";
                break;
        }

        return rv;
    }


    @Override
    public void setDestination(String baseUrl) {
        // Later calls change only downloaders created afterwards, since configure has already
        // fixed the URL of existing ones.
        basePath = baseUrl;
    }

    @Override
    public boolean isThemeAvailable(VZMovieTheme theme) {
        // An unlisted theme has a null key and counts as available without reading any preference;
        // a listed theme is available only once its flag has been set after unzipping.
        String key = themeFileName(theme, false);
        boolean rv = true;
        if (key != null)
            rv = AppSettings.getPreferenceBoolean(key);

        return rv;
    }

    @Override
    public boolean isStickerAvailable(VZSticker sticker) {
        // Follows the same rule: unlisted stickers count as available, listed ones depend on their
        // preference flag.
        String key = stickerFileName(sticker, false);
        boolean rv = true;
        if (key != null)
            rv = AppSettings.getPreferenceBoolean(key);

        return rv;
    }

    @Override
    public boolean isAudioClipAvailable(VZAudioClip audioClip) {
        // Follows the same rule for audio clips.
        String key = audioClipFileName(audioClip, false);
        boolean rv = true;
        if (key != null)
            rv = AppSettings.getPreferenceBoolean(key);

        return rv;
    }

    @Override
    public Exporter requestTheme(VZMovieTheme theme) {
        // Checked before the name lookup, so a null basePath never becomes part of a URL; it
        // throws even for a theme that has no zip.
        if (basePath == null) {
            throw new VZException(2);
        }

        ResourceDownloader exporter = new ResourceDownloader();
        String themeZip = themeFileName(theme, true);
        // A theme without a zip name gives no downloader.
        if (themeZip == null) {
            return null;
        }
        // The code from VzEnumMapper becomes requestId, which comes back as the error detail of
        // every failure.
        exporter.configure(
                themeZip,
                themeFileName(theme, false),
                AppSettings.getFilesDir() + File.separator + "Themes/",
                new VzEnumMapper().themeToCode(theme));


        return exporter;
    }

    @Override
    public Exporter requestSticker(VZSticker sticker) {
        if (basePath == null) {
            throw new VZException(2);
        }

        ResourceDownloader exporter = new ResourceDownloader();
        String stickerZip = stickerFileName(sticker, true);
        if (stickerZip == null) {
            return null;
        }
        // Stickers are unpacked into the same Themes folder as themes.
        exporter.configure(
                stickerZip,
                stickerFileName(sticker, false),
                AppSettings.getFilesDir() + File.separator + "Themes/",
                new VzEnumMapper().stickerToCode(sticker));

        return exporter;
    }

    @Override
    public Exporter requestAudioClip(VZAudioClip audioClip) {
        if (basePath == null) {
            throw new VZException(2);
        }

        ResourceDownloader exporter = new ResourceDownloader();
        String audioZip = audioClipFileName(audioClip, true);
        if (audioZip == null) {
            return null;
        }
        // Audio clips get their own AudioClips folder.
        exporter.configure(
                audioZip,
                audioClipFileName(audioClip, false),
                AppSettings.getFilesDir() + File.separator + "AudioClips/",
                new VzEnumMapper().audioClipToCode(audioClip));

        return exporter;
    }

    /**
     * The public request API of VZOnDemandResourceDownloadRequest, answered by the methods above:
     * a resource counts as downloaded once its download has completed, and a download request is
     * the same ResourceDownloader the Exporter form returns, or null when nothing is to download.
     */
    @Override
    public boolean isThemeDownloaded(VZMovieTheme theme) {
        return isThemeAvailable(theme);
    }

    @Override
    public boolean isAudioClipDownloaded(VZAudioClip audioClip) {
        return isAudioClipAvailable(audioClip);
    }

    /**
     * Movie filters are bundled with the app; none is downloaded on demand.
     */
    @Override
    public boolean isFiltersDownloaded() {
        return true;
    }

    @Override
    public boolean isStickerDownloaded(VZSticker stickerEffect) {
        return isStickerAvailable(stickerEffect);
    }

    @Override
    public VZOnDemandResourceDownload downloadRequestForMovieTheme(VZMovieTheme theme) {
        // The cast holds because requestTheme returns only a ResourceDownloader or null; a missing
        // destination still throws VZException.
        return (ResourceDownloader) requestTheme(theme);
    }

    @Override
    public VZOnDemandResourceDownload downloadRequestForAudioClipEffect(VZAudioClip audioClip) {
        return (ResourceDownloader) requestAudioClip(audioClip);
    }

    /**
     * Movie filters are bundled with the app, so there is nothing to download.
     */
    @Override
    public VZOnDemandResourceDownload downloadRequestForAllMovieFilters() {
        return null;
    }

    @Override
    public VZOnDemandResourceDownload downloadRequestForSticker(VZSticker stickerEffect) {
        return (ResourceDownloader) requestSticker(stickerEffect);
    }

    @Override
    public void setServerUrl(String serverUrl) {
        // Writes the same basePath field as setDestination.
        setDestination(serverUrl);
    }
}
