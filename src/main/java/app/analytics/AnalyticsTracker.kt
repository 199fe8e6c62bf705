package app.analytics

import android.content.Context
import android.os.Bundle
import com.obnevex.vizmato.InApp.store.PurchaseType
import com.huawei.hms.analytics.HiAnalytics
import com.huawei.hms.analytics.HiAnalyticsInstance
import org.json.JSONObject

/**
 * Sends analytics events through the HiAnalytics instance for the given context. Each log method
 * puts named parameters into a Bundle and passes it to logEvent under a fixed event name. Renaming
 * an event or key string changes what gets recorded, so the data no longer lines up with earlier
 * records.
 */
class AnalyticsTracker(context: Context?) {

    /**
     * The context is passed unchanged, including null, and the instance is fetched once per
     * tracker.
     */
    private val analytics: HiAnalyticsInstance = HiAnalytics.getInstance(context)

    /**
     * Sets the "PurchaseState" user profile property. Each call replaces the value stored by the
     * previous one.
     */
    private fun setUserPurchaseState(string: String) {
        analytics.setUserProfile("PurchaseState", string)
    }

    /**
     * The event name and bundle are passed through unchanged, including nulls. The typed helpers
     * below all end up here.
     */
    fun logEvent(eventName: String?, bundle: Bundle?) {
        analytics.onEvent(eventName, bundle)
    }

    /**
     * Stores purchaseType.state as the profile value, so the property reflects the most recent
     * call.
     */
    fun updatePurchaseState(purchaseType: PurchaseType) {
        setUserPurchaseState(purchaseType.state)
    }

    fun logPurchaseCancelled(
        type: String?, purchaseKey: String?, durationSeconds: String?
    ) {
        // The bundle holds a single key, "sku", taken from purchaseKey.
        val bundle = Bundle()
        // putString accepts null. The key is then present with a null value rather than left out.
        bundle.putString("sku", purchaseKey)
        logEvent("PurchaseCancelled", bundle)
    }

    fun logVideoEdited(
        cropVideos: Int?, recordedVideos: Int?, softRecordedVideos: Int?,
        importedVideos: Int?, previousVideos: Int?, slideshowImages: Int?, slideshowDuration: Int?, fxApplied: List<String>?, fxRemoved: List<String>?, recordedFxApplied: List<String>?, fxType: String?, captureFx: String?
    ) {
        // A Bundle is built only when slideshowDuration is non-null. For example, 12 gives
        // {"videoLength": 12}, while null sends the event with a null bundle.
        val bundle = slideshowDuration?.let {
            Bundle().apply {
                // Recorded under "videoLength", the same key that SlideshowCreated and
                // VideoRecorded use, so the three events can be compared on one parameter.
                putInt("videoLength", it)
            }
        }

        logEvent("VideoEdited", bundle)
    }

    fun logStoreOpened(opType: String?) {
        val bundle = Bundle()
        // opType is recorded as "source", the same key PurchaseCompleted uses.
        bundle.putString("source", opType)
        logEvent("StoreOpened", bundle)
    }

    fun logInAppOfferShown(offerId: String?, action: String?, sku: String?) {
        val bundle = Bundle()
        // The key is spelled "offerid" in lowercase. Any query over this event must use the same
        // spelling.
        bundle.putString("offerid", offerId)
        bundle.putString("action", action)
        bundle.putString("sku", sku)
        logEvent("InAppOfferShown", bundle)
    }

    fun logSlideshowCreated(
        bg: String?, visual: String?, sticker: String?,
        images: Int?, totalMedia: Int?, videos: Int?, slideshowVideoLength: Int?, transition: String?
    ) {
        // Same null rule as VideoEdited: slideshowVideoLength 30 gives {"videoLength": 30}, and
        // null gives no bundle at all.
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
        // Only gifLength decides whether a bundle exists. For example, 5 gives {"gifLength": 5}.
        val bundle = gifLength?.let {
            Bundle().apply {
                putInt("gifLength", it)
            }
        }

        // The event name is "GIFCreated" in upper case, unlike the other event names.
        logEvent("GIFCreated", bundle)
    }

    fun logPurchaseCompleted(
        purchaseType: String?, purchaseSource: String?, purchaseKey: String?, durationSeconds: String?
    ) {
        // Records "sku" and "source". A null in either still adds the key with a null value.
        val bundle = Bundle()
        bundle.putString("sku", purchaseKey)
        bundle.putString("source", purchaseSource)

        logEvent("PurchaseCompleted", bundle)
    }

