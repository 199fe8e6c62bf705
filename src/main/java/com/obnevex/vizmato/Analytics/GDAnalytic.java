/*
 * Sends the app's analytics calls to two places through one shared object: a MixPanelAnalytics
 * wrapper built from a Context, and the application's default Google Analytics Tracker. Callers
 * normally get that object from getInstance, which builds it on first use and returns the same one
 * afterwards. Most methods pass their arguments on unchanged. Several then add 1 to a named
 * user-property counter, a few only bump a counter, and the Explore methods build a HitBuilders
 * event and send it to the Tracker. onDestroy calls flush on the wrapper.
 */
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
    /**
     * Shared instance returned by getInstance. It stays null until the first call succeeds, and
     * nothing in this class clears it, so only the Context passed on that first call reaches the
     * MixPanelAnalytics constructor through getInstance.
     */
    private static GDAnalytic mAnalytics;
    /**
     * Receives nearly every event and every counter bump made in this class; it is assigned once
     * in the constructor and never replaced afterwards.
     */
    private MixPanelAnalytics mMixPanelAnalytics;
    /**
     * Read once in the constructor from DZDazzleApplication. This object keeps sending Explore
     * hits to that same Tracker reference, even if a later getDefaultTracker call would return
     * another.
     */
    private Tracker tracker;


    /**
     * Public, so callers can also build instances apart from the shared one; each such instance
     * creates its own MixPanelAnalytics wrapper and reads the tracker again.
     */
    public GDAnalytic(Context context){
        // The Context is used only here, to build the wrapper; the tracker comes from a static
        // accessor that takes no Context.
        mMixPanelAnalytics = new MixPanelAnalytics(context);
        tracker = DZDazzleApplication.getDefaultTracker();
    }

    /**
     * Returns the shared instance, building it on the first call. Later calls return the same
     * object and ignore their context argument, so passing a different Activity after that changes
     * nothing.
     */
    public static GDAnalytic getInstance(Context context){
        // If the constructor throws, the assignment never happens and mAnalytics stays null, so
        // the next call tries to construct again.
        if(mAnalytics == null){
            mAnalytics = new GDAnalytic(context);
        }
        return mAnalytics;
    }


    /**
     * Forwards the target app name and frame count unchanged; unlike sharedVideoTo, no counter is
     * bumped here.
     */
    @Override
    public void shareMySlideshow(String app, int videoFrames) {
        this.mMixPanelAnalytics.shareMySlideshow(app, videoFrames);
    }

    /**
     * All nine values go on in the order they arrive, with status first and theme_name last.
     */
    @Override
    public void accessSlideshowPro(String status, String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.accessSlideshowPro(status, movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    @Override
    public void textAdded(int font, int colour) {
        // The event is sent before the counter is bumped. Each call adds exactly 1 to "Text Added
        // Count", whatever font is.
        this.mMixPanelAnalytics.textAdded(font, colour);
        this.mMixPanelAnalytics.incrementUserProperty("Text Added Count");
    }

    /**
     * Unlike textAdded, a move neither reaches the wrapper nor bumps the "Text Added Count"
     * counter; font and colour are dropped.
     */
    @Override
    public void textMoved(int font, int colour) {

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

    /**
     * The amount goes through as given: this method does no rounding or range check, so zero or
     * negative values are passed on unchanged.
     */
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

    /**
     * Two steps per launch: the source is forwarded as an event, then the counter keyed " Visit
     * Count" gains 1. incrementVisitCount bumps the identical key string, so calling both for one
     * launch adds 2.
     */
    @Override
    public void applaunched(String source) {
        this.mMixPanelAnalytics.applaunched(source);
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

    /**
     * The three names are passed on in the order theme, effect, music, with no null check in this
     * method.
     */
    @Override
    public void tapToPurchase(String themeName, String effectName, String musicName) {
        this.mMixPanelAnalytics.tapToPurchase(themeName, effectName, musicName);
    }

    /**
     * After the share event is forwarded, "Video Shared Count" gains 1 per call; startSharingVideo
     * reports duration and source type but bumps no counter.
     */
    @Override
    public void sharedVideoTo(String sharingPlatform, long duration, String videoSourceType) {
        this.mMixPanelAnalytics.sharedVideoTo(sharingPlatform, duration, videoSourceType);
        this.mMixPanelAnalytics.incrementUserProperty("Video Shared Count");
    }

    @Override
    public void onLiveOpenPremiunOption() {
        this.mMixPanelAnalytics.onLiveOpenPremiunOption();
    }

    @Override
    public void videoSaved(String themeId, int inWidth, int inHeight, int length, int inFps, int bitrate) {

    }

    /**
     * Takes no input, so any values it sets come entirely from the wrapper.
     */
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

    /**
     * The only method here that returns a value. The JSONObject comes straight from the wrapper,
     * and this method makes no copy of it.
     */
    @Override
    public JSONObject getSuperProperties() {
        return this.mMixPanelAnalytics.getSuperProperties();
    }

    /**
     * Only the source is passed; the plan is carried by which method is called, as with
     * purchaseSixMonthsSubscription further down.
     */
    @Override
    public void purchaseOneYearSubscription(String source) {
        this.mMixPanelAnalytics.purchaseOneYearSubscription(source);
    }

    @Override
    public void betaPaidUser() {
        this.mMixPanelAnalytics.betaPaidUser();
    }

    /**
     * Argument order is duration, source type, then shareByType, and the wrapper receives them in
     * that same order.
     */
    @Override
    public void startSharingVideo(long duration, String videoSourceType, String shareByType) {
        this.mMixPanelAnalytics.startSharingVideo(duration, videoSourceType, shareByType);
    }

    @Override
    public void onRemoveVFX(String name) {

    }

    /**
     * The opt-out flag reaches only the wrapper. The Explore methods below send to the Tracker
     * without checking any flag, so this call does not change what they send.
     */
    @Override
    public void shouldOptOutTracking(boolean shouldOptOut) {
        this.mMixPanelAnalytics.shouldOptOutTracking(shouldOptOut);
    }

    /**
     * Catch-all for events without a dedicated method: the name and Bundle go on unchanged and no
     * counter is bumped.
     */
    @Override
    public void sendEvent(String eventName, Bundle params) {
        this.mMixPanelAnalytics.sendEvent(eventName, params);
    }

    /**
     * The advertising id is passed on as is, with no null or empty check in this method.
     */
    @Override
    public void sendGoogleAdvertisingId(String advertisingId) {
        this.mMixPanelAnalytics.sendGoogleAdvertisingId(advertisingId);
    }

    /**
     * Its eight parameters match the first eight of onCreateVideo, but nothing is forwarded and no
     * counter changes.
     */
    @Override
    public void onPreview(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList) {

    }

    /**
     * This class keeps no purchase state of its own, so the forwarded call is the only effect
     * here.
     */
    @Override
    public void resetPurchase() {
        this.mMixPanelAnalytics.resetPurchase();
    }


    @Override
    public void userOpenedEditPanel() {

    }

    /**
     * Called with no arguments; this class stores no purchase data, so the properties come from
     * the wrapper.
     */
    @Override
    public void setUpUserPurchaseProperties() {
        this.mMixPanelAnalytics.setUpUserPurchaseProperties();
    }

    @Override
    public void onBoardingCompleted(String onboardingType) {
        this.mMixPanelAnalytics.onBoardingCompleted(onboardingType);
    }

    /**
     * Also reached from purchasePopup, which maps its own three arguments onto these source, item
     * and price slots.
     */
    @Override
    public void onPurchasePopup(String source, String item, String price) {
        this.mMixPanelAnalytics.onPurchasePopup(source, item, price);
    }

    @Override
    public void onPurchaseRestored(String source) {
        this.mMixPanelAnalytics.onPurchaseRestored(source);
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

    /**
     * Eight values are forwarded in order, filetype first; saveGif and createdGif take the
     * identical parameter list.
     */
    @Override
    public void cancelGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.cancelGif(filetype, characterLength, fontStyle, fontStyleType, startFrom, videoFrames, timelineEdited, video_source);
    }

    @Override
    public void onAddMusicLive(String source, String artist, String track) {
        this.mMixPanelAnalytics.onAddMusicLive(source, artist, track);
    }

    @Override
    public void positionAdajusted() {
        this.mMixPanelAnalytics.positionAdajusted();
    }

    @Override
    public void addLiveVfx(String name) {
        // Only the "Live Visual Fx Count" counter is bumped. No event is sent and name is
        // dropped.
        this.mMixPanelAnalytics.incrementUserProperty("Live Visual Fx Count");
    }

    /**
     * Sent to the Tracker rather than the wrapper. Only category and action are set, so the hit
     * carries no label or value.
     */
    @Override
    public void videoFullScreen() {
        // A new EventBuilder is made for each hit and built at once, so no builder state carries
        // over between calls.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Video Full Screen")
                .build());
    }

    /**
     * Goes to the Tracker, while enterLibraryPreview just below goes to the wrapper, so the two
     * library events end up in different analytics services.
     */
    @Override
    public void enterLibrary(){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Enter Library")
                .build());
    }

    @Override
    public void enterLibraryPreview() {
        this.mMixPanelAnalytics.enterLibraryPreview();
    }

    /**
     * The label is the literal "Page Type - " joined with videoId: for videoId "v42" it reads
     * "Page Type - v42". Java string concatenation turns a null videoId into "Page Type - null"
     * rather than throwing.
     */
    @Override
    public void startVideo(String videoId, String category){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Start Video")
                .setLabel("Page Type - " + videoId)
                .build());
    }

    /**
     * Same label rule as startVideo, built from videoId, under the action "Flag Video".
     */
    @Override
    public void exploreFlagVideo(String videoId, String category){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Flag Video")
                .setLabel("Page Type - " + videoId)
                .build());
    }

    /**
     * The label here is built from contentDescriptor, so a descriptor of "clip" gives "Page Type -
     * clip".
     */
    @Override
    public void exploreShareVideo(String videoId, String contentDescriptor, String category){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Share Video")
                .setLabel("Page Type - " + contentDescriptor)
                .build());
    }

    /**
     * The label is built from videoId, as in startVideo. The action "Start Share Video" keeps it
     * apart from the "Share Video" hit of exploreShareVideo.
     */
    @Override
    public void exploreStartShareVideo(String videoId, String category){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Start Share Video")
                .setLabel("Page Type - " + videoId)
                .build());
    }

    /**
     * No label is set. exploreStartSignIn and exploreSignIn send separate actions, so a sign-in
     * flow that calls both produces two hits.
     */
    @Override
    public void exploreSignIn(){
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

    /**
     * Category and action only, like the two sign-in hits above.
     */
    @Override
    public void exploreSignOut(){
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Vizmato Explore")
                .setAction("Sign out")
                .build());
    }

    @Override
    public void onFlippingCamera(String cameraMode) {
        this.mMixPanelAnalytics.onFlippingCamera(cameraMode);
    }

    /**
     * Both ArrayLists are handed over as the same references the caller passed; this method copies
     * neither.
     */
    @Override
    public void slideshowContinue(int mediaCount, int photoCount, int videoCount, int length, ArrayList<String> media_list, ArrayList<String> sourceDetailsList) {
        this.mMixPanelAnalytics.slideshowContinue(mediaCount, photoCount, videoCount, length, media_list, sourceDetailsList);
    }

    @Override
    public void enterSlideshow() {
        this.mMixPanelAnalytics.enterSlideshow();
    }

    @Override
    public void onLiveRemoveAudioFx(String effectName) {

    }

    /**
     * The event goes first with all twelve values, then "Videos Edited Count" gains 1. savingVideo
     * and onCancelSave take the same twelve parameters but leave this counter alone.
     */
    @Override
    public void onCreateVideo(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName, List<String> sfxName, String themeName, String musicName) {
        this.mMixPanelAnalytics.onCreateVideo(themes, videoCount, vfx, sound, text, music, duration, videoList, vfxName, sfxName, themeName, musicName);
        this.mMixPanelAnalytics.incrementUserProperty("Videos Edited Count");
    }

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

    /**
     * Pairs with cameraPermissionGranted further down; each outcome is its own forwarded call with
     * no arguments.
     */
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
    public void startFreeTrial(String source) {
        this.mMixPanelAnalytics.startFreeTrial(source);
    }

    /**
     * The event is sent, then "Live Filters Used Count" gains 1. userSelectedFilter bumps the
     * separate key "Filters Used Count", so live and edit filters are tallied apart.
     */
    @Override
    public void onLibeFilterSelected(String effectName) {
        this.mMixPanelAnalytics.onLibeFilterSelected(effectName);
        this.mMixPanelAnalytics.incrementUserProperty("Live Filters Used Count");
    }

    /**
     * Uses the same source, item, price order as onPurchasePopup.
     */
    @Override
    public void onCancelPurchasePopup(String source, String item, String price) {
        this.mMixPanelAnalytics.onCancelPurchasePopup(source, item, price);
    }

    @Override
    public void onInAppOfferShown(String themeId, String themeName, String trigger) {
        this.mMixPanelAnalytics.onInAppOfferShown(themeId, themeName, trigger);
    }

    /**
     * Six values are forwarded in order. stopRecording also takes six, but has themeApplied and
     * musicApplied where this one has sourceCount and recorded.
     */
    @Override
    public void pauseRecording(String type, int duration, int sourceCount, int recorded, int vfxApplied, int sfxApplied) {
        this.mMixPanelAnalytics.pauseRecording(type, duration, sourceCount, recorded, vfxApplied, sfxApplied);
    }

    @Override
    public void openGifFontColors(int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.openGifFontColors(videoFrames, timelineEdited, video_source);
    }

    @Override
    public void videoDeleted() {
        this.mMixPanelAnalytics.videoDeleted();
    }

    @Override
    public void onResolutionChange(String resolution) {
        this.mMixPanelAnalytics.onResolutionChange(resolution);
    }

    /**
     * The days value is a String and passes through unparsed; lastVisistedDays handles its days
     * argument the same way.
     */
    @Override
    public void updateFirstLaunchDate(String days) {
        this.mMixPanelAnalytics.updateFirstLaunchDate(days);
    }

    @Override
    public void openResolutionPage() {
        this.mMixPanelAnalytics.openResolutionPage();
    }

    /**
     * The PurchaseType value goes on as the same enum constant, with no conversion in this method.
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
    public void makeMyMovie(String type, String name, String artist, int totalCount, int photoCount, int videoCount, int timeLenght, String theme) {
        this.mMixPanelAnalytics.makeMyMovie(type, name, artist, totalCount, photoCount, videoCount, timeLenght, theme);
    }

    /**
     * The label is built from videoName, so a videoName of "Sunset" gives "Page Type - Sunset".
     */
    @Override
    public void tapVideo(String videoName, String videoId) {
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
    public void onEnterStore(String source) {
        this.mMixPanelAnalytics.onEnterStore(source);
    }

    @Override
    public void onFirstLaunch() {
        this.mMixPanelAnalytics.onFirstLaunch();
    }

    @Override
    public void textScaled() {
        this.mMixPanelAnalytics.textScaled();
    }

    /**
     * Four strings are forwarded in the order campaign, source, item, price. Compared with
     * onPurchasePopup, campaign is the extra leading value.
     */
    @Override
    public void onPurchaseComplete(String campaign, String source, String item, String price) {
        this.mMixPanelAnalytics.onPurchaseComplete(campaign, source, item, price);
    }

    @Override
    public void textPositionAdjusted(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.textPositionAdjusted(characterLength, fontStyle, fontStyleType, startFrom, videoFrames, timelineEdited, video_source);
    }

    @Override
    public void savingVideo(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName, List<String> sfxName, String themeName, String musicName) {
        this.mMixPanelAnalytics.savingVideo(themes, videoCount, vfx, sound, text, music, duration, videoList, vfxName, sfxName, themeName, musicName);
    }

    /**
     * The event is sent first, then "Live Themes Used Count" gains 1. userSelectedTheme bumps
     * "Themes Used Count" instead, which keeps live and edit tallies separate.
     */
    @Override
    public void onLiveThemeSelected(String themeName) {
        this.mMixPanelAnalytics.onLiveThemeSelected(themeName);
        this.mMixPanelAnalytics.incrementUserProperty("Live Themes Used Count");

    }

    @Override
    public void tutorialSkip(String screen) {
        this.mMixPanelAnalytics.tutorialSkip(screen);
    }

    @Override
    public void stopRecording(String type, int duration, int themeApplied, int musicApplied, int vfxApplied, int sfxApplied) {
        this.mMixPanelAnalytics.stopRecording(type, duration, themeApplied, musicApplied, vfxApplied, sfxApplied);
    }

    /**
     * The device id is passed on unchanged; this method stores nothing.
     */
    @Override
    public void registerDeviceId(String deviceId) {
        this.mMixPanelAnalytics.registerDeviceId(deviceId);
    }

    @Override
    public void enterLiveThemes(String source) {
        this.mMixPanelAnalytics.enterLiveThemes(source);
    }

    @Override
    public void addPremiumEffect(String name) {
        this.mMixPanelAnalytics.addPremiumEffect(name);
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
    public void setTrialStatus(String status) {
        this.mMixPanelAnalytics.setTrialStatus(status);
    }

    /**
     * Seven values are forwarded in order. The lists are passed as the caller's own references,
     * and this method makes no copy.
     */
    @Override
    public void startEditing(int videoCount, List<Integer> durations, List<String> sourceList, String type, String videoName, ArrayList<String> media_list, ArrayList<String> sourceDetailsList) {
        this.mMixPanelAnalytics.startEditing(videoCount, durations, sourceList, type, videoName, media_list, sourceDetailsList);
    }

    @Override
    public void shareMyGif(String app, String filetype, int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.shareMyGif(app, filetype, videoFrames, timelineEdited, video_source);
    }

    @Override
    public void deleteVideo(int count, String source) {
        this.mMixPanelAnalytics.deleteVideo(count, source);
    }

    @Override
    public void enterGifCam(String source) {
        this.mMixPanelAnalytics.enterGifCam(source);
    }

    @Override
    public void openGifTextTrim(int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.openGifTextTrim(videoFrames, timelineEdited, video_source);
    }

    /**
     * The event is sent first, then "Filters Used Count" gains 1 per call.
     */
    @Override
    public void userSelectedFilter(String name) {
        this.mMixPanelAnalytics.userSelectedFilter(name);
        this.mMixPanelAnalytics.incrementUserProperty("Filters Used Count");
    }

    @Override
    public void gifEditContinue(int frames, int timeLength, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.gifEditContinue(frames, timeLength, timelineEdited, video_source);
    }

    /**
     * Counter-only: "Video Recorded Count" gains 1 and no event is sent. startRecording and
     * stopRecording do not bump this counter themselves.
     */
    @Override
    public void incrementRecordedVideoCount() {
        this.mMixPanelAnalytics.incrementUserProperty("Video Recorded Count");
    }

    @Override
    public void openTexTool() {
        this.mMixPanelAnalytics.openTexTool();
    }

    /**
     * The int type is passed on as is, with no range check in this method.
     */
    @Override
    public void setUserType(int type) {
        this.mMixPanelAnalytics.setUserType(type);
    }


    @Override
    public void movieValidationError(String message) {
        this.mMixPanelAnalytics.movieValidationError(message);
    }

    @Override
    public void movieConversionError(String message) {
        this.mMixPanelAnalytics.movieConversionError(message);
    }

    @Override
    public void slideshowEdited(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.slideshowEdited(movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    /**
     * count is forwarded alongside the two lists, with no check here that it matches their sizes.
     */
    @Override
    public void addNewVideo(int count, List<Integer> durations, List<String> sourceList) {
        this.mMixPanelAnalytics.addNewVideo(count, durations, sourceList);
    }

    @Override
    public void slideshowThemeSelected(String themeName, int mediaCount, int photoCount, int videoCount, int length) {
        this.mMixPanelAnalytics.slideshowThemeSelected(themeName, mediaCount, photoCount, videoCount, length);
    }

    @Override
    public void slideshowSaved(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.slideshowSaved(movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    /**
     * Eleven values are forwarded in order, with the two lists before theme_name and isProApplied
     * last.
     */
    @Override
    public void slideshowMovieCreated(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, ArrayList<String> media_list, ArrayList<String> music_list, String theme_name, boolean isProApplied) {
        this.mMixPanelAnalytics.slideshowMovieCreated(movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, media_list, music_list, theme_name, isProApplied);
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
    public void slideshowTitleAdded(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.slideshowTitleAdded(movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    @Override
    public void startRecording(String type, int duration, int sourceCount, int recorded) {
        this.mMixPanelAnalytics.startRecording(type, duration, sourceCount, recorded);
    }

    /**
     * zoomIn and zoomOut take the same three parameters and forward them in the same order.
     */
    @Override
    public void zoomIn(int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.zoomIn(videoFrames, timelineEdited, video_source);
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

    /**
     * Counter-only, like addLiveVfx: effectId is dropped and only " Visual Fx count" gains 1. That
     * key differs from "Live Visual Fx Count", so edit and live effects are counted under separate
     * keys.
     */
    @Override
    public void addVfx(String effectId) {
        this.mMixPanelAnalytics.incrementUserProperty(" Visual Fx count");
    }

    @Override
    public void zoomOut(int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.zoomOut(videoFrames, timelineEdited, video_source);
    }

    @Override
    public void musicPanelSelected() {

    }

    /**
     * Adds 1 to the same " Visit Count" key that applaunched bumps, but sends no event.
     */
    @Override
    public void incrementVisitCount() {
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

    /**
     * share_by, name and artist are forwarded in that order.
     */
    @Override
    public void musicSelected(String share_by, String name, String artist) {
        this.mMixPanelAnalytics.musicSelected(share_by, name, artist);
    }

    @Override
    public void addLivePremiumEffect(String name) {
        this.mMixPanelAnalytics.addLivePremiumEffect(name);
    }

    @Override
    public void userSelectedTheme(String name) {
        this.mMixPanelAnalytics.userSelectedTheme(name);
        // Each call adds 1 to "Themes Used Count".
        this.mMixPanelAnalytics.incrementUserProperty("Themes Used Count");
    }

    /**
     * Product id, title and price go on unchanged; the double price is not rounded here.
     */
    @Override
    public void addProductToPurchaseList(String productId, String title, double price) {
        this.mMixPanelAnalytics.addProductToPurchaseList(productId, title, price);
    }

    @Override
    public void openLiveMusicPanel() {
        this.mMixPanelAnalytics.openLiveMusicPanel();
    }

    @Override
    public void lastVisistedDays(String days) {
        this.mMixPanelAnalytics.lastVisistedDays(days);
    }

    @Override
    public void enterAddText(int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.enterAddText(videoFrames, timelineEdited, video_source);
    }


    /**
     * The parameter order differs from the other slideshow methods: theme_name comes fourth and
     * mediaCount last. The values reach the wrapper in this same order.
     */
    @Override
    public void slideshowPreview(String movieSource, String musicSource, String musicArtist, String theme_name, int photoCount, int videoCount, int length, int mediaCount) {
        this.mMixPanelAnalytics.slideshowPreview(movieSource, musicSource, musicArtist, theme_name, photoCount, videoCount, length, mediaCount);
    }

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
    public void purchaseSixMonthsSubscription(String source) {
        this.mMixPanelAnalytics.purchaseSixMonthsSubscription(source);

    }

    /**
     * popUpSource leads, followed by eight values in the same order slideshowEdited uses.
     */
    @Override
    public void slideshowProTrialPopup(String popUpSource, String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.slideshowProTrialPopup(popUpSource, movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    @Override
    public void slideshowMusicSelected(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.slideshowMusicSelected(movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    @Override
    public void slideshowThemeDownloadStart(String themeName, int mediaCount, int photoCount, int videoCount, int length) {
        this.mMixPanelAnalytics.slideshowThemeDownloadStart(themeName, mediaCount, photoCount, videoCount, length);
    }

    @Override
    public void slideshowThemePreview(String themeName, int mediaCount, int photoCount, int videoCount, int length) {
        this.mMixPanelAnalytics.slideshowThemePreview(themeName, mediaCount, photoCount, videoCount, length);
    }

    @Override
    public void slideshowMusicPreview(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {

    }

    @Override
    public void slideshowMovieCancelled(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.slideshowMovieCancelled(movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    @Override
    public void slideshowDbError(String message) {
        this.mMixPanelAnalytics.slideshowDbError(message);
    }

    @Override
    public void gifPreview(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.gifPreview(characterLength, fontStyle, fontStyleType, startFrom, videoFrames, timelineEdited, video_source);
    }

    @Override
    public void gifTextEdited(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.gifTextEdited(characterLength, fontStyle, fontStyleType, startFrom, videoFrames, timelineEdited, video_source);
    }

    @Override
    public void purchasePopup(String themeName, String productId, String purchase) {
        // The arguments are passed by position into onPurchasePopup(source, item, price).
        // themeName fills the source slot, productId fills the item slot, and purchase fills the
        // price slot.
        this.mMixPanelAnalytics.onPurchasePopup(themeName, productId, purchase);
    }

    @Override
    public void gifEditStart(int videoLength, String videoSource, String timelineEdited, String source, ArrayList<String> media_list, ArrayList<String> sourceDetailsList) {
        this.mMixPanelAnalytics.gifEditStart(videoLength, videoSource, timelineEdited, source, media_list, sourceDetailsList);
    }

    /**
     * time is a String here and passes through unparsed, followed by videoName and source.
     */
    @Override
    public void startDownloadingVideo(String time, String videoName, String source) {
        this.mMixPanelAnalytics.startDownloadingVideo(time, videoName, source);
    }

    @Override
    public void slideshowThemeDownloadCompleted(String themeName, int mediaCount, int photoCount, int videoCount, int length) {
        this.mMixPanelAnalytics.slideshowThemeDownloadCompleted(themeName, mediaCount, photoCount, videoCount, length);
    }

    @Override
    public void onOpenVFXOption() {
        this.mMixPanelAnalytics.onOpenVFXOption();
    }

    @Override
    public void onOpenMusic() {

    }

    @Override
    public void slideshowMusicDownloadStart(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.slideshowMusicDownloadStart(movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    @Override
    public void slideshowMusicDownloadComplete(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.slideshowMusicDownloadComplete(movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    /**
     * Unlike addVfx, the effect id is forwarded as an event before " Sound Fx Count" gains 1.
     */
    @Override
    public void addAudioFx(String effectId) {
        this.mMixPanelAnalytics.addAudioFx(effectId);
        this.mMixPanelAnalytics.incrementUserProperty(" Sound Fx Count");
    }

    @Override
    public void slideshowProTrialStart(String movieSource, String musicSource, String musicArtist, int mediaCount, int photoCount, int videoCount, int length, String theme_name) {
        this.mMixPanelAnalytics.slideshowProTrialStart(movieSource, musicSource, musicArtist, mediaCount, photoCount, videoCount, length, theme_name);
    }

    /**
     * Goes to the wrapper, unlike the Explore screen hits above, which go to the Tracker.
     */
    @Override
    public void enterExplore() {
        this.mMixPanelAnalytics.enterExplore();
    }

    /**
     * The event is sent first, then "Live Sound FX Count" gains 1; addAudioFx bumps a different
     * key.
     */
    @Override
    public void addLiveAudioFx(String name) {
        this.mMixPanelAnalytics.addLiveAudioFx(name);
        this.mMixPanelAnalytics.incrementUserProperty("Live Sound FX Count");
    }

    @Override
    public void openCutPanel() {
        this.mMixPanelAnalytics.openCutPanel();
    }

    @Override
    public void gifTextAdded(int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.gifTextAdded(characterLength, fontStyle, fontStyleType, startFrom, videoFrames, timelineEdited, video_source);

    }

    @Override
    public void onOpenPremiunOption() {
        this.mMixPanelAnalytics.onOpenPremiunOption();
    }

    @Override
    public void saveGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.saveGif(filetype, characterLength, fontStyle, fontStyleType, startFrom, videoFrames, timelineEdited, video_source);
    }

    @Override
    public void createdGif(String filetype, int characterLength, String fontStyle, String fontStyleType, int startFrom, int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.createdGif(filetype, characterLength, fontStyle, fontStyleType, startFrom, videoFrames, timelineEdited, video_source);
    }

    @Override
    public void continueEdit(String source) {
        this.mMixPanelAnalytics.continueEdit(source);
    }

    /**
     * Forwards the same twelve values as onCreateVideo without bumping any counter.
     */
    @Override
    public void onCancelSave(int themes, int videoCount, int vfx, int sound, int text, int music, int duration, List<String> videoList, List<String> vfxName, List<String> sfxName, String themeName, String musicName) {
        this.mMixPanelAnalytics.onCancelSave(themes, videoCount, vfx, sound, text, music, duration, videoList, vfxName, sfxName, themeName, musicName);

    }

    @Override
    public void onNotificationUpdateStatus(String notificationType, String value) {
        this.mMixPanelAnalytics.onNotificationUpdateStatus(notificationType, value);
    }

    /**
     * This override forwards nothing. Every counter bump in this class calls
     * mMixPanelAnalytics.incrementUserProperty directly from the event methods above.
     */
    @Override
    public void incrementUserProperty(String key) {

    }

    /**
     * Forwards three values in the order frame count, timeline flag, source, the same shape as
     * openGifFontColors and openGifTextTrim.
     */
    @Override
    public void openGifFont(int videoFrames, String timelineEdited, String video_source) {
        this.mMixPanelAnalytics.openGifFont(videoFrames, timelineEdited, video_source);
    }
}
