/*
 * Declares the contract an analytics back end must implement. It has one method for each tracked
 * user action or state change, covering editing, GIFs, slideshows, live recording, purchases,
 * permissions, sharing, tutorials and ads. Every method except getSuperProperties returns void and
 * takes the event's details as Strings, ints, lists, a Bundle or a PurchaseType. Callers report
 * and move on. The interface sets no call order. Several groups of methods share one parameter
 * list, so the same values can be reported at each stage of a flow.
 */
package com.obnevex.vizmato.Analytics;

import android.os.Bundle;

import com.obnevex.vizmato.InApp.store.PurchaseType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface TrackingCalls {

    /**
     * This call, registerDeviceId and setUserType set up identity. They take an identifier or a
     * type rather than describing one user action.
     */
    void sendGoogleAdvertisingId(String advertisingId);
    /**
     * This is the generic path: category names the event and bundle carries its key-value details,
     * for events that have no dedicated method.
     */
    void sendEvent(String category, Bundle bundle);
    void enterLibrary();
    void onBoardingCompleted(String onboardingType);
    void clickAddText();
    /**
     * videoFrames, timelineEdited and video_source form a trio. zoomIn, zoomOut, openGifFont,
     * openGifFontColors and openGifTextTrim take the same trio in the same order, so one set of
     * editor values serves all of them.
     */
    void enterAddText(int videoFrames, String timelineEdited, String video_source);
    void textRemoved();
    void startDownloadingVideo(String time, String videoName, String source);
    void videoDeleted();
    void reversingVideoOpened();
    void videoReveresed();
    void userEnteredEdit();
    /**
     * trimDuration is passed on its own and is not derived from trimStart and trimEnd, so the
     * caller keeps the three consistent; with a start of 2 and an end of 7, a consistent call
     * passes 5.
     */
    void videoPreview(String type, int trimStart, int trimEnd, int trimDuration, boolean audioCheckStatus, boolean treanscodeCheckStatus);
    /**
     * The lengths before and after are both ints, and so is averageCpu, so the caller must round
     * or truncate any fractional value first.
     */
    void videoSaved(String type, int trimStart, int trimEnd, int originalLength, int restulatnLength, int averageCpu);
    void tapVideo(String name, String type);
    void enterSlideshow();
    /**
     * createdGif, cancelGif and saveGif take the same eight values in the same order, starting
     * with filetype. gifPreview, gifTextAdded, gifTextEdited and textPositionAdjusted take the
     * last seven.
     */
    void createdGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source);
    void enterGif();
    void enterGifCam(String source);
    void enterGifMyVideos();
    /**
     * durations and sourceList accept any List, but media_list and sourceDetailsList require
     * ArrayList, so a caller holding another List type has to copy into an ArrayList first.
     */
    void startEditing(int videoCount, List<Integer> durations, List<String> sourceList, String type, String videoName, ArrayList<String>
            media_list, ArrayList<String> sourceDetailsList);
    /**
     * totalCount is passed beside photoCount and videoCount, and nothing here ties them together;
     * with 3 photos and 2 videos, the caller computes and passes 5 itself.
     */
    void makeMyMovie(String type, String name, String artist, int totalCount, int photoCount, int videoCount, int timeLenght, String theme);
    void movieConversionError(String message);
    void movieValidationError(String message);
    /**
     * accessSlideshowPro and slideshowProTrialPopup share one signature. The frame rate arrives
     * twice, as the int fps and as the String fpsValue, and quality arrives as two Strings.
     */
    void accessSlideshowPro(String makeMyMovie, String pro, String origQuality, String currentQuality, int videos, int photos, int audio, int fps, String fpsValue);
    void slideshowProTrialPopup(String section, String pro, String origQuality, String currentQuality, int videos, int photos, int audio, int fps, String fpsValue);
    void slideshowProTrialStart(String music, String themeName, String section, int fontIndex, int textCount, int noOfVideos, int noOfImages, String videoQuality);
    void onAddMusicLive(String source, String artist, String track);

    void betaFreeUser();
    void betaPaidUser();
    void startFreeTrial(String trial);
    void resetPurchase();
    /**
     * This is the only method typed by the store's PurchaseType. The other purchase methods take
     * Strings, a double or nothing.
     */
    void updatePurchaseStatus(PurchaseType type);
    void setUpUserPurchaseProperties();
    void purchaseSixMonthsSubscription(String subscription);
    void purchaseOneYearSubscription(String subscription);

    void onFlippingCamera(String cameraMode);
    void onLibeFilterSelected(String effectName);
    void onLiveOpenPremiunOption();
    void onLiveRemovepremiumEffect(String name);
    void onLiveOpenVFXOption();
    void onLiveRemoveVFX(String name);
    void onLiveThemeSelected(String themeName);
    void onLiveOpenAFXOption();
    void onLiveRemoveAudioFx(String audioFxName);
    void openLiveFXMenu();
    void userEnteredLiveReocridng();
    /**
     * Seven plain int arguments in a row; the compiler cannot catch two of them being swapped.
     * videoList carries strings, not numbers.
     */
    void onPreview(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList);

    void textMoved(int font, int colour);
    void textAdded(int font, int colour);
    void textScaled();
    void textRotated();

    void continueEdit(String source);
    void tapToPurchase(String value, String videoName, String videoType);

    void enterLiveThemes(String source);
    void exploreSignOut();
    void exploreSignIn();
    void exploreShareVideo(String type, String activity, String videoName);
    void exploreFlagVideo(String type, String videoName);
    /**
     * All four purchase fields are Strings, including status.
     */
    void onPurchaseComplete(String title, String product_id, String order_id, String status);
    void setUtmParameters();
    /**
     * A single boolean switches the opt-out. What it does to later calls is up to the
     * implementation.
     */
    void shouldOptOutTracking(boolean shouldOptOut);
    void registerDeviceId(String deviceId);
    void tutorialSkip(String screen);
    /**
     * onCreateVideo, savingVideo and onCancelSave share this twelve-value list. The first eight
     * values match onPreview, followed by the vfx and sfx name lists and then the theme and music
     * names.
     */
    void onCreateVideo(int themes, int videoCount, int vfx, int sound, int text, int music, int
        duration, List<String> videoList, List<String> vfxName, List<String> sfxName, String themeName, String musicName);
    void savingVideo(int themes, int videoCount, int vfx, int sound, int text, int music, int
        duration, List<String> videoList, List<String> vfxName, List<String> sfxName, String themeName, String musicName);

    void tutorialPopUpShown();
    void setUserType(int type);
    void onNotificationUpdateStatus(String notificationType, String value);
    void zoomOut(int videoFrames, String timelineEdited, String video_source);
    void zoomIn(int videoFrames, String timelineEdited, String video_source);
    void trackCharges(double value);
    /**
     * Day counts arrive as Strings here and in lastVisistedDays, so callers convert the number
     * before passing it.
     */
    void updateFirstLaunchDate(String days);
    void hideFXBar();
    void cancelGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source);

    void exploreStartSignIn();
    void exploreStartShareVideo(String videoName, String id);
    /**
     * The duration here is a long, while most other durations in this interface are int.
     */
    void sharedVideoTo(String sharingPlatform, long duration, String videoSourceType);
    void incrementUserProperty(String key);
    void setTrialStatus(String status);

    void textPositionAdjusted(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String
            video_source);

    void textEditied();
    void clipCut();
    void cutSectionAdded();
    void openCutPanel();
    void userOpenedThemePanel();
    void userSelectedTheme(String name);
    void userOpenedFilterPanel();
    void userSelectedFilter(String name);
    void userOpenedEditPanel();
    void photosPermissionGranted();
    void photoPermissionDenied();

    void cameraPermissionGranted();
    void cameraPermissionDenied();
    void contactPermissionGranted();
    void contactPermissionDenied();
    void enterLibraryPreview();
    void mediaPreview();
    void onFirstLaunch();
    void onOpenPremiunOption();
    void onRemovepremiumEffect(String name);
    void onOpenVFXOption();
    void onRemoveVFX(String name);
    void onRemoveAudioFx(String name);

    /**
     * Takes the same count, durations and sourceList trio that opens startEditing, without the
     * media and source-detail lists.
     */
    void addNewVideo(int count, List<Integer> durations, List<String> sourceList);
    void onOpenAFXOption();
    void onOpenMyVideos();
    void openVideoAdded();
    void reArrangeClip();
    void positionAdajusted();
    void openFXMenu();
    void onOpenGallery();
    void onOpenMusic();

    /**
     * startRecording ends with sourceCount and recorded; pauseRecording adds the vfx and sfx
     * flags to those, and stopRecording carries theme, music, vfx and sfx flags instead.
     */
    void startRecording(String type, int duration, int sourceCount, int recorded);
    void pauseRecording(String type, int duration, int sourceCount, int recorded, int vfxApplied, int sfxApplied);
    void stopRecording(String type, int duration, int themeApplied, int musicApplied, int vfxApplied, int sfxApplied);

    void videoFullScreen();
    void onPurchasePopup(String sku, String name, String price);
    void onCancelPurchasePopup(String sku, String name, String price);
    void onEnterStore(String telecom);
    void onResolutionChange(String resolution);
    void userEnteredMyVideos();
    void userTappedMenuIcon();
    void openTexTool();
    void openGifFont(int videoFrames, String timelineEdited, String video_source);
    void openGifFontColors(int videoFrames, String timelineEdited, String video_source);
    /**
     * videoSource arrives as a single String, while media_list and sourceDetailsList arrive as
     * ArrayList.
     */
    void gifEditStart(int videoLength, String videoSource, String timelineEdited, String source, ArrayList<String> media_list, ArrayList<String>
            sourceDetailsList);
    void gifPreview(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String
            timelineEdited, String video_source);
    void gifEditContinue(int frames, int timeLength,String timelineEdited,String video_source);
    void openGifTextTrim(int videoFrames, String timelineEdited, String video_source);
    void gifTextAdded(int characterLength,String fontStyle, String fontStyleType,int startFrom,int videoFrames,String timelineEdited, String video_source);
    void gifTextEdited(int characterLength,String fontStyle, String fontStyleType,int startFrom,int videoFrames,String timelineEdited, String video_source);
    void saveGif(String filetype,int characterLength,String fontStyle,String fontStyleType,int startFrom,int videoFrames,String timelineEdited,
                 String video_source);

    void shareMyGif(String app, String filetype, int videoFrames, String timelineEdited, String video_source);
    void shareMySlideshow(String app, int videoFrames);
    void slideshowDbError(String message);
    /**
     * slideshowThemeSelected, slideshowThemePreview, slideshowThemeDownloadStart and
     * slideshowThemeDownloadCompleted all take themeName followed by four ints. Because
     * mediaCount, photoCount, videoCount and length are all int, a swap among them still compiles.
     */
    void slideshowThemeSelected(String themeName, int mediaCount, int photoCount, int videoCount, int length);
    /**
     * Eight methods take this order of three Strings, four ints, then theme_name: slideshowEdited
     * through slideshowMovieCancelled, leaving out slideshowPreview. slideshowMovieCreated inserts
     * two lists before theme_name and adds isProApplied.
     */
    void slideshowEdited(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int

            length, String theme_name);
    void slideshowMusicPreview(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name);
    /**
     * This method breaks the shared slideshow order: theme_name comes fourth and mediaCount last.
     * Values copied from a slideshowEdited call must be reordered, and ints placed in the wrong
     * slots still compile.
     */
    void slideshowPreview(String movieSource, String musicSource, String musicArtist,String theme_name, int photoCount, int videoCount, int length, int mediaCount);
    void openResolutionPage();
    void slideshowMusicSelected(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length,
                                String theme_name);

    void slideshowThemePreview(String themeName, int mediaCount, int photoCount, int videoCount, int length);
    void slideshowThemeDownloadStart(String themeName, int mediaCount, int photoCount, int videoCount, int length);
    void slideshowThemeDownloadCompleted(String themeName, int mediaCount, int photoCount, int videoCount, int length);
    void slideshowMusicDownloadStart(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount,
                                     int videoCount, int length, String theme_name);

    void slideshowMusicDownloadComplete(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount,
                                       int length, String theme_name);
    void slideshowSaved(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int
            length,String theme_name);
    void slideshowTitleAdded(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount,
                             int length, String theme_name);

    void slideshowMovieCreated(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount,
                               int length, ArrayList<String> media_list, ArrayList<String> music_list, String theme_name, boolean isProApplied);
    void slideshowMovieCancelled(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount,
                                 int length, String theme_name );
    /**
     * Carries only the counts and two lists, with no sources, music or theme.
     */
    void slideshowContinue(int mediaCount, int photoCount, int videoCount, int length, ArrayList<String> media_list, ArrayList<String> sourceDetailsList);
    /**
     * The duration is a long, as in sharedVideoTo.
     */
    void startSharingVideo(long duration, String videoSourceType, String shareByType);

    void startVideo(String videoName, String fps);
    void onPurchaseRestored(String UserID);

    /**
     * This is the one member that returns a value, so it is the only way to read data back from a
     * tracker through this interface.
     */
    JSONObject getSuperProperties();

    /**
     * Live effects have add calls here and matching removes above: onLiveRemoveVFX,
     * onLiveRemovepremiumEffect and onLiveRemoveAudioFx.
     */
    void addLiveVfx(String name);
    void addLivePremiumEffect(String name);
    void addLiveAudioFx(String name);
    /**
     * The parameter is named projectId, while addPremiumEffect's is name and addAudioFx's is neon;
     * all three are plain Strings.
     */
    void addVfx(String projectId);
    void addPremiumEffect(String name);
    void addAudioFx(String neon);
    void tutorialStart();
    void tutorialPopUpCancel();
    void tutorialFinish();
    void lastVisistedDays(String days);
    void onInAppOfferShown(String utm, String slideshow, String experimentId);
    /**
     * All three details are Strings, including the date, so the caller chooses any date format.
     */
    void purchasePopup(String date, String featureName, String entryPoint);

    /**
     * The price arrives twice, as a String and as a double, so the tracker has the text and the
     * number without parsing.
     */
    void addProductToPurchaseList(String sku, String priceValueString, double priceValue);

    void onOpenRecommendedVideo();

    void onPageSelected();

    /**
     * Passes a count and a source, unlike videoDeleted, which takes no arguments.
     */
    void deleteVideo(int count, String source);

    void onCancelSave(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName, List<String> sfxName,
                      String themeName, String musicName);

    void enterExplore();

    void applaunched(String source);

    void interstitialAdStart();
    void interstitialAdLoadSuccess();
    void interstitialAdShow();

    void musicSelected(String share_by, String name, String artist);
    void musicPanelSelected();

    /**
     * Interface methods are already public, so this modifier changes nothing.
     */
    public void openLiveMusicPanel();


}