    fun logVideoRecorded(captureMode: String?, duration: Int?, importVideos: Int?, slideshowVideos: Int?, slideshowImages: Int?, previousVideos: Int?) {
        // duration 8 gives {"videoLength": 8}, and a null duration sends VideoRecorded with no
        // bundle.
        val bundle = duration?.let {
            Bundle().apply {
                putInt("videoLength", it)
            }
        }

        logEvent("VideoRecorded", bundle)
    }

    fun stubPairA(arg1: String?, arg2: String?) {}

    fun stubNoArgsA() {}

    fun stubPairB(arg1: String?, arg2: String?) {}

    fun stubTripleA(arg1: String?, arg2: String?, arg3: String?) {}

    fun stubNoArgsB() {}

    fun stubIntPairA(arg1: Int?, arg2: Int?) {}

    fun stubNoArgsC() {}

    fun stubNoArgsD() {}

    fun stubNoArgsE() {}

    fun stubNoArgsF() {}

    fun stubNoArgsG() {}

    fun stubIntPairB(arg1: Int?, arg2: Int?) {}

    fun stubPairC(arg1: String?, arg2: String?) {}

    fun stubNoArgsH() {}

    fun stubMixedA(arg1: Int?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: String?, arg7: String?) {}

    fun stubNoArgsI() {}

    fun stubMixedB(arg1: String?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?, arg6: Int?) {}

    fun stubNoArgsJ() {}

    fun buildJsonPayload(): JSONObject? = null

    fun stubNoArgsK() {}

    fun stubNoArgsL() {}

    fun stubMixedC(arg1: Int?, arg2: Int?, arg3: String?, arg4: String?) {}

    fun stubNoArgsM() {}

    fun stubNoArgsN() {}

    fun stubMixedD(arg1: Int?, arg2: String?, arg3: String?, arg4: String?, arg5: ArrayList<String>?, arg6: ArrayList<String>?) {}

    fun stubNoArgsO() {}

    fun stubMixedE(arg1: Int?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: String?, arg7: String?) {}

    fun stubSingleA(arg1: String?) {}

    fun stubNoArgsP() {}

    fun stubMixedF(arg1: Int?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: String?, arg7: String?) {}

    fun stubSingleB(arg1: String?) {}

    fun stubNoArgsQ() {}

    fun stubMixedG(arg1: Int?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: String?, arg7: String?) {}

    fun stubNoArgsR() {}

    fun stubNoArgsS() {}

    fun stubNoArgsT() {}

    fun stubSingleC(arg1: String?) {}

    fun stubSingleD(arg1: String?) {}

    fun stubSingleE(arg1: String?) {}

    fun stubNoArgsU() {}

    fun stubNoArgsV() {}

    fun stubSingleF(arg1: String?) {}

    fun stubNoArgsW() {}

    fun stubSingleG(arg1: String?) {}

