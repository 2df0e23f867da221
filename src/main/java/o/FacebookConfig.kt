/*
 * Holds app-wide values read from resources and gives access to the session client. The first read
 * of client runs one-time setup, which enables and reads ConfigStore and logs any exception
 * instead of throwing it.
 */
package o

import android.graphics.Color
import com.dradenia.locus.core.R
import java.text.SimpleDateFormat
import java.util.Locale

object FacebookConfig {

    val appId: String = ResourceUtils.getString(R.string.facebook_app_id)
    val client: SessionClient
        get() { ensureInitialized()
                return SessionClient.getInstance() }
    private var initialized = false
    private val colorValue: Int = Color.parseColor("#3b5999")
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
    @JvmField
    val defaultSize: Int = 8

    private fun ensureInitialized() {
            if (initialized) return
            // The flag is set before setup runs, so a failed setup is never retried; nothing
            // guards this check against concurrent callers.
            initialized = true
            MethodScanner.PartMap.write("initialize()")
            try {
                    ConfigStore.setEnabled(true)
                    ConfigStore.read()
            } catch (e: Exception) { MethodScanner.PartMap.error(e, "init()") }
    }
}
