/*
 * Sends app usage data to the HMS analytics instance, either as named events or as user profile
 * values. The event methods build a small Bundle from one or two of their arguments and pass it to
 * logEvent, which is the only place the opt-out flag is checked. Counters are read from and
 * written back to a private SharedPreferences file before their totals go out as profile values,
 * so the counts survive restarts. setOptOut can be called at any time and affects every event sent
 * after it.
 */
package app.analytics

import android.content.Context
import android.os.Bundle
import com.obnevex.vizmato.InApp.store.PurchaseType
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import org.json.JSONObject

/**
 * The context is nullable; when it is null, counters is null too, and incrementCounter then keeps
 * nothing between calls.
 */
class AnalyticsTracker(context: Context?) {

    /**
     * Obtained once per tracker and shared by logEvent, setUserPurchaseState and incrementCounter,
     * which are the three paths that send data out.
     */
    private val analytics: HiAnalyticsInstance = HiAnalytics.getInstance(context)

    /**
     * Named counters kept across sessions; each new total is also set as a user profile value.
     */
    private val counters = context?.getSharedPreferences("analytics_counters", Context.MODE_PRIVATE)

    /**
     * While set, logEvent drops every event.
     */
    private var optedOut = false

    /**
     * Stores the text under the fixed profile key "PurchaseState"; updatePurchaseState is its only
     * caller.
     */
    private fun setUserPurchaseState(string: String) {
        analytics.setUserProfile("PurchaseState", string)
    }

    /**
     * Every event method in this class reaches onEvent through here; eventName and bundle are
     * forwarded unchanged, including the null bundle that some builders below produce when their
     * optional value is missing.
     */
    fun logEvent(eventName: String?, bundle: Bundle?) {
        if (optedOut) return
        analytics.onEvent(eventName, bundle)
    }

    /**
     * Adds one to the named counter, e.g. "Videos Edited Count" going from 4 to 5, and stores the
     * new total as the user profile value of that name.
     */
    fun incrementCounter(name: String) {
        // A missing key reads as 0, and a null counters store also yields 0, so with no context
        // every call computes 1 and reports "1".
        val count = (counters?.getLong(name, 0L) ?: 0L) + 1
        // apply updates the in-memory preferences at once and writes to disk later, so the next
        // call on this store already reads the new total.
        counters?.edit()?.putLong(name, count)?.apply()
        // The profile value is the decimal text of the total, so 5 becomes "5"; it is set even
        // while optedOut is true, because this call does not go through logEvent.
        analytics.setUserProfile(name, count.toString())
    }

    /**
     * Sends the state text of the purchase type as the "PurchaseState" profile value; like
     * incrementCounter, this does not consult the opt-out flag.
     */
    fun updatePurchaseState(purchaseType: PurchaseType) {
        setUserPurchaseState(purchaseType.state)
    }

    fun logPurchaseCancelled(
        type: String?, purchaseKey: String?, durationSeconds: String?
    ) {
        // The event carries one parameter, "sku", taken from purchaseKey; a null key is stored as
        // a null entry in the Bundle rather than left out.
        val bundle = Bundle()
        bundle.putString("sku", purchaseKey)
        logEvent("PurchaseCancelled", bundle)
    }

    fun logVideoEdited(
        cropVideos: Int?, recordedVideos: Int?, softRecordedVideos: Int?,
        importedVideos: Int?, previousVideos: Int?, slideshowImages: Int?, slideshowDuration: Int?, fxApplied: List<String>?, fxRemoved: List<String>?, recordedFxApplied: List<String>?, fxType: String?, captureFx: String?
    ) {
        // The Bundle exists only when slideshowDuration is non-null, and its value goes out as
        // "videoLength", so 12 becomes videoLength=12; a null duration gives a null bundle, but
        // the event is still logged.
        val bundle = slideshowDuration?.let {
            Bundle().apply {
                putInt("videoLength", it)
            }
        }

        logEvent("VideoEdited", bundle)
    }

