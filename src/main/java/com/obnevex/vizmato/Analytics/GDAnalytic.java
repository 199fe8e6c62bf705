package com.obnevex.vizmato.Analytics;

import android.content.Context;
import android.os.Bundle;

import com.obnevex.vizmato.InApp.store.PurchaseType;
import com.obnevex.vizmato.activity.DZDazzleApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Facade for app analytics, implementing TrackingCalls and UserPropertiesCalls. Most calls forward
 * unchanged to the MixPanelAnalytics held in mMixPanelAnalytics. The Explore screen events
 * (videoFullScreen, enterLibrary, startVideo, the explore* methods and tapVideo) instead go
 * straight to the Google Analytics Tracker under the category "Vizmato Explore". Methods with an
 * empty body record nothing, so calling them is harmless.
 */
public class GDAnalytic implements TrackingCalls, UserPropertiesCalls {
    private static GDAnalytic mAnalytics;
    private MixPanelAnalytics mMixPanelAnalytics;
    private Tracker tracker;


    /**
     * Calling this constructor directly gives a separate instance from the one getInstance shares.
     * The Tracker is fetched once here and kept, so later changes to the application's default
     * tracker are not seen by this object.
     */
    public GDAnalytic(Context context){
        mMixPanelAnalytics = new MixPanelAnalytics(context);
        tracker = DZDazzleApplication.getDefaultTracker();
    }

    /**
     * Returns one shared instance. Only the Context passed on the first call is used; later calls
     * return that same object and ignore their argument.
     */
    public static GDAnalytic getInstance(Context context){
        if(mAnalytics == null){
            mAnalytics = new GDAnalytic(context);
        }
        return mAnalytics;
    }


    @Override
    public void shareMySlideshow(String themeName, int uniqueId) {
        this.mMixPanelAnalytics.shareMySlideshow(themeName, uniqueId);
    }

    @Override
    public void accessSlideshowPro(String themeName, String slideShowid, String trackName, String format, int slideShowLength, int itemCount, int photoCount, int videoCount, String engine) {
        this.mMixPanelAnalytics.accessSlideshowPro(themeName, slideShowid, trackName, format, slideShowLength, itemCount, photoCount, videoCount, engine);
    }

    @Override
    public void textAdded(int num, int fontSize) {
        // The event is sent before the counter is bumped. Each call adds exactly 1 to "Text Added
        // Count", whatever num is.
        this.mMixPanelAnalytics.textAdded(num, fontSize);
        this.mMixPanelAnalytics.incrementUserProperty("Text Added Count");
    }

    /**
     * This method records nothing; its arguments are dropped.
     */
    @Override
    public void textMoved(int num, int fontSize) {

    }

    @Override
    public void userEnteredEdit() {
        this.mMixPanelAnalytics.userEnteredEdit();
    }

    @Override
    public void userEnteredLiveReocridng() {
        this.mMixPanelAnalytics.userEnteredLiveReocridng();
    }

    @Override
    public void videoReveresed() {
        this.mMixPanelAnalytics.videoReveresed();
    }

    @Override
    public void textRotated() {
        this.mMixPanelAnalytics.textRotated();
    }

    @Override
    public void onOpenMyVideos() {
        this.mMixPanelAnalytics.onOpenMyVideos();
    }

    @Override
    public void trackCharges(double amount) {
        this.mMixPanelAnalytics.trackCharges(amount);
    }

    @Override
    public void reversingVideoOpened() {
        this.mMixPanelAnalytics.reversingVideoOpened();
    }

    @Override
    public void onLiveOpenVFXOption() {
        this.mMixPanelAnalytics.onLiveOpenVFXOption();
    }

    @Override
    public void userEnteredMyVideos() {
        this.mMixPanelAnalytics.userEnteredMyVideos();
    }

    @Override
    public void applaunched(String source) {
        this.mMixPanelAnalytics.applaunched(source);
        // The key keeps its leading space, and a counter is matched only by its exact key. " Visit
        // Count" and "Visit Count" would be two different properties. incrementVisitCount bumps
        // the same key, so calling both it and applaunched for one launch adds 2.
        this.mMixPanelAnalytics.incrementUserProperty(" Visit Count");
    }

    @Override
    public void clipCut() {
        this.mMixPanelAnalytics.clipCut();
    }

    @Override
    public void clickAddText() {

    }

