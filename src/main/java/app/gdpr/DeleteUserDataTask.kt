/*
 * Builds a data-deletion request as JSON and sends it from a background thread.
 * requestDataDeletion fills the shared companion payload, then starts a task on the thread pool
 * executor. doInBackground reads that same payload when it posts, so the payload must be set
 * before the task runs. Before posting, the task connects a client, waits, disconnects, and clears
 * the stored user id and login state.
 */
package app.gdpr

import android.app.Activity
import android.os.AsyncTask
import app.media.player.ConnectionWaiter
import app.social.YouTubePrefs
import com.obnevex.vizmato.YouTubeExplorer.HttpRequests
import org.json.JSONException
import org.json.JSONObject

class DeleteUserDataTask : AsyncTask<Activity?, Int?, Int>() {
    companion object {
        /**
         * Every task instance shares this field, and each call to requestDataDeletion replaces it.
         */
        private var requestPayload: JSONObject? = null

        fun getRequestPayload(): JSONObject? {
            return requestPayload
        }

        fun setRequestPayload(requestPayload: JSONObject?) {
            this.requestPayload = requestPayload
        }

        fun requestDataDeletion(currentDateAndTime: Long, deviceId: String?, mixpanelId: String?, email: String?, youtubeId: String?, googleAdvertisingId: String?, activity: Activity?) {
            // A new object for each request keeps fields from an earlier request from carrying
            // over.
            setRequestPayload(JSONObject())
            try {
                getRequestPayload()!!.put("app_id", "com.example.app")
                getRequestPayload()!!.put("request_date", currentDateAndTime)
                getRequestPayload()!!.put("device_id", deviceId)
                getRequestPayload()!!.put("mixpanel_id", mixpanelId)
                getRequestPayload()!!.put("userid", email)
                getRequestPayload()!!.put("youtubeid", youtubeId)
                getRequestPayload()!!.put("branch_id", googleAdvertisingId)
                getRequestPayload()!!.put("crashlytics_id", googleAdvertisingId)
                getRequestPayload()!!.put("google_advertising_id", googleAdvertisingId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Only the activity is passed to the task; the payload reaches it through the
            // companion field.
            DeleteUserDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity)
        }
    }

    override fun doInBackground(vararg params: Activity?): Int {
        val waiter = ConnectionWaiter()
        val client = waiter.createClient(params[0]?.applicationContext)
        client.connect(params[0])
        // Blocks this background thread until the wait returns, and disconnect runs only if the
        // client reports it is connected.
        waiter.waitForConnection()
        if (client.isConnected) client.disconnect()
        // Clear the stored sign-in before sending the deletion request
        YouTubePrefs.saveUserId(params[0], "")
        YouTubePrefs.saveLoginState(params[0], false)
        HttpRequests.postJsonCheck("https://api.company.example/gdpr/delete/", getRequestPayload().toString())
        // The result is always 0, whatever the post returned.
        return 0
    }
}
