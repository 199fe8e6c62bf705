/*
 * Reads remote configuration values from AGConnect, falling back to values from an XML defaults
 * file. On first access, the object applies the defaults, then the last fetched values, and then
 * starts a fetch whose successful result is applied. Each getter reads the currently applied value
 * at call time. fetchRemoteConfig is the only path that refreshes storageBucket and calls the
 * single registered listener, so setListener must come before that fetch completes for the
 * listener to get the callback.
 */
package app.media.player

import android.util.Log
import c.b.d.a.f_2
import c.b.d.a.h
import c.b.d.a.j
import com.obnevex.vizmato.R
import com.huawei.agconnect.remoteconfig.AGConnectConfig
import com.huawei.agconnect.remoteconfig.ConfigValues

object RemoteConfigManager {
    private const val TAG = "RemoteConfigManager"

    /**
     * Stays 0 until a fetch started by fetchRemoteConfig completes; the fetch from init does not
     * update it.
     */
    var storageBucket: Long = 0
        private set

    private val remoteConfig: AGConnectConfig = AGConnectConfig.getInstance()

    private var listener: RemoteConfigListener? = null

    init {
        remoteConfig.applyDefault(R.xml.remote_config_defaults)
        // This runs after applyDefault, so the last fetched values override the defaults before
        // any new fetch finishes.
        remoteConfig.apply(remoteConfig.loadLastFetched())
        val task = remoteConfig.fetch(3600)

        // The values are applied only on success; a failed init fetch is not logged and does not
        // notify the listener.
        task?.addOnSuccessListener(FetchSuccessListener)
    }

    private fun notifyListeners() {
        storageBucket = remoteConfig.getValueAsLong("theme_storage_bucket")
        listener?.onStorageBucketValueReceived(storageBucket)
        // onDataReady is always given null here.
        listener?.onDataReady(null)
    }

    val isShowBannerAd: Boolean
        get() = remoteConfig.getValueAsBoolean("show_banner_ad")

    val isShowOnlyLifetime: Boolean
        get() {
            return !remoteConfig.getValueAsBoolean("show_only_lifetime")
        }

    fun fetchRemoteConfig() {
        remoteConfig.fetch().addOnCompleteListener(FetchCompleteListener)
    }

    fun getConfigString(id: String?): String = remoteConfig.getValueAsString(id)

    val freeDefaultSaves: Int
        get() = remoteConfig.getValueAsLong("free_default_saves").toInt()

    val introductoryPack: String
        get() = remoteConfig.getValueAsString("introductory_pack")

    val businessModel: String
        get() = remoteConfig.getValueAsString("business_model")

    val offersPayload: String
        get() = remoteConfig.getValueAsString("offers_payload")

    val freeRewardedSaves: Int
        get() = remoteConfig.getValueAsLong("free_rewarded_saves").toInt()

    val freePurchaseSaves: Int
        get() = remoteConfig.getValueAsLong("free_purchase_saves").toInt()

    val shouldApplyBusinessModelForAllFx: Boolean
        get() = remoteConfig.getValueAsBoolean("apply_business_model_for_all_fx")

    val shouldNotForceBusinessModelForOld: Boolean
        get() {
            return !remoteConfig.getValueAsBoolean("force_business_model_for_old")
        }

    fun setListener(listener: RemoteConfigListener?) {
        this.listener = listener
    }

    val videoAdFrequency: Int
        get() = remoteConfig.getValueAsLong("video_ad_frequency").toInt()

    val isHideSkipButton: Boolean
        get() = remoteConfig.getValueAsBoolean("hide_skip_button")

    val isNewWatermark: Boolean
        get() = remoteConfig.getValueAsBoolean("new_watermark")


    interface RemoteConfigListener {
        fun onStorageBucketValueReceived(storageBucket: Long)

        fun onDataReady(featuredList: HashMap<String, ArrayList<String>>?)
    }

    private object FetchSuccessListener : h<ConfigValues> {
        override fun onSuccess(configValues: ConfigValues?) {
            remoteConfig.apply(configValues)
        }
    }

    private object FetchCompleteListener : f_2<ConfigValues> {
        override fun onComplete(task: j<ConfigValues>) {
            if (task.isSuccessful) {
                Log.i(TAG, "Fetch Successful!")
                remoteConfig.apply(task.result)
            } else {
                Log.e(TAG, "Fetch failed")
            }

            // This also runs after a failed fetch, so the listener then gets storageBucket from
            // whatever values are already applied.
            notifyListeners()
        }
    }
}