    @Override
    public void cutSectionAdded() {

    }

    @Override
    public void tapToPurchase(String themeId, String themeName, String trigger) {
        this.mMixPanelAnalytics.tapToPurchase(themeId, themeName, trigger);
    }

    @Override
    public void sharedVideoTo(String destination, long length, String videoSize) {
        this.mMixPanelAnalytics.sharedVideoTo(destination, length, videoSize);
        // This adds 1 per completed share. startSharingVideo sends only an event and does not
        // touch this counter.
        this.mMixPanelAnalytics.incrementUserProperty("Video Shared Count");
    }

    @Override
    public void onLiveOpenPremiunOption() {
        this.mMixPanelAnalytics.onLiveOpenPremiunOption();
    }

    /**
     * This method records nothing; the video-saved details are not sent anywhere.
     */
    @Override
    public void videoSaved(String themeId, int inWidth, int inHeight, int length, int inFps, int bitrate) {

    }

    @Override
    public void setUtmParameters() {
        this.mMixPanelAnalytics.setUtmParameters();
    }

    @Override
    public void onLiveRemovepremiumEffect(String name) {

    }

    @Override
    public void mediaPreview() {
        this.mMixPanelAnalytics.mediaPreview();
    }

    @Override
    public JSONObject getSuperProperties() {
        // This returns whatever object the delegate returns, without copying it.
        return this.mMixPanelAnalytics.getSuperProperties();
    }

    @Override
    public void purchaseOneYearSubscription(String purchaseType) {
        this.mMixPanelAnalytics.purchaseOneYearSubscription(purchaseType);
    }

    @Override
    public void betaPaidUser() {
        this.mMixPanelAnalytics.betaPaidUser();
    }

    @Override
    public void startSharingVideo(long length, String videoSize, String destination) {
        this.mMixPanelAnalytics.startSharingVideo(length, videoSize, destination);
    }

    @Override
    public void onRemoveVFX(String name) {

    }

    @Override
    public void shouldOptOutTracking(boolean shouldOptOut) {
        // The opt-out flag is passed straight to the delegate. The Tracker used by the Explore
        // events receives nothing from this call.
        this.mMixPanelAnalytics.shouldOptOutTracking(shouldOptOut);
    }

    @Override
    public void sendEvent(String eventName, Bundle params) {
        this.mMixPanelAnalytics.sendEvent(eventName, params);
    }

    @Override
    public void sendGoogleAdvertisingId(String advertisingId) {
        this.mMixPanelAnalytics.sendGoogleAdvertisingId(advertisingId);
    }

    /**
     * This method records nothing, including the credits list.
     */
    @Override
    public void onPreview(int length, int themeId, int aspectRatio, int inFrames, int inItemsCount, int customZoom, int sdkAsset, List<String> credits) {

    }

    @Override
    public void resetPurchase() {
        this.mMixPanelAnalytics.resetPurchase();
    }


    @Override
    public void userOpenedEditPanel() {

    }

    @Override
    public void setUpUserPurchaseProperties() {
        this.mMixPanelAnalytics.setUpUserPurchaseProperties();
    }

    @Override
    public void onBoardingCompleted(String themeName) {
        this.mMixPanelAnalytics.onBoardingCompleted(themeName);
    }

    @Override
    public void onPurchasePopup(String themeId, String themeName, String trigger) {
        this.mMixPanelAnalytics.onPurchasePopup(themeId, themeName, trigger);
    }

    @Override
    public void onPurchaseRestored(String purchaseType) {
        this.mMixPanelAnalytics.onPurchaseRestored(purchaseType);
    }

    @Override
    public void textRemoved() {
        this.mMixPanelAnalytics.textRemoved();
    }

    @Override
    public void tutorialFinish() {
        this.mMixPanelAnalytics.tutorialFinish();
    }

    @Override
    public void userOpenedFilterPanel() {
        this.mMixPanelAnalytics.userOpenedFilterPanel();
    }

    @Override
    public void userOpenedThemePanel() {
        this.mMixPanelAnalytics.userOpenedThemePanel();
    }

    @Override
    public void userTappedMenuIcon() {
        this.mMixPanelAnalytics.userTappedMenuIcon();
    }

    @Override
    public void cancelGif(String id, int frameCount, String name, String themeName, int width, int height, String source, String trigger) {
        this.mMixPanelAnalytics.cancelGif(id, frameCount, name, themeName, width, height, source, trigger);
    }

