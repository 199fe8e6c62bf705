/*
 * Gives the app one object per process for its analytics calls, and passes each call to a single
 * AnalyticsTracker built from a Context. Every method except logThemeSelected hands its arguments
 * to one tracker method, in the same order and unchanged. logThemeSelected instead builds its own
 * Bundle and sends it through the tracker's generic logEvent. Eleven methods also call
 * incrementCounter with a fixed key after their event call, so the event and its running total are
 * sent together. Callers get the shared object from the companion's from(), which creates it, and
 * with it the tracker, on first use.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.obnevex.vizmato.InApp.store.PurchaseType
import org.json.JSONObject

/**
 * Forwards analytics calls to [AnalyticsTracker]. Some calls also bump a named counter.
 */
class Analytics(context: Context) {

    /**
     * The only state this class holds. It is built once from the constructor's Context and, being
     * a val, is never replaced, so every method below talks to the same tracker for the lifetime
     * of this Analytics object.
     */
    private val tracker = AnalyticsTracker(context)

    fun logStackEvent(value: String?) {
        // Most methods here work this way: arguments reach the tracker in the same order and
        // unchanged, nulls included, and nothing comes back. Whatever the tracker does with a null
        // decides what is recorded.
        tracker.logStackEvent(value)
    }

    fun logThumbnailCollapsed(durationSec: Int?, source: String?, videoName: String?) {
        // The tracker side of this call is logDeviceEvent, so search for that name when following
        // this event into the tracker.
        tracker.logDeviceEvent(durationSec, source, videoName)
    }

    fun logExportSettings(cameraMode: String?, recordedSeconds: Int?, themeApplied: Int?, filterApplied: Int?, videoFilterCount: Int?, audioFilterCount: Int?) {
        tracker.logExportSettings(cameraMode, recordedSeconds, themeApplied, filterApplied, videoFilterCount, audioFilterCount)
    }

    fun logTimer() {
        tracker.logTimer()
    }

    fun logOverlayEvent(durationSec: Int?, editSource: String?, videoSource: String?) {
        tracker.logOverlayEvent(durationSec, editSource, videoSource)
    }

    fun logConnectionEvent(first: String?, second: String?, third: String?) {
        tracker.logConnectionEvent(first, second, third)
    }

    fun logTimeEvent(first: String?, second: String?) {
        tracker.logTimeEvent(first, second)
    }

    fun logCountEvent(durationSec: Int?, source: String?, videoName: String?) {
        tracker.logCountEvent(durationSec, source, videoName)
    }

    fun logKeyValue(first: String?, second: String?) {
        tracker.logKeyValue(first, second)
    }

    fun logFontUse(first: String?, second: String?, third: String?) {
        tracker.logPageEvent(first, second, third)
    }

    fun logSession() {
        tracker.logSession()
    }

    fun addTextCount(fontPosition: Int?, colorPosition: Int?) {
        // Two steps in fixed order: first the text event with the font and color positions, then
        // the running total under a fixed key. Both steps run on every call, even when both
        // positions are null, so incrementCounter is reached once per call whatever details are
        // known.
        tracker.countText(fontPosition, colorPosition)
        tracker.incrementCounter("Text Added Count")
    }

    fun logBackgroundEvent() {
        tracker.logBackgroundEvent()
    }

    fun logTerminate() {
        tracker.logTerminate()
    }

    fun logBackground() {
        // The tracker side of this call is logSessionEnd, not a method of the same name.
        tracker.logSessionEnd()
    }

    fun logTerminateEvent() {
        tracker.logTerminateEvent()
    }

    fun logResetEvent() {
        tracker.logResetEvent()
    }

    fun logResolution(fontPosition: Int?, colorPosition: Int?) {
        tracker.logResolution(fontPosition, colorPosition)
    }

    fun logAccountEvent(setting: String?, value: String?) {
        tracker.logAccountEvent(setting, value)
    }

    fun logResetState() {
        tracker.logResetState()
    }

