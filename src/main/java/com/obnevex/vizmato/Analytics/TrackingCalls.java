package com.obnevex.vizmato.Analytics;

import android.os.Bundle;

import com.obnevex.vizmato.InApp.store.PurchaseType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Single facade for analytics events. Each method stands for one event and the implementation
 * decides where it goes, so every method added here must be provided by every implementing class.
 */
public interface TrackingCalls {

    void sendGoogleAdvertisingId(String advertisingId);
    /**
     * Generic event with a free-form Bundle payload, unlike the fixed-argument methods around it;
     * the category string is the only required label.
     */
    void sendEvent(String category, Bundle bundle);
    void enterLibrary();
    void onBoardingCompleted(String utm);
    void clickAddText();
    void enterAddText(int startTime, String textWithBR, String editedText);
    void textRemoved();
    void startDownloadingVideo(String name, String type, String id);
    void videoDeleted();
    void reversingVideoOpened();
    void videoReveresed();
    void userEnteredEdit();
    void videoPreview(String type, int trimStart, int trimEnd, int trimDuration, boolean audioCheckStatus, boolean treanscodeCheckStatus);
    void videoSaved(String type, int trimStart, int trimEnd, int originalLength, int restulatnLength, int averageCpu);
    void tapVideo(String name, String type);
    void enterSlideshow();
    void createdGif(String id, int gifFps, String gifQuality, String theme, int cartonIndex, int stickerIndex, String font, String textColor);
    void enterGif();
    void enterGifCam(String entryPoint);
    void enterGifMyVideos();
    /**
     * fps and version accept any List, but clipDuration and transitionTime require ArrayList, so a
     * caller holding another List type has to copy into an ArrayList first.
     */
    void startEditing(int videoClips, List<Integer> fps, List<String> version, String videoQuality, String videoAspectRatio, ArrayList<String>
            clipDuration, ArrayList<String> transitionTime);
    void makeMyMovie(String id, String type, String activationType, int isLibrary, int index, int cartoonIndex, int stickerIndex, String font);
    void movieConversionError(String movieName);
    void movieValidationError(String movieName);
    void accessSlideshowPro(String makeMyMovie, String pro, String origQuality, String currentQuality, int videos, int photos, int audio, int fps, String fpsValue);
    void slideshowProTrialPopup(String section, String pro, String origQuality, String currentQuality, int videos, int photos, int audio, int fps, String fpsValue);
    void slideshowProTrialStart(String music, String themeName, String section, int fontIndex, int textCount, int noOfVideos, int noOfImages, String videoQuality);
    void onAddMusicLive(String musicFrom, String musicName, String musicDuration);

    void betaFreeUser();
    void betaPaidUser();
    void startFreeTrial(String trial);
    void resetPurchase();
    /**
     * Takes the store's PurchaseType, which ties this interface to the InApp store package.
     */
    void updatePurchaseStatus(PurchaseType type);
    void setUpUserPurchaseProperties();
    void purchaseSixMonthsSubscription(String subscription);
    void purchaseOneYearSubscription(String subscription);

    /**
     * Methods from here to onPreview use the onLive/Live naming; their counterparts without it
     * (onOpenVFXOption, onRemoveVFX, onRemoveAudioFx, onOpenAFXOption, onOpenPremiunOption) appear
     * further down with the same parameter shapes.
     */
    void onFlippingCamera(String cameraType);
    void onLibeFilterSelected(String filterName);
    void onLiveOpenPremiunOption();
    void onLiveRemovepremiumEffect(String premiumEffectName);
    void onLiveOpenVFXOption();
    void onLiveRemoveVFX(String vfxName);
    void onLiveThemeSelected(String name);
    void onLiveOpenAFXOption();
    void onLiveRemoveAudioFx(String audioFxName);
    void openLiveFXMenu();
    void userEnteredLiveReocridng();
    /**
     * Seven plain int arguments in a row; the compiler cannot catch two of them being swapped.
     * thumbnailSizeList carries strings, not numbers.
     */
    void onPreview(int type, int watermark, int sticker, int effect, int preview, int framerate, int threads, List<String> thumbnailSizeList);

    void textMoved(int position, int type);
    void textAdded(int position, int type);
    void textScaled();
    void textRotated();

    void continueEdit(String videoName);
    void tapToPurchase(String value, String videoName, String videoType);