    fun logStoreOpened(opType: String?) {
        val bundle = Bundle()
        // The event has "source" set from opType; a null opType is kept as a null entry, as with
        // the other string parameters here.
        bundle.putString("source", opType)
        logEvent("StoreOpened", bundle)
    }

    fun logInAppOfferShown(offerId: String?, action: String?, sku: String?) {
        // All three arguments are stored as given, nulls included, under lowercase keys such as
        // "offerid".
        val bundle = Bundle()
        bundle.putString("offerid", offerId)
        bundle.putString("action", action)
        bundle.putString("sku", sku)
        logEvent("InAppOfferShown", bundle)
    }

    fun logSlideshowCreated(
        bg: String?, visual: String?, sticker: String?,
        images: Int?, totalMedia: Int?, videos: Int?, slideshowVideoLength: Int?, transition: String?
    ) {
        // This follows the same pattern as logVideoEdited: slideshowVideoLength becomes
        // "videoLength", and a null length still sends "SlideshowCreated" with a null bundle.
        val bundle = slideshowVideoLength?.let {
            Bundle().apply {
                putInt("videoLength", it)
            }
        }

        logEvent("SlideshowCreated", bundle)
    }

    fun logGifCreated(
        gifVisualFx: String?,
        gifOverlay: Int?,
        gifFilter: String?,
        gifRatio: String?,
        gifDuration: Int?,
        gifLength: Int?,
        gifStickers: String?,
        gifTexts: String?
    ) {
        // The parameter comes from gifLength under the key "gifLength" rather than "videoLength",
        // so queries on GIF length must use that key; a null gifLength gives a null bundle.
        val bundle = gifLength?.let {
            Bundle().apply {
                putInt("gifLength", it)
            }
        }

        logEvent("GIFCreated", bundle)
    }

    fun logPurchaseCompleted(
        purchaseType: String?, purchaseSource: String?, purchaseKey: String?, durationSeconds: String?
    ) {
        // The event sends "sku" from purchaseKey and "source" from purchaseSource; it uses the
        // same "sku" key as logPurchaseCancelled and logInAppOfferShown, and the same "source" key
        // as logStoreOpened.
        val bundle = Bundle()
        bundle.putString("sku", purchaseKey)
        bundle.putString("source", purchaseSource)

        logEvent("PurchaseCompleted", bundle)
    }

    fun logVideoRecorded(captureMode: String?, duration: Int?, importVideos: Int?, slideshowVideos: Int?, slideshowImages: Int?, previousVideos: Int?) {
        // Here the length comes from the duration argument; a null duration gives a null bundle,
        // and the event is still sent as "VideoRecorded".
        val bundle = duration?.let {
            Bundle().apply {
                putInt("videoLength", it)
            }
        }

        logEvent("VideoRecorded", bundle)
    }

    fun logTimeEvent(arg1: String?, arg2: String?) {}

    fun logTimer() {}

    fun logKeyValue(arg1: String?, arg2: String?) {}

    fun logConnectionEvent(arg1: String?, arg2: String?, arg3: String?) {}

    fun logSession() {}

    fun countText(fontPosition: Int?, colorPosition: Int?) {}

    fun logBackgroundEvent() {}

    fun logTerminate() {}

    fun logSessionEnd() {}

    fun logTerminateEvent() {}

    fun logResetEvent() {}

    fun logResolution(fontPosition: Int?, colorPosition: Int?) {}

    fun logAccountEvent(setting: String?, value: String?) {}

    fun logResetState() {}