    fun logMediaEvent(textLength: Int?, fontName: String?, color: String?, startSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {
        // logMediaEvent, logCropEvent and logPlaybackEvent take the same seven arguments in the
        // same order. Each one reaches the tracker method with its own name, so choosing the wrong
        // wrapper sends a different event without any compile error.
        tracker.logMediaEvent(textLength, fontName, color, startSec, durationSec, editSource, videoSource)
    }

    fun logOSEvent() {
        tracker.logOSEvent()
    }

    fun logSessionStart() {
        tracker.logSessionStart()
    }

    fun logEnvironment() {
        tracker.logEnvironmentEvent()
    }

    fun logVideoRecorded(captureMode: String?, duration: Int?, importVideos: Int?, slideshowVideos: Int?, slideshowImages: Int?, previousVideos: Int?) {
        tracker.logVideoRecorded(captureMode, duration, importVideos, slideshowVideos, slideshowImages, previousVideos)
    }

    fun logResumeEvent() {
        tracker.logResumeEvent()
    }

    fun getEventPayload(): JSONObject? {
        // Returns the exact reference that the tracker's getProperties gives, with no copy and no
        // null check here. Callers must handle null, and any change they make acts on the object
        // the tracker handed out.
        return tracker.getProperties()
    }

    fun logPauseState() {
        tracker.logPauseState()
    }

    fun logPauseEvent() {
        // The tracker side is logResponseEvent. The call that reaches the tracker's logPauseState
        // is logPauseState, just above.
        tracker.logResponseEvent()
    }

    fun logDimensions(trimmedSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {
        tracker.logLayoutEvent(trimmedSec, durationSec, editSource, videoSource)
    }

    fun logBannerEvent() {
        tracker.logViewEvent()
    }

    fun logBundleEvent(eventName: String?, bundle: Bundle?) {
        // Generic path: eventName and bundle reach logEvent as given, so the caller controls the
        // whole payload. logThemeSelected below uses the same tracker method with a bundle it
        // builds itself.
        tracker.logEvent(eventName, bundle)
    }

    fun logListEvent(first: Int?, second: String?, third: String?, fourth: String?, fifth: ArrayList<String>?, sixth: ArrayList<String>?) {
        tracker.logListEvent(first, second, third, fourth, fifth, sixth)
    }

    fun logDismissEvent() {
        tracker.logDismissEvent()
    }

    fun logDismiss() {
        tracker.logDismiss()
    }

    fun logCropEvent(textLength: Int?, fontName: String?, color: String?, startSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {
        tracker.logCropEvent(textLength, fontName, color, startSec, durationSec, editSource, videoSource)
    }

    fun logWarning(value: String?) {
        tracker.logWarning(value)
    }

    fun discardEvents() {
        // Nothing is removed or dropped in this class; the call only reaches the tracker's
        // logCancelEvent, so any discarding happens there.
        tracker.logCancelEvent()
    }

    fun logPlaybackEvent(textLength: Int?, fontName: String?, color: String?, startSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {
        tracker.logPlaybackEvent(textLength, fontName, color, startSec, durationSec, editSource, videoSource)
    }

    fun logErrorEvent(value: String?) {
        tracker.logErrorEvent(value)
    }

    fun logZoomEvent() {
        tracker.logZoomEvent()
    }

    fun logExportEvent(textLength: Int?, fontName: String?, fontColor: String?, audioOffsetSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {
        tracker.logExportEvent(textLength, fontName, fontColor, audioOffsetSec, durationSec, editSource, videoSource)
    }

    fun flush() {
        // Likewise, this only reaches logRetryEvent. This class does no buffering or sending of
        // its own.
        tracker.logRetryEvent()
    }

    fun logNetworkEvent(value: String?) {
        tracker.logNetworkEvent(value)
    }

    fun logIdle() {
        tracker.logIdleEvent()
    }

    fun logLiveStop(value: String?) {
        tracker.logLifecycleEvent(value)
    }

    fun logCancel() {
        tracker.logCancel()
    }

    fun countRecorded() {
        // Counter-only method: it sends no detailed event, only incrementCounter with this key.
        // Neither this method nor logVideoRecorded calls the other, so call both when you want the
        // details and the total.
        tracker.incrementCounter("Video Recorded Count")
    }

    fun logEnvironmentDiff() {
        tracker.logEnvironmentDiff()
    }

    fun logExceptionEvent(value: String?) {
        tracker.logConsoleEvent(value)
    }

    fun logAppEvent(value: String?) {
        tracker.logAppEvent(value)
    }

    fun logGridEvent() {
        tracker.logGridEvent()
    }

    fun logPurchase(purchaseType: PurchaseType) {
        // One of the few non-null parameters here, so the caller must resolve the PurchaseType
        // before calling. The value goes to updatePurchaseState unchanged.
        tracker.updatePurchaseState(purchaseType)
    }

    fun logDeviceModel(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {
        tracker.logDeviceModel(musicSource, musicTitle, musicArtist, mediaCount, videoCount, photoCount, duration, themeName)
    }

    fun logGifCreated(gifVisualFx: String?, gifOverlay: Int?, gifFilter: String?, gifRatio: String?, gifDuration: Int?, gifLength: Int?, gifStickers: String?, gifTexts: String?) {
        tracker.logGifCreated(gifVisualFx, gifOverlay, gifFilter, gifRatio, gifDuration, gifLength, gifStickers, gifTexts)
    }

    fun logSearchEvent() {
        tracker.logSearchEvent()
    }

    fun logDeviceInfo() {
        tracker.logDeviceInfo()
    }

    /**
     * The screen the store was opened from, e.g. "StoreScreen", recorded as its source.
     */
    fun logDeviceInfo(source: String?) {
        // This overload has the same name as the no-argument logDeviceInfo above but a different
        // tracker target. With a source it reaches logStoreOpened; without one it reaches
        // logDeviceInfo. Kotlin picks the overload by argument count, so dropping the argument
        // changes which event is sent.
        tracker.logStoreOpened(source)
    }

    /**
     * A theme picked for a slideshow, with the library counts and the media length in seconds.
     */
    fun logThemeSelected(theme: String?, libraryCount: Int?, images: Int?, videos: Int?, duration: Int?) {
        // A fresh Bundle on every call, so no key carries over from one theme event to the next.
        val bundle = Bundle()
        // putString accepts a nullable value, so the "theme" key is always present and holds null
        // when no theme is given.
        bundle.putString("theme", theme)
        // Each nullable Int is added only when present, so a missing count leaves its key out of
        // the bundle rather than storing zero. For example, images = 4 with videos = null gives
        // the keys "theme" and "images" but no "videos".
        libraryCount?.let { bundle.putInt("libraryCount", it) }
        images?.let { bundle.putInt("images", it) }
        videos?.let { bundle.putInt("videos", it) }
        // The duration argument is stored under "videoLength", not "duration", and anything that
        // reads this event must use that key. For example, duration = 30 ends up as videoLength =
        // 30.
        duration?.let { bundle.putInt("videoLength", it) }
        // The event name is fixed here and goes through the same generic logEvent that
        // logBundleEvent uses.
        tracker.logEvent("ThemeSelected", bundle)
    }

    /**
     * The parameter shape matches logAlbumEvent and logVideoEdited, but this method bumps no
     * counter.
     */
    fun logMultiEvent(first: Int?, second: Int?, third: Int?, fourth: Int?, fifth: Int?, sixth: Int?, seventh: Int?, eighth: List<String>?, ninth: List<String>?, tenth: List<String>?, eleventh: String?, twelfth: String?) {
        tracker.logMultiEvent(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh, twelfth)
    }

    fun logAppStart() {
        tracker.logStartEvent()
    }

    fun logFilterEvent(value: String?) {
        tracker.logClickEvent(value)
    }

    fun logCoachMarkSkipped(value: String?) {
        tracker.logActivityViewed(value)
    }

    fun logEnd() {
        tracker.logEndEvent()
    }

    fun setLastActiveTime(value: String?) {
        // Forwards the string to logTransitionEvent. No value is stored on this object, so there
        // is nothing to read back later.
        tracker.logTransitionEvent(value)
    }

    fun logSubscription(value: String?) {
        tracker.logRequest(value)
    }

    fun logRetry() {
        tracker.logRetry()
    }

    fun logMenuEvent() {
        tracker.logSettingsEvent()
    }

    fun logWidgetEvent() {
        tracker.logStyle()
    }

    fun logGalleryEvent() {
        tracker.logGalleryEvent()
    }

    fun logServerEvent(first: String?, second: String?, third: String?) {
        tracker.logServerEvent(first, second, third)
    }

    fun logRating(value: Int?) {
        tracker.logRating(value)
    }

    fun logThemeUse(value: String?) {
        // Same two-step shape as addTextCount: the per-theme call with the value, then the total
        // under "Themes Used Count". The counter call does not use the value, so it runs even when
        // the theme is null.
        tracker.countThemes(value)
        tracker.incrementCounter("Themes Used Count")
    }

    fun logStatus(first: String?, second: String?, third: String?) {
        tracker.logStatus(first, second, third)
    }

    fun logStoreView() {
        tracker.logStoreView()
    }

    fun logImportEvent() {
        tracker.logImportEvent()
    }

    fun logPreviewEvent(value: String?) {
        tracker.logAction(value)
    }

    fun logPlayerEvent(first: String?, second: String?, third: Int?, fourth: String?, fifth: String?) {
        tracker.logProcessEvent(first, second, third, fourth, fifth)
    }

    fun logRewardEvent() {
        tracker.logWatchEvent()
    }

    fun logOverlayDetail(first: String?, second: String?, third: String?) {
        tracker.logInAppOfferShown(first, second, third)
    }

    fun logVideoShared(appName: String?, durationSec: Int?) {
        tracker.logDurationEvent(appName, durationSec)
    }

    fun logUpgrade() {
        tracker.logUpgrade()
    }

    /**
     * The parameter shape matches logMultiEvent and logVideoEdited, and no counter is bumped here.
     */
    fun logAlbumEvent(first: Int?, second: Int?, third: Int?, fourth: Int?, fifth: Int?, sixth: Int?, seventh: Int?, eighth: List<String>?, ninth: List<String>?, tenth: List<String>?, eleventh: String?, twelfth: String?) {
        tracker.logAlbumEvent(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth, tenth, eleventh, twelfth)
    }

    fun logVideoShare(appName: String?, durationSec: Long, videoSource: String?) {
        // durationSec is a non-null Long here, unlike the Int? durations elsewhere, so a caller
        // holding an Int? must convert it and supply a value. The share event is sent before the
        // counter call.
        tracker.logVideoShare(appName, durationSec, videoSource)
        tracker.incrementCounter("Video Shared Count")
    }

    fun logTextEvent(durationSec: Int?, editSource: String?, videoSource: String?) {
        tracker.logTextEvent(durationSec, editSource, videoSource)
    }

    fun logScrollEvent(screen: String?, musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {
        tracker.logScrollEvent(screen, musicSource, musicTitle, musicArtist, mediaCount, videoCount, photoCount, duration, themeName)
    }

    fun logVideoEdited(cropVideos: Int?, recordedVideos: Int?, softRecordedVideos: Int?, importedVideos: Int?, previousVideos: Int?, slideshowImages: Int?, slideshowDuration: Int?, fxApplied: List<String>?, fxRemoved: List<String>?, recordedFxApplied: List<String>?, fxType: String?, captureFx: String?) {
        // Twelve positional arguments, many sharing a type (seven Int?, three List<String>?, two
        // String?), so swapping two of them still compiles. The detailed event goes out first and
        // the "Videos Edited Count" call follows.
        tracker.logVideoEdited(cropVideos, recordedVideos, softRecordedVideos, importedVideos, previousVideos, slideshowImages, slideshowDuration, fxApplied, fxRemoved, recordedFxApplied, fxType, captureFx)
        tracker.incrementCounter("Videos Edited Count")
    }

    fun setOptOut(value: Boolean) {
        // The Boolean is passed on unchanged. This class never reads the flag itself, so its other
        // methods keep calling the tracker whatever was set.
        tracker.setOptOut(value)
    }

    fun logThumbnailExpanded(durationSec: Int?, source: String?, videoName: String?) {
        tracker.logCloudEvent(durationSec, source, videoName)
    }

    fun countSoundFx(value: String?) {
        // countSoundFx, countLiveSoundFx, countLiveVisualFx, countVisualFx, trackAppLaunch and
        // countLiveTheme all follow this shape: the tracker's per-value call, then
        // incrementCounter with the method's own fixed key. Each method passes a different key
        // string, so copy the key exactly when adding the same count elsewhere.
        tracker.countSoundFx(value)
        tracker.incrementCounter(" Sound Fx Count")
    }

    fun setFirstLaunchTime(value: String?) {
        // Forwards to logAddEvent. As with setLastActiveTime, nothing is kept on this object.
        tracker.logAddEvent(value)
    }

    fun logStatsEvent(first: Int?, second: Int?, third: Int?, fourth: Int?, fifth: ArrayList<String>?, sixth: ArrayList<String>?) {
        // The list parameters are ArrayList rather than List, so callers must pass that concrete
        // type. A list from listOf would have to be converted first.
        tracker.logStatsEvent(first, second, third, fourth, fifth, sixth)
    }

    fun countLiveSoundFx(value: String?) {
        tracker.countLiveSoundFx(value)
        tracker.incrementCounter("Live Sound FX Count")
    }

    fun logRestoreEvent() {
        tracker.logUpgradeEvent()
    }

    fun logShareTarget(value: String?) {
        tracker.logShareTarget(value)
    }

    fun countLiveVisualFx(value: String?) {
        tracker.countLiveVisualFx(value)
        tracker.incrementCounter("Live Visual Fx Count")
    }

    fun logUserTag(value: String?) {
        tracker.logShare(value)
    }

    fun logSlideshowCreated(bg: String?, visual: String?, sticker: String?, images: Int?, totalMedia: Int?, videos: Int?, slideshowVideoLength: Int?, transition: String?) {
        tracker.logSlideshowCreated(bg, visual, sticker, images, totalMedia, videos, slideshowVideoLength, transition)
    }

    fun logMediaList(first: Int?, second: List<Int>?, third: List<String>?) {
        // second is a List<Int> and third a List<String>. Nothing here pairs or compares them;
        // both reach the tracker as given.
        tracker.logMediaList(first, second, third)
    }

    fun logTriggerEvent(first: String?, second: String?, third: String?) {
        tracker.logTriggerEvent(first, second, third)
    }

    fun logTransitionDetail(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {
        tracker.logTransitionDetail(musicSource, musicTitle, musicArtist, mediaCount, videoCount, photoCount, duration, themeName)
    }

    fun countVisualFx(value: String?) {
        tracker.countVisualFx(value)
        tracker.incrementCounter(" Visual Fx count")
    }

    fun logProjectEvent() {
        tracker.logProjectEvent()
    }

    fun logSlideshowPreviewShown(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, photoCount: Int?, videoCount: Int?, duration: Int?, mediaSource: ArrayList<String>?, mediaProperty: ArrayList<String>?, themeName: String?, isEdited: Boolean) {
        // isEdited is a non-null Boolean, so the caller must decide it. The two ArrayList
        // arguments and the counts are forwarded unchanged, with photoCount before videoCount.
        tracker.logSaveDetails(musicSource, musicTitle, musicArtist, mediaCount, photoCount, videoCount, duration, mediaSource, mediaProperty, themeName, isEdited)
    }

    fun trackAppLaunch(value: String?) {
        tracker.countVisits(value)
        tracker.incrementCounter(" Visit Count")
    }

    fun logMusicButtonTapped() {
        tracker.logSoundEvent()
    }

    fun logSceneEvent(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {
        // Here videoCount comes before photoCount, the same order as logOverlayShow and
        // logTransitionDetail.
        tracker.logSceneEvent(musicSource, musicTitle, musicArtist, mediaCount, videoCount, photoCount, duration, themeName)
    }

    fun logSticker() {
        tracker.logStickers()
    }

    fun countLiveTheme(value: String?) {
        tracker.countLiveThemes(value)
        tracker.incrementCounter("Live Themes Used Count")
    }

    fun logStickerDetail(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {
        tracker.logInviteSent(musicSource, musicTitle, musicArtist, mediaCount, videoCount, photoCount, duration, themeName)
    }

    fun logSlideEvent() {
        tracker.logVisuals()
    }

    fun logPair(first: String?, second: String?) {
        tracker.logPair(first, second)
    }

    fun logTrialStartEvent(first: String?, second: String?, third: String?, fourth: Int?, fifth: Int?, sixth: Int?, seventh: Int?, eighth: String?) {
        tracker.logTapEvent(first, second, third, fourth, fifth, sixth, seventh, eighth)
    }

    fun logBannerDetail(saveType: String?, textLength: Int?, fontName: String?, fontColor: String?, audioOffsetSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {
        // logBannerDetail and logTitleEvent take the same eight arguments, starting with saveType.
        // They reach logDropEvent and logMoveEvent respectively.
        tracker.logDropEvent(saveType, textLength, fontName, fontColor, audioOffsetSec, durationSec, editSource, videoSource)
    }

    fun logClipEvent() {
        tracker.logClipEvent()
    }

    fun logOverlayShow(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {
        tracker.logOverlayShow(musicSource, musicTitle, musicArtist, mediaCount, videoCount, photoCount, duration, themeName)
    }

    fun logTrimEvent() {
        tracker.logTrimEvent()
    }

    fun logConvertEvent() {
        tracker.logConvertEvent()
    }

    fun logSlideshowPlayed(musicSource: String?, musicTitle: String?, musicArtist: String?, themeName: String?, photoCount: Int?, videoCount: Int?, duration: Int?, mediaCount: Int?) {
        // The argument order differs from the other slideshow methods: themeName is fourth and
        // mediaCount is last, and they reach logBrowseEvent in that order. Because the
        // neighbouring arguments share types, copying a call from logSceneEvent would compile but
        // put values in the wrong slots.
        tracker.logBrowseEvent(musicSource, musicTitle, musicArtist, themeName, photoCount, videoCount, duration, mediaCount)
    }

    fun logSaveEvent() {
        tracker.logSaveEvent()
    }

    fun reportStart() {
        tracker.reportStart()
    }

    fun logFullEvent(first: String?, second: String?, third: String?, fourth: String?, fifth: Int?, sixth: Int?, seventh: Int?, eighth: Int?, ninth: String?) {
        tracker.logFullEvent(first, second, third, fourth, fifth, sixth, seventh, eighth, ninth)
    }

    fun syncEvents() {
        // syncEvents, clearPending and clearSession take no arguments and return nothing. Any
        // effect on queued or session data happens in the tracker.
        tracker.syncEvents()
    }

    fun clearPending() {
        tracker.clearPending()
    }

    fun logSlideshowEdit(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, photoCount: Int?, videoCount: Int?, duration: Int?, themeName: String?) {
        // In this method and logSlideshowSave, photoCount comes before videoCount, the reverse of
        // logSceneEvent and logOverlayShow. Both are Int?, so the compiler will not flag a swap.
        tracker.logClipDetails(musicSource, musicTitle, musicArtist, mediaCount, photoCount, videoCount, duration, themeName)
    }

    fun clearSession() {
        tracker.clearSession()
    }

    fun reportEnd() {
        tracker.reportEnd()
    }

    fun logSlideshowSave(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, photoCount: Int?, videoCount: Int?, duration: Int?, themeName: String?) {
        tracker.logTemplateEvent(musicSource, musicTitle, musicArtist, mediaCount, photoCount, videoCount, duration, themeName)
    }

    fun logTitleEvent(saveType: String?, textLength: Int?, fontName: String?, fontColor: String?, audioOffsetSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {
        tracker.logMoveEvent(saveType, textLength, fontName, fontColor, audioOffsetSec, durationSec, editSource, videoSource)
    }

    fun logPurgeEvent() {
        tracker.logPurgeEvent()
    }

    fun logColorEvent(themeName: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?) {
        // logColorEvent, logSizeEvent, logSpeedEvent and logVolumeEvent share this five-argument
        // shape: theme name, then media, video and photo counts, then duration. Each reaches the
        // tracker method of the same name.
        tracker.logColorEvent(themeName, mediaCount, videoCount, photoCount, duration)
    }

    fun logLoginEvent() {
        tracker.logLoginEvent()
    }

    fun logBatchEvent(first: Int?, second: Int?, third: Int?, fourth: Int?, fifth: Int?, sixth: Int?, seventh: Int?, eighth: List<String>?) {
        tracker.logBatchEvent(first, second, third, fourth, fifth, sixth, seventh, eighth)
    }

    fun logSizeEvent(themeName: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?) {
        tracker.logSizeEvent(themeName, mediaCount, videoCount, photoCount, duration)
    }

    fun logLanguage(count: Int?, source: String?) {
        tracker.logLanguage(count, source)
    }

    fun logContentEvent(first: String?, second: String?, third: String?, fourth: String?) {
        // The four strings reach logPurchaseCompleted in order.
        tracker.logPurchaseCompleted(first, second, third, fourth)
    }

    fun logSpeedEvent(themeName: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?) {
        tracker.logSpeedEvent(themeName, mediaCount, videoCount, photoCount, duration)
    }

    fun logEditEvent(durationSec: Int?, editSource: String?, videoSource: String?) {
        tracker.logEditEvent(durationSec, editSource, videoSource)
    }

    fun logTypeEvent(first: String?, second: String?, third: String?) {
        tracker.logTypeEvent(first, second, third)
    }

    fun logVolumeEvent(themeName: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?) {
        tracker.logVolumeEvent(themeName, mediaCount, videoCount, photoCount, duration)
    }

    fun trackNewInstall() {
        tracker.logSignupEvent()
    }

    fun logLiveVisual(value: String?) {
        tracker.logStyleEvent(value)
    }

    fun logTransitionEvent(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {
        tracker.logLayerEvent(musicSource, musicTitle, musicArtist, mediaCount, videoCount, photoCount, duration, themeName)
    }

    fun logLogout() {
        tracker.logLogout()
    }

    fun logCollectionEvent(value: String?) {
        tracker.logCollectionEvent(value)
    }

    fun logDownloadEvent(first: String?, second: String?, third: String?) {
        // The three strings reach logPurchaseCancelled in order.
        tracker.logPurchaseCancelled(first, second, third)
    }

    fun logEffectDetail(value: String?) {
        tracker.logFeatureEvent(value)
    }

    fun logInviteEvent(value: String?) {
        tracker.logSubscribeEvent(value)
    }

    fun logBulkEvent(first: Int?, second: List<Int>?, third: List<String>?, fourth: String?, fifth: String?, sixth: ArrayList<String>?, seventh: ArrayList<String>?) {
        tracker.logBulkEvent(first, second, third, fourth, fifth, sixth, seventh)
    }

    fun logReset() {
        tracker.logReset()
    }

    fun setDeviceId(value: String?) {
        // Forwards the value to the tracker's logFont. Nothing is stored here.
        tracker.logFont(value)
    }

    fun logAudioEvent(value: String?) {
        tracker.logAudioEvent(value)
    }

    fun logSettingsChange() {
        tracker.logSettingsChange()
    }

    fun trackFirstLaunch() {
        // Nothing here records that a first launch has already happened, so every call reaches
        // logInitialization again.
        tracker.logInitialization()
    }

    fun logMemoryEvent(cameraMode: String?, themeApplied: Int?, filterApplied: Int?, musicApplied: Int?) {
        tracker.logMemoryEvent(cameraMode, themeApplied, filterApplied, musicApplied)
    }

    fun logHeartbeat() {
        // Reaches reportActive once per call. Nothing here times or repeats the call, so any
        // periodic heartbeat must be scheduled by the caller.
        tracker.reportActive()
    }

    fun logPermissionEvent() {
        tracker.logCustomEvent()
    }

    fun logTimestamp(first: Long, second: String?, third: String?) {
        // first is a non-null Long, so callers must supply a value.
        tracker.logTimestamp(first, second, third)
    }

    companion object {
        /**
         * The one shared Analytics, kept in the companion so it outlives any single screen. It
         * starts null and is first set by from().
         */
        private var instance: Analytics? = null

        @JvmStatic
        fun from(context: Context): Analytics? {
            // Created lazily: the tracker is built with the Context passed on the first call.
            // Contexts passed later are ignored, because instance is already set. The return type
            // is nullable, but the value returned is the one just created or found, so later calls
            // get that same object.
            if (instance == null) {
                instance = Analytics(context)
            }
            return instance
        }
    }
}