    void enterLiveThemes(String name);
    void exploreSignOut();
    void exploreSignIn();
    void exploreShareVideo(String type, String activity, String videoName);
    void exploreFlagVideo(String type, String videoName);
    void onPurchaseComplete(String title, String product_id, String order_id, String status);
    void setUtmParameters();
    /**
     * One call covers both directions; the boolean argument selects opting out or back in.
     */
    void shouldOptOutTracking(boolean optOut);
    void registerDeviceId(String deviceId);
    void tutorialSkip(String videoName);
    /**
     * onCreateVideo, savingVideo and onCancelSave share the same ten leading parameter types in
     * the same order (seven ints, then three lists). Because the ints are untyped, a swapped
     * argument still compiles, so changes to one should be checked against the others.
     */
    void onCreateVideo(int password, int isLibrary, int passwordLength, int watermark, int sticker, int effect, int
        framerate, List<String> thumbnailSizeList, List<String> music, List<String> themes, String Location, String projectID);
    void savingVideo(int videoCount, int isLibrary, int duration, int watermark, int sticker, int effect, int
        framerate, List<String> thumbnailSizeList, List<String> music, List<String> themes, String location, String projectId);

    void tutorialPopUpShown();
    void setUserType(int type);
    void onNotificationUpdateStatus(String action, String notificationId);
    void zoomOut(int zoom, String movieId, String projectId);
    void zoomIn(int zoom, String movieId, String projectId);
    void trackCharges(double value);
    void updateFirstLaunchDate(String date);
    void hideFXBar();
    void cancelGif(String id, int fps, String quality, String theme, int Carton_index, int Sticker_index, String Font, String TextColor);

    void exploreStartSignIn();
    void exploreStartShareVideo(String videoName, String id);
    /**
     * The length here is a long named in seconds, while most other durations in this interface are
     * int with no unit in the name.
     */
    void sharedVideoTo(String videoName, long videoTimeInSeconds, String appThroughVideoShared);
    void incrementUserProperty(String key);
    void setTrialStatus(String status);

    void textPositionAdjusted(int time, String font, String fontColor, int index, int textType, String videoId, String
            videoType);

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
    void onRemovepremiumEffect(String effectName);
    void onOpenVFXOption();
    void onRemoveVFX(String VFXName);
    void onRemoveAudioFx(String audioFXname);

    void addNewVideo(int videoCnt, List<Integer> transitionTime, List<String> projectName);
    void onOpenAFXOption();
    void onOpenMyVideos();
    void openVideoAdded();
    void reArrangeClip();
    void positionAdajusted();
    void openFXMenu();
    void onOpenGallery();
    void onOpenMusic();

    /**
     * startRecording gets both width and height; pauseRecording and stopRecording share one
     * signature that carries only the width plus duration, total and limit values.
     */
    void startRecording(String projectId, int resolution_width, int resolution_height, int framerate);
    void pauseRecording(String projectId, int duration, int totalDuration, int secondsLimit, int framerate, int resolution_width);
    void stopRecording(String projectId, int duration, int totalDuration, int secondsLimit, int framerate, int resolution_width);

    void videoFullScreen();
    void onPurchasePopup(String sku, String name, String price);
    void onCancelPurchasePopup(String sku, String name, String price);
    void onEnterStore(String telecom);
    void onResolutionChange(String resolution);
    void userEnteredMyVideos();
    void userTappedMenuIcon();
    void openTexTool();
    void openGifFont(int type, String fontName, String fontColor);
    void openGifFontColors(int type, String fontColor, String font);
    /**
     * videoIds arrives as a single String, while themes and fonts arrive as ArrayList.
     */
    void gifEditStart(int type, String videoIds, String FPS, String Quality, ArrayList<String> gifThemeList, ArrayList<String>
            gifFontList);
    void gifPreview(int cartoon_index, String font, String fontColor, int videoTime, int typeTrimmed, String
            videoID, String videoType);
    void gifEditContinue(int clip_count, int youtube_videoCount,String videoIds,String videoThemes);
    void openGifTextTrim(int videoID, String textWithBr, String previousText);
    void gifTextAdded(int carton_index,String font, String FontColor,int VideoLength,int TypeTrimmed,String VideoIDs, String VideoType);
    void gifTextEdited(int carton_index,String font, String FontColor,int VideoLength,int TypeTrimmed,String VideoIDs, String VideoType);
    void saveGif(String videoIDs,int videoLength,String music,String quality,int numOfStickers,int textLength,String font,
                 String textColor);