    @Override
    public void onAddMusicLive(String themeId, String themeName, String trigger) {
        this.mMixPanelAnalytics.onAddMusicLive(themeId, themeName, trigger);
    }

    @Override
    public void positionAdajusted() {
        this.mMixPanelAnalytics.positionAdajusted();
    }

    @Override
    public void addLiveVfx(String videoSize) {
        // Only the "Live Visual Fx Count" counter is bumped. No event is sent and videoSize is
        // dropped.
        this.mMixPanelAnalytics.incrementUserProperty("Live Visual Fx Count");
    }

    @Override
    public void videoFullScreen() {
        // This event has an action and no label, so no video is identified.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Video Full Screen")
                .build());
    }

    @Override
    public void enterLibrary(){
        // This event goes to the Tracker only. enterLibraryPreview below goes to the delegate
        // instead.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Enter Library")
                .build());
    }

    @Override
    public void enterLibraryPreview() {
        this.mMixPanelAnalytics.enterLibraryPreview();
    }

    @Override
    public void startVideo(String videoId, String category){
        // The label joins "Page Type - " and videoId; for example, "42" gives "Page Type - 42". A
        // null videoId gives "Page Type - null" through Java string concatenation. The category
        // parameter is not sent.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Start Video")
                .setLabel("Page Type - " + videoId)
                .build());
    }

    @Override
    public void exploreFlagVideo(String videoId, String category){
        // The label is built from videoId alone, and category is not sent. A null videoId becomes
        // the text "Page Type - null".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Flag Video")
                .setLabel("Page Type - " + videoId)
                .build());
    }

    @Override
    public void exploreShareVideo(String videoId, String contentDescriptor, String category){
        // Only contentDescriptor reaches the label; videoId and category are not sent. For
        // example, contentDescriptor "clip" gives "Page Type - clip".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Share Video")
                .setLabel("Page Type - " + contentDescriptor)
                .build());
    }

    @Override
    public void exploreStartShareVideo(String videoId, String category){
        // The label is built from videoId alone, and category is not sent.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Start Share Video")
                .setLabel("Page Type - " + videoId)
                .build());
    }

    @Override
    public void exploreSignIn(){
        // Sign-in, start-sign-in and sign-out all go to the Tracker under "Vizmato Explore", each
        // with its own action and no label.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Sign in")
                .build());
    }

    @Override
    public void exploreStartSignIn(){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Start Sign in")
                .build());
    }

    @Override
    public void exploreSignOut(){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Sign out")
                .build());
    }

    @Override
    public void onFlippingCamera(String direction) {
        this.mMixPanelAnalytics.onFlippingCamera(direction);
    }

    @Override
    public void slideshowContinue(int num, int length, int num2, int frame, ArrayList<String> themeNames, ArrayList<String> animationNames) {
        this.mMixPanelAnalytics.slideshowContinue(num, length, num2, frame, themeNames, animationNames);
    }

    @Override
    public void enterSlideshow() {
        this.mMixPanelAnalytics.enterSlideshow();
    }

    @Override
    public void onLiveRemoveAudioFx(String effectName) {

    }

    @Override
    public void onCreateVideo(int numberOfVideos, int themeId, int numberOfItems, int numberOfPhotos, int totalLength, int themeTrackId, int numberOfTextLayers, List<String> credits, List<String> fileType, List<String> orientation, String resolution, String frameRate) {
        this.mMixPanelAnalytics.onCreateVideo(numberOfVideos, themeId, numberOfItems, numberOfPhotos, totalLength, themeTrackId, numberOfTextLayers, credits, fileType, orientation, resolution, frameRate);
        // "Videos Edited Count" grows by 1 for each onCreateVideo call. onCancelSave does not
        // lower it.
        this.mMixPanelAnalytics.incrementUserProperty("Videos Edited Count");
    }

    /**
     * This is not part of either interface, so owners must call it themselves. It asks the
     * delegate to flush whatever it has queued; nothing is flushed unless this is called.
     */
    public void onDestroy() {
        this.mMixPanelAnalytics.flush();
    }

    @Override
    public void onRemoveAudioFx(String name) {
        this.mMixPanelAnalytics.onRemoveAudioFx(name);
    }

    @Override
    public void onLiveRemoveVFX(String name) {

    }

    @Override
    public void cameraPermissionDenied() {
        this.mMixPanelAnalytics.cameraPermissionDenied();
    }

    @Override
    public void tutorialPopUpShown() {
        this.mMixPanelAnalytics.tutorialPopUpShown();
    }

    @Override
    public void onRemovepremiumEffect(String name) {

    }

    @Override
    public void startFreeTrial(String purchaseType) {
        this.mMixPanelAnalytics.startFreeTrial(purchaseType);
    }

    @Override
    public void onLibeFilterSelected(String filterId) {
        this.mMixPanelAnalytics.onLibeFilterSelected(filterId);
        // This adds 1 per selection, so picking the same filter again still counts.
        this.mMixPanelAnalytics.incrementUserProperty("Live Filters Used Count");
    }

    @Override
    public void onCancelPurchasePopup(String themeId, String themeName, String trigger) {
        this.mMixPanelAnalytics.onCancelPurchasePopup(themeId, themeName, trigger);
    }

    @Override
    public void onInAppOfferShown(String themeId, String themeName, String trigger) {
        this.mMixPanelAnalytics.onInAppOfferShown(themeId, themeName, trigger);
    }

    @Override
    public void pauseRecording(String themeName, int clipCount, int videoId, int inWidth, int inHeight, int videoLength) {
        this.mMixPanelAnalytics.pauseRecording(themeName, clipCount, videoId, inWidth, inHeight, videoLength);
    }

    @Override
    public void openGifFontColors(int num, String themeName, String trigger) {
        this.mMixPanelAnalytics.openGifFontColors(num, themeName, trigger);
    }

    @Override
    public void videoDeleted() {
        this.mMixPanelAnalytics.videoDeleted();
    }

    @Override
    public void onResolutionChange(String resolution) {
        this.mMixPanelAnalytics.onResolutionChange(resolution);
    }

    @Override
    public void updateFirstLaunchDate(String themeName) {
        this.mMixPanelAnalytics.updateFirstLaunchDate(themeName);
    }

    @Override
    public void openResolutionPage() {
        this.mMixPanelAnalytics.openResolutionPage();
    }

    /**
     * The PurchaseType value is passed through unchanged to the delegate.
     */
    @Override
    public void updatePurchaseStatus(PurchaseType purchaseType) {
        this.mMixPanelAnalytics.updatePurchaseStatus(purchaseType);
    }

    @Override
    public void tutorialStart() {
        this.mMixPanelAnalytics.tutorialStart();
    }

    @Override
    public void makeMyMovie(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {
        this.mMixPanelAnalytics.makeMyMovie(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, recommendedConfig);
    }

    @Override
    public void tapVideo(String videoName, String videoId) {
        // The label is built from videoName, not videoId; "Beach" gives "Page Type - Beach".
        // videoId is not sent.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Tap Video")
                .setLabel("Page Type - " + videoName)
                .build());
    }

    @Override
    public void interstitialAdLoadSuccess() {
        this.mMixPanelAnalytics.interstitialAdLoadSuccess();
    }

    @Override
    public void interstitialAdShow() {
        this.mMixPanelAnalytics.interstitialAdShow();
    }

    @Override
    public void interstitialAdStart() {
        this.mMixPanelAnalytics.interstitialAdStart();
    }

    @Override
    public void onPageSelected() {
        this.mMixPanelAnalytics.onPageSelected();
    }

    @Override
    public void betaFreeUser() {
        this.mMixPanelAnalytics.betaFreeUser();
    }

    @Override
    public void onEnterStore(String themeName) {
        this.mMixPanelAnalytics.onEnterStore(themeName);
    }

    @Override
    public void onFirstLaunch() {
        this.mMixPanelAnalytics.onFirstLaunch();
    }

    @Override
    public void textScaled() {
        this.mMixPanelAnalytics.textScaled();
    }

    @Override
    public void onPurchaseComplete(String themeId, String themeName, String trigger, String inWidth) {
        this.mMixPanelAnalytics.onPurchaseComplete(themeId, themeName, trigger, inWidth);
    }

    @Override
    public void textPositionAdjusted(int style, String themeId, String themeName, int length, int num2, String name, String value) {
        this.mMixPanelAnalytics.textPositionAdjusted(style, themeId, themeName, length, num2, name, value);
    }

    @Override
    public void savingVideo(int num, int customMovie, int num2, int num3, int videoId, int inWidth, int inHeight, List<String> customMusic, List<String> recommendedConfig, List<String> filterId, String num4, String frameRate) {
        this.mMixPanelAnalytics.savingVideo(num, customMovie, num2, num3, videoId, inWidth, inHeight, customMusic, recommendedConfig, filterId, num4, frameRate);
    }

    @Override
    public void onLiveThemeSelected(String themeName) {
        this.mMixPanelAnalytics.onLiveThemeSelected(themeName);
        // Each call adds 1 to "Live Themes Used Count", separate from the "Themes Used Count" used
        // by userSelectedTheme.
        this.mMixPanelAnalytics.incrementUserProperty("Live Themes Used Count");

    }

    @Override
    public void tutorialSkip(String themeName) {
        this.mMixPanelAnalytics.tutorialSkip(themeName);
    }

    @Override
    public void stopRecording(String themeName, int clipCount, int videoId, int intervalLength, int inFrames, int videoLength) {
        this.mMixPanelAnalytics.stopRecording(themeName, clipCount, videoId, intervalLength, inFrames, videoLength);
    }

    @Override
    public void registerDeviceId(String themeName) {
        this.mMixPanelAnalytics.registerDeviceId(themeName);
    }

    @Override
    public void enterLiveThemes(String themeName) {
        this.mMixPanelAnalytics.enterLiveThemes(themeName);
    }

    @Override
    public void addPremiumEffect(String effectId) {
        this.mMixPanelAnalytics.addPremiumEffect(effectId);
    }

    @Override
    public void onLiveOpenAFXOption() {
        this.mMixPanelAnalytics.onLiveOpenAFXOption();
    }

    @Override
    public void photosPermissionGranted() {
        this.mMixPanelAnalytics.photosPermissionGranted();
    }

    @Override
    public void reArrangeClip() {
        this.mMixPanelAnalytics.reArrangeClip();
    }

    @Override
    public void textEditied() {
        this.mMixPanelAnalytics.textEditied();
    }

    @Override
    public void openVideoAdded() {
        this.mMixPanelAnalytics.openVideoAdded();
    }

    @Override
    public void enterGif() {
        this.mMixPanelAnalytics.enterGif();
    }

    @Override
    public void photoPermissionDenied() {
        this.mMixPanelAnalytics.photoPermissionDenied();
    }

    @Override
    public void setTrialStatus(String themeName) {
        this.mMixPanelAnalytics.setTrialStatus(themeName);
    }

    @Override
    public void startEditing(int num, List<Integer> offsets, List<String> customMusic, String num2, String resolution, ArrayList<String> thumbnailsPath, ArrayList<String> durations) {
        this.mMixPanelAnalytics.startEditing(num, offsets, customMusic, num2, resolution, thumbnailsPath, durations);
    }

    @Override
    public void shareMyGif(String id, String type, int num, String name, String value) {
        this.mMixPanelAnalytics.shareMyGif(id, type, num, name, value);
    }

    @Override
    public void deleteVideo(int num, String name) {
        this.mMixPanelAnalytics.deleteVideo(num, name);
    }

    @Override
    public void enterGifCam(String themeName) {
        this.mMixPanelAnalytics.enterGifCam(themeName);
    }

    @Override
    public void openGifTextTrim(int num, String themeName, String trigger) {
        this.mMixPanelAnalytics.openGifTextTrim(num, themeName, trigger);
    }

    @Override
    public void userSelectedFilter(String filterId) {
        this.mMixPanelAnalytics.userSelectedFilter(filterId);
        // Each call adds 1 to "Filters Used Count". The live camera has its own "Live Filters Used
        // Count" key.
        this.mMixPanelAnalytics.incrementUserProperty("Filters Used Count");
    }

    @Override
    public void gifEditContinue(int num, int length, String themeName, String trigger) {
        this.mMixPanelAnalytics.gifEditContinue(num, length, themeName, trigger);
    }

    @Override
    public void incrementRecordedVideoCount() {
        // Only the counter changes here; no recording event is sent. startRecording and
        // stopRecording send events without touching this count.
        this.mMixPanelAnalytics.incrementUserProperty("Video Recorded Count");
    }

    @Override
    public void openTexTool() {
        this.mMixPanelAnalytics.openTexTool();
    }

    /**
     * The int is passed through as is; any mapping from it to a user type is left to the delegate.
     */
    @Override
    public void setUserType(int inFrames) {
        this.mMixPanelAnalytics.setUserType(inFrames);
    }


    @Override
    public void movieValidationError(String errorName) {
        this.mMixPanelAnalytics.movieValidationError(errorName);
    }

    @Override
    public void movieConversionError(String errorName) {
        this.mMixPanelAnalytics.movieConversionError(errorName);
    }

    @Override
    public void slideshowEdited(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {
        this.mMixPanelAnalytics.slideshowEdited(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, recommendedConfig);
    }

    @Override
    public void addNewVideo(int numberOfTracks, List<Integer> offsets, List<String> customMusic) {
        this.mMixPanelAnalytics.addNewVideo(numberOfTracks, offsets, customMusic);
    }

    @Override
    public void slideshowThemeSelected(String themeName, int id, int length, int itemCount, int num2) {
        this.mMixPanelAnalytics.slideshowThemeSelected(themeName, id, length, itemCount, num2);
    }

    @Override
    public void slideshowSaved(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {
        this.mMixPanelAnalytics.slideshowSaved(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, recommendedConfig);
    }

    @Override
    public void slideshowMovieCreated(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, ArrayList<String> thumbnailsPath, ArrayList<String> durations, String recommendedConfig, boolean customMusic) {
        this.mMixPanelAnalytics.slideshowMovieCreated(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, thumbnailsPath, durations, recommendedConfig, customMusic);
    }

    @Override
    public void contactPermissionGranted() {
        this.mMixPanelAnalytics.contactPermissionGranted();
    }

    @Override
    public void contactPermissionDenied() {
        this.mMixPanelAnalytics.contactPermissionDenied();
    }

    @Override
    public void slideshowTitleAdded(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {
        this.mMixPanelAnalytics.slideshowTitleAdded(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, recommendedConfig);
    }

    @Override
    public void startRecording(String themeName, int clipCount, int videoId, int intervalLength) {
        this.mMixPanelAnalytics.startRecording(themeName, clipCount, videoId, intervalLength);
    }

    @Override
    public void zoomIn(int gifId, String themeName, String trigger) {
        this.mMixPanelAnalytics.zoomIn(gifId, themeName, trigger);
    }

    @Override
    public void onOpenAFXOption() {
        this.mMixPanelAnalytics.onOpenAFXOption();
    }

    @Override
    public void cameraPermissionGranted() {
        this.mMixPanelAnalytics.cameraPermissionGranted();
    }

    @Override
    public void enterGifMyVideos() {
        this.mMixPanelAnalytics.enterGifMyVideos();
    }

    @Override
    public void onOpenGallery() {
        this.mMixPanelAnalytics.onOpenGallery();
    }

    @Override
    public void onOpenRecommendedVideo() {
        this.mMixPanelAnalytics.onOpenRecommendedVideo();
    }

    @Override
    public void addVfx(String effectId) {
        // Only the counter is bumped here. No event is sent and effectId is not recorded. The key
        // keeps its leading space and a lowercase "count", and must match exactly to keep adding
        // to the existing property.
        this.mMixPanelAnalytics.incrementUserProperty(" Visual Fx count");
    }

    @Override
    public void zoomOut(int gifId, String themeName, String trigger) {
        this.mMixPanelAnalytics.zoomOut(gifId, themeName, trigger);
    }

    @Override
    public void musicPanelSelected() {

    }

    @Override
    public void incrementVisitCount() {
        // This uses the same key as applaunched, including the leading space. A caller that also
        // calls applaunched counts the visit twice.
        this.mMixPanelAnalytics.incrementUserProperty(" Visit Count");
    }

    @Override
    public void openFXMenu() {
        this.mMixPanelAnalytics.openFXMenu();
    }

    @Override
    public void openLiveFXMenu() {
        this.mMixPanelAnalytics.openLiveFXMenu();
    }

    @Override
    public void musicSelected(String themeId, String themeName, String trigger) {
        this.mMixPanelAnalytics.musicSelected(themeId, themeName, trigger);
    }

    @Override
    public void addLivePremiumEffect(String themeName) {
        this.mMixPanelAnalytics.addLivePremiumEffect(themeName);
    }

    @Override
    public void userSelectedTheme(String filterId) {
        this.mMixPanelAnalytics.userSelectedTheme(filterId);
        // Each call adds 1 to "Themes Used Count". The parameter is named filterId but holds the
        // selected theme value as passed.
        this.mMixPanelAnalytics.incrementUserProperty("Themes Used Count");
    }

    @Override
    public void addProductToPurchaseList(String productId, String title, double price) {
        this.mMixPanelAnalytics.addProductToPurchaseList(productId, title, price);
    }

    @Override
    public void openLiveMusicPanel() {
        this.mMixPanelAnalytics.openLiveMusicPanel();
    }

    @Override
    public void lastVisistedDays(String period) {
        this.mMixPanelAnalytics.lastVisistedDays(period);
    }

    @Override
    public void enterAddText(int style, String themeName, String trigger) {
        this.mMixPanelAnalytics.enterAddText(style, themeName, trigger);
    }


    @Override
    public void slideshowPreview(String themeName, String trackName, String videoSize, String format, int slideshowEnd, int itemCount, int customMovie, int intervalLength) {
        this.mMixPanelAnalytics.slideshowPreview(themeName, trackName, videoSize, format, slideshowEnd, itemCount, customMovie, intervalLength);
    }

    /**
     * This method records nothing. Compare slideshowPreview, which forwards its arguments.
     */
    @Override
    public void videoPreview(String themeName, int intervalLength, int videoId, int inWidth, boolean hasAudio, boolean hasText) {

    }

    @Override
    public void hideFXBar() {
        this.mMixPanelAnalytics.hideFXBar();

    }

    @Override
    public void tutorialPopUpCancel() {
        this.mMixPanelAnalytics.tutorialPopUpCancel();

    }

    @Override
    public void purchaseSixMonthsSubscription(String purchaseType) {
        this.mMixPanelAnalytics.purchaseSixMonthsSubscription(purchaseType);

    }

    @Override
    public void slideshowProTrialPopup(String themeName, String slideShowid, String trackName, String format, int slideShowLength, int itemCount, int photoCount, int videoCount, String engine) {
        this.mMixPanelAnalytics.slideshowProTrialPopup(themeName, slideShowid, trackName, format, slideShowLength, itemCount, photoCount, videoCount, engine);
    }

    @Override
    public void slideshowMusicSelected(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {
        this.mMixPanelAnalytics.slideshowMusicSelected(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, recommendedConfig);
    }

    @Override
    public void slideshowThemeDownloadStart(String themeName, int id, int length, int itemCount, int num2) {
        this.mMixPanelAnalytics.slideshowThemeDownloadStart(themeName, id, length, itemCount, num2);
    }

    @Override
    public void slideshowThemePreview(String themeName, int id, int length, int itemCount, int num2) {
        this.mMixPanelAnalytics.slideshowThemePreview(themeName, id, length, itemCount, num2);
    }

    /**
     * This method records nothing, unlike the other slideshowMusic* methods, which forward their
     * arguments.
     */
    @Override
    public void slideshowMusicPreview(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {

    }

    @Override
    public void slideshowMovieCancelled(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {
        this.mMixPanelAnalytics.slideshowMovieCancelled(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, recommendedConfig);
    }

    @Override
    public void slideshowDbError(String errorName) {
        this.mMixPanelAnalytics.slideshowDbError(errorName);
    }

    @Override
    public void gifPreview(int num, String themeName, String trigger, int length, int num2, String name, String value) {
        this.mMixPanelAnalytics.gifPreview(num, themeName, trigger, length, num2, name, value);
    }

    @Override
    public void gifTextEdited(int num, String themeName, String trigger, int len, int num2, String name, String value) {
        this.mMixPanelAnalytics.gifTextEdited(num, themeName, trigger, len, num2, name, value);
    }

    @Override
    public void purchasePopup(String themeName, String productId, String purchase) {
        // The arguments are passed by position into onPurchasePopup(themeId, themeName, trigger).
        // themeName fills the themeId slot, productId fills the themeName slot, and purchase fills
        // the trigger slot.
        this.mMixPanelAnalytics.onPurchasePopup(themeName, productId, purchase);
    }

    @Override
    public void gifEditStart(int num, String themeName, String trigger, String len, ArrayList<String> paths, ArrayList<String> names) {
        this.mMixPanelAnalytics.gifEditStart(num, themeName, trigger, len, paths, names);
    }

    @Override
    public void startDownloadingVideo(String themeName, String trackName, String videoSize) {
        this.mMixPanelAnalytics.startDownloadingVideo(themeName, trackName, videoSize);
    }

    @Override
    public void slideshowThemeDownloadCompleted(String themeName, int id, int length, int itemCount, int num2) {
        this.mMixPanelAnalytics.slideshowThemeDownloadCompleted(themeName, id, length, itemCount, num2);
    }

    @Override
    public void onOpenVFXOption() {
        this.mMixPanelAnalytics.onOpenVFXOption();
    }

    @Override
    public void onOpenMusic() {

    }

    @Override
    public void slideshowMusicDownloadStart(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {
        this.mMixPanelAnalytics.slideshowMusicDownloadStart(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, recommendedConfig);
    }

    @Override
    public void slideshowMusicDownloadComplete(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {
        this.mMixPanelAnalytics.slideshowMusicDownloadComplete(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, recommendedConfig);
    }

    @Override
    public void addAudioFx(String effectId) {
        this.mMixPanelAnalytics.addAudioFx(effectId);
        // The event goes first and then the counter. The key keeps its leading space, unlike "Live
        // Sound FX Count", which addLiveAudioFx uses.
        this.mMixPanelAnalytics.incrementUserProperty(" Sound Fx Count");
    }

    @Override
    public void slideshowProTrialStart(String themeName, String trackName, String videoSize, int slideshowEnd, int itemCount, int customMovie, int intervalLength, String recommendedConfig) {
        this.mMixPanelAnalytics.slideshowProTrialStart(themeName, trackName, videoSize, slideshowEnd, itemCount, customMovie, intervalLength, recommendedConfig);
    }

    @Override
    public void enterExplore() {
        this.mMixPanelAnalytics.enterExplore();
    }

    @Override
    public void addLiveAudioFx(String effectId) {
        this.mMixPanelAnalytics.addLiveAudioFx(effectId);
        // The event goes first and then the counter. This key has no leading space and uses an
        // uppercase "FX", which differs from the " Sound Fx Count" used by addAudioFx.
        this.mMixPanelAnalytics.incrementUserProperty("Live Sound FX Count");
    }

    @Override
    public void openCutPanel() {
        this.mMixPanelAnalytics.openCutPanel();
    }

    @Override
    public void gifTextAdded(int num, String themeName, String trigger, int len, int num2, String name, String value) {
        this.mMixPanelAnalytics.gifTextAdded(num, themeName, trigger, len, num2, name, value);

    }

    @Override
    public void onOpenPremiunOption() {
        this.mMixPanelAnalytics.onOpenPremiunOption();
    }

    @Override
    public void saveGif(String themeName, int meshHeight, String trackName, String videoSize, int slideshowEnd, int frameCount, String recommendedConfig, String configName) {
        this.mMixPanelAnalytics.saveGif(themeName, meshHeight, trackName, videoSize, slideshowEnd, frameCount, recommendedConfig, configName);
    }

    @Override
    public void createdGif(String themeName, int meshHeight, String trackName, String videoSize, int slideshowEnd, int frameCount, String recommendedConfig, String configName) {
        this.mMixPanelAnalytics.createdGif(themeName, meshHeight, trackName, videoSize, slideshowEnd, frameCount, recommendedConfig, configName);
    }

    @Override
    public void continueEdit(String themeName) {
        this.mMixPanelAnalytics.continueEdit(themeName);
    }

    @Override
    public void onCancelSave(int numberOfVideos, int themeId, int numberOfItems, int numberOfPhotos, int totalLength, int themeTrackId, int numberOfTextLayers, List<String> credits, List<String> fileType, List<String> orientation, String resolution, String frameRate) {
        this.mMixPanelAnalytics.onCancelSave(numberOfVideos, themeId, numberOfItems, numberOfPhotos, totalLength, themeTrackId, numberOfTextLayers, credits, fileType, orientation, resolution, frameRate);

    }

    @Override
    public void onNotificationUpdateStatus(String status, String source) {
        this.mMixPanelAnalytics.onNotificationUpdateStatus(status, source);
    }

    /**
     * This override is empty, so calling incrementUserProperty on a GDAnalytic changes no counter.
     * Every counter in this class is bumped by calling incrementUserProperty on mMixPanelAnalytics
     * directly, never through this method.
     */
    @Override
    public void incrementUserProperty(String themeName) {

    }

    @Override
    public void openGifFont(int num, String themeName, String trigger) {
        this.mMixPanelAnalytics.openGifFont(num, themeName, trigger);
    }
}