    fun stubMixedH(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun stubMixedI(arg1: String?, arg2: Int?, arg3: String?, arg4: String?, arg5: Int?, arg6: Int?, arg7: String?, arg8: String?) {}

    fun stubNoArgsX() {}

    fun stubMixedJ(arg1: Int?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: List<String>?, arg9: List<String>?, arg10: List<String>?, arg11: String?, arg12: String?) {}

    fun stubNoArgsY() {}

    fun stubSingleH(arg1: String?) {}

    fun stubSingleI(arg1: String?) {}

    fun stubNoArgsZ() {}

    fun stubSingleJ(arg1: String?) {}

    fun stubNoArgsAa() {}

    fun stubNoArgsAb() {}

    fun stubSingleK(arg1: String?) {}

    fun stubNoArgsAc() {}

    fun stubTripleB(arg1: String?, arg2: String?, arg3: String?) {}

    fun stubNoArgsAd() {}

    fun stubNoArgsAe() {}

    fun stubTripleC(arg1: String?, arg2: String?, arg3: String?) {}

    fun stubIntSingleA(arg1: Int?) {}

    fun stubSingleL(arg1: String?) {}

    fun stubSingleM(arg1: String?) {}

    fun stubNoArgsAf() {}

    fun stubNoArgsAg() {}

    fun stubNoArgsAh() {}

    fun stubMixedK(arg1: String?, arg2: String?, arg3: Int?, arg4: String?, arg5: String?) {}

    fun stubMixedL(arg1: Int?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: List<String>?, arg9: List<String>?, arg10: List<String>?, arg11: String?, arg12: String?) {}

    fun stubPairD(arg1: String?, arg2: Int?) {}

    fun stubNoArgsAi() {}

    fun stubLongA(arg1: String?, arg2: Long, arg3: String?) {}

    fun stubMixedM(arg1: Int?, arg2: String?, arg3: String?) {}

    fun stubMixedN(arg1: String?, arg2: String?, arg3: String?, arg4: String?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: Int?, arg9: String?) {}

    fun stubBoolA(arg: Boolean) {}

    fun stubMixedO(arg1: Int?, arg2: String?, arg3: String?) {}

    fun stubSingleN(arg1: String?) {}

    fun stubNoArgsAj() {}

    fun stubMixedP(arg1: Int?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: ArrayList<String>?, arg6: ArrayList<String>?) {}

    fun stubSingleO(arg1: String?) {}

    fun stubSingleP(arg1: String?) {}

    fun stubSingleQ(arg1: String?) {}

    fun stubSingleR(arg1: String?) {}

    fun stubMixedQ(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun stubMixedR(arg1: Int?, arg2: List<Int>?, arg3: List<String>?) {}

    fun stubNoArgsAk() {}

    fun stubMixedS(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun stubSingleS(arg1: String?) {}

    fun stubNoArgsAl() {}

    fun stubMixedT(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: ArrayList<String>?, arg9: ArrayList<String>?, arg10: String?, arg11: Boolean) {}

    fun stubSingleT(arg1: String?) {}

    fun stubSingleU(arg1: String?) {}

    fun stubMixedU(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun stubNoArgsAm() {}

    fun stubPairE(arg1: String?, arg2: String?) {}

    fun stubMixedV(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun stubNoArgsAn() {}

    fun stubNoArgsAo() {}

    fun stubMixedW(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun stubMixedX(arg1: String?, arg2: Int?, arg3: String?, arg4: String?, arg5: Int?, arg6: Int?, arg7: String?, arg8: String?) {}

    fun stubNoArgsAp() {}

    fun stubMixedY(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun stubNoArgsAq() {}

    fun stubNoArgsAr() {}

    fun stubMixedZ(arg1: String?, arg2: String?, arg3: String?, arg4: String?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: Int?) {}

    fun stubNoArgsAs() {}

    fun stubNoArgsAt() {}

    fun stubMixedAa(arg1: String?, arg2: String?, arg3: String?, arg4: String?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: Int?, arg9: String?) {}

    fun stubNoArgsAu() {}

    fun stubNoArgsAv() {}

    fun stubMixedAb(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun stubNoArgsAw() {}

    fun stubNoArgsAx() {}

    fun stubMixedAc(arg1: Int?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: List<String>?) {}

    fun stubMixedAd(arg1: String?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?) {}

    fun stubNoArgsAy() {}

    fun stubMixedAe(arg1: String?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?) {}

    fun stubPairF(arg1: Int?, arg2: String?) {}

    fun stubTripleD(arg1: String?, arg2: String?, arg3: String?) {}

    fun stubMixedAf(arg1: String?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?) {}

    fun stubMixedAg(arg1: Int?, arg2: String?, arg3: String?) {}

    fun stubSingleV(arg1: String?) {}

    fun stubMixedAh(arg1: String?, arg2: Int?, arg3: Int?, arg4: Int?, arg5: Int?) {}

    fun stubNoArgsAz() {}

    fun stubSingleW(arg1: String?) {}

    fun stubMixedAi(arg1: String?, arg2: String?, arg3: String?, arg4: Int?, arg5: Int?, arg6: Int?, arg7: Int?, arg8: String?) {}

    fun stubNoArgsBa() {}

    fun stubSingleX(arg1: String?) {}

    fun stubTripleE(arg1: String?, arg2: String?, arg3: String?) {}

    fun stubSingleY(arg1: String?) {}

    fun stubSingleZ(arg1: String?) {}

    fun stubMixedAj(arg1: Int?, arg2: List<Int>?, arg3: List<String>?, arg4: String?, arg5: String?, arg6: ArrayList<String>?, arg7: ArrayList<String>?) {}

    fun stubNoArgsBb() {}

    fun stubNoArgsBc() {}

    fun stubSingleAa(arg1: String?) {}

    fun stubNoArgsBd() {}

    fun stubNoArgsBe() {}

    fun stubMixedAk(arg1: String?, arg2: Int?, arg3: Int?, arg4: Int?) {}

    fun stubNoArgsBf() {}

    fun stubMixedAl(arg1: Int?, arg2: String?, arg3: String?) {}

    fun stubLongB(arg1: Long, arg2: String?, arg3: String?) {}

    fun stubSingleAb(arg1: String?) {}

    fun stubMixedAm(arg1: Int?, arg2: String?, arg3: String?) {}

    fun stubNoArgsBg() {}

    fun stubMixedAn(arg1: Int?, arg2: String?, arg3: String?) {}

    fun stubTripleF(arg1: String?, arg2: String?, arg3: String?) {}
}