    void shareMyGif(String music, String font, int textLength, String themeName, String videoType);
    void shareMySlideshow(String themeName, int videoLength);
    void slideshowDbError(String error);
    void slideshowThemeSelected(String cartoonName, int theme_index, int music_index, int font_index, int text_count);
    void slideshowEdited(String font, String themeName, String musicName, int clip_Count, int total_Tracked_count, int video_count, int

            image_count, String section);
    void slideshowMusicPreview(String musicType, String music, String themeName, int fontIndex, int clip_Count, int total_Tracked_count, int startTime, String section);
    void slideshowPreview(String musicType, String music, String themeName,String font, int fontIndex, int videoLength, int noOfClipsCut, int NoOfVideosCut);
    void openResolutionPage();
    void slideshowMusicSelected(String musicType, String musicName, String theme, int theme_index, int fontIndex, int music_index, int Clipcount,
                                String Music);

    void slideshowThemePreview(String themeName, int fontIndex, int themeIndex, int musicIndex, int clipCount);
    void slideshowThemeDownloadStart(String sku, int fontIndex, int themeIndex, int music_index, int Clipcount);
    void slideshowThemeDownloadCompleted(String sku, int fontIndex, int themeIndex, int music_index, int Clipcount);
    void slideshowMusicDownloadStart(String musicType, String music, String themeName, int fontIndex, int clip_Count,
                                     int total_Tracked_count, int startTime, String section);

    void slideshowMusicDownloadComplete(String musicType, String music, String themeName, int fontIndex, int clip_Count, int total_Tracked_count,
                                       int endTime, String section);
    void slideshowSaved(String musicType, String music, String themeName, int clip_count, int noOfVideosTrimmed, int noOfVideosSaved, int
            framerate,String quality);
    void slideshowTitleAdded(String music, String themeName, String section, int fontIndex, int textCount, int noOfVideos,
                             int noOfImages, String title);

    /**
     * The only slideshow event with a boolean pro flag; the trial and access methods above pass
     * pro as a String.
     */
    void slideshowMovieCreated(String music, String themeName, String section, int fontIndex, int textCount, int noOfVideos,
                               int noOfImages, ArrayList<String> fontList, ArrayList<String> music_list, String videoQuality, boolean isProUser);
    void slideshowMovieCancelled(String music, String themeName, String section, int fontIndex, int textCount, int noOfVideos,
                                 int current, String musicName );
    void slideshowContinue(int textLength, int noOfVideos, int noOfImages, int fontIndex, ArrayList<String> musicList, ArrayList<String> themeList);
    void startSharingVideo(long Length, String type, String screenName);

    void startVideo(String videoName, String fps);
    void onPurchaseRestored(String UserID);

    /**
     * The only method here that returns a value; callers receive the JSONObject instead of
     * supplying one.
     */
    JSONObject getSuperProperties();

    void addLiveVfx(String filterName);
    void addLivePremiumEffect(String willRenderName);
    void addLiveAudioFx(String neon);
    void addVfx(String projectId);
    void addPremiumEffect(String vfxName);
    void addAudioFx(String neon);
    void tutorialStart();
    void tutorialPopUpCancel();
    void tutorialFinish();
    void lastVisistedDays(String days);
    void onInAppOfferShown(String utm, String slideshow, String experimentId);
    void purchasePopup(String date, String featureName, String entryPoint);

    /**
     * The price arrives twice, as text and as a double; nothing at this level checks that the two
     * agree.
     */
    void addProductToPurchaseList(String sku, String priceValueString, double priceValue);

    void onOpenRecommendedVideo();

    void onPageSelected();

    void deleteVideo(int videoCount, String videoID);

    void onCancelSave(int password, int isLibrary, int passwordLength, int watermark, int sticker, int effect, int framerate, List<String> thumbnailSizeList, List<String> music, List<String> themes,
                      String effectName, String videoID);

    void enterExplore();

    void applaunched(String firebaseId);

    void interstitialAdStart();
    void interstitialAdLoadSuccess();
    void interstitialAdShow();

    void musicSelected(String musicNmae, String videoName, String showType);
    void musicPanelSelected();

    /**
     * The public modifier is implicit for interface methods and changes nothing.
     */
    public void openLiveMusicPanel();


}
