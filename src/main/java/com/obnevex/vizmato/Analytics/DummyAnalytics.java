package com.obnevex.vizmato.Analytics;

import android.os.Bundle;

import com.obnevex.vizmato.InApp.store.PurchaseType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements every TrackingCalls method as an empty body: nothing is recorded, stored or sent, and
 * no method throws. The class declares no fields, so instances hold no state and calls from
 * different threads share nothing. A method added to TrackingCalls must get an empty override here
 * too, or this class will no longer compile.
 */
public class DummyAnalytics implements TrackingCalls {




    /**
     * The flag is not read or stored, so a later call with the opposite value changes nothing.
     * Since no event leaves this class either way, opting in or out has the same result.
     */
    @Override
    public void shouldOptOutTracking(boolean status) {

    }

    /**
     * Neither eventName nor parameters is dereferenced, so a null name or a null Bundle returns
     * without error.
     */
    @Override
    public void sendEvent(String eventName, Bundle parameters) {

    }

    /**
     * The identifier is dropped, not cached; a later call does not see an earlier value.
     */
    @Override
    public void sendGoogleAdvertisingId(String advertisingId) {

    }

    @Override
    public void onFirstLaunch() {

    }

    @Override
    public void onBoardingCompleted(String totalTime) {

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
    public void tutorialSkip(String screenNumber) {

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

    @Override
    public void startDownloadingVideo(String videoId, String downloadUrl, String Position) {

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
     * None of the lists is read or iterated, so a null or empty list, or lists of different
     * lengths, is accepted.
     */
    @Override
    public void onCreateVideo(int w, int h, int duration, int cturnDuration, int AVcount, int effectsCount, int resolution, List<String> transitionTitles, List<String> transitionIds, List<String> audioFx, String title, String songId) {

    }

    /**
     * The clip durations and text lists are never read, so their sizes need not match.
     */
    @Override
    public void startEditing(int w, List<Integer> clipDuration, List<String> audioFx, String songId, String title, ArrayList<String> textDetails, ArrayList<String> textFonts) {

    }

    @Override
    public void userOpenedThemePanel() {

    }

    @Override
    public void userSelectedTheme(String Theme) {

    }

    @Override
    public void userOpenedFilterPanel() {

    }

    @Override
    public void userSelectedFilter(String Filter) {

    }

    @Override
    public void userOpenedEditPanel() {

    }

    /**
     * The date string is not parsed, so any format, an empty string or null is accepted.
     */
    @Override
    public void updateFirstLaunchDate(String installDate) {

    }

    @Override
    public void lastVisistedDays(String DeltaDays) {

    }

    @Override
    public void addNewVideo(int position, List<Integer> clipDuration, List<String> audioFX) {

    }

    @Override
    public void positionAdajusted() {

    }

    @Override
    public void deleteVideo(int Position, String audioFx) {

    }

    @Override
    public void reArrangeClip() {

    }

    @Override
    public void clipCut() {

    }

    @Override
    public void onPreview(int dimentionWidth, int dimentionHeight, int clips, int aspectRatio, int resolution, int themes, int filters, List<String> audioFX) {

    }

    @Override
    public void onCancelSave(int dimentionWidth, int dimentionHeight, int clips, int aspectRatio, int resolution, int themes, int filters, List<String> transitionTitles, List<String> transitionIds, List<String> audioFX, String title, String songId) {

    }

    @Override
    public void savingVideo(int dimentionWidth, int dimentionHeight, int clips, int aspectRatio, int resolution, int themes, int filters, List<String> transitionTitles, List<String> transitionIds, List<String> audioFX, String title, String songId) {

    }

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

    @Override
    public void onAddMusicLive(String id, String Name, String startDuration) {

    }

    @Override
    public void hideFXBar() {

    }

    @Override
    public void openCutPanel() {

    }

    @Override
    public void musicSelected(String id, String Name, String startDuration) {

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
    public void addPremiumEffect(String type) {

    }

    /**
     * The price is not validated, so negative, zero or NaN values all return without error.
     */
    @Override
    public void addProductToPurchaseList(String productName, String id, double price) {

    }

    /**
     * A null platform is accepted, because the argument is never read.
     */
    @Override
    public void updatePurchaseStatus(PurchaseType platform) {

    }

    /**
     * No running total is kept, so two calls of 4.99 record nothing, not 9.98.
     */
    @Override
    public void trackCharges(double price) {

    }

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
     * There is no purchase state to clear, so this is a no-op whether or not anything was
     * purchased before.
     */
    @Override
    public void resetPurchase() {

    }

    @Override
    public void shareMySlideshow(String album, int pictureCount) {

    }

    @Override
    public void makeMyMovie(String movieId, String themeId, String albumId, int themeDuration, int videoDuration,
                            int dimentionWidth, int dimentionHeight, String resolution) {

    }

    @Override
    public void movieValidationError(String errorMsg) {

    }


    @Override
    public void movieConversionError(String errorMsg) {

    }

    /**
     * Reads nothing and writes nothing; purchase properties stay unset because this class has
     * none.
     */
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

    @Override
    public void exploreStartShareVideo(String videoKey, String shareChannel) {

    }

    @Override
    public void exploreShareVideo(String videoKey, String videoDuration, String shareChannel) {

    }

    @Override
    public void exploreFlagVideo(String videoKey, String flag) {

    }

    @Override
    public void setTrialStatus(String pkgName) {

    }

    @Override
    public void startVideo(String videoURL, String position) {

    }

    @Override
    public void tapVideo(String videoURL, String position) {

    }

    @Override
    public void textPositionAdjusted(int aspectR, String fontFamily, String fontType, int alignTag, int colorId, String ScaleDuration, String rotateDuration) {

    }

    @Override
    public void textAdded(int aspectR, int fontId) {

    }

    /**
     * The device id is neither kept nor forwarded, so calling it again with a different id has no
     * effect.
     */
    @Override
    public void registerDeviceId(String deviceId) {

    }

    /**
     * No counter is kept, so calling this N times leaves the same state as calling it once: none.
     */
    @Override
    public void incrementUserProperty(String property) {

    }

    @Override
    public void shareMyGif(String gifId, String label, int frameCount, String source, String timestamp) {

    }

    @Override
    public void saveGif(String gifId, int frameCount, String source, String timestamp, int width, int height, String extra1, String extra2) {

    }

    @Override
    public void createdGif(String gifId, int frameCount, String source, String timestamp, int width, int height, String extra1, String extra2) {

    }

    @Override
    public void cancelGif(String gifId, int frameCount, String source, String timestamp, int width, int height, String extra1, String extra2) {

    }

    @Override
    public void gifTextEdited(int framePosition, String gifId, String font, int type, int size, String color, String fusion) {

    }

    @Override
    public void gifTextAdded(int framePosition, String gifId, String font, int type, int size, String color, String fusion) {

    }

    @Override
    public void gifPreview(int frameCount, String gifId, String thumbnail, int width, int height, String extra1, String extra2) {

    }

    @Override
    public void gifEditStart(int frameCount, String gifId, String thumbnail, String extra1, ArrayList<String> transitionTitles, ArrayList<String> transitionIds) {

    }

    @Override
    public void gifEditContinue(int rotationCount, int transitionCount, String gifId, String fromTextView) {

    }

    @Override
    public void openGifTextTrim(int framePosition, String gifId, String font) {

    }

    @Override
    public void openGifFont(int framePosition, String gifId, String fontId) {

    }

    @Override
    public void openGifFontColors(int framePosition, String gifId, String fontId) {

    }

    @Override
    public void slideshowThemeSelected(String themeId, int frameCount, int fps, int width, int height) {

    }

    @Override
    public void slideshowThemePreview(String themeId, int frameCount, int fps, int width, int height) {

    }

    @Override
    public void slideshowThemeDownloadStart(String themeId, int frameCount, int fps, int width, int height) {

    }

    @Override
    public void slideshowThemeDownloadCompleted(String themeId, int frameCount, int fps, int aspectRatio, int textCount) {

    }

    @Override
    public void slideshowMusicSelected(String themeId, String musicId, String resolution, int frameCount, int textCount, int aspectRatio, int avgRotationDuration, String filterApplied) {

    }

    @Override
    public void slideshowMusicPreview(String themeId, String musicId, String resolution, int frameCount, int textCount, int aspectRatio, int avgRotationDuration, String filterApplied) {

    }

    @Override
    public void slideshowMusicDownloadStart(String themeId, String musicId, String resolution, int frameCount, int textCount, int aspectRatio, int avgRotationDuration, String filterApplied) {

    }

    @Override
    public void slideshowMusicDownloadComplete(String themeId, String musicId, String resolution, int frameCount, int textCount, int aspectRatio, int avgRotationDuration, String filterApplied) {

    }

    @Override
    public void slideshowDbError(String error) {

    }

    @Override
    public void enterSlideshow() {

    }

    @Override
    public void onNotificationUpdateStatus(String notificationId, String status) {

    }

    /**
     * The same holds for this date string: it is never parsed, so no format is required.
     */
    @Override
    public void applaunched(String dateString) {

    }

    @Override
    public void userEnteredMyVideos() {

    }

    @Override
    public void userTappedMenuIcon() {

    }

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

    @Override
    public void startSharingVideo(long timestamp, String percentage, String source) {

    }

    @Override
    public void sharedVideoTo(String platform, long score, String timestamp) {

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

    @Override
    public void startRecording(String sharedVideoId, int frameCount, int fps, int Resolution) {

    }

    @Override
    public void stopRecording(String sharedVideoId, int frameCount, int fps, int number, int aspectRatio, int width) {

    }

    @Override
    public void pauseRecording(String sharedVideoId, int frameCount, int fps, int number, int aspectRatio, int width) {

    }

    @Override
    public void onRemovepremiumEffect(String previousExportId) {

    }

    @Override
    public void onRemoveAudioFx(String Exportid) {

    }

    @Override
    public void onRemoveVFX(String Exportid) {

    }

    @Override
    public void onLibeFilterSelected(String filterName) {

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
    public void textMoved(int X, int Y) {

    }

    @Override
    public void onLiveRemoveAudioFx(String previousExportId) {

    }

    @Override
    public void onLiveRemoveVFX(String previousExportId) {

    }

    @Override
    public void onLiveRemovepremiumEffect(String previousExportId) {

    }

    @Override
    public void onLiveOpenAFXOption() {

    }

    @Override
    public void onLiveOpenVFXOption() {

    }

    @Override
    public void addLivePremiumEffect(String previousExportId) {

    }

    @Override
    public void onLiveOpenPremiunOption() {

    }

    @Override
    public void onLiveThemeSelected(String previousExportId) {

    }

    @Override
    public void addLiveAudioFx(String previousExportId) {

    }

    @Override
    public void addLiveVfx(String previousExportId) {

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
    public void slideshowPreview(String source, String themeID, String title, String musicID, int imageCount, int videoCount, int duration, int format) {

    }

    @Override
    public void slideshowProTrialPopup(String source, String themeID, String title, String musicID, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    @Override
    public void slideshowProTrialStart(String source, String themeID, String title, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    @Override
    public void accessSlideshowPro(String source, String themeID, String title, String musicID, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    @Override
    public void slideshowMovieCreated(String source, String themeID, String title, int imageCount, int videoCount, int duration, int format, ArrayList<String> imageOffset, ArrayList<String> imageRotation, String filterApplied, boolean ccFilter) {

    }

    @Override
    public void slideshowMovieCancelled(String source, String themeID, String title, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    @Override
    public void slideshowTitleAdded(String source, String themeID, String title, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    @Override
    public void slideshowEdited(String source, String themeID, String title, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    @Override
    public void slideshowSaved(String source, String themeID, String title, int imageCount, int videoCount, int duration, int format, String filterApplied) {

    }

    @Override
    public void slideshowContinue(int imageCount, int videoCount, int duration, int format, ArrayList<String> imageOffset, ArrayList<String> imageRotation) {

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
    public void onFlippingCamera(String position) {

    }

    @Override
    public void enterLibrary() {

    }

    @Override
    public void enterLibraryPreview() {

    }

    @Override
    public void enterAddText(int textUpdated, String fontName, String fontType) {

    }

    @Override
    public void zoomIn(int textUpdated, String fontName, String fontType) {

    }

    @Override
    public void zoomOut(int textUpdated, String fontName, String fontType) {

    }

    @Override
    public void openTexTool() {

    }

    @Override
    public void openVideoAdded() {

    }

    @Override
    public void enterLiveThemes(String position) {

    }

    @Override
    public void enterGif() {

    }

    @Override
    public void enterGifMyVideos() {

    }

    @Override
    public void enterGifCam(String previousExportId) {

    }

    public void flush() {

    }

    /**
     * Takes no arguments and keeps no values, so nothing set here is available later.
     */
    @Override
    public void setUtmParameters() {

    }

    /**
     * Any int, including a negative one, is accepted because the id is never compared or stored.
     */
    @Override
    public void setUserType(int id) {

    }

    @Override
    public void onInAppOfferShown(String id, String source, String type) {

    }

    @Override
    public void onEnterStore(String screenId) {

    }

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
     * Unlike every other member here, this one returns a value, and that value is always null,
     * never an empty JSONObject. Callers that read properties through TrackingCalls must check for
     * null before using the result.
     */
    @Override
    public JSONObject getSuperProperties() {
        // An empty JSONObject here would not behave the same way: code that tests for null would
        // then go on to iterate it or merge it.
        return null;
    }
}
