/*
 * Reads the app's install referrer once and stores it as JSON in a persisted setting, forwarding
 * the referrer string to AnalyticsTracker. onAppStart connects an InstallReferrerClient only while
 * the stored value is blank. The setup callback then either reads the details through
 * readReferrerData or records an empty result, and ends the connection in both cases.
 */
package o

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import app.Logger4

object InstallReferrerReader {

    /**
     * Key for stored data.
     */
    private val key = ReferrerSetting(
        "KEY_S_INSTALL_REFERRER",
        "",
        SettingsStorage.get())

    /**
     * Should be called on start of an application.
     */
    fun onAppStart(context: Context) {

        // check if install referrer was not already read
        if (key.resolveValue().isNotBlank()){
            // A non-blank value means an earlier attempt stored its result, successful or not, so
            // no new connection is made.
            return
        }

        // connect installer reader
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    readReferrerData(client)
                } else {
                    val logConfig = LogCategory.default
                    if (logConfig.minPriority.priority <= LogLevel.WARN.priority) {
                        Logger4.w(null, LogFormatter.format(logConfig, null),
                                "onAppStart($context), connection: $responseCode")
                    }
                    // A JSON object with an empty referrer makes the setting non-blank, so a
                    // failed connection is not retried on later starts.
                    key.setValue(JsonObject().apply {
                        put("installReferrer", "")
                    }.toJson())
                }
                // Runs after readReferrerData returns, so the connection is closed on both the
                // success and failure paths.
                client.endConnection()
            }
            override fun onInstallReferrerServiceDisconnected() {
            }
        })
    }

    /**
     * Read install referrer data received form installer.
     */
    private fun readReferrerData(client: InstallReferrerClient) {
        try {
            // get details
            val details = client.installReferrer
            // Timestamps are stored in seconds, as the client reports them.
            JsonObject().apply {
                put("installReferrer", details.installReferrer)
                put("referrerClickTime", details.referrerClickTimestampSeconds)
                put("installBeginTime", details.installBeginTimestampSeconds)
            }.apply {
                // log to analytics
                AnalyticsTracker.logInstallReferrer(details.installReferrer)

                // save details to storage
                key.setValue(this.toJson())
            }
        } catch (e: Exception) {
            val logConfig = LogCategory.default
            if (logConfig.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logConfig, null), "readReferrerData($client)")
            }
            // Storing an empty value keeps the setting blank, so the next app start tries again.
            key.setValue("")
        }
    }
}
