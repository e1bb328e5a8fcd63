/*
 * Wires the beacon SDK into the app at start-up and republishes its callbacks as observable
 * values. onCreate stores the context for getContext and registers this object as both listener
 * and event receiver. It creates the notification channel and only then calls initialize. Terms
 * results land in termsAgreed as true or false. Enter, exit and content events are each flattened
 * by eventJson into one JSON string in beaconJson.
 */
package jp.co.oblaren.BBCouponAppJoyfull

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.work.Configuration
import app.content.ContentInfo
import app.content.GroupInfo
import app.content.UserGroupInfo
import enums.BbErrorCode
import jp.valnerio.sdk.BbManager
import jp.valnerio.sdk.ContentSender
import jp.valnerio.sdk.EventReceiver
import org.json.JSONArray
import org.json.JSONObject

/**
 * The application: starts the beacon SDK with the app's API key and notification channel, and
 * turns the SDK's callbacks into LiveData that MainActivity forwards to Flutter. The callbacks
 * come from worker threads, hence postValue.
 */
class CustomApp : Application(), ContentSender, EventReceiver, Configuration.Provider {

    val termsAgreed = MutableLiveData<Boolean>()
    val beaconJson = MutableLiveData<String?>()

    override fun onCreate() {
        super.onCreate()
        // Set first so getContext works for code run from the calls below; calling getContext
        // before onCreate throws, because appContext is lateinit.
        appContext = applicationContext
        val manager = BbManager.getInstance(this)
        manager.listener = this
        manager.eventReceiver = this
        manager.createNotificationChannel(getString(R.string.notification_channel_name))
        // Runs last, after the listener, receiver and channel are in place, so any callback it
        // triggers has a target.
        manager.initialize(getString(R.string.bb_api_key))
    }

    // Where no androidx.startup provider has started WorkManager (Robolectric runs none), it
    // starts on demand with this, in the app's own process.
    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder().setDefaultProcessName(packageName).build()

    override fun onResult(code: BbErrorCode, message: String?) {
        Log.d("CustomApp", "onResult $code $message")
        // Every other code is only logged.
        when (code) {
            BbErrorCode.BB_TERMS_AGREED -> termsAgreed.postValue(true)
            BbErrorCode.BB_TERMS_NOTAGREED -> termsAgreed.postValue(false)
            else -> {}
        }
    }

    override fun sendEnter(beaconId: Long, rssi: Int, groups: List<GroupInfo>, userGroups: List<UserGroupInfo>, contents: List<ContentInfo>, attributes: Map<String, String>) {
        // Only enter adds rssi and the attribute map, which JSONObject(Map) converts.
        beaconJson.postValue(eventJson("enter", beaconId, groups, userGroups, contents).put("rssi", rssi).put("attributes", JSONObject(attributes)).toString())
    }

    override fun sendExit(beaconId: Long, groups: List<GroupInfo>, userGroups: List<UserGroupInfo>, contents: List<ContentInfo>) {
        beaconJson.postValue(eventJson("exit", beaconId, groups, userGroups, contents).toString())
    }

    override fun onContentReceived(beaconId: Long, groups: List<GroupInfo>, userGroups: List<UserGroupInfo>, contents: List<ContentInfo>) {
        beaconJson.postValue(eventJson("content", beaconId, groups, userGroups, contents).toString())
    }

    /**
     * Example: an exit for beacon 5 with group 2 and nothing else gives
     * {"event":"exit","beacon_id":5,"groups":[2],"user_groups":[],"contents":[]}.
     */
    private fun eventJson(event: String, beaconId: Long, groups: List<GroupInfo>, userGroups: List<UserGroupInfo>, contents: List<ContentInfo>): JSONObject =
        JSONObject().put("event", event).put("beacon_id", beaconId)
            .put("groups", JSONArray(groups.map { it.id }))
            .put("user_groups", JSONArray(userGroups.map { it.id }))
            .put("contents", JSONArray(contents.map {
                // org.json's put drops a key whose value is null, so a content with no rich URL
                // has no rich_url key rather than a null one.
                JSONObject().put("id", it.id).put("title", it.title).put("message", it.message)
                    .put("url", it.url).put("rich_url", it.richUrl).put("image_url", it.imageUrl)
            }))

    companion object {
        private lateinit var appContext: Context

        fun getContext(): Context = appContext
    }
}
