package o

import android.content.Context
import android.content.Intent
import java.io.IOException
import java.util.regex.Pattern
import app.Logger4

object SoundPool {

    /** Key for processing action intent. */
    private const val ACTION_KEY = "locus-actions://"

    /**
     * Handle given INTENT received from Android application at Locus Actions
     * side.
     * @param intent incoming intent that should be processed
     * @return `true` if intent was successfully processed
     */
    fun handleIntent(intent: Intent): Boolean {
        // check used intent
        val c = AppContextHolder.write.getContext() as Context
        val intentData = intent.dataString ?: ""
        // Null data becomes an empty string and is rejected here. The prefix test ignores case.
        if (!intentData.startsWith(ACTION_KEY, true)) {
            return false
        }

        // process intent data
        val p = Pattern.compile("locus-actions://track-record/(\\w+)-?(\\w+)?")
        // Unlike the prefix test, the pattern is case-sensitive. A URL that does not match still
        // posts the event and returns true.
        val m = p.matcher(intentData)
        if (m.find()) {
            val key = m.group(1)
            if (key == "start") {
                TrackRecordingControl.instance.write(c, m.group(2))
            } else if (key == "stop") {
                // stop recording
                TrackRecordingControl.instance.stopRecording(c, true)
            }
        }

        // notify about received URL
        AppEvents.instance.write().write(UrlReceivedEvent.factory.create(intentData), true)
        // Any URL with the prefix counts as handled, including unknown keys.
        return true
    }

    /**
     * Convert action to XML representation of this action.
     * @param action action to convert
     * @return XML representation, or `null` if not supported
     */
    fun toXml(action: ActionItem?): String? {
        // A null action also takes the logging branch.
        if (action?.isValid(false) == true) {
            val actions = ArrayList<ActionItem>()
            actions.add(action)
            return getAsXml(actions)
        } else {
            val config = LogCategory.default
            // Logs only when the configured minimum level is WARN or lower.
            if (config.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(config, null),
                        "getAsXml($action), invalid action parameter")
            }
            return null
        }
    }

    /**
     * Based on list of defines actions, create complete XML code.
     * @param actions list of action to add
     * @return XML of input actions, or `null` if list is empty or error occurs
     */
    private fun getAsXml(actions: List<ActionItem>?): String? {
        if (actions.isNullOrEmpty()) {
            return null
        }

        // Stays null if writing fails, so callers get null on IOException.
        var result: String? = null
        try {
            val ne = NodeExtractor()
            ne.read("locusActions") {
                    for (act in actions) {
                        act.writeXml(ne)
                    }
                }

            // get final result
            result = ne.build()
        } catch (e: IOException) {
            val config = LogCategory.default
            if (config.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(config, null), "getAsXml($actions)")
            }
        }
        return result
    }
}