    fun logMediaEvent(textLength: Int?, fontName: String?, color: String?, startSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun logOSEvent() {}

    fun logExportSettings(cameraMode: String?, recordedSeconds: Int?, themeApplied: Int?, filterApplied: Int?, videoFilterCount: Int?, audioFilterCount: Int?) {}

    fun logSessionStart() {}

    fun getProperties(): JSONObject? = null

    fun logEnvironmentEvent() {}

    fun logResumeEvent() {}

    fun logLayoutEvent(trimmedSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun logPauseState() {}

    fun logResponseEvent() {}

    fun logListEvent(arg1: Int?, arg2: String?, arg3: String?, arg4: String?, arg5: ArrayList<String>?, arg6: ArrayList<String>?) {}

    fun logViewEvent() {}

    fun logCropEvent(textLength: Int?, fontName: String?, color: String?, startSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun logStackEvent(arg1: String?) {}

    fun logDismissEvent() {}

    fun logPlaybackEvent(textLength: Int?, fontName: String?, color: String?, startSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun logWarning(arg1: String?) {}

    fun logDismiss() {}

    fun logExportEvent(textLength: Int?, fontName: String?, fontColor: String?, audioOffsetSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun logCancelEvent() {}

    fun logZoomEvent() {}

    fun logRetryEvent() {}

    fun logErrorEvent(arg1: String?) {}

    fun logNetworkEvent(arg1: String?) {}

    fun logLifecycleEvent(arg1: String?) {}

    fun logIdleEvent() {}

    fun logCancel() {}

    fun logConsoleEvent(arg1: String?) {}

    fun logEnvironmentDiff() {}

    fun logAppEvent(arg1: String?) {}

    fun logDeviceModel(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {}

    fun logDropEvent(saveType: String?, textLength: Int?, fontName: String?, fontColor: String?, audioOffsetSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun logGridEvent() {}

    fun logMultiEvent(arg1: Int?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: List<String>?, arg9: List<String>?, arg10: List<String>?, arg11: String?, arg12: String?) {}

    fun logSearchEvent() {}

    fun logClickEvent(arg1: String?) {}

    fun logActivityViewed(arg1: String?) {}

    fun logDeviceInfo() {}

    fun logTransitionEvent(arg1: String?) {}

    fun logStartEvent() {}

    fun logEndEvent() {}

    fun logRequest(arg1: String?) {}

    fun logRetry() {}

    fun logPageEvent(arg1: String?, arg2: String?, arg3: String?) {}

    fun logSettingsEvent() {}

    fun logStyle() {}

    fun logServerEvent(arg1: String?, arg2: String?, arg3: String?) {}

    fun logRating(arg1: Int?) {}

    fun countThemes(arg1: String?) {}

    fun logAction(arg1: String?) {}

    fun logGalleryEvent() {}

    fun logStoreView() {}

    fun logImportEvent() {}

    fun logProcessEvent(arg1: String?, arg2: String?, arg3: Int?, arg4: String?, arg5: String?) {}

    fun logAlbumEvent(arg1: Int?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: List<String>?, arg9: List<String>?, arg10: List<String>?, arg11: String?, arg12: String?) {}

    fun logDurationEvent(appName: String?, durationSec: Int?) {}

    fun logWatchEvent() {}

    fun logVideoShare(appName: String?, durationSec: Long, videoSource: String?) {}

    fun logDeviceEvent(durationSec: Int?, source: String?, videoName: String?) {}

    fun logScrollEvent(screen: String?, musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {}

    /**
     * The flag is read only in logEvent, so it stops events but not the setUserProfile calls made
     * by incrementCounter and updatePurchaseState.
     */
    fun setOptOut(arg: Boolean) {
        optedOut = arg
    }

    fun logOverlayEvent(durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun countSoundFx(arg1: String?) {}

    fun logUpgrade() {}

    fun logStatsEvent(arg1: Int?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: ArrayList<String>?, arg6: ArrayList<String>?) {}

    fun logAddEvent(arg1: String?) {}

    fun countLiveSoundFx(arg1: String?) {}

    fun logShareTarget(arg1: String?) {}

    fun countLiveVisualFx(arg1: String?) {}

    fun logTransitionDetail(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {}

    fun logMediaList(arg1: Int?, arg2: List<Int>?, arg3: List<String>?) {}

    fun logUpgradeEvent() {}

    fun logSceneEvent(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {}

    fun logShare(arg1: String?) {}

    fun logProjectEvent() {}

    fun logSaveDetails(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, photoCount: Int?, videoCount: Int?, duration: Int?, mediaSource: ArrayList<String>?, mediaProperty: ArrayList<String>?, themeName: String?, isEdited: Boolean) {}

    fun countVisualFx(arg1: String?) {}

    fun countVisits(arg1: String?) {}

    fun logInviteSent(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {}

    fun logSoundEvent() {}

    fun logPair(arg1: String?, arg2: String?) {}

    fun logTapEvent(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun logStickers() {}

    fun logVisuals() {}

    fun logOverlayShow(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {}

    fun logMoveEvent(saveType: String?, textLength: Int?, fontName: String?, fontColor: String?, audioOffsetSec: Int?, durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun logClipEvent() {}

    fun logClipDetails(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, photoCount: Int?, videoCount: Int?, duration: Int?, themeName: String?) {}

    fun logTrimEvent() {}

    fun logConvertEvent() {}

    fun logBrowseEvent(musicSource: String?, musicTitle: String?, musicArtist: String?, themeName: String?, photoCount: Int?, videoCount: Int?, duration: Int?, mediaCount: Int?) {}

    fun logSaveEvent() {}

    fun reportStart() {}

    fun logFullEvent(arg1: String?, arg2: String?, arg3: String?, arg4: String?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: Int?, arg9: String?) {}

    fun syncEvents() {}

    fun clearPending() {}

    fun logTemplateEvent(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, photoCount: Int?, videoCount: Int?, duration: Int?, themeName: String?) {}

    fun clearSession() {}

    fun reportEnd() {}

    fun logBatchEvent(arg1: Int?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: List<String>?) {}

    fun logColorEvent(themeName: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?) {}

    fun logPurgeEvent() {}

    fun logSizeEvent(themeName: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?) {}

    fun logLanguage(count: Int?, source: String?) {}

    fun logStatus(arg1: String?, arg2: String?, arg3: String?) {}

    fun logSpeedEvent(themeName: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?) {}

    fun logCountEvent(durationSec: Int?, source: String?, videoName: String?) {}

    fun countLiveThemes(arg1: String?) {}

    fun logVolumeEvent(themeName: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?) {}

    fun logLoginEvent() {}

    fun logStyleEvent(arg1: String?) {}

    fun logLayerEvent(musicSource: String?, musicTitle: String?, musicArtist: String?, mediaCount: Int?, videoCount: Int?, photoCount: Int?, duration: Int?, themeName: String?) {}

    fun logSignupEvent() {}

    fun logCollectionEvent(arg1: String?) {}

    fun logTriggerEvent(arg1: String?, arg2: String?, arg3: String?) {}

    fun logFeatureEvent(arg1: String?) {}

    fun logSubscribeEvent(arg1: String?) {}

    fun logBulkEvent(arg1: Int?, arg2: List<Int>?, arg3: List<String>?, arg4: String?, arg5: String?, arg6: ArrayList<String>?, arg7: ArrayList<String>?) {}

    fun logLogout() {}

    fun logReset() {}

    fun logFont(arg1: String?) {}

    fun logSettingsChange() {}

    fun logInitialization() {}

    fun logMemoryEvent(cameraMode: String?, themeApplied: Int?, filterApplied: Int?, musicApplied: Int?) {}

    fun reportActive() {}

    fun logTextEvent(durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun logTimestamp(arg1: Long, arg2: String?, arg3: String?) {}

    fun logAudioEvent(arg1: String?) {}

    fun logCloudEvent(durationSec: Int?, source: String?, videoName: String?) {}

    fun logCustomEvent() {}

    fun logEditEvent(durationSec: Int?, editSource: String?, videoSource: String?) {}

    fun logTypeEvent(arg1: String?, arg2: String?, arg3: String?) {}
}
