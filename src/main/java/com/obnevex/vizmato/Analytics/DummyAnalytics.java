/*
 * Implements the TrackingCalls methods with empty bodies, so a call records, sends and stores
 * nothing and returns at once. The class has no fields, so instances carry no state. Calls may
 * come in any order and from any thread without affecting one another. The only method with a
 * result, getSuperProperties, returns null, so code that reads it must handle a null value.
 */
package com.obnevex.vizmato.Analytics;

import android.os.Bundle;

import com.obnevex.vizmato.InApp.store.PurchaseType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * There are no fields and no explicit constructor, so the default no-argument constructor is the
 * only one, and every instance behaves the same.
 */
public class DummyAnalytics implements TrackingCalls {




    /**
     * The opt-out flag is neither stored nor checked, so passing true does not change later calls:
     * they do nothing either way.
     */
    @Override
    public void shouldOptOutTracking(boolean shouldOptOut) {

    }

    /**
     * The Bundle is not read or kept, so a null or empty Bundle and any event name are accepted.
     * The caller keeps the Bundle and may reuse or change it after the call with no effect here.
     */
    @Override
    public void sendEvent(String eventName, Bundle parameters) {

    }

    /**
     * The advertising id is dropped with no lookup or I/O, so calling this on the main thread does
     * no blocking work in this method.
     */
    @Override
    public void sendGoogleAdvertisingId(String advertisingId) {

    }

    /**
     * No first-launch flag is kept, so a second or third call has the same lack of effect as the
     * first, and nothing here guards against duplicate calls.
     */
    @Override
    public void onFirstLaunch() {

    }

    @Override
    public void onBoardingCompleted(String onboardingType) {

    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public void tutorialPopUpShown() {

    }

    @Override
    public void tutorialPopUpCancel() {

    }

    @Override
    public void tutorialSkip(String screen) {

    }

    @Override
    public void tutorialStart() {

    }

    @Override
    public void tutorialFinish() {

    }

    @Override
    public void onOpenMyVideos() {

    }

    @Override
    public void onOpenRecommendedVideo() {

    }

    /**
     * No pending entry is created when a download starts, so a start with no later completion
     * leaves nothing behind.
     */
    @Override
    public void startDownloadingVideo(String time, String videoName, String source) {

    }

    @Override
    public void onOpenMusic() {

    }

    @Override
    public void onOpenAFXOption() {

    }

    @Override
    public void onOpenVFXOption() {

    }

    @Override
    public void onOpenPremiunOption() {

    }

    @Override
    public void onOpenGallery() {

    }

    /**
     * The counts and lists are not checked against each other. For example, themes 2 and
     * videoCount 3 with a videoList of five names raise no error, and neither does a null list,
     * because none of the arguments is read.
     */
    @Override
    public void onCreateVideo(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName, List<String> sfxName, String themeName, String musicName) {

    }

    /**
     * The durations and media_list are never iterated, so lists of different lengths, such as
     * three durations for two sources, raise no exception.
     */
    @Override
    public void startEditing(int videoCount, List<Integer> durations, List<String> sourceList, String type, String videoName, ArrayList<String> media_list, ArrayList<String> sourceDetailsList) {

    }

    @Override
    public void userOpenedThemePanel() {

    }

    @Override
    public void userSelectedTheme(String name) {

    }

    @Override
    public void userOpenedFilterPanel() {

    }

    @Override
    public void userSelectedFilter(String name) {

    }

    @Override
    public void userOpenedEditPanel() {

    }

    /**
     * The days string is not parsed, so any format, an empty string or null is accepted.
     */
    @Override
    public void updateFirstLaunchDate(String days) {

    }

    @Override
    public void lastVisistedDays(String days) {

    }

    /**
     * No running clip count is kept, so a later deleteVideo call has nothing to subtract from.
     * Neither method tracks a total.
     */
    @Override
    public void addNewVideo(int count, List<Integer> durations, List<String> sourceList) {

    }

    @Override
    public void positionAdajusted() {

    }

    /**
     * A count of zero or a negative count is accepted, and the source string is ignored.
     */
    @Override
    public void deleteVideo(int count, String source) {

    }

    @Override
    public void reArrangeClip() {

    }

    @Override
    public void clipCut() {

    }

    /**
     * Preview takes the same counts as onCreateVideo without the name lists, but the two share
     * nothing, so no preview is needed before a create.
     */
    @Override
    public void onPreview(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList) {

    }

    /**
     * Cancel, saving and saved form no sequence here. A cancel with no prior save, or two saves in
     * a row, does nothing.
     */
    @Override
    public void onCancelSave(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName, List<String> sfxName, String themeName, String musicName) {

    }

    @Override
    public void savingVideo(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName, List<String> sfxName, String themeName, String musicName) {

    }

    /**
     * The aspect ratio is not derived from width and height. For example, 1920 by 1080 with any
     * aspectRatio value passes with no consistency check.
     */
    @Override
    public void videoSaved(String videoId, int dimentionWidth, int dimentionHeight, int aspectRatio, int resolution, int themes) {

    }

    @Override
    public void videoFullScreen() {

    }

    @Override
    public void videoReveresed() {

    }

    @Override
    public void videoDeleted() {

    }

    @Override
    public void mediaPreview() {

    }

    @Override
    public void openFXMenu() {

    }

    @Override
    public void openLiveFXMenu() {

    }

    /**
     * The source, artist and track strings are discarded, so any of them may be null.
     */
    @Override
    public void onAddMusicLive(String source, String artist, String track) {

    }

    @Override
    public void hideFXBar() {

    }

    @Override
    public void openCutPanel() {

    }

    @Override
    public void musicSelected(String share_by, String name, String artist) {

    }

    @Override
    public void musicPanelSelected() {

    }

    @Override
    public void openLiveMusicPanel() {

    }

    @Override
    public void cutSectionAdded() {

    }

    @Override
    public void clickAddText() {

    }

    @Override
    public void textEditied() {

    }

    @Override
    public void addVfx(String type) {

    }

    @Override
    public void addAudioFx(String type) {

    }

    @Override
    public void addPremiumEffect(String name) {

    }

    /**
     * The price is neither rounded nor validated, so a negative or NaN value passes untouched.
     */
    @Override
    public void addProductToPurchaseList(String productName, String id, double price) {

    }

    /**
     * This method does not switch over the PurchaseType values, so a new constant in that enum
     * needs no change here, and null is accepted.
     */
    @Override
    public void updatePurchaseStatus(PurchaseType platform) {

    }

    /**
     * No charge total is built up, so repeated calls with the same price are not summed.
     */
    @Override
    public void trackCharges(double price) {

    }

    /**
     * The duration strings passed to the trial and subscription methods are ignored, so a trial
     * and a purchase can be reported in either order.
     */
    @Override
    public void startFreeTrial(String Duration) {

    }

    @Override
    public void purchaseOneYearSubscription(String Duration) {

    }

    @Override
    public void purchaseSixMonthsSubscription(String Duration) {

    }

    /**
     * There is no purchase state to clear, so a reset before any purchase call is also a no-op.
     */
    @Override
    public void resetPurchase() {

    }

    @Override
    public void shareMySlideshow(String app, int videoFrames) {

    }

    /**
     * totalCount is not checked against photoCount plus videoCount. For example, totalCount 4 with
     * photoCount 2 and videoCount 3 passes.
     */
    @Override
    public void makeMyMovie(String type, String name, String artist, int totalCount, int photoCount,
                            int videoCount, int timeLenght, String theme) {

    }

    /**
     * The message is not logged, so validation and conversion errors reported here leave no trace
     * from this class.
     */
    @Override
    public void movieValidationError(String message) {

    }


    @Override
    public void movieConversionError(String message) {

    }

    @Override
    public void setUpUserPurchaseProperties() {

    }

    @Override
    public void enterExplore() {

    }

    @Override
    public void exploreStartSignIn() {

    }

    @Override
    public void exploreSignIn() {

    }

    @Override
    public void exploreSignOut() {

    }

    /**
     * A share start needs no matching exploreShareVideo call, because no per-video entry is kept
     * under videoKey.
     */
    @Override
    public void exploreStartShareVideo(String videoKey, String shareChannel) {

    }

    @Override
    public void exploreShareVideo(String videoKey, String videoDuration, String shareChannel) {

    }

    @Override
    public void exploreFlagVideo(String videoKey, String flag) {

    }

    /**
     * The package name is not checked against the running app.
     */
    @Override
    public void setTrialStatus(String pkgName) {

    }

    @Override
    public void startVideo(String videoURL, String position) {

    }

    @Override
    public void tapVideo(String videoURL, String position) {

    }

    /**
     * startFrom is not compared with videoFrames, so startFrom 120 with videoFrames 90 is
     * accepted. The same holds for the other text and GIF methods that take these arguments.
     */
    @Override
    public void textPositionAdjusted(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void textAdded(int font, int colour) {

    }

    /**
     * The device id is not stored, so nothing links a registered id to later user-property calls.
     */
    @Override
    public void registerDeviceId(String deviceId) {

    }

    /**
     * No counter exists for the key, so repeated increments of the same key, or of a null key,
     * accumulate nothing.
     */
    @Override
    public void incrementUserProperty(String key) {

    }

    @Override
    public void shareMyGif(String app, String filetype, int videoFrames, String timelineEdited, String video_source) {

    }

    /**
     * Save, create and cancel for GIFs are not ordered. A cancel after a create, or two saves in a
     * row, is accepted.
     */
    @Override
    public void saveGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void createdGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void cancelGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void gifTextEdited(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void gifTextAdded(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void gifPreview(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {

    }

    /**
     * Both lists may be null. They are neither copied nor retained, so later changes by the caller
     * have no effect here.
     */
    @Override
    public void gifEditStart(int videoLength, String videoSource, String timelineEdited, String source, ArrayList<String> media_list, ArrayList<String> sourceDetailsList) {

    }

    @Override
    public void gifEditContinue(int frames, int timeLength, String timelineEdited, String video_source) {

    }

    @Override
    public void openGifTextTrim(int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void openGifFont(int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void openGifFontColors(int videoFrames, String timelineEdited, String video_source) {

    }

    /**
     * A theme download start needs no later completion call, and selecting or previewing a theme
     * first is not required.
     */
    @Override
    public void slideshowThemeSelected(String themeName, int mediaCount, int photoCount, int videoCount, int length) {

    }

    @Override
    public void slideshowThemePreview(String themeName, int mediaCount, int photoCount, int videoCount, int length) {

    }

    @Override
    public void slideshowThemeDownloadStart(String themeName, int mediaCount, int photoCount, int videoCount, int length) {

    }

    @Override
    public void slideshowThemeDownloadCompleted(String themeName, int mediaCount, int photoCount, int videoCount, int length) {

    }

    /**
     * The music methods ignore theme_name and the counts, so an empty theme name and zero media
     * are accepted alike.
     */
    @Override
    public void slideshowMusicSelected(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {

    }

    @Override
    public void slideshowMusicPreview(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {

    }

    @Override
    public void slideshowMusicDownloadStart(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {

    }

    @Override
    public void slideshowMusicDownloadComplete(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {

    }

    @Override
    public void slideshowDbError(String message) {

    }

    @Override
    public void enterSlideshow() {

    }

    /**
     * The notification type and value are not matched against any known set, so unknown types are
     * ignored like known ones.
     */
    @Override
    public void onNotificationUpdateStatus(String notificationType, String value) {

    }

    /**
     * The same holds for this source string: it is never parsed, so no format is required.
     */
    @Override
    public void applaunched(String source) {

    }

    @Override
    public void userEnteredMyVideos() {

    }

    @Override
    public void userTappedMenuIcon() {

    }

    /**
     * No rate is computed from frameCount and fps, so an fps of zero causes no ArithmeticException
     * here.
     */
    @Override
    public void videoPreview(String exportId, int frameCount, int fps, int aspectRatio, boolean persistText, boolean persistRotation) {

    }

    @Override
    public void onResolutionChange(String resolution) {

    }

    @Override
    public void cameraPermissionGranted() {

    }

    @Override
    public void photosPermissionGranted() {

    }

    @Override
    public void userEnteredEdit() {

    }

    @Override
    public void continueEdit(String source) {

    }

    /**
     * A negative duration is accepted, because the long value is never compared or stored.
     */
    @Override
    public void startSharingVideo(long duration, String videoSourceType, String shareByType) {

    }

    @Override
    public void sharedVideoTo(String sharingPlatform, long duration, String videoSourceType) {

    }

    @Override
    public void purchasePopup(String placement, String type, String level) {

    }

    @Override
    public void userEnteredLiveReocridng() {

    }

    @Override
    public void openResolutionPage() {

    }

    /**
     * Recording start, pause and stop keep no session state, so a stop without a start, or a pause
     * after a stop, is accepted.
     */
    @Override
    public void startRecording(String type, int duration, int sourceCount, int recorded) {

    }

    @Override
    public void stopRecording(String type, int duration, int themeApplied, int musicApplied, int vfxApplied, int sfxApplied) {

    }

    @Override
    public void pauseRecording(String type, int duration, int sourceCount, int recorded, int vfxApplied, int sfxApplied) {

    }

    @Override
    public void onRemovepremiumEffect(String name) {

    }

    @Override
    public void onRemoveAudioFx(String name) {

    }

    @Override
    public void onRemoveVFX(String name) {

    }

    @Override
    public void onLibeFilterSelected(String effectName) {

    }

    @Override
    public void textScaled() {

    }

    @Override
    public void textRotated() {

    }

    @Override
    public void textRemoved() {

    }

    @Override
    public void textMoved(int font, int colour) {

    }

    @Override
    public void onLiveRemoveAudioFx(String previousExportId) {

    }

    @Override
    public void onLiveRemoveVFX(String name) {

    }

    @Override
    public void onLiveRemovepremiumEffect(String name) {

    }

    @Override
    public void onLiveOpenAFXOption() {

    }

    @Override
    public void onLiveOpenVFXOption() {

    }

    @Override
    public void addLivePremiumEffect(String name) {

    }

    @Override
    public void onLiveOpenPremiunOption() {

    }

    @Override
    public void onLiveThemeSelected(String themeName) {

    }

    @Override
    public void addLiveAudioFx(String name) {

    }

    @Override
    public void addLiveVfx(String name) {

    }

    @Override
    public void reversingVideoOpened() {

    }

    @Override
    public void onPurchasePopup(String productName, String productId, String placementId) {

    }

    @Override
    public void tapToPurchase(String productName, String productId, String placementId) {

    }

    /**
     * Order ids are not remembered, so two completion calls with the same orderId are not merged
     * or rejected.
     */
    @Override
    public void onPurchaseComplete(String productName, String productId, String orderId, String placementId) {

    }

    @Override
    public void onPurchaseRestored(String status) {

    }

    @Override
    public void onCancelPurchasePopup(String productId, String productName, String source) {

    }

    @Override
    public void slideshowPreview(String movieSource, String musicSource, String musicArtist, String theme_name, int photoCount, int videoCount, int length, int mediaCount) {

    }

    /**
     * The format int is not mapped to any name, so values outside any expected range pass
     * unchanged.
     */
    @Override
    public void slideshowProTrialPopup(String source, String themeID, String title, String musicID, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    @Override
    public void slideshowProTrialStart(String source, String themeID, String title, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    @Override
    public void accessSlideshowPro(String source, String themeID, String title, String musicID, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    /**
     * The isProApplied flag and both lists are ignored, so a pro movie and a free one are treated
     * the same.
     */
    @Override
    public void slideshowMovieCreated(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, ArrayList<String> media_list, ArrayList<String> music_list, String theme_name, boolean isProApplied) {

    }

    @Override
    public void slideshowMovieCancelled(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {

    }

    @Override
    public void slideshowTitleAdded(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {

    }

    @Override
    public void slideshowEdited(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {

    }

    @Override
    public void slideshowSaved(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {

    }

    /**
     * Continuing a slideshow needs no earlier slideshow call, because no session exists to
     * continue.
     */
    @Override
    public void slideshowContinue(int mediaCount, int photoCount, int videoCount, int length, ArrayList<String> media_list, ArrayList<String> sourceDetailsList) {

    }

    @Override
    public void betaFreeUser() {

    }

    @Override
    public void betaPaidUser() {

    }

    @Override
    public void cameraPermissionDenied() {

    }

    @Override
    public void contactPermissionGranted() {

    }

    @Override
    public void contactPermissionDenied() {

    }

    @Override
    public void photoPermissionDenied() {

    }

    @Override
    public void onFlippingCamera(String cameraMode) {

    }

    @Override
    public void enterLibrary() {

    }

    @Override
    public void enterLibraryPreview() {

    }

    @Override
    public void enterAddText(int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void zoomIn(int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void zoomOut(int videoFrames, String timelineEdited, String video_source) {

    }

    @Override
    public void openTexTool() {

    }

    @Override
    public void openVideoAdded() {

    }

    @Override
    public void enterLiveThemes(String source) {

    }

    @Override
    public void enterGif() {

    }

    @Override
    public void enterGifMyVideos() {

    }

    @Override
    public void enterGifCam(String source) {

    }

    public void flush() {

    }

    /**
     * No UTM values are read from any source, so this has no effect on later events.
     */
    @Override
    public void setUtmParameters() {

    }

    /**
     * Any int, including a negative one, is accepted because the type is never compared or stored.
     */
    @Override
    public void setUserType(int type) {

    }

    /**
     * The offer id, source and type are not recorded, so showing the same offer twice counts as
     * nothing.
     */
    @Override
    public void onInAppOfferShown(String id, String source, String type) {

    }

    @Override
    public void onEnterStore(String screenId) {

    }

    /**
     * The interstitial ad calls need no fixed order. Show, start and load success may arrive in
     * any sequence, since none of them changes state.
     */
    @Override
    public void interstitialAdLoadSuccess() {

    }

    @Override
    public void interstitialAdShow() {

    }

    @Override
    public void interstitialAdStart() {

    }


    /**
     * Returns null rather than an empty JSONObject, so a caller that reads keys from the result
     * without a null check gets a NullPointerException.
     */
    @Override
    public JSONObject getSuperProperties() {
        return null;
    }
}
